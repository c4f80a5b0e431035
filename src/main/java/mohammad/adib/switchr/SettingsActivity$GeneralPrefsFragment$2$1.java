package mohammad.adib.switchr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

// Referenced classes of package mohammad.adib.switchr:
//            SettingsActivity

class SettingsActivity$GeneralPrefsFragment$2$1
    implements android.content.DialogInterface.OnClickListener
{

    /**
     * Positive button: turns root mode on, then hides the notification.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        // commit() writes synchronously, so the root flag is stored before hideNotif runs.
        prefs.edit().putBoolean("root", true).commit();
        SettingsActivity.hideNotif(con);
    }

    private final Context con;
    private final SharedPreferences prefs;
    final SettingsActivity$GeneralPrefsFragment$2 listener;

    SettingsActivity$GeneralPrefsFragment$2$1(SettingsActivity$GeneralPrefsFragment$2 clicklistener, SharedPreferences sharedpreferences, Context context)
    {
        listener = clicklistener;
        prefs = sharedpreferences;
        con = context;
    }
}
