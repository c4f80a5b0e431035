/*
 * Brings a chosen app to the foreground using static fields set before this activity starts. A
 * pending Intent i is fired once and then cleared. Otherwise the App's existing task is moved to
 * the front, or the app is launched fresh. Each run records lastLaunch and finishes at once.
 */
package mohammad.adib.switchr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.util.Cache;

public class AppSwitcher extends Activity {
	public static App app;
	public static Intent i;
	public static long lastLaunch = System.currentTimeMillis();

	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A pending intent takes priority, and clearing it makes it one-shot. When i is null, app
		// must be set; moveTaskToFront also needs API 11+ and an app.id other than -1.
		if(i != null) {
			startActivity(i);
			i = null;
		} else if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && app.id != -1)
			Cache.actMgr.moveTaskToFront(app.id, ActivityManager.MOVE_TASK_WITH_HOME);
		else
			launch();

		if (!Cache.prefs.getBoolean("systemTrans", false))
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		
		lastLaunch = System.currentTimeMillis();
		// lastLaunch is stamped on every path, even when launch() fails silently.
		finish();
	}

	/**
	 * Tries an explicit MAIN intent for app's component first, then the package's launch intent.
	 * If that is null, setFlags throws and the second catch silently swallows it.
	 */
	void launch() {
		try {
			Intent i = new Intent("android.intent.action.MAIN");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setComponent(new ComponentName(app.packageName, app.className));
			startActivity(i);
		} catch (Exception e) {
			// Fall back to the package's default launch intent
			try {
				Intent i = Cache.pkgMgr.getLaunchIntentForPackage(app.packageName);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} catch (Exception e2) {
			}
		}
	}
}
