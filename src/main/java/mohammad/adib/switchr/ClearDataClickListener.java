/*
 * Settings click handler that asks before wiping data: Clear goes to ClearDataConfirmListener and
 * Cancel to ClearDataCancelListener. Both are given this listener so they can reach the fragment.
 */
package mohammad.adib.switchr;

import android.app.AlertDialog;
import android.preference.Preference;

class ClearDataClickListener
    implements Preference.OnPreferenceClickListener
{

    /**
     * Asks before wiping settings. Only Clear triggers the wipe and restart.
     */
    public boolean onPreferenceClick(Preference preference)
    {
        (new AlertDialog.Builder(fragment.con)).setTitle("Clear app data").setMessage("All settings will be restored to their default state and the app will be restarted.").setPositiveButton("Clear", new ClearDataConfirmListener(this)).setNegativeButton("Cancel", new ClearDataCancelListener(this)).show();
        // Returning true marks the click as handled.
        return true;
    }

    /**
     * The dialog's button listeners read the context and prefs through this field.
     */
    final SettingsActivity.SupportPrefsFragment fragment;

    ClearDataClickListener(SettingsActivity.SupportPrefsFragment fragment)
    {
        this.fragment = fragment;
    }
}
