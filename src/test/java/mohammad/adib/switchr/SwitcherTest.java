/*
 * Robolectric tests for the switchers opened from the left trigger: flow (style 0), slide (style
 * 1), arc (style 2) and grid (style 3), plus the sidebar and closing running apps. setUp installs
 * alpha, beta and gamma with usage amounts of 30000, 20000 and 10000. leftTrigger stores a style,
 * launches again and returns the root view of Trigger window 0, into which Host feeds touches.
 * Each gesture ends in ACTION_UP, after which launchedPackage asserts the last started intent
 * targets AppSwitcher and returns its packageName extra. Bundles sent through Trigger.communicator
 * with KILL_CODE or REFRESH_CODE drive the windows outside of touch events.
 */
package mohammad.adib.switchr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import com.capricorn.ArcMenu;

import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.app.AppSwitcher;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.tutorial.TutorialActivity;
import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.windows.Slidebar;
import mohammad.adib.switchr.windows.SwitchrArc;
import mohammad.adib.switchr.windows.SwitchrFlow;

import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
public class SwitcherTest {
	private final Host host = new Host();
	private final SharedPreferences prefs = host.prefs;
	/**
	 * Components returned by installApp in setUp, compared by package name in the assertions.
	 */
	private ComponentName alpha, beta, gamma;

	@Before
	public void setUp() {
		alpha = host.installApp("com.example.alpha", "Alpha");
		beta = host.installApp("com.example.beta", "Beta");
		gamma = host.installApp("com.example.gamma", "Gamma");
		// The three usage amounts differ, giving the fixed order under which the tests expect a
		// short switch to reach beta.
		host.used(alpha, 30000);
		host.used(beta, 20000);
		host.used(gamma, 10000);
		host.launch();
		// Preferences written before each test; the tutorial test at the end overrides
		// MainActivity.TUT2 to false.
		prefs.edit().putBoolean("stylePicked", true).putBoolean("tut2_V1", true).commit();
	}

	/** A later launch shows the triggers; returns the left one's touch area. */
	private View leftTrigger(int style) {
		// The style is stored before the launch so the trigger window built on launch uses it;
		// activities started by that launch are dropped.
		prefs.edit().putInt("style", style).commit();
		host.launch();
		host.startedActivities();
		Trigger trigger = host.service(Trigger.class.getName());
		return trigger.getWindow(0).findViewById(R.id.root);
	}


	/**
	 * Fails the test unless the last started intent targets AppSwitcher.
	 */
	private String launchedPackage() {
		List<Intent> started = host.startedActivities();
		Intent last = started.get(started.size() - 1);
		assertEquals(AppSwitcher.class.getName(), last.getComponent().getClassName());
		return last.getStringExtra("packageName");
	}

	@Test
	public void flowSelectsByDragDistanceAndLaunchesOnRelease() {
		View edge = leftTrigger(0);
		// A drag from x 10 through 40 to 110 settles on beta; releasing launches it and closes the
		// flow window at Trigger.windowId.
		host.touch(edge, MotionEvent.ACTION_DOWN, 10, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 40, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 110, 100);
		host.touch(edge, MotionEvent.ACTION_UP, 110, 100);
		assertEquals(beta.getPackageName(), launchedPackage());
		SwitchrFlow flow = host.service(SwitchrFlow.class.getName());
		assertNull(flow.getWindow(Trigger.windowId));

		host.touch(edge, MotionEvent.ACTION_DOWN, 10, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 40, 100);
		// KILL_CODE through the communicator closes the flow while the finger is still down; the
		// release that follows comes after the window is gone.
		Bundle kill = new Bundle();
		kill.putInt("reqCode", SwitchrFlow.KILL_CODE);
		kill.putInt("id", Trigger.windowId);
		Trigger.communicator.onReceived(kill);
		assertNull(flow.getWindow(Trigger.windowId));
		host.touch(edge, MotionEvent.ACTION_UP, 40, 100);
	}

	@Test
	public void slideShowsTheNextAppShufflesAtTheEdgeAndCancelsThere() {
		View edge = leftTrigger(1);
		// Reaching x 60 shows Slidebar window 1, and releasing at 200 launches beta.
		host.touch(edge, MotionEvent.ACTION_DOWN, 10, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 60, 100);
		assertNotNull(((Slidebar) host.service(Slidebar.class.getName())).getWindow(1));
		host.touch(edge, MotionEvent.ACTION_MOVE, 200, 100);
		host.touch(edge, MotionEvent.ACTION_UP, 200, 100);
		assertEquals(beta.getPackageName(), launchedPackage());

		// Going out to 200, back to 20 and out to 150 makes the release pick alpha instead of
		// beta.
		host.touch(edge, MotionEvent.ACTION_DOWN, 10, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 60, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 200, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 20, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 150, 100);
		host.touch(edge, MotionEvent.ACTION_UP, 150, 100);
		assertEquals(alpha.getPackageName(), launchedPackage());

		// Out to 60 and back to 20 cancels, so nothing is started.
		host.touch(edge, MotionEvent.ACTION_DOWN, 10, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 60, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 20, 100);
		host.touch(edge, MotionEvent.ACTION_UP, 20, 100);
		assertEquals(0, host.startedActivities().size());
	}

	@Test
	public void slideSwitchesForProUsersAndToASingleAppWhoseIconIsNoBitmap() {
		View edge = leftTrigger(1);
		// Cache.pro is static and set after the trigger is built; the same drag still launches
		// beta.
		Cache.pro = true;
		host.touch(edge, MotionEvent.ACTION_DOWN, 10, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 60, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 200, 100);
		host.touch(edge, MotionEvent.ACTION_UP, 200, 100);
		assertEquals(beta.getPackageName(), launchedPackage());

		Cache.pro = false;
		// Delta gets a ColorDrawable icon and becomes the only pinned app. The looper is idled
		// before release so posted work runs, and the release launches delta.
		ComponentName delta = host.installApp("com.example.delta", "Delta");
		shadowOf(host.app.getPackageManager()).setApplicationIcon(delta.getPackageName(), new ColorDrawable(Color.RED));
		prefs.edit().putString("pinnedApps", delta.getPackageName() + "," + delta.getClassName() + "-->").commit();
		host.touch(edge, MotionEvent.ACTION_DOWN, 10, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 60, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 200, 100);
		shadowOf(Looper.getMainLooper()).idle();
		host.touch(edge, MotionEvent.ACTION_UP, 200, 100);
		assertEquals(delta.getPackageName(), launchedPackage());
	}

	@Test
	public void arcSelectsTheAppThePointerPointsAt() {
		View edge = leftTrigger(2);
		host.touch(edge, MotionEvent.ACTION_DOWN, 10, 200);
		// After the touch-down, slot 0 of appsList is replaced by gamma on task 3 before the move
		// that opens the arc.
		Cache.appsList.set(0, running(gamma, 3));
		host.touch(edge, MotionEvent.ACTION_MOVE, 60, 200);
		shadowOf(Looper.getMainLooper()).idle();
		SwitchrArc arc = host.service(SwitchrArc.class.getName());
		ArcMenu menu = (ArcMenu) arc.getWindow(Trigger.windowId).findViewById(R.id.arcMenu);
		int[] item = new int[2];
		// Arc child 1 is located on screen and the pointer is moved to its centre by adding half
		// its width to both x and y.
		menu.mArcLayout.getChildAt(1).getLocationOnScreen(item);
		int half = menu.mArcLayout.getChildAt(1).getWidth() / 2;
		host.touch(edge, MotionEvent.ACTION_MOVE, item[0] + half, item[1] + half);
		// Exactly one arc child has a background after the move; releasing there launches beta.
		int ringed = 0;
		for (int i = 0; i < menu.mArcLayout.getChildCount(); i++)
			ringed += menu.mArcLayout.getChildAt(i).getBackground() != null ? 1 : 0;
		assertEquals(1, ringed);
		host.touch(edge, MotionEvent.ACTION_UP, item[0] + half, item[1] + half);
		assertEquals(beta.getPackageName(), launchedPackage());
	}

	private View gridCell(int position) {
		// Idles the looper first so the grid's children exist, then returns the GridView child at
		// position in SwitchrGrid's Trigger.windowId window.
		shadowOf(Looper.getMainLooper()).idle();
		SwitchrGrid grid = host.service(SwitchrGrid.class.getName());
		GridView cells = (GridView) grid.getWindow(Trigger.windowId).findViewById(R.id.gridview);
		return cells.getChildAt(position);
	}

	/**
	 * Screen centre of a view; a view at (100, 300) sized 80 by 60 gives (140, 330).
	 */
	private int[] centerOf(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new int[] { location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2 };
	}

	@Test
	public void gridSelectsTheCellUnderThePointerAndStaysOpenWhenStandalone() {
		View edge = leftTrigger(3);
		host.touch(edge, MotionEvent.ACTION_DOWN, 10, 200);
		host.touch(edge, MotionEvent.ACTION_MOVE, 60, 200);
		// Moving onto the centre of cell 1 and releasing launches beta.
		int[] cell = centerOf(gridCell(1));
		host.touch(edge, MotionEvent.ACTION_MOVE, cell[0], cell[1]);
		host.touch(edge, MotionEvent.ACTION_UP, cell[0], cell[1]);
		assertEquals(beta.getPackageName(), launchedPackage());

		// With standalone_grid on, the release starts nothing and the grid stays open; clicking
		// cell 2 then launches alpha.
		prefs.edit().putBoolean("standalone_grid", true).commit();
		host.touch(edge, MotionEvent.ACTION_DOWN, 10, 200);
		host.touch(edge, MotionEvent.ACTION_MOVE, 60, 200);
		host.touch(edge, MotionEvent.ACTION_UP, 60, 200);
		assertEquals(0, host.startedActivities().size());
		View third = gridCell(2);
		GridView cells = (GridView) third.getParent();
		cells.performItemClick(third, 2, 0);
		assertEquals(alpha.getPackageName(), launchedPackage());
	}

	@Test
	public void anEmptyListSaysWhatIsMissing() {
		View edge = leftTrigger(0);
		// Moving the usage clock a day ahead makes the flow show No recent apps; an empty
		// pinnedApps string then makes it show No pinned apps.
		shadowOf((UsageStatsManager) host.app.getSystemService(Context.USAGE_STATS_SERVICE)).simulateTimeChange(
				System.currentTimeMillis() + 24 * 3600 * 1000L);
		host.touch(edge, MotionEvent.ACTION_DOWN, 10, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 60, 100);
		SwitchrFlow flow = host.service(SwitchrFlow.class.getName());
		TextView text = (TextView) flow.getWindow(Trigger.windowId).findViewById(R.id.noTV);
		assertEquals("No recent apps", text.getText().toString());
		host.touch(edge, MotionEvent.ACTION_UP, 60, 100);

		prefs.edit().putString("pinnedApps", "").commit();
		host.touch(edge, MotionEvent.ACTION_DOWN, 10, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 60, 100);
		text = (TextView) flow.getWindow(Trigger.windowId).findViewById(R.id.noTV);
		assertEquals("No pinned apps", text.getText().toString());
	}

	@Test
	public void theSidebarLaunchesATappedAppAndEndsTheTrialAfter25Uses() {
		// Each open with true raises sidebarUses by one; tapping the view tagged item closes
		// window 1 and launches gamma.
		Cache.openSidebar(host.app, true);
		host.deliverServices();
		Slidebar bar = host.service(Slidebar.class.getName());
		LinearLayout items = (LinearLayout) bar.getWindow(1).findViewById(R.id.ll);
		assertEquals(1, prefs.getInt("sidebarUses", 0));
		items.findViewWithTag("item").performClick();
		host.deliverServices();
		assertNull(bar.getWindow(1));
		assertEquals(gamma.getPackageName(), launchedPackage());

		// Starting from 24, the next open reaches 25. Closing then toasts that the trial is over,
		// and a further open shows no window.
		prefs.edit().putInt("sidebarUses", 24).commit();
		Cache.openSidebar(host.app, true);
		host.deliverServices();
		Cache.openSidebar(host.app, false);
		host.deliverServices();
		assertEquals("Sidebar trial period over", ShadowToast.getTextOfLatestToast());
		Cache.openSidebar(host.app, true);
		host.deliverServices();
		assertNull(bar.getWindow(1));
	}

	/**
	 * Builds an App for a running task with the given id and one running activity; the final
	 * argument 1 is passed as is.
	 */
	private App running(ComponentName app, int task) {
		ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
		info.id = task;
		info.baseActivity = info.topActivity = app;
		info.numRunning = 1;
		return new App(host.app, info, 1);
	}

	@Test
	public void runningAppsCloseFromTheGrid() {
		// Pro with both kill gestures on. appsList holds beta on task 2, gamma as the foreground
		// on task 3 and alpha on task 1, and grid window 9 is shown directly without a trigger.
		Cache.pro = true;
		prefs.edit().putBoolean("killGesture", true).putBoolean("killAllGesture", true).commit();
		Cache.foreground = running(gamma, 3);
		Cache.appsList.add(running(beta, 2));
		Cache.appsList.add(Cache.foreground);
		Cache.appsList.add(running(alpha, 1));
		StandOutWindow.show(host.app, SwitchrGrid.class, 9);
		host.deliverServices();
		shadowOf(Looper.getMainLooper()).idle();
		host.startedActivities();
		SwitchrGrid grid = host.service(SwitchrGrid.class.getName());
		GridView cells = (GridView) grid.getWindow(9).findViewById(R.id.gridview);
		ShadowActivityManager processes = shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE));

		// A long press on cell 0 backgrounds beta and starts nothing. The next long press on cell
		// 0 backgrounds gamma, the foreground app, so one intent carrying goHome starts and a
		// single app remains.
		cells.getOnItemLongClickListener().onItemLongClick(cells, cells.getChildAt(0), 0, 0);
		assertEquals(beta.getPackageName(), processes.getBackgroundPackage());
		assertEquals(0, host.startedActivities().size());
		cells.getOnItemLongClickListener().onItemLongClick(cells, cells.getChildAt(0), 0, 0);
		assertEquals(gamma.getPackageName(), processes.getBackgroundPackage());
		List<Intent> home = host.startedActivities();
		assertEquals(1, home.size());
		assertTrue(home.get(0).hasExtra("goHome"));
		assertEquals(1, Cache.appsList.size());

		// A REFRESH_CODE bundle moves the pointer to the centre of clearAll; closing all grid
		// windows then backgrounds alpha and empties appsList.
		int[] clearAll = centerOf(grid.getWindow(9).findViewById(R.id.clearAll));
		Bundle pointer = new Bundle();
		pointer.putInt("reqCode", SwitchrGrid.REFRESH_CODE);
		pointer.putInt("x", clearAll[0]);
		pointer.putInt("y", clearAll[1]);
		Trigger.communicator.onReceived(pointer);
		StandOutWindow.closeAll(host.app, SwitchrGrid.class);
		host.deliverServices();
		assertEquals(alpha.getPackageName(), processes.getBackgroundPackage());
		assertEquals(0, Cache.appsList.size());

		// With killAllGesture off, the same close leaves the one added app in place.
		prefs.edit().putBoolean("killAllGesture", false).commit();
		Cache.appsList.add(running(beta, 2));
		StandOutWindow.show(host.app, SwitchrGrid.class, 10);
		StandOutWindow.closeAll(host.app, SwitchrGrid.class);
		host.deliverServices();
		assertEquals(1, Cache.appsList.size());
	}

	@Test
	public void theFirstSwitchOpensTheStyleTutorial() {
		// With TUT1 true and TUT2 false, the switch still goes through AppSwitcher, and after 200
		// ms of looper time TutorialActivity is started.
		prefs.edit().putBoolean(MainActivity.TUT1, true).putBoolean(MainActivity.TUT2, false).commit();
		View edge = leftTrigger(0);
		host.touch(edge, MotionEvent.ACTION_DOWN, 10, 100);
		host.touch(edge, MotionEvent.ACTION_MOVE, 40, 100);
		host.touch(edge, MotionEvent.ACTION_UP, 40, 100);
		launchedPackage();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(TutorialActivity.class.getName(), host.startedActivities().get(0).getComponent().getClassName());
	}
}
