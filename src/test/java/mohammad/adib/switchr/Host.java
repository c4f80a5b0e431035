package mohammad.adib.switchr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.util.Cache;

/**
 * What Android gives the app around it in these runs: a home screen, other installed apps, their
 * usage events, and the services the app starts, created once each and handed every start.
 */
public class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	public final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();

	public Host() {
		// The app's static state outlives a test in Robolectric, so each test starts it afresh.
		Cache.pro = false;
		Cache.appsList.clear();
		Cache.foreground = null;
		Cache.currentHomePackage = Cache.currentHomeClass = "";
		Trigger.communicator = SwipeDetector.communicator = null;
		MainActivity.ghostLaunch = BootReceiver.boot_up = SettingsActivity.showTipsFlag = false;
		installApp("com.example.home", "Home", Intent.CATEGORY_HOME);
	}

	/** Taps the launcher icon and hands the services their commands. */
	public Activity launch() {
		Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
		deliverServices();
		return main;
	}

	/** Installs an app with one activity, found by the given category (launcher unless said). */
	public ComponentName installApp(String pkg, String label, String... categories) {
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		activity.nonLocalizedLabel = label;
		activity.exported = true;
		shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String category : categories.length > 0 ? categories : new String[] { Intent.CATEGORY_LAUNCHER })
			filter.addCategory(category);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.rgb(pkg.length() * 20 % 256, 120, 200));
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new BitmapDrawable(app.getResources(), icon));
		return component;
	}

	/** Records that the app came to the front the given milliseconds ago. */
	public void used(ComponentName component, long agoMillis) {
		UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(component.getPackageName())
				.setClass(component.getClassName()).setTimeStamp(System.currentTimeMillis() - agoMillis)
				.setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
	}

	/** A touch on the view, then the service starts it caused. */
	public void touch(View view, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		deliverServices();
	}

	/** The activities started since the last call, oldest first. */
	public List<Intent> startedActivities() {
		List<Intent> started = new ArrayList<Intent>();
		for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app)
				.getNextStartedActivity())
			started.add(0, intent);
		return started;
	}

	/** Hands every service start the app made so far to its service, the way Android does. */
	public List<Intent> deliverServices() {
		List<Intent> delivered = new ArrayList<Intent>();
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app)
				.getNextStartedService()) {
			service(intent.getComponent().getClassName()).onStartCommand(intent, 0, delivered.size());
			delivered.add(intent);
		}
		return delivered;
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(String className) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(className);
			if (!services.containsKey(cls))
				services.put(cls, Robolectric.buildService(cls).create().get());
			return (T) services.get(cls);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
