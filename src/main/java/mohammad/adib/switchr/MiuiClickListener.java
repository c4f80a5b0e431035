/*
 * Settings click handler that shows a dialog about the popup-window setting. Its Continue button
 * goes to MiuiContinueListener, which reaches the context through this listener's fragment field.
 */
package mohammad.adib.switchr;

import android.app.AlertDialog;
import android.preference.Preference;

class MiuiClickListener
    implements Preference.OnPreferenceClickListener
{

    /**
     * Shows a dialog about enabling the popup-window setting. Continue leads to the app info
     * screen.
     */
    public boolean onPreferenceClick(Preference preference)
    {
        (new AlertDialog.Builder(fragment.con)).setTitle("MIUI compatibility").setMessage("To use Switchr on MIUI, you must go to the app info and enable the 'Show popup window' setting.").setPositiveButton("Continue", new MiuiContinueListener(this)).show();
        return true;
    }

    /**
     * Supplies con for the dialog and, through MiuiContinueListener, for the app info screen.
     */
    final SettingsActivity.SupportPrefsFragment fragment;

    MiuiClickListener(SettingsActivity.SupportPrefsFragment fragment)
    {
        this.fragment = fragment;
    }
}
