package mohammad.adib.switchr;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

// Referenced classes of package mohammad.adib.switchr:
//            BWActivity

class SettingsActivity$GeneralPrefsFragment$6
    implements android.preference.Preference.OnPreferenceClickListener
{

    /**
     * Opens the list editor in blacklist mode.
     */
    public boolean onPreferenceClick(Preference preference)
    {
        // The mode travels in a static field rather than the intent. It is set before
        // startActivity, and the last value wins.
        BWActivity.bwlist = "blacklist";
        fragment.startActivity(new Intent(con, BWActivity.class));
        return true;
    }

    private final Context con;
    final SettingsActivity.GeneralPrefsFragment fragment;

    SettingsActivity$GeneralPrefsFragment$6(SettingsActivity.GeneralPrefsFragment generalprefsfragment, Context context)
    {
        fragment = generalprefsfragment;
        con = context;
    }
}
