/*
 * Runs the invisible edge strips (ids 0 = left, 1 = right, 2 = bottom) as StandOut windows that
 * watch for swipes and open the chosen switcher style. getParams loads prefs and sizes each strip
 * from a stored "trigger<id>" fraction string. A touch that moves far enough calls trigger, which
 * shows a style window under a new windowId. Later moves are forwarded to that window through the
 * static communicator, and lifting the finger closes it. Other components drive the strips' look
 * through onReceiveData request codes, and shared screen and timing values live in static Cache
 * fields.
 */
package mohammad.adib.switchr.trigger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import eu.chainfire.libsuperuser.Shell;

import mohammad.adib.switchr.R;
import mohammad.adib.switchr.SettingsActivity;
import mohammad.adib.switchr.activity.StylePickActivity;
import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.util.Communicator;
import mohammad.adib.switchr.windows.Slidebar;
import mohammad.adib.switchr.windows.SwitchrArc;
import mohammad.adib.switchr.windows.SwitchrFlow;
import mohammad.adib.switchr.SwitchrGrid;
import mohammad.adib.switchr.windows.SwitchrSlide;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class Trigger extends StandOutWindow {
	
	/**
	 * Custom intent action handled in onStartCommand that opens settings instead of changing a
	 * window.
	 */
	public static final String ACTION_SETTINGS = "SETTINGS";
	
	// Used to communicate between trigger, switchr styles, etc
	public static Communicator communicator;
	
	public static final int LEFT = 0, RIGHT = 1;
	
	/**
	 * Request codes accepted by onReceiveData, matched against the requestCode of incoming data.
	 */
	public static final int SHOW_CODE = 0, HIDE_CODE = 1, NOTIFICATION_CODE = 2, REFRESH_CODE = 3, GONE_CODE = 4;
	
	/**
	 * Read in the delayed re-show after a tap: when true the background blink is restarted.
	 */
	public static boolean shown = false;
	/**
	 * True while the current gesture began on the bottom strip (id 2).
	 */
	public static boolean bottom = false;
	
	/**
	 * Edge the active gesture belongs to, LEFT or RIGHT, set by trigger.
	 */
	public static int side;
	
	public static int triggerTop = 0;
	
	/**
	 * Raw screen coordinates of the current gesture, shared statically: first* is the touch-down
	 * point, last* the previous move, leftMostX the smallest x seen since triggering.
	 */
	public static int firstX,firstY,lastX,lastY,leftMostX;
	
	/**
	 * Set by trigger and cleared on touch down and up, so moves after triggering go to the style
	 * window instead of triggering again.
	 */
	private boolean triggered = false;
	
	private Animation blink;
	
	private SharedPreferences prefs;
	/**
	 * Style window class picked by setStyleClass on each touch down, then shown by trigger and
	 * closed on release.
	 */
	private Class styleClass;
	
	/**
	 * Id for the next style window, incremented before each show, so the first trigger uses 4.
	 */
	public static int windowId = 3;
	
	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		
		// Stored before any layout math because pxFromDp multiplies by it.
		Cache.density = getResources().getDisplayMetrics().density;
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.trigger, frame, true);
		
		// The blink animation and status bar height are set up once, when the first strip view is
		// created, and reused by every strip.
		if (blink == null) {
			Cache.statusBarHeight = Cache.getStatusBarHeight(this);
			blink = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
			blink.setRepeatCount(Animation.INFINITE);
			blink.setDuration(1000);
			blink.setRepeatMode(Animation.REVERSE);
			blink.setInterpolator(new AccelerateDecelerateInterpolator());
		}
		
		ImageView image = (ImageView)view.findViewById(R.id.triggerIV);
		
		// With the indicator off the handle image is hidden and only the touch area stays;
		// FIT_START or FIT_END pins the handle against its screen edge.
		if ( prefs.getBoolean("indicator", false) )
		{
			image.setImageDrawable(getIndicatorDrawable(id));
			if (id == LEFT)
				image.setScaleType(ImageView.ScaleType.FIT_START);
			else if (id == RIGHT)
				image.setScaleType(ImageView.ScaleType.FIT_END);
		} else
			image.setVisibility(View.GONE);
	}
	
	/**
	 * Shows or hides a strip's whole root view, not just its background image.
	 */
	private void setVisibility(int id, int visibility)
	{
		Window window = getWindow(id);
		window.findViewById(R.id.root).setVisibility(visibility);
	}
	
	private void trigger(int id)
	{
		side = id;
		// Id 2 is the bottom strip. It maps to LEFT unless style 1 is set, where the side follows
		// the start point: with width 1080, firstX above 648 chooses RIGHT.
		if (side == 2)
		{
			side = LEFT;
			if (prefs.getInt("style", 0) == 1)
			{
				side = firstX > 0.6 * Cache.width ? RIGHT : LEFT;
			}
			bottom = true;
		} else {
			bottom = false;
		}
		
		triggered = true;
		windowId++;
		
		try {
			// Until a style has been picked, a swipe opens the style picker instead of a switcher
			// window.
			if (prefs.getBoolean("stylePicked", false) == false)
			{
				Intent i = new Intent(this, StylePickActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			else {
				// Any failure here is caught and printed, so a failed show leaves the gesture
				// marked as triggered.
				show(this, styleClass, windowId); // Show new WindowManager
				
				if (prefs.getBoolean("vibrate", true)) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(Cache.vibDur);
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setStyleClass()
	{
		// Values outside 0 to 3 leave styleClass at its previous value.
		switch ( prefs.getInt("style", 0) ) {
		case 0: styleClass = SwitchrFlow.class; break;
		case 1: styleClass = SwitchrSlide.class; break;
		case 2: styleClass = SwitchrArc.class; break;
		case 3: styleClass = SwitchrGrid.class; break;
		}
	}
	
	private Drawable getBackgroundDrawable(int id)
	{
		switch ( id )
		{
		case 0: return getResources().getDrawable(R.drawable.indicator0);
		case 1: return getResources().getDrawable(R.drawable.indicator1);
		default: return getResources().getDrawable(R.drawable.indicator2);
		}
	}
	
	private Drawable getIndicatorDrawable(int id)
	{
		switch ( id )
		{
		case 0: return getResources().getDrawable(R.drawable.handler_left);
		case 1: return getResources().getDrawable(R.drawable.handler_right);
		default: return getResources().getDrawable(R.drawable.handler_bottom);
		}
	}
	
	/**
	 * Truncates toward zero: 4 dp at density 2.5 gives 10 px.
	 */
	private int pxFromDp(double dp) {
		return (int) (dp * Cache.density);
	}
	
	@Override
	public int getOtherFlags(int arg0) {
		// Adds FLAG_LAYOUT_IN_SCREEN so strip positions are measured from the top of the screen.
		return super.getOtherFlags(arg0) | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
	}
	
	@Override
	public boolean onShow(int id, Window window)
	{
		// The listener is attached before the enable checks below, so it is in place whenever the
		// window is shown.
		window.findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch ( event.getAction() )
				{
				case MotionEvent.ACTION_DOWN:
					
					triggered = false;
					
					// Vibration length and the style class are re-read on every touch down, so
					// setting changes apply to the next gesture.
					Cache.vibDur = prefs.getInt("vibDur2", 10);
					
					firstX = lastX = (int) event.getRawX();
					firstY = lastY = (int) event.getRawY();
					// Leftmost x reached during this gesture
					leftMostX = firstX;
					
					setStyleClass();
					
					Cache.buildAppsList(Trigger.this);
					
					// For pro users with the slidebar preference on, Slidebar windows are closed
					// when a gesture starts.
					if (prefs.getBoolean("slidebar", true) && Cache.pro)
						StandOutWindow.closeAll(Trigger.this, Slidebar.class);
					
					break;
				case MotionEvent.ACTION_MOVE:
					
					int ddX = (int) event.getRawX() - firstX;
					int ddY = (int) event.getRawY() - firstY;
					
					// Distance from the touch-down point, rounded: dx 6 and dy 8 give 10, which
					// passes the threshold of 8 px at density 2.
					int moved = (int) ( Math.sqrt(Math.pow(ddX, 2) + Math.pow(ddY, 2)) + 0.5 ); // pythagorean theorem
										
					if (triggered) // Send new X and Y to Switchr
					{						
						Bundle bundle = new Bundle();
						bundle.putInt("x", (int) event.getRawX());
						bundle.putInt("y", (int) event.getRawY());
						bundle.putInt("dx", (int) (event.getRawX() - lastX));
						bundle.putInt("dy", (int) (event.getRawY() - lastY));
						// Carries both per-event deltas (dx, dy against the previous move) and
						// totals from the touch-down point, so the style window can use either.
						bundle.putInt("totalDy", (int) event.getRawY() - firstY);
						bundle.putInt("totalDx", (int) event.getRawX() - firstX);
						
						bundle.putInt("reqCode", 1);
						bundle.putInt("id", windowId);
						
						leftMostX = Math.min(leftMostX, (int) event.getRawX());
						// Distance moved right from the leftmost x reached: going left from 500 to
						// 300 and back to 380 sends 80, and it never goes negative.
						bundle.putInt("totalDx+", Math.max( 0, (int) ( event.getRawX() - leftMostX ) ) );
						
						// Update values
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
						
						if (communicator != null) {
							communicator.onReceived(bundle);
						}
					} else if ( moved > pxFromDp(4) ) { // Trigger when there is enough moving
						
						trigger(id);
						
					}
					
					break;
				case MotionEvent.ACTION_UP:
										
					if (communicator != null)
						communicator.onClosed();
					
					// The style window is closed on release unless style 3 is set together with
					// standalone_grid, so that grid stays open.
					if (prefs.getInt("style", 0) != 3 || !prefs.getBoolean("standalone_grid", false) )
						StandOutWindow.closeAll(Trigger.this, styleClass);
					
					// A tap that never triggered hides the strip for 2 seconds, then shows it
					// again and restarts the blink if shown is set; errors during re-show are
					// ignored.
					if ( !triggered )
					{
						window.setVisibility(View.GONE);
						
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run()
							{
								try {
									window.setVisibility(View.VISIBLE);
									if ( shown )
										window.findViewById(R.id.triggerBG).startAnimation(blink);
								} catch (Exception e) { }
							}
						}, 2000);
					}
					
					triggered = false;
					
					break;
				default: break;
				}
				
				return true;
			}
		});
		
		// Returning true from onShow cancels showing: this happens when triggers are disabled, or
		// for the bottom strip without pro.
		if (prefs.getBoolean("enable", true) == false)
			return true;
		else if (id == 2 && Cache.pro == false)
			return true;
		
		return false;
	}

	@Override
	public boolean onClose(int id, Window window) {
		
		return false;
	}
	
	@Override
	public StandOutLayoutParams getParams(int id, Window window)
	{
		
		// prefs is first assigned here or in onReceiveData, and the other methods read it.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Without a stored "trigger<id>" entry, or when parsing fails, the strip gets a 0x0 layout
		// at the origin.
		if ( prefs.contains("trigger" + id) )
		{
			try {
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				Cache.width = wm.getDefaultDisplay().getWidth();
				Cache.height = wm.getDefaultDisplay().getHeight();
				
				// Get parameters
				String[] param = prefs.getString("trigger" + id, "0,0,0,0,0").split(",");
				// Find Y range
				int y0 = (int) (Double.parseDouble(param[3]) * Cache.height);
				int y1 = (int) (Double.parseDouble(param[4]) * Cache.height);
				// Find A and B
				int A = (int) (Double.parseDouble(param[3]) * Cache.width);
				int B = (int) (Double.parseDouble(param[4]) * Cache.width);
				
				// Trigger thickness or notification height (depending on the ID)
				int trigger = Integer.parseInt(param[2]);
				
				if (prefs.getBoolean("indicator", false))
				{
					// Clamp the thickness and fit the range to the handler length (four times the thickness)
					int absAB = Math.abs(B - A);
					int absy = Math.abs(y1 - y0);
					int minw = pxFromDp(16); int maxw = pxFromDp(30);
					
					trigger = Math.min( maxw, Math.max(minw, trigger) );
					// Example at density 2: thickness 40 stays inside 32 to 60, so mtd is 160. A
					// 300 to 1000 range (700 long) shrinks by 270 at each end to 570 to 730, while
					// a 300 to 400 range grows to 300 to 460.
					int mtd = trigger * 4;
					
					if ( absy > 0 )
					{
						if ( absy < mtd + 1 )
						{
							// Range is shorter than the handler: extend it from its start
							y0 = Math.min(y0, y1);
							y1 = y0 + mtd;
						} else {
							// Range is longer than the handler: shrink it around its center
							int top = Math.min(y0, y1) + ((absy - mtd) / 2);
							y1 = Math.max(y0, y1) - ((absy - mtd) / 2);
							y0 = top;
						}
					}
					
					if ( absAB > 0 )
					{
						if ( absAB < mtd + 1 )
						{
							// Range is shorter than the handler: extend it from its start
							A = Math.min(A, B);
							B = A + mtd;
						} else {
							// Range is longer than the handler: shrink it around its center
							int left = Math.min(A, B) + ((absAB - mtd) / 2);
							B = Math.max(A, B) - ((absAB - mtd) / 2);
							A = left;
						}
					}
				}
				
				// Compare with Cache.statusBarHeight
				y0 = Math.max(Cache.statusBarHeight, y0);
				y1 = Math.max(Cache.statusBarHeight, y1);
				
				switch ( id )
				{
					case 0: return new StandOutLayoutParams(id, trigger, Math.abs(y1 - y0), 0, Math.min(y0, y1));
					case 1:
						{
							// The right strip uses an x of Integer.MAX_VALUE to sit against the
							// right edge, as does the bottom strip for y.
							StandOutLayoutParams params = new StandOutLayoutParams(id, trigger, Math.abs(y1 - y0), Integer.MAX_VALUE, Math.min(y0, y1));
							params.gravity = Gravity.TOP;
							return params;
						}
					case 2: return new StandOutLayoutParams(id, Math.abs(B - A), trigger, Math.min(A, B), Integer.MAX_VALUE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Also reached for ids other than 0 to 2 and after an exception.
		return new StandOutLayoutParams(id, 0, 0, 0, 0);
	}
	
	@Override
	public int getFlags(int id)
	{
		// Strips never take focus, are kept inside screen edges, and can be hidden.
		return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// After a rotation the screen size is re-read, all three strips are re-laid out with the
		// new dimensions, and any open style window is closed; errors are swallowed.
		super.onConfigurationChanged(newConfig);
		
		try {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			
			Cache.width = wm.getDefaultDisplay().getWidth();
			Cache.height = wm.getDefaultDisplay().getHeight();
			
			// Get parameters
			updateViewLayout(0, getParams(0, getWindow(0)));
			updateViewLayout(1, getParams(1, getWindow(1)));
			updateViewLayout(2, getParams(2, getWindow(2)));
			
			StandOutWindow.closeAll(this, styleClass);
			
		} catch ( Exception e ) {
		}
	}
	
	@Override
	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
		try {
			if (prefs == null)
				prefs = PreferenceManager.getDefaultSharedPreferences(this);
			
			// While triggers are disabled every request code is ignored.
			if ( prefs.getBoolean("enable", true) == false )
				return;
			
			switch ( requestCode )
			{
			// HIDE stops the blink and makes the backgrounds invisible while leaving the strips
			// active; GONE further down removes the strips entirely.
			case HIDE_CODE: 
				for (int i = 0; i < 3; i++)
				{
					getWindow(i).findViewById(R.id.triggerBG).clearAnimation();
					getWindow(i).findViewById(R.id.triggerBG).setVisibility(View.INVISIBLE);
					setVisibility(i, View.VISIBLE);
				}
				break;
			case SHOW_CODE: 
				
				// SHOW makes the strips visible with a blinking per-edge background and re-applies
				// their layout, for example while the strips are being edited.
				for (int i = 0; i < 3; i++)
				{
					(getWindow(i).findViewById(R.id.triggerBG)).startAnimation(blink);
					((ImageView)getWindow(i).findViewById(R.id.triggerBG)).setImageDrawable(getBackgroundDrawable(i));
					setVisibility(i, View.VISIBLE);
					updateViewLayout(i, getParams(i, getWindow(i)));
				}
				
				break;
			// REFRESH re-applies the indicator setting and layout without touching the background.
			case REFRESH_CODE:
				for (int i = 0; i < 3; i++)
				{
					ImageView image = (ImageView)getWindow(i).findViewById(R.id.triggerIV);
					if ( prefs.getBoolean("indicator", false) )
					{
						image.setImageDrawable(getIndicatorDrawable(i));
						image.setVisibility(View.VISIBLE);
					} else {
						image.setImageBitmap(null);
						image.setVisibility(View.GONE);
					}
					updateViewLayout(i, getParams(i, getWindow(i)));
				}
				break;
			case NOTIFICATION_CODE: 
				
				hideNotif();
				
				break;
			case GONE_CODE:
				for (int i = 0; i < 3; i++) {
					
					getWindow(i).findViewById(R.id.triggerBG).clearAnimation();
					
					setVisibility(i, View.GONE);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void hideNotif()
	{
		// Only with the root preference on: a background thread waits one second, looks up this
		// package's uid, and runs the same su shell command on the notification service twice;
		// lookup failures are ignored.
		if (prefs.getBoolean("root", false))
		{
			Thread thread = new Thread(new Runnable() { 
			    public void run() 
			    {
			    	try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
			    	try {
						ApplicationInfo info = getPackageManager().getApplicationInfo("mohammad.adib.switchr", 0);
						Shell.SU.run("service call notification 6 s16 mohammad.adib.switchr i32 " + info.uid + " i32 0");
						Shell.SU.run("service call notification 6 s16 mohammad.adib.switchr i32 " + info.uid + " i32 0");
					} catch (PackageManager.NameNotFoundException e) {
					}
			    }
			});
			thread.start();
		}
	}
	
	@Override
	public int getAppIcon() {
		return R.drawable.notif;
	}

	@Override
	public String getAppName() {
		return "Switchr";
	}
	
	@Override
	public Animation getCloseAnimation(int id)
	{
		return null;
	}
	
	@Override
	public Animation getShowAnimation(int id)
	{
		return null;
	}
	
	@Override
	public String getPersistentNotificationMessage(int arg0) {
		return "Tap to configure";
	}

	@Override
	public String getPersistentNotificationTitle(int arg0) {
		return "Switchr";
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart, does nothing, and START_NOT_STICKY keeps the
        // service from being recreated.
        if (intent != null) {
            String action = intent.getAction();
            int  id = intent.getIntExtra("id", DEFAULT_ID);
            if (id == ONGOING_NOTIFICATION_ID)
				throw new RuntimeException("ID cannot equals StandOutWindow.ONGOING_NOTIFICATION_ID");
            if (ACTION_SHOW.equals(action) || ACTION_RESTORE.equals(action)) {
                show(id);
            }
            else if (ACTION_SETTINGS.equals(action)) {
            	
            	Cache.launchSettings(this);

            }
            else if (ACTION_HIDE.equals(action)) {
                hide(id);
            }
            else if (ACTION_CLOSE.equals(action)) {
                close(id);
            }
            else if (ACTION_CLOSE_ALL.equals(action)) {
                closeAll();
            }
            else if (ACTION_SEND_DATA.equals(action) &&
                    (isExistingId(id) || id == DISREGARD_ID)) {
                Bundle data = intent.getBundleExtra("wei.mark.standout.data");
                int reqCode = intent.getIntExtra("requestCode", 0);
                @SuppressWarnings("unchecked")
                Class<? extends StandOutWindow> cls = (Class<? extends StandOutWindow>) intent.getSerializableExtra("wei.mark.standout.fromCls");
                int fromId = intent.getIntExtra("fromId", 0);

                onReceiveData(id, reqCode, data, cls, fromId);
            }
        }

        return START_NOT_STICKY;
	}
}
