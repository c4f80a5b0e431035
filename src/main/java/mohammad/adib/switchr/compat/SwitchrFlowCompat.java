/*
 * Shows a full-screen floating window with a cover-flow carousel of recent apps from
 * Cache.appsList, and sometimes a Home entry, driven by drag data that Trigger forwards.
 * createAndAttachView builds parallel icon and name lists in an order set by Trigger.side and the
 * inverted preference, then registers a Communicator so each incoming Bundle reaches
 * onDataReceived. That method scrolls the carousel, arms or disarms the kill and kill-all states,
 * and in live mode launches the selection as the finger rests. When the window closes,
 * getCloseAnimation acts on the final state by killing all apps, killing the selected one, or
 * launching it.
 */
package mohammad.adib.switchr.compat;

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

import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.util.Communicator;
import mohammad.adib.switchr.R;
import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.app.AppSwitcher;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.tutorial.TutorialActivity;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class SwitchrFlowCompat extends StandOutWindow{
	private TextView nameTV;
	private ImageView killV;
	private CoverFlow coverFlow;
	private ImageView closeAllV;
	/**
	 * Set during the drag and read when the window closes to choose between kill all, kill
	 * selected, or launch.
	 */
	private boolean killApp, killAllApps;
	/**
	 * h is 1 when a Home slot is shown and 0 otherwise, and it offsets every position calculation.
	 * dySumPos adds up consecutive downward moves and resets on any move that is not downward.
	 */
	private int lastX = 0, lastSelection=-1, size, h=0, dySumPos;
	private PackageManager packageManager;
	private Vibrator vibrator;
	/**
	 * Both lists run in the same order as carousel positions, so a carousel position indexes
	 * either list.
	 */
	private ArrayList<Drawable> icons = new ArrayList<Drawable>();
	private ArrayList<String> names = new ArrayList<String>();
	private SharedPreferences prefs;
	/**
	 * live launches apps during the drag. liveSwitched records whether the current selection has
	 * already been launched this way.
	 */
	private boolean inverted, live, liveSwitched;
	private long lastSwitch;
	public static final int REFRESH_CODE= 1;
	public static final int KILL_CODE = 2;

	@Override
	public String getAppName() {
		return SwitchrFlowCompat.class.getSimpleName();
	}

	@Override
	public int getAppIcon() {
		return android.R.drawable.ic_menu_close_clear_cancel;
	}
	@Override
	public boolean onKeyEvent(int id, Window window, KeyEvent event) {
		// Acts only on key release and returns false, so the key event is not consumed.
		if(event.getAction() == KeyEvent.ACTION_UP){
			if((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ||
					event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH) ){
				close(id);
			}
		}
		return false;
	}


	@Override
	public void createAndAttachView(final int id, FrameLayout frame) {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		packageManager = getPackageManager();
		killApp = false;
		killAllApps = false;
		lastX=0;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.switchr_flow_compat, frame, true);

		// Pro-only settings fall back to fixed defaults when Cache.pro is false.
		live = Cache.pro? prefs.getBoolean("live", false):false;
		nameTV = (TextView) v.findViewById(R.id.nameTV);
		killV = (ImageView) v.findViewById(R.id.killV);
		coverFlow = (CoverFlow) v.findViewById(R.id.coverFlow);
		closeAllV = (ImageView) v.findViewById(R.id.clearAll);
		size = pxFromDp(Cache.pro? prefs.getInt("iconSize", 172) : 172);
		// Maps the percent setting to a 0 to 255 alpha. For example, 33 * 2.55 = 84.15, which
		// truncates to 84.
		int opacity = (int) ((Cache.pro ? prefs.getInt("opacity", 33) : 33)*2.55);
		v.findViewById(R.id.rl).getBackground().setAlpha(opacity);
		nameTV.setVisibility(prefs.getBoolean("showAppName", true)? View.VISIBLE : View.GONE);
		inverted = prefs.getBoolean("inverted", true);
		// The Home slot appears when the pro home option is on, or when the home app is in the
		// foreground and the list is not empty.
		h = ((prefs.getBoolean("homeOption", false) && Cache.pro) || (Cache.appsList.size()>0 && Cache.currentHomePackage.equals(Cache.foreground.packageName))) ? 1 : 0;

		// Any touch on the carousel closes the window, and closing runs getCloseAnimation, which
		// carries out the chosen action.
		coverFlow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				close(id);
				return true;
			}
		});
		if(Cache.appsList.size()> 0 || h==1){
			if(!prefs.getBoolean("killAllGesture", false) || !Cache.pro || Cache.appsList.size() == 0)
				closeAllV.setVisibility(View.GONE);

			// Reverses the shared Cache.appsList in place, so appsList indices stay aligned with
			// icon order for later lookups.
			switch(Trigger.side){
			case Trigger.LEFT:
				if(!inverted)
					Collections.reverse(Cache.appsList);
				break;
			case Trigger.RIGHT:
				if(inverted)
					Collections.reverse(Cache.appsList);
				break;
			}

			icons.clear();
			names.clear();
			for(App app : Cache.appsList){
				icons.add(app.getIcon());
				names.add(app.label);
			}

			// Home goes to the front for left-inverted and right-non-inverted, which are the two
			// cases where getSelectedPosition subtracts 1. If the home package is not found, no
			// entry is added, but h stays 1.
			if(h==1){
				try {
					Drawable icon = packageManager.getApplicationIcon(Cache.currentHomePackage);
					switch(Trigger.side){
					case Trigger.LEFT:
						if(inverted){
							icons.add(0, icon);
							names.add(0, "Home");
						}
						else{
							icons.add(icon);
							names.add("Home");
						}
						break;
					case Trigger.RIGHT:
						if(inverted){
							icons.add(icon);
							names.add("Home");
						}
						else{
							icons.add(0, icon);
							names.add(0, "Home");
						}
						break;
					}
				} catch (PackageManager.NameNotFoundException e) {}
			}

			ImageAdapter coverImageAdapter = new ImageAdapter(this);
			coverFlow.setAdapter(coverImageAdapter);
			// Runs 60 ms later and selects the same slot getFirstIndex returns. For example, with
			// 4 icons, h=1 and left non-inverted, it selects 4-1-1 = 2, the first app just before
			// the appended Home.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(icons.size()>1){
						switch(Trigger.side){
						case Trigger.LEFT:
							if(inverted)
								coverFlow.setSelection(h, false);
							else
								coverFlow.setSelection(icons.size()-1-h, false);
							break;
						case Trigger.RIGHT:
							if(inverted)
								coverFlow.setSelection(icons.size()-1-h, false);
							else
								coverFlow.setSelection(h, false);
							break;
						}
					}
					nameTV.setText(names.get((coverFlow.getSelectedItemPosition())));
					// Nudges the carousel by one pixel toward the trigger side.
					coverFlow.onScroll(null, null, Trigger.side==Trigger.LEFT ? 1 : -1, 0);
				}
			}, 60);

			// Trigger delivers each drag update through this communicator.
			Trigger.communicator = new Communicator() {
				@Override
				public void onReceived(Bundle data) {onDataReceived(data);}
				@Override
				public void onClosed() {}};
		}
		else{
			// Empty state: hides the carousel controls, shows the nothing message, and uses a
			// fixed background alpha of 200.
			closeAllV.setVisibility(View.GONE);
			coverFlow.setVisibility(View.GONE);
			nameTV.setVisibility(View.GONE);
			TextView nothingTV = (TextView) v.findViewById(R.id.noTV);
			nothingTV.setText(Cache.getNothingString(prefs));
			v.findViewById(R.id.rl).getBackground().setAlpha(200);
		}
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		return new StandOutLayoutParams(id, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
	}

	@Override
	public int getFlags(int id) {
		return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE |
				StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE ;
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "Tap to configure";
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		return StandOutWindow.getCloseIntent(this, SwitchrFlowCompat.class, id);
	}

	@Override
	public Animation getShowAnimation(int id) {
		return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
	}

	public void goHome(){
		// Does nothing if the home app is already in the foreground, except in live mode. Above
		// API 10 it goes through AppSwitcher with a goHome extra; otherwise it fires a HOME
		// intent.
		if(!Cache.foreground.packageName.equals(Cache.currentHomePackage) || live){
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
				Intent i = new Intent(this, AppSwitcher.class);
				Bundle data = new Bundle();
				data.putBoolean("goHome", true);
				i.putExtras(data);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			else{
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public Animation getCloseAnimation(int id) {
		// Starts the tutorial 500 ms later while the tut2_V1 preference is unset; nothing here
		// sets it.
		if(!prefs.getBoolean("tut2_V1", false)){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(SwitchrFlowCompat.this, TutorialActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}, 500);
		}

		Animation animation;
		if(Cache.appsList.size()==0)
			animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		else{
			// Goes home first, then closes every app, passing true only for the foreground app.
			if(killAllApps){
				goHome();
				for(App app :Cache.appsList)
					app.close((app.id == Cache.foreground.id));
				return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			}
			else if(killApp){
				killSelected();
				animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			}
			else{
				// Launches unless the selection is the first entry and that entry is already in
				// the foreground.
				if(!currentSelected())
					launchSelected();
				else if(!Cache.isIndex0Foreground)
					launchSelected();
				animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			}
		}
		return animation;
	}


	private int pxFromDp(float dp){
		return (int) (Cache.density * dp);

	}

	private boolean homeOptionSelected(){
		// Home maps to -1 when it sits at the front, and to appsList.size() when it is appended at
		// the end.
		return h==1 && (getSelectedPosition()==-1 || getSelectedPosition() == Cache.appsList.size());
	}

	private boolean currentSelected(){
		// True when the carousel rests on the first app slot, the one next to the trigger side
		// after any Home slot.
		return coverFlow.getSelectedItemPosition() == getFirstIndex();
	}

	/**
	 * Turns a carousel position into an appsList index by removing the leading Home slot when
	 * there is one.
	 */
	public int getSelectedPosition(){
		if(h==1){
			if(inverted && Trigger.side==Trigger.LEFT)
				return coverFlow.getSelectedItemPosition() - 1;
			else if(!inverted && Trigger.side==Trigger.RIGHT)
				return coverFlow.getSelectedItemPosition() - 1;
		}
		return coverFlow.getSelectedItemPosition();
	}

	public int getFirstIndex(){
		return inverted ? Trigger.side==Trigger.LEFT? h : coverFlow.getCount()-1-h : Trigger.side==Trigger.LEFT? coverFlow.getCount()-1-h : h;
	}

	public void onDataReceived(Bundle data) {
		// A kill request takes the empty-list branch, where it closes the window.
		if(data.getInt("reqCode", 0) == REFRESH_CODE || data.getInt("reqCode", 0) == KILL_CODE){
			if(Cache.appsList.size()==0 && h!=1 || data.getInt("reqCode", 0) == KILL_CODE){
				if(data.getInt("reqCode", 0) == KILL_CODE)
					close(data.getInt("id", 0));
			}
			else{
				int x = data.getInt("x", 0);
				int y = data.getInt("y", 0);
				int dy = data.getInt("dy", 0);

				// Scales finger motion so that sweeping the screen width scrolls the whole strip.
				// For example, 5 icons at 344 px give 1720, and on a 1080 px screen at speed 100
				// the ratio is about 1.59. A 10 px move left gives dx 15 when inverted, and the
				// carousel scrolls by -15.
				int cfWidth = size*icons.size();
				double ratio = (prefs.getInt("scrollSpeed", 100)/100.0) * cfWidth / Cache.width;
				int dx = (int)((lastX - x)*ratio) * (inverted ? 1 : -1);

				boolean dC = killAllApps;
				boolean dK = killApp;
				// Kill-all is armed while the finger is inside the top-right 75 dp square and the
				// button is visible. Entering it swaps the icon, vibrates, and cancels the
				// carousel motion.
				killAllApps = x > Cache.width - pxFromDp(75f) && y < pxFromDp(75f) && closeAllV.getVisibility() != View.GONE;
				if(killAllApps != dC){
					closeAllV.setImageResource(killAllApps ? R.drawable.clear_blue : R.drawable.clear);
					if(killAllApps){
						if(prefs.getBoolean("vibrateGesture", true))
							vibrator.vibrate(Cache.vibDur);
						coverFlow.onCancel();
					}
				}

				if (dy>0)
					dySumPos += dy;
				else
					dySumPos = 0;

				// Scrolls normally unless the finger is in the bottom 10% with the pro kill
				// gesture on and an app of appType 1 selected. Inside that zone, kill arms after
				// more than 40 dp of downward travel; before that, killApp keeps its previous
				// value.
				if(y < 0.9*Cache.height || !prefs.getBoolean("killGesture", true) || !Cache.pro || homeOptionSelected() || Cache.appsList.get(getSelectedPosition()).appType != 1){
					if(!killAllApps)
						coverFlow.onScroll(null, null, -dx, 0);
					nameTV.setText(names.get((coverFlow.getSelectedItemPosition())));
					killApp = false;
				}
				else
					if(dySumPos > pxFromDp(40f))
						killApp = prefs.getBoolean("killGesture", true);

				// A new selection restarts the live timer.
				if(getSelectedPosition() != lastSelection){
					lastSwitch=System.currentTimeMillis();
					liveSwitched = false;
				}

				// In live mode, the selection launches once it has held for more than 250 ms.
				if(!killApp && live && !liveSwitched )
					if(System.currentTimeMillis()-lastSwitch > 250){
						launchSelected();
						liveSwitched = true;
					}

				if(killApp != dK){
					// Before showing the kill icon, switches to a neighbouring app when the
					// selected one is in the foreground, or always in live mode.
					if(killApp){
						if((currentSelected() && Cache.isIndex0Foreground) || live)
							launchNeighbor();
						killV.setVisibility(View.VISIBLE);
						coverFlow.onCancel();
						killV.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
						if(prefs.getBoolean("vibrateGesture", true))
							vibrator.vibrate(Cache.vibDur);
					}
					else{
						// When disarming, brings back the selection in live mode, or the
						// foreground app if it is the one selected.
						if(live)
							launchSelected();
						else if(currentSelected() && Cache.isIndex0Foreground)
							Cache.foreground.launch();
						killV.setVisibility(View.INVISIBLE);
						killV.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
					}
				}
				// Saved so the next update can compute its x delta and detect a change of
				// selection.
				lastSelection=getSelectedPosition();
				lastX=x;
			}
		}
	}

	@SuppressLint("NewApi")
	public void killSelected(){
		App app = Cache.appsList.get(getSelectedPosition());
		// Passes true when the app is the foreground app or live mode is on.
		app.close((app.id == Cache.foreground.id || live));
	}

	public void launchSelected(){
		if(homeOptionSelected()){
			goHome();
		}
		else
			Cache.appsList.get(getSelectedPosition()).launch();
	}

	/**
	 * Prefer the next entry, then the previous. Out-of-range lookups are swallowed, and with a
	 * single entry, or when neither neighbour is an app, this goes home.
	 */
	public void launchNeighbor(){
		// This bound counts icons, which include any Home slot, so the next-index lookup can run
		// past appsList and fall through to the catch.
		if (getSelectedPosition() < icons.size()-1){
			try {
				Cache.appsList.get(getSelectedPosition()+1).launch();
				return;
			} catch (Exception e) {}
		}
		if(icons.size() > 1){
			try {
				Cache.appsList.get(getSelectedPosition()-1).launch();
			} catch (Exception e) {
				goHome();
			}
		}
		else
			goHome();
	}

	/**
	 * Makes a new square ImageView of size px on every call without reusing convertView, and uses
	 * ic_default for a null icon.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return icons.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			Drawable d = icons.get(position);
			if(d!=null)
				i.setImageDrawable(d);
			else
				i.setImageResource(R.drawable.ic_default);
			i.setLayoutParams(new CoverFlow.LayoutParams(size, size));
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return i;
		}
	}
}
