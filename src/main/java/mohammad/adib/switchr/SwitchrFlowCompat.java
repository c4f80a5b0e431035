/*
 * Shows a full-screen floating window, built on StandOutWindow, that presents the cached app list
 * as a cover flow of icons, optionally with a Home entry. createAndAttachView orders
 * Cache.appsList by swipe side, fills the parallel icons and names lists, and registers a
 * communicator with SwipeDetector whose bundles drive onDataReceived while the finger moves.
 * onDataReceived scrolls the flow from horizontal movement and sets the killApp and killAllApps
 * flags from gestures. Closing the window runs getCloseAnimation, which acts on those flags or
 * launches the selected entry. The field h and getSelectedPosition map cover-flow positions to
 * Cache.appsList indices.
 */
package mohammad.adib.switchr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.compat.CoverFlow;
import mohammad.adib.switchr.tutorial.TutorialActivity;
import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.util.Communicator;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class SwitchrFlowCompat extends StandOutWindow {

	private CoverFlow coverFlow;
	private int lastX = 0;
	private PackageManager packageManager;
	/**
	 * Holds the appsList index chosen on the previous move event; a change restarts the
	 * live-switch timer.
	 */
	private int lastSelection=-1;
	/**
	 * Either 0 or 1: it is 1 when a Home entry is in the flow, and it shifts indices by that
	 * entry.
	 */
	private int h=0;
	private Vibrator vibrator;
	/**
	 * killApp and killAllApps are set during the gesture and read in getCloseAnimation to choose
	 * the action taken on close.
	 */
	private boolean killApp,killAllApps,inverted,liveSwitched,live;
	private ArrayList<Drawable> icons = new ArrayList<Drawable>();
	private ArrayList<String> names = new ArrayList<String>();
	private int size;
	private long lastSwitch;
	private ImageView killV,closeAllV;
	private TextView nameTV;
	private SharedPreferences prefs;
	/**
	 * Request codes read from the reqCode extra in onDataReceived; other codes are ignored.
	 */
	public static final int REFRESH_CODE = 1;
	public static final int KILL_CODE = 2;
	/**
	 * Running sum of consecutive positive dy values, reset by any non-positive dy, so only an
	 * unbroken downward drag arms the kill gesture.
	 */
	private int dySumPos;
	
	@Override
	public String getAppName() {return SwitchrFlowCompat.class.getSimpleName(); }

	@Override
	public int getAppIcon() {return android.R.drawable.ic_menu_close_clear_cancel;}

	@Override  
	public boolean onKeyEvent(int id,Window window, KeyEvent event) {  
	    // Only key-up events close the window; the method returns false in every case.
	    if (event.getAction() == KeyEvent.ACTION_UP && (    
	        event.getKeyCode() == KeyEvent.KEYCODE_BACK||    
	        event.getKeyCode() == KeyEvent.KEYCODE_HOME||    
	        event.getKeyCode() == KeyEvent.KEYCODE_SEARCH||    
	        event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH)) {
	        	close(id);  
	    }
		return false;
	
	} 
	@Override
	public void createAndAttachView(final int id, FrameLayout frame) {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		packageManager = getPackageManager();
		killApp=false;
		killAllApps=false;
		// lastX restarts at 0 for each new window, so the first dx is measured from 0.
		lastX=0;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.switchr_flow_compat, frame, true);
        // Live switching is only read from preferences when Cache.pro is set; otherwise it is off.
        live=Cache.pro?prefs.getBoolean("live", false):false;
        nameTV = (TextView)v.findViewById(R.id.nameTV);
        killV = (ImageView)v.findViewById(R.id.killV);
        coverFlow = (CoverFlow)v.findViewById(R.id.coverFlow);
        closeAllV = (ImageView)v.findViewById(R.id.clearAll);
        // Sizes are stored in dp; at density 2.0 the default 172 becomes 344 px.
        size = pxFromDp(Cache.pro?prefs.getInt("iconSize", 172):172);
        // Converts a 0–100 percentage to a 0–255 alpha; the default 33 gives 84.
        int opacity = (int)((Cache.pro?prefs.getInt("opacity", 33):33)*2.55);
        v.findViewById(R.id.rl).getBackground().setAlpha(opacity);
        nameTV.setVisibility(prefs.getBoolean("showAppName", true)?View.VISIBLE:View.GONE);
        inverted = prefs.getBoolean("inverted", true);
        // h is 1 when the pro Home option is on, or when apps exist and the foreground package is
        // the current home package.
        h = (prefs.getBoolean("homeOption", false)&&Cache.pro) || (Cache.appsList.size()>0&&Cache.currentHomePackage.equals(Cache.foreground.packageName))?1:0;
        // Any touch on the flow closes the window, and the close animation then performs the
        // chosen action.
        coverFlow.setOnTouchListener(new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent event) {close(id);return true;}
        });
        if(Cache.appsList.size()>0||h==1){
        
        	// Hides the clear-all target unless the pro kill-all gesture is enabled, apps exist
        	// and appType is not "0".
        	if(!prefs.getBoolean("killAllGesture", true)||!Cache.pro||Cache.appsList.size()==0||prefs.getString("appType","0").equals("0"))closeAllV.setVisibility(View.GONE);
        	
        	//order
    		switch(SwipeDetector.side){
        	// Reverses the shared Cache.appsList in place, so the order seen by later index
        	// lookups matches the flow.
        	case SwipeDetector.LEFT:if(!inverted)Collections.reverse(Cache.appsList);break;
        	case SwipeDetector.RIGHT:if(inverted)Collections.reverse(Cache.appsList);break;
    		}
    		icons.clear();
        	names.clear();
        	for(App app:Cache.appsList){icons.add(app.icon);names.add(app.label);}
        	//home option
        	if(h==1)try{
        	Drawable icon = packageManager.getApplicationIcon(Cache.currentHomePackage);
        	switch(SwipeDetector.side){
        	// Places Home at index 0 for inverted left or non-inverted right; getSelectedPosition
        	// subtracts 1 in exactly those cases.
        	case SwipeDetector.LEFT:if(inverted){icons.add(0,icon);names.add(0,"Home");} else {icons.add(icon);names.add("Home");}break;
        	case SwipeDetector.RIGHT:if(inverted){icons.add(icon);names.add("Home");} else {icons.add(0,icon);names.add(0,"Home");}break;
        	}
        	} catch (PackageManager.NameNotFoundException e1) {}
            ImageAdapter coverImageAdapter = new ImageAdapter(SwitchrFlowCompat.this);         
            coverFlow.setAdapter(coverImageAdapter);
            // The initial selection is applied 60 ms after the adapter is set, and the name label
            // is filled with the entry it selects.
            new Handler().postDelayed(new Runnable(){public void run() {
                // Selects the entry next to Home, or the end entry when h is 0; with five icons
                // and h=1 the far end gives 5-1-1=3.
                if(icons.size()>1)switch(SwipeDetector.side){
             	case SwipeDetector.LEFT:if(inverted)coverFlow.setSelection(h, false);else coverFlow.setSelection(icons.size()-1-h, false);break;
             	case SwipeDetector.RIGHT:if(inverted)coverFlow.setSelection(icons.size()-1-h, false);else coverFlow.setSelection(h, false);break;
             	}
            	nameTV.setText((names.get(coverFlow.getSelectedItemPosition()))); 
                coverFlow.onScroll(null,null, (SwipeDetector.side==SwipeDetector.LEFT)?1:-1, 0);
            }}, 60);
            // Only this branch registers the communicator, so an empty window receives no move
            // events from it.
            SwipeDetector.communicator= new Communicator() {
                public void onReceived(Bundle data) { 
                    onDataReceived(data);
                }
                public void onClosed() {}
            };
        }
        else {
        	closeAllV.setVisibility(View.GONE);
        	coverFlow.setVisibility(View.GONE);
        	nameTV.setVisibility(View.GONE);
        	((TextView)v.findViewById(R.id.noTV)).setText(prefs.getString("appType","0").equals("1")?"No running apps":"No recent apps");
    		// The empty-state panel uses a fixed alpha of 200 in place of the opacity preference.
    		v.findViewById(R.id.rl).getBackground().setAlpha(200);
        }
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		
		return new StandOutWindow.StandOutLayoutParams(id,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,0,0);
	}

	@Override
	public int getFlags(int id) {
		return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE;
	}

	@Override
    public String getPersistentNotificationMessage(int id) {
        return "Tap to configure";
    }
	
    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // The notification's intent closes this window instead of opening settings.
        return StandOutWindow.getCloseIntent(this, SwitchrFlowCompat.class, id);
    }
    @Override
    public Animation getShowAnimation(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    }

    public void goHome(){
    	// Does nothing when home is already in front, unless live mode may have switched away from
    	// it.
    	if(Cache.foreground.packageName.equals(Cache.currentHomePackage)&&!live)return;
    	// Above API 10 the request goes through AppSwitcher with a goHome extra; older versions
    	// start the home intent directly.
    	if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){Intent i = new Intent(this,AppSwitcher.class);
    	Bundle data = new Bundle();data.putBoolean("goHome", true);i.putExtras(data);i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(i);}
    	else{
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);}
    }
    
    @SuppressLint("NewApi")
	@Override
    public Animation getCloseAnimation(int id) {
    	// Schedules the tutorial 500 ms later until the tut2_V1 preference is set.
    	if(!prefs.getBoolean("tut2_V1", false)) new Handler().postDelayed(new Runnable() {public void run() {Intent i = new Intent(SwitchrFlowCompat.this,TutorialActivity.class);i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);startActivity(i);}}, 500);
    	if(Cache.appsList.size()==0) return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    	else if(killAllApps){
    		goHome();
    		// Closes every cached app, passing true only for the one whose id matches the
    		// foreground app.
    		for(App app:Cache.appsList)app.close(app.id==Cache.foreground.id);
    		return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    	}
    	else if(killApp){killSelected(); return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);}
    	else if(!currentSelected()) launchSelected();
    	else if (!Cache.isIndex0Foreground) launchSelected();
    		return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }
    
    private int pxFromDp(float dp) {return (int)(dp * getResources().getDisplayMetrics().density);}
    /**
     * Home is at appsList index -1 when placed first and at appsList.size() when placed last.
     */
    private boolean homeOptionSelected(){return h==1&&(getSelectedPosition() == -1||getSelectedPosition()==Cache.appsList.size());}
    private boolean currentSelected(){ return coverFlow.getSelectedItemPosition()==getFirstIndex();}
    /**
     * With Home at index 0, flow position 1 maps to appsList index 0.
     */
    public  int getSelectedPosition(){if(h==1) if(inverted&&SwipeDetector.side==SwipeDetector.LEFT)return coverFlow.getSelectedItemPosition()-1;
    								 else if(!inverted&&SwipeDetector.side==SwipeDetector.RIGHT)return coverFlow.getSelectedItemPosition()-1;
    		 return coverFlow.getSelectedItemPosition();}
    /**
     * Gives the flow position of the entry beside Home, or of the end entry when h is 0;
     * currentSelected compares against it.
     */
    public  int getFirstIndex(){ return inverted?(SwipeDetector.side==SwipeDetector.LEFT?h:coverFlow.getCount()-1-h):(SwipeDetector.side==SwipeDetector.LEFT?coverFlow.getCount()-1-h:h);}

    public class ImageAdapter extends BaseAdapter {
        public ImageAdapter(Context c) {mContext = c;}
        public int getCount() {return icons.size();}
        public Object getItem(int position) {return position;}
        public long getItemId(int position) {return position;}
        /**
         * Builds a new ImageView on every call, falling back to ic_default for a null icon.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(mContext);
            Drawable d = icons.get(position);  
            if(d!=null) i.setImageDrawable(d);
            else i.setImageResource(R.drawable.ic_default);
            i.setLayoutParams(new CoverFlow.LayoutParams(size,size));
            i.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return i;
        }

        int mGalleryItemBackground;
        private Context mContext;
    }

	   public void onDataReceived(Bundle data) {
	          // A kill request takes the empty-list branch, where it closes the window.
	          if(data.getInt("reqCode", 0)==REFRESH_CODE||data.getInt("reqCode", 0)==KILL_CODE){
	           if(Cache.appsList.size()==0&&h!=1||data.getInt("reqCode", 0)==KILL_CODE){if(data.getInt("reqCode", 0)==KILL_CODE)
	 				close(data.getInt("id",0));}
	        else{int x = data.getInt("x",0);int y = data.getInt("y",0);int dy = data.getInt("dy",0);
	        int w,dx;
	    	// w is the total pixel width of all icons, so scroll speed scales with list length.
	    	w= size*icons.size();
	    	// The cast truncates the whole product: with size 344, 5 icons (w=1720), width 1080,
	    	// speed 100 and a 10 px move, dx = (int)15.9 = 15.
	    	dx= (int) ((lastX-x)*(prefs.getInt("scrollSpeed", 100)/100.0*w/Cache.width))*(inverted?1:-1);
	    	boolean dK = killApp, dC = killAllApps;
	    	// Kill-all is armed while the finger is within 75 dp of the top-right corner and the
	    	// target is visible.
	    	killAllApps = x>Cache.width-pxFromDp(75)&&y<pxFromDp(75)&&closeAllV.getVisibility()!=View.GONE;
	    	// Icon, vibration and scroll cancel change only on a transition, not on every event
	    	// inside the corner.
	    	if(killAllApps!=dC){closeAllV.setImageResource(killAllApps?R.drawable.clear_blue:R.drawable.clear);
	    		if(killAllApps){ if(prefs.getBoolean("vibrateGesture", true))vibrator.vibrate(Cache.vibDur);coverFlow.onCancel();}} 
	    	if (dy>0) dySumPos+=dy;else dySumPos=0;
	        // Scrolling continues whenever the kill gesture cannot apply: above 90% of screen
	        // height, disabled, non-pro, Home selected or appType "0".
	        if(y<.9*Cache.height||!prefs.getBoolean("killGesture", true)||!Cache.pro||homeOptionSelected()||prefs.getString("appType","0").equals("0")){
	        	if(!killAllApps)coverFlow.onScroll(null,null, -dx, 0);
	        	nameTV.setText((names.get(coverFlow.getSelectedItemPosition())));
	        	killApp = false;
	        }
	        else if (dySumPos>pxFromDp(40))killApp = prefs.getBoolean("killGesture", true);
	        
	        // Restarts the 250 ms dwell timer whenever the selected app changes.
	        if (getSelectedPosition()!=lastSelection){lastSwitch=System.currentTimeMillis();liveSwitched=false;} 
	       	// In live mode the selection is launched once it has stayed put for over 250 ms.
	       	if(!killApp&&live&&!liveSwitched&&System.currentTimeMillis()-lastSwitch>250){launchSelected();liveSwitched=true;}
	        if(killApp!=dK){
	        	// Entering kill mode brings the neighbour forward when the selected app is the one
	        	// in front, or always in live mode.
	        	if(killApp) {if((currentSelected()&&Cache.isIndex0Foreground)||live)launchNeighbor();
    							 killV.setVisibility(View.VISIBLE);coverFlow.onCancel();	killV.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));if(prefs.getBoolean("vibrateGesture", true))vibrator.vibrate(Cache.vibDur);}
	        	else{if(live)launchSelected();
	        			 else if(currentSelected()&& Cache.isIndex0Foreground)Cache.foreground.launch();
	   					  killV.setVisibility(View.INVISIBLE);
	   					  killV.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));}
	        	}
	        // Both fields are updated last so the next event compares against this event's values.
	        lastSelection=getSelectedPosition();
			lastX=x;}}
	    }
	   

	   @SuppressLint("NewApi")
	   public void killSelected(){App app = Cache.appsList.get(getSelectedPosition());
	   						   // Passes true when the app is in front or live mode may have
	   						   // brought it forward.
	   						   app.close(app.id==Cache.foreground.id||live);
	   }
	   public void launchSelected(){
		   // Home is checked first because its index is outside Cache.appsList.
		   if(homeOptionSelected()){goHome(); return;}
		   
		   Cache.appsList.get(getSelectedPosition()).launch();
	   }
	   public void launchNeighbor(){
		   // Exceptions from an out-of-range neighbour index are swallowed. With a single icon,
		   // or when neither neighbour is an app, the fallback is Home.
		   if(getSelectedPosition()<icons.size()-1)try{
			   Cache.appsList.get(getSelectedPosition()+1).launch();
			   return;}catch (Exception e){}
		   if(icons.size()>1){
			   try{Cache.appsList.get(getSelectedPosition()-1).launch();}catch (Exception e){goHome();}
		   }
		   else goHome();
	   }
}
