package mohammad.adib.switchr;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class SettingsActivity$GeneralPrefsFragment$2$2
    implements android.content.DialogInterface.OnClickListener
{

    /**
     * Negative button: records that root mode is off; the notification is left as it is.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        prefs.edit().putBoolean("root", false).commit();
    }

    private final SharedPreferences prefs;
    final SettingsActivity$GeneralPrefsFragment$2 listener;

    SettingsActivity$GeneralPrefsFragment$2$2(SettingsActivity$GeneralPrefsFragment$2 clicklistener, SharedPreferences sharedpreferences)
    {
        listener = clicklistener;
        prefs = sharedpreferences;
    }
}
