/*
 * Shows a floating switcher card on StandOutWindow that previews one entry of Cache.appsList at a
 * time and acts on it when the window closes. createAndAttachView reads preferences, resets the
 * gesture state and registers a Communicator on Trigger, so drag updates from Trigger arrive in
 * onDataReceived. Each update moves the card and goes to processTouchLeft or processTouchRight,
 * chosen by Trigger.side. These add up horizontal travel to step index, which redraws through
 * refresh and process, or to arm the kill gesture. getCloseAnimation reads the flags set during
 * the drag and then kills, dismisses, goes home or back, or launches the selected app.
 */
package mohammad.adib.switchr;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.tutorial.TutorialActivity;
import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.util.Communicator;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class SwitchrSlide extends StandOutWindow{

	/**
	 * Values of the "reqCode" extra read in onDataReceived: REFRESH_CODE carries a drag position
	 * and KILL_CODE only closes the window.
	 */
	public static final int REFRESH_CODE = 1, KILL_CODE = 2;
	private SharedPreferences prefs;
	private ImageView glareIV, killIV;
	private Vibrator vibrator;
	private ActivityManager activityManager;
	private PackageManager packageManager;
	/**
	 * killApp, goBack and goHome are set during the drag and read when closing; switchApps latches
	 * so one long swipe steps index only once, until the drag reverses direction.
	 */
	private boolean killApp, goBack, goHome, switchApps = true, slidebar, live, showHome;
	private LinearLayout ll;
	private TextView nameTV;
	private View rl;
	/**
	 * dxSumNeg and dxSumPos hold travel in the current direction and reset when it flips; minX and
	 * maxX bound the x values seen in this drag; index points into Cache.appsList; appearance
	 * selects style 0, 1 or 2.
	 */
	private int lastX=-1, lastY=-1, dxSumNeg, dxSumPos, index,minX=Integer.MAX_VALUE,maxX=Integer.MIN_VALUE, dySumPos, appearance;

	@Override
	public String getAppName() {
		return SwitchrSlide.class.getSimpleName();
	}

	@Override
	public int getAppIcon() {
		return android.R.drawable.ic_menu_close_clear_cancel;
	}

	@Override
	public boolean onShow(int id, Window window) {
		// Returning true keeps StandOut from showing this window, so in slidebar-only mode the
		// gesture is handed to Slidebar unless the home card is needed.
		if(prefs.getBoolean("slidebar", true) && prefs.getBoolean("slidebarOnly", false) && !showHome){
			StandOutWindow.show(this, Slidebar.class, 1);
			StandOutWindow.sendData(this, Slidebar.class, 1, 0, new Bundle(), SwitchrSlide.class, id);
			return true;
		}
		else return false;
	}

	@Override
	public void createAndAttachView(final int id, FrameLayout frame) {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		packageManager = getPackageManager();
		activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.switchr_slide, frame, true);
		// Same condition as onShow inverted, so views are wired up only when this window will
		// actually be displayed.
		if(!prefs.getBoolean("slidebar", true) || !prefs.getBoolean("slidebarOnly", false) || showHome){

			//variable inits
			lastX = Trigger.firstX;
			// Gesture state is reset on every creation because the service object can outlive one
			// window.
			killApp=goBack=goHome=false; switchApps = true;
			minX = Integer.MAX_VALUE; maxX = Integer.MIN_VALUE; index = 0; dySumPos=0; dxSumPos=dxSumNeg=0;
			live = Cache.pro?prefs.getBoolean("live", false):false;
			slidebar = prefs.getBoolean("slidebar", true) && Slidebar.checkTrial(prefs);
			if(slidebar) StandOutWindow.show(this, Slidebar.class, 1);
			nameTV = (TextView)v.findViewById(R.id.nameTV);
			glareIV = (ImageView)v.findViewById(R.id.iv);
			rl = v.findViewById(R.id.rl);
			ll = (LinearLayout)v.findViewById(R.id.ll);
			killIV = (ImageView)v.findViewById(R.id.killIV);

			//set up UI according to user preferences
			appearance = Cache.pro?Integer.parseInt(prefs.getString("appearance", "0")):0;
			if(appearance!=0){
				glareIV.setImageBitmap(null);
				rl.setBackgroundDrawable(null);
			}
			if(appearance==2){
				nameTV.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				glareIV.setVisibility(View.GONE);
				// Percent preference scaled to an alpha byte, e.g. 85 gives 0.85 * 255 = 216.75,
				// truncated to 216.
				int opacity = (int)(((Cache.pro?prefs.getInt("opacity_slide", 85):85)/100d)*255);
				Drawable d = getResources().getDrawable(R.drawable.card); d.setAlpha(opacity);
				rl.setBackgroundDrawable(d);
			}
			if(Trigger.side==Trigger.RIGHT){
				if(appearance==1 && Cache.pro)	killIV.setImageResource(R.drawable.kill_flat_right);
				else if(appearance==0 || (appearance==2&&Cache.pro)) killIV.setImageResource(R.drawable.kill_slide_right);
			}
			
			// A tap on the card closes the window, and closing runs getCloseAnimation, which acts
			// on the current selection.
			rl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					close(id);
					return false;
				}
			});

			// In live mode the selected app is launched right away rather than only on release.
			if(live) launch();
			refresh(id, v);

			//listener
			Trigger.communicator = new Communicator() {
				@Override public void onClosed() {}				
				@Override public void onReceived(Bundle data) {onDataReceived(data);} 
			};
		}
	}


	/**
	 * Builds the preview for one app, tinted by the average color of its icon, cached in
	 * preferences under package plus class name as "r,g,b".
	 */
	private void process(App app) {

		//drop the previous app view
		if(ll.getChildCount()>1) ll.removeViewAt(0);

		//init color
		int opacity, r, g, b, avg;
		String key = "";
		key = app.packageName+app.className;
		String colorString = prefs.getString(key, "");
		if(colorString.length()<1){
			Bitmap icon = App.getBitmap(app.getIcon());
			// Scaling to 1x1 pixel collapses the icon into a single color close to its average.
			Bitmap bitmap = Bitmap.createScaledBitmap(icon, 1, 1, false);
			avg = bitmap.getPixel(0, 0);
			r = Color.red(avg); g = Color.green(avg); b = Color.blue(avg);
			prefs.edit().putString(app.packageName+app.className, r+","+g+","+b).commit();
		}
		else {
			String[] comps = colorString.split(",");
			r = Integer.parseInt(comps[0]); g = Integer.parseInt(comps[1]); b = Integer.parseInt(comps[2]);
		}

		//update the UI
		opacity = (int)(((Cache.pro?prefs.getInt("opacity_slide", 85):85)/100d)*255);
		glareIV.setBackgroundColor(Color.argb(opacity, r, g, b));
		int shade;
		if(prefs.getBoolean("showAppName", true)){
			try{ 
				nameTV.setText(app.label);
				if(appearance!=2){
					shade = Color.rgb(r, g, b);
					// Channel mean below 200 means a dark tint, so the text is white with a
					// shadow; e.g. (100,150,220) averages 156 and gets white text, and anything
					// lighter gets dark grey.
					if((Color.red(shade) + Color.green(shade) + Color.blue(shade))/3<200){
						nameTV.setTextColor(Color.rgb(255, 255, 255));
						nameTV.setShadowLayer(10, 1, 1, Color.argb(128, 51, 51, 51));
					}else{
						nameTV.setTextColor(Color.rgb(51, 51, 51));
						nameTV.setShadowLayer(0, 0, 0, 0);
					}
				}
			}catch(Exception e){
				nameTV.setVisibility(View.GONE);
			}
		}
		else nameTV.setVisibility(View.GONE);
		View v = Cache.getAppView(this, app, pxFromDp(16));
		ImageView ri = (ImageView)v.findViewById(R.id.runningIndicator);
		// For entries with appType 1, the running indicator gets 102dp top and left padding and
		// 8dp on the other sides, which pushes its image toward the lower right.
		if(app.appType==1) ri.setPadding(pxFromDp(102), pxFromDp(102), pxFromDp(8), pxFromDp(8));
		ll.addView(v, 0);
		v.getLayoutParams().width = pxFromDp(180);
		v.getLayoutParams().height = pxFromDp(140);
	}

	/**
	 * Draws either the selected app, posted to the view's queue so process runs after the current
	 * message, or a "Home" card with the launcher icon.
	 */
	private void refresh(int id, View v) {
		if(!showHome){

			// showHome is false only when the list has at least one entry, and index is wrapped by
			// shiftIndex, so this lookup stays in range.
			final App info = Cache.appsList.get(index);
			v.post(new Runnable() {
				
				@Override
				public void run() {
					process(info);
				}
			});
		
		}
		else{
			int opacity = (int)(((Cache.pro?prefs.getInt("opacity_slide", 85):85)/100d)*255);
			glareIV.setBackgroundColor(Color.argb(opacity, 80, 80, 80));
			nameTV.setText("Home");
			nameTV.setTextColor(appearance==2?Color.BLACK:Color.WHITE);
			ImageView iv = new ImageView(this);
			try{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				// Resolves the default home activity; if that throws, the icon of
				// Cache.currentHomePackage is used instead.
				ActivityInfo launcher = intent.resolveActivityInfo(packageManager, 0);
				iv.setImageDrawable(App.getIcon(this, launcher));
			}
			catch (Exception e) {
				try { iv.setImageDrawable(packageManager.getApplicationIcon(Cache.currentHomePackage)); } catch (PackageManager.NameNotFoundException e1) {e1.printStackTrace();}
			}
			ll.addView(iv, 0);
			int padding = pxFromDp(16);
			iv.setPadding(padding, padding, padding, padding);
			iv.getLayoutParams().width = pxFromDp(180);
			iv.getLayoutParams().height = pxFromDp(140);
		}
	}

	/**
	 * Exceptions from launching or validating are printed and ignored, so callers inside close
	 * handling keep going.
	 */
	public void launch(){
		try{
			App a = Cache.appsList.get(index);
			a.launch();
			Cache.validateLaunch(this, activityManager, a);
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Used when killing the app on screen: step to the next entry and open it, or go home if there
	 * is nothing else to show.
	 */
	private void launchNeighbor(){
		if(Cache.appsList.size()>1) {shiftIndex(); launch();}
		else Cache.goHome(this);
	}
	
	@Override public StandOutLayoutParams getParams(int id, Window window) {
		// The home card is needed when there are no apps, or the single app is already in the
		// foreground.
		showHome=Cache.appsList.size()<1 || (Cache.appsList.size()==1 && Cache.isIndex0Foreground);
		// In StandOut, 0 places the window at the left edge, Integer.MAX_VALUE at the right edge
		// and Integer.MIN_VALUE centres it; bottom triggers and the home card are centred.
		int x = !showHome && !Trigger.bottom?Trigger.side==Trigger.LEFT?0:Integer.MAX_VALUE:Integer.MIN_VALUE;
		// Two thirds of the screen, e.g. 1080 * 0.6666 = 719.9, truncated to 719 px.
		return new StandOutLayoutParams(id, (int)(Cache.width*0.6666), (int)(Cache.height*0.6666), x, Integer.MIN_VALUE);
	}

	@Override public int getFlags(int id) {
		return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE;
	}

	@Override public int getOtherFlags(int id) {
		return super.getOtherFlags(id) | 2;
	}

	@Override public String getPersistentNotificationMessage(int id) {return "Tap to configure";}
	@Override public Intent getPersistentNotificationIntent(int id) {return StandOutWindow.getCloseIntent(this, SwitchrSlide.class, id);}

	@Override
	public Animation getShowAnimation(int id) {
		// Slides in from the trigger's side for a normal list and uses the home animation
		// otherwise.
		return Cache.appsList.size()>0 && !Trigger.bottom && !showHome?AnimationUtils.loadAnimation(this, Trigger.side==Trigger.LEFT?R.anim.show_left:R.anim.show_right):AnimationUtils.loadAnimation(this, R.anim.showhome);
	}

	@SuppressLint("NewApi")
	@Override
	public Animation getCloseAnimation(int id) {
		// Priority on release: kill (pro only), then fling back to the edge, otherwise commit the
		// selection.
		Trigger.communicator = null;
		rl.clearAnimation();
		ll.clearAnimation();
		boolean flingAway=false;
		// A fling means the finger ended in the outer tenth on the trigger's side, e.g. below 108
		// px on a 1080 px screen for a left trigger.
		if(Trigger.side==Trigger.LEFT) flingAway = lastX<Cache.width/10; else flingAway = lastX>Cache.width*0.9;
		Animation a=null;
		if(killApp && Cache.pro) {
			App app = Cache.appsList.get(index);
			// Launching a neighbour first keeps the screen from staying on an app that is being
			// closed or was opened live.
			if(live || app.id==Cache.foreground.id) launchNeighbor();
			app.close(app.id==Cache.foreground.id||live);
			StandOutWindow.closeAll(this, Slidebar.class);
			a = AnimationUtils.loadAnimation(this, Trigger.side==Trigger.LEFT?R.anim.cancel_right:R.anim.cancel_left);
		}
		else if(flingAway) {
			if(live) Cache.foreground.launch();
			if(slidebar){
				// A horizontal sweep wider than 40dp passes the gesture to Slidebar; a shorter one
				// just closes it.
				if(maxX-minX>pxFromDp(40)) StandOutWindow.sendData(this, Slidebar.class, 1, 0, new Bundle(), SwitchrSlide.class, id);
				else StandOutWindow.closeAll(this, Slidebar.class);
			}
			a = AnimationUtils.loadAnimation(this, Trigger.side==Trigger.LEFT?R.anim.cancel_left:R.anim.cancel_right);
		} 
		else {
			if(goHome || showHome) Cache.goHome(this); 
			else if(goBack) Cache.goBack();
			else launch();

			// Opens the tutorial 500 ms after a committed switch, for as long as the tut2_V1
			// preference is false.
			if(!prefs.getBoolean("tut2_V1", false)){
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent tipIntent = new Intent(SwitchrSlide.this, TutorialActivity.class);
						tipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(tipIntent);
					}
				}, 500);
			}

			if(!slidebar || !flingAway) StandOutWindow.closeAll(this, Slidebar.class);
			a = AnimationUtils.loadAnimation(this, R.anim.close);
		}
		return a;
	}
	
	@Override
	public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
		// Touches outside the window dismiss it and trigger the close action.
		if(event.getAction()==MotionEvent.ACTION_OUTSIDE) close(id);
		return false;
	}

	/**
	 * Converts dp using the cached density, e.g. 40dp at density 2.0 is 80 px.
	 */
	private int pxFromDp(float dp) { return (int)(Cache.density*dp); }

	/**
	 * Wraps around the list, e.g. with three apps index 2 steps to 0.
	 */
	private void shiftIndex(){
		index ++; 
		if(index>Cache.appsList.size()-1) index=0;
	}

	/**
	 * For a left-side trigger, a leftward drag past 40dp that ends in the leftmost tenth steps to
	 * the next app; moving right clears the leftward sum and re-arms switchApps.
	 */
	private void processTouchLeft	(final int id, int dx, final Window window, Bundle data){

				if(dx<0){
					dxSumNeg+=dx; dxSumPos = 0;
					if(dxSumNeg<-pxFromDp(40) && switchApps && data.getInt("x", 0)<Cache.width/10){
						switchApps = false;
						if(prefs.getBoolean("shuffle", true)){
							shiftIndex();
							if(prefs.getBoolean("vibrateGesture", true)) vibrator.vibrate(Cache.vibDur);
							rl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.switchapps_left));
							if(Cache.appsList.size()>1){
								Animation a = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
								// A 125 ms fade out that plays once more in reverse; refresh runs
								// at the repeat, when the preview is invisible, so the content
								// swap is hidden.
								a.setRepeatCount(1);
								a.setRepeatMode(Animation.REVERSE);
								a.setDuration(125);
								a.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {}
									@Override
									public void onAnimationRepeat(Animation animation) { refresh(id, window); }
									@Override
									public void onAnimationEnd(Animation animation) {
										if(live) launch();
									}
								});
								ll.startAnimation(a);
							}
						}
					}
				}else {
					dxSumNeg = 0; dxSumPos+=dx;
					switchApps = true;
				}
				
				// The previous value is kept so the kill fires only when killApp turns on, not on
				// every event while it stays on.
				boolean dK = killApp;
				// Kill arms when the finger reaches the far (right) tenth with killGesture on and
				// the entry has appType 1.
				killApp = lastX>Cache.width*0.9 && prefs.getBoolean("killGesture", false) && Cache.appsList.get(index).appType==1;
				if(Math.abs(dxSumPos)>pxFromDp(40) && killApp && killApp!=dK  && Cache.pro){
					if(killIV.getVisibility()==View.GONE) killIV.setVisibility(View.VISIBLE); 
					if(prefs.getBoolean("vibrateGesture", true)) vibrator.vibrate(Cache.vibDur);
					close(id);
				}
	}

	
	/**
	 * Mirror of processTouchLeft for a right-side trigger: rightward travel past 40dp ending in
	 * the rightmost tenth switches, and the left tenth arms the kill.
	 */
	private void processTouchRight	(final int id, int dx, final Window window, Bundle data){
		if(dx>0){
			dxSumNeg = 0; dxSumPos+=dx;
			if(dxSumPos>pxFromDp(40) && switchApps && data.getInt("x", 0)>Cache.width*0.9){
				switchApps = false;
				if(prefs.getBoolean("shuffle", true)){
					shiftIndex();
					if(prefs.getBoolean("vibrateGesture", true)) vibrator.vibrate(Cache.vibDur);
					rl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.switchapps_right));
					if(Cache.appsList.size()>1){
						Animation a = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
						a.setRepeatCount(1);
						a.setRepeatMode(Animation.REVERSE);
						a.setDuration(125);
						a.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {
								refresh(id, window);
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								if(live) launch();
							}
						});
						ll.startAnimation(a);
					}
				}
			}
		}else {
			dxSumNeg+=dx; dxSumPos = 0;
			switchApps = true;
		}
		
		boolean dK = killApp;
		killApp = lastX<Cache.width*0.1 && prefs.getBoolean("killGesture", false) && Cache.appsList.get(index).appType==1;
		if(dxSumNeg<-pxFromDp(40) && killApp && killApp!=dK  && Cache.pro){
			if(killIV.getVisibility()==View.GONE) killIV.setVisibility(View.VISIBLE); 
			if(prefs.getBoolean("vibrateGesture", true)) vibrator.vibrate(Cache.vibDur);
			close(id);
		}
	}
	
	/**
	 * Handles messages from Trigger; any exception during handling is discarded without action.
	 */
	public void onDataReceived(Bundle data) {
		try{
			Window w = getWindow(data.getInt("id", 0));
			if(data.getInt("reqCode", 0) == REFRESH_CODE){				
				// The range from minX to maxX is what getCloseAnimation measures to decide whether
				// Slidebar takes over.
				lastX = data.getInt("x", 0); lastY = data.getInt("y", 0); minX=Math.min(minX, lastX); maxX=Math.max(maxX, lastX);
				if(!showHome && Cache.appsList.size()>0){
					// The card follows the finger at a reduced rate, e.g. window 720, screen 1080,
					// lastX 540 gives -72 + 540 - 288 = 180.
					int x = (int) (-(w.getWidth()*0.1)+lastX-0.8*(w.getWidth()*(lastX/(double)Cache.width)));
					int dx = data.getInt("dx", 0); int dy = data.getInt("dy", 0);
					// Only consecutive downward movement counts toward the back gesture; any
					// upward or zero step resets it.
					if(dy>0) dySumPos+=dy; else dySumPos=0;
					
					if(Trigger.side==Trigger.LEFT) processTouchLeft(data.getInt("id", 0), dx, w, data);
					else processTouchRight(data.getInt("id", 0), dx, w, data);
					
					boolean dH = goHome; boolean dB = goBack; 
					// Home arms when the finger enters the top 5% of the screen; back needs more
					// than 40dp of downward travel ending in the bottom 5%.
					if(lastY<Cache.height*0.05 && Cache.pro && prefs.getBoolean("homeGesture", false)) goHome = true;
					else if(dySumPos>pxFromDp(40) && lastY>Cache.height*0.95 && Cache.pro && prefs.getBoolean("backGesture", false)) goBack=true;
					// The window closes only when a flag has just changed; otherwise it moves to
					// follow the finger.
					if(goBack!=dB || goHome!=dH){
						if(prefs.getBoolean("vibrateGesture", true)) vibrator.vibrate(Cache.vibDur);
						close(data.getInt("id", 0));
					}
					
					else w.edit().setPosition(x, w.getLayoutParams().y).commit();
				}
			}else if(data.getInt("reqCode", 0) == KILL_CODE) close(data.getInt("id", 0));
		}catch(Exception e){}
	}
}
