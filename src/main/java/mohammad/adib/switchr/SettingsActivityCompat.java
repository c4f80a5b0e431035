/*
 * A preference screen that edits the swipe switcher's settings and passes changes on to the
 * SwipeDetector floating window. onCreate loads one of two preference layouts, chosen by the
 * stored "style" int, and then attaches listeners. Those listeners save values, show explanation
 * dialogs, open other activities, or send command codes to the detector through
 * StandOutWindow.sendData. Cache.pro decides which preferences stay enabled, which summaries are
 * shown and whether the pro category is removed. While the screen is in front, onResume shows the
 * detector and onPause hides it. A local "kill" broadcast closes the screen.
 */
package mohammad.adib.switchr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.io.File;

import mohammad.adib.switchr.compat.StyleChooserCompat;
import mohammad.adib.switchr.tutorial.TutorialActivity;
import mohammad.adib.switchr.util.Cache;

import wei.mark.standout.StandOutWindow;

@SuppressWarnings("deprecation")
public class SettingsActivityCompat extends PreferenceActivity {

	/**
	 * Default shared preferences. onCreate assigns this before it attaches any listener, so every
	 * handler below can read and write through it.
	 */
	private SharedPreferences prefs;
	
	/**
	 * Registered in onResume for local broadcasts with the action "kill", and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SettingsActivityCompat.this.finish(); // Close the activity, since the app is being closed
		}
	};
	
	/**
	 * Enables the General preferences that depend on the "enable" switch. Each one needs checked
	 * to be true. side and vibrate also need Cache.pro, and margins stays off while
	 * SwipeDetector.bottom is set. For example, with a non-pro user and checked true, only margins
	 * (if not bottom) and sensitivity become enabled.
	 */
	public void applyGeneralPrefs(boolean checked){
		try{
			findPreference("side").setEnabled(Cache.pro && checked);
			findPreference("margins").setEnabled(!SwipeDetector.bottom && checked);
			findPreference("sensitivity").setEnabled(checked);
			findPreference("vibrate").setEnabled(Cache.pro && checked);
		}catch(Exception e){}
	}
	
	// Whether this activity has been created
	public static boolean running = false;
	
	/**
	 * Runs in this order: load the layout, check the key version, attach listeners, adjust the UI
	 * for pro and style, disable pro-only preferences, and finally redirect to the style chooser
	 * or the tips.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before any other work, so other code that reads the static flag sees this activity
		// as created.
		running = true; // Indicate that this activity is active
		super.onCreate(savedInstanceState);
		
		// Style 0 loads the flow layout and any other value loads the slide layout. Later key
		// lookups that exist in only one layout, such as cfx or live, are guarded by the same
		// style test.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Use different menu items based on style chosen
		addPreferencesFromResource(prefs.getInt("style", 0)==0 ? R.xml.preferences_flow : R.xml.preferences_slide);
		
		// Version Check
		if(Cache.proVersion>0 && Cache.proVersion<Cache.proVersionReal){
			// Shown only when a key is installed (proVersion above 0) but is older than
			// proVersionReal. For example, 0 means no key and no dialog, while 2 against 3 shows
			// it. Because the dialog is not cancelable, it can only be closed through its button,
			// which opens the store page.
			new AlertDialog.Builder(this)
			.setTitle("Update Pro Key")
			.setMessage("Please update Switchr Pro Key to the latest version!")
			.setPositiveButton("Free Update", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=mohammad.adib.switchr.pro")));
				}
			}).setCancelable(false).show();
		}
		
		// General Category
		findPreference("enable").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			// Android calls this before the new value is saved, so the handler passes newValue on
			// instead of reading "enable" back from prefs. Returning true lets the value be saved.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean checked = (Boolean) newValue;
				if(checked){
					// The window is created first and then told to show itself with SHOW_CODE.
					StandOutWindow.show(SettingsActivityCompat.this, SwipeDetector.class, StandOutWindow.DEFAULT_ID);
					showSwipeDetector();
				}else{
					StandOutWindow.closeAll(SettingsActivityCompat.this, SwipeDetector.class);
				}
				// Keeps the dependent preferences in step with the switch at once, before the
				// value has been saved.
				applyGeneralPrefs(checked);
				return true;
			}
		});
		// At startup the stored value is used, and an unset "enable" counts as off here.
		applyGeneralPrefs(prefs.getBoolean("enable", false));
		
		// Final so the click listener's anonymous class can read it.
		final int apiLevel = Build.VERSION.SDK_INT;
		findPreference("notification").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// A root su binary on API 14 or later offers to remove the notification. Otherwise
				// the branch follows the API level: 18 and up only explains, 16–17 opens the app
				// details page, and below 16 only explains.
				if(isDeviceRooted() && apiLevel>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){ // Rooted (or Super-User...) Version
					new AlertDialog.Builder(SettingsActivityCompat.this)
					.setTitle("Notification")
					.setMessage("Switchr must use a foreground notification in order to keep the service alive.\n\nWould you like to remove the foreground notification using root priviledges?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The choice is saved before hideNotif sends NOTIFICATION_CODE, so the
							// saved "root" value is already true when that command goes out.
							prefs.edit().putBoolean("root", true).commit();
							hideNotif();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit().putBoolean("root", false).commit();
						}
					}).show();
				}else{ // No Root
					if(apiLevel>=Build.VERSION_CODES.JELLY_BEAN_MR2){ // 4.3+
						new AlertDialog.Builder(SettingsActivityCompat.this)
						.setTitle("Notification")
						.setMessage("The foreground notification serves to prevent Android from killing Switchr in low memory situations.\n\n"
								+ "Unfortunately, on Android 4.3, foreground notifications can no longer be hidden as a security feature implemented by Google.\n\n"
								+ "However, the notification can be hidden on rooted devices.")
								.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
					}else if(apiLevel>=Build.VERSION_CODES.JELLY_BEAN){ // 4.1
						new AlertDialog.Builder(SettingsActivityCompat.this)
						.setTitle("Notification")
						.setMessage("The notification prevents Android from killing Switchr in low memory situations.\n\nOn Android 4.1+ devices, it can be disabled via the App Info.")
						.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								showInstalledAppDetails("mohammad.adib.switchr");
							}
						}).show();
					}else{ // Other pre-4.1
						new AlertDialog.Builder(SettingsActivityCompat.this)
						.setTitle("Notification")
						.setMessage("Android requires a notification for foreground services such as Switchr in order to prevent them from being killed in low memory situations.")
						.setPositiveButton("Understood", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					}
				}
				return true;
			}
		});

		findPreference("margins").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Which command is sent (PARTIAL_HIDE_CODE or FULL_SHOW_CODE) depends on whether the
				// detector is currently fully shown.
				if(SwipeDetector.fullyShown){
					StandOutWindow.sendData(SettingsActivityCompat.this, SwipeDetector.class, StandOutWindow.DEFAULT_ID, SwipeDetector.PARTIAL_HIDE_CODE, new Bundle(), SwipeDetector.class, StandOutWindow.DEFAULT_ID);
				}else{
					StandOutWindow.sendData(SettingsActivityCompat.this, SwipeDetector.class, StandOutWindow.DEFAULT_ID, SwipeDetector.FULL_SHOW_CODE, new Bundle(), SwipeDetector.class, StandOutWindow.DEFAULT_ID);
				}
				return true;
			}
		});
		
		findPreference("indicator").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Sends the same REFRESH_CODE that refreshSwipeDetector() uses.
				StandOutWindow.sendData(SettingsActivityCompat.this, SwipeDetector.class, StandOutWindow.DEFAULT_ID, SwipeDetector.REFRESH_CODE, new Bundle(), SwipeDetector.class, StandOutWindow.DEFAULT_ID);
				return true;
			}
		});
		
		// Sensitivity
		((SeekBarPreference) findPreference("sensitivity")).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				refreshSwipeDetector();
				return true;
			}
		});
		// For non-pro users the side summary is replaced and the indicator is unchecked.
		// CheckBoxPreference.setChecked also saves false as the stored value.
		if(!Cache.pro){
			((ListPreference) findPreference("side")).setSummary("Specify which edge (left/right/bottom) of the screen triggers Switchr");
			((CheckBoxPreference) findPreference("indicator")).setChecked(false);
		}
		
		((ListPreference) findPreference("side")).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Tells the detector about the edge change (HIDE_CODE, also sent from onPause), then
				// shows it again. ListPreference values are strings, so "2" is compared as a
				// string. It selects the bottom edge, which warns the user and disables margins,
				// matching the SwipeDetector.bottom check in applyGeneralPrefs.
				StandOutWindow.sendData(SettingsActivityCompat.this, SwipeDetector.class, StandOutWindow.DEFAULT_ID, SwipeDetector.HIDE_CODE, new Bundle(), SwipeDetector.class, StandOutWindow.DEFAULT_ID);
				showSwipeDetector();
				if(newValue.equals("2")){
					new AlertDialog.Builder(SettingsActivityCompat.this)
					.setTitle("Bottom Edge")
					.setMessage("This could get in the way of the keyboard's spacebar.\n\nPlease keep the sensitivity low.")
					.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					}).show();
					findPreference("margins").setEnabled(false);
				}else{
					findPreference("margins").setEnabled(true);
				}
				return true;
			}
		});
		
		((ListPreference) findPreference("appType")).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			// Switching to "1" (running apps) in flow style with pro sets the tips flag. The
			// handler then restarts the settings screen with a fade so the layout is rebuilt for
			// the new mode, and returns true so the value is still saved.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if(((String)newValue).equals("1") && Cache.pro && prefs.getInt("style", 0)==0){
					SettingsActivity.showTipsFlag = true; // Show tips screen next time
				}
				// Refresh Preferences Activity
				Context con = getApplicationContext();
				// The application context is taken before finish so the new activity can start
				// from a context that does not belong to the finishing screen.
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				startActivity(new Intent(con, SettingsActivity.class));
				return true; // Save the change
			}
		});
		
		// Lists category
		findPreference("blacklist").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// BWActivity reads this static field to decide which list to edit, so it has to be
				// set before startActivity.
				BWActivity.bwlist = "blacklist";
				startActivity(new Intent(SettingsActivityCompat.this, BWActivity.class));
				return true;
			}
		});
		findPreference("whitelist").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				BWActivity.bwlist = "whitelist";
				startActivity(new Intent(SettingsActivityCompat.this, BWActivity.class));
				return true;
			}
		});
		
		// Advanced category
		findPreference("clear_data").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(SettingsActivityCompat.this)
				.setTitle("Clear App Data")
				.setMessage("All settings will be restored to their default state and the app will be restarted.")
				.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().clear().commit();
						StandOutWindow.closeAll(SettingsActivityCompat.this, SwipeDetector.class);
						// Launch a new instance of the app after 1 second
						new Handler().postDelayed(new Runnable(){
							public void run(){
								startActivity(new Intent(SettingsActivityCompat.this, MainActivity.class));
							}
						}, 1000);
						finish();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				}).show();
				return true;
			}
		});
		
		// A warning appears only when the option is being turned on. If "fast" is set or unset, a
		// short toast is shown; if it is saved as false, a dialog is shown. Either way the handler
		// returns true, so the value is always saved.
		findPreference("live").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean checked = (Boolean) newValue;
				if(checked){
					if(prefs.getBoolean("fast", true)){
						Toast.makeText(SettingsActivityCompat.this, "This feature may not function properly.", Toast.LENGTH_SHORT).show();
					}else{
						new AlertDialog.Builder(SettingsActivityCompat.this)
						.setTitle("Warning")
						.setMessage("Switchr has determined that your device may not be up to speed. Use of this feature is discouraged as it might not function properly.")
						.setPositiveButton("Try it anyway", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
					}
				}
				return true;
			}
		});
		
		// Change the style
		findPreference("style").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The chooser is opened and this screen finishes. The chooser is then responsible
				// for returning to settings with the new style.
				Intent i = new Intent(SettingsActivityCompat.this, StyleChooserCompat.class);
				startActivity(i);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
				return true;
			}
		});
		
		// Link to Pro on Google Play
		findPreference("switchrPro").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				openSwitchrPro();
				return true;
			}
		});
		
		findPreference("maxTasks").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			// Rejects values below 2 by returning false, which keeps the old stored value. For
			// example, "1" shows the toast and nothing changes, while "5" is saved.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean ret = false;
				if(Integer.parseInt((String) newValue)<2){
					Toast.makeText(SettingsActivityCompat.this, "At least 2 tasks must be shown", Toast.LENGTH_SHORT).show();
				}else{
					ret = true;
				}
				return ret; // Only save valid values
			}
		});
		
		// If style is flow
		if(prefs.getInt("style", 0)==0){
			// Effects menu option
			if(!Cache.pro){
				// Only non-pro users in flow style get this upsell dialog. In every other case the
				// preference keeps the behaviour its layout gives it.
				findPreference("cfx").setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						new AlertDialog.Builder(SettingsActivityCompat.this)
						.setTitle("CoverFlow Effects")
						.setMessage("CoverFlow Effects are amazing! They let you customize every aspect of the CoverFlow animation from fading to icon size and rotation.\n\nPurchase Switchr Pro to unlock this feature and give it a try!")
						.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								openSwitchrPro();
							}
						}).setCancelable(false).show();
						return true;
					}
				});
			}
		}
		
		// Pro users lose the whole proCat category. Non-pro users see a summary about the 5-task
		// limit.
		if(!Cache.pro){
			findPreference("maxTasks").setSummary("Limited to 5 tasks. Upgrade to Pro to unlock more options!");
		}else{
			getPreferenceScreen().removePreference(findPreference("proCat"));
		}
		
		// Hide some gesture stuff
		if(prefs.getInt("style", 0)==0){
			if(prefs.getString("appType", "0").equals("0")){ // recents
				((PreferenceScreen)findPreference("gestureCat")).removePreference(findPreference("killGesture"));
				((PreferenceScreen)findPreference("gestureCat")).removePreference(findPreference("killAllGesture"));
				((PreferenceScreen)findPreference("gestureCat")).removePreference(findPreference("vibrateGesture"));
				if(!Cache.pro){
					findPreference("gestureSupport").setSummary("To enable gestures, purchase Switchr pro and change the switching mode to running apps.");
				}
			}else{
				((PreferenceScreen)findPreference("gestureCat")).removePreference(findPreference("gestureSupport"));
			}
		}else{
			if(prefs.getString("appType", "0").equals("0")){ // recents
				findPreference("killGesture").setEnabled(false);
				findPreference("killGesture").setSummary("Recent apps cannot be closed. To enable this, change the switching mode to running apps instead");
			}
		}
		
		// All listeners, including the FAQ handlers, are attached before the redirect checks
		// below. The screen is fully set up even if it finishes right away.
		faqStuff();
		developerStuff();
		
		// Runs after all the enabling above, so no earlier setEnabled(true) can leave a pro-only
		// preference active. applyGeneralPrefs also gates side and vibrate on Cache.pro, so
		// toggling "enable" later does not turn them back on.
		disableProPrefs();
		
		// On a first run with no style picked, the chooser opens and this screen finishes.
		// Otherwise a pending tips flag is consumed once: it is cleared, handed to
		// TutorialActivity.showTips, and the tutorial starts.
		if(!prefs.getBoolean("stylePicked", false)){
			startActivity(new Intent(this, StyleChooserCompat.class));
			finish();
		}else if(SettingsActivity.showTipsFlag){
			SettingsActivity.showTipsFlag = false;
			TutorialActivity.showTips = true;
			startActivity(new Intent(this, TutorialActivity.class)); // Show tips
		}
	}
	
	/**
	 * Builds a comma-separated key list: shared keys plus flow-only or slide-only keys, chosen by
	 * style. For non-pro users it disables each key in the list. Every listed key must exist in
	 * the loaded layout, because findPreference's result is used without a null check.
	 */
	private void disableProPrefs(){
		String prefs2d = "indicator,appType,side,vibrate,blacklist,whitelist,maxTasks,"+
				(prefs.getInt("style", 0)==0 ? "live,homeOption,gestureCat,opacity,iconSize,maxAngle,maxFade,maxZoom,spacing2" : "gestureCat,funcCat,opacity_slide,flat");
		if(!Cache.pro){
			for(String pref : prefs2d.split(",")){
				findPreference(pref).setEnabled(false);
			}
		}
	}
	
	/**
	 * Tries the store app's market URI first. When no activity can handle it,
	 * ActivityNotFoundException is thrown and the web URI is used instead.
	 */
	private void openSwitchrPro(){
		try{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=mohammad.adib.switchr.pro")));
		}catch(ActivityNotFoundException e){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=mohammad.adib.switchr.pro")));
		}
	}
	
	private void faqStuff(){
		// Final alias of this activity, used as the context by the anonymous dialog and listener
		// classes below.
		final Context compat = SettingsActivityCompat.this;
		findPreference("run_rec").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat)
				.setTitle("Running vs. Recent Apps")
				.setMessage("Running apps are apps that are currently running in the foreground. " +
						"Recent apps are apps that have been opened by the user at some point in time, but may not still be running. " +
						"Switchr displays the recent apps by default.\n\n" +
						"Recent apps cannot be cleared using Switchr, as Android does not permit doing so.")
						.setPositiveButton("Understood", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
				return true;
			}
		});
		findPreference("swipe_detection").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat)
				.setTitle("Swipe Detection")
				.setMessage("On some devices, the default width of the swipe detector may not be large enough. This can be due to thick cases or device bezels.\n\n" +
						"The proper procedure: Try swiping in from the OUTSIDE of the screen, into it.\n\n" +
						"If that does not work, attempt to fix the problem automatically.")
						.setPositiveButton("Attempt Fix", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Raises sensitivity by half and clamps the result to 16–40. For
								// example, 16 becomes 24, 30 becomes 45 and is clamped to 40, and
								// 10 becomes 15 and is raised to 16. The value is committed before
								// showSwipeDetector is called.
								prefs.edit().putInt("sensitivity", Math.max(16, Math.min(40, (int)((float)prefs.getInt("sensitivity", 16)*1.5)))).commit();
								showSwipeDetector();
								Toast.makeText(compat, "Swipe Detection area extended", Toast.LENGTH_SHORT).show();
							}
						}).show();
				return true;
			}
		});
		findPreference("keyboard_unresp").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat)
				.setTitle("Keyboard Responsiveness")
				.setMessage("A side of the keyboard may be unresponsive due to the swipe detector overlaping that part of the screen.\n\n" +
						"Remember, the swipe detection area is solely dedicated to Switchr, so try to keep it as slim as possible.")
						.setPositiveButton("Fix it!", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Resets start to 0 and height to 0.5, which is the 50% named in
								// the toast. Both values are committed before the detector is
								// shown again.
								prefs.edit().putFloat("start", 0).commit();
								prefs.edit().putFloat("height", 0.5f).commit();
								showSwipeDetector();
								Toast.makeText(compat, "Fix attempted. Swipe detection area reduced to 50% of the screen's height", Toast.LENGTH_LONG).show();
							}
						}).show();
				return true;
			}
		});
		findPreference("screen_unresp").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat)
				.setTitle("Screen Responsiveness")
				.setMessage("Increasing the width of the swipe detection area can cause a large part of the screen to become unresponsive. " +
						"This is because that part of the screen is dedicated solely to detecting swipes for Switchr.\n\n" +
						"Please note, that on most devices a swipe can be detected fairly reliably with the default 16dp width.")
						.setPositiveButton("Attempt Fix", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Resets sensitivity to 16, the same default that the "Attempt
								// Fix" handler above falls back to.
								prefs.edit().putInt("sensitivity", 16).commit();
								showSwipeDetector();
								Toast.makeText(compat, "Swipe Detector width set to default (16dp)", Toast.LENGTH_SHORT).show();
							}
						}).show();
				return true;
			}
		});
		findPreference("notif_remov").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat)
				.setTitle("Notification")
				.setMessage("Android requires a notification for foreground services such as Switchr in order to prevent them from being killed in low memory situations.")
				.setPositiveButton("Understood", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				}).show();
				return true;
			}
		});
		findPreference("killing_apps").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat)
				.setTitle("Closing Apps")
				.setMessage("Sometimes sliding to the "+ (prefs.getInt("style", 0)==0 ? "bottom" : "right") +
						" to close an app may not actually close it since Switchr does not have the permission to do so. " +
						"If you are a root user however, this should not be a problem, as Switchr will use root priviledges to force stop applications.")
						.setPositiveButton("Understood", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
				return true;
			}
		});
		findPreference("homescreen").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat)
				.setTitle("Launching Slowness/Lag")
				.setMessage("Using Switchr from the homescreen may take a while or more than one try to switch to another app. This is caused by the launcher wanting focus.\n\n" +
						"Try scrolling around the homescreen first and then switching, or switching from another app.")
						.setPositiveButton("Understood", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
				return true;
			}
		});
		findPreference("ram_usage").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat)
				.setTitle("RAM Usage")
				.setMessage("If you find Switchr using a significant amount of RAM (50MB+), then it is likely that a lot of apps are running in the background causing Switchr " +
						"to load all the icons and keep them in Cache. Do realize however that on modern devices with 2GB of RAM or more, that should be no issue and certainly nothing to worry about.")
						.setPositiveButton("Understood", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
				return true;
			}
		});
		findPreference("iconres").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat)
				.setTitle("Icon Resolution")
				.setMessage("Android provides Switchr with the default icons for all apps on your device. Switchr has no control over the resolution of these icons, unfortunately.")
				.setPositiveButton("Understood", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				}).show();
				return true;
			}
		});
		findPreference("miui").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat)
				.setTitle("MIUI Compatibility")
				.setMessage("To use Switchr on MIUI, you must go to the app info and enable the 'Show popup window' setting.")
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showInstalledAppDetails("mohammad.adib.switchr");
						// Opens the app details page and closes the detector windows.
						StandOutWindow.closeAll(compat, SwipeDetector.class);
					}
				}).show();
				return true;
			}
		});
		// This runs after onCreate attached its own clear_data listener. Because a preference
		// holds a single click listener, this one replaces it and is the handler that takes
		// effect. Here finish is called inside the delayed runnable, so this screen stays open for
		// the one-second wait.
		findPreference("clear_data").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat)
				.setTitle("Clear App Data")
				.setMessage("All settings will be restored to their default state and the app will be restarted.")
				.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().clear().commit();
						StandOutWindow.closeAll(compat, SwipeDetector.class);
						// Launch a new instance of the app after 1 second
						new Handler().postDelayed(new Runnable(){
							public void run(){
								finish();
								startActivity(new Intent(compat, MainActivity.class));
							}
						}, 1000);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				}).show();
				return true;
			}
		});
	}
	
	/**
	 * Attaches the developer links. Each one starts an ACTION_VIEW intent, and only the Facebook
	 * entry has a fallback.
	 */
	private void developerStuff(){
		// Developer Category
		findPreference("instagram").setSummary("@exampledev");
		findPreference("instagram").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.instagram.com/exampledev")));
				return true;
			}
		});
		
		findPreference("linkedin").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.linkedin.com/pub/exampledev/00/000/00")));
				return true;
			}
		});
		findPreference("google+").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/100000000000000000000/posts")));
				return true;
			}
		});
		findPreference("github").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/exampledev")));
				return true;
			}
		});
		findPreference("email").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// A SENDTO intent with a mailto URI and the subject preset, sent through a chooser
				// so the user picks the mail app.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts( "mailto","exampledev@mail.example", null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Switchr");
				SettingsActivityCompat.this.startActivity(Intent.createChooser(emailIntent, "Email Developer"));
				return true;
			}
		});
		findPreference("google_play").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=exampledev")));
				return true;
			}
		});
		findPreference("facebook").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// getPackageInfo throws when the app package is missing, and startActivity can
				// throw too. Either case reaches the catch, which opens the web profile in a
				// browser.
				try { // URLs for Facebook App and Browser
					getPackageManager().getPackageInfo("com.facebook.katana",0);
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("fb://profile/100000000000000"));
					startActivity(i);
				} catch (Exception e) {
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/exampledev"));
					startActivity(i);
				}
				return true;
			}
		});
		findPreference("xda_me").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.xda-developers.com/member.php?u=1234567")));
				return true;
			}
		});
		findPreference("youtube").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/exampledev")));
				return true;
			}
		});
	}
	
	// Send show command to the Swipe Detector
	public void showSwipeDetector(){
		// Sends SHOW_CODE to the default window id. The FAQ fixes commit their pref changes before
		// calling this.
		StandOutWindow.sendData(this, SwipeDetector.class, StandOutWindow.DEFAULT_ID, SwipeDetector.SHOW_CODE, new Bundle(), SwipeDetector.class, StandOutWindow.DEFAULT_ID);
	}
	
	// Send refresh command for swipe detector
	public void refreshSwipeDetector(){
		StandOutWindow.sendData(this, SwipeDetector.class, StandOutWindow.DEFAULT_ID, SwipeDetector.REFRESH_CODE, new Bundle(), SwipeDetector.class, StandOutWindow.DEFAULT_ID);
	}
	
	public void hideNotif(){
		// Sends NOTIFICATION_CODE to the detector. It is called only after "root" has been
		// committed as true.
		StandOutWindow.sendData(this, SwipeDetector.class, StandOutWindow.DEFAULT_ID, SwipeDetector.NOTIFICATION_CODE, new Bundle(), SwipeDetector.class, StandOutWindow.DEFAULT_ID);
	}
	
	@Override
	public void onResume() {
		// Whenever the screen comes back to the front, the detector is shown again. This pairs
		// with the HIDE_CODE that onPause sends.
		super.onResume();
		showSwipeDetector();
		// Finish when a "kill" local broadcast arrives, also while paused; the registration of an
		// earlier resume is replaced, and onDestroy removes it.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("kill"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Sends HIDE_CODE only while "enable" reads true. An unset pref counts as true here.
		if(prefs.getBoolean("enable", true)){
			StandOutWindow.sendData(this, SwipeDetector.class, StandOutWindow.DEFAULT_ID, SwipeDetector.HIDE_CODE, new Bundle(), SwipeDetector.class, StandOutWindow.DEFAULT_ID);
		}
	}
	
	/**
	 * Returns true if an su file exists at either of the two system paths, and false otherwise.
	 */
	public static final boolean isDeviceRooted() {
		return new File("/system/bin/su").isFile()
				|| new File("/system/xbin/su").isFile();
	}
	
	@SuppressLint("InlinedApi")
	public void showInstalledAppDetails(String packageName) {
		// Opens the system app details page for the given package, using a "package:" URI with the
		// details-settings action.
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", packageName, null);
		intent.setData(uri);
		startActivity(intent);
	}
}
