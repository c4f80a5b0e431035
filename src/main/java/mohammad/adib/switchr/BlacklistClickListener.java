/*
 * Opens the BWActivity screen in blacklist mode when a general settings preference is tapped,
 * passing the mode through a static field on that activity instead of through the intent.
 */
package mohammad.adib.switchr;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

class BlacklistClickListener
    implements Preference.OnPreferenceClickListener
{

    public boolean onPreferenceClick(Preference preference)
    {
        // Must be set before the activity starts, since BWActivity gets its mode only from this
        // static field; WhitelistClickListener writes the same field.
        BWActivity.bwlist = "blacklist";
        fragment.startActivity(new Intent(con, BWActivity.class));
        return true;
    }

    private final Context con;
    final SettingsActivity.GeneralPrefsFragment fragment;

    BlacklistClickListener(SettingsActivity.GeneralPrefsFragment fragment, Context con)
    {
        this.fragment = fragment;
        this.con = con;
    }
}
