/*
 * Checks that tapping an app row in either BWActivity stores "|package:label" under the preference
 * named by that class's static bwlist field. It also checks that Cache.checkBWlist reports a match
 * only with pro on. The tap helper runs async tasks inline and drains the main looper, so the row
 * list is filled before it is searched.
 */
package mohammad.adib.switchr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.util.Cache;

@RunWith(RobolectricTestRunner.class)
public class BWActivityTest {

	/** Opens the list and taps the row of the app with the given label. */
	private void tap(Class<? extends Activity> screen, String label) {
		// Runs AsyncTasks on the calling thread, so the work that fills the rows finishes during
		// setup and idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity list = Robolectric.buildActivity(screen).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.ll);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((TextView) rows.getChildAt(i).findViewById(R.id.app_name)).getText().toString().equals(label))
				rows.getChildAt(i).performClick();
	}

	@Test
	public void checkedAppsAreStoredInTheNamedListAndFoundWithPro() {
		Host host = new Host();
		SharedPreferences prefs = host.prefs;
		ComponentName alpha = host.installApp("com.example.alpha", "Alpha");
		host.installApp("com.example.beta", "Beta");
		App app = new App(host.app, host.app.getPackageManager().resolveActivity(
				new android.content.Intent().setComponent(alpha), 0).activityInfo, 2);

		BWActivity.bwlist = "whitelist";
		tap(BWActivity.class, "Alpha");
		assertEquals("|com.example.alpha:Alpha", prefs.getString("whitelist", ""));
		// The entry is stored, but without pro the check still reports no match.
		assertFalse(Cache.checkBWlist(app, "whitelist", prefs));
		Cache.pro = true;
		assertTrue(Cache.checkBWlist(app, "whitelist", prefs));
		// A second tap on Alpha toggles it off, so the check fails even with pro on.
		tap(BWActivity.class, "Alpha");
		assertFalse(Cache.checkBWlist(app, "whitelist", prefs));

		// Repeats the flow with the other BWActivity class and the blacklist key, showing that
		// class writes to its own named list.
		mohammad.adib.switchr.activity.BWActivity.bwlist = "blacklist";
		tap(mohammad.adib.switchr.activity.BWActivity.class, "Beta");
		assertEquals("|com.example.beta:Beta", prefs.getString("blacklist", ""));
	}
}
