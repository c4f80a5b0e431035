/*
 * Shows a full-screen horizontal strip of apps as a quick switcher, but only when the pro check
 * passes; otherwise it opens the pro store listing and closes. Shared state lives in static Cache
 * fields: onCreate fills display and home-launcher values on first use, rebuilds Cache.appsList
 * and adds one square tile per entry. Tapping a tile launches that app, long-pressing closes it,
 * and the close-all control closes running apps and then goes home. The activity finishes on
 * pause, on a background tap and on back.
 */
package mohammad.adib.switchr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.app.AppSwitcher;
import mohammad.adib.switchr.util.Cache;

@SuppressLint("InlinedApi")
public class AssistActivity extends Activity {
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sends a local "kill" broadcast to receivers in this process before any switcher UI is
        // built.
        Intent bcast = new Intent("kill");
        LocalBroadcastManager m = LocalBroadcastManager.getInstance(this);
        m.sendBroadcast(bcast);

        // The pro check runs only while the cached flag is false; once it is true, later launches
        // skip it.
        if (!Cache.pro) Cache.checkPro(this);
        if (Cache.pro) {

            // Display size, home launcher, status bar height and density are cached only while
            // currentHomeClass is still empty, so later launches reuse them; pxFromDp depends on
            // the density set here.
            if (Cache.currentHomeClass.length() < 1) {
                WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                Cache.width = mWindowManager.getDefaultDisplay().getWidth();
                Cache.height = mWindowManager.getDefaultDisplay().getHeight();

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
                Cache.currentHomePackage = resolveInfo.activityInfo.packageName.trim();
                Cache.currentHomeClass = resolveInfo.activityInfo.name.trim();

                Cache.statusBarHeight = Cache.getStatusBarHeight(this);
                Cache.density = getResources().getDisplayMetrics().density;
            }
            setContentView(R.layout.activity_assist);

            prefs = PreferenceManager.getDefaultSharedPreferences(this);

            // Rebuilds Cache.appsList, which the loop, the empty check and every listener below
            // read and change.
            Cache.buildAppsList(this);
            LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
            HorizontalScrollView sc = (HorizontalScrollView) findViewById(R.id.assistScroll);
            sc.setOverScrollMode(View.OVER_SCROLL_NEVER);
            sc.setHorizontalScrollBarEnabled(false);
            final TextView tv = (TextView) findViewById(R.id.noAppsTV);

            // Runs only on the first launch: the flag is committed before the tip is shown, and
            // running indicators are switched on at the same time.
            if (!prefs.getBoolean("closeTipShown", false)) {
                prefs.edit().putBoolean("closeTipShown", true).commit();
                Toast toast = Toast.makeText(this, "Long press to close running apps", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                prefs.edit().putBoolean("runningIndicators", true).commit();
            }

            // The foreground app is not offered as a switch target
            if (Cache.appsList.size() > 0 && Cache.appsList.get(0).id == Cache.foreground.id) Cache.appsList.remove(0);
            for (final App app : Cache.appsList) {
                // Sizes come from Cache.density; at density 2.0, 10dp is 20px and 100dp is 200px.
                int p = pxFromDp(10);
                final View v = Cache.getAppView(this, app, p);
                ll.addView(v);
                int size = pxFromDp(100);
                final ImageView ri = (ImageView) v.findViewById(R.id.runningIndicator);
                // appType 1 marks a running app, as the long-press message shows. Its indicator is
                // padded into the bottom-end corner: at density 2.0 the top and start padding is
                // 200 - 64 = 136px and the end and bottom padding is 16px.
                if (app.appType == 1) {
                    int paddingAll = size - pxFromDp(32);
                    int paddingEnd = pxFromDp(8);
                    ri.setPadding(paddingAll, paddingAll, paddingEnd, paddingEnd);
                }

                v.getLayoutParams().width = size;
                v.getLayoutParams().height = size;

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tile for the current foreground app only dismisses the switcher; any
                        // other tile launches its app and plays the press animation.
                        if (app.id != Cache.foreground.id) {
                            app.launch();
                            v.startAnimation(AnimationUtils.loadAnimation(AssistActivity.this, R.anim.press));

                        } else {
                            finish();
                            overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);

                        }
                    }
                });
                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        boolean ret = false;
                        if (app.appType == 1) {
                            ret = true;
                            // The app is removed from the list before launchNeighbor runs, so the
                            // neighbour is the first remaining entry and not the app being closed.
                            Cache.appsList.remove(app);
                            if (app.id == Cache.foreground.id) launchNeighbor();
                            // The flag passed to close says whether the closed app is in the
                            // foreground. The tile stays on screen; only its running indicator is
                            // hidden.
                            app.close(app.id == Cache.foreground.id);
                            v.findViewById(R.id.runningIndicator).setVisibility(View.GONE);
                        } else {
                            Toast.makeText(AssistActivity.this, "This app is not running", Toast.LENGTH_LONG).show();
                        }
                        // Returning false for an app that is not running leaves the long press
                        // unconsumed.
                        return ret;
                    }
                });
            }
            // With nothing to show, a message replaces the strip and the close-all control is
            // hidden.
            if (Cache.appsList.isEmpty()) {
                tv.setText(Cache.getNothingString(prefs));
                tv.setVisibility(View.VISIBLE);
                findViewById(R.id.closeAllV).setVisibility(View.GONE);
            }
            findViewById(R.id.bgIV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
                }
            });
            findViewById(R.id.closeAllV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Running apps are counted before closeAllApps runs, so the count shows the
                    // state before closing; with none it only shows a toast and the switcher stays
                    // open.
                    int i = 0;
                    for (App a : Cache.appsList) if (a.appType == 1) i++;
                    Cache.closeAllApps(AssistActivity.this);
                    if (i == 0) Toast.makeText(AssistActivity.this, "No apps are running", Toast.LENGTH_SHORT).show();
                    else {
                        Vibrator vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vb.vibrate(Cache.vibDur);

                        goHome();
                        finish();
                        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
                    }
                }
            });
        } else {
            try {
                // If no activity can handle the market: scheme, the same listing is opened as a
                // web page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=mohammad.adib.switchr.pro")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=mohammad.adib.switchr.pro")));
            }
            Toast.makeText(this, "This is a pro feature", Toast.LENGTH_LONG).show();
            finish();
            overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The switcher closes whenever it loses the foreground, for example after a tile launches
        // another app.
        finish();

    }


    /**
     * Switches to the first remaining app, or goes home when the list is empty.
     */
    public void launchNeighbor() {
        if (!Cache.appsList.isEmpty()) {
            Cache.appsList.get(0).launch();
        } else {
            goHome();
        }
    }

    /**
     * Does nothing when the foreground app already belongs to the cached home package. On API
     * levels above GINGERBREAD_MR1 it asks AppSwitcher to go home with a "goHome" extra; otherwise
     * it starts the home intent directly. Any exception while starting is discarded.
     */
    public void goHome() {
        boolean active = Cache.foreground.packageName.equals(Cache.currentHomePackage);
        try {
            if (!active) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    Intent i = new Intent(this, AppSwitcher.class);
                    Bundle data = new Bundle();
                    data.putBoolean("goHome", true);
                    i.putExtras(data);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Truncates toward zero, so 10dp at density 1.5 gives 15px and 1dp at 0.75 gives 0px.
     */
    private int pxFromDp(float dp) {
        return (int) (dp * Cache.density);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
                // Back closes the switcher with the fast fade instead of the default back
                // handling.
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
