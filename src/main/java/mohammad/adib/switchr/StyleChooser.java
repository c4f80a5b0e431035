/*
 * Lets the user pick one of two styles, stored as 0 or 1 under "style", from either a button or
 * its image. Choosing one opens the tutorial if "tut1_V1" is unset, otherwise settings. It then
 * shows the SwipeDetector window, records "stylePicked" and finishes.
 */
package mohammad.adib.switchr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mohammad.adib.switchr.tutorial.TutorialActivity;
import mohammad.adib.switchr.util.Cache;

import wei.mark.standout.StandOutWindow;

public class StyleChooser extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_chooser);

        findViewById(R.id.selectFlow).setOnClickListener(new View.OnClickListener() {
        	@Override public void onClick(View v) {
        		chooseFlow();
        	}
        });

        findViewById(R.id.selectSlide).setOnClickListener(new View.OnClickListener() {
        	@Override public void onClick (View v) {
        		chooseSlide();
        	}
        });

        findViewById(R.id.flowIV).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            	chooseFlow();
            }
        });

        findViewById(R.id.slideIV).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            	chooseSlide();
            }
        });
	}

	private void chooseFlow() {
		// commit() writes synchronously, so the getInt in close() sees the new value.
		Cache.prefs.edit().putInt("style", 0).commit();
		close();
	}

    private void chooseSlide() {
		Cache.prefs.edit().putInt("style", 1).commit();
		close();
	}

	public void close() {
		// A missing "tut1_V1" counts as unseen, so the first pick always goes to the tutorial.
		// Only style 1 sets showTipsFlag before settings opens.
		if(!Cache.prefs.getBoolean("tut1_V1", false)) {
			Intent i = new Intent(this, TutorialActivity.class);
			startActivity(i);
		} else {
			if(Cache.prefs.getInt("style", 0) == 1)
				SettingsActivity.showTipsFlag = true;
			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
		// Shown with id 0 on both paths, before stylePicked is stored and the activity finishes.
		StandOutWindow.show(this, SwipeDetector.class, 0);
		Cache.prefs.edit().putBoolean("stylePicked", true).commit();
		finish();
	}
}
