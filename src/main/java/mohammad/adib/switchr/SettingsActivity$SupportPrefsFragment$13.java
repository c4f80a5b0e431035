package mohammad.adib.switchr;

import android.preference.Preference;

import mohammad.adib.switchr.util.Cache;

// Referenced classes of package mohammad.adib.switchr:
//            Cache

class SettingsActivity$SupportPrefsFragment$13
    implements android.preference.Preference.OnPreferenceClickListener
{

    public boolean onPreferenceClick(Preference preference)
    {
        // Shows the update alert on every click, always passing true.
        Cache.showUpdateAlert(fragment.con, true);
        return true;
    }

    final SettingsActivity.SupportPrefsFragment fragment;

    SettingsActivity$SupportPrefsFragment$13(SettingsActivity.SupportPrefsFragment supportprefsfragment)
    {
        fragment = supportprefsfragment;
    }
}
