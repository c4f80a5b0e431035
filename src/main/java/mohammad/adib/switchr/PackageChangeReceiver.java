/*
 * Reloads Cache.prefs from ctx before Cache.checkPro runs, then compares pro status before and
 * after. If it changed, finishes whichever settings screen the static references point to.
 */
package mohammad.adib.switchr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import mohammad.adib.switchr.util.Cache;

public class PackageChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Cache.prefs =  PreferenceManager.getDefaultSharedPreferences(ctx);
		boolean prevState = Cache.pro;
		Cache.checkPro(ctx);
		if(Cache.pro != prevState) {
			// Either reference may be null or stale, so each call is wrapped separately and
			// failures are ignored.
			try{ SettingsActivity.settingsActivity.finish();} catch(Exception e) {}
			try{ CompatSettingsActivity.settingsActivity.finish();} catch(Exception e) {}
		}
	}

}
