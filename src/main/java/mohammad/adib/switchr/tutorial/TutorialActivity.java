package mohammad.adib.switchr.tutorial;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import mohammad.adib.switchr.MainActivity;
import mohammad.adib.switchr.R;

/**
 * The first time it explains the triggers; after that, and for tips, it explains the current
 * style. It stores the key of the tutorial it served and closes on a tap.
 */
public class TutorialActivity extends Activity {

	/**
	 * The open instance, or null.
	 */
	public static Activity activity;
	public static boolean showTips = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		int layout;
		if (!prefs.getBoolean(MainActivity.TUT1, false) && !showTips) {
			layout = R.layout.tutorial_trigger;
			prefs.edit().putBoolean(MainActivity.TUT1, true).commit();
		} else {
			switch (prefs.getInt("style", 0)) {
			case 1:
				layout = R.layout.tutorial_slide;
				break;
			case 2:
				layout = R.layout.tutorial_arc;
				break;
			case 3:
				layout = R.layout.tutorial_grid;
				break;
			default:
				layout = R.layout.tutorial_flow;
			}
			if (!showTips)
				prefs.edit().putBoolean(MainActivity.TUT2, true).commit();
		}
		showTips = false;

		View view = getLayoutInflater().inflate(layout, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(view);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity == this)
			activity = null;
	}
}
