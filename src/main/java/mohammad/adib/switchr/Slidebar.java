/*
 * Shows a side panel overlay window, built on the StandOut window library, that lists the apps in
 * Cache.appsList and offers optional home, back and close-all buttons. getParams or
 * getParamsCompat loads the preferences and dimension resources first. createAndAttachView then
 * inflates the layout, parks the panel off-screen, applies the chosen appearance and starts a
 * Loader that builds one row per app. When request code 0 arrives, onReceiveData slides the panel
 * in, once per window. Touches outside the panel, system keys and configuration changes close the
 * window, and for non-pro users a use counter limits how often it can be shown.
 */
package mohammad.adib.switchr;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.util.Cache;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class Slidebar extends StandOutWindow {
	private int appearance;
	
	final public static int REFRESH_CODE = 1, KILL_CODE = 2;
	/**
	 * Default sizes in dp; getParams and getParamsCompat overwrite both from dimension resources
	 * before the layout uses them.
	 */
	private int size_dp = 160, padding_dp = 10;
	/**
	 * Guards onReceiveData so the relative slide-in animation runs only once for each created
	 * window.
	 */
	private boolean shown = false;
	
	/**
	 * Assigned in getParams, getParamsCompat and getCloseAnimation; createAndAttachView, the
	 * Loader and onShow read it, so one of those must have assigned it first.
	 */
	private SharedPreferences prefs;
	
	private ActivityManager activityManager;
	
	private LinearLayout navbarLL;
	
	@Override
	public String getAppName() {
		return Slidebar.class.getSimpleName();
	}

	@Override
	public int getAppIcon() {
		return R.drawable.ic_launcher;
	}

	@Override
	public void createAndAttachView(final int id, FrameLayout frame) {
		shown = false;
		
		activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.slidebar, frame, true);
		
		navbarLL = (LinearLayout)v.findViewById(R.id.navbarLL);
		
		// The panel is clamped to the screen width, and the remainder becomes padding on the side
		// away from the trigger. For example, at density 2 with size_dp 160 on a 720px screen,
		// width is 320 and padding is 400.
		int width = Math.min(Cache.width, pxFromDp(size_dp));
		int padding = Cache.width - width; 
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// start off-screen; slid in once data is received
			v.findViewById(R.id.rl).setTranslationX(((Trigger.side == Trigger.LEFT)? -1 : 1) * pxFromDp(size_dp - 16));
			
			// For a right-side trigger the padding goes on the left, which pushes the panel to the
			// right edge, and the reverse for a left-side trigger. The padded area is the part of
			// the full-screen window that the touch listener below treats as dismissal.
			v.setPadding((Trigger.side == Trigger.RIGHT)? padding : 0, 0, (Trigger.side == Trigger.LEFT)? padding : 0, 0);
			
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets the touch continue to child views after the close is
					// requested.
					close(1);
					return false;
				}
			});
		}
		
		// Opacity is stored as a percentage and converted to an alpha from 0 to 255. For example,
		// 85 gives (int)(255 × 0.85) = 216.
		int alpha = (int) (255 * (((Cache.pro)? prefs.getInt("opacity_slide", 85) : 85) / 100.0));
		
		// Appearance 0 leaves the layout as inflated, 1 uses a black background, and 2 uses a
		// light background with inverted icons. Non-pro users always get 0.
		appearance = (Cache.pro)? Integer.parseInt(prefs.getString("appearance", "0")) : 0;
		if (appearance == 2) {
			v.findViewById(R.id.root).setBackgroundColor(Color.argb(alpha, 238,238,238));
			
			((ImageView)v.findViewById(R.id.closeAllV)).setImageResource(R.drawable.clear_slim_inverted);
			((ImageView)v.findViewById(R.id.backV)).setImageResource(R.drawable.back_arrow_inverted);
			((ImageView)v.findViewById(R.id.homeV)).setImageResource(R.drawable.home_inverted);
			
			navbarLL.setBackgroundResource(R.drawable.gradient_light_up);
		}
		else if (appearance == 1) {
			v.findViewById(R.id.root).setBackgroundColor(Color.argb(alpha, 0,0,0));
		}
		
		
		//navbar
		if (Cache.pro) {
			if (prefs.getBoolean("homeGesture", false)) {
				v.findViewById(R.id.homeV).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Cache.goHome(Slidebar.this);
						close(1);
					}
				});
			} else {
				navbarLL.removeView(v.findViewById(R.id.homeV));
			}
			
			if (prefs.getBoolean("backGesture", false)) {
				v.findViewById(R.id.backV).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Cache.goBack();
						close(1);
					}
				});
			} else {
				navbarLL.removeView(v.findViewById(R.id.backV));
			}
			
			// The close-all button is removed when its gesture is off or nothing is running.
			if (!prefs.getBoolean("killGesture", false) || Cache.numRunning <= 0) {
				navbarLL.removeView(v.findViewById(R.id.closeAllV));
			} else {
				v.findViewById(R.id.closeAllV).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Cache.goHome(Slidebar.this);
						Cache.closeAllApps(Slidebar.this);
						close(1);
					}
				});
				
				// If close-all is the only navbar button left, it is right-aligned with 8dp of end
				// padding.
				if (navbarLL.getChildCount() == 1) {
					((ImageView)v.findViewById(R.id.closeAllV)).setScaleType(ImageView.ScaleType.FIT_END);
					v.findViewById(R.id.closeAllV).setPadding(0, 0, pxFromDp(8), 0);
				}
			}
		}
		
		//remove the opposite shadow
		if (Trigger.side == Trigger.LEFT) 
			v.findViewById(R.id.shadowLeft).setVisibility(View.GONE);
		else
			v.findViewById(R.id.shadowRight).setVisibility(View.GONE);
		
		// The list container is passed as params[0] and comes back as element 0 of the Loader
		// result.
		new Loader().execute((View) v.findViewById(R.id.ll));
	}
	
	/**
	 * doInBackground inflates one row per app and wires its listeners. Element 0 of the returned
	 * list is the container. onPostExecute then adds the rows to that container with spacer views
	 * between them.
	 */
	private class Loader extends AsyncTask<View, Void, ArrayList<View>> {
		@Override
		protected ArrayList<View> doInBackground(View... params) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			final ArrayList<View> views = new ArrayList<View>();
			views.add(params[0]);
			
			for (int i=0; i<Cache.appsList.size(); i++) {
				final App app = Cache.appsList.get(i);
				
				final View item = inflater.inflate(R.layout.slidebar_item, null);
				
				// Tags rows as "item", apart from the spacers tagged "div" or "notifdiv" in
				// onPostExecute.
				item.setTag("item");
				
				ImageView iv = (ImageView)item.findViewById(R.id.icon);
				ImageView indicatorIV = (ImageView)item.findViewById(R.id.indicatorIV);
				TextView nameTV = (TextView)item.findViewById(R.id.nameTV);
				
				process(nameTV, iv, app);
				
				if (prefs.getBoolean("showAppName", true)) {
					nameTV.setText(app.label);
				} else {
					item.findViewById(R.id.view1).setVisibility(View.INVISIBLE);
					nameTV.setVisibility(View.INVISIBLE);
				}
				
				// appType 1: running app
				if (app.appType == 1 && prefs.getBoolean("runningIndicators", false) && Cache.pro) {
					indicatorIV.setImageResource(R.drawable.running_indicator);
				}
				
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Before API 14 there is no scale-on-touch feedback, so a press animation
						// plays and the close is delayed 100 ms. On newer versions the close
						// happens at once. In both cases the launch below runs immediately.
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							Animation anim = AnimationUtils.loadAnimation(Slidebar.this, R.anim.press);
							item.startAnimation(anim);
							
							new Handler().postDelayed(new Runnable() {
								
								
								public void run() {
									close(1);
									
								}
							}, 100);
						
						} else {
							close(1);
						}
						
						app.launchFromView(v);
						Cache.validateLaunch(Slidebar.this, activityManager, app);
					}
				});
				
				item.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (prefs.getBoolean("killGesture", false) && Cache.pro) {
							if (app.appType == 1) {
								LinearLayout ll = (LinearLayout)views.get(0);
								item.findViewById(R.id.indicatorIV).setVisibility(View.GONE);
								
								// The boolean passed tells close whether the app being closed is
								// the current foreground app.
								app.close(app.id == Cache.foreground.id);
								
								// Closes the window when the list container has no children left.
								if (ll.getChildCount() < 1) {
									close(1);
								}
							} else {
								Toast.makeText(Slidebar.this, "This app is not running", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(Slidebar.this, "Closing running apps not enabled." + ((Cache.pro)? "" : " Please purchase pro"), Toast.LENGTH_LONG).show();
						}
						
						// Consumes the long press only when the kill gesture is enabled. Otherwise
						// the framework may still deliver a click on release, which would launch
						// the app.
						return prefs.getBoolean("killGesture", false);
					}
				});
				
				//API 14+ press scaling
			    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			    	item.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// The row shrinks to 95% on press, and any action other than a move
							// (up, cancel) restores it. Returning false keeps click and long-click
							// handling working.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								item.setScaleX(0.95f);
								item.setScaleY(0.95f);
							} else if (event.getAction() != MotionEvent.ACTION_MOVE) {
								item.setScaleX(1f);	
								item.setScaleY(1f);
							}
							
							return false;
						}
					});
			    	// Any focus change resets the scale, so a row never stays shrunk if the up
			    	// event is lost.
			    	item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							item.setScaleX(1f);	
							item.setScaleY(1f);
						}
					});
			    }
			    
			    if (appearance == 2) {
					item.setBackgroundDrawable(getResources().getDrawable(R.drawable.card));
					item.findViewById(R.id.view1).setBackgroundColor(Color.argb(204, 255,255,255));
					nameTV.setTextColor(Color.rgb(51,51,51));
					nameTV.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				}
				
				views.add(item);
			}
			
			return views;
		}
		
		@Override
		protected void onPostExecute(ArrayList<View> views) {
			// The first spacer is one status bar height plus padding tall when on the home screen,
			// otherwise just the padding. For example, a 50px status bar plus 10dp at density 2
			// gives 70px.
			LinearLayout ll = (LinearLayout)views.get(0);
			
			View notifDivider = new View(Slidebar.this);
			notifDivider.setTag((Cache.onHomeScreen())? "notifdiv" : "div");
			
			ll.addView(notifDivider);
			// Layout params are read only after addView, because the container assigns them during
			// the add.
			notifDivider.getLayoutParams().height = ((Cache.onHomeScreen())? Cache.statusBarHeight : 0 ) + pxFromDp(padding_dp); 
			
			for (int i=1; i<views.size(); i++) {
				ll.addView(views.get(i));
				
				View divider = new View(Slidebar.this);
				divider.setTag("div");
				
				ll.addView(divider);
				// Each row is followed by a spacer. The last one is 40dp tall when a pro navbar
				// still has buttons, so the final row is not covered by the navbar; every other
				// spacer uses padding_dp.
				divider.getLayoutParams().height = 
					( 
						(i >= views.size() - 1 && navbarLL.getChildCount()>0 && Cache.pro)? 
							
							pxFromDp(40) : pxFromDp(padding_dp)
					);
			}
		}
	}
	
	/**
	 * Sets the row icon and, except in appearance 2, a background colour taken from the icon. The
	 * colour is cached in preferences under packageName + className as "r,g,b". A stored
	 * "12,34,56" is split back into the three ints.
	 */
	private void process(TextView nameTV, ImageView iv, App app) {
		String appColor = prefs.getString(app.packageName + app.className, "");
		
		if (appearance != 2) {
			int red=0, green=0, blue=0;
			
			if (appColor.length()<1) {
				Bitmap bitmap = App.getBitmap(app.getIcon());
				
				// average icon colour, cached per activity
				Bitmap sample = Bitmap.createScaledBitmap(bitmap, 1, 1, false);
				int col = sample.getPixel(0, 0);
				
				red = Color.red(col);
				green = Color.green(col);
				blue = Color.blue(col);
				
				prefs.edit().putString(app.packageName + app.className, 
						red + "," + green + "," + blue).commit();
				
			} else {
				String[] parts = appColor.split(",");
				red = Integer.parseInt(parts[0]);
				green = Integer.parseInt(parts[1]);
				blue = Integer.parseInt(parts[2]);
			}
			
			iv.setBackgroundColor(Color.rgb(red,green,blue));
		}
		
		iv.setImageDrawable(app.getIcon());
	}
	
	@SuppressWarnings("deprecation")
	@Override 
	public void onReceiveData(int id, int requestCode, Bundle data,
		Class<? extends StandOutWindow> fromCls, int fromId) {
			
		// Only request code 0 is handled. Exceptions are printed and swallowed, so a missing
		// window leaves the panel hidden.
		switch (requestCode) {
			case 0:
				try {
					if (!shown) {
						Window window = getWindow(id);
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							// translationXBy is relative and undoes the off-screen offset set in
							// createAndAttachView, which is why the shown flag must stop a second
							// run.
							window.findViewById(R.id.rl).animate().translationXBy(((Trigger.side == Trigger.LEFT)? 1 : -1) * pxFromDp(size_dp - 16))
								.setDuration(Cache.getAnimationDuration(prefs))
								.setInterpolator(new DecelerateInterpolator());
						} else {
							// Before API 14 the window itself moves: to x = screen width − panel
							// width on the right, or to 0 on the left.
							window.edit().setPosition((Trigger.side == Trigger.RIGHT)? Cache.width - pxFromDp(size_dp) : 0, 0).commit();
						}
						
						shown = true;
						
						// The dim amount only has an effect together with FLAG_DIM_BEHIND from
						// getOtherFlags, and the commit on the next line applies it.
						window.getLayoutParams().dimAmount = 0.5f;
						
						window.edit().commit();
						
						if (!Cache.pro) {
							// Each showing counts toward the free limit checked in checkTrial.
							prefs.edit().putInt("sidebarUses", prefs.getInt("sidebarUses", 0) + 1).commit();
						}
						
						
					}
				} catch (Exception e) {e.printStackTrace();}
			break;
		}
	}
	
	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		StandOutLayoutParams params;
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			params = getParamsCompat(id, window);
		} else {
			// Dimension resources return pixels, so dividing by density turns them back into dp
			// for pxFromDp.
			padding_dp = (int)(getResources().getDimension(R.dimen.slidebar_padding)/Cache.density);
			size_dp = (int)(getResources().getDimension(R.dimen.slidebar_width)/Cache.density);
			
	    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    	
			// On API 14 and later the window covers the whole screen. The visible panel is
			// positioned by padding and translation inside it.
			params = new StandOutLayoutParams(id, StandOutLayoutParams.MATCH_PARENT, 
				StandOutLayoutParams.MATCH_PARENT, 0, 0);
		}
		
		return params;
	}
	
	/**
	 * Used before API 14, where the window is only panel-wide and starts mostly off-screen. At
	 * density 2 with padding 10dp and size 160dp on a 720px screen, x is 720 − 40 = 680 on the
	 * right and −(160 − 20) × 2 = −280 on the left. This leaves 2 × padding_dp visible.
	 */
	@SuppressLint("InlinedApi")
	public StandOutLayoutParams getParamsCompat(int id, Window window) {
		padding_dp = (int)(getResources().getDimension(R.dimen.slidebar_padding)/Cache.density);
		size_dp = (int)(getResources().getDimension(R.dimen.slidebar_width)/Cache.density);
		
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
		int width = Math.min(Cache.width, pxFromDp(size_dp)); 
		
		return new StandOutLayoutParams(id, width, StandOutLayoutParams.MATCH_PARENT,
			((Trigger.side == Trigger.RIGHT)? Cache.width - pxFromDp(padding_dp*2) : -pxFromDp(size_dp - padding_dp*2)), 0);
	}

	@Override
	public int getFlags(int id) {
		return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE;
	}
	
	@Override
	public int getOtherFlags(int id) {
		int flags = super.getOtherFlags(id);
		// Dimming behind is always on. On the home screen the window is also laid out over the
		// whole screen, which matches the status-bar-high first spacer.
		return (Cache.onHomeScreen())? flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_DIM_BEHIND : flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	}
	
	@Override
	public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			close(id);
		}
		
		return false;
	}
	
	@Override
	public String getPersistentNotificationMessage(int id) {
		return "Tap to configure";
	}
	
	@Override
	public Intent getPersistentNotificationIntent(int id) {
		return StandOutWindow.getCloseIntent(this, Slidebar.class, id);
	}
	
	@Override
	public boolean onKeyEvent(int id, Window window, KeyEvent event) {
		
		// Closes on key up, not key down. It returns false so the key still reaches the system.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
				event.getKeyCode() == KeyEvent.KEYCODE_HOME ||
				event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ||
				event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH) {
				
				close(id);
			}
		}
		
		return false;
	}
	
	@Override
	public Animation getShowAnimation(int id) {
		Animation anim = AnimationUtils.loadAnimation(this, (Trigger.side == Trigger.LEFT)? R.anim.slide_in_left : R.anim.slide_in_right);
		anim.setDuration(Cache.getAnimationDuration(prefs));
		return anim;
	}
	
	@SuppressLint("NewApi")
	@Override
	public Animation getCloseAnimation(int id) {
		Animation anim = AnimationUtils.loadAnimation(this, (Trigger.side == Trigger.LEFT)? R.anim.slide_out_left : R.anim.slide_out_right);
		
		// Reloads preferences here so the duration does not depend on getParams having run. It
		// also clears Trigger.communicator when the panel closes.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		anim.setDuration(Cache.getAnimationDuration(prefs));
		
		Trigger.communicator = null;

		return anim;
	}
	
	@Override
	public boolean onShow(int id, Window window) {
		// Returns true, which cancels the show, when there is nothing to list or the free trial is
		// used up.
		return (Cache.appsList.size() < 1 || !checkTrial(prefs))? true : false;
	}
	
	@Override
	public boolean onClose(int id, Window window) {
		if (!checkTrial(prefs)) {
			Toast.makeText(this, "Sidebar trial period over", Toast.LENGTH_LONG).show();
		}
		
		// Returning false lets the close go ahead; the toast only tells the user why the panel
		// will not show again.
		return false;
	}
	
	/**
	 * The result is truncated, so 10dp at density 1.5 gives 15 and 7dp at 1.5 gives 10.
	 */
	private int pxFromDp(float dp) {
		return (int)(dp * Cache.density);
	}
	
	public static boolean checkTrial(SharedPreferences prefs) {
		// Pro users always pass. Others pass while fewer than 25 uses are recorded, so 24 passes
		// and 25 fails.
		return (Cache.pro || prefs.getInt("sidebarUses", 0) < 25)? true : false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Closes window 1 instead of laying out again, because the sizes were computed from the
		// old screen width.
		close(1);
	}
}
