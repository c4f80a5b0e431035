/*
 * Robolectric tests for SettingsActivity that store a style in shared preferences and build the
 * activity through open. They then reach preferences on the ViewPager's fragments by the tag the
 * pager gives each page. Preference listeners are called directly and the main looper idled, and
 * click reports the first activity started as a class name or, when the intent has no component,
 * its action. A Host instance supplies the application, the preferences and the record of started
 * activities and delivered service intents that the assertions read.
 */
package mohammad.adib.switchr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.Switch;

import com.android.internal.view.menu.MenuBuilder;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import mohammad.adib.switchr.app.PinAppsActivity;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.trigger.TriggerEditorActivity;
import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.windows.Slidebar;

import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * Shared fixture: the prefs field below is taken from it, so both refer to the same
	 * preferences the activity reads.
	 */
	private final Host host = new Host();
	private final SharedPreferences prefs = host.prefs;

	@Before
	public void setUp() {
		// Written before every test; open then asserts the built activity is not finishing.
		prefs.edit().putBoolean("stylePicked", true).commit();
	}

	/**
	 * The style is stored before the activity is built, since the live preference's enabled state
	 * differs by style. The startedActivities and deliverServices results are dropped so later
	 * get(0) checks look at what a test itself triggers.
	 */
	private SettingsActivity open(int style) {
		prefs.edit().putInt("style", style).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(settings.isFinishing());
		host.startedActivities();
		host.deliverServices();
		return settings;
	}

	private PreferenceFragment page(SettingsActivity settings, int page) {
		// Pager pages are found by the tag android:switcher:<pager id>:<position>, so page 2 is
		// looked up as android:switcher:<R.id.pager>:2.
		return (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
	}

	private Preference pref(SettingsActivity settings, int page, String key) {
		return page(settings, page).findPreference(key);
	}

	@Test
	public void everyPageLoadsForEachStyleWithProPreferencesOffForFreeUsers() {
		// Styles 0 through 3 are opened in turn; only style 3 enables live, so for styles 0, 1 and
		// 2 the equality compares false with false.
		for (int style = 0; style < 4; style++) {
			SettingsActivity settings = open(style);
			// Four pages in every style, the last holding faq.
			assertEquals(4, ((ViewPager) settings.findViewById(R.id.pager)).getAdapter().getCount());
			assertFalse(pref(settings, 0, "indicator").isEnabled());
			assertTrue(pref(settings, 2, "live").isEnabled() == (style == 3));
			assertTrue(pref(settings, 3, "faq").isEnabled());
		}
	}

	@Test
	public void theEnableSwitchShowsOrClosesTheTriggersAndTheContentMenuAddsApps() {
		// Triggers are shown before opening so that Trigger window 0 already exists for the switch
		// to close.
		Cache.showTriggers(host.app);
		SettingsActivity settings = open(0);
		// The options menu is inflated into a MenuBuilder by hand so the Switch inside the toggle
		// item's action view can be reached.
		Menu menu = new MenuBuilder(settings);
		settings.onCreateOptionsMenu(menu);
		Switch toggle = (Switch) menu.findItem(R.id.toggleMenu).getActionView().findViewById(R.id.switchToggle);
		Trigger trigger = host.service(Trigger.class.getName());
		assertTrue(trigger.isExistingId(0));
		// Unchecking stores enable as false and, once service intents are delivered, closes
		// Trigger window 0; checking again reopens it.
		toggle.setChecked(false);
		host.deliverServices();
		assertFalse(prefs.getBoolean("enable", true));
		assertFalse(trigger.isExistingId(0));
		toggle.setChecked(true);
		host.deliverServices();
		assertTrue(trigger.isExistingId(0));

		((ViewPager) settings.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1 is made current before the add_app and showCurrentAppCB items are clicked.
		shadowOf(settings).clickMenuItem(R.id.add_app);
		assertEquals(PinAppsActivity.class.getName(), host.startedActivities().get(0).getComponent().getClassName());
		// The checkbox item writes showCurrentApp as false.
		shadowOf(settings).clickMenuItem(R.id.showCurrentAppCB);
		assertFalse(prefs.getBoolean("showCurrentApp", true));
	}

	/**
	 * Calls the preference's click listener directly rather than through a view, idles the main
	 * looper so posted work runs, and returns null when nothing was started.
	 */
	private String click(SettingsActivity settings, int page, String key) {
		Preference preference = pref(settings, page, key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> started = host.startedActivities();
		return started.isEmpty() ? null
				: started.get(0).getComponent() != null ? started.get(0).getComponent().getClassName() : started.get(0).getAction();
	}

	@Test
	public void eachPreferenceOpensWhatItsListenerSays() {
		// Style 2 is opened so that arcPos exists on page 2 for the last checks.
		SettingsActivity settings = open(2);
		assertEquals(StylePicker.class.getName(), click(settings, 0, "style"));
		assertEquals(TriggerEditorActivity.class.getName(), click(settings, 0, "margins"));
		assertEquals(BWActivity.class.getName(), click(settings, 0, "whitelist"));
		// BWActivity.bwlist is a static field set by the click; it tells which of the two lists
		// the same activity opens.
		assertEquals("whitelist", BWActivity.bwlist);
		assertEquals(BWActivity.class.getName(), click(settings, 0, "blacklist"));
		assertEquals("blacklist", BWActivity.bwlist);
		// Indicator starts no activity; the first delivered service intent carries
		// Trigger.REFRESH_CODE as its requestCode extra.
		click(settings, 0, "indicator");
		assertEquals(Trigger.REFRESH_CODE, host.deliverServices().get(0).getIntExtra("requestCode", -1));
		assertEquals(FAQActivity.class.getName(), click(settings, 3, "faq"));
		assertEquals(RecommendedSettingsActivity.class.getName(), click(settings, 3, "run_rec"));
		assertEquals(HomeScreen.class.getName(), click(settings, 3, "homescreen"));
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, click(settings, 3, "clear_data"));
		// miui starts nothing at once but shows a dialog. Its positive button then opens the
		// application details settings and delivers StandOutWindow.ACTION_CLOSE_ALL.
		assertEquals(null, click(settings, 3, "miui"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.startedActivities().get(0).getAction());
		assertEquals(StandOutWindow.ACTION_CLOSE_ALL, host.deliverServices().get(0).getAction());
		// Changing arcPos to "1" starts LockFlowActivity and leaves the number of preferences on
		// page 2 unchanged.
		Preference arcPos = pref(settings, 2, "arcPos");
		int shown = page(settings, 2).getPreferenceScreen().getPreferenceCount();
		arcPos.getOnPreferenceChangeListener().onPreferenceChange(arcPos, "1");
		assertEquals(LockFlowActivity.class.getName(), host.startedActivities().get(0).getComponent().getClassName());
		assertEquals(shown, page(settings, 2).getPreferenceScreen().getPreferenceCount());
	}

	@Test
	public void theSidebarSwitchOpensTheSidebarAndClosesItWhenTurnedOff() {
		// An app with usage and a pinned list holding only the recent/running entry give the
		// sidebar content; launch runs before the settings open.
		host.used(host.installApp("com.example.alpha", "Alpha"), 10000);
		prefs.edit().putString("pinnedApps", "recent/running,0-->").commit();
		host.launch();
		SettingsActivity settings = open(1);
		Preference slidebar = pref(settings, 2, "slidebar");
		// The values on, off, on are passed to the change listener in turn. After each, the looper
		// and service deliveries are flushed, so Slidebar window 1 exists exactly when the value
		// is true.
		for (boolean on : new boolean[] { true, false, true }) {
			slidebar.getOnPreferenceChangeListener().onPreferenceChange(slidebar, on);
			shadowOf(Looper.getMainLooper()).idle();
			host.deliverServices();
			assertEquals(on, ((Slidebar) host.service(Slidebar.class.getName())).getWindow(1) != null);
		}
	}

	@Test
	public void theContentPageReordersAndRemovesPinnedApps() {
		// pinnedApps entries each end in -->, with package and class joined by a comma; the
		// recent/running,0 entry is placed between the two apps.
		ComponentName alpha = host.installApp("com.example.alpha", "Alpha");
		ComponentName beta = host.installApp("com.example.beta", "Beta");
		String first = alpha.getPackageName() + "," + alpha.getClassName() + "-->";
		String second = beta.getPackageName() + "," + beta.getClassName() + "-->";
		prefs.edit().putString("pinnedApps", first + "recent/running,0-->" + second).commit();
		SettingsActivity settings = open(0);
		ListFragment content = (ListFragment) settings.getFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		DragSortListView list = (DragSortListView) content.getListView();
		// Three rows: alpha, recent/running, beta.
		assertEquals(3, list.getInputAdapter().getCount());
		// Moving row 0 to 2 turns [alpha, recent, beta] into [recent, beta, alpha], and the string
		// is already saved in that order when read back.
		list.moveItem(0, 2);
		assertEquals("recent/running,0-->" + second + first, prefs.getString("pinnedApps", null));
		// Removing row 0 drops the recent/running entry; the stored string is read after the
		// looper is idled.
		list.removeItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(second + first, prefs.getString("pinnedApps", null));
	}

	@Test
	public void tipsOpenTheStylePageAndEachPageColoursTheTitleStrip() {
		// Both static flags are set before opening; the activity then lands on page 2, shows a
		// dialog and clears both flags.
		SettingsActivity.showTipsFlag = true;
		Cache.updateAlert = true;
		SettingsActivity settings = open(1);
		ViewPager pager = (ViewPager) settings.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(SettingsActivity.showTipsFlag || Cache.updateAlert);
		// Moving to page 3 paints the title strip background with getTabColor(3).
		pager.setCurrentItem(3);
		assertEquals(SettingsActivity.getTabColor(3),
				((ColorDrawable) settings.findViewById(R.id.pager_title_strip).getBackground()).getColor());
	}
}
