/*
 * Builds the settings screen for an edge swipe detector overlay and its task switcher. It loads
 * one of two preference XML layouts, chosen by the stored "style" integer, and wires a listener to
 * each preference. Most handlers either save a value and then send a request code to the floating
 * SwipeDetector window through StandOutWindow.sendData, or they open a dialog, another activity or
 * an external link. Cache.pro decides which preferences stay enabled, which ones show upgrade
 * summaries and whether the pro category is shown. The static settingsActivity and running fields
 * are shared with other code. onResume shows the detector and onPause hides it again.
 */
package mohammad.adib.switchr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import java.io.File;

import mohammad.adib.switchr.tutorial.TutorialActivity;
import mohammad.adib.switchr.util.Cache;

import wei.mark.standout.StandOutWindow;

/**
 * Deprecation warnings are suppressed because PreferenceActivity's findPreference and
 * addPreferencesFromResource are deprecated platform APIs, and this class calls them throughout.
 */
@SuppressWarnings("deprecation")
public class CompatSettingsActivity extends PreferenceActivity{

    /**
     * Set to the current instance in onCreate. The appType handler finishes and restarts the
     * screen through this reference, and the delayed clear-data task in faqStuff calls finish on
     * it.
     */
    public static PreferenceActivity settingsActivity;
    /**
     * Set true at the very start of onCreate and false after super.onDestroy. It is public and
     * static so other classes can tell whether a settings screen instance is alive.
     */
    public static boolean running = false;

    /**
     * Enables or disables the general preferences together with the master switch. "side" and
     * "vibrate" also require pro. "margins" also requires that the detector is not on the bottom
     * edge. Every call sits in one try block, so a missing key makes findPreference return null,
     * and the NullPointerException that follows skips the remaining setEnabled calls without
     * crashing the screen.
     */
    public void applyGeneralPrefs(boolean enabled) {

        try {
            findPreference("side").setEnabled(Cache.pro && enabled);
            findPreference("margins").setEnabled(!SwipeDetector.bottom && enabled);
            findPreference("sensitivity").setEnabled(enabled);
            findPreference("vibrate").setEnabled(Cache.pro && enabled);
        }
        catch (Exception e) {

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag already reads true while the rest of creation
        // runs.
        running = true;
        super.onCreate(savedInstanceState);
        settingsActivity = this;

        // A missing "style" reads as 0 and loads the flow layout. Any other stored integer loads
        // the slide layout. The keys looked up later must exist in whichever layout was loaded.
        int resid = Cache.prefs.getInt("style", 0) == 0 ? R.xml.preferences_flow : R.xml.preferences_slide;

        addPreferencesFromResource(resid);

        try {
            // getPackageInfo throws when the pro key package is not installed, and the empty catch
            // turns that into "no dialog". The GET_SIGNATURES flag does not affect the version
            // check that follows.
            PackageInfo pk = Cache.pkgMgr.getPackageInfo("com.example.switchr.pro", PackageManager.GET_SIGNATURES);
            // An installed key with versionCode 1 shows the update prompt; version 2 or later
            // shows nothing. The dialog is not cancelable, so it can only be left through its
            // button, which opens the store listing.
            if (pk.versionCode < 2) {
                new AlertDialog.Builder(this).setTitle("Update Pro Key")
                        .setMessage("Please update Switchr Pro Key to the latest version!")
                        .setPositiveButton("Free Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.switchr.pro")));
                            }
                        }).setCancelable(false).show();

            }
        }
        catch (Exception e) {

        }

        Preference enabled = findPreference("enable");

        // Listens to the master switch. Turning it on creates the overlay window and then asks it
        // to show. Turning it off closes every SwipeDetector window.
        enabled.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object o) {

                // The "enable" preference is a two-state preference, so the new value arrives as a
                // Boolean.
                boolean b = (Boolean) o;

                if (b) {
                    // show starts the default window first, so the SHOW_CODE sent by
                    // showSwipeDetector right after has a window to reach.
                    StandOutWindow.show(CompatSettingsActivity.this, SwipeDetector.class, StandOutWindow.DEFAULT_ID);
                    showSwipeDetector();
                }
                else {
                    StandOutWindow.closeAll(CompatSettingsActivity.this, SwipeDetector.class);
                }

                // Keeps the dependent preferences' enabled state in step with the switch in both
                // branches.
                applyGeneralPrefs(b);

                // Returning true lets the preference store the new value.
                return true;
            }
        });

        // Sets the initial enabled state from the stored switch, which counts as off when it has
        // never been saved.
        applyGeneralPrefs(Cache.prefs.getBoolean("enable", false));

        // Captured as a final local so the anonymous click listener below can read it.
        final int apiLevel = Build.VERSION.SDK_INT;

        Preference notification = findPreference("notification");

        notification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {

                // The root branch needs both an su binary at one of the two paths checked by
                // isDeviceRooted and API 14 or higher. Otherwise the message is chosen by API
                // level, newest first.
                if (isDeviceRooted() && apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                    new AlertDialog.Builder(CompatSettingsActivity.this)
                            .setTitle("Notification")
                            .setMessage("Switchr must use a foreground notification in order to keep the service alive." +
                                    "\n\nWould you like to remove the foreground notification using root priviledges?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // commit writes synchronously, so "root" is already stored as
                                    // true before NOTIFICATION_CODE is sent to the detector.
                                    Cache.prefs.edit().putBoolean("root", true).commit();
                                    hideNotif();
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Choosing No stores false in "root" and sends nothing.
                            Cache.prefs.edit().putBoolean("root", false).commit();
                        }
                    }).show();

                }
                else {
                    // On API 18 and above, without root, the handler only shows an information
                    // dialog.
                    if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2 /*android 4.3*/) {
                        new AlertDialog.Builder(CompatSettingsActivity.this)
                                .setTitle("Notification")
                                .setMessage("The foreground notification serves to prevent Android from killing Switchr in low memory situations." +
                                        "\n\nUnfortunately, on Android 4.3, foreground notifications can no longer be hidden as a security feature implemented by Google." +
                                        "\n\nHowever, the notification can be hidden on rooted devices.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                    }
                    else if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN /*android 4.1*/){
                        // API 16 and 17 get a Continue button that opens this app's system details
                        // page through showInstalledAppDetails.
                        new AlertDialog.Builder(CompatSettingsActivity.this)
                                .setTitle("Notification")
                                .setMessage("The notification prevents Android from killing Switchr in low memory situations." +
                                        "\n\nOn Android 4.1+ devices, it can be disabled via the App Info.")
                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        showInstalledAppDetails("com.example.switchr");
                                    }
                                }).show();
                    }
                    else {
                        // Below API 16 only an explanatory dialog is shown.
                        new AlertDialog.Builder(CompatSettingsActivity.this)
                                .setTitle("Notification")
                                .setMessage("Android requires a notification for foreground services such as Switchr in order to prevent them from being killed in low memory situations.")
                                .setPositiveButton("Understood", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                    }
                }

                // The click counts as handled in every branch.
                return true;
            }

        });


        // Tapping margins toggles the detector between fully shown and partly hidden, depending on
        // its current state.
        Preference margins = findPreference("margins");

        margins.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {

                // Sends PARTIAL_HIDE_CODE when the detector is fully shown and FULL_SHOW_CODE
                // otherwise, so the message depends on the detector's current state.
                if (SwipeDetector.fullyShown) {
                    StandOutWindow.sendData(CompatSettingsActivity.this, SwipeDetector.class, StandOutWindow.DEFAULT_ID, SwipeDetector.PARTIAL_HIDE_CODE, new Bundle(), SwipeDetector.class, StandOutWindow.DEFAULT_ID);
                }
                else {
                    StandOutWindow.sendData(CompatSettingsActivity.this, SwipeDetector.class, StandOutWindow.DEFAULT_ID, SwipeDetector.FULL_SHOW_CODE, new Bundle(), SwipeDetector.class, StandOutWindow.DEFAULT_ID);
                }

                return true;
            }

        });

        // The cast needs the "sensitivity" key to be a SeekBarPreference in both XML layouts.
        final SeekBarPreference seekbar = (SeekBarPreference) findPreference("sensitivity");

        seekbar.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {

                // REFRESH_CODE is sent on every change that reaches this listener. Returning true
                // then lets the new value be kept.
                refreshSwipeDetector();
                return true;
            }

        });

        // Without pro the side list is disabled later, and this summary explains it in place of
        // the layout's own text.
        if (!Cache.pro) {
            final ListPreference pref = (ListPreference) findPreference("side");
            pref.setSummary("Specify which edge (left/right/bottom) of the screen triggers Switchr");
        }

        // Declared again because the earlier pref variable lives only inside the if block.
        final ListPreference pref = (ListPreference) findPreference("side");
        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {

                // This sends HIDE_CODE, the same one onPause sends, and then the code that
                // showSwipeDetector sends, in that order.
                StandOutWindow.sendData(CompatSettingsActivity.this, SwipeDetector.class, StandOutWindow.DEFAULT_ID, SwipeDetector.HIDE_CODE, new Bundle(), SwipeDetector.class, StandOutWindow.DEFAULT_ID);
                // HIDE_CODE goes first, so the window is hidden before it is shown again with the
                // new edge setting.
                showSwipeDetector();

                // The value "2" selects the bottom edge. It shows a warning and disables margins,
                // matching the SwipeDetector.bottom rule in applyGeneralPrefs. Any other value
                // enables margins again.
                if (newValue.equals("2")) {
                    new AlertDialog.Builder(CompatSettingsActivity.this)
                            .setTitle("Bottom Edge")
                            .setMessage("This could get in the way of the keyboard's spacebar.\n\nPlease keep the sensitivity low.")
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).show();

                    findPreference("margins").setEnabled(false);
                }
                else {
                    findPreference("margins").setEnabled(true);
                }

                return true;
            }

        });


        // Changing the app type rebuilds the whole settings screen. The gesture preferences
        // removed further down depend on "appType".
        final ListPreference appPref = (ListPreference) findPreference("appType");
        appPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {

                String n = (String) newValue;

                // The tips flag is raised only when three conditions all hold: value "1", pro, and
                // the flow style (style 0). It is consumed near the end of onCreate.
                if (n.equals("1") && Cache.pro && Cache.prefs.getInt("style", 0) == 0) {
                    SettingsActivity.showTipsFlag = true;
                }

                // The application context is taken before finish, so the restart intent does not
                // depend on the activity being torn down.
                Context con = settingsActivity.getApplicationContext();
                // The order is finish, then the fade transition, then start SettingsActivity, so
                // the old screen fades out as the new one opens.
                settingsActivity.finish();
                settingsActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                startActivity(new Intent(con, SettingsActivity.class));
                return true;
            }

        });

        Preference blacklist = findPreference("blacklist");
        blacklist.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                // BWActivity reads the static bwlist to know which list to edit, so it must be set
                // before startActivity.
                BWActivity.bwlist = "blacklist";
                startActivity(new Intent(CompatSettingsActivity.this, BWActivity.class));
                return true;
            }

        });
        Preference whitelist = findPreference("whitelist");
        whitelist.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                // Same screen as the blacklist, switched to the whitelist by the static field.
                BWActivity.bwlist = "whitelist";
                startActivity(new Intent(CompatSettingsActivity.this, BWActivity.class));
                return true;
            }

        });

        Preference data = findPreference("clear_data");
        data.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {

                // The confirmation dialog guards an action that cannot be undone.
                new AlertDialog.Builder(CompatSettingsActivity.this)
                        .setTitle("Clear App Data")
                        .setMessage("All settings will be restored to their default state and the app will be restarted.")
                        .setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // All stored preferences are wiped and committed synchronously.
                                // Then every detector window is closed, and MainActivity is
                                // started about 1000 ms later while this activity finishes at
                                // once.
                                Cache.prefs.edit().clear().commit();
                                StandOutWindow.closeAll(CompatSettingsActivity.this, SwipeDetector.class);
                                new Handler().postDelayed(new Runnable(){

                                    @Override
                                    public void run() {
                                        // The Runnable is posted on a Handler built on the main
                                        // thread, so it runs on the main looper after the screen
                                        // has finished.
                                        startActivity(new Intent(CompatSettingsActivity.this, MainActivity.class));
                                    }

                                }, 1000);
                                finish();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();

                return true;
            }

        });

        final Preference live = findPreference("live");
        // The live option only warns; it never blocks the change.
        live.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {

                boolean b = (Boolean) newValue;

                if (b) {
                    // A missing "fast" value counts as true. That case gets a short toast. A
                    // stored false gets the stronger warning dialog.
                    if (Cache.prefs.getBoolean("fast", true)) {
                        Toast.makeText(CompatSettingsActivity.this, "This feature may not function properly.", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        new AlertDialog.Builder(CompatSettingsActivity.this)
                                .setTitle("Warning")
                                .setMessage("Switchr has determined that your device may not be up to speed. Use of this feature is discouraged as it might not function properly.")
                                .setPositiveButton("Try it anyway", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                    }
                }

                // Returns true in every branch, so the new value is stored even after a warning.
                return true;
            }

        });

        final Preference style = findPreference("style");
        style.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {

                // Opens the style chooser and finishes this screen. Because the preferences layout
                // depends on "style", the old screen is not kept behind the chooser.
                Intent i = new Intent(CompatSettingsActivity.this, StyleChooser.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();

                return true;
            }

        });

        Preference switchrPro = findPreference("switchrPro");
        switchrPro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                openSwitchrPro();
                return true;
            }

        });

        // Rejects task counts below 2 by returning false, which leaves the stored value unchanged.
        Preference max = findPreference("maxTasks");
        max.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {

                boolean changed = false;

                String n = (String) newValue;

                // The list values must be numeric strings, since parseInt throws on any other
                // text. For example, "1" gives 1, which is below 2, so the toast shows and false
                // is returned. "5" gives 5, so true is returned and the value is stored.
                if (Integer.parseInt(n) < 2) {
                    Toast.makeText(CompatSettingsActivity.this, "At least 2 tasks must be shown", Toast.LENGTH_SHORT).show();
                }
                else {
                    changed = true;
                }

                return changed;
            }

        });

        // Only the flow layout's free version gets this click handler. It turns the CoverFlow
        // effects entry into an upgrade prompt.
        if (Cache.prefs.getInt("style", 0) == 0 && !Cache.pro) {
            Preference cfx = findPreference("cfx");
            cfx.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    new AlertDialog.Builder(CompatSettingsActivity.this)
                            .setTitle("CoverFlow Effects")
                            .setMessage("CoverFlow Effects are amazing! They let you customize every aspect of the CoverFlow animation from fading to icon size and rotation." +
                                    "\n\nPurchase Switchr Pro to unlock this feature and give it a try!")
                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    openSwitchrPro();
                                }
                            }).setCancelable(false).show();

                    return true;
                }

            });
        }

        // Free users see the task limit in the summary. Pro users lose the whole pro category from
        // the screen.
        if (!Cache.pro) {
            findPreference("maxTasks").setSummary("Limited to 5 tasks. Upgrade to Pro to unlock more options!");
        }
        else {
            getPreferenceScreen().removePreference(findPreference("proCat"));
        }

        // In the flow style, running-apps mode removes the gesture support note. Recent-apps mode
        // removes the three gesture options instead. In the slide style, recent-apps mode keeps
        // the kill gesture visible but disabled with an explanation.
        if (Cache.prefs.getInt("style", 0) == 0) {
            if (!Cache.prefs.getString("appType", "0").equals("0")) {
                ((PreferenceScreen) findPreference("gestureCat")).removePreference(findPreference("gestureSupport"));
            }
            else {
                ((PreferenceScreen) findPreference("gestureCat")).removePreference(findPreference("killGesture"));
                ((PreferenceScreen) findPreference("gestureCat")).removePreference(findPreference("killAllGesture"));
                ((PreferenceScreen) findPreference("gestureCat")).removePreference(findPreference("vibrateGesture"));

                if (!Cache.pro) {
                    // This summary is set only for free users; pro users keep the layout's own
                    // text.
                    findPreference("gestureSupport").setSummary("To enable gestures, purchase Switchr pro and change the switching more to running apps.");
                }
            }
        }
        else if (Cache.prefs.getString("appType", "0").equals("0")) {
            findPreference("killGesture").setEnabled(false);
            findPreference("killGesture").setSummary("Recent apps cannot be closed. To enable this, change the switching mode to running apps instead");
        }

        // disableProPrefs runs last, so for free users it disables its listed keys after every
        // earlier setEnabled call in onCreate.
        faqStuff();
        developerStuff();
        disableProPrefs();

        // Until a style has been picked, the chooser replaces this screen and the tips check is
        // skipped.
        if (!Cache.prefs.getBoolean("stylePicked", false)) {
            startActivity(new Intent(this, StyleChooser.class));
            finish();
        }
        else {
            if (SettingsActivity.showTipsFlag) {
                // The flag is cleared before the tutorial starts, so the tips appear only once per
                // raise.
                SettingsActivity.showTipsFlag = false;
                TutorialActivity.showTips = true;
                startActivity(new Intent(this, TutorialActivity.class));
            }
        }

    }

    /**
     * Disables the pro-only preferences for free users. With pro, none of them are touched.
     */
    private void disableProPrefs() {
        // The trailing comma lets the style-specific keys be appended directly. String.split drops
        // trailing empty strings, so no empty key appears.
        String prefs = "appType,instant,side,vibrate,blacklist,whitelist,maxTasks,";

        // The flow style adds nine keys for a total of 16. The slide style adds four for a total
        // of 11.
        if (Cache.prefs.getInt("style", 0) == 0) {
            prefs += "live,homeOption,gestureCat,opacity,iconSize,maxAngle,maxFade,maxZoom,spacing";
        }
        else {
            prefs += "gestureCat,funcCat,opacity_slide,flat";
        }

        if (!Cache.pro) {
            for (String prefString : prefs.split(",")) {
                // Each key must exist in the loaded XML; a missing one gives null here and the
                // setEnabled call fails.
                final Preference pref = findPreference(prefString);
                pref.setEnabled(false);
            }
        }
    }

    /**
     * Opens the pro key's store listing with ACTION_VIEW. The same link is used by the update
     * prompt in onCreate.
     */
    private void openSwitchrPro() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.example.switchr.pro")));
    }

    /**
     * Wires the help entries. Most show a dialog. Several also rewrite detector preferences and
     * then push SHOW_CODE so the overlay picks up the new size.
     */
    private void faqStuff() {

        // The Activity is kept in a final local so the anonymous listeners and dialogs can use it
        // as their context.
        final android.app.Activity activity = this;

        Preference disableAll = findPreference("run_rec");
        disableAll.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                new AlertDialog.Builder(activity)
                        .setTitle("Running vs. Recent Apps")
                        .setMessage("Running apps are apps that are currently running in the foreground. " +
                                "Recent apps are apps that have been opened by the user at some point in time, but may not still be running. " +
                                "Switchr displays the recent apps by default." +
                                "\n\nRecent apps cannot be cleared using Switchr, as Android does not permit doing so.")
                        .setPositiveButton("Understood", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
                return true;
            }
        });

        Preference swipe = findPreference("swipe_detection");
        swipe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                new AlertDialog.Builder(activity)
                        .setTitle("Swipe Detection")
                        .setMessage("On some devices, the default width of the swipe detector may not be large enough. This can be due to thick cases or device bezels." +
                                "\n\nThe proper procedure: Try swiping in from the OUTSIDE of the screen, into it." +
                                "\n\nIf that does not work, attempt to fix the problem automatically.")
                        .setPositiveButton("Attempt Fix", new DialogInterface.OnClickListener() {
                            // With the default 16 the new value is 24. With 30, 45 is capped at
                            // 40. With 10, 15 is raised to 16. The cast truncates, so 17 becomes
                            // 25.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // widen the detector by half, kept within 16..40
                                Cache.prefs.edit().putInt("sensitivity",
                                        Math.max(16,
                                                Math.min(40,
                                                        (int) (Cache.prefs.getInt("sensitivity", 16) * 1.5)
                                                )
                                        )
                                ).commit();
                                // SHOW_CODE is sent after commit, so the detector is re-shown once
                                // the new width is already stored.
                                showSwipeDetector();
                                Toast.makeText(activity, "Swipe Detection area extended", Toast.LENGTH_SHORT).show();
                            }
                        }).show();
                return true;
            }
        });

        Preference kbUnresp = findPreference("keyboard_unresp");
        kbUnresp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                new AlertDialog.Builder(activity)
                        .setTitle("Keyboard Responsiveness")
                        .setMessage("A side of the keyboard may be unresponsive due to the swipe detector " +
                                "overlaping that part of the screen.\n\nRemember, the swipe detection area is solely dedicated " +
                                "to Switchr, so try to keep it as slim as possible.")
                        .setPositiveButton("Fix it!", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Two separate commits: "start" becomes 0 and "height" becomes
                                // 0.5, and SHOW_CODE is sent only after both are stored.
                                Cache.prefs.edit().putFloat("start", 0f).commit();
                                Cache.prefs.edit().putFloat("height", 0.5f).commit();
                                showSwipeDetector();
                                Toast.makeText(activity, "Fix attempted. Swipe detection area reduced to 50% of the screen's height", Toast.LENGTH_LONG).show();
                            }
                        }).show();
                return true;
            }
        });

        Preference screenUnresp = findPreference("screen_unresp");
        screenUnresp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                new AlertDialog.Builder(activity)
                        .setTitle("Screen Responsiveness")
                        .setMessage("Increasing the width of the swipe detection area can cause a large part of the screen to become unresponsive. " +
                                "This is because that part of the screen is dedicated solely to detecting swipes for Switchr." +
                                "\n\nPlease note, that on most devices a swipe can be detected fairly reliably with the default 16dp width.")
                        .setPositiveButton("Attempt Fix", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Resets the width to 16 whatever the current value is, unlike the
                                // 1.5 scaling in the swipe fix above.
                                Cache.prefs.edit().putInt("sensitivity", 16).commit();
                                showSwipeDetector();
                                Toast.makeText(activity, "Swipe Detector width set to default (16dp)", Toast.LENGTH_SHORT).show();
                            }
                        }).show();
                return true;
            }
        });

        Preference notifRemov = findPreference("notif_remov");
        notifRemov.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                new AlertDialog.Builder(activity)
                        .setTitle("Notification")
                        .setMessage("Android requires a notification for foreground services such as Switchr " +
                                "in order to prevent them from being killed in low memory situations.")
                        .setPositiveButton("Understood", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
                return true;
            }
        });

        Preference killing = findPreference("killing_apps");
        killing.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                // The edge named in the message follows the style: "bottom" for style 0 and
                // "right" for any other style.
                new AlertDialog.Builder(activity)
                        .setTitle("Closing Apps")
                        .setMessage("Sometimes sliding to the " +
                                (Cache.prefs.getInt("style", 0) == 0 ? "bottom" : "right") +
                                " to close an app may not actually close it since Switchr does not have the permission to do so. If you are a root user however, this should not be a problem, as Switchr will use root priviledges to force stop applications.")
                        .setPositiveButton("Understood", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
                return true;
            }
        });

        Preference homescreen = findPreference("homescreen");
        homescreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                new AlertDialog.Builder(activity)
                        .setTitle("Launching Slowness/Lag")
                        .setMessage("Using Switchr from the homescreen may take a while or more than one try to switch to another app. This is caused by the launcher wanting focus." +
                                "\n\nTry scrolling around the homescreen first and then switching, or switching from another app.")
                        .setPositiveButton("Understood", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
                return true;
            }
        });

        Preference ram = findPreference("ram_usage");
        ram.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                new AlertDialog.Builder(activity)
                        .setTitle("RAM Usage")
                        .setMessage("If you find Switchr using a significant amount of RAM (50MB+), then it is likely that a lot of apps are running in the background " +
                                "causing Switchr to load all the icons and keep them in Cache. Do realize however that on modern devices with 2GB of RAM or more, " +
                                "that should be no issue and certainly nothing to worry about.")
                        .setPositiveButton("Understood", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
                return true;
            }
        });

        Preference resolutionPies = findPreference("iconres");
        resolutionPies.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                new AlertDialog.Builder(activity)
                        .setTitle("Icon Resolution")
                        .setMessage("Android provides Switchr with the default icons for all apps on your device. Switchr has no control over the resolution of these icons, unfortunately.")
                        .setPositiveButton("Understood", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();

                return true;
            }

        });

        Preference miui = findPreference("miui");
        miui.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                new AlertDialog.Builder(activity)
                        .setTitle("MIUI Compatibility")
                        .setMessage("To use Switchr on MIUI, you must go to the app info and enable the 'Show popup window' setting.")
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Opens this app's details page and then closes all detector
                                // windows.
                                showInstalledAppDetails("com.example.switchr");
                                StandOutWindow.closeAll(activity, SwipeDetector.class);
                            }
                        }).show();
                return true;
            }
        });

        // Another clear-data handler on the same key as in onCreate. Its delayed task finishes the
        // screen through the static settingsActivity reference instead of finishing right away.
        Preference clearData = findPreference("clear_data");
        clearData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {

                new AlertDialog.Builder(activity)
                        .setTitle("Clear App Data")
                        .setMessage("All settings will be restored to their default state and the app will be restarted.")
                        .setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Cache.prefs.edit().clear().commit();
                                StandOutWindow.closeAll(activity, SwipeDetector.class);
                                new Handler().postDelayed(new Runnable(){

                                    @Override
                                    public void run() {
                                        // settingsActivity.finish runs first, and then
                                        // MainActivity starts, about one second after the tap.
                                        settingsActivity.finish();
                                        startActivity(new Intent(activity, MainActivity.class));
                                    }

                                }, 1000);
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();

                return true;
            }

        });

    }

    /**
     * Gives each developer contact preference a click handler that opens a fixed web or mail link.
     * One social entry first tries its installed app.
     */
    private void developerStuff() {
        Preference instagram = findPreference("instagram");
        // The handle shown as the summary is set in code, not taken from the XML layout.
        instagram.setSummary("@exampledev");
        instagram.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.instagram.com/exampledev"));
                startActivity(i);

                return true;
            }
        });

        Preference linkedin = findPreference("linkedin");
        linkedin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.linkedin.com/pub/exampledev"));
                startActivity(i);

                return true;
            }
        });

        Preference googlePlus = findPreference("google+");
        googlePlus.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/000000000000000000000/posts"));
                startActivity(i);

                return true;
            }
        });

        Preference github = findPreference("github");
        github.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/exampledev"));
                startActivity(i);

                return true;
            }
        });

        Preference email = findPreference("email");
        email.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                // ACTION_SENDTO with a mailto URI limits the chooser to mail apps. The subject is
                // filled in through EXTRA_SUBJECT.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "exampledev@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Switchr");
                startActivity(Intent.createChooser(emailIntent, "Email Developer"));

                return true;
            }
        });

        Preference googlePlay = findPreference("google_play");
        googlePlay.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Developer"));
                startActivity(i);

                return true;
            }
        });

        findPreference("facebook").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {

                // open the Facebook app if installed, otherwise the website
                try {
                    // getPackageInfo throws when the app package is absent. The catch then opens
                    // the web profile. Any exception from the app's own startActivity also falls
                    // through to the web link.
                    Cache.pkgMgr.getPackageInfo("com.facebook.katana", 0);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( "fb://profile/000000000000000" ));
                    startActivity(i);
                } catch (Exception e) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/exampledev"));
                    startActivity(i);
                }

                return true;
            }
        });

        findPreference("xda_me").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {

                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://forum.xda-developers.com/member.php?u=0000000"));
                startActivity(i);

                return true;
            }
        });

        findPreference("youtube").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {

                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/user/exampledev"));
                startActivity(i);

                return true;
            }
        });

    }

    /**
     * Sends SHOW_CODE to the default detector window. Called after most changes that alter
     * the detector's geometry.
     */
    public void showSwipeDetector() {

        // Passes SwipeDetector.class and DEFAULT_ID as both the target and the sender, with an
        // empty Bundle, so the request code alone carries the request. The refresh and
        // notification helpers below follow the same pattern.
        StandOutWindow.sendData(this, SwipeDetector.class, StandOutWindow.DEFAULT_ID, SwipeDetector.SHOW_CODE, new Bundle(), SwipeDetector.class, StandOutWindow.DEFAULT_ID);

    }

    /**
     * Sends REFRESH_CODE to the default detector window. Used when the sensitivity preference
     * changes.
     */
    public void refreshSwipeDetector() {

        StandOutWindow.sendData(this, SwipeDetector.class, StandOutWindow.DEFAULT_ID, SwipeDetector.REFRESH_CODE, new Bundle(), SwipeDetector.class, StandOutWindow.DEFAULT_ID);

    }

    /**
     * Sends NOTIFICATION_CODE to the default detector window. Used only after the user agrees to use
     * root for the notification.
     */
    public void hideNotif() {

        StandOutWindow.sendData(this, SwipeDetector.class, StandOutWindow.DEFAULT_ID, SwipeDetector.NOTIFICATION_CODE, new Bundle(), SwipeDetector.class, StandOutWindow.DEFAULT_ID);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Sends SHOW_CODE every time the screen returns to the foreground, whether or not the
        // master switch is on.
        showSwipeDetector();
    }

    @Override
    public void onPause() {
        super.onPause();

        // A missing "enable" value counts as on here, so HIDE_CODE is sent even before the switch has
        // ever been saved.
        if (Cache.prefs.getBoolean("enable", true)) {
            StandOutWindow.sendData(this, SwipeDetector.class, StandOutWindow.DEFAULT_ID, SwipeDetector.HIDE_CODE, new Bundle(), SwipeDetector.class, StandOutWindow.DEFAULT_ID);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy.
        running = false;
    }

    /**
     * Reports root when an su binary exists as a regular file in either system path. Checking both
     * covers devices that place it in bin or in xbin.
     */
    public final static boolean isDeviceRooted() {
        return new File("/system/bin/su").isFile() || new File("/system/xbin/su").isFile();
    }

    @SuppressLint("InlinedApi")
    public void showInstalledAppDetails(String packageName) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        startActivity(intent);
    }
}
