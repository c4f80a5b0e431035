/*
 * Checks the permission screen that asks for the overlay and usage-access grants. Each grant is
 * noticed when the screen resumes, and its button then becomes a disabled DONE label. Once both
 * grants are held, the screen opens the style picker and finishes. The second test covers the
 * background poll a button starts: when the grant appears, the screen relaunches itself. A new
 * request replaces the existing poll instead of adding one, and destroying the screen stops it.
 */
package mohammad.adib.switchr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import mohammad.adib.switchr.Host;
import mohammad.adib.switchr.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

	@Test
	public void eachGrantedPermissionReadsDoneAndBothOpenThePicker() {
		Host host = new Host();
		ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class).setup();
		Button overlay = (Button) screen.get().findViewById(R.id.button1);
		Button usage = (Button) screen.get().findViewById(R.id.button2);
		assertTrue(overlay.isEnabled() && usage.isEnabled());

		ShadowSettings.setCanDrawOverlays(true);
		// Pausing and then resuming reruns the grant check, the same path the user takes when
		// coming back from system settings.
		screen.pause().resume();
		assertEquals("DONE", overlay.getText().toString());
		assertFalse(overlay.isEnabled());
		assertTrue(usage.isEnabled());
		assertFalse(screen.get().isFinishing());
		// One grant alone starts nothing.
		assertEquals(0, host.startedActivities().size());

		// A recorded usage event is what makes usage access read as granted in this test.
		host.used(host.installApp("com.example.alpha", "Alpha"), 1000);
		screen.pause().resume();
		assertEquals("DONE", usage.getText().toString());
		assertEquals(StylePickActivity.class.getName(), host.startedActivities().get(0).getComponent().getClassName());
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void aNewRequestReplacesThePollAndClosingEndsIt() {
		Host host = new Host();
		ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class).setup();
		screen.get().findViewById(R.id.button1).performClick();
		// Clicked twice in a row; if each click started its own poll, the relaunch count below
		// would be 2.
		screen.get().findViewById(R.id.button1).performClick();
		ShadowSettings.setCanDrawOverlays(true);
		// Two seconds of main-looper time give the poll a chance to see the overlay grant.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, reopened(host));

		screen.get().findViewById(R.id.button2).performClick();
		// The screen is destroyed right after usage access is requested, so the grant that follows
		// must not relaunch it.
		screen.pause().stop().destroy();
		host.used(host.installApp("com.example.alpha", "Alpha"), 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, reopened(host));
	}

	/**
	 * Counts only started intents aimed at PermissionActivity by class name; intents with no
	 * component are skipped.
	 */
	private int reopened(Host host) {
		int reopened = 0;
		for (Intent started : host.startedActivities())
			if (started.getComponent() != null && started.getComponent().getClassName().equals(PermissionActivity.class.getName()))
				reopened++;
		return reopened;
	}
}
