/*
 * Settings click handler that shows the update alert through Cache using the fragment's context.
 */
package mohammad.adib.switchr;

import android.preference.Preference;

import mohammad.adib.switchr.util.Cache;

class UpdateAlertClickListener
    implements Preference.OnPreferenceClickListener
{

    public boolean onPreferenceClick(Preference preference)
    {
        // Shows the update alert on every click, always passing true.
        Cache.showUpdateAlert(fragment.con, true);
        // Returning true marks the click as handled.
        return true;
    }

    /**
     * Only its con field is read here.
     */
    final SettingsActivity.SupportPrefsFragment fragment;

    UpdateAlertClickListener(SettingsActivity.SupportPrefsFragment fragment)
    {
        this.fragment = fragment;
    }
}
