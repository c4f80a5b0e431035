package mohammad.adib.switchr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstLaunchWritesDefaultsAndOpensIntro() {
		new Host();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		assertEquals("recent/running,0-->", prefs.getString("pinnedApps", null));
		assertTrue(prefs.contains("trigger0"));
		assertTrue(prefs.getBoolean("runV2", false));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
	}
}
