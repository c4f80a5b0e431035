/*
 * For style values 0 and 1 and each of three settings screens, opens the screen and fires its
 * enable, blacklist and email preferences by calling their listeners directly. It then checks that
 * each listener queues the expected service or activity start. Each pass first drains earlier
 * starts, so get(0) reads the first start the current step caused. It then destroys the screen and
 * checks that a "kill" local broadcast no longer finishes it.
 */
package mohammad.adib.switchr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mohammad.adib.switchr.compat.ContentEditorCompat;

import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
public class CompatSettingsTest {

	@Test
	@SuppressWarnings("deprecation")
	public void theOlderSettingsScreensOpenAndActOnTheirPreferences() {
		Host host = new Host();
		SharedPreferences prefs = host.prefs;
		prefs.edit().putBoolean("stylePicked", true).commit();
		Class<?>[] screens = { CompatSettingsActivity.class, SettingsActivityCompat.class,
				mohammad.adib.switchr.compat.SettingsActivityCompat.class };
		for (int style = 0; style < 2; style++)
			for (Class<?> screen : screens) {
				prefs.edit().putInt("style", style).commit();
				@SuppressWarnings("unchecked")
				ActivityController<PreferenceActivity> controller = Robolectric.buildActivity((Class<PreferenceActivity>) screen).setup();
				PreferenceActivity settings = controller.get();
				assertFalse(settings.isFinishing());
				// Discards the starts made while the screen opened, so the assertions below see
				// only those the preference listeners cause.
				host.startedActivities();
				host.deliverServices();

				Preference enable = settings.findPreference("enable");
				enable.getOnPreferenceChangeListener().onPreferenceChange(enable, true);
				// Turning enable on must send a StandOutWindow show command as the first service
				// start.
				assertEquals(StandOutWindow.ACTION_SHOW, host.deliverServices().get(0).getAction());
				Preference blacklist = settings.findPreference("blacklist");
				blacklist.getOnPreferenceClickListener().onPreferenceClick(blacklist);
				assertEquals(BWActivity.class.getName(), host.startedActivities().get(0).getComponent().getClassName());
				Preference email = settings.findPreference("email");
				email.getOnPreferenceClickListener().onPreferenceClick(email);
				List<Intent> started = host.startedActivities();
				// The started intent carries the actual mail intent in EXTRA_INTENT, and that
				// inner intent is the one checked.
				Intent mail = started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_SENDTO, mail.getAction());

				// Once the screen is gone, a kill no longer reaches it.
				controller.pause().resume().pause().stop().destroy();
				LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent("kill"));
				shadowOf(Looper.getMainLooper()).idle();
				// The screen was destroyed before the broadcast, so it must not start finishing.
				assertFalse(settings.isFinishing());
			}
		// The content editor screen must also open without finishing at once.
		assertFalse(Robolectric.buildActivity(ContentEditorCompat.class).setup().get().isFinishing());
	}
}
