/*
 * Shows a floating side bar, a StandOut window, that lists Cache.appsList as tappable launchers
 * along the screen edge named by Trigger.side. createAndAttachView inflates the layout, applies
 * the appearance and opacity preferences, wires or removes the home and back buttons, and builds
 * the list through loadApps, with process tinting each icon. The panel starts shifted mostly
 * off-screen, and command 0 in onReceiveData slides it in once per window, guarded by shown. Back
 * and other system keys, outside touches, taps and configuration changes close the bar. For
 * non-pro users each slide-in counts toward a 25-use trial checked by checkTrial.
 */
package mohammad.adib.switchr.windows;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mohammad.adib.switchr.R;
import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.util.Cache;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class Slidebar extends StandOutWindow {

	private LinearLayout ll;
	private int padding_dp = 10;
	private int size_dp = 160;
	private LinearLayout navbarLL;
	/**
	 * Only assigned in getParams, getParamsCompat and getCloseAnimation, so the methods that read
	 * it need one of those to have run first.
	 */
	private SharedPreferences prefs;
	private boolean shown=false;
	private int appearance;
	private ActivityManager activityManager;
	
	/**
	 * onReceiveData acts only on command 0; neither of these codes is matched in this class.
	 */
	public static final int REFRESH_CODE = 1;
	public static final int KILL_CODE = REFRESH_CODE + 1;
	
	// Closes the bar when the settings turn it off (Cache.ACTION_CLOSE_SIDEBAR).
	private final BroadcastReceiver closeReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			closeAll();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Not exported, so only this app's own broadcasts can close the bar. The receiver must
		// stay registered until onDestroy, because unregistering a receiver that was never
		// registered throws.
		registerReceiver(closeReceiver, new IntentFilter(Cache.ACTION_CLOSE_SIDEBAR), Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	@Override
	public String getAppName() {
		return Slidebar.class.getSimpleName();
	}

	@Override
	public int getAppIcon() {
		return R.drawable.ic_launcher;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		// Reset for each new window so that command 0 can slide it in again.
		shown=false;
		activityManager=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.slidebar, frame, true);
		
		navbarLL=(LinearLayout)view.findViewById(R.id.navbarLL);
		
		// The bar is capped at the screen width, and the rest is padded on the side away from the
		// edge. Example: width 1080 px, 160 dp at density 3 gives 480 px, so free is 600 and a
		// RIGHT bar gets 600 px of left padding.
		int width=Math.min(Cache.width, pxFromDp(size_dp));
		int free=Cache.width-width;
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			// Hides all but 16 dp of the panel past the edge; onReceiveData later moves it back by
			// the same amount. At density 3 a LEFT bar shifts by -(144 * 3) = -432 px.
			view.findViewById(R.id.rl).setTranslationX(((Trigger.side==Trigger.LEFT)?(-1):1)*pxFromDp(size_dp-16));
			view.setPadding(Trigger.side==Trigger.RIGHT ? free:0,0,Trigger.side==Trigger.LEFT ? free:0, 0);
			// Only touches that reach the root itself, such as on the padded empty area, land here
			// and close window 1. Returning false lets the event go on.
			view.setOnTouchListener(new View.OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					close(1);
					return false;
				}
			});
		}
		
		
		// The opacity percentage maps to 0 to 255. Non-pro users get a fixed 85, which gives
		// (int)(255 * 0.85) = 216.
		int alpha=(int)(255*(((Cache.pro ? prefs.getInt("opacity_slide", 85) : 85)/100D)));
		// 0 keeps the layout's default look, 1 sets a dark translucent root, and 2 sets a light
		// root with inverted icons. Non-pro users always get 0.
		appearance=Cache.pro ? Integer.parseInt(prefs.getString("appearance", "0")) : 0;
		
		
		if(appearance==2){
			view.findViewById(R.id.root).setBackgroundColor(Color.argb(alpha, 238,238,238));			
			((ImageView)view.findViewById(R.id.backV)).setImageResource(R.drawable.back_arrow_inverted);
			((ImageView)view.findViewById(R.id.homeV)).setImageResource(R.drawable.home_inverted);	
			navbarLL.setBackgroundResource(R.drawable.gradient_light_up);
		}else if(appearance==1){
			view.findViewById(R.id.root).setBackgroundColor(Color.argb(alpha, 0,0,0));
		}
		
		// Pro users see the home and back buttons only when their gesture preferences are on;
		// otherwise the buttons are removed. navbarLL's child count later decides how tall the
		// last divider is.
		if(Cache.pro){
			if(prefs.getBoolean("homeGesture", false)){
				view.findViewById(R.id.homeV).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Cache.goHome(Slidebar.this);
						close(1);
					}
				});
			}else{
				navbarLL.removeView(view.findViewById(R.id.homeV));
			}		
			
			if(prefs.getBoolean("backGesture", false)){
				view.findViewById(R.id.backV).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Cache.goBack();
						close(1);
					}
				});
			}else{
				navbarLL.removeView(view.findViewById(R.id.backV));
			}
		}
		
		// Hides the shadow on the edge side so that only the inner edge shows one.
		if(Trigger.side==Trigger.LEFT){
			view.findViewById(R.id.shadowLeft).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.shadowRight).setVisibility(View.GONE);
		}
		
		
		
		ll=(LinearLayout)view.findViewById(R.id.ll);
		
		loadApps();
	}

	// Tints the icon background with the icon's average colour, cached in prefs
	private void process(TextView nameTV,ImageView icon, App app){
		// The colour is cached under packageName + className as "r,g,b". Scaling the icon to 1x1
		// yields a single pixel that stands in for its average colour, so the bitmap work runs
		// only once per app. The light appearance (2) skips the tint.
		String s=prefs.getString(app.packageName+app.className,"");
		int r;
		int g;
		int b;
		if(appearance!=2){
			if(s.length()<1){
				Bitmap iconBM=Bitmap.createScaledBitmap(App.getBitmap(app.getIcon()), 1, 1, false);
				int i=iconBM.getPixel(0, 0);
				r=Color.red(i);
				g=Color.green(i);
				b=Color.blue(i);
				 prefs.edit().putString(app.packageName+app.className, ""+r+","+g+","+b).commit();
			}else{
				String split[]=s.split(",");
				r=Integer.parseInt(split[0]);
				g=Integer.parseInt(split[1]);
				b=Integer.parseInt(split[2]);
			}
			icon.setBackgroundColor(Color.rgb(r, g, b));
		}
		
		icon.setImageDrawable(app.getIcon());
	}
	
	private void loadApps(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		// Index 0 holds the container and the items start at index 1, which is why the divider
		// loop below begins at 1.
		final List<View> list=new ArrayList<View>();
		list.add(ll);
		for(int i=0;i<Cache.appsList.size();i++){
			final App app=Cache.appsList.get(i);
			
			final View item=inflater.inflate(R.layout.slidebar_item, null);
			item.setTag("item");
			
			ImageView iconView=(ImageView)item.findViewById(R.id.icon);
			ImageView runningIV=(ImageView)item.findViewById(R.id.indicatorIV);
			TextView nameTV=(TextView)item.findViewById(R.id.nameTV);
			
			process(nameTV, iconView, app);			
			
			if(prefs.getBoolean("showAppName", true)){
				nameTV.setText(app.label);
			}else{
				item.findViewById(R.id.view1).setVisibility(View.INVISIBLE);
				nameTV.setVisibility(View.INVISIBLE);
			}
			
			// The running indicator appears only for appType 1, and only when the pro indicator
			// preference is on.
			if(app.appType==1){
				if(prefs.getBoolean("runningIndicators", false) && Cache.pro){					
					runningIV.setImageResource(R.drawable.running_indicator);
				}
			}
			
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				item.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						// DOWN shrinks the item to 95%, and any other action except MOVE, such as
						// UP or CANCEL, restores it. Returning false keeps the click listener
						// working.
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							item.setScaleX(.95f);
							item.setScaleY(.95f);
						}else if(event.getAction()!=MotionEvent.ACTION_MOVE){
							item.setScaleX(1f);
							item.setScaleY(1f);
						}
						return false;
					}
				});
				
			

				// Restores full size in case focus moves away before an UP or CANCEL resets the
				// scale.
				item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						item.setScaleX(1f);
						item.setScaleY(1f);
					}
				});
			}
			
			item.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Before Ice Cream Sandwich there is no scale feedback, so the press animation
					// plays and the close waits 100 ms. The launch below runs at once either way.
					if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
						Animation anim=AnimationUtils.loadAnimation(Slidebar.this, R.anim.press);
						item.startAnimation(anim);
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								close(1);
							}
						}, 100);
					}else{
						close(1);
					}
					
					app.launchFromView(v);
				}
			});
			
			if(appearance==2){
				item.setBackgroundDrawable(getResources().getDrawable(R.drawable.card));
				// The label background is 204 out of 255 alpha, which is 80% opaque white.
				item.findViewById(R.id.view1).setBackgroundColor(Color.argb(204, 255,255,255));
				nameTV.setTextColor(Color.rgb(51,51,51));
				nameTV.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
			}
			
			list.add(item);
			
		}
		
			

		LinearLayout container=(LinearLayout)list.get(0);
		
		View div1=new View(Slidebar.this);
		div1.setTag("div");
		container.addView(div1);		
		// Layout params exist only after addView, so each height is set after the view is
		// attached.
		div1.getLayoutParams().height=pxFromDp(padding_dp);
		for(int i=1;i<list.size();i++){
			View item=list.get(i);
			container.addView(item);			
			View div=new View(Slidebar.this);
			div.setTag("div");
			container.addView(div);
			// The last divider leaves room for the navigation bar when it has buttons
			div.getLayoutParams().height=pxFromDp((i<list.size()-1 || navbarLL.getChildCount() <= 0 || !Cache.pro)?padding_dp : 40);
		}
		
	}

	@Override
	public void onReceiveData(int id,int command,Bundle b,Class<? extends StandOutWindow> fromCls,int fromId){
		try{
			if(command==0 && !shown){
									
				Window window=getWindow(id);
				if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					// Reverses the offset applied in createAndAttachView: a LEFT bar moves
					// +(size_dp - 16) dp back into view. Before Ice Cream Sandwich the whole
					// window is moved to the edge instead, to x = width - size px for RIGHT.
					window.findViewById(R.id.rl).animate().translationXBy(((Trigger.side==Trigger.LEFT)?(+1):-1)*pxFromDp(size_dp-16)).
						setDuration(Cache.getAnimationDuration(prefs)).setInterpolator(new DecelerateInterpolator());					
				}else{
					window.edit().setPosition(Trigger.side==Trigger.RIGHT ? Cache.width-pxFromDp(size_dp) : 0, 0).commit();
				}			
				// Set at once so that a repeated command 0 cannot slide the panel twice.
				shown=true;
				window.getLayoutParams().dimAmount=.5f;
								
				// Applies the dimAmount just written to the layout params.
				window.edit().commit();
				if(!Cache.pro){
					// Counts one trial use per slide-in; checkTrial stops allowing shows once the
					// count reaches 25.
					prefs.edit().putInt("sidebarUses",prefs.getInt("sidebarUses", 0)+1).commit();
				}
			}
		}catch(Exception e){
			// Failures, such as a null window for this id, are only logged and leave shown
			// unchanged.
			e.printStackTrace();
		}
		
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "Tap to configure";
	}
	
	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			// The dimensions come back in pixels and are turned into dp here, then back with
			// pxFromDp. At density 2 a 320 px width becomes 160 dp. Both steps truncate.
			padding_dp=(int)(getResources().getDimension(R.dimen.slidebar_padding)/Cache.density);
			size_dp=(int)(getResources().getDimension(R.dimen.slidebar_width)/Cache.density);
			
			prefs=PreferenceManager.getDefaultSharedPreferences(this);
			
			// On Ice Cream Sandwich and later the window covers the whole screen, and the panel's
			// position comes from the view padding and translation set in createAndAttachView.
			return new StandOutLayoutParams(id,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,0,0);
		}
		return getParamsCompat(id,window);
	}
	
	public StandOutLayoutParams getParamsCompat(int id, Window window) {
		padding_dp=(int)(getResources().getDimension(R.dimen.slidebar_padding)/Cache.density);
		size_dp=(int)(getResources().getDimension(R.dimen.slidebar_width)/Cache.density);
		
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		
		// The window is only as wide as the bar and starts mostly off-screen. With padding 10 dp,
		// size 160 dp and density 2, a RIGHT bar sits at width - 40 px and a LEFT bar at -280 px,
		// so 40 px show in both cases.
		return new StandOutLayoutParams(id,Math.min(Cache.width, pxFromDp(size_dp)),ViewGroup.LayoutParams.MATCH_PARENT,Trigger.side==Trigger.RIGHT ? Cache.width-pxFromDp(2*padding_dp) : -pxFromDp(size_dp-2*padding_dp),0);
	}
	
	@Override
	public int getFlags(int id) {
		return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE;
	}

	@Override
	public int getOtherFlags(int id) {
		return super.getOtherFlags(id) | 2;
	}
	
	@Override
	public boolean onTouchBody(int id,Window window,View view, MotionEvent event) {
		// Closes the bar on a touch outside the window.
		if(event.getAction()==MotionEvent.ACTION_OUTSIDE)
			close(id);
		return false;
	}
	
	@Override
	public Intent getPersistentNotificationIntent(int id) {
		return StandOutWindow.getCloseIntent(this, Slidebar.class, id);
	}
	
	@Override
	public Animation getShowAnimation(int id) {
		Animation anim=AnimationUtils.loadAnimation(this, Trigger.side==Trigger.LEFT ? R.anim.slide_in_left : R.anim.slide_in_right);
		anim.setDuration(Cache.getAnimationDuration(prefs));
		
		return anim;
	}
	
	@SuppressLint("NewApi")
	@Override
	public Animation getCloseAnimation(int id) {
		// prefs is reloaded here because this can run without the other methods that assign it.
		Animation anim=AnimationUtils.loadAnimation(this, Trigger.side==Trigger.LEFT ? R.anim.slide_out_left : R.anim.slide_out_right);
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		anim.setDuration(Cache.getAnimationDuration(prefs));
		
		// Clearing the communicator on close lets the trigger know the bar is going away.
		Trigger.communicator=null;	
		
		return anim;
	}
	
	
	
	@Override
	public boolean onShow(int id, Window window) {
		// Returns true when there are no apps to list or the trial is used up.
		return (Cache.appsList.size()<1 || !checkTrial(prefs));
	}
	
	@Override
	public boolean onClose(int id,	Window window) {
		// Only announces the end of the trial. The close goes ahead because false is returned.
		if(!checkTrial(prefs)){
			Toast.makeText(this, "Sidebar trial period over", Toast.LENGTH_LONG).show();			
		}
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The bar's pixel layout was built from Cache.width, so it is closed rather than laid out
		// again.
		close(1);
	}
	
	@Override
	public boolean onKeyEvent(int id, Window window, KeyEvent event) {
		// Acts on key release only, so each press closes the bar at most once. Returning false
		// leaves the key for others.
		if(event.getAction()==KeyEvent.ACTION_UP){
			if(event.getKeyCode()==KeyEvent.KEYCODE_BACK || event.getKeyCode()==KeyEvent.KEYCODE_HOME || event.getKeyCode()==KeyEvent.KEYCODE_SEARCH || event.getKeyCode()==KeyEvent.KEYCODE_APP_SWITCH)
				close(id);
		}
		return false;
	}
	
	private int pxFromDp(float dp) {
		// Truncates: 16 dp at density 1.5 gives 24 px, and 10 dp at 1.33 gives 13 px.
		return (int) (dp * Cache.density);
	}	
	
	public static boolean checkTrial(SharedPreferences prefs){
		if(Cache.pro) return true;		
		// Non-pro users are allowed while fewer than 25 uses have been counted.
		return prefs.getInt("sidebarUses", 0)<25;
	}
}
