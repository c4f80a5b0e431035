/*
 * Shows a full-screen floating grid of the apps held in Cache.appsList and lets a finger pick,
 * launch or close them. createAndAttachView builds the grid and registers a Trigger.communicator,
 * so that raw touch coordinates reach onDataReceived. onDataReceived hit-tests the cells, the
 * back/home bar and the close-all button, and records the result in shared fields. Alongside it, a
 * polling thread reads lastY to auto-scroll near the screen edges and closes an app after a long
 * hover. getCloseAnimation later acts on the recorded choice, while icons load off the UI thread
 * through BitmapWorkerTask, which is tied to each ImageView by an AsyncDrawable.
 */
package mohammad.adib.switchr;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.tutorial.TutorialActivity;
import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.util.Communicator;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class SwitchrGrid extends StandOutWindow {
	/**
	 * Cell currently under the finger; getCloseAnimation launches the selected app from this view.
	 */
	private View selectedView;
	public static final int REFRESH_CODE = 1, KILL_CODE = 2;
	private Bitmap nothing;
	private GridView gridView;
	private Vibrator vibrator;
	private SharedPreferences prefs;
	private App selectedApp;
	private boolean live;
	/**
	 * Time the selection last changed, which starts the 650 ms hover timer; -1 marks that the
	 * hover action already fired for this selection.
	 */
	private long lastSelectionChange;
	/**
	 * selectedIndex is -1 when no cell is hovered; lastY set to -1 stops the scroll thread.
	 */
	private int selectedIndex = -1, lastY;
	private boolean isShowing;
	private Drawable selector;
	private View navbar, closeAllButton;
	/**
	 * Set by hit-testing while the finger moves and consumed in getCloseAnimation to pick the
	 * action taken on close.
	 */
	private boolean goBack, goHome, closeAll;
	private boolean standalone;

	@Override
	public String getAppName() {
		return SwitchrGrid.class.getSimpleName();
	}

	@Override
	public int getAppIcon() {
		return R.drawable.ic_launcher;
	}

	@Override
	public boolean onKeyEvent(int id, Window window, KeyEvent event) {
		// Key-up of back, home, search or app-switch closes the window; the method returns false
		// in every case.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						|| event.getKeyCode() == KeyEvent.KEYCODE_HOME
						|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event
						.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH)) {
			close(id);
		}
		return false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void createAndAttachView(final int id, FrameLayout frame) {
		// Per-window state is reset here so that flags and views from an earlier window do not
		// carry over into this one.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		navbar = null;
		closeAllButton = null;
		goBack = false;
		goHome = false;
		closeAll = false;
		lastY = 0;
		standalone = prefs.getBoolean("standalone_grid", false);
		if (prefs.getBoolean("showAllApps", false))
			buildAllAppsList();
		// Live mode, which launches apps as the finger passes over them, is only read when
		// Cache.pro is set.
		live = Cache.pro ? prefs.getBoolean("live", false) : false;

		nothing = BitmapFactory.decodeResource(getResources(),
				R.drawable.nothing);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.switchr_grid, frame, true);
		gridView = (GridView) v.findViewById(R.id.gridview);
		gridView.setAdapter(new ImageAdapter(this));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id2) {
				// Grid positions index Cache.appsList directly, since the adapter's getItem
				// returns null.
				selectedApp = Cache.appsList.get(position);
				selectedApp.launchFromView(view);
				close(id);
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedApp = Cache.appsList.get(position);
				// A long press closes the app only with killGesture on, pro, and appType 1; if
				// that app is the foreground one, home is shown first.
				if (prefs.getBoolean("killGesture", false) && Cache.pro
						&& selectedApp.appType == 1) {
					vibrate();
					boolean isFore = selectedApp.id == Cache.foreground.id;
					if (isFore)
						Cache.goHome(SwitchrGrid.this);
					selectedApp.close(isFore);
					view.findViewById(R.id.runningIndicator).setVisibility(
							View.GONE);
				}
				return true;
			}
		});
		if (Cache.isTablet) {
			// Columns scale with density, e.g. density 2.0 gives 8 columns of 100 dp, with spacing
			// spread evenly.
			gridView.setNumColumns((int) (4 * getResources()
					.getDisplayMetrics().density));
			gridView.setColumnWidth(pxFromDp(100));
			gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		}

		int padding = pxFromDp(8);
		int paddingTop = padding;
		int paddingBottom = padding;
		// The extra 48 dp at top or bottom keeps grid cells from sitting under the close-all
		// button or the nav bar.
		if (prefs.getBoolean("killAllGesture", false) && Cache.pro) {
			paddingTop = pxFromDp(48);
			v.findViewById(R.id.clearAll).setVisibility(View.VISIBLE);
			closeAllButton = v.findViewById(R.id.clearAll);
		} else
			v.findViewById(R.id.clearAll).setVisibility(View.GONE);
		if (prefs.getBoolean("homeOption", false)
				|| prefs.getBoolean("backOption", false)) {
			paddingBottom = pxFromDp(48);
			v.findViewById(R.id.navbarLL).setVisibility(View.VISIBLE);
			navbar = v.findViewById(R.id.navbarLL);
			LinearLayout ll = (LinearLayout) navbar;
			// Child 1 of the bar is the home target and child 0 is the back target, matching the
			// goHome and goBack hit tests.
			if (!prefs.getBoolean("homeOption", false))
				ll.getChildAt(1).setVisibility(View.GONE);
			if (!prefs.getBoolean("backOption", false))
				ll.getChildAt(0).setVisibility(View.GONE);
		} else
			v.findViewById(R.id.navbarLL).setVisibility(View.GONE);
		gridView.setVerticalFadingEdgeEnabled(true);
		gridView.setPadding(padding, paddingTop, padding, paddingBottom);
		// The fade covers 1.5 times the larger padding, e.g. 48 dp top padding at density 2 gives
		// 96 px and a 144 px fade.
		gridView.setFadingEdgeLength((int) Math.max(1.5 * paddingTop,
				1.5 * paddingBottom));
		if (selector == null)
			selector = getResources().getDrawable(
					R.drawable.portal_ring_inner_holo);
		// The polling thread starts only when there are apps to show; an empty list shows the
		// "nothing" text instead.
		if (Cache.appsList.size() > 0) {
			isShowing = true;
			// Scrolls the grid while the finger is near the top or bottom edge
			// and kills the hovered app after a long hover
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs until getCloseAnimation clears isShowing or the communicator's onClosed
					// sets lastY to -1.
					while (isShowing && lastY >= 0) {
						// With Cache.height 1000 and lastY 900, ratio is 0.9, so the grid scrolls
						// down by pxFromDp(10) every 20 ms; below 0.2 it scrolls up the same way.
						double ratio = lastY / (double) Cache.height;
						if (ratio > 0.8)
							gridView.smoothScrollBy(
									pxFromDp((int) (100 * (ratio - 0.8))), 20);
						if (ratio < 0.2)
							gridView.smoothScrollBy(
									-pxFromDp((int) (100 * (0.2 - ratio))), 20);
						try {
							// Fires once the same cell has been hovered for over 650 ms; setting
							// lastSelectionChange to -1 keeps it from repeating until the
							// selection changes again.
							if (prefs.getBoolean("killGesture", false)
									&& Cache.pro
									&& System.currentTimeMillis()
											- lastSelectionChange > 650
									&& selectedIndex >= 0
									&& lastSelectionChange >= 0
									&& selectedApp.appType == 1) {
								lastSelectionChange = -1;
								vibrate();
								boolean isFore = selectedApp.id == Cache.foreground.id;
								if (isFore)
									Cache.goHome(SwitchrGrid.this);
								selectedApp.close(isFore);
							}
							Thread.sleep(20);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		} else {
			TextView tv = (TextView) v.findViewById(R.id.noTV);
			tv.setVisibility(View.VISIBLE);
			tv.setText(Cache.getNothingString(prefs));
		}
		if (standalone)
			standaloneInit(id);
		// Touch data forwarded by Trigger arrives here while the window is showing;
		// getCloseAnimation sets the field back to null.
		Trigger.communicator = new Communicator() {
			@Override
			public void onReceived(Bundle data) {
				onDataReceived(data);
			}

			@Override
			public void onClosed() {
				lastY = -1;
			}
		};
	}

	/**
	 * In standalone mode the window's own touches drive the nav bar and close-all button, because
	 * onDataReceived never selects grid cells then.
	 */
	private void standaloneInit(final int id) {
		if (navbar != null) {
			final LinearLayout ll = (LinearLayout) navbar;
			navbar.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();
					// Lifting the finger while over a target closes the window, and
					// getCloseAnimation then carries out the back, home or close-all action.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (goBack || goHome)
							close(id);
						ll.getChildAt(0).setBackgroundColor(0);
						ll.getChildAt(1).setBackgroundColor(0);
					} else {
						boolean h = goHome;
						boolean b = goBack;
						if (checkCollision(ll.getChildAt(0), x, y)) {
							goBack = true;
							ll.getChildAt(0).setBackgroundColor(
									Color.argb(50, 255, 255, 255));
						} else {
							goBack = false;
							ll.getChildAt(0).setBackgroundColor(0);
						}
						if (checkCollision(ll.getChildAt(1), x, y)) {
							goHome = true;
							ll.getChildAt(1).setBackgroundColor(
									Color.argb(50, 255, 255, 255));
						} else {
							goHome = false;
							ll.getChildAt(1).setBackgroundColor(0);
						}
						// Vibrates only on entering a target, not on every move inside it.
						if (goHome != h && goHome)
							vibrate();
						if (goBack != b && goBack)
							vibrate();
					}
					return true;
				}
			});
		}
		if (closeAllButton != null) {
			closeAllButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (closeAll)
							close(id);
						closeAllButton.setBackgroundColor(0);
					} else {
						boolean c = closeAll;
						if (checkCollision(closeAllButton, x, y)) {
							closeAll = true;
							closeAllButton.setBackgroundColor(Color.argb(50,
									255, 255, 255));
						} else {
							closeAll = false;
							closeAllButton.setBackgroundColor(0);
						}
						if (closeAll != c && closeAll)
							vibrate();
					}
					return true;
				}
			});
		}
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		// The window fills the screen from the top-left corner.
		return new StandOutLayoutParams(id, StandOutLayoutParams.MATCH_PARENT,
				StandOutLayoutParams.MATCH_PARENT, 0, 0);
	}

	@Override
	public int getFlags(int id) {
		return super.getFlags(id)
				| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
				| StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE;
	}

	@Override
	public int getOtherFlags(int id) {
		return super.getOtherFlags(id) | 2;
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "Tap to configure";
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// Tapping the persistent notification closes this window.
		return StandOutWindow.getCloseIntent(this, SwitchrGrid.class, id);
	}

	@Override
	public Animation getShowAnimation(int id) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast);
		anim.setDuration(Cache.getAnimationDuration(prefs));
		return anim;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public Animation getCloseAnimation(int id) {
		// Clearing isShowing ends the polling thread. The order of checks sets precedence:
		// close-all, then home, then back, then launching the selected app unless standalone.
		isShowing = false;
		if (closeAll)
			Cache.closeAllApps(this);
		else if (goHome)
			Cache.goHome(this);
		else if (goBack)
			Cache.goBack();
		else if (!standalone)
			try {
				// selectedApp may be null when nothing was hovered; the exception that follows is
				// swallowed, so closing does nothing extra.
				selectedApp.launchFromView(selectedView);
			} catch (Exception e1) {
			}
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.fade_out_fast);
		anim.setDuration(Cache.getAnimationDuration(prefs));
		// While the tut2_V1 preference is false, the tutorial activity opens 500 ms after the grid
		// starts closing.
		if (!prefs.getBoolean("tut2_V1", false)) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent i = new Intent(SwitchrGrid.this,
							TutorialActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}, 500);
		}
		Trigger.communicator = null;
		selectedApp = null;
		selectedView = null;
		return anim;
	}

	@Override
	public boolean onShow(final int id, final Window window) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Dims the background behind the window using gridFade as a percent, e.g. the
				// default 75 gives a dimAmount of 0.75; it is applied 100 ms after show.
				window.getLayoutParams().dimAmount = prefs.getInt(
						"gridFade", 75) / 100f;
				window.edit().commit();
			}
		}, 100);
		return false;
	}

	private int pxFromDp(float dp) {
		// Truncates toward zero, e.g. 8 dp at density 1.5 gives 12 px.
		return (int) (Cache.density * dp);
	}

	public void onDataReceived(Bundle data) {
		switch (data.getInt("reqCode", 0)) {
		case REFRESH_CODE:
			// x and y are raw screen coordinates, compared against getLocationOnScreen in
			// checkCollision.
			int x = data.getInt("x");
			int y = data.getInt("y");
			lastY = y;
			selectedApp = null;
			int holder = selectedIndex;
			selectedIndex = -1;
			// getChildAt only returns views that exist for this index; failures for any other
			// index are swallowed by the catch.
			for (int i = 0; i < Cache.appsList.size(); i++) {
				View v = gridView.getChildAt(i);
				try {
					if (checkCollision(v, x, y) && !goHome && !goBack
							&& !standalone) {
						selectedView = v;
						v.findViewById(R.id.app_icon).setBackground(selector);
						// The tag holds the adapter position, which differs from the child index
						// once the grid has scrolled.
						selectedApp = Cache.appsList.get((Integer) v.getTag());
						// The vibration, and in live mode the launch, happen only when the finger
						// moves onto a different cell.
						if (holder != i)
							{
						vibrate();
						
							if (live)
								selectedApp.launch();
							}
						selectedIndex = i;
						if (selectedApp.appType != 1)
							selectedView.findViewById(R.id.runningIndicator)
									.setVisibility(View.GONE);
					} else
						v.findViewById(R.id.app_icon).setBackgroundColor(0);
				} catch (Exception e) {
				}
			}
			// A changed selection restarts the hover timer; in live mode, leaving all cells
			// relaunches the foreground app.
			if (selectedIndex != holder) {
				lastSelectionChange = System.currentTimeMillis();
				if (live && selectedIndex != holder && selectedIndex == -1)
					Cache.foreground.launch();
				if (selectedIndex >= 0)
					selectedView.startAnimation(AnimationUtils.loadAnimation(
							this, R.anim.select));
			}

			// Same back/home hit-test as the standalone touch listener, driven here by forwarded
			// coordinates.
			if (navbar != null) {
				LinearLayout ll = (LinearLayout) navbar;

				boolean h = goHome;
				boolean b = goBack;
				if (checkCollision(ll.getChildAt(0), x, y)) {
					goBack = true;
					ll.getChildAt(0).setBackgroundColor(
							Color.argb(50, 255, 255, 255));
				} else {
					goBack = false;
					ll.getChildAt(0).setBackgroundColor(0);
				}
				if (checkCollision(ll.getChildAt(1), x, y)) {
					goHome = true;
					ll.getChildAt(1).setBackgroundColor(
							Color.argb(50, 255, 255, 255));
				} else {
					goHome = false;
					ll.getChildAt(1).setBackgroundColor(0);
				}
				if (goHome != h && goHome)
					vibrate();
				if (goBack != b && goBack)
					vibrate();
			}
			if (closeAllButton != null) {
				boolean c = closeAll;
				if (checkCollision(closeAllButton, x, y)) {
					closeAll = true;
					closeAllButton.setBackgroundColor(Color.argb(50, 255, 255,
							255));
				} else {
					closeAll = false;
					closeAllButton.setBackgroundColor(0);
				}
				if (closeAll != c && closeAll)
					vibrate();
			}
			break;
		}
	}

	void vibrate() {
		if (prefs.getBoolean("vibrateGesture", true))
			vibrator.vibrate(Cache.vibDur);
	}

	public boolean checkCollision(View v, int x, int y) {
		// The bounds are strict, e.g. a 50×50 view at (100,200) contains x from 101 to 149 and y
		// from 201 to 249; edge pixels count as outside.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int w = v.getWidth();
		int h = v.getHeight();
		if (x > location[0] && y > location[1] && x < location[0] + w
				&& y < location[1] + h)
			return true;
		else
			return false;
	}

	@SuppressWarnings("deprecation")
	private void buildAllAppsList() {
		final PackageManager packageManager = this.getPackageManager();
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		final ActivityInfo homeInfo = intent
				.resolveActivityInfo(packageManager, 0);
		Cache.currentHomePackage = homeInfo.packageName;
		Cache.currentHomeClass = homeInfo.name;

		Cache.appsList.clear();

		List<ActivityManager.RunningTaskInfo> taskList = activityManager
				.getRunningTasks(2000);
		Cache.foreground = new App(this, taskList.get(0), 1);

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = this.getPackageManager().queryIntentActivities(
				mainIntent, 0);
		Collections.sort(list, new Comparator<ResolveInfo>() {

			@Override
			public int compare(ResolveInfo app1, ResolveInfo app2) {
				String label1 = app1.loadLabel(packageManager).toString()
						.toLowerCase(Locale.US);
				String label2 = app2.loadLabel(packageManager).toString()
						.toLowerCase(Locale.US);
				return label1.compareTo(label2);
			}
		});
		for (ResolveInfo info : list) {
			App app = new App(this, info.activityInfo, 2);
			Cache.checkDuplicatesAndAdd(this, app);
		}
	}

	/**
	 * Feeds grid cells from Cache.appsList; getItem and getItemId return placeholders, so callers
	 * index the list by position.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return Cache.appsList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// Build the cell for each app in the list
		public View getView(int position, View convertView, ViewGroup parent) {
			App app = Cache.appsList.get(position);
			View appCell;

			// Recycled cells are reused, so every view property set below is reassigned for each
			// position.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				appCell = inflater.inflate(R.layout.app_cell, null);
			} else
				appCell = convertView;
			ImageView iconIV = (ImageView) appCell.findViewById(R.id.app_icon);
			loadBitmap(Cache.appsList.get(position), iconIV);
			appCell.findViewById(R.id.runningIndicator).setVisibility(
					app.appType == 1 ? View.VISIBLE
							: View.GONE);
			ImageView indicatorIV = (ImageView) appCell
					.findViewById(R.id.runningIndicator);
			int p = pxFromDp(8);
			// The padding pushes the indicator into the cell's bottom-right corner: the column
			// width minus 36 dp on the left and top, and 8 dp on the right and bottom.
			if (app.appType == 1
					&& prefs.getBoolean("runningIndicators", false) && Cache.pro) {
				indicatorIV.setImageResource(R.drawable.running_indicator);
				indicatorIV.setPadding(gridView.getColumnWidth()
						- pxFromDp(36), gridView.getColumnWidth()
						- pxFromDp(36), p, p);
			}
			TextView tv = (TextView) appCell.findViewById(R.id.app_label);
			if (prefs.getBoolean("showAppName", true))
				tv.setText(app.label);
			else
				tv.setVisibility(View.GONE);
			// The position tag lets onDataReceived map a touched child view back to its app.
			appCell.setTag(position);
			return appCell;
		}
	}

	/**
	 * The placeholder drawable carries a reference to its loading task, so a recycled ImageView
	 * can find and cancel work that is still pending for another app.
	 */
	public void loadBitmap(App app, ImageView imageView) {
		if (cancelPotentialWork(app, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(
					getResources(), nothing, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(app);
		}
	}

	static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Held weakly so the drawable does not keep a finished or cancelled task alive.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Returns false only when the view's task is already loading this same app. Because task.app
	 * is set only in doInBackground, a task that has not started yet is always cancelled and
	 * replaced.
	 */
	public static boolean cancelPotentialWork(App app, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final App bitmapData = bitmapWorkerTask.app;
			// If bitmapData is not yet set or it differs from the new app
			if (bitmapData == null || bitmapData != app) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	class BitmapWorkerTask extends AsyncTask<App, Void, Drawable> {
		private final WeakReference<ImageView> imageViewReference;
		public App app;

		public BitmapWorkerTask(ImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		// Load the app icon in the background.
		@Override
		protected Drawable doInBackground(App... params) {
			// Stores the app so cancelPotentialWork can tell whether a later request is for the
			// same icon.
			app = params[0];
			return app.getIcon();
		}

		// Once complete, see if ImageView is still around and set the icon.
		@Override
		protected void onPostExecute(Drawable bitmap) {
			// A cancelled task's result is dropped.
			if (isCancelled())
				bitmap = null;

			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
				// The icon is set only if the view's current placeholder still points to this
				// task, so a recycled cell is not overwritten by a stale load.
				if (this == bitmapWorkerTask && imageView != null)
					imageView.setImageDrawable(bitmap);
			}
		}
	}

	/**
	 * Returns null for a null view, for a drawable that is not an AsyncDrawable, or when the weak
	 * task reference has been cleared.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}
}
