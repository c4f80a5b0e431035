/*
 * Hosts the settings screen as a four-page pager whose first three pages are preference and list
 * fragments kept in static fields, so onCreate must create them before the adapter hands them out,
 * and the nested fragments reach the list through the same static field. onCreate reads shared
 * preferences and pro state from Cache first. It then either builds the pager or sends the user to
 * SettingsActivityCompat or StylePicker. Page changes rebuild the options menu and recolour the
 * title strip, and in the free build they also swap the ad image. The enable switch persists a
 * flag that shows or closes the Trigger windows. onResume registers a local "kill" receiver and
 * sends SHOW_CODE, onPause sends HIDE_CODE, and onDestroy unregisters the receiver.
 */
package mohammad.adib.switchr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager.PageTransformer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.Switch;

import java.text.SimpleDateFormat;
import java.util.Date;

import mohammad.adib.switchr.app.PinAppsActivity;
import mohammad.adib.switchr.compat.SettingsActivityCompat;
import mohammad.adib.switchr.misc.DSLVFragmentClicks;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.util.Cache;

import wei.mark.standout.StandOutWindow;

/**
 * Extends the support FragmentActivity, but the pages are framework Fragment and
 * PreferenceFragment objects managed through getFragmentManager, which is what the v13
 * FragmentPagerAdapter expects.
 */
public class SettingsActivity extends FragmentActivity {

	// helper
	private static float MIN_SCALE = 0.85f;
	/**
	 * Alpha a page has when shrunk to MIN_SCALE; transformPage maps scale 0.85 to 1 linearly onto
	 * alpha 0.5 to 1.
	 */
	private static float MIN_ALPHA = 0.5f;

	// board drag-sort list vars
	private static int mDragStartMode = 1;
	/**
	 * Nothing here assigns these flags after initialisation; getNewDslvFragment copies them, with
	 * mDragStartMode, into each new list fragment.
	 */
	private static boolean mRemoveEnabled = true;
	private static int mRemoveMode = 1;
	private static boolean mSortEnabled = true;
	private static boolean mDragEnabled = true;

	// main fragments
	private static DSLVFragmentClicks contentFragment;
	/**
	 * Static so that the static SectionsPagerAdapter and the nested fragments can reach them;
	 * onCreate replaces all three each time the activity is created on API 14 and above.
	 */
	private static SwitchrPrefsFragment switchrPrefsFragment;
	private static PreferenceFragment generalPrefsFragment;

	// finishes this activity on a local "kill" broadcast
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	// misc
	private SectionsPagerAdapter sectionsPagerAdapter;
	private ViewPager pager;
	/**
	 * Index of the selected page, 0 to 3, updated by onPageSelected; the options menu, the ad
	 * click handler and the colour helpers all read it.
	 */
	private int page = 0;
	private SharedPreferences prefs;
	/**
	 * When set before the activity starts, onCreate shows a one-time warning dialog and clears it.
	 */
	public static boolean inTheWay = false;
	/**
	 * When set, onCreate jumps to page 2 and shows the tips for the current style; it is cleared
	 * at the end of the try block in onCreate.
	 */
	public static boolean showTipsFlag = false;
	/**
	 * True from the point onCreate sets the layout until onDestroy, and only on API 14 and above.
	 */
	public static boolean running = false;
	/**
	 * The most recently created instance, which PackageChangeReceiver closes when pro changes.
	 */
	public static SettingsActivity settingsActivity;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Each page gets its own menu: page 0 the enable switch, page 1 the pinned-apps menu,
		// pages 2 and 3 nothing. invalidateOptionsMenu in onPageSelected re-runs this method after
		// every page change.
		if (page == 0) {

			getMenuInflater().inflate(R.menu.menu, menu);

			Switch toggle = (Switch) menu.findItem(R.id.toggleMenu)
					.getActionView().findViewById(R.id.switchToggle);
			// The switch starts from the stored "enable" flag, which defaults to true when it has
			// never been written.
			toggle.setChecked(prefs.getBoolean("enable", true));
			toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// enable persists the flag and shows or closes the trigger windows, and
					// applyGeneralPrefs then enables or greys the margins preference to match.
					enable(isChecked);
					applyGeneralPrefs(isChecked);
				}
			});

		} else if (page == 1) {

			getMenuInflater().inflate(R.menu.pinned_apps_menu, menu);

			// getItem(1) relies on the show-current-app checkbox being the second item in
			// pinned_apps_menu. The checkbox is kept only for style 0 and is removed by id for any
			// other style.
			if (prefs.getInt("style", 0) == 0)
				menu.getItem(1).setChecked(
						prefs.getBoolean("showCurrentApp", true));
			else
				menu.removeItem(R.id.showCurrentAppCB);

		}

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.add_app) {
			Intent i = new Intent(this, PinAppsActivity.class);
			this.startActivity(i);
		} else if (item.getItemId() == R.id.showCurrentAppCB) {
			// Flips the stored value using the same default of true as the read. The checkmark is
			// then set from the committed value, so the menu and the preference cannot drift
			// apart.
			prefs.edit()
					.putBoolean("showCurrentApp",
							!prefs.getBoolean("showCurrentApp", true)).commit();
			item.setChecked(prefs.getBoolean("showCurrentApp", true));
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

	// applies initial preferences to the widgets
	public static void applyGeneralPrefs(boolean isChecked) {
		// Any exception is swallowed, for example a null generalPrefsFragment before onCreate has
		// run. GeneralPrefsFragment.setPrefs applies the same state itself once its preferences
		// exist.
		try { // if fragment has been loaded, deal with it.
			generalPrefsFragment.findPreference("margins")
					.setEnabled(isChecked);
		} catch (Exception e) {
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		// The steps run in a fixed order. Pro state is loaded before the fragments and dialogs
		// read Cache.pro and the version fields, and the three page fragments are created before
		// the adapter returns them.
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		settingsActivity = this;
		// Must run before anything reads Cache.pro or the pro version fields, including
		// disableProPrefs in each fragment's onCreate.
		Cache.checkPro(this);
		Cache.isRooted = Cache.isRooted();

		// check API level
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Any exception while building the pager UI sends the user to SettingsActivityCompat
			// and closes this activity.
			try {

				setContentView(R.layout.activity_settings);

				running = true;

				generalPrefsFragment = new GeneralPrefsFragment();
				switchrPrefsFragment = new SwitchrPrefsFragment();
				// The cast is needed because getNewDslvFragment is declared to return Fragment.
				contentFragment = (DSLVFragmentClicks) getNewDslvFragment();

				// An installed key whose version is nonzero but below proVersionReal gets a dialog
				// that cannot be cancelled. Otherwise a pending update alert is shown if Cache
				// flagged one.
				if (Cache.proVersion > 0
						&& Cache.proVersion < Cache.proVersionReal) {

					new AlertDialog.Builder(this)
							.setTitle("Update Pro Key")
							.setMessage(
									"Please update Switchr Pro Key to the latest version!")
							.setPositiveButton("Free Update",
									new OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {
											openSwitchrPro(SettingsActivity.this);
										}
									}).setCancelable(false).show();

				} else {
					if (Cache.updateAlert)
						Cache.showUpdateAlert(this, false);
				}

				// pager adapter
				sectionsPagerAdapter = new SectionsPagerAdapter(
						getFragmentManager());

				// initialize
				pager = (ViewPager) findViewById(R.id.pager);
				// A limit of 10 is more than the four pages, so each page stays attached once it
				// has been created and the static fragments are not torn down while the user
				// swipes.
				pager.setOffscreenPageLimit(10);
				pager.setAdapter(sectionsPagerAdapter);

				// for page transforming
				pager.setPageTransformer(false, new PageTransformer() {
					// position is the page's offset from the centred page in page widths. Pages
					// beyond one width on either side are hidden, and pages in between scale and
					// fade. Example: at position 0.1 the scale is 0.9, so alpha is 0.5 + (0.05 /
					// 0.15) * 0.5 ≈ 0.667. At position 0.5 the scale is clamped to 0.85, which
					// gives alpha 0.5.
					public void transformPage(View view, float position) {
						int pageWidth = view.getWidth();
						int pageHeight = view.getHeight();

						if (position < -1) {
							view.setAlpha(0);

						} else if (position <= 1) {
							// Modify the default slide transition to shrink the
							// page as well
							float scaleFactor = Math.max(MIN_SCALE,
									1 - Math.abs(position));
							// Each margin is half the space freed by shrinking. For a 1000 px wide
							// page at scale 0.85, horzMargin is 1000 * 0.15 / 2 = 75 px.
							float vertMargin = pageHeight * (1 - scaleFactor)
									/ 2;
							float horzMargin = pageWidth * (1 - scaleFactor)
									/ 2;
							// Pulls shrunken pages back toward the centre so neighbours stay
							// close: a page on the left (negative position) gets a positive shift
							// and a page on the right a negative one.
							if (position < 0) {
								view.setTranslationX(horzMargin - vertMargin
										/ 2);
							} else {
								view.setTranslationX(-horzMargin + vertMargin
										/ 2);
							}

							// Scale the page down (between MIN_SCALE and 1)
							view.setScaleX(scaleFactor);
							view.setScaleY(scaleFactor);

							// Fade the page relative to its size.
							view.setAlpha(MIN_ALPHA
									+ (scaleFactor - MIN_SCALE)
									/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));

						} else { // (1,+Infinity]
							// This page is way off-screen to the right.
							view.setAlpha(0);
						}
					}
				});

				// warn about an accidental touch of the detection zone
				if (inTheWay) {

					new AlertDialog.Builder(this)
							.setTitle("Oops!")
							.setMessage(
									"Oops! Did you accidentally touch Switchr's detection zone? To prevent this in the future, consider repositioning the swipe detector, or cut down the sensitivity!")
							.setPositiveButton("Understood", new OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {

										}
									}).setCancelable(false).show();

					// Cleared right after the dialog is shown, so the warning appears once each
					// time the flag is set.
					inTheWay = false;
				}
				// The flag is consumed here even when the pro-key dialog was shown instead, so the
				// update alert appears at most once per flag.
				Cache.updateAlert = false;

				// Pro users get no ad view and a listener that only tracks the page. The free
				// branch also recolours the ad image and swaps it for each page.
				if (Cache.pro) {

					findViewById(R.id.adView).setVisibility(View.GONE);
					pager.setOnPageChangeListener(new OnPageChangeListener() {
						public void onPageScrollStateChanged(int arg0) {
						}

						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						public void onPageSelected(int arg0) {
							page = arg0;
							invalidateOptionsMenu();
							setTitleStripColor();
						}
					});

				} else {

					final ImageView adIV = (ImageView) findViewById(R.id.adIV);
					adIV.setImageResource(R.drawable.ad1);

					pager.setOnPageChangeListener(new OnPageChangeListener() {
						public void onPageScrollStateChanged(int arg0) {
						}

						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						public void onPageSelected(int arg0) {
							page = arg0;
							invalidateOptionsMenu();
							setTitleStripColor();
							setAdIVColor();
							// Maps page 0 to ad1, page 1 to ad4, page 2 to ad2 and page 3 to ad3.
							// No other index can arrive because getCount is 4.
							switch (page) {
							case 0:
								adIV.setImageResource(R.drawable.ad1);
								break;
							case 1:
								adIV.setImageResource(R.drawable.ad4);
								break;
							case 2:
								adIV.setImageResource(R.drawable.ad2);
								break;
							case 3:
								adIV.setImageResource(R.drawable.ad3);
								break;
							}
						}
					});

					findViewById(R.id.adView).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									// On the support page, page 3, the ad opens the sidebar store
									// page; on every other page it opens the pro key.
									if (page != 3)
										openSwitchrPro(SettingsActivity.this);
									else
										openSidebar(SettingsActivity.this);
								}
							});

				}

				// Until a style has been picked, the user is sent to StylePicker and this activity
				// finishes, and the pager built above is not used.
				if (!prefs.getBoolean("stylePicked", false)) {

					startActivity(new Intent(this, StylePicker.class));
					finish();

				} else {

					if (showTipsFlag) {
						// Page 2 is the style-specific page built by SwitchrPrefsFragment, so it
						// sits next to the tips shown for the same style.
						pager.setCurrentItem(2); // show animations
						Cache.showMoreInfo(this, prefs.getInt("style", 0),
								false);
					}

				}
				showTipsFlag = false;

			} catch (Exception e) {
				startActivity(new Intent(this, SettingsActivityCompat.class));
				finish();
			}
		} else {
			// outdated API
			if (prefs.getBoolean("stylePicked", false)) {
				startActivity(new Intent(this, SettingsActivityCompat.class));
				finish();
			}
		}

	}

	private void setTitleStripColor() {
		findViewById(R.id.pager_title_strip).setBackgroundColor(
				getTabColor(page));
	}

	private void setAdIVColor() {
		findViewById(R.id.adIV).setBackgroundColor(getTabColor(page));
	}

	/**
	 * Maps a page index to an opaque colour. Any index other than 1, 2 or 3, including 0, gets the
	 * blue default.
	 */
	public static int getTabColor(int page) {
		int color = 255;
		int finalColor;
		switch (page) {
		case 1:
			finalColor = Color.argb(color, 170, 102, 204); // purple
			break;
		case 2:
			finalColor = Color.argb(color, 153, 204, 0); // green
			break;
		case 3:
			finalColor = Color.argb(color, 255, 68, 68); // red
			break;
		default:
			finalColor = Color.argb(color, 51, 181, 229); // blue
			break;
		}
		return finalColor;
	}

	// opens the Pro key store page, falling back to the web store
	public static void openSwitchrPro(Context ctx) {
		// ActivityNotFoundException is thrown when no installed app handles the market scheme, and
		// in that case the http form of the same store page is opened.
		try {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.example.switchr.pro")));
		} catch (ActivityNotFoundException e) {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.example.switchr.pro")));
		}
	}

	// opens the sidebar app store page, falling back to the web store
	private static void openSidebar(Context ctx) {
		try {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.example.sidebar.lite")));
		} catch (ActivityNotFoundException e) {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.example.sidebar.lite")));
		}
	}

	// pager adapter
	public static class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
		 * a position, so each static instance is handed out when its page is first built.
		 */
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// Positions 0 to 2 return the shared static fragments, which onCreate must already
			// have created. Position 3 builds a new support fragment, and any other index gets a
			// fresh GeneralPrefsFragment.
			switch (position) {
			case 0:
				fragment = generalPrefsFragment;
				break;
			case 1:
				fragment = contentFragment;
				break;
			case 2:
				fragment = switchrPrefsFragment;
				break;
			case 3:
				fragment = new SupportPrefsFragment();
				break;
			default:
				fragment = new GeneralPrefsFragment();
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Fixed at four pages, which matches getPageTitle, getTabColor and the ad image
			// switch.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Any position outside 0 to 3 returns a null title.
			String title = null;
			switch (position) {
			case 0:
				title = "常规"; //General
				break;
			case 1:
				title = "内容"; //Content
				break;
			case 2:
				title = "切换"; //Switchr
				break;
			case 3:
				title = "支持"; //Support
				break;
			}
			return title;
		}
	}

	// for scroller
	public static class AppsFragment extends Fragment {

		/**
		 * Inflates test_bed_main with no further setup; SectionsPagerAdapter never returns this
		 * fragment.
		 */
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.test_bed_main, container,
					false);
			return rootView;
		}

	}

	// general settings fragment
	public static class GeneralPrefsFragment extends PreferenceFragment {

		// on create setup
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences_general);
			// Greys these keys only in the free build. Each listed key must exist in
			// preferences_general, or findPreference returns null and setEnabled throws.
			disableProPrefs(this,
					"indicator,blacklist,whitelist,rootCat,runningIndicators,systemTrans,switchAnimDur,resumeRunning");
			setPrefs();
		}

		// sets the prefs as necessary
		@SuppressWarnings("deprecation")
		public void setPrefs() {

			// The activity is captured once here, and every listener below uses this context.
			final Context con = getActivity();
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(con);

			// Re-syncs the margins preference with the enable flag now that the preferences exist.
			// This covers an earlier applyGeneralPrefs call that failed because the fragment was
			// not yet loaded.
			applyGeneralPrefs(prefs.getBoolean("enable", true));

			// changing the style
			findPreference("style")
					.setOnPreferenceClickListener(
							new OnPreferenceClickListener() {
								public boolean onPreferenceClick(
										Preference preference) {
									con.startActivity(new Intent(con,
											StylePicker.class));
									// After StylePicker is started, the soft keyboard is hidden
									// using this fragment's view window token.
									InputMethodManager imm = (InputMethodManager) con
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(getView()
											.getWindowToken(), 0);
									return true;
								}
							});

			// showing the notification
			final int apiLevel = Build.VERSION.SDK_INT;
			findPreference("notification").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							// Only acts on API 14 and above; below that, the click just returns
							// true. The stored flag is read before it is flipped. If the
							// notification was off, the trigger is shown and Cache.ACTION is
							// broadcast only to receivers holding the signature permission. If it
							// was on, hideNotif sends NOTIFICATION_CODE.
							if (apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								if (!prefs.getBoolean(Prefs.ENABLE_NOTIFICATION,
										true)) {
									SettingsActivity.showTrigger(con);
									con.sendBroadcast(new Intent(Cache.ACTION),
											Cache.SIGNATURE_PERMISSION);
								} else
									SettingsActivity.hideNotif(con);
								prefs.edit()
										.putBoolean(
												Prefs.ENABLE_NOTIFICATION,
												!prefs.getBoolean(
														Prefs.ENABLE_NOTIFICATION,
														true)).commit();
								// Reset to false on every toggle, after the notification flag has
								// been committed.
								prefs.edit().putBoolean(Prefs.RECEIVER_REGISTERED, false).commit();
							}
							return true;
						}
					});

			// changing side margins
			findPreference("margins").setOnPreferenceClickListener(
					new MarginsClickListener(this, con));

			findPreference("indicator").setOnPreferenceClickListener(
					new IndicatorClickListener(this, con));

			// halo
			if (!prefs.getBoolean("haloWarning", false))
				findPreference("halo").setOnPreferenceClickListener(
						new OnPreferenceClickListener() {
							public boolean onPreferenceClick(
									Preference preference) {
								// The warning appears only when halo is off before this click,
								// that is, when the user is turning it on. The listener itself is
								// attached only if haloWarning was unset when this fragment was
								// set up.
								if (!prefs
										.getBoolean(Prefs.ENABLE_HALO, false))
									new AlertDialog.Builder(con)
											.setTitle("Halo Warning")
											.setMessage(
													"You are about to enable Halo. NOTE THAT Halo is neither compatible with Switchr Side Bar, Keyboard's Overlay Feature, nor the menu button. The device may have to restart if issues occur.")
											.setPositiveButton("Hide This",
													new OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															prefs.edit()
																	.putBoolean(
																			"haloWarning",
																			true)
																	.commit();
														}
													}).show();
								// Runs whether or not the dialog appeared, because show() does not
								// block. ENABLE_HALO is flipped immediately, with the same default
								// of false as the read.
								prefs.edit()
										.putBoolean(Prefs.ENABLE_HALO,
												!prefs.getBoolean(
														Prefs.ENABLE_HALO,
														false)).commit();
								return true;
							}
						});

			// In the free build, the indicator and halo checkboxes are forced off each time this
			// fragment sets up its preferences.
			if (!Cache.pro) {
				((CheckBoxPreference) findPreference("indicator"))
						.setChecked(false);
				((CheckBoxPreference) findPreference("halo")).setChecked(false);
			}

			// blacklist
			findPreference("blacklist").setOnPreferenceClickListener(
					new BlacklistClickListener(this, con));

			// whitelist
			findPreference("whitelist").setOnPreferenceClickListener(
					new WhitelistClickListener(this, con));

			// root
			if (!Cache.isRooted)
				((PreferenceScreen) findPreference("moreScreen"))
						.removePreference(findPreference("rootCat"));

		}

	}

	// switchr settings
	public static class SwitchrPrefsFragment extends PreferenceFragment {

		SharedPreferences prefs;
		Context con;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// con and prefs are set before refresh runs; refresh and all later listeners depend on
			// both.
			con = getActivity();
			prefs = PreferenceManager.getDefaultSharedPreferences(con);

			refresh();

		}

		public void refresh() {
			// Style values 0 to 3 choose the flow, slide, arc or grid screen. Any other value adds
			// no preferences and skips setPrefs. The arcPos listener calls refresh again, so the
			// preferences already shown are removed first.
			if (getPreferenceScreen() != null)
				getPreferenceScreen().removeAll();
			// Each case passes its own pro-only keys. Style 3 passes an empty string, which split
			// returns as one empty entry that disableProPrefs skips.
			switch (prefs.getInt("style", 0)) {
			case 0:
				addPreferencesFromResource(R.xml.preferences_switchr_flow);
				disableProPrefs(
						this,
						"effects,live,scrollSpeed,gestureCat,indicatorFlow,homeOption,opacity3,opacity4,iconSize3,maxAngle,maxFade3,maxZoom3,spacing3,animSpeed");
				setPrefs();
				break;
			case 1:
				addPreferencesFromResource(R.xml.preferences_switchr_slide);
				disableProPrefs(this,
						"killGesture,live,slidebarOnly,opacity_slide,appearance,homeGesture");
				setPrefs();
				break;
			case 2:
				addPreferencesFromResource(R.xml.preferences_switchr_arc);
				disableProPrefs(this,
						"showAppNameArc,showGlow,size_arc,live,gestureCat,homeOption");
				setPrefs();
				break;
			case 3:
				addPreferencesFromResource(R.xml.preferences_switchr_grid);
				disableProPrefs(this, "");
				setPrefs();
				break;
			}
		}

		/**
		 * Runs only from refresh, after a style's XML has been added, so findPreference sees that
		 * style's keys. "live" and "killGesture" are looked up for every style, so all four XML
		 * files must contain them.
		 */
		@SuppressWarnings("deprecation")
		public void setPrefs() {

			// notify changes
			findPreference("live").setOnPreferenceChangeListener(
					new OnPreferenceChangeListener() {
						public boolean onPreferenceChange(Preference p,
								Object o) {
							// A change to "live" reloads the static content list, shows the
							// trigger again, and broadcasts REFRESH_WINDOW limited to this app's
							// package.
							contentFragment.setListAdapter();
							showTrigger(con);
							con.sendBroadcast(new Intent(
									MainActivity.REFRESH_WINDOW)
									.setPackage(con.getPackageName()));
							return true;
						}
					});

			// for flow & Key Overlay
			if (prefs.getInt("style", 0) == 0 && !Cache.pro)
				findPreference("cfx").setOnPreferenceClickListener(
						new OnPreferenceClickListener() {
							// Attached only for style 0 in the free build. It shows the pro-only
							// dialog and returns true, so the click counts as handled.
							public boolean onPreferenceClick(
									Preference preference) {
								new AlertDialog.Builder(con)
										.setTitle("Sorry!")
										.setMessage(
												"Keyboard Wallpaper Overlay is a feature only of Pro Version!")
										.setPositiveButton("Buy Pro",
												new OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														openSwitchrPro(con);
													}
												})
										.setNegativeButton("I Like Ads",
												new OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).show();
								return true;
							}
						});

			// arc position changes
			if (prefs.getInt("style", 0) == 2)
				((ListPreference) findPreference("arcPos"))
						.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
							public boolean onPreferenceChange(
									Preference arg0, Object arg1) {
								// Changing the arc position starts LockFlowActivity and then
								// rebuilds this screen through refresh, which clears and re-adds
								// the arc preferences together with this listener.
								Intent i = new Intent(con, LockFlowActivity.class);
								con.startActivity(i);
								refresh();
								return true;
							}
						});

			// dialog that appears upon gesture call
			AlertDialog.Builder builder = new AlertDialog.Builder(con);
			LayoutInflater inflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = inflater.inflate(
					R.layout.tutorial_closing_app, null);
			// One dialog is built per setPrefs call and shared by the kill and kill-all listeners.
			// It is shown only when the new value is false, and the change is still accepted.
			final AlertDialog dialog = builder
					.setView(dialogView)
					.setPositiveButton("Understood",
							new OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {}
							}).create();

			// killing gesture
			findPreference("killGesture").setOnPreferenceChangeListener(
					new OnPreferenceChangeListener() {
						public boolean onPreferenceChange(Preference p,
								Object o) {
							if (!(Boolean) o)
								dialog.show();
							return true;
						}
					});

			// kill all gesture
			if (prefs.getInt("style", 0) == 2	|| prefs.getInt("style", 0) == 0)
				findPreference("killAllGesture").setOnPreferenceChangeListener(
						new OnPreferenceChangeListener() {
							public boolean onPreferenceChange(Preference p,
									Object o) {
								if (!(Boolean) o)
									dialog.show();
								return true;
							}
						});

			// opening the sidebar
			if (prefs.getInt("style", 0) == 1){
				
				findPreference("slidebar").setOnPreferenceChangeListener(
					new OnPreferenceChangeListener() {
						public boolean onPreferenceChange(Preference p,
								Object o) {
							// Any open sidebar is first closed by a broadcast limited to
							// signature-permission receivers. It is reopened through
							// Cache.openSidebar only when the new value is true.
							con.sendBroadcast(new Intent(Cache.ACTION_CLOSE_SIDEBAR), Cache.SIGNATURE_PERMISSION);
							if ((Boolean) o)
								Cache.openSidebar(con, true);
							return true;
						}
					});
				
				// In the free build only the title changes to mark a trial; this preference is not
				// disabled here.
				if (!Cache.pro)	findPreference("slidebar").setTitle("Show sidebar (trial)");
				
			}

		}

	}

	// support preferences
	public static class SupportPrefsFragment extends PreferenceFragment {

		Context con;
		SharedPreferences prefs;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			con = getActivity();
			prefs = PreferenceManager.getDefaultSharedPreferences(con);

			// con and prefs are set before this, because the listeners added by setPrefs use both.
			addPreferencesFromResource(R.xml.preferences_support);

			setPrefs();
		}

		// sets perferences
		public void setPrefs() {

			// support related
			supportStuff();

			// developer related
			developerStuff();
		}

		/**
		 * gen_report is removed from rootScreen every time this runs, before any listener is
		 * attached.
		 */
		private void supportStuff() {

			((PreferenceScreen) findPreference("rootScreen"))
					.removePreference(findPreference("gen_report"));

			// FAQ
			findPreference("faq").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							startActivity(new Intent(
									getActivity(), FAQActivity.class));
							return true;
						}
					});

			// recommended settings for running applications
			findPreference("run_rec").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							startActivity(new Intent(
									getActivity(), RecommendedSettingsActivity.class));
							return true;
						}
					});

			// swipe detection problem
			findPreference("swipe_detection").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						// Removes qpie_ll and enable_halo from gesturePrefsScreen and enables
						// sens, all looked up within this support screen.
						public boolean onPreferenceClick(Preference preference) {
							((PreferenceScreen) findPreference("gesturePrefsScreen"))
									.removePreference(findPreference("qpie_ll"));
							((PreferenceScreen) findPreference("gesturePrefsScreen"))
									.removePreference(findPreference("enable_halo"));
							findPreference("sens").setEnabled(true);
							return true;
						}
					});

			// keyboard unresponsive
			findPreference("keyboard_unresp")
					.setOnPreferenceClickListener(
							new OnPreferenceClickListener() {
								public boolean onPreferenceClick(
										Preference preference) {
									// "Reselect Keyboard" opens the system LanguageSettings
									// activity by explicit class name in a new task. "I Disabled"
									// only opens a second notice.
									new AlertDialog.Builder(con)
											.setTitle("Disable Ghost Keyboard?")
											.setMessage(
													"For using the overlay feature, Switchr requires the ghost keyboard active. You may disable it after enabling the Keyboard's Overlay Feature and removing the notification (Switchr still works). Alternatively, you need to reselect your (any) keyboard via Input Methods today and any time after, which typically fixes the problem.")
											.setPositiveButton("Reselect Keyboard",
													new OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															con.startActivity(new Intent(
																	"android.intent.action.MAIN")
																	.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
																	.addCategory(
																			"android.intent.category.LAUNCHER")
																	.setClassName(
																			"com.android.settings",
																			"com.android.settings.LanguageSettings"));
														}
													})
											.setNegativeButton("I Disabled",
													new OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															new AlertDialog.Builder(
																	con)
																	.setTitle(
																			"Sorry!")
																	.setMessage(
																			"The Ghost Keyboard serves Switchr needs, whether overlay or not. This is compulsory, for you can disabled it, but the app won't work.")
																	.setPositiveButton(
																			"|(-_-)|",
																			new OnClickListener() {
																				public void onClick(
																						DialogInterface dialog,
																						int which) {

																				}
																			})
																	.show();
														}
													}).show();
									return true;
								}
							});

			// screen unresponsive
			findPreference("screen_unresp")
					.setOnPreferenceClickListener(
							new OnPreferenceClickListener() {
								public boolean onPreferenceClick(
										Preference preference) {
									// The message text is chosen by API level: devices on 14 and
									// above get the short restart text.
									new AlertDialog.Builder(con)
											.setTitle("Please Restart Device")
											.setMessage(
													Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
													"A restart helps." :
													"Please make sure that you check the \"Launcher\" option in the applications detection panel. Otherwise, a restart-device helps.")
											.setPositiveButton("Understood",
													new OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

														}
													}).show();
									return true;
								}
							});

			// notifications removed
			findPreference("notif_remov")
					.setOnPreferenceClickListener(
							new OnPreferenceClickListener() {
								public boolean onPreferenceClick(
										Preference preference) {
									new AlertDialog.Builder(con)
											.setTitle("Fix Notifications")
											.setMessage(
													"You may disable \"Notification Panel\" & \"System UI\" from the \"Appearance\" section in Switchr!")
											.setPositiveButton("Show Apps",
													new OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Opens PinAppsActivity with BUILT_IN_OPTIONS set to
															// true. It then posts to the UI thread a reload of
															// the static content list, scrolled to the index
															// equal to the length of array_all_packageNames, and
															// shows a scroll-down notice.
															con.startActivity(new Intent(
																	con,
																	PinAppsActivity.class)
																	.putExtra(
																			Extras.BUILT_IN_OPTIONS,
																			true)
																	.addFlags(
																			Intent.FLAG_ACTIVITY_NEW_TASK));
															getActivity()
																	.runOnUiThread(
																			new Runnable() {
																				public void run() {
																					contentFragment
																							.setListAdapter();
																					contentFragment
																							.getListView()
																							.setSelection(
																									getResources()
																											.getStringArray(
																													R.array.array_all_packageNames).length);
																				}
																			});
															new AlertDialog.Builder(
																	con)
																	.setTitle(
																			"Sorry!")
																	.setMessage(
																			"Please scroll down to find the options.")
																	.setPositiveButton(
																			"|(-_-)|",
																			new OnClickListener() {
																				public void onClick(
																						DialogInterface dialog,
																						int which) {

																				}
																			})
																	.show();
														}
													})
											.setNegativeButton("I See",
													new OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

														}
													}).show();
									return true;
								}
							});

			// quit kill
			findPreference("killing_apps").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							new AlertDialog.Builder(con)
									.setTitle("Application is Killing Itself")
									.setMessage(
											"Inactive applications are killed by Android system automatically. To prevent this, use the \"always refresh\" option in application icon selection.")
									.setPositiveButton("OK",new OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
							return true;
						}
					});

			// homescreen
			findPreference("homescreen").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							con.startActivity(new Intent(
									con,
									HomeScreen.class));
							return true;
						}
					});

			// ram usage
			findPreference("ram_usage").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							// On Lollipop and above, the monitor permission is requested when
							// MemMonitor reports it disabled. The ACTION_MEM_MONITOR broadcast,
							// limited to this package, is sent in every case.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  && !MemMonitor.isEnabled(con)) {
								MemMonitor.ask(con);
							}
							con.sendBroadcast(new Intent(Cache.ACTION_MEM_MONITOR).setPackage(con.getPackageName()));
							return true;
						}
					});
			
			// texizers fix
			findPreference("iconres").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							// Inflates texizers_fix into a dialog whose Done button only closes
							// it.
							AlertDialog.Builder builder = new AlertDialog.Builder(
									con)
									.setTitle("Texizers Fix");
							LayoutInflater inflater = (LayoutInflater) con
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View textLayout = inflater.inflate(
									R.layout.texizers_fix, null);
							builder.setView(textLayout).setPositiveButton(
									"Done", new OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							builder.show();
							return true;
						}
					});

			// miui fix
			findPreference("miui").setOnPreferenceClickListener(
					new MiuiClickListener(this));

			// data clearing
			findPreference("clear_data").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference arg0) {
							// Opens the system app-details page for this app through
							// showInstalledAppDetails.
							showInstalledAppDetails(con, con.getPackageName());
							return true;
						}
					});

			// switchrs latest info
			findPreference("switchrInfo").setTitle(
					"Switchr" + (Cache.pro ? " Pro" : ""));
			// The summary is built from the versionName string resource, not from the package
			// manager.
			findPreference("switchrInfo").setSummary(
					"Version " + getResources().getString(R.string.versionName));
			findPreference("switchrInfo").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {		
						public boolean onPreferenceClick(Preference preference) {
							// If opening the mobile site throws for any reason, the desktop site
							// constant from Cache is opened instead.
							try {
								con.startActivity(new Intent(Intent.ACTION_VIEW)
										.setData(Uri
												.parse(Cache.SWITCHR_WEB_MOBILE)));
							} catch (Exception e) {
								con.startActivity(new Intent(Intent.ACTION_VIEW)
										.setData(Uri
												.parse(Cache.SWITCHR_WEB)));
							}
							return true;
						}
					});

		}

		/**
		 * Each entry opens an ACTION_VIEW intent on a Cache constant. Only instagram and
		 * google_play catch failures, and ratRev delegates to the static content fragment.
		 */
		private void developerStuff() {

			// instagram
			findPreference("instagram").setSummary("@appdev");
			findPreference("instagram").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							String url = "http://instagram.com/_u/appdev";
							try {
								// getPackageInfo throws when the package is not installed, which
								// sends control to the catch branch.
								con.getPackageManager().getPackageInfo(
										"com.instagram.android", 0);
								con.startActivity(new Intent(
										Intent.ACTION_VIEW, Uri
												.parse("http://instagram.com/_u/appdev")));
							} catch (Exception e) {
								con.startActivity(new Intent(Intent.ACTION_VIEW)
										.setData(Uri.parse(url)));
							}
							return true;
						}
					});

			// linkedin, google+, tedx, github, etc.
			findPreference("linkedin").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							con.startActivity(new Intent(Intent.ACTION_VIEW)
									.setData(Uri.parse(Cache.DEV_LINKEDIN)
											));
							return true;
						}
					});
			findPreference("google+").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							con.startActivity(new Intent(Intent.ACTION_VIEW)
									.setData(Uri.parse(Cache.DEV_GOOGLEPLUS)
											));
							return true;
						}
					});
			findPreference("tedx").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							con.startActivity(new Intent(Intent.ACTION_VIEW)
									.setData(Uri.parse(Cache.DEV_TEDX)
											));
							return true;
						}
					});
			findPreference("github").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							con.startActivity(new Intent(Intent.ACTION_VIEW)
									.setData(Uri.parse(Cache.DEV_GITHUB)
											));
							return true;
						}
					});
			findPreference("google_play").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							try {
								// Tries the market-scheme prefix from Cache joined to SWITCHR_ID.
								// On any exception it opens the web prefix with the same id.
								con.startActivity(new Intent(Intent.ACTION_VIEW)
										.setData(Uri
												.parse(Cache.DEV_GOOGLEPLAY_MOBILE + Cache.SWITCHR_ID)));
							} catch (Exception e) {
								con.startActivity(new Intent(Intent.ACTION_VIEW)
										.setData(Uri
												.parse(Cache.DEV_GOOGLEPLAY + Cache.SWITCHR_ID)));
							}
							return true;
						}
					});
			findPreference("facebook").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							con.startActivity(new Intent(Intent.ACTION_VIEW)
									.setData(Uri.parse(Cache.DEV_FACEBOOK)
											));
							return true;
						}
					});
			findPreference("ratRev").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							// Rating goes through the static content fragment, which the
							// activity's onCreate must have created.
							contentFragment.rateIt();
							return true;
						}
					});
			findPreference("xda").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							con.startActivity(new Intent(Intent.ACTION_VIEW)
									.setData(Uri.parse(Cache.DEV_XDA)
											));
							return true;
						}
					});
			findPreference("xda_me").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							con.startActivity(new Intent(Intent.ACTION_VIEW)
									.setData(Uri.parse(Cache.DEV_XDA_ME)
											));
							return true;
						}
					});
			findPreference("youtube").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							con.startActivity(new Intent(Intent.ACTION_VIEW)
									.setData(Uri.parse(Cache.DEV_YOUTUBE)
											));
							return true;
						}
					});
		}
	}

	// fragment for board
	private static Fragment getNewDslvFragment() {

		// Returns a new instance on every call. onCreate stores it in contentFragment, so the five
		// drag-sort fields are set before the pager first shows it.
		DSLVFragmentClicks f = DSLVFragmentClicks.newInstance(0, 0);

		// in the event of changing build of the list
		f.removeMode = SettingsActivity.mRemoveMode;
		f.removeEnabled = SettingsActivity.mRemoveEnabled;
		f.dragStartMode = SettingsActivity.mDragStartMode;
		f.sortEnabled = SettingsActivity.mSortEnabled;
		f.dragEnabled = SettingsActivity.mDragEnabled;

		return f;

	}

	// disables the comma-separated preferences for the free version
	private static void disableProPrefs(PreferenceFragment frag, String prefs) {
		// Does nothing in the pro build. Otherwise it splits on commas and disables each key, so
		// "a,b" disables two preferences. Empty entries are skipped, but a key missing from the
		// fragment makes findPreference return null and setEnabled throw.
		if (!Cache.pro)
			for (String s : prefs.split(",")) {
				if (s.length() > 0)
					frag.findPreference(s).setEnabled(false);
			}
	}

	// enables/disables Switchr
	private void enable(boolean enable) {
		// The flag is committed before acting, so onPause, which reads it, sees the new value.
		// Enabling calls Cache.showTriggers and sends SHOW_CODE; disabling closes every Trigger
		// window through StandOutWindow.closeAll.
		prefs.edit().putBoolean("enable", enable).commit();
		if (enable) {
			Cache.showTriggers(this);
			showTrigger(this);
		} else StandOutWindow.closeAll(this, Trigger.class);
	}

	// shows the trigger
	public static void showTrigger(Context con) {
        // The helpers below differ only in the request code sent to Trigger: SHOW_CODE here,
        // REFRESH_CODE for refresh and NOTIFICATION_CODE for hiding the notification. onPause sends
        // HIDE_CODE.
        StandOutWindow.sendData(con, Trigger.class, 0,
	               Trigger.SHOW_CODE, new Bundle(), Trigger.class,
	                0);
	}

	// refreshes the trigger
	public static void refreshTrigger(Context con) {
        StandOutWindow.sendData(con, Trigger.class, 0,
	               Trigger.REFRESH_CODE, new Bundle(), Trigger.class,
	                0);
	}

	// hides the notification
	public static void hideNotif(Context con) {
        StandOutWindow.sendData(con, Trigger.class, 0,
	               Trigger.NOTIFICATION_CODE, new Bundle(), Trigger.class,
	                0);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// On API 14 and above the receiver is registered on every resume and unregistered only in
		// onDestroy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			// finish this activity when a "kill" broadcast arrives
			LocalBroadcastManager.getInstance(this).registerReceiver(
					messageReceiver, new IntentFilter("kill"));

			// contentFragment must already exist, which onCreate ensures on this API level unless
			// it threw. SwitchrPrefsFragment is then replaced with a new instance.
			contentFragment.setListAdapter();
			switchrPrefsFragment = new SwitchrPrefsFragment();
        	// SHOW_CODE on every resume pairs with the HIDE_CODE that onPause sends.
        	showTrigger(this);
        	
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// HIDE_CODE is sent only while Switchr is enabled. enable(false) has already closed every
		// Trigger window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& prefs.getBoolean("enable", true)) {
	        StandOutWindow.sendData(this, Trigger.class,
	                0, Trigger.HIDE_CODE,
	                new Bundle(), Trigger.class, 0);
		}

	}
	
	public void onDestroy(){
		super.onDestroy();
		
		// Undoes onResume's registration and clears running, under the same API check so that both
		// calls line up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
			running = false;
		}
		
	}

	// opens the system app details screen for a package
	@SuppressLint("InlinedApi")
	public static void showInstalledAppDetails(Context con, String packageName) {
		// For package name p, the data URI is package:p, and ACTION_APPLICATION_DETAILS_SETTINGS
		// opens the system details screen for that package.
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", packageName, null);
		intent.setData(uri);
		con.startActivity(intent);
	}

	// dob is expected as dd/mm/yyyy
	public static int getAge(String dob) {
	
		// Returns -1 for null or for strings shorter than 10 characters. Fixed substrings read the
		// day from 0-2, the month from 3-5 and the year from 6-10, so the separator characters are
		// never checked, and non-digits in those ranges throw NumberFormatException.
		int age = -1;
	
		if (dob != null && dob.length() >= 10) {
		
			int yearDOB = Integer.parseInt(dob.substring(6,10));
			int monthDOB = Integer.parseInt(dob.substring(3,5));
			int dayDOB = Integer.parseInt(dob.substring(0,2));
			
			int thisYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));
			int thisMonth = Integer.parseInt(new SimpleDateFormat("MM").format(new Date()));
			int thisDay = Integer.parseInt(new SimpleDateFormat("dd").format(new Date()));
			
			// Starts from the difference in years. For example, with a birth month of 8 and a
			// current month of 3 twenty-four years later, this gives 24, and the month check below
			// lowers it to 23.
			age = thisYear - yearDOB;
			
			if (thisMonth < monthDOB) {
				age--;
			}
			
			// In the birth month itself, one year is subtracted only when the current day is still
			// before the birth day.
			if (thisMonth == monthDOB && thisDay < dayDOB) {
				age--;
			}
			
		}
		
		return age;
		
	}
	
}
