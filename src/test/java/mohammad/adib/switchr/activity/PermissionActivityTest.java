package mohammad.adib.switchr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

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
		screen.pause().resume();
		assertEquals("DONE", overlay.getText().toString());
		assertFalse(overlay.isEnabled());
		assertTrue(usage.isEnabled());
		assertFalse(screen.get().isFinishing());
		assertEquals(0, host.startedActivities().size());

		host.used(host.installApp("com.example.alpha", "Alpha"), 1000);
		screen.pause().resume();
		assertEquals("DONE", usage.getText().toString());
		assertEquals(StylePickActivity.class.getName(), host.startedActivities().get(0).getComponent().getClassName());
		assertTrue(screen.get().isFinishing());
	}
}
