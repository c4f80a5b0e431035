/*
 * Short-lived activity that opens the entry described by its intent extras, or the home screen
 * when a "goHome" extra is present. It then applies the transition chosen in preferences and
 * finishes, both in onCreate and again in onPause, so it does not stay on screen.
 */
package mohammad.adib.switchr.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import mohammad.adib.switchr.R;

public class AppSwitcher extends Activity {
	private ActivityManager am;
	private PackageManager pm;
	private SharedPreferences prefs;

	private String packageName, className;
	private int id;
	public static Bundle opts;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Only the presence of the "goHome" key matters, not its value.
		if (getIntent().getExtras().containsKey("goHome")) {
			Intent i = new Intent("android.intent.action.MAIN", null);
			i.addCategory("android.intent.category.HOME");
			i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(i);
		} else {
			pm = getPackageManager();
			am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			packageName = getIntent().getExtras().getString("packageName");
			className = getIntent().getExtras().getString("className");
			id = getIntent().getExtras().getInt("id");

			launch();
		}

		// "switchAnimDur" is stored as a string. Values 0 to 3 pick the paired fades below, any
		// other number keeps the default transition, and "systemTrans" skips the override
		// entirely.
		int animDur = Integer.parseInt(prefs.getString("switchAnimDur", "1"));
		if (!prefs.getBoolean("systemTrans", false)) {
			switch (animDur) {
			case 0:
				overridePendingTransition(R.anim.instant, R.anim.fade_out_slow);
				break;
			case 1:
				overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_med);
				break;
			case 2:
				overridePendingTransition(R.anim.fade_in_med, R.anim.fade_out_slow);
				break;
			case 3:
				overridePendingTransition(R.anim.fade_in_slow, R.anim.fade_out_slow);
				break;
			}
		}

		finish();
	}

	@Override
	public void onPause() {
		super.onPause();

		finish();
	}

	@SuppressLint("InlinedApi")
	private void launch() {
		try {
			// A package with no launch intent yields null here, which lands in the catch and shows
			// the toast. The entry's own activity opens, or the launch one when it cannot start.
			Intent i = pm.getLaunchIntentForPackage(packageName);
			// REORDER_TO_FRONT brings an existing instance of the activity forward instead of
			// stacking a new one.
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			try {
				startActivity(new Intent(i).setClassName(packageName, className));
			} catch (Exception e) {
				startActivity(i);
			}
		} catch (Exception e) {
			Toast.makeText(this, "Unable to launch app", Toast.LENGTH_SHORT).show();
		}
	}
}
