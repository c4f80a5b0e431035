/*
 * Process-wide Application that, on creation, fills Cache's preferences, package manager, activity
 * manager and vibrator, and keeps itself in a static field for getInstance. It also queries recent
 * usage events and checks overlay permission. Cache's fields and getInstance stay null until
 * onCreate has run.
 */
package mohammad.adib.switchr.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.crashlytics.android.Crashlytics;

import eu.chainfire.libsuperuser.Application;

import io.fabric.sdk.android.Fabric;

import mohammad.adib.switchr.util.Cache;

public class SwitchrApp extends Application {
	private UsageStatsManager usageStatsManager;
	private static SwitchrApp app;

	@SuppressLint("WrongConstant")
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());

		app = this;
		usageStatsManager = (UsageStatsManager) getSystemService("usagestats");
		Cache.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Cache.pkgMgr = getPackageManager();
		Cache.actMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		Cache.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	public static SwitchrApp getInstance() {
		return app;
	}

	public UsageEvents getUsageEvents() {
		long time = System.currentTimeMillis();
		// 1000*60*60*12 is 43,200,000 ms, twelve hours, which fits in an int before widening to
		// long.
		long difference = 1000 * 60 * 60 * 12;
		long start = time - difference;
		
		// The end time is read again, so the window can run slightly past twelve hours.
		return usageStatsManager.queryEvents(start, System.currentTimeMillis());
	}

	/**
	 * Below API 23 there is no runtime overlay check, so true is returned.
	 */
	public static boolean canDrawOverlays() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return Settings.canDrawOverlays(app);
		
		return true;
	}
}
