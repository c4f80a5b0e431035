/*
 * Robolectric tests for SwipeDetector, the edge window whose touches drive the older slide (style
 * 1) and flow (style 0) switchers. setUp registers three apps as both running and recent tasks and
 * stores the edge's position, height and sensitivity. edge then shows detector window 0 for a
 * style and returns its edge1 view, into which Host feeds touches. Assertions read which package
 * AppSwitcher was asked to launch and which StandOut windows remain. With Cache.pro set, they also
 * read which package the ActivityManager shadow reports as backgrounded and what is left in
 * Cache.appsList.
 */
package mohammad.adib.switchr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mohammad.adib.switchr.app.AppSwitcher;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.tutorial.TutorialActivity;
import mohammad.adib.switchr.util.Cache;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class SwipeDetectorTest {

	private final Host host = new Host();
	private final SharedPreferences prefs = host.prefs;

	/** Three apps run, gamma in front; the detector shows on the left edge. */
	@Before
	public void setUp() {
		host.launch();
		// start and height are fractions of the screen height and sensitivity is the edge width in
		// pixels, as the layout checks in the first test show.
		prefs.edit().putBoolean("stylePicked", true).putBoolean(MainActivity.TUT2, true).putFloat("start", 0.25f)
				.putFloat("height", 0.5f).putInt("sensitivity", 30).commit();
		List<ActivityManager.RunningTaskInfo> running = new ArrayList<ActivityManager.RunningTaskInfo>();
		List<ActivityManager.RecentTaskInfo> recent = new ArrayList<ActivityManager.RecentTaskInfo>();
		String[] apps = { "gamma", "beta", "alpha" };
		for (int i = 0; i < apps.length; i++) {
			ComponentName app = host.installApp("com.example." + apps[i], apps[i]);
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			// Task ids 10, 9 and 8 go to gamma, beta and alpha in that order, and each recent
			// entry reuses its task's id so the two lists match.
			task.id = 10 - i;
			task.baseActivity = task.topActivity = app;
			task.numRunning = 1;
			running.add(task);
			ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
			info.id = task.id;
			info.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(app);
			recent.add(info);
		}
		ActivityManager tasks = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(tasks).setTasks(running);
		shadowOf(tasks).setRecentTasks(recent);
	}

	/**
	 * The style is written before window 0 is shown so the detector uses it. Service deliveries
	 * and started activities are flushed so each test sees only what its own touches cause.
	 */
	private View edge(int style) {
		prefs.edit().putInt("style", style).commit();
		StandOutWindow.show(host.app, SwipeDetector.class, 0);
		host.deliverServices();
		host.startedActivities();
		return ((SwipeDetector) host.service(SwipeDetector.class.getName())).getWindow(0).findViewById(R.id.edge1);
	}

	@Test
	public void aSwipeOpensTheOlderSlideWhichFollowsTheFingerAndReleaseSwitches() {
		Activity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		View edge = edge(1);
		Window detector = ((SwipeDetector) host.service(SwipeDetector.class.getName())).getWindow(0);
		int height = host.app.getResources().getDisplayMetrics().heightPixels;
		// For a display 800 px high, y is (int)(0.25 * 800) = 200 and height is (int)(0.5 * 800) =
		// 400; width equals the sensitivity of 30.
		assertEquals(30, detector.getLayoutParams().width);
		assertEquals((int) (0.25f * height), detector.getLayoutParams().y);
		assertEquals((int) (0.5f * height), detector.getLayoutParams().height);

		// The touch-down alone finishes the open TutorialActivity.
		host.touch(edge, MotionEvent.ACTION_DOWN, 5, 200);
		assertTrue(tutorial.isFinishing());
		// Dragging to x 150 shows Slidebar window 1. Going back to 20 and out to 150 again before
		// release still launches beta, the second task, and SwitchrSlide window 1 is gone
		// afterwards.
		host.touch(edge, MotionEvent.ACTION_MOVE, 150, 200);
		assertNotNull(((Slidebar) host.service(Slidebar.class.getName())).getWindow(1));
		host.touch(edge, MotionEvent.ACTION_MOVE, 20, 200);
		host.touch(edge, MotionEvent.ACTION_MOVE, 150, 200);
		host.touch(edge, MotionEvent.ACTION_UP, 150, 200);
		List<Intent> started = host.startedActivities();
		assertEquals(AppSwitcher.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals("com.example.beta", started.get(0).getStringExtra("packageName"));
		assertNull(((SwitchrSlide) host.service(SwitchrSlide.class.getName())).getWindow(1));
	}

	@Test
	public void theOlderFlowMovesItsSelectionWithTheFingerAndReleaseLaunchesIt() {
		View edge = edge(0);
		// A 10 px drag from 5 to 15 releases without launching anything; the drag to 100 below
		// launches beta.
		host.touch(edge, MotionEvent.ACTION_DOWN, 5, 200);
		host.touch(edge, MotionEvent.ACTION_MOVE, 15, 200);
		host.touch(edge, MotionEvent.ACTION_UP, 15, 200);
		assertTrue(host.startedActivities().isEmpty());

		host.touch(edge, MotionEvent.ACTION_DOWN, 5, 200);
		host.touch(edge, MotionEvent.ACTION_MOVE, 100, 200);
		host.touch(edge, MotionEvent.ACTION_UP, 100, 200);
		List<Intent> started = host.startedActivities();
		assertEquals(AppSwitcher.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals("com.example.beta", started.get(0).getStringExtra("packageName"));

		host.touch(edge, MotionEvent.ACTION_DOWN, 5, 200);
		host.touch(edge, MotionEvent.ACTION_MOVE, 100, 200);
		// A KILL_CODE bundle with id 3, sent through Trigger.communicator, closes SwitchrFlow
		// window 3 mid-drag; the release after it runs with that window already closed.
		Bundle kill = new Bundle();
		kill.putInt("reqCode", SwitchrFlow.KILL_CODE);
		kill.putInt("id", 3);
		Trigger.communicator.onReceived(kill);
		assertNull(((SwitchrFlow) host.service(SwitchrFlow.class.getName())).getWindow(3));
		host.touch(edge, MotionEvent.ACTION_UP, 100, 200);
	}

	@Test
	public void withProTheOlderSlideClosesTheAppInFrontAndLaunchesItsNeighbour() {
		// Cache.pro is static; here it is combined with appType 1, killGesture on and shuffle off.
		Cache.pro = true;
		prefs.edit().putString("appType", "1").putBoolean("killGesture", true).putBoolean("shuffle", false).commit();
		View edge = edge(1);
		int width = host.app.getResources().getDisplayMetrics().widthPixels;
		host.touch(edge, MotionEvent.ACTION_DOWN, 5, 200);
		// Dragging to 10 px short of the right edge backgrounds gamma, launches only beta, and
		// leaves two apps in Cache.appsList.
		host.touch(edge, MotionEvent.ACTION_MOVE, width - 10, 200);
		host.touch(edge, MotionEvent.ACTION_UP, width - 10, 200);
		List<Intent> started = host.startedActivities();
		assertEquals(1, started.size());
		assertEquals("com.example.beta", started.get(0).getStringExtra("packageName"));
		assertEquals(2, Cache.appsList.size());
		assertEquals("com.example.gamma",
				shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
	}

	@Test
	public void withProTheOlderFlowListsRunningAppsAndClosesThemAll() {
		Cache.pro = true;
		prefs.edit().putString("appType", "1").putBoolean("killAllGesture", true).commit();
		View edge = edge(0);
		host.touch(edge, MotionEvent.ACTION_DOWN, 5, 200);
		// The touch-down alone counts the three running tasks into Cache.numRunning.
		assertEquals(3, Cache.numRunning);
		int width = host.app.getResources().getDisplayMetrics().widthPixels;
		// Releasing near the top-right corner, 10 px below the status bar, starts an intent
		// carrying goHome and empties appsList; alpha, the last task, is the last package
		// backgrounded.
		host.touch(edge, MotionEvent.ACTION_MOVE, width - 10, Cache.statusBarHeight + 10);
		host.touch(edge, MotionEvent.ACTION_UP, width - 10, Cache.statusBarHeight + 10);
		assertTrue(host.startedActivities().get(0).hasExtra("goHome"));
		assertTrue(Cache.appsList.isEmpty());
		assertEquals("com.example.alpha",
				shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
	}
}
