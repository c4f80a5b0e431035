package mohammad.adib.switchr;

import android.app.AlertDialog;
import android.preference.Preference;

class SettingsActivity$SupportPrefsFragment$12
    implements android.preference.Preference.OnPreferenceClickListener
{

    /**
     * Asks before wiping settings. Only Clear triggers the wipe and restart.
     */
    public boolean onPreferenceClick(Preference preference)
    {
        (new AlertDialog.Builder(fragment.con)).setTitle("Clear app data").setMessage("All settings will be restored to their default state and the app will be restarted.").setPositiveButton("Clear", new SettingsActivity$SupportPrefsFragment$12$1(this)).setNegativeButton("Cancel", new SettingsActivity$SupportPrefsFragment$12$2(this)).show();
        return true;
    }

    final SettingsActivity.SupportPrefsFragment fragment;

    SettingsActivity$SupportPrefsFragment$12(SettingsActivity.SupportPrefsFragment supportprefsfragment)
    {
        fragment = supportprefsfragment;
    }
}
