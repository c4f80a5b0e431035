package mohammad.adib.switchr;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class SettingsActivity$GeneralPrefsFragment$5$1
    implements android.content.DialogInterface.OnClickListener
{

    /**
     * Sets haloWarning, which stops the popup-behavior dialog from showing on later clicks.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        prefs.edit().putBoolean("haloWarning", true).commit();
    }

    private final SharedPreferences prefs;
    final SettingsActivity$GeneralPrefsFragment$5 listener;

    SettingsActivity$GeneralPrefsFragment$5$1(SettingsActivity$GeneralPrefsFragment$5 clicklistener, SharedPreferences sharedpreferences)
    {
        listener = clicklistener;
        prefs = sharedpreferences;
    }
}
