/*
 * One switcher entry, built from a recent task, a running task, an installed activity or a usage
 * event, holding the package, class, task id and label that are shown and launched. getIcon keeps
 * either one icon per instance or one shared through the static iconCache, and getCircularIcon
 * clips that icon into a circle. launch passes the names and id to AppSwitcher as intent extras.
 * close kills the base package's background processes and drops the entry from Cache.appsList.
 */
package mohammad.adib.switchr.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.usage.UsageEvents;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import mohammad.adib.switchr.R;
import mohammad.adib.switchr.util.Cache;

@SuppressLint("InlinedApi")
public class App {
	/**
	 * Selects how init reads its info: 0 recent task, 1 running task, 2 installed activity;
	 * ActionApp sets 3.
	 */
	public int appType;

	private ActivityManager.RecentTaskInfo rec;
	private ActivityManager.RunningTaskInfo run;
	private ActivityInfo ai;
	public Drawable icon;

	public String label;
	public String packageName;
	public String basePackageName;
	public String className;
	/**
	 * id stays -1 unless the entry comes from a recent or running task, and it is sent to
	 * AppSwitcher as the "id" extra.
	 */
	public int numRunning, id = -1;

	private PackageManager packageManager;
	private ActivityManager activityManager;
	private static Map<String, Drawable> iconCache = new HashMap<String, Drawable>();
	protected Context con;
	private SharedPreferences prefs;
	/**
	 * Density passed to getDrawableForDensity for high-resolution icons, shared by every instance
	 * and by the static getIcon.
	 */
	public static int density = 480;

	public App(Context con) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(con);
		this.packageManager = con.getPackageManager();
		this.activityManager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		this.con = con;
	}

	/**
	 * If the activity cannot be resolved, the label falls back to the package name and the failure
	 * is logged. appType stays 0 and basePackageName is not set here.
	 */
	public App(Context con, UsageEvents.Event event) {
		prefs = PreferenceManager.getDefaultSharedPreferences(con);
		this.packageName = event.getPackageName().trim();
		this.className = event.getClassName();
		packageManager = con.getPackageManager();
		activityManager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);

		try {
			ai = packageManager.getActivityInfo(new ComponentName(packageName, className), 0);
			label = ai.loadLabel(packageManager).toString();
		} catch (Exception e) {
			e.printStackTrace();
			label = packageName;
			Log.d("fail", "pkg = " + packageName);
		}

		if (packageName == null)
			packageName = "";
		if (className == null)
			className = "";

		this.con = con;
	}

	/**
	 * Type 2 reads the ai field inside init, so ai is stored before init runs.
	 */
	public App(Context con, ActivityInfo ai, int appType) {
		prefs = PreferenceManager.getDefaultSharedPreferences(con);
		packageManager = con.getPackageManager();
		activityManager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		this.appType = appType;
		this.ai = ai;
		this.con = con;

		init(ai);
	}

	public App(Context con, Object info, int appType) {
		prefs = PreferenceManager.getDefaultSharedPreferences(con);
		packageManager = con.getPackageManager();
		activityManager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		this.appType = appType;
		this.con = con;

		init(info);
	}

	private void init(Object info) {
		if (appType == 0) {
			// recent task
			rec = (ActivityManager.RecentTaskInfo) info;
			ai = getAI(rec);
			id = rec.id;
			packageName = basePackageName = rec.baseIntent.getComponent().getPackageName();
			className = rec.baseIntent.getComponent().getClassName();
			numRunning = 1;
		} else if (appType == 1) {
			// running task
			run = (ActivityManager.RunningTaskInfo) info;
			id = run.id;

			// An unknown base activity leaves ai null, which makes the label the package name and
			// makes createIcon skip the high-resolution path.
			try {
				ai = packageManager.getActivityInfo(run.baseActivity, 0);
			} catch (PackageManager.NameNotFoundException e) {

			}

			// With "resumeRunning" on, the entry reopens the task's root activity; otherwise it
			// reopens the activity on top. basePackageName always comes from the root, so close
			// targets the task's owner either way.
			if (prefs.getBoolean("resumeRunning", false)) {
				className = run.baseActivity.getClassName();
				packageName = run.baseActivity.getPackageName();
			} else {
				className = run.topActivity.getClassName();
				packageName = run.topActivity.getPackageName();
			}

			basePackageName = run.baseActivity.getPackageName();
			numRunning = run.numRunning;
		} else if (appType == 2) {
			// installed activity
			packageName = basePackageName = ai.packageName;
			className = ai.name;
		}

		this.packageName = packageName.trim();
		this.basePackageName = basePackageName.trim();
		this.className = className.trim();

		// A running task whose activity cannot be resolved is labelled by its package name.
		label = ai != null ? ai.loadLabel(packageManager).toString() : packageName;
	}

	/**
	 * Resolves a copy of the recent task's base intent, so the label and icon follow whatever
	 * activity the package manager picks for it.
	 */
	private ActivityInfo getAI(ActivityManager.RecentTaskInfo recent) {
		Intent i = new Intent(recent.baseIntent);

		return packageManager.resolveActivity(i, 0).activityInfo;
	}

	public Drawable getIcon() {
		// With "cacheIcons" off, each instance keeps its own icon and the shared cache is emptied,
		// so turning caching back on starts with freshly built icons.
		if (!prefs.getBoolean("cacheIcons", true)) {
			if (icon == null) {
				icon = createIcon();
			}

			if (!iconCache.isEmpty())
				iconCache.clear();

			return icon;
		}

		// Entries with the same package and class share one Drawable: two tasks with package p and
		// class c both map to key "p,c".
		String key = packageName + "," + className;
		if (!iconCache.containsKey(key)) {
			iconCache.put(key, createIcon());

		}

		return iconCache.get(key);
	}

	/**
	 * Tries, in order, the bundled icon for this app's own package, then the activity's icon at
	 * the fixed density when ai is known and "highres" is on, then the application icon, then the
	 * bundled default. Each failure is printed and falls through to the next.
	 */
	private Drawable createIcon() {
		if (packageName.equals("mohammad.adib.switchr")) {
			return con.getResources().getDrawable(R.drawable.icon_semilarge);
		}

		if (ai != null && prefs.getBoolean("highres", true)) {
			try {
				// The following gets the high resolution icon defined by its
				// activity info
				return packageManager.getResourcesForApplication(ai.applicationInfo).getDrawableForDensity(ai.getIconResource(), density);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			return packageManager.getApplicationIcon(packageName);
		} catch (Exception e) {
			e.printStackTrace();
			return con.getResources().getDrawable(R.drawable.ic_default);
		}
	}

	/**
	 * Static lookup for an ActivityInfo without an App instance. It returns a cached icon stored
	 * under "package,name" if one exists, but does not store what it builds. With "highres" on
	 * (ICE_CREAM_SANDWICH and later) any error gives the default drawable; otherwise it uses
	 * ai.loadIcon.
	 */
	@SuppressLint("InlinedApi")
	public static Drawable getIcon(Context c, ActivityInfo ai) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

		String lookup = ai.packageName + "," + ai.name;

		if (iconCache.containsKey(lookup)) {
			return iconCache.get(lookup);
		}

		String packageName = ai.packageName;

		if (packageName.equals("mohammad.adib.switchr")) {
			return c.getResources().getDrawable(R.drawable.icon_semilarge);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && prefs.getBoolean("highres", true)) {
			PackageManager manager = c.getPackageManager();

			try {
				return manager.getResourcesForApplication(ai.applicationInfo).getDrawableForDensity(ai.getIconResource(), density);
			} catch (Exception e) {
				return c.getResources().getDrawable(R.drawable.ic_default);
			}
		} else {
			return ai.loadIcon(c.getPackageManager());
		}
	}

	public Bitmap getCircularIcon() {
		Drawable drawable = getIcon();

		return getRoundedBitmap(getBitmap(drawable));
	}

	/**
	 * A bitmap icon's own bitmap; any other icon (adaptive, vector) is drawn at its own size.
	 */
	public static Bitmap getBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Sizes are clamped to at least 1 because a drawable with no intrinsic size reports -1.
		// The old bounds are restored because the Drawable may be shared through iconCache.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(bounds);
		return bitmap;
	}

	private Bitmap getRoundedBitmap(Bitmap bitmap) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		Path clipPath = new Path();

		// For a 192x192 icon the clip circle is centred at 95.5,95.5 with radius 96, so everything
		// outside the inscribed circle stays transparent.
		clipPath.addCircle(((float) width - 1) / 2, ((float) height - 1) / 2, Math.min((float) width, (float) height) / 2, Path.Direction.CCW);
		canvas.clipPath(clipPath);

		Paint paint = new Paint();
		// The fill colour is sampled a quarter of the way in, e.g. pixel 48,48 of a 192 px icon,
		// so the circle behind the icon matches its background.
		paint.setColor(bitmap.getPixel(width / 4, height / 4));
		paint.setAntiAlias(true);
		canvas.drawCircle(width / 2, height / 2, width / 2, paint);
		// The icon is stretched 20 px past every edge, pushing its outer border outside the
		// circular clip.
		canvas.drawBitmap(bitmap, null, new Rect(-20, -20, width + 20, height + 20),null);
		return output;
	}

	private Intent getLaunchIntent() {
		// AppSwitcher reads these three extras in onCreate. NEW_TASK is needed because con may not
		// be an Activity.
		Intent i = new Intent(con, AppSwitcher.class);
		Bundle b = new Bundle();
		b.putString("packageName", packageName);
		b.putString("className", className);
		b.putInt("id", id);
		i.putExtras(b);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}

	public void launch() {
		con.startActivity(getLaunchIntent());
	}

	/**
	 * Closes this app: its background processes are killed and it leaves Cache.appsList. It starts
	 * nothing; when wasInFront is set, the caller has already moved the app out of the front.
	 */
	public void close(boolean wasInFront) {
		activityManager.killBackgroundProcesses(basePackageName);
		Cache.appsList.remove(this);
	}

	public void launchFromView(View view) {
		// On API 16 and later, the scale-up animation starting from the view's bounds is stored in
		// the static AppSwitcher.opts before launch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			AppSwitcher.opts = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();

		launch();
	}
}
