package mohammad.adib.switchr;

import android.content.Context;
import android.content.DialogInterface;

// Referenced classes of package mohammad.adib.switchr:
//            SettingsActivity

class SettingsActivity$GeneralPrefsFragment$2$4
    implements android.content.DialogInterface.OnClickListener
{

    /**
     * Opens the system app info screen for this app's own package.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        // This string must equal the installed package name, or the wrong screen opens.
        SettingsActivity.showInstalledAppDetails(con, "mohammad.adib.switchr");
    }

    private final Context con;
    final SettingsActivity$GeneralPrefsFragment$2 listener;

    SettingsActivity$GeneralPrefsFragment$2$4(SettingsActivity$GeneralPrefsFragment$2 clicklistener, Context context)
    {
        listener = clicklistener;
        con = context;
    }
}
