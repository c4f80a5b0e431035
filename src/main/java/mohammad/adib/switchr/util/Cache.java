/*
 * Holds process-wide static state and helpers for the switcher: device metrics, system services,
 * the PRO flag and the shared appsList. buildAppsList refills appsList from the "pinnedApps"
 * preference. It adds pinned activities directly and expands "recent/running" entries from usage
 * events through addRecentRunningApps, while checkDuplicatesAndAdd keeps one entry per package and
 * label. openSidebar rebuilds appsList before showing the sidebar window. checkPro sets pro, which
 * gates checkBWlist and the running indicator in getAppView. The other methods are stateless
 * wrappers for dialogs, intents, shell commands and reports.
 */
package mohammad.adib.switchr.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.usage.UsageEvents;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mohammad.adib.switchr.R;
import mohammad.adib.switchr.SettingsActivity;
import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.app.AppSwitcher;
import mohammad.adib.switchr.app.SwitchrApp;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.windows.Slidebar;

import wei.mark.standout.StandOutWindow;

@SuppressLint("InlinedApi")
public class Cache {
	/**
	 * Cleared and refilled in preference order by buildAppsList, so entries added by other code do
	 * not survive the next rebuild.
	 */
	public static ArrayList<App> appsList = new ArrayList<App>();
	public static int statusBarHeight = 0;
	public static int vibDur = 15;
	public static int width = 0, height = 0;
	public static float density = 0;
	public static boolean isTablet = false;
	/**
	 * proVersion receives the installed PRO package's versionCode in checkPro, and proVersionReal
	 * is the lowest versionCode accepted there.
	 */
	public static int proVersion = 0, proVersionReal = 6;
	/**
	 * addRecentRunningApps leaves the home package out of recents, and onHomeScreen compares
	 * foreground against it.
	 */
	public static String currentHomePackage = "", currentHomeClass = "";
	public static boolean isIndex0Foreground = false;// This boolean is an extra
														// check for launching
														// the most recent app
														// exactly
	public static int shift = 1;
	public static boolean updateAlert = false;// Used to show the changes on
												// the update
	public static boolean pro = false;// The boolean to determine whether
										// PRO-only features will be enabled or
										// not
	public static boolean isRooted = false;// Used to determine whether some
											// extra features for rooted
											// devices should be enabled or not
	public static SharedPreferences prefs;
	public static PackageManager pkgMgr;
	public static ActivityManager actMgr;
	public static Vibrator vibrator;
	/**
	 * The app in front when the switcher opened; numRunning counts the running entries of
	 * appsList and runningIds holds the task ids listed with them.
	 */
	public static App foreground;
	public static int numRunning = 0;
	public static ArrayList<Integer> runningIds = new ArrayList<Integer>();

	public static final String ACTION = "mohammad.adib.switchr.ACTION",
			SIGNATURE_PERMISSION = "mohammad.adib.switchr.permission.SIGNATURE",
			ACTION_CLOSE_SIDEBAR = "mohammad.adib.switchr.CLOSE_SIDEBAR",
			ACTION_MEM_MONITOR = "mohammad.adib.switchr.MEM_MONITOR";
	/**
	 * The two store entries end in "id=" and are prefixes, so a package name is appended to them.
	 */
	public static final String SWITCHR_ID = "mohammad.adib.switchr",
			SWITCHR_WEB = "http://www.example.com/switchr",
			SWITCHR_WEB_MOBILE = "http://m.example.com/switchr",
			DEV_LINKEDIN = "http://www.example.com/appdev/linkedin",
			DEV_GOOGLEPLUS = "http://www.example.com/appdev/googleplus",
			DEV_TEDX = "http://www.example.com/appdev/tedx",
			DEV_GITHUB = "http://www.example.com/appdev/github",
			DEV_GOOGLEPLAY = "http://play.google.com/store/apps/details?id=",
			DEV_GOOGLEPLAY_MOBILE = "market://details?id=",
			DEV_FACEBOOK = "http://www.example.com/appdev/facebook",
			DEV_XDA = "http://www.example.com/appdev/xda",
			DEV_XDA_ME = "http://www.example.com/appdev/xda/me",
			DEV_YOUTUBE = "http://www.example.com/appdev/youtube";

	/**
	 * The title joins the versionName string resource, and the positive button's empty listener
	 * only lets the dialog close; cancellable decides whether back or an outside tap also closes
	 * it.
	 */
	public static void showUpdateAlert(Context mContext, boolean cancellable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Switchr v"
				+ mContext.getResources().getString(R.string.versionName))
				.setIcon(R.drawable.ic_launcher).setCancelable(cancellable);
		builder.setPositiveButton("Awesome!", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = mInflater.inflate(R.layout.update, null);
		builder.setView(convertView);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shows three Trigger windows through StandOutWindow, with ids 0, 1 and 2.
	 */
	public static void showTriggers(Context context) {
		for (int i = 0; i < 3; i++)
			StandOutWindow.show(context, Trigger.class, i);
	}

	/**
	 * "pinnedApps" holds entries split by "-->", each "package,class" or "recent/running,N". For
	 * example "p,p.Main-->recent/running,0" yields that activity followed by the recents for
	 * button 0.
	 */
	public static void buildAppsList(Context mContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// In this mode the method returns before clearing, so appsList keeps its previous
		// contents.
		if (prefs.getInt("style", 0) == 4
				&& prefs.getBoolean("showAllApps", false) == false)// All apps
																	// mode
			return;
		PackageManager manager = mContext.getPackageManager();
		if (currentHomePackage == null || currentHomeClass == null) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			ResolveInfo resolveInfo = manager.resolveActivity(intent, 0);
			currentHomePackage = resolveInfo.activityInfo.packageName;
			currentHomeClass = resolveInfo.activityInfo.name;
		}

		appsList.clear();// Clearing the list for new Apps
		ActivityInfo info;

		// An empty preference splits into one empty string; index [1] then throws, and the catch
		// ignores it because "" is not "recent/running".
		String[] pinnedApps = prefs.getString("pinnedApps", "").split("-->");
		for (int i = 0; i < pinnedApps.length; i++) {
			try {
				// getActivityInfo throws for the "recent/running" pseudo entries and for
				// components that are not installed, and the catch below tells these apart.
				info = manager.getActivityInfo(new ComponentName(pinnedApps[i]
						.split(",")[0], pinnedApps[i].split(",")[1]), 0);
				App app = new App(mContext, info, 2);
				checkDuplicatesAndAdd(mContext, app);
			} catch (Exception e) {
				// The second field is the button index, and forceAddRecent is true for every style
				// except 0, which lets one extra recent app through.
				if (pinnedApps[i].split(",")[0].equals("recent/running"))
					addRecentRunningApps(mContext,
							Integer.parseInt(pinnedApps[i].split(",")[1]),
							prefs, prefs.getInt("style", 0) == 0 ? false
									: true);
			}
		}
		try {
			Cache.isIndex0Foreground = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A match on both package and label is replaced at the same index, so the newer object keeps
	 * the older one's position. For example, [A pinned, B] plus A recent becomes [A recent, B];
	 * with no match the app is appended.
	 */
	public static void checkDuplicatesAndAdd(Context context, App toAdd) {
		for (int i = 0; i < appsList.size(); i++)
			if (toAdd.packageName.equals(appsList.get(i).packageName)
					&& toAdd.label.equals(appsList.get(i).label)) {
				appsList.remove(i);// Remove the existing one and prefer the new
									// one in the list, since this new one might
									// be a running/recent task
				appsList.add(i, toAdd);
				return;
			}
		appsList.add(toAdd);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static void addRecentRunningApps(Context cont, int selectedButton,
			SharedPreferences prefs, boolean forceAddRecent) {
		final long now = System.currentTimeMillis();
		// The count comes from "recent/running,<button>" (default 6) plus one when forced, and
		// anything above 10 means no limit. For example, a stored 10 with force gives 11, which
		// becomes Integer.MAX_VALUE, so every collected recent is added.
		int totalApps = prefs.getInt("recent/running," + selectedButton, 6)
				+ (forceAddRecent ? 1 : 0);
		if (totalApps > 10)
			totalApps = Integer.MAX_VALUE;
		UsageEvents uE = SwitchrApp.getInstance().getUsageEvents();
		ArrayList<App> recentApps = new ArrayList<App>();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = cont.getPackageManager();
		// Only packages with a launcher activity are kept, minus this app and the current home
		// package.
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		List<String> validLauncherPackages = new ArrayList<String>();
		for (ResolveInfo rInfo : apps)
			validLauncherPackages.add((rInfo.activityInfo.packageName));
		validLauncherPackages.remove(cont.getPackageName());// Not listing our
															// own package
		validLauncherPackages.remove(currentHomePackage);
		int c = 0;
		// c only counts every event for the debug log below, including the skipped ones.
		while (uE.hasNextEvent()) {
			c++;
			UsageEvents.Event e = new UsageEvents.Event();
			uE.getNextEvent(e);
			String foregroundPackage = e.getPackageName();
			if (!validLauncherPackages.contains(foregroundPackage)) {
				continue;
			}
			App recentapp;

			boolean duplicateRecentApps = false;
			// A package seen again is removed here and re-added after the loop body. recentApps
			// therefore holds each package once, at the place of its latest event.
			for (App app : recentApps)
				if (app.packageName.equals(foregroundPackage)) {
					recentApps.remove(app);
					// The break stops the for-each right after the removal, so iteration never
					// continues over the modified list.
					break;
				}
			recentapp = new App(cont, e);
			// Apps already in appsList, such as pinned ones, are skipped so they do not appear
			// twice.
			for (int i = 0; i < appsList.size(); i++)
				if (recentapp.packageName.equals(appsList.get(i).packageName)
						&& recentapp.label.equals(appsList.get(i).label)) {
					duplicateRecentApps = true;
					break;
				}
			if (duplicateRecentApps)
				continue;
			recentApps.add(recentapp);
		}
		Log.d("count", c + "");
		// Events come in the order returned, so the latest use sits last; reversing puts the most
		// recently used app first.
		Collections.reverse(recentApps);

		for (int i = 0; i < Math.min(totalApps, recentApps.size()); i++) {
			// contains is a substring test, so a package whose name merely includes the home
			// package name is skipped as well.
			if (!recentApps.get(i).packageName
					.contains(currentHomePackage))
				appsList.add(recentApps.get(i));// Adding the running task to
												// its appropriate position
		}

	}

	/**
	 * Consumes nothing beyond the check itself: the result is true only when the event set from
	 * SwitchrApp has at least one event.
	 */
	public static boolean isPermissionGiven() {
		UsageEvents uE = SwitchrApp.getInstance().getUsageEvents();
		return uE.hasNextEvent();
	}

	/*
	 * This method is used to test whether an app is in a specified app
	 * selection list from the preferences. If the user is using PRO, this
	 * method will return true if the app is selected by the user.
	 */
	public static boolean checkBWlist(App check, String whichList,
			SharedPreferences prefs) {
		// Non-PRO users always get false. A match is a whole "|packageName:label" entry of the
		// stored list, and any exception also gives false.
		if (pro) {
			try {
				String packageName = check.packageName;
				String appName = check.label;
				// The appended "|" lets the last entry match. For example, "|a:A|b:B" becomes
				// "|a:A|b:B|", which contains "|b:B|".
				if ((prefs.getString(whichList, "") + "|").contains(
						"|" + packageName + ":" + appName + "|"))
					return true;
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * The icon gets equal padding on all sides. The indicator image is set only for appType 1
	 * entries, and only when both the "runningIndicators" preference and pro are true; otherwise
	 * the layout's default stays.
	 */
	public static View getAppView(Context mContext, App app, int padding) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = mInflater.inflate(R.layout.app_frame, null, true);
		ImageView appIcon = (ImageView) content.findViewById(R.id.icon);
		appIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		appIcon.setImageDrawable(app.getIcon());
		appIcon.setPadding(padding, padding, padding, padding);
		ImageView runningIndicator = (ImageView) content
				.findViewById(R.id.runningIndicator);

		if (app.appType == 1
				&& prefs.getBoolean("runningIndicators", false) && pro)
			runningIndicator.setImageResource(R.drawable.running_indicator);

		return content;
	}

	public static void launchSettings(Context mContext) {
		Intent i = new Intent(mContext, SettingsActivity.class);
		// NEW_TASK lets a non-activity context start the activity, and CLEAR_TOP with
		// REORDER_TO_FRONT reuses an existing settings screen instead of stacking another.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mContext.startActivity(i);
	}

	/**
	 * Maps the animation duration preference to milliseconds
	 */
	public static int getAnimationDuration(SharedPreferences prefs) {
		int duration = 500;
		// The preference is stored as a string, so a non-numeric value throws
		// NumberFormatException. "2" maps to 250 ms, and any number outside 0 to 2 gives 500.
		switch (Integer.parseInt(prefs.getString("switchAnimDur", "1"))) {
		case 0:
			duration = 0;
			break;
		case 1:
			duration = 150;
			break;
		case 2:
			duration = 250;
			break;
		default:
			duration = 500;
			break;
		}
		return duration;
	}

	/**
	 * Free users may pin this many entries.
	 */
	public static int getMaxTasks(SharedPreferences prefs) {
		return 6;
	}

	public static boolean onHomeScreen() {
		// False while foreground is still unset.
		return foreground != null && foreground.packageName.equals(currentHomePackage);
	}

	public static void closeAllApps(Context context) {
		// Iterates over a copy, so the loop is unaffected if close changes appsList; only appType
		// 1 entries are closed.
		for (App app : new ArrayList<App>(appsList))
			if (app.appType == 1)
				app.close(false);
	}

	/**
	 * Half a second after a launch, launches the app again through AppSwitcher if another task is
	 * still in front.
	 */
	public static void validateLaunch(Context context, final ActivityManager am, final App app) {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception, such as an empty task list, is swallowed, and in that case no
					// relaunch happens.
					if (!am.getRunningTasks(1).get(0).topActivity.getPackageName().equals(app.packageName))
						app.launch();
				} catch (Exception e) {
				}
			}
		}, 500);
	}

	/**
	 * When opening, the list is rebuilt first, then Slidebar window 1 is shown and sent an empty
	 * Bundle with request code 0. When closing, all Slidebar windows are closed.
	 */
	public static void openSidebar(Context context, boolean open) {
		if (open) {
			buildAppsList(context);
			StandOutWindow.show(context, Slidebar.class, 1);
			StandOutWindow.sendData(context, Slidebar.class, 1, 0, new Bundle(), Slidebar.class, 1);
		} else
			StandOutWindow.closeAll(context, Slidebar.class);
	}

	public static String getNothingString(SharedPreferences prefs) {
		// If pinned entries exist, the list can only be empty because no recent apps were found,
		// hence the recent-app wording.
		return prefs.getString("pinnedApps", "").length() > 0 ? "No recent apps"
				: "No pinned apps";
	}

	/**
	 * Each line is "label: value", and the text ends with a trailing newline.
	 */
	public static String getDeviceInfo() {
		String msg = "";
		msg += "Device model: " + Build.MODEL;
		msg += "\nDevice manufacturer: " + Build.MANUFACTURER;
		msg += "\nDevice firmware: " + Build.DISPLAY;
		msg += "\nAndroid version: " + Build.VERSION.RELEASE;
		msg += "\nDevice kernel: " + System.getProperty("os.version");
		msg += "\n";
		return msg;
	}

	public static String generateReport(Context mContext, boolean shift) {
		String msg = "";
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Map<String, ?> prefMap = prefs.getAll();
		for (Map.Entry<String, ?> entry : prefMap.entrySet()) {
			String value = entry.getValue().toString();
			// Check to avoid the list of blacklisted apps or whatever they are
			// called
			if (!value.contains(",")) {
				msg += entry.getKey() + ": " + value + "\n";
			}
		}
		if (shift)
			msg = shiftString(msg);
		return msg;
	}

	/**
	 * Adds shift to every char with 16-bit wraparound. With shift 1, "ab" becomes "bc".
	 */
	public static String shiftString(String old) {
		String cipher = "";
		char[] arr = old.toCharArray();
		for (char c : arr)
			cipher += ((char) (c + shift));
		return cipher;
	}

	/**
	 * If the PRO package is missing, getPackageInfo throws, and the catch stores false. Otherwise
	 * pro needs both versionCode >= proVersionReal and the first signature passing toCheckHash.
	 * The result goes to both the "pro" preference and the field, and commit writes synchronously.
	 */
	public static void checkPro(final Context context) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		try {
			boolean isPro = false;
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"mohammad.adib.switchr.pro",
					PackageManager.GET_SIGNATURES);
			proVersion = info.versionCode;
			if (proVersion >= proVersionReal
					&& toCheckHash(info.signatures[0].toCharsString()))
				isPro = true;
			prefs.edit().putBoolean("pro", isPro).commit();
			pro = isPro;
		} catch (Exception e) {
			prefs.edit().putBoolean("pro", false).commit();
			pro = false;
		}

	}

	// Compares the signature of the PRO package with the expected certificate
	private static boolean toCheckHash(String string) {
		String s = "308202d1308201b9a003020102020431afed9f300d06092a864886f70d01010b05003018311630140603550403130d4d6f68616d6d616420416469623020170d3133313031393137323830365a180f32313133303932353137323830365a3018311630140603550403130d4d6f68616d6d6164204164696230820122300d06092a864886f70d01010105000382010f003082010a0282010100816700b9bce788ccbe9bf2385795922f1a4a702ace7a8098ed6583529d16b6406b2455ff226510bd7904e612e317314eeeaed1241fbdddfece6f5432840bac7a5c7f3fd15b1f32d593248ee212ac711a2a78461e3b4b1adf65336370d3db3fc48892dfb47e32b3567a0524cfa963a8512e69b42ce3460a90b6e7a517296ae41c200cee71040da56af5e3bc090e47e11a02cfe768c20302e7f72a2965d325d0264f09cf323a710cfdc4ed687f82b6dd58c0bb1f21ff9b2eee8596cc4af317e876809b4edd6839a64c577138cbb514879de639e92a7907d8fcb7c081c5692154b0532b9d2310efc78ccca441cd13bfd7251185db3571ab1080a5388e7504a5eb430203010001a321301f301d0603551d0e04160414b6f0c2445f33387da03454a9c7d68117ead62368300d06092a864886f70d01010b050003820101000e34cc40e19b3614c1aaf3bd7b561ed63fc3fa0906fe5d6ae664852c334fc9a3f88ab3a5ffefa1dea8e918696b0b8e7f3770e38d0a0aad92e13c387e47a65a715e333c1e0202937c01b6b2ab8030a2bdfbcd1ba9fdd29a91218744eee2acbf6c9f57e1ef34b665724c3b372416c797f08007f9732435f8ec7cf8a27697d87867ee7fd3d5c9d1abecc30b29aa85d704ad150316d263e6a24f0b21c1ea69c2beb7658f6a813e9a224038e92ecaed866c4a57aab0f77d7660c961c39b90bb7c1cdcb83237781cd187bc9164a406190480ce569ae15072a738c187899de7258c7177d155406a3a9df67c73a4c4eefee821357578aa11462e5a6d9244918ca28cb486";
		if (string.startsWith(s))
			return true;
		else
			return false;
	}

	/**
	 * Only NameNotFoundException maps to false; any other exception propagates to the caller.
	 */
	public static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/*
	 * This method is used to go to the home launcher. It starts AppSwitcher
	 * with the "goHome" extra set to do this properly
	 */
	public static void goHome(Context mContext) {
		Intent i = new Intent(mContext, AppSwitcher.class);
		Bundle extras = new Bundle();
		extras.putInt("goHome", 1);
		i.putExtras(extras);
		// NEW_TASK is required because the context may not be an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

	public static void goBack() {
		// Shell.SU.run blocks while the root shell runs, so it is kept off the calling thread; 4
		// is the platform's back key code.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Shell.SU.run("input keyevent 4");
			}
		}).start();
	}

	public static void showMoreInfo(Context context, int tutorial,
			boolean encodeText) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		View view = null;
		// Values outside 0 to 3 leave view null, so the dialog shows only its button.
		switch (tutorial) {
		case 0:
			view = mInflater.inflate(R.layout.tutorial_flow, null);
			break;
		case 1:
			view = mInflater.inflate(R.layout.tutorial_slide, null);
			break;
		case 2:
			view = mInflater.inflate(R.layout.tutorial_arc, null);
			break;
		case 3:
			view = mInflater.inflate(R.layout.tutorial_grid, null);
			break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view)
				.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	public static final boolean isRooted() {
		// Only these two fixed su paths are checked.
		return new File("/system/bin/su").isFile()
				|| new File("/system/xbin/su").isFile();
	}

	public static void showYoutubeVideo(Context context, String videoId) {
		try {
			// If no app handles the video scheme, startActivity throws, and the catch opens the
			// web page instead.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("vnd.youtube://" + videoId)));
		} catch (Exception ex) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.youtube.com/watch?v=" + videoId)));
		}
	}

	public static int getStatusBarHeight(Context mContext) {
		int result = 0;
		// Looks up the platform dimension by name; when the resource id is 0, the method returns
		// 0.
		int resourceId = mContext.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = mContext.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
