/*
 * On creation it sends a local "kill" broadcast, checks pro status through Cache, and then either
 * builds a horizontal strip of app tiles from Cache.appsList or sends the user to the pro offer
 * and closes. When Cache.currentHomeClass is still empty, it first fills Cache's display size,
 * default home activity, status bar height and density, which pxFromDp relies on to size the
 * tiles. Each tile launches its app on tap. Tapping the background, pressing back or pausing the
 * activity closes it, so the strip is never resumed.
 */
package mohammad.adib.switchr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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

import mohammad.adib.switchr.R;
import mohammad.adib.switchr.SettingsActivity;
import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.app.AppSwitcher;
import mohammad.adib.switchr.util.Cache;

/**
 * Shows the app list as a horizontal strip (pro feature)
 */
@SuppressLint("InlinedApi")
public class AssistActivity extends Activity {

	/**
	 * Set only on the pro path of onCreate; it stays null when the activity closes for non-pro
	 * users.
	 */
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Sent through LocalBroadcastManager before anything is shown, so it only reaches
		// receivers registered in this app's process for the "kill" action.
		Intent i = new Intent("kill");
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        // Cache.pro is read again on the next line, so if checkPro sets it during this call, the
        // pro path is taken right away.
        if (!Cache.pro) Cache.checkPro(this);

        if (Cache.pro) {

            // An empty home class means the cached display data has not been filled yet; pxFromDp
            // multiplies by Cache.density, so this must run before the tiles below are sized.
            if (Cache.currentHomeClass.length() < 1) {

                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Cache.width = wm.getDefaultDisplay().getWidth();
                Cache.height = wm.getDefaultDisplay().getHeight();

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // Resolves the HOME intent to the current default launcher activity; its package
                // and class names are trimmed before caching.
                ActivityInfo info = getPackageManager().resolveActivity(intent, 0).activityInfo;
                Cache.currentHomePackage = info.packageName.trim();
                Cache.currentHomeClass = info.name.trim();
                Cache.statusBarHeight = Cache.getStatusBarHeight(this);
                Cache.density = getResources().getDisplayMetrics().density;
            }

            setContentView(R.layout.activity_assist);

            prefs = PreferenceManager.getDefaultSharedPreferences(this);

            // Rebuilds Cache.appsList right before the loop below and the empty check read it.
            Cache.buildAppsList(this);

            final LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

            final HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.assistScroll);
            hs.setOverScrollMode(View.OVER_SCROLL_NEVER);
            hs.setHorizontalScrollBarEnabled(false);

            final TextView noAppsTV = (TextView) findViewById(R.id.noAppsTV);

            // The flag is committed before the toast is shown, so the tip appears on the first
            // launch only; running indicators are switched on at that same first launch.
            if (!prefs.getBoolean("closeTipShown", false)) {
                prefs.edit().putBoolean("closeTipShown", true).commit();
                Toast toast = Toast.makeText(this, "Long press to close running apps", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                prefs.edit().putBoolean("runningIndicators", true).commit();
            }

            for (final App app : Cache.appsList) {

                // Each tile is then forced to a 100 dp square; at density 2.0 that is 200 by 200
                // px.
                View v = Cache.getAppView(this, app, pxFromDp(10));
                ll.addView(v);

                int size = pxFromDp(100);

                ImageView ind = (ImageView) v.findViewById(R.id.runningIndicator);
                // For type-1 apps the indicator is padded toward the bottom-right corner: with
                // size 100 dp, left and top padding are 68 dp and right and bottom are 8 dp.
                if (app.appType == 1)
                    ind.setPadding(size - pxFromDp(32), size - pxFromDp(32), pxFromDp(8), pxFromDp(8));
                v.getLayoutParams().width = size;
                v.getLayoutParams().height = size;

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        app.launch();
                        view.startAnimation(AnimationUtils.loadAnimation(AssistActivity.this, R.anim.press));
                    }
                });
            }

            // With no apps, the text from Cache.getNothingString replaces the strip and the
            // close-all view is hidden.
            if (Cache.appsList.isEmpty()) {
                noAppsTV.setText(Cache.getNothingString(prefs));
                noAppsTV.setVisibility(View.VISIBLE);
                findViewById(R.id.closeAllV).setVisibility(View.GONE);
            }

            // The background acts as a dismiss area, closing with the same fast fade used for
            // back.
            findViewById(R.id.bgIV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
                }
            });

        } else {
            // Non-pro users get the pro offer and a toast, and this activity closes at once.
            SettingsActivity.openSwitchrPro(this);
            Toast.makeText(this, "This is a pro feature", Toast.LENGTH_LONG).show();
            finish();
            overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
        }
	}

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on every pause means that launching an app or leaving in any other way removes
        // the strip instead of keeping it in the back stack.
        finish();
    }
	
	/**
	 * Launches the first entry of Cache.appsList, or falls back to goHome when the list is empty.
	 */
	public void launchNeighbor() {
		if (!Cache.appsList.isEmpty())
			Cache.appsList.get(0).launch();
		else goHome();
	}
	
	/**
	 * Starts AppSwitcher in a new task with the "goHome" extra set to true; any exception from
	 * starting it is printed and swallowed.
	 */
	public void goHome() {
        try {
            Intent i = new Intent(this, AppSwitcher.class);
            Bundle b = new Bundle();
            b.putBoolean("goHome", true);
            i.putExtras(b);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Exception e) { e.printStackTrace(); }
	}

    /**
     * The cast truncates, e.g. 10 dp at density 1.5 gives 15 px and at 0.75 gives 7 px.
     */
    private int pxFromDp(float dp) {
        return (int) (dp * Cache.density);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Override hardware back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
            // Returns false after finishing and skips super.onKeyDown, so the default back
            // handling does not run.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
