/*
 * Runs the full-screen editor where the user redraws the left, right and bottom trigger areas.
 * While it is in front all Trigger windows are closed, and when it pauses they are shown again and
 * the activity finishes, so leaving it any way ends the session. On first use a tutorial is
 * inflated into the layout until dismissed. On later visits the tips box and the three drawing
 * views animate in instead. A local "kill" broadcast also finishes it.
 */
package mohammad.adib.switchr.trigger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import mohammad.adib.switchr.R;
import mohammad.adib.switchr.util.Cache;

import wei.mark.standout.StandOutWindow;

public class TriggerEditorActivity extends Activity {
	
	private	SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_med);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Get Screen width and height
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Screen size is stored in Cache so the trigger fractions can be computed against the
		// current display.
		Cache.width = wm.getDefaultDisplay().getWidth();
		Cache.height = wm.getDefaultDisplay().getHeight();
		
		setContentView(R.layout.trigger_editor);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			findViewById(R.id.rl).setBackgroundColor( Color.argb(220, 0, 0, 0) );
		}
		
		// Non-pro users see a lock over the bottom edge; tapping it vibrates for twice the cached
		// vibration length and shows an unlock message.
		if ( Cache.pro )
			findViewById(R.id.lockIV).setVisibility(View.GONE);
		else {
			findViewById(R.id.lockIV).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(Cache.vibDur * 2);

					Toast.makeText(TriggerEditorActivity.this, "Unlock bottom edge with Switchr pro", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		findViewById(R.id.tips_box).setVisibility(View.INVISIBLE);
		
		// The "triggerTut" flag decides between showing the tutorial with instructions hidden, and
		// animating in the tips and drawing areas.
		if ( prefs.getBoolean("triggerTut", false) == false )
		{
			//inflate view and add to editor
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.tutorial_trigger, ll);
			ll.setVisibility(View.VISIBLE);
			findViewById(R.id.instructionTV).setVisibility(View.INVISIBLE);
		} else {
			
			Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.showhome);
			slideUp.setDuration(600);
			slideUp.setStartOffset(150);
			slideUp.setInterpolator(new OvershootInterpolator());
			// The tips box is invisible until its slide-up starts, so it does not show during the
			// 150 ms start offset.
			slideUp.setAnimationListener(new Animation.AnimationListener()  {
				public void onAnimationStart(Animation animation) {
					findViewById(R.id.tips_box).setVisibility(View.VISIBLE);
				}
				public void onAnimationEnd(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
			});
					
			findViewById(R.id.tips_box).startAnimation(slideUp);

			
			Animation appearleft = AnimationUtils.loadAnimation(this, R.anim.appear_left);
			appearleft.setDuration(500);
			Animation appearright = AnimationUtils.loadAnimation(this, R.anim.appear_right);
			appearright.setDuration(500);
			Animation appearup = AnimationUtils.loadAnimation(this, R.anim.appear_up);
			appearup.setDuration(500);
			
			findViewById(R.id.drawViewLeft).startAnimation(appearleft);
			findViewById(R.id.drawViewRight).startAnimation(appearright);
			findViewById(R.id.drawViewBottom).startAnimation(appearup);
		}
	}
	
	/**
	 * Click handler that leaves the editor; onPause then restores the triggers.
	 */
	public void close(View view)
	{
		finish();
	}
	
	public void dismissTutorial(View v)
	{
		// Saved with commit so the tutorial stays dismissed on the next visit, and the tips box
		// appears at once without animation.
		prefs.edit().putBoolean("triggerTut", true).commit();
		findViewById(R.id.ll).setVisibility(View.GONE);
		findViewById(R.id.tips_box).setVisibility(View.VISIBLE);
	}
	
	@Override(
	    )
	public void onResume() {
		super.onResume();
		// Triggers are closed on every resume so they cannot catch touches while areas are drawn.
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("kill"));
		StandOutWindow.closeAll(this, Trigger.class);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Each pause shows the triggers again and finishes the editor, so it never stays in the
		// background.
		Cache.showTriggers(this);
		overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregister since the activity is about to be closed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
	}
	
	// Closes the editor when a "kill" broadcast is received
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) { 
			
			TriggerEditorActivity.this.finish();
			overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
			
		}
	};
}
