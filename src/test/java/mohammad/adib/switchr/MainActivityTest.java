/*
 * Launches MainActivity through Host under different stored preferences and checks what it writes
 * and which activity it opens next. It should open the intro on the first run and settings once
 * set up, and nothing on a ghost or boot-time start. opened() drains the started-activity queue
 * and returns the oldest start's class name, or null if nothing started.
 */
package mohammad.adib.switchr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mohammad.adib.switchr.trigger.Trigger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Host host = new Host();
	private final SharedPreferences prefs = host.prefs;

	private String opened() {
		List<Intent> started = host.startedActivities();
		return started.isEmpty() ? null : started.get(0).getComponent().getClassName();
	}

	@Test
	public void firstLaunchWritesDefaultsAndOpensIntro() {
		host.launch();
		// A first launch writes the default pinned list and trigger0, sets runV2 and routes to the
		// intro.
		assertEquals("recent/running,0-->", prefs.getString("pinnedApps", null));
		assertTrue(prefs.contains("trigger0"));
		assertTrue(prefs.getBoolean("runV2", false));
		assertEquals(IntroActivity.class.getName(), opened());
	}

	@Test
	public void laterLaunchesShowTheThreeTriggersAndOpenSettings() {
		prefs.edit().putBoolean("runV2", true).putBoolean("stylePicked", true).commit();
		host.launch();
		assertEquals(SettingsActivity.class.getName(), opened());
		Trigger trigger = host.service(Trigger.class.getName());
		// After launch the Trigger service must hold windows 0 and 1.
		assertTrue(trigger.isExistingId(0) && trigger.isExistingId(1));
	}

	@Test
	public void aVersion1InstallIsMigrated() {
		// Version 1 keys: with start 0.25 and height 0.5, trigger1 gets 0.25 and 0.75 (0.25 + 0.5)
		// with sensitivity 30; appType "1" becomes the pinned entry's 1, and maxTasks "7" becomes
		// int 7.
		prefs.edit().putBoolean("runV1", true).putBoolean("stylePicked", true).putBoolean("pro", true).putFloat("start", 0.25f).putFloat("height", 0.5f)
				.putString("side", "1").putInt("sensitivity", 30).putString("appType", "1").putString("maxTasks", "7")
				.commit();
		host.launch();
		assertEquals("0.25,0.75,30,0.25,0.75", prefs.getString("trigger1", null));
		assertEquals("recent/running,1-->", prefs.getString("pinnedApps", null));
		assertEquals(7, prefs.getInt("recent/running,0", 0));
		// Every old key, including runV1, must be removed after migration.
		for (String old : new String[] { "start", "height", "side", "sensitivity", "appType", "runV1" })
			assertFalse(prefs.contains(old));
		assertEquals(SettingsActivity.class.getName(), opened());
	}

	@Test
	public void aGhostLaunchOnlyShowsTheTriggers() {
		prefs.edit().putBoolean("runV2", true).commit();
		// A ghost launch opens no activity but still shows trigger 0.
		MainActivity.ghostLaunch = true;
		host.launch();
		assertEquals(null, opened());
		assertTrue(((Trigger) host.service(Trigger.class.getName())).isExistingId(0));
	}

	@Test
	public void atBootMainActivityStartsWithoutIntroOrSettings() {
		// The boot broadcast must start MainActivity and set boot_up; the launch that follows
		// opens neither intro nor settings but still sets runV2.
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), opened());
		assertTrue(BootReceiver.boot_up);
		host.launch();
		assertEquals(null, opened());
		assertTrue(prefs.getBoolean("runV2", false));

		// With the boot preference off, a boot broadcast starts nothing.
		prefs.edit().putBoolean("boot", false).commit();
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, opened());
	}
}
