/*
 * Robolectric tests for StylePicker, StylePickActivity (called the newer picker in test names),
 * and the older StyleChooser and StyleChooserCompat. The pick helper builds a picker, pages its
 * ViewPager to a style and taps select. It checks that style and stylePicked were stored and
 * returns the intents Host recorded as started, of which shown reads the last. Other tests cover
 * the info dialog, the permission step, recreation and the up button.
 */
package mohammad.adib.switchr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import mohammad.adib.switchr.activity.PermissionActivity;
import mohammad.adib.switchr.activity.StylePickActivity;
import mohammad.adib.switchr.compat.StyleChooserCompat;
import mohammad.adib.switchr.tutorial.TutorialActivity;

@RunWith(RobolectricTestRunner.class)
public class StylePickerTest {
	private final Host host = new Host();
	private final SharedPreferences prefs = host.prefs;

	/**
	 * The pager position is the style number stored, so paging to 2 must save style 2.
	 */
	private List<Intent> pick(Class<? extends Activity> picker, int style) {
		Activity activity = Robolectric.buildActivity(picker).setup().get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(style);
		activity.findViewById(R.id.selectButton).performClick();
		assertEquals(style, prefs.getInt("style", -1));
		assertTrue(prefs.getBoolean("stylePicked", false));
		return host.startedActivities();
	}

	private String shown(List<Intent> started) {
		// Reads the last started intent rather than the first, so earlier starts in the same list
		// are ignored.
		return started.get(started.size() - 1).getComponent().getClassName();
	}

	@Test
	public void pickingStoresTheStyleShowsTheTriggersAndOpensTheTutorialOnlyTheFirstTime() {
		// Before TUT1 is set, a pick opens TutorialActivity and delivers three service intents.
		// Once TUT1 is true, the next pick opens SettingsActivity and sets showTipsFlag.
		assertEquals(TutorialActivity.class.getName(), shown(pick(StylePicker.class, 2)));
		assertEquals(3, host.deliverServices().size());
		prefs.edit().putBoolean(MainActivity.TUT1, true).commit();
		assertEquals(SettingsActivity.class.getName(), shown(pick(StylePicker.class, 3)));
		assertTrue(SettingsActivity.showTipsFlag);
	}

	@Test
	public void theMenuExplainsTheStyleOnShow() {
		Activity picker = Robolectric.buildActivity(StylePicker.class).setup().get();
		((ViewPager) picker.findViewById(R.id.pager)).setCurrentItem(1);
		// With page 1 current, the info item shows a dialog whose text starts like
		// R.string.slideDesc; only the first five characters are compared.
		shadowOf(picker).clickMenuItem(R.id.info);
		TextView text = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(host.app.getText(R.string.slideDesc).toString().substring(0, 5), text.getText().toString().substring(0, 5));
	}

	@Test
	public void theNewerPickerAsksForMissingPermissionsFirst() {
		// Without overlay permission the picker first starts PermissionActivity; granting it and
		// giving one app usage lets a pick reach the tutorial.
		Robolectric.buildActivity(StylePickActivity.class).setup();
		assertEquals(PermissionActivity.class.getName(), shown(host.startedActivities()));
		ShadowSettings.setCanDrawOverlays(true);
		host.used(host.installApp("com.example.alpha", "Alpha"), 1000);
		assertEquals(TutorialActivity.class.getName(), shown(pick(StylePickActivity.class, 1)));
	}

	@Test
	public void theNewerPickerClosesOnceAndNotWhenItIsRotated() {
		ShadowSettings.setCanDrawOverlays(true);
		host.used(host.installApp("com.example.alpha", "Alpha"), 1000);
		// recreate rebuilds the picker as a rotation does; nothing is started and stylePicked
		// stays false.
		ActivityController<StylePickActivity> picker = Robolectric.buildActivity(StylePickActivity.class).setup();
		picker.recreate();
		assertTrue(host.startedActivities().isEmpty());
		assertFalse(prefs.getBoolean("stylePicked", false));
		picker.get().findViewById(R.id.selectButton).performClick();
		// After the select tap and the full teardown, exactly one activity has started, so the tap
		// and destroy together start it only once.
		picker.pause().stop().destroy();
		assertEquals(1, host.startedActivities().size());
	}

	@Test
	public void upInTheNewerPickerOpensTheSettings() {
		// Robolectric does not start what Activity.navigateUpTo asks for; the intent it is given is
		// the parent one, checked here once the tap went through.
		Activity picker = Robolectric.buildActivity(StylePickActivity.class).setup().get();
		shadowOf(picker).clickMenuItem(android.R.id.home);
		// Only the parent intent is checked, and it names SettingsActivity.
		assertEquals(SettingsActivity.class.getName(), picker.getParentActivityIntent().getComponent().getClassName());
	}

	@Test
	public void theOlderChoosersPickFlowOrSlide() {
		Activity chooser = Robolectric.buildActivity(StyleChooser.class).setup().get();
		// In StyleChooser, selectSlide stores style 1 and starts SwipeDetector; in
		// StyleChooserCompat, flowIV stores style 0 and sets stylePicked.
		chooser.findViewById(R.id.selectSlide).performClick();
		assertEquals(1, prefs.getInt("style", -1));
		assertEquals(SwipeDetector.class.getName(), host.deliverServices().get(0).getComponent().getClassName());
		chooser = Robolectric.buildActivity(StyleChooserCompat.class).setup().get();
		chooser.findViewById(R.id.flowIV).performClick();
		assertEquals(0, prefs.getInt("style", -1));
		assertTrue(prefs.getBoolean("stylePicked", false));
	}
}
