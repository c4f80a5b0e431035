/*
 * Builds the settings screen from one of two preference XML resources, chosen by the stored
 * "style" integer, and attaches click and change listeners to preference keys. Most listeners
 * start another activity, open an AlertDialog, or send a numbered message to window 0 of the
 * Trigger floating window through StandOutWindow; showTrigger, refreshTrigger and hideNotif wrap
 * those messages. State lives in the default SharedPreferences held in prefs, plus static fields
 * on Cache, SettingsActivity, BWActivity and TutorialActivity that this class reads or sets. The
 * lifecycle pairs a SHOW_CODE message on resume with a HIDE_CODE message on pause, and a local
 * "kill" broadcast closes the screen.
 */
package mohammad.adib.switchr.compat;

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
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import mohammad.adib.switchr.BWActivity;
import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.MainActivity;
import mohammad.adib.switchr.R;
import mohammad.adib.switchr.SettingsActivity;
import mohammad.adib.switchr.app.PinAppsActivity;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.trigger.TriggerEditorActivity;
import mohammad.adib.switchr.tutorial.TutorialActivity;

import wei.mark.standout.StandOutWindow;

public class SettingsActivityCompat extends PreferenceActivity {
	/**
	 * Default shared preferences, assigned in onCreate before any listener is attached; every
	 * listener and onPause read and write through it, so they rely on onCreate having run first.
	 */
	private SharedPreferences prefs;
	
	/**
	 * Static flag set to true at the start of onCreate, so other classes can read it without
	 * holding a reference to this activity.
	 */
	public static boolean running = false;

	/**
	 * Keeps the trigger-related preferences in step with the "enable" switch: "margins" follows
	 * the switch alone, while "indicator" and "vibrate" also need Cache.pro. For example, with the
	 * switch on and Cache.pro false, only "margins" is enabled.
	 */
	public void applyGeneralPrefs(boolean isChecked){
		findPreference("margins").setEnabled(isChecked);
		findPreference("indicator").setEnabled(Cache.pro && isChecked);
		findPreference("vibrate").setEnabled(Cache.pro && isChecked);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		running = true;
		int apiLevel = Build.VERSION.SDK_INT;

		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored style of 0 loads the flow layout and any other value loads the slide layout;
		// later code looks up keys that exist only in one of them, which is why the "slidebar",
		// "cfx" and "killAllGesture" blocks test the same style value.
		addPreferencesFromResource(prefs.getInt("style",0)==0?R.xml.preferences_flow:R.xml.preferences_slide);

		// The dialog appears only when a pro key is present (proVersion above 0) but older than
		// proVersionReal. It cannot be cancelled, and its only button opens the store page.
		if(Cache.proVersion>0 && Cache.proVersion<Cache.proVersionReal){
			new AlertDialog.Builder(this)
			.setTitle("Update Pro Key")
			.setMessage("Please update Switchr Pro Key to the latest version!")
			.setPositiveButton("Free Update", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					openSwitchrPro();
				}
			})
			.setCancelable(false)
			.show();
		}

		findPreference("enable").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			// Turning the switch on shows Trigger window 0 and then sends it SHOW_CODE; turning it
			// off closes every Trigger window. Returning true lets the new value be stored.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean isChecked = (Boolean) newValue;
				if (isChecked) {
					StandOutWindow.show(SettingsActivityCompat.this, Trigger.class, 0);
					showTrigger();
				}

				else {
					StandOutWindow.closeAll(SettingsActivityCompat.this, Trigger.class);
				}
				applyGeneralPrefs(isChecked);
				return true;
			}
		});
		// Sets the enabled state once from the stored value, where a missing key counts as off;
		// after that the change listener above keeps the state in step.
		applyGeneralPrefs(prefs.getBoolean("enable",false));

		findPreference("notification").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Branches are tried in order, so root is offered only from ICE_CREAM_SANDWICH up.
				// A rooted device below that level, or an unrooted one, falls through to the API
				// checks: JELLY_BEAN_MR2 and up gets an explanation only, JELLY_BEAN gets a link
				// to app details, and anything older gets a plain notice.
				if(isDeviceRooted() && apiLevel>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					new AlertDialog.Builder(SettingsActivityCompat.this).setTitle("Notification")
					.setMessage("Switchr must use a foreground notification in order to keep the service alive.\n\nWould you like to remove the foreground notification using root priviledges?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The "root" choice is committed before NOTIFICATION_CODE is sent, so
							// the choice is already stored when the Trigger window handles that
							// message.
							prefs.edit().putBoolean("root", true).commit();
							hideNotif();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit().putBoolean("root", false).commit();
						}
					})
					.show();
				}
				else if(apiLevel>=Build.VERSION_CODES.JELLY_BEAN_MR2){
					new AlertDialog.Builder(SettingsActivityCompat.this).setTitle("Notification")
					.setMessage("The foreground notification serves to prevent Android from killing Switchr in low memory situations.\n\n"+
							"Unfortunately, on Android 4.3, foreground notifications can no longer be hidden as a security feature implemented by Google.\n\n"+
							"However, the notification can be hidden on rooted devices.")
							.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							})
							.show();
				}
				else if(apiLevel>=Build.VERSION_CODES.JELLY_BEAN){
					new AlertDialog.Builder(SettingsActivityCompat.this).setTitle("Notification")
					.setMessage("The notification prevents Android from killing Switchr in low memory situations.\n\n"+
							"On Android 4.1+ devices, it can be disabled via the App Info.")
							.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									showInstalledAppDetails("mohammad.adib.switchr");
								}
							})
							.show();
				}
				else{
					new AlertDialog.Builder(SettingsActivityCompat.this).setTitle("通知")
							.setMessage("Android 系统需要前台通知服务以防止进程在低内存情况下被终止，如任务切换."
									)
									.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}
									})
									.show();
				}
				return true;
			}
		});

		findPreference("margins").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(SettingsActivityCompat.this, TriggerEditorActivity.class));
				return true;
			}
		});
		
		
		findPreference("content").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(SettingsActivityCompat.this, PinAppsActivity.class));
				return true;
			}
		});

		findPreference("indicator").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// This sends the same REFRESH_CODE message as refreshTrigger().
				StandOutWindow.sendData(SettingsActivityCompat.this, Trigger.class, 0, Trigger.REFRESH_CODE, new Bundle(), Trigger.class, 0);
				return true;
			}
		});
		
		// For users without pro, the indicator checkbox is forced off; setChecked also writes
		// false to the preference, so a value stored earlier is overwritten.
		if(!Cache.pro)
			((CheckBoxPreference) findPreference("indicator")).setChecked(false);

		findPreference("blacklist").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// BWActivity reads which list to edit from this static field rather than from an
				// Intent extra, so the field must be set before startActivity is called.
				BWActivity.bwlist="blacklist";
				startActivity(new Intent(SettingsActivityCompat.this, BWActivity.class));
				return true;
			}
		});
		findPreference("whitelist").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				BWActivity.bwlist="whitelist";
				startActivity(new Intent(SettingsActivityCompat.this, BWActivity.class));
				return true;
			}
		});
		findPreference("clear_data").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(SettingsActivityCompat.this).setTitle("Clear App Data")
				.setMessage("All settings will be restored to their default state and the app will be restarted.")
				.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().clear().commit();
						StandOutWindow.closeAll(SettingsActivityCompat.this, Trigger.class);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								startActivity(new Intent(SettingsActivityCompat.this, MainActivity.class));
							}
						}, 1000);
						finish();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.show();
				return true;
			}
		});

		// Only the slide layout for users without pro gets this listener. It shows an upsell
		// dialog and returns false, so the change is rejected and the stored value stays as it
		// was.
		if(prefs.getInt("style",0)==1 && !Cache.pro){
			findPreference("slidebar").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View v = inflater.inflate(R.layout.tutorial_sidebar, null);
					new AlertDialog.Builder(SettingsActivityCompat.this)
					.setView(v)
					.setIcon(R.drawable.ic_launcher)
					.setPositiveButton("Get Pro", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							openSwitchrPro();
						}
					})
					.setNegativeButton("Awesome!", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.show();
					return false;
				}
			});
			findPreference("slidebar").setTitle("Show sidebar (trial)");
		}

		findPreference("live").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean isChecked = (Boolean) newValue;
				// The warning depends on the stored "fast" flag, and a missing flag counts as
				// fast. The listener always returns true, so the new value is saved whether a
				// toast or a dialog was shown.
				if(isChecked){

					if(prefs.getBoolean("fast", true)){
						Toast.makeText(SettingsActivityCompat.this, "This feature may not function properly.", Toast.LENGTH_SHORT).show();
					}
					else{
						new AlertDialog.Builder(SettingsActivityCompat.this).setTitle("Warning")
						.setMessage("Switchr has determined that your device may not be up to speed. Use of this feature is discouraged as it might not function properly.")
						.setPositiveButton("Try it anyway", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which){

							}
						}).show();
					}
				}
				return true;
			}
		});

		findPreference("style").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Opens the style chooser with a fade and finishes this screen. The chooser then
				// decides which XML this activity loads the next time it is created.
				Intent i = new Intent(SettingsActivityCompat.this, StyleChooserCompat.class);
				startActivity(i);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
				return true;
			}
		});

		findPreference("switchrPro").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				openSwitchrPro();
				return true;
			}
		});

		// The "cfx" upsell is wired only for the flow style without pro. In every other case the
		// whole "proCat" category is removed from the screen instead.
		if(prefs.getInt("style",0)==0 && !Cache.pro){
			findPreference("cfx").setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference){
					new AlertDialog.Builder(SettingsActivityCompat.this).setTitle("CoverFlow Effects")
					.setMessage("CoverFlow Effects are amazing! They let you customize every aspect of the CoverFlow animation from fading to icon size and rotation.\n\nPurchase Switchr Pro to unlock this feature and give it a try!")
					.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							openSwitchrPro();
						}
					})
					.setCancelable(false)
					.show();
					return true;
				}
			});
		}
		else{
			getPreferenceScreen().removePreference(findPreference("proCat"));
		}

		// One dialog instance is built here and shared by both gesture listeners below, so it is
		// inflated once however many times it is shown.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.tutorial_closing_app, null);
		final AlertDialog dialog1 = builder.setView(v).setPositiveButton("Understood", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the "Understood" button commits closeWarning. Dismissing the dialog any
				// other way leaves the flag false, so the dialog appears again the next time a
				// gesture is turned on.
				prefs.edit().putBoolean("closeWarning", true).commit();
				prefs.edit().putBoolean("runningIndicators", true).commit();
			}
		}).create();

		findPreference("killGesture").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The warning is shown only when the gesture is turned on and has not been
				// acknowledged before. Turning it off never shows it, and returning true always
				// stores the new value.
				if((Boolean)newValue && !prefs.getBoolean("closeWarning", false))
					dialog1.show();
				return true;
			}
		});
		if(prefs.getInt("style",0)==0){
			findPreference("killAllGesture").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if((Boolean)newValue && !prefs.getBoolean("closeWarning", false))
						dialog1.show();
					return true;
				}
			});
		}

		// These calls come after all the listeners in onCreate, so disableProPrefs has the final
		// say on the enabled state of the pro keys it lists.
		faqStuff();
		developerStuff();
		disableProPrefs();

		// No style chosen yet: let the user pick one first
		if(!prefs.getBoolean("stylePicked", false)){
			startActivity(new Intent(this, StyleChooserCompat.class));
			finish();
		}

		else if(SettingsActivity.showTipsFlag){
			// The flag is cleared before the tutorial starts, so the tips open only once per time
			// the flag is set.
			SettingsActivity.showTipsFlag = false;
			TutorialActivity.showTips=true;
			startActivity(new Intent(this,TutorialActivity.class));
		}

	}
	
	/**
	 * Builds a comma-separated key list: four common keys, whose trailing comma joins them to the
	 * style-specific part, plus nine flow keys or five slide keys. Without pro, each of those keys
	 * is disabled, for example 13 keys in the flow style. With pro, nothing is changed.
	 */
	private void disableProPrefs(){
		String disabledPrefs = "indicator,vibrate,blacklist,whitelist,";
		disabledPrefs+= (prefs.getInt("style",0)==0)?
		"live,homeOption,gestureScn,opacity,iconSize,maxAngle,maxFade,maxZoom,spacing2":
			"gestureScn,slidebarOnly,live,opacity_slide,appearance";
		if(!Cache.pro)
			for(String pref: disabledPrefs.split(","))
					findPreference(pref).setEnabled(false);
	}

	/**
	 * Tries the store's market scheme first; if no installed activity handles it,
	 * ActivityNotFoundException triggers a retry with the web address of the same listing.
	 */
	private void openSwitchrPro() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=mohammad.adib.switchr.pro")));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=mohammad.adib.switchr.pro")));
		}
	}

	private void faqStuff() {
		// Keeps a Context reference under a short name so the nested anonymous listeners can build
		// dialogs and toasts without qualifying this.
		final Context compat = this;
		findPreference("run_rec").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat).setTitle("Running vs. Recent Apps").setMessage(
				"Running apps are apps that are currently "
				+"running in the foreground. Recent apps are apps that"+
						" have been opened by the user at some point in time, but may not still be running. Switchr"+
						" displays the recent apps by default.\n\nRecent apps cannot be cleared using Switchr, as Android"+
				" does not permit doing so.").setPositiveButton("Understood", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
				return true;
			}
		});

		findPreference("swipe_detection").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat).setTitle("Swipe Detection")
				.setMessage("On some devices, the default width of the swipe detector may not be large enough. This can be due to"+
						" thick cases or device bezels.\n\nThe proper procedure: Try swiping in from the OUTSIDE of the screen, into it.\n\nIf that"+
				" does not work, attempt to fix the problem automatically.").setPositiveButton("Attempt Fix", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Scales the stored width by 1.5 and clamps it to 16..40, with a default
						// of 16. Traced: 16 becomes 24, 24 becomes 36, 36 gives 54 and is capped
						// at 40, and a stored 5 gives 7 and is raised to 16.
						prefs.edit().putInt("sensitivity", Math.max(16,Math.min(40, (int) (prefs.getInt("sensitivity", 16) * 1.5)))).commit();
						// Sends SHOW_CODE to Trigger window 0 after the new value is committed, so
						// the window is messaged after the change is stored.
						showTrigger();
						Toast.makeText(compat, "Swipe Detection area extended", Toast.LENGTH_SHORT).show();
					}
				}).show();
				return true;
			}
		});

		findPreference("keyboard_unresp").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat).setTitle("Keyboard Responsiveness")
				.setMessage("A side of the keyboard may be unresponsive due to the swipe detector overlaping that part of the screen.\n\nRemember, the"+
						" swipe detection area is solely dedicated to Switchr, so try to keep it as slim as possible.").setPositiveButton("Fix it!", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Writes a start of 0 and a height of 0.5 as separate commits; the
								// toast describes the result as half the screen height.
								prefs.edit().putFloat("start", 0f).commit();
								prefs.edit().putFloat("height", 0.5f).commit();
								showTrigger();
								Toast.makeText(compat, "Fix attempted. Swipe detection area reduced to 50% of the screen's height", Toast.LENGTH_LONG).show();
							}
						}).show();
				return true;
			}
		});

		findPreference("screen_unresp").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat).setTitle("Screen Responsiveness")
				.setMessage("Increasing the width of the swipe detection area can cause a large part of the screen to become unresponsive."+
						" This is because that part of the screen is dedicated solely to detecting swipes for Switchr.\n\n"+
						"Please note, that on most devices a swipe can be detected fairly reliably with the default 16dp width.")
						.setPositiveButton("Attempt Fix", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								prefs.edit().putInt("sensitivity", 16).commit();
								showTrigger();
								Toast.makeText(compat, "Swipe Detector width set to default (16dp)", Toast.LENGTH_SHORT).show();
							}
						}).show();
				return true;
			}
		});

		findPreference("notif_remov").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat).setTitle("Notification")
				.setMessage("Android requires a notification for foreground services such as Switchr in order to prevent them from being"+
						" killed in low memory situations.").setPositiveButton("Understood", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				return true;
			}
		});

		findPreference("killing_apps").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat).setTitle("Closing Apps")
				.setMessage("Sometimes closing an app may not actually close it since Switchr does not have the"+
						" permission to do so. If you are a root user however, this should not be a problem, as Switchr will"+
						" use root priviledges to force stop applications.").setPositiveButton("Understood", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				return true;
			}
		});

		findPreference("homescreen").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat).setTitle("Launching Slowness/Lag")
				.setMessage("Using Switchr from the homescreen may take a while or more than one try to switch to another"+
						" app. This is caused by the launcher wanting focus.\n\n"+
						"Try scrolling around the homescreen first and then switching, or switching from another app.").setPositiveButton("Understood", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				return true;
			}
		});

		findPreference("ram_usage").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat).setTitle("RAM Usage")
				.setMessage("If you find Switchr using a significant amount of RAM (50MB+), then it is likely that a lot of apps"+
						" are running in the background causing Switchr to load all the icons and keep them in Cache. Do realize however that"+
						" on modern devices with 2GB of RAM or more, that should be no issue and certainly nothing to worry about.").setPositiveButton("Understood", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				return true;
			}
		});

		findPreference("iconres").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat).setTitle("Icon Resolution")
				.setMessage("Android provides Switchr with the default icons for all apps on your device. Switchr has no control over the resolution of"+
						" these icons, unfortunately.").setPositiveButton("Understood", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				return true;
			}
		});

		findPreference("miui").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat).setTitle("MIUI Compatibility")
				.setMessage("To use Switchr on MIUI, you must go to the app info and enable the 'Show popup window' setting.").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens this app's system details page and closes every Trigger window at
						// the same moment.
						showInstalledAppDetails("mohammad.adib.switchr");
						StandOutWindow.closeAll(compat, Trigger.class);
					}
				}).show();
				return true;
			}
		});


		// Clears every stored preference and closes all Trigger windows at once. After a 1000 ms
		// delay, the posted task finishes this screen and starts MainActivity, which then runs
		// with an empty preference set.
		findPreference("clear_data").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(compat).setTitle("Clear App Data")
				.setMessage("All settings will be restored to their default state and the app will be restarted.")
				.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().clear().commit();
						StandOutWindow.closeAll(compat, Trigger.class);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								finish();
								startActivity(new Intent(compat, MainActivity.class));
							}
						}, 1000);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.show();
				return true;
			}
		});


	}

	/**
	 * Each listener opens an outside page through an ACTION_VIEW Intent, except "email", which
	 * goes through a chooser. None of these starts is wrapped in a try, apart from the "facebook"
	 * key.
	 */
	private void developerStuff() {
		findPreference("linkedin").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.linkedin.com/pub/example-developer")));
				return true;
			}
		});
		findPreference("google+").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/000000000000000000000/posts")));
				return true;
			}
		});
		findPreference("github").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/ExampleDeveloper")));
				return true;
			}
		});

		findPreference("email").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// ACTION_SENDTO with a mailto URI limits the choices to mail handlers. The subject
				// is passed as an extra, and createChooser makes the user pick an app every time.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto","developer@mail.example", null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Switchr");
				startActivity(Intent.createChooser(emailIntent, "Email Developer"));
				return true;
			}
		});

		findPreference("google_play").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Developer")));
				return true;
			}
		});

		findPreference("facebook").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// getPackageInfo throws when the package looked up is not installed, and the catch
				// then opens the web profile. Because the catch takes any Exception, a failed
				// start of the deep link also falls back to the web page.
				try {
					getPackageManager().getPackageInfo("com.facebook.katana", 0);
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("fb://profile/000000000000000"));
					startActivity(i);
				} catch (Exception e) {
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/ExampleDeveloper"));
					startActivity(i);
				}
				return true;
			}
		});
		findPreference("xda_me").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.xda-developers.com/member.php?u=0000000")));
				return true;
			}
		});
		findPreference("youtube").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/ExampleDeveloper")));
				return true;
			}
		});
	}

	//Trigger handlers
	public void showTrigger(){
		// Sends the SHOW_CODE message to Trigger window 0 with an empty Bundle and names Trigger
		// window 0 as the sender. The two helpers below differ only in the request code they send.
		StandOutWindow.sendData(this, Trigger.class, 0, Trigger.SHOW_CODE, new Bundle(), Trigger.class, 0);
	}
	public void refreshTrigger(){
		StandOutWindow.sendData(this, Trigger.class, 0, Trigger.REFRESH_CODE, new Bundle(), Trigger.class, 0);
	}
	public void hideNotif(){
		StandOutWindow.sendData(this, Trigger.class, 0, Trigger.NOTIFICATION_CODE, new Bundle(), Trigger.class, 0);
	}

	/**
	 * Finishes this activity on any broadcast that matches its filter. onResume registers it only
	 * for the local "kill" action, so the Intent's contents are never read.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The trigger is shown again on every resume. The "kill" receiver replaces the one of an
		// earlier resume, so a kill also closes this screen while it is paused; onDestroy removes it.
		showTrigger();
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
		// The trigger gets HIDE_CODE on every pause unless "enable" is stored as false. A missing key
		// counts as enabled here, while onCreate treats a missing key as disabled.
		if(prefs.getBoolean("enable", true)){
			StandOutWindow.sendData(this, Trigger.class, 0, Trigger.HIDE_CODE, new Bundle(), Trigger.class, 0);
		}
	}
	
	/**
	 * Reports root only when a regular file named su exists in one of two fixed system
	 * directories. Nothing is run, and other locations are not checked.
	 */
	public static final boolean isDeviceRooted() {
		return new File("/system/bin/su").isFile() || new File("/system/xbin/su").isFile();
	}

	@SuppressLint("InlinedApi")
	public void showInstalledAppDetails(String packageName) {
		    Intent intent = new Intent();
		    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		    Uri uri = Uri.fromParts("package", packageName, null);
		    intent.setData(uri);
		    startActivity(intent);
		}

}
