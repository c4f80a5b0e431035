/*
 * Drives the assist-gesture strip through Robolectric, with two fake apps installed through the
 * shared Host before each test. Pro state lives in the static Cache.pro flag and the running-app
 * list in Cache.appsList, so tests set them before the strip is built. Without pro, the strip
 * closes at once and sends the user to the store page. With pro, it lays out one tile per recent
 * app, and each tile launches its app through AppSwitcher. The older strip class gets its own
 * test, built from hand-made running tasks, to check the long-press close path.
 */
package mohammad.adib.switchr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mohammad.adib.switchr.Host;
import mohammad.adib.switchr.R;
import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.app.AppSwitcher;
import mohammad.adib.switchr.util.Cache;

@RunWith(RobolectricTestRunner.class)
public class AssistActivityTest {
	private final Host host = new Host();
	private final SharedPreferences prefs = host.prefs;
	/**
	 * Component names from installApp, reused both as usage records and as the activities of fake
	 * running tasks.
	 */
	private ComponentName alpha, beta;

	@Before
	public void setUp() {
		alpha = host.installApp("com.example.alpha", "Alpha");
		beta = host.installApp("com.example.beta", "Beta");
		host.launch();
		// The result is discarded, so the tests below can read get(0) as an activity the test
		// itself started.
		host.startedActivities();
	}

	private Activity assist() {
		Intent assist = new Intent(Intent.ACTION_ASSIST);
		// Resolving through the package manager checks the manifest: the assertion fails if
		// ACTION_ASSIST maps to any other class.
		ComponentName handler = assist.resolveActivity(host.app.getPackageManager());
		assertEquals(AssistActivity.class.getName(), handler.getClassName());
		// setComponent pins the intent to the resolved handler, so the built activity gets the
		// same intent an assist gesture would deliver.
		return Robolectric.buildActivity(AssistActivity.class, assist.setComponent(handler)).setup().get();
	}

	@Test
	public void withoutProTheAssistActionOpensTheProStorePage() {
		// Cache.pro is still false here, so the strip finishes during setup.
		Activity strip = assist();
		assertTrue(strip.isFinishing());
		assertEquals("market://details?id=com.example.switchr.pro", host.startedActivities().get(0).getDataString());
		assertEquals("This is a pro feature", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withProTheStripLaunchesTheTappedAppAndClosesOnTheBackground() {
		Cache.pro = true;
		// Smaller values count as more recent here, so beta (10000) becomes the first tile and
		// alpha (20000) the second.
		host.used(alpha, 20000);
		host.used(beta, 10000);
		Activity strip = assist();
		LinearLayout tiles = (LinearLayout) strip.findViewById(R.id.ll);
		assertEquals(2, tiles.getChildCount());
		// The density is cast to int before multiplying, so at a density of 1.5 the expected width
		// is 100 * 1 = 100, not 150.
		assertEquals(100 * (int) strip.getResources().getDisplayMetrics().density, tiles.getChildAt(0).getLayoutParams().width);
		assertEquals("Long press to close running apps", ShadowToast.getTextOfLatestToast());
		// The first pro opening both records that the close tip was shown and turns on running
		// indicators.
		assertTrue(prefs.getBoolean("closeTipShown", false) && prefs.getBoolean("runningIndicators", false));
		tiles.getChildAt(0).performClick();
		Intent launch = host.startedActivities().get(0);
		assertEquals(AppSwitcher.class.getName(), launch.getComponent().getClassName());
		assertEquals(beta.getPackageName(), launch.getStringExtra("packageName"));
		strip.findViewById(R.id.bgIV).performClick();
		assertTrue(strip.isFinishing());

		// An empty pinnedApps string leaves nothing to show, which brings up the empty label and
		// hides the close-all control.
		prefs.edit().putString("pinnedApps", "").commit();
		strip = assist();
		assertEquals("No pinned apps", ((TextView) strip.findViewById(R.id.noAppsTV)).getText().toString());
		assertEquals(View.GONE, strip.findViewById(R.id.closeAllV).getVisibility());
		// The back key alone finishes the strip, just like a tap on the background.
		strip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(strip.isFinishing());
	}

	/**
	 * Builds an App as if read from a running task whose base and top activity are both app, so
	 * the long-press path has a task id to act on.
	 */
	private App running(ComponentName app, int task) {
		ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
		info.id = task;
		info.baseActivity = info.topActivity = app;
		return new App(host.app, info, 1);
	}

	@Test
	public void theOlderStripClosesARunningAppOnALongPress() {
		Cache.pro = true;
		prefs.edit().putInt("style", 4).commit();
		// The foreground app is also in the list, yet only one tile appears, so the strip leaves
		// the foreground entry out.
		Cache.foreground = running(alpha, 1);
		Cache.appsList.add(Cache.foreground);
		Cache.appsList.add(running(beta, 2));
		// Fully qualified to reach the older AssistActivity in the root package, which builds its
		// tiles from the Cache.appsList filled above.
		Activity strip = Robolectric.buildActivity(mohammad.adib.switchr.AssistActivity.class).setup().get();
		LinearLayout tiles = (LinearLayout) strip.findViewById(R.id.ll);
		assertEquals(1, tiles.getChildCount());
		// A long press asks ActivityManager to kill beta's background processes, empties
		// Cache.appsList and hides the tile's running indicator. It neither starts anything nor
		// closes the strip.
		tiles.getChildAt(0).performLongClick();
		assertEquals(beta.getPackageName(),
				shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
		assertTrue(Cache.appsList.isEmpty());
		assertEquals(View.GONE, tiles.getChildAt(0).findViewById(R.id.runningIndicator).getVisibility());
		List<Intent> started = host.startedActivities();
		assertTrue(started.isEmpty());
		assertFalse(strip.isFinishing());
	}
}
