/*
 * Counterpart of BlacklistClickListener: sets the static list mode on BWActivity to whitelist,
 * then opens that screen from the general settings fragment.
 */
package mohammad.adib.switchr;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

class WhitelistClickListener
    implements Preference.OnPreferenceClickListener
{

    public boolean onPreferenceClick(Preference preference)
    {
        // Written before startActivity; because the field is static, whichever of the two list
        // listeners ran last decides the mode.
        BWActivity.bwlist = "whitelist";
        fragment.startActivity(new Intent(con, BWActivity.class));
        return true;
    }

    private final Context con;
    final SettingsActivity.GeneralPrefsFragment fragment;

    WhitelistClickListener(SettingsActivity.GeneralPrefsFragment fragment, Context con)
    {
        this.fragment = fragment;
        this.con = con;
    }
}
