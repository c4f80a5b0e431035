/*
 * When the halo preference is tapped, may show an advisory dialog about XHaloFloatingWindow
 * settings. The dialog appears only when the halo option is on, that package is installed and the
 * haloWarning flag is not yet true. HaloWarningOkListener handles its Okay button and receives the
 * same preferences.
 */
package mohammad.adib.switchr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;

import mohammad.adib.switchr.util.Cache;

class HaloClickListener
    implements Preference.OnPreferenceClickListener
{

    public boolean onPreferenceClick(Preference preference)
    {
        // All three checks must pass, so a stored true haloWarning value suppresses the dialog
        // even when halo is on and the package is present.
        if(prefs.getBoolean("halo",false) && Cache.isPackageInstalled("com.zst.xposed.halo.floatingwindow", con) && !prefs.getBoolean("haloWarning",false))
            (new AlertDialog.Builder(con)).setTitle("Popup behavior").setMessage("For the best results, please make sure that \"Show App in Recents\" is enabled in XHaloFloatingWindow settings.").setPositiveButton("Okay", new HaloWarningOkListener(this, prefs)).show();
        return true;
    }

    private final Context con;
    private final SharedPreferences prefs;
    final SettingsActivity.GeneralPrefsFragment fragment;

    HaloClickListener(SettingsActivity.GeneralPrefsFragment fragment, SharedPreferences prefs, Context con)
    {
        this.fragment = fragment;
        this.prefs = prefs;
        this.con = con;
    }
}
