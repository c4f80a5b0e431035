/*
 * Runs a thin floating strip along the left, right or bottom screen edge, built on StandOut
 * windows, that opens an app switcher when the user swipes from that edge. On the first qualifying
 * touch, trigger fills Cache with the tasks to show and opens a SwitchrFlow or SwitchrSlide window
 * with a new id. Later move events go to that window as REFRESH_CODE bundles through
 * Trigger.communicator, and lifting the finger closes it. The strip's position and height come
 * from shared preferences, and its look changes with the request codes in onReceiveData. The
 * public static flags fired, side, bottom, shown and fullyShown are state shared by the touch
 * listeners, getParams and onReceiveData.
 */
package mohammad.adib.switchr;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import eu.chainfire.libsuperuser.Shell;

import java.util.List;

import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.tutorial.TutorialActivity;
import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.util.Communicator;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

@SuppressLint("NewApi")
public class SwipeDetector extends StandOutWindow {

	/**
	 * Values of side; a stored "side" preference of 2 means the bottom edge and is turned into
	 * LEFT with bottom set to true (see getParams).
	 */
	public static final int LEFT = 0, RIGHT = 1;
	/**
	 * Request codes dispatched by onReceiveData; REFRESH_CODE is also the code trigger puts in the
	 * move bundles it sends to the switcher.
	 */
	public static final int REFRESH_CODE = 1, SHOW_CODE = 2, FULL_SHOW_CODE = 3,
			PARTIAL_HIDE_CODE = 4;
	public static final String ACTION_SETTINGS = "SETTINGS";
	/**
	 * True from the touch that opens a switcher until ACTION_UP, so one gesture opens at most one
	 * switcher.
	 */
	public static boolean fired;
	public static int side = LEFT;
	/**
	 * shown makes getParams use a 40dp strip and is set by SHOW_CODE and cleared by HIDE_CODE;
	 * fullyShown means the drag handles are visible, and trigger then moves the strip instead of
	 * opening a switcher.
	 */
	public static boolean shown = false, fullyShown = false;
	/**
	 * Set in onShow and cleared in onClose.
	 */
	public static boolean running = false;
	public static boolean bottom = false;



	private Window window;
	/**
	 * windowID grows by one on each fire so every switcher gets a fresh id; lastX/lastY hold the
	 * previous move position for dx/dy, and firstX holds the fire position for totalDx.
	 */
	private int windowID = 0, lastX = 0, lastY = 0, firstX = 0;
	/**
	 * Chosen from the "style" preference: 0 gives SwitchrFlow, anything else SwitchrSlide;
	 * closeAll uses the same class on release.
	 */
	private Class windowClass;
	private long downTime = 0;
	/**
	 * Fade-out repeated forever in reverse every 500 ms, so the edge indicator pulses.
	 */
	Animation blink;

	public static final int HIDE_CODE = 5;

	ImageView bottomHandle, topHandle, edge1, edge2;
	/**
	 * Also used as the transaction number in the root command that hideNotif runs.
	 */
	public static final int NOTIFICATION_CODE = 6;

	// Used to communicate with the switcher window it opens
	public static Communicator communicator;

	@Override
	public String getAppName() {
		return getResources().getString(R.string.app_name);
	}

	@Override
	public int getAppIcon() {
		return R.drawable.ic_launcher;
	}

	@Override
	public void createAndAttachView(final int id, FrameLayout frame) {

		// The field is looked up again through getWindow(id) the first time onReceiveData runs.
		window = null;
		windowClass = Cache.prefs.getInt("style", 0) == 0 ? SwitchrFlow.class
				: SwitchrSlide.class;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This local View hides the window field, which stays null here.
		View window = inflater.inflate(R.layout.swipe_detector, frame, true);
		
		topHandle =  (ImageView) window.findViewById(R.id.holder_top);
		bottomHandle = (ImageView) window.findViewById(R.id.holder_bottom);
		// Handles stay hidden until a FULL_SHOW_CODE request.
		topHandle.setVisibility(View.GONE);
		bottomHandle.setVisibility(View.GONE);
		
		edge1 = (ImageView) window.findViewById(R.id.edge1);
		edge2 = (ImageView) window.findViewById(R.id.edge2);

		blink = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		blink.setRepeatCount(Animation.INFINITE);
		blink.setDuration(500);
		blink.setRepeatMode(Animation.REVERSE);
		
		bottomHandle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = true;
				// Handles resize the strip only while a settings screen is running; otherwise the
				// touch is consumed and ignored.
				if (SettingsActivity.running || CompatSettingsActivity.running)
					consumed = onTouchHandleMoveBottom(id, getWindow(id), v, event);
				return consumed;
			}
		});
		topHandle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = true;
				if (SettingsActivity.running || CompatSettingsActivity.running)
					consumed = onTouchHandleMoveTop(id, getWindow(id), v, event);
				return consumed;
			}
		});
		
		edge1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// edge1 serves the left side and the bottom (where side is LEFT), edge2 only the
				// right side; each edge consumes touches only when it is the active one.
				if (side == LEFT || bottom)
					trigger(v, event);
				return side == LEFT;
			}
		});
		edge2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (side == RIGHT && !bottom)
					trigger(v, event);
				return side == RIGHT;
			}
		});
		
		// Requests the root attempt to remove the persistent notification on every attach.
		hideNotif();

	}
	
	/**
	 * Tries to remove the notification
	 */
	private void hideNotif() {
		// Only with the "root" preference; the su commands block, so they run on a new thread
		// after a one second pause, and a failed package lookup skips them silently.
		if (Cache.prefs.getBoolean("root", false)) {
			(new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					try {
						ApplicationInfo ai = getPackageManager()
								.getApplicationInfo("mohammad.adib.switchr", 0);
						Shell.SU.run("service call notification "
								+ NOTIFICATION_CODE
								+ " s16 mohammad.adib.switchr i32 " + ai.uid
								+ " i32 0");
						Shell.SU.run("service call notification "
								+ NOTIFICATION_CODE
								+ " s16 mohammad.adib.switchr i32 " + ai.uid
								+ " i32 0");
					} catch (PackageManager.NameNotFoundException ignored) {
					}
				}
			})).start();
		}
	}
	
	/**
	 * Checks black/white list
	 * @param app the app to check whether its allowed or not
	 * @param listPref the name of the preference contains the list
	 * @return true if app is black/white listed as configured in the preference name
	 */
	private boolean checkBWlist(App app, String listPref) {
		// Example: a list "|a.b:A|c.d:C" becomes "|a.b:A|c.d:C|" and matches "|c.d:C|"; the
		// appended "|" lets the last entry match, and the first entry matches only if the stored
		// list starts with "|".
		boolean blocked = false;
		if (Cache.pro) {
			try {
				String packageName = app.packageName;
				String label = app.label;
				// The list preference is searched for a whole "|package:label" entry. For non-pro,
				// or on any exception, the app counts as not listed.
				if ((Cache.prefs.getString(listPref, "") + "|").contains("|" + packageName + ":" + label + "|"))
					blocked = true;
			} catch (Exception ignored) {
			}
		}
		return blocked;
	}
	
	/**
	 * The method that triggers the app switcher
	 */
	private void trigger(View v, MotionEvent event) {
		// coord decides whether this event counts as the start of a swipe.
		boolean coord = false;
		// in instant mode, a touch down triggers the switcher
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			coord = true;
		
		// Without instant mode the finger must move off the edge by half the strip width; e.g.
		// sensitivity 25dp at density 2 gives px 50, so on the left rawX must exceed 25, on the
		// right rawX must be below width - 25, and at the bottom rawY must be below height - 25.
		if (!Cache.prefs.getBoolean("instant", true)) {
			int px = pxFromDp(Cache.prefs.getInt("sensitivity", 25));
			boolean left = side == LEFT ? event.getRawX() > px / 2
					: event.getRawX() < Cache.width - px / 2;
			boolean right = event.getRawY() < (Cache.height - px / 2);
			coord = bottom ? right : left;
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				coord = false;
		}
		// Runs once per gesture, because fired stays true until ACTION_UP.
		if (coord && !fired) {
			firstX = lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			downTime = System.currentTimeMillis();
			fired = true;
			windowID++;
			try {
				windowClass = Cache.prefs.getInt("style", 0) == 0 ? SwitchrFlow.class
						: SwitchrSlide.class;
				
				// Until a style is picked, the first swipe opens StyleChooser instead; fired stays
				// set until the finger lifts.
				if (!Cache.prefs.getBoolean("stylePicked", false)) {
					Intent i = new Intent(this, StyleChooser.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					return;
				}
				
				// While the handles are shown, swipes only move the strip (see the end of this
				// method).
				if (!fullyShown) {
					// Non-pro users are forced to appType 0, the recent-task list.
					if (!Cache.pro)
						Cache.prefs.edit().putString("appType", "0").commit();
					int appType = Integer.parseInt(Cache.prefs.getString("appType", "0"));
					Cache.appsList.clear();
					Cache.runningIds.clear();
					
					// Running tasks are always fetched, because their first entry is taken as the
					// foreground app; appType 0 lists recent tasks instead.
					List<ActivityManager.RunningTaskInfo> taskList = Cache.actMgr.getRunningTasks(2000);
					List list;
					if (appType == 0) {
						list = Cache.actMgr.getRecentTasks(2000, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
					} else {
						list = taskList;
					}

					// the foreground task is the first running task
					App foreground = Cache.foreground = new App(this, taskList.get(0), 1);
					
					// don't show switcher if current app is whitelisted
					if (checkBWlist(foreground, "whitelist")) {
						// Leaving here shows no switcher, but fired stays true, so nothing fires
						// again until ACTION_UP.
						return;
					}
					
					// a flag used to make sure only the first instance
					// of Settings activity is added
					boolean activityAdded = false;
					
					// loop through the tasks
					for (int x = 0; x < list.size(); x++) {
						try {
							// The third argument follows the kind of list being read, 0 for recent
							// tasks and 1 for running tasks.
							App app = new App(this, list.get(x), appType == 0 ? 0 : 1);
							String packageName = app.packageName;

							// don't add system UI or home screen to the list,
							// and don't add it if its blacklisted
							// unless it is the first task
							if (app.numRunning > 0
									&& !packageName.contains("com.android.systemui")
									&& !packageName.equals(Cache.currentHomePackage)
									&& (x <= 0 || !checkBWlist(app, "blacklist"))) {
									
									// runningIds gets every accepted task, including Switchr tasks
									// that are not added to appsList.
									Cache.runningIds.add(app.id);
									// don't add Switchr, except its Settings activity
									if (packageName.contains("mohammad.adib.switchr")) {
										if (app.label.contains("Settings") && !activityAdded) {
											Cache.appsList.add(app);
											activityAdded = true;
										}
									}
									else
										Cache.appsList.add(app);
							}
							// Cap on listed apps: the "maxTasks" preference (default 10) for pro,
							// otherwise 5; it is checked after every entry, whether or not that
							// entry was added.
							if (Cache.appsList.size() >= (Cache.pro ? Integer
									.parseInt(Cache.prefs.getString("maxTasks",
											"10")) : 5))
								break;
						} catch (Exception e) {
							// A failure on one task is printed and the loop moves on to the next.
							e.printStackTrace();
						}
					}
					// False for an empty list; otherwise true only when the first listed app is
					// the foreground task.
					Cache.isIndex0Foreground = Cache.appsList.size() > 0 ? Cache.foreground.id == Cache.appsList
							.get(0).id : false;
					// Only running tasks are listed as running entries, which close-all needs.
					Cache.numRunning = appType == 0 ? 0 : Cache.appsList.size();
					// Non-pro users always get the 15 ms vibration; pro users can turn it off.
					if (!Cache.pro || Cache.prefs.getBoolean("vibrate", true)) {
						Cache.vibrator.vibrate(15);
					}
						
					try {
						// Fails and is ignored when no tutorial is open.
						TutorialActivity.activity.finish(); // finish tutorial
					} catch (Exception ignored) {
					}
					show(this, windowClass, windowID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Example: firstX 10, lastX 40, rawX 55 gives dx 15 and totalDx 45; lastX then becomes 55
		// for the next event.
		if (event.getAction() == MotionEvent.ACTION_MOVE && fired) {
			Bundle bundle = new Bundle();
			bundle.putInt("x", (int) event.getRawX());
			bundle.putInt("y", (int) event.getRawY());
			bundle.putInt("dx", (int) (event.getRawX() - lastX));
			bundle.putInt("dy", (int) (event.getRawY() - lastY));
			// The Flow selects by the distance from where the switcher fired.
			bundle.putInt("totalDx", (int) event.getRawX() - firstX);
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			// The switcher windows read the request code and their id from the bundle, and listen
			// on Trigger's communicator.
			bundle.putInt("reqCode", REFRESH_CODE);
			bundle.putInt("id", windowID);
			if (Trigger.communicator != null)
				Trigger.communicator.onReceived(bundle);
		}
		// Lifting the finger re-arms the trigger and closes every open switcher of the current
		// style.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			fired = false;
			StandOutWindow.closeAll(this, windowClass);
		}

		// moves the detector window while its handles are shown
		if (fullyShown) {
			// The strip is always window id 0.
			onTouchHandleMove(0, getWindow(0), v, event);
		}
	}

	private int pxFromDp(float dp) {
		// Example: 25dp at density 1.5 gives 37.5, truncated to 37 px.
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchHandleMove(int id, Window window, View view,
			MotionEvent event) {

		// Acts only while the handles are shown; it drags the whole strip vertically and never
		// changes x.
		if (bottomHandle.getVisibility() == View.VISIBLE) {
			StandOutWindow.StandOutLayoutParams params = window.getLayoutParams();
			// Deltas come from touchInfo before this event updates it, so the threshold test uses
			// the previous position.
			int deltaX = window.touchInfo.lastX - window.touchInfo.firstX;
			int deltaY = window.touchInfo.lastY - window.touchInfo.firstY;
			

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				window.touchInfo.lastX = (int) event.getRawX();
				window.touchInfo.lastY = (int) event.getRawY();
				window.touchInfo.firstX = window.touchInfo.lastX;
				window.touchInfo.firstY = window.touchInfo.lastY;
				break;
			case MotionEvent.ACTION_MOVE:

				int moveY = (int) event.getRawY() - window.touchInfo.lastY;

				window.touchInfo.lastX = (int) event.getRawX();
				window.touchInfo.lastY = (int) event.getRawY();

				// Nothing moves until the drag passes the threshold on either axis; after that,
				// moving stays true until ACTION_UP.
				if (!(window.touchInfo.moving || Math.abs(deltaX) >= params.threshold
						|| Math.abs(deltaY) >= params.threshold)) {
					break;
				}
				window.touchInfo.moving = true;
				if (Utils.isSet(window.flags, StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {

					// only move if one pointer is being dragged
					if (event.getPointerCount() == 1) {
						params.y += moveY;
					}

					// calculate new window position
					window.edit().setPosition(params.x, params.y).commit();
				}
				break;
			case MotionEvent.ACTION_UP:
				// reset moving state
				window.touchInfo.moving = false;
				// Persists the new position once the drag ends.
				save(window);
				break;
			}

			onMove(id, window, view, event);
		}
		return true;
	}

	/**
	 * Drags the top edge: y and height change in opposite directions so the bottom stays put; e.g.
	 * y 200, height 400, moveY -50 gives y 150, height 450.
	 */
	public boolean onTouchHandleMoveTop(int id, Window window, View view,
			MotionEvent event) {
		StandOutWindow.StandOutLayoutParams params = window.getLayoutParams();
		int deltaX = window.touchInfo.lastX - window.touchInfo.firstX;
		int deltaY = window.touchInfo.lastY - window.touchInfo.firstY;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			window.touchInfo.lastX = (int) event.getRawX();
			window.touchInfo.lastY = (int) event.getRawY();
			window.touchInfo.firstX = window.touchInfo.lastX;
			window.touchInfo.firstY = window.touchInfo.lastY;
			break;
		case MotionEvent.ACTION_MOVE:

			int moveY = (int) event.getRawY() - window.touchInfo.lastY;

			window.touchInfo.lastX = (int) event.getRawX();
			window.touchInfo.lastY = (int) event.getRawY();

			if (!(window.touchInfo.moving || Math.abs(deltaX) >= params.threshold
					|| Math.abs(deltaY) >= params.threshold)) {
				break;
			}
			window.touchInfo.moving = true;
			if (Utils.isSet(window.flags, StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {

				// only move if one pointer is being dragged
				if (event.getPointerCount() == 1) {
					params.y += moveY;
					// y is clamped at 0; e.g. y 20 and moveY -50 gives y 0, and with moveY
					// negative the height is left unchanged.
					params.y = Math.max(0, params.y);
					if (params.y != 0 || moveY >= 0)
						params.height -= moveY;
					// Height never goes below 100 px; y still follows the finger then, so the
					// bottom edge shifts.
					params.height = Math.max(100, params.height);
				}

				// calculate new window position
				window.edit().setPosition(params.x, params.y).commit();
			}
			break;
		case MotionEvent.ACTION_UP:
			// reset moving state
			window.touchInfo.moving = false;
			save(window);
			break;
		}

		if (fullyShown) {
			try {
				// While the handles are shown, each event pauses the calling thread for 10 ms.
				Thread.sleep(10);
			} catch (InterruptedException ignored) {
			}
		}
		onMove(id, window, view, event);
		return true;
	}

	/**
	 * Drags the bottom edge: only the height changes, clamped between 100 px and the screen
	 * height, while y stays fixed.
	 */
	public boolean onTouchHandleMoveBottom(int id, Window window, View view,
			MotionEvent event) {
		StandOutWindow.StandOutLayoutParams params = window.getLayoutParams();
		int deltaX = window.touchInfo.lastX - window.touchInfo.firstX;
		int deltaY = window.touchInfo.lastY - window.touchInfo.firstY;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			window.touchInfo.lastX = (int) event.getRawX();
			window.touchInfo.lastY = (int) event.getRawY();
			window.touchInfo.firstX = window.touchInfo.lastX;
			window.touchInfo.firstY = window.touchInfo.lastY;
			break;
		case MotionEvent.ACTION_MOVE:

			int moveY = (int) event.getRawY() - window.touchInfo.lastY;

			window.touchInfo.lastX = (int) event.getRawX();
			window.touchInfo.lastY = (int) event.getRawY();

			if (!(window.touchInfo.moving || Math.abs(deltaX) >= params.threshold
					|| Math.abs(deltaY) >= params.threshold)) {
				break;
			}
			window.touchInfo.moving = true;
			if (Utils.isSet(window.flags, StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {

				// only move if one pointer is being dragged
				if (event.getPointerCount() == 1) {
					params.height += moveY;
					params.height = Math.min(Cache.height,
							Math.max(100, params.height));
				}

				// calculate new window position
				window.edit().setPosition(params.x, params.y).commit();
			}
			break;
		case MotionEvent.ACTION_UP:
			// reset moving state
			window.touchInfo.moving = false;
			save(window);
			break;
		}

		if (fullyShown) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ignored) {
			}
		}
		onMove(id, window, view, event);
		return true;
	}

	private void save(Window window) {
		// Stores y and height as fractions of the screen height, capped at 1, so getParams can
		// rebuild them on any screen; e.g. y 480 and height 960 on a 1920 px screen give 0.25 and
		// 0.5. Nothing is saved in bottom mode.
		if (window != null && !bottom) {
			Cache.prefs
					.edit()
					.putFloat(
							"start",
							Math.min(1,
									(float) window.getLayoutParams().y
											/ Cache.height)).commit();
			Cache.prefs
					.edit()
					.putFloat(
							"height",
							Math.min(1,
									(float) window.getLayoutParams().height
											/ Cache.height)).commit();
		}
	}

	@Override
	public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {
		StandOutWindow.StandOutLayoutParams params;
		// Reloads the preferences and recomputes side and bottom each time window parameters are
		// needed.
		Cache.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		side = Cache.pro ? Integer.parseInt(Cache.prefs.getString("side", "0"))
				: LEFT;
		if (side == 2)
			side = LEFT; // 2 means bottom, which is tracked by the bottom flag
		bottom = Cache.pro ? Integer.parseInt(Cache.prefs.getString("side", "0")) == 2
				: false;
		
		// With the default preferences (start 0, height 0.5) on a 1920 px screen, the strip starts
		// at the top and is 960 px tall.
		int px = pxFromDp(Cache.prefs.getInt("sensitivity", 20));
		if (!bottom) {
		float start = Cache.height * Cache.prefs.getFloat("start", 0);
		float height = Cache.height * Cache.prefs.getFloat("height", 0.5f);

		// a wider strip is used while the indicator is shown
			params = new StandOutWindow.StandOutLayoutParams(id, shown ? pxFromDp(40)
					: px, (int) height, side == LEFT ? 0 : Integer.MAX_VALUE,
					(int) start);
		} else {
			// In bottom mode the strip spans the full width and is as tall as the sensitivity
			// setting.
			params = new StandOutWindow.StandOutLayoutParams(id, StandOutLayoutParams.MATCH_PARENT, 
					px, 80);
		}
		return params;
	}

	@Override
	public int getFlags(int id) {
		// Body moves must be enabled, because every drag handler checks FLAG_BODY_MOVE_ENABLE
		// before moving the window.
		return super.getFlags(id)
				| StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
				| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "Tap to configure";
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// Tapping the notification sends ACTION_SETTINGS back to this service, and onStartCommand
		// then opens SettingsActivity.
		return new Intent(this, SwipeDetector.class).putExtra("id", id)
				.setAction(ACTION_SETTINGS);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			// the id of the window the intent is meant for
			int id = intent.getIntExtra("id", DEFAULT_ID);

			// restore arguments are the same as show, so this should work too
			if (id == ONGOING_NOTIFICATION_ID) {
				throw new RuntimeException(
						"ID cannot equals StandOutWindow.ONGOING_NOTIFICATION_ID");
			} else if ("SHOW".equals(action) || "RESTORE".equals(action)) {
				show(id);
			} else if (ACTION_SETTINGS.equals(action)) {
				Intent intentS = new Intent(this, SettingsActivity.class);
				intentS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentS);
			} else if ("HIDE".equals(action)) {
				hide(id);
			} else if ("CLOSE".equals(action)) {
				close(id);
			} else if ("CLOSE_ALL".equals(action)) {
				closeAll();
			} else if ("SEND_DATA".equals(action)) {
				// Data is delivered only to an existing window or to DISREGARD_ID.
				if (isExistingId(id) || id == DISREGARD_ID) {
					Bundle data = intent
							.getBundleExtra("wei.mark.standout.data");

					int fromId = intent.getIntExtra("fromId", 0);
					@SuppressWarnings("unchecked")
					Class<? extends StandOutWindow> fromCls = (Class<? extends StandOutWindow>) intent
							.getSerializableExtra("wei.mark.standout.fromCls");
					int requestCode = intent.getIntExtra(
							"requestCode", 0);

					onReceiveData(id, requestCode, data, fromCls, fromId);
				}
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public boolean onShow(int id, Window window) {
		running = true;
		int px = pxFromDp(Cache.prefs.getInt("sensitivity", 20));
		// The width is set from the sensitivity here, or to the full screen width at the bottom;
		// the result is true only when the "enable" preference is off.
		window.getLayoutParams().width = bottom ? Cache.width : px;
		// check if window is enabled
		return !Cache.prefs.getBoolean("enable", true);
	}


	// uses a custom layout and the minimum priority
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public Notification getPersistentNotification(int id) {
		int icon = getAppIcon();
		long when = System.currentTimeMillis();
		Context c = getApplicationContext();
		String contentTitle = getPersistentNotificationTitle(id);
		String contentText = getPersistentNotificationMessage(id);
		Intent notificationIntent = getPersistentNotificationIntent(id);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent for this service.
		PendingIntent contentIntent = PendingIntent.getService(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification;
		// From Jelly Bean on, a custom layout and minimum priority are used; older versions fall
		// back to the plain constructor with a ticker text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {			
			Notification.Builder m_notificationBuilder = new Notification.Builder(
                    this)
                    .setContent(new RemoteViews(getPackageName(),
                            R.layout.notification))
                    .setSmallIcon(getAppIcon()).setContentTitle(contentTitle)
                    .setContentText(contentText).setPriority(Notification.PRIORITY_MIN)
                    .setContentIntent(contentIntent);

			notification = m_notificationBuilder.build();
		}
		else {
			String tickerText = String.format("%s: %s", contentTitle,
					contentText);

			notification = new Notification(icon, tickerText, when);
			notification
					.setLatestEventInfo(c, contentTitle, contentText, contentIntent);
		}
		return notification;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		// Saving must come before the display size is updated, so the fractions are taken against
		// the old height; e.g. y 480 on 1920 px stores 0.25, which becomes 270 px on a 1080 px
		// screen.
		save(window);
		
		Cache.width = mWindowManager.getDefaultDisplay().getWidth();
		Cache.height = mWindowManager.getDefaultDisplay().getHeight();

		updateViewLayout(0, getParams(0, window));
		// Any open switcher is closed, because its layout was built for the old size.
		StandOutWindow.closeAll(this, windowClass);
	}

	@Override
	public boolean onClose(int id, Window window) {
		running = false;
		return false;
	}
	
	@Override
	public void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId) {
		// The window field is null after createAndAttachView, so it is fetched here on the first
		// request.
		if (window == null)
			window = getWindow(id);		
				
		int wdth;
		
		// wdth is the width given to the active edge image: the full screen width at the bottom,
		// otherwise the sensitivity in px.
		if (bottom)
			wdth = Cache.width;
		else
			wdth = pxFromDp(Cache.prefs.getInt("sensitivity", 20));
		
		if (requestCode == REFRESH_CODE) {
			// REFRESH reapplies the preference-based layout and resizes only the active edge
			// image.
			updateViewLayout(id, getParams(id, window));
			if (side != LEFT && !bottom) {
				edge2.getLayoutParams().width = wdth; 
				edge2.requestLayout();
			}			
			else {
				edge1.getLayoutParams().width = wdth; 
				edge1.requestLayout();
			}
		} else if (requestCode == FULL_SHOW_CODE) {
			fullyShown = true;
			if (side == LEFT) {
				// Left and bottom use one handle image set; the right side uses the other set.
				topHandle.setImageDrawable(getResources().getDrawable(R.drawable.holder_top));
				bottomHandle.setImageDrawable(getResources().getDrawable(R.drawable.holder_bottom));
			} else {
				topHandle.setImageDrawable(getResources().getDrawable(R.drawable.holder_topi));
				bottomHandle.setImageDrawable(getResources().getDrawable(R.drawable.holder_bottomi));
			}
			topHandle.setVisibility(View.VISIBLE);
			bottomHandle.setVisibility(View.VISIBLE);
		} else if (requestCode == SHOW_CODE) {
			// Shows the pulsing indicator on the active edge and clears the other edge; since
			// shown is now true, getParams gives the 40dp strip.
			shown = true;
			fullyShown = false;
			updateViewLayout(id, getParams(id, window));
			if (side != LEFT && !bottom) {
				edge2.setImageDrawable(getResources().getDrawable(R.drawable.blue_indicator_right));
				edge2.getLayoutParams().width = wdth;
				edge2.startAnimation(blink);
				
				edge1.setImageDrawable(null);	
			} else {
				if (!bottom)
					edge1.setImageDrawable(getResources().getDrawable(R.drawable.blue_indicator));
				else 
					edge1.setImageDrawable(getResources().getDrawable(R.drawable.blue_indicator_bottom));
				edge1.getLayoutParams().width = wdth; 
				edge1.startAnimation(blink);

				edge2.setImageDrawable(null);
			} 
			topHandle.setVisibility(View.GONE);
			bottomHandle.setVisibility(View.GONE);

		} else if (requestCode == PARTIAL_HIDE_CODE) {

			// The handles disappear but the indicator keeps pulsing, because shown is left true.
			fullyShown = false;

			topHandle.setVisibility(View.GONE);
			bottomHandle.setVisibility(View.GONE);

		} else if (requestCode == HIDE_CODE){

			// Clearing shown makes getParams return the narrow strip again; both edge images and
			// animations are removed.
			shown = false;
			fullyShown = false;

			updateViewLayout(id, getParams(id, window));	
			edge1.clearAnimation(); 
			edge1.setImageBitmap(null);
			edge2.clearAnimation();
			edge2.setImageBitmap(null);
			
			topHandle.setVisibility(View.GONE);
			bottomHandle.setVisibility(View.GONE);

		} else if (requestCode == NOTIFICATION_CODE) {

			// Repeats the root attempt to remove the notification.
			hideNotif();	
		} 
	}
}
