/*
 * Tests the editor in which the user draws edge triggers. Opening it closes all trigger windows;
 * pausing it shows them again and finishes the editor. A stroke on the left strip is saved in
 * trigger0 as comma-separated fractions: the start and end over the view height, and at index 4
 * the end over Cache.height. The bottom strip stays locked for free users. The second test draws
 * on the right strip down to its bottom and checks that the trigger window reaches the screen's
 * bottom edge within 20 dp.
 */
package mohammad.adib.switchr.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mohammad.adib.switchr.Host;
import mohammad.adib.switchr.R;
import mohammad.adib.switchr.util.Cache;

import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
public class TriggerEditorActivityTest {

	@Test
	public void draggingAlongAnEdgeStoresItsTriggerWhileTheTriggersAreClosed() {
		Host host = new Host();
		SharedPreferences prefs = host.prefs;
		host.launch();
		Cache.showTriggers(host.app);
		// Delivered before the editor starts, so the first service intent read afterwards is the
		// editor's own.
		host.deliverServices();
		ActivityController<TriggerEditorActivity> editor = Robolectric.buildActivity(TriggerEditorActivity.class).setup();
		assertEquals(StandOutWindow.ACTION_CLOSE_ALL, host.deliverServices().get(0).getAction());
		// Once all windows are closed, window id 0 no longer exists in the service.
		assertFalse(((Trigger) host.service(Trigger.class.getName())).isExistingId(0));

		View tutorial = editor.get().findViewById(R.id.ll);
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		// Dismissing the tutorial hides it and records triggerTut in preferences.
		editor.get().dismissTutorial(tutorial);
		assertTrue(prefs.getBoolean("triggerTut", false));
		assertEquals(View.GONE, tutorial.getVisibility());

		View left = editor.get().findViewById(R.id.drawViewLeft);
		// Down at y 100 and up at y 300: with a view height of 1000, trigger0 would read 0.1 and
		// 0.3 in its first two fields.
		host.touch(left, MotionEvent.ACTION_DOWN, 5, 100);
		host.touch(left, MotionEvent.ACTION_MOVE, 60, 300);
		host.touch(left, MotionEvent.ACTION_UP, 60, 300);
		String[] trigger = prefs.getString("trigger0", "").split(",");
		assertEquals(100.0 / left.getHeight(), Double.parseDouble(trigger[0]), 0.001);
		assertEquals(300.0 / left.getHeight(), Double.parseDouble(trigger[1]), 0.001);
		assertEquals(300.0 / Cache.height, Double.parseDouble(trigger[4]), 0.001);

		View bottom = editor.get().findViewById(R.id.drawViewBottom);
		host.touch(bottom, MotionEvent.ACTION_DOWN, 10, 100);
		host.touch(bottom, MotionEvent.ACTION_MOVE, 200, 80);
		host.touch(bottom, MotionEvent.ACTION_UP, 200, 80);
		// A free user's stroke on the bottom strip stores nothing under trigger2.
		assertFalse(prefs.contains("trigger2"));
		editor.get().findViewById(R.id.lockIV).performClick();
		assertEquals("Unlock bottom edge with Switchr pro", ShadowToast.getTextOfLatestToast());

		// Pausing both shows the triggers again and finishes the editor.
		editor.pause();
		assertEquals(StandOutWindow.ACTION_SHOW, host.deliverServices().get(0).getAction());
		assertTrue(editor.get().isFinishing());
	}

	@Test
	public void aRightTriggerDrawnToTheBottomReachesTheBottomEdge() {
		Host host = new Host();
		host.launch();
		ActivityController<TriggerEditorActivity> editor = Robolectric.buildActivity(TriggerEditorActivity.class).setup();
		View right = editor.get().findViewById(R.id.drawViewRight);
		// Both points sit 5 px inside the right and bottom edges; the move then goes 60 px inward.
		int x = right.getWidth() - 5, bottom = right.getHeight() - 5;
		host.touch(right, MotionEvent.ACTION_DOWN, x, 100);
		host.touch(right, MotionEvent.ACTION_MOVE, x - 60, bottom);
		host.touch(right, MotionEvent.ACTION_UP, x - 60, bottom);
		editor.pause();
		host.deliverServices();
		WindowManager.LayoutParams window = ((Trigger) host.service(Trigger.class.getName())).getWindow(1).getLayoutParams();
		// Window 1 is the right trigger; its bottom edge, y plus height, must match Cache.height
		// within 20 dp.
		assertEquals(Cache.height, window.y + window.height, 20 * host.app.getResources().getDisplayMetrics().density);
	}
}
