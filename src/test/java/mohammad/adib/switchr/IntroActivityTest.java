/*
 * Drives both intro activities through their pagers. The next button advances one page per click
 * and is hidden on the last page, where the main button becomes enabled. Pressing that button sets
 * runV2, starts the style picker and finishes the intro. In the newer intro the main button steps
 * back on earlier pages. For one particular home package, the older intro first shows a dialog
 * that leads to app details. Each test gets a fresh Host, which resets the app's static state.
 */
package mohammad.adib.switchr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import mohammad.adib.switchr.activity.StylePickActivity;
import mohammad.adib.switchr.util.Cache;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
	private final Host host = new Host();
	private final SharedPreferences prefs = host.prefs;

	/**
	 * Clicks next pages minus 1 times and expects the last index; with 5 pages that is 4 clicks
	 * ending on item 4.
	 */
	private Activity intro(Class<? extends Activity> cls, int pages) {
		Activity intro = Robolectric.buildActivity(cls).setup().get();
		Button main = (Button) intro.findViewById(R.id.awesomeButton);
		assertFalse(main.isEnabled());
		for (int i = 1; i < pages; i++)
			intro.findViewById(R.id.button2).performClick();
		assertEquals(pages - 1, ((ViewPager) intro.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(View.GONE, intro.findViewById(R.id.button2).getVisibility());
		assertTrue(main.isEnabled());
		return intro;
	}

	private void pressMain(Activity intro, Class<?> next) {
		intro.findViewById(R.id.awesomeButton).performClick();
		// Pressing the main button must set runV2, start the given picker as the first activity
		// and finish the intro.
		assertTrue(prefs.getBoolean("runV2", false));
		assertEquals(next.getName(), host.startedActivities().get(0).getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void theIntroStepsThroughItsFivePagesToTheStylePicker() {
		Activity intro = intro(IntroActivity.class, 5);
		assertEquals("\u7ee7\u7eed", ((Button) intro.findViewById(R.id.awesomeButton)).getText().toString());
		pressMain(intro, StylePicker.class);
	}

	@Test
	public void theNewerIntroStepsBackAndForthThroughFourPages() {
		Activity intro = intro(mohammad.adib.switchr.activity.IntroActivity.class, 4);
		assertEquals("Continue", ((Button) intro.findViewById(R.id.awesomeButton)).getText().toString());
		ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
		// On page 2 the main button acts as back and moves to page 1 without setting runV2 or
		// starting anything.
		pager.setCurrentItem(2);
		intro.findViewById(R.id.awesomeButton).performClick();
		assertEquals(1, pager.getCurrentItem());
		// On the last page the same button continues to the style picker instead.
		pager.setCurrentItem(3);
		pressMain(intro, StylePickActivity.class);
	}

	@Test
	public void previousDoesNothingOnTheFirstPage() {
		Activity intro = Robolectric.buildActivity(mohammad.adib.switchr.activity.IntroActivity.class).setup().get();
		// Pressing on page 0 leaves the pager there and does not write runV2.
		intro.findViewById(R.id.awesomeButton).performClick();
		assertEquals(0, ((ViewPager) intro.findViewById(R.id.pager)).getCurrentItem());
		assertFalse(prefs.getBoolean("runV2", false));
	}

	@Test
	public void onMiuiTheIntroAsksForThePopupSetting() {
		// This home package makes the older intro show its popup-setting dialog on creation.
		Cache.currentHomePackage = "com.miui.home";
		Robolectric.buildActivity(IntroActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the app details settings screen and records that the warning
		// was shown.
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", host.startedActivities().get(0).getAction());
		assertTrue(prefs.getBoolean("miuiWarningShown", false));
	}
}
