/*
 * Settings click handler that shows an information dialog about icon resolution, built with the
 * fragment's context. Its button goes to IconResolutionOkListener, which takes no action.
 */
package mohammad.adib.switchr;

import android.app.AlertDialog;
import android.preference.Preference;

class IconResolutionClickListener
    implements Preference.OnPreferenceClickListener
{

    /**
     * Shows an information dialog about icon resolution. Its single button only closes it.
     */
    public boolean onPreferenceClick(Preference preference)
    {
        (new AlertDialog.Builder(fragment.con)).setTitle("Icon resolution").setMessage("Android provides Switchr with the default icons for all apps on your device. Switchr has no control over the resolution of these icons, unfortunately.").setPositiveButton("Understood", new IconResolutionOkListener(this)).show();
        // Returning true marks the click as handled.
        return true;
    }

    /**
     * Its con field is the context the dialog is built with, so it must be set before any click.
     */
    final SettingsActivity.SupportPrefsFragment fragment;

    IconResolutionClickListener(SettingsActivity.SupportPrefsFragment fragment)
    {
        this.fragment = fragment;
    }
}
