/*
 * Lets the user pick the switcher style. Tapping the Flow button or its image stores style 0,
 * while the Slide ones store 1, and both then call close. close opens the tutorial if it is not
 * yet marked done, and settings otherwise. It then records that a style was picked and finishes.
 */
package mohammad.adib.switchr.compat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.R;
import mohammad.adib.switchr.SettingsActivity;
import mohammad.adib.switchr.tutorial.TutorialActivity;

public class StyleChooserCompat extends Activity {

	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_chooser);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		findViewById(R.id.selectFlow).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chooseFlow();
			}
		});

		findViewById(R.id.selectSlide).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chooseSlide();
			}
		});
		
		findViewById(R.id.flowIV).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chooseFlow();
			}
		});

		findViewById(R.id.slideIV).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chooseSlide();
			}
		});

	}

	
	private void chooseFlow() {
		prefs.edit().putInt("style", 0).commit();
		close();
	}

	private void chooseSlide() {
		prefs.edit().putInt("style", 1).commit();
		close();
	}

	public void close() {
		// The tutorial keeps opening until tut1_V1 becomes true; nothing in this class sets that
		// flag.
		if (!prefs.getBoolean("tut1_V1", false)) {
			Intent i = new Intent(this, TutorialActivity.class);
			startActivity(i);
		} else {
			// Only the Slide style (1) turns on the settings tips flag, and it is set before that
			// activity is started.
			if (prefs.getInt("style", 0) == 1)
				SettingsActivity.showTipsFlag = true;
			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
		}
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		Cache.showTriggers(this);
		// Written after navigation starts but before finish, so it is stored whether the tutorial
		// or settings was opened.
		prefs.edit().putBoolean("stylePicked", true).commit();
		finish();
	}

}
