/*
 * Tests Trigger, the StandOut window service with edge windows 0, 1 and 2 for left, right and
 * bottom, each placed from its trigger<id> preference. show() asks Cache to start the windows and
 * delivers the pending service intents, so the service instance can then be fetched. The cases
 * cover window size and position, the pro gate on the bottom window, a swipe opening the style
 * picker and a tap hiding a window for two seconds. They also cover the four request codes sent to
 * all windows through sendData, and the ongoing notification that opens settings.
 */
package mohammad.adib.switchr.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mohammad.adib.switchr.Host;
import mohammad.adib.switchr.R;
import mohammad.adib.switchr.SettingsActivity;
import mohammad.adib.switchr.activity.StylePickActivity;
import mohammad.adib.switchr.util.Cache;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class TriggerTest {
	private final Host host = new Host();
	private final SharedPreferences prefs = host.prefs;

	@Before
	public void setUp() {
		host.launch();
		// The result is discarded, so later get(0) reads point at activities the test itself
		// starts.
		host.startedActivities();
	}

	private Trigger show() {
		Cache.showTriggers(host.app);
		host.deliverServices();
		return host.service(Trigger.class.getName());
	}


	@Test
	public void eachWindowIsPlacedFromItsSetting() {
		Cache.pro = true;
		// In trigger0 the third field, 10, is the thickness and the fourth, 0.2, the start as a
		// fraction of screen height. trigger2 is removed, so window 2 has no setting.
		prefs.edit().putBoolean("indicator", true).putString("trigger0", "0.0,0.5,10,0.2,0.3")
				.putString("trigger1", "0.0,0.1,20,0.0,0.1").remove("trigger2").commit();
		Trigger trigger = show();
		int height = host.app.getResources().getDisplayMetrics().heightPixels;

		// thickness clamped up to 16 dp; the range grows to four times the thickness
		Window left = trigger.getWindow(0);
		assertEquals(16, left.getLayoutParams().width);
		assertEquals(64, left.getLayoutParams().height);
		// At a screen height of 800 px this is 160.
		assertEquals((int) (0.2 * height), left.getLayoutParams().y);
		// the range starts below the status bar
		Window right = trigger.getWindow(1);
		// trigger1 starts at 0.0, yet its window starts at the status bar height; the next line
		// makes sure that height is not zero, so the check means something.
		assertEquals(Cache.getStatusBarHeight(host.app), right.getLayoutParams().y);
		assertTrue(Cache.getStatusBarHeight(host.app) > 0);
		// no setting: nothing to touch
		assertEquals(0, trigger.getWindow(2).getLayoutParams().width);
	}

	@Test
	public void theBottomTriggerNeedsPro() {
		// Without pro, window 2 is never created.
		assertNull(show().getWindow(2));
		Cache.pro = true;
		// Closing everything first makes show() create the windows again with the flag now set.
		StandOutWindow.closeAll(host.app, Trigger.class);
		assertNotNull(show().getWindow(2));
	}

	@Test
	public void aMoveOfMoreThan4dpOpensThePickerBeforeAnyStyleIsPicked() {
		View edge = show().getWindow(0).findViewById(R.id.root);
		host.touch(edge, MotionEvent.ACTION_DOWN, 5, 100);
		// Moving from 5 to 9 is 4 px and must not count, while 10 is 5 px and does; this relies on
		// 4 dp being 4 px at the test density.
		host.touch(edge, MotionEvent.ACTION_MOVE, 9, 100);
		assertEquals(0, host.startedActivities().size());
		host.touch(edge, MotionEvent.ACTION_MOVE, 10, 100);
		assertEquals(StylePickActivity.class.getName(), host.startedActivities().get(0).getComponent().getClassName());
	}

	@Test
	public void aTapHidesTheTriggerFor2Seconds() {
		Window window = show().getWindow(0);
		host.touch(window.findViewById(R.id.root), MotionEvent.ACTION_DOWN, 5, 100);
		host.touch(window.findViewById(R.id.root), MotionEvent.ACTION_UP, 5, 100);
		assertEquals(View.GONE, window.getVisibility());
		// Still hidden at 1900 ms, and visible again by 2100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(View.GONE, window.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, window.getVisibility());
	}

	@Test
	public void requestCodesActOnAllThreeWindows() {
		Cache.pro = true;
		// Settings for windows 1 and 2, plus pro, make all three windows exist before the codes
		// are sent.
		prefs.edit().putString("trigger1", "0.0,0.5,20,0.0,0.5").putString("trigger2", "0.0,0.5,20,0.0,0.5").commit();
		Trigger trigger = show();
		send(Trigger.SHOW_CODE);
		for (int i = 0; i < 3; i++)
			assertNotNull(((android.widget.ImageView) trigger.getWindow(i).findViewById(R.id.triggerBG)).getDrawable());
		send(Trigger.HIDE_CODE);
		for (int i = 0; i < 3; i++)
			assertEquals(View.INVISIBLE, trigger.getWindow(i).findViewById(R.id.triggerBG).getVisibility());
		// REFRESH rereads preferences, so the indicator flag written just before makes the
		// indicator image show on every window.
		prefs.edit().putBoolean("indicator", true).commit();
		send(Trigger.REFRESH_CODE);
		for (int i = 0; i < 3; i++)
			assertEquals(View.VISIBLE, trigger.getWindow(i).findViewById(R.id.triggerIV).getVisibility());
		send(Trigger.GONE_CODE);
		for (int i = 0; i < 3; i++)
			assertEquals(View.GONE, trigger.getWindow(i).findViewById(R.id.root).getVisibility());
	}

	/**
	 * Sends the code to window 0, with Trigger as the sender; the loops above show that each code
	 * still acts on all three windows.
	 */
	private void send(int code) {
		StandOutWindow.sendData(host.app, Trigger.class, 0, code, new Bundle(), Trigger.class, 0);
		host.deliverServices();
	}

	@Test
	public void theOngoingNotificationOpensSettings() {
		show();
		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification posted is taken to be the service's ongoing one.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
