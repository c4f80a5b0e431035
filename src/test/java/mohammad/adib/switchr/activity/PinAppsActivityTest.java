/*
 * Tests the pin picker, which lists a Recent Apps entry and the installed apps by label, each with
 * a checkbox. Pinned entries are stored in the pinnedApps preference as "package,class-->" items.
 * Checking a row appends its entry, unchecking removes it, and closing the picker sends a local
 * refreshPinnedApps broadcast. The second test uses the older picker class with six stored pins to
 * show the free limit. There the running-apps row is disabled, and further checks are refused with
 * a toast and no write.
 */
package mohammad.adib.switchr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import mohammad.adib.switchr.Host;
import mohammad.adib.switchr.R;

@RunWith(RobolectricTestRunner.class)
public class PinAppsActivityTest {
	private final Host host = new Host();
	private final SharedPreferences prefs = host.prefs;
	/**
	 * One pinned entry in stored form, trailing separator included so entries can be joined by
	 * plain concatenation.
	 */
	private final String alpha = "com.example.alpha,com.example.alpha.Main-->";

	@Before
	public void setUp() {
		host.installApp("com.example.beta", "Beta");
		host.installApp("com.example.alpha", "Alpha");
		// Runs AsyncTask work inline, so the app list is loaded on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private List<String> labels(Activity pick) {
		// Idling first lets posted list updates reach the layout before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout rows = (LinearLayout) pick.findViewById(R.id.ll);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++)
			labels.add(((TextView) rows.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
		return labels;
	}

	private CheckBox box(Activity pick, int row) {
		return (CheckBox) ((LinearLayout) pick.findViewById(R.id.ll)).getChildAt(row).findViewById(R.id.app_checkbox);
	}

	@Test
	public void checkingPinsAnAppUncheckingUnpinsItAndClosingSaysSo() {
		prefs.edit().putString("pinnedApps", "recent/running,0-->").commit();
		final List<String> heard = new ArrayList<String>();
		LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, new IntentFilter("refreshPinnedApps"));
		ActivityController<PinAppsActivity> pick = Robolectric.buildActivity(PinAppsActivity.class).setup();
		// Beta was installed before alpha, yet Alpha is listed first, so rows follow the label
		// order rather than the install order.
		assertEquals("[Recent Apps, Alpha, Beta]", labels(pick.get()).toString());
		// The stored "recent/running,0-->" entry is what shows row 0 as checked.
		assertTrue(box(pick.get(), 0).isChecked());

		((LinearLayout) pick.get().findViewById(R.id.ll)).getChildAt(1).performClick();
		// Clicking the row itself toggles its box, and the new entry is appended after the
		// existing recent entry.
		assertEquals("recent/running,0-->" + alpha, prefs.getString("pinnedApps", null));
		box(pick.get(), 1).setChecked(false);
		// setChecked goes through the same listener as a click and removes only alpha's entry.
		assertEquals("recent/running,0-->", prefs.getString("pinnedApps", null));
		pick.pause().stop().destroy();
		// Local broadcasts are handed out on the main looper, so it is idled before heard is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[refreshPinnedApps]", heard.toString());
	}

	@Test
	public void freeUsersStopAtSixPins() {
		// Six placeholder entries that match no installed app; they still count toward the limit
		// even though no row shows them.
		String six = "a,A-->b,B-->c,C-->d,D-->e,E-->f,F-->";
		prefs.edit().putString("pinnedApps", six).commit();
		Activity pick = Robolectric.buildActivity(mohammad.adib.switchr.app.PinAppsActivity.class).setup().get();
		// The older picker adds a separate Running Apps (Pro) row after Recent Apps.
		assertEquals("[Recent Apps, Running Apps (Pro), Alpha, Beta]", labels(pick).toString());
		assertFalse(box(pick, 1).isEnabled());
		box(pick, 2).setChecked(true);
		// The refused check is undone on the box itself, not only in the stored value.
		assertFalse(box(pick, 2).isChecked());
		assertEquals("App limit reached", ShadowToast.getTextOfLatestToast());
		assertEquals(six, prefs.getString("pinnedApps", null));
	}
}
