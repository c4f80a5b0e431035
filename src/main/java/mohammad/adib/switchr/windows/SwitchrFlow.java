/*
 * A StandOut floating window shows the apps in Cache.appsList as a cover-flow carousel, and a drag
 * gesture reported by Trigger picks one of them. createAndAttachView reads the preferences, builds
 * one view per app through init, and installs a Communicator on Trigger so that touch updates
 * reach onDataReceived. Each update turns the drag distance into a pager position with
 * calcSelectedIndex and checks whether the finger is over the optional home or back buttons. In
 * live mode an update can also launch the selection early. When the window closes,
 * getCloseAnimation carries out the chosen action: going home, going back, or launching the
 * selected app.
 */
package mohammad.adib.switchr.windows;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import mohammad.adib.switchr.R;
import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.misc.UnderlinePageIndicator;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.tutorial.TutorialActivity;
import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.util.Communicator;
import mohammad.adib.switchr.views.CoverFlowViewPager;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class SwitchrFlow extends StandOutWindow {

	/**
	 * Request codes read from the "reqCode" key of Bundles given to onDataReceived: REFRESH moves
	 * the selection, and KILL closes the window whose id is under "id".
	 */
	public final static int REFRESH_CODE = 1;
	public final static int KILL_CODE = 2;
	
	private ImageView backIV, homeIV, homeIconIV;
	private TextView nameTV;
	private Drawable homeIcon;
	
	private PackageManager packageManager;
	private ActivityManager activityManager;
	private Vibrator vibrator;
	private SharedPreferences prefs;
	/**
	 * Millisecond timestamps. now is reset on each refresh and compared with lastSwitch (250 ms
	 * live-launch delay) and with lastVibrate (50 ms vibration throttle).
	 */
	private long lastSwitch, lastVibrate, now;
	
	private int lastSelection = -1;
	/**
	 * When h is 1, an extra Home entry is placed in the carousel, and getSelectedIndex,
	 * getFirstIndex and homeOptionSelected shift their index mapping by one.
	 */
	private int h = 0;
	/**
	 * touchPadding is in dp. dySumPos adds up positive dy deltas and drops back to zero on any
	 * update whose dy is zero or negative.
	 */
	private int touchPadding = 40, vibDur, dySumPos;
	private int size;
	/**
	 * goHome and goBack are set by the collision checks and read when the window closes.
	 * liveSwitched stops live mode from launching the same selection twice.
	 */
	private boolean liveSwitched, inverted, goHome, goBack, live;
	/**
	 * appViews and names are parallel lists indexed by pager position, and the adapter serves
	 * appViews directly.
	 */
	private ArrayList<View> appViews = new ArrayList<>();
	private ArrayList<String> names = new ArrayList<>();
	
	private CoverFlowViewPager pager;
	private ImagePagerAdapter pagerAdapter;
	
	@Override
	public String getAppName() {
		return SwitchrFlow.class.getSimpleName();
	}

	@Override
	public boolean onKeyEvent(int id, Window window, KeyEvent event) {
		// The window closes on the key-up of back, home, search or app-switch, and the method
		// returns false in every case.
		if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH))
			close(id);
		return false;
	}
	
	@Override
	public void createAndAttachView(final int id, FrameLayout frame) {
		now = System.currentTimeMillis();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		packageManager = getPackageManager();
		activityManager = (ActivityManager) getSystemService(Service.ACTIVITY_SERVICE);
		// The vibration is 5 ms shorter than Cache.vibDur, with a floor of 5 ms: 20 gives 15, and
		// 8 gives 5.
		vibDur = Math.max(5, Cache.vibDur - 5);
		goBack = false;
		goHome = false;
		live = Cache.pro && prefs.getBoolean("live", false);
		// Both lists are fields, so they are cleared here; otherwise a window created again would
		// append to views left from the previous one.
		appViews.clear();
		names.clear();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.switchr_flow, frame, true);
		homeIV = (ImageView) view.findViewById(R.id.homeIV);
		backIV = (ImageView) view.findViewById(R.id.backIV);
		homeIconIV = (ImageView) view.findViewById(R.id.homeIconIV);
		nameTV = (TextView) view.findViewById(R.id.nameTV);
		pager = (CoverFlowViewPager) view.findViewById(R.id.pager);
		if (prefs.getBoolean("homeOption", false) && Cache.pro) homeIV.setVisibility(View.VISIBLE);
		if (prefs.getBoolean("backOption", true) && Cache.pro) backIV.setVisibility(View.VISIBLE);
		
		// With no apps and no Home entry, the carousel and navigation are hidden, and only the
		// "nothing" message shows over a half-transparent background.
		if (Cache.appsList.size() <= 0 && h != 1) {
			pager.setVisibility(View.GONE);
			nameTV.setVisibility(View.GONE);
			view.findViewById(R.id.navRL).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.noTV)).setText(Cache.getNothingString(prefs));
			setBackgroundAlpha(view, .5f);
		} else {
			pagerAdapter = new ImagePagerAdapter();
			// Icon size is converted from dp to px, and it is also the pager height. For example,
			// 144 dp at density 2 gives 288 px.
			size = pxFromDp(Cache.pro ? prefs.getInt("iconSize3", 144) : 144);
			pager.getLayoutParams().height = size;
			nameTV.setVisibility(prefs.getBoolean("showAppName", true) ? View.VISIBLE : View.GONE);
			inverted = prefs.getBoolean("inverted", true);
			setBackgroundAlpha(view, (Cache.pro ? prefs.getInt("opacity3", 33) : 33) / 100.f);
			pager.setAlpha((Cache.pro ? prefs.getInt("opacity4", 100) : 100) / 100.f);
			init(view);
			int spacing = prefs.getInt("spacing3", 0) + (prefs.getBoolean("effects", true) ? 0 : 20);
			// The page margin is negative, so pages overlap and several icons share the screen.
			// With size 288, width 1080 and spacing 0, the margin is 0 - 792 = -792. Spacing adds
			// a percentage of the icon size, plus 20% when effects are off.
			pager.setPageMargin((int)(size * (spacing / 100.)) - (Cache.width - size));
			// numFits is about half the number of icons that fit across the screen, plus 0.25. For
			// example, 1080 / 288 / 2 + 0.25 = 2.125.
			final float alpha = prefs.getInt("maxFade3", 50) / 100.f, zoom = (100 - prefs.getInt("maxZoom3", 50)) / 100.f, maxAngle = prefs.getInt("maxAngle", 45), numFits = 1.f * Cache.width / size / 2 + .5f / 2;
			if (prefs.getBoolean("effects", true))
				pager.setPageTransformer(false, new ViewPager.PageTransformer() {
					public void transformPage(View view, float position) {
						// The factor reaches ±1 once |position| is 1/numFits. At position 0 the
						// factor is 0 and f is 1: no rotation, scale 1, alpha 1. At factor ±1, f
						// is 0: the page rotates by ∓maxAngle and scales to zoom (0.5 by default),
						// and alpha becomes 1 - alpha (0.5 by default).
						final float factor = Math.min(1, Math.max(-1, position * numFits));
						view.setRotationY(-factor * maxAngle);
						float f = Math.abs(Math.abs(factor) - 1);
						view.setScaleX(zoom + (1 - zoom) * f);
						view.setScaleY(zoom + (1 - zoom) * f);
						view.setAlpha(Math.min(1, Math.max(0, (1 - alpha)  + f * alpha)));
					}
				});
			pager.setAdapter(pagerAdapter);
			pager.setDrawingCacheEnabled(true);
			// The offscreen limit equals the page count, so every prebuilt view stays attached and
			// the adapter never has to rebuild one.
			pager.setOffscreenPageLimit(pagerAdapter.getCount());
			
			UnderlinePageIndicator indicator = (UnderlinePageIndicator)view.findViewById(R.id.indicator);
			if (Cache.pro && prefs.getBoolean("indicatorFlow", false)) {
				indicator.setViewPager(pager);
				indicator.setSelectedColor(Color.argb(128, 255, 255, 255));
				indicator.setFades(false);
				indicator.setVisibility(View.VISIBLE);
			}
			
			// A distance of 0 selects the starting end of the carousel and fills in nameTV.
			calcSelectedIndex(0);
			// This replaces whatever communicator Trigger held, so touch updates from then on go
			// to this window's onDataReceived.
			Trigger.communicator = new Communicator() { 
				@Override
				public void onReceived(Bundle data) {
					onDataReceived(data);
				}
				@Override
				public void onClosed() {
				}
			};
		}
	}
	
	public void init(View v) {
		switch (Trigger.side) {
		// The reversal acts on the shared Cache.appsList in place. It happens for a left trigger
		// when not inverted and for a right trigger when inverted.
		case Trigger.LEFT: if (!inverted) Collections.reverse(Cache.appsList); break;
		case Trigger.RIGHT: if (inverted) Collections.reverse(Cache.appsList); break;
		default: break;
		}
		// If building an app's view throws, that app gets neither a view nor a name. appViews and
		// names can then be shorter than Cache.appsList.
		for (App app : Cache.appsList)
	    	try {
	    		View view = Cache.getAppView(this, app, 0);
				appViews.add(view);
				ImageView riv = ((ImageView)view.findViewById(R.id.runningIndicator));
				// For appType 1, the padding pushes the running indicator into a 24 dp square near
				// the icon's bottom-right corner: the view is size px wide, with size - 32 dp on
				// the left/top and 8 dp on the right/bottom.
				if (app.appType == 1) riv.setPadding(size - pxFromDp(32), size - pxFromDp(32), pxFromDp(8), pxFromDp(8));
				names.add(app.label);
			} catch (Exception e) {
				e.printStackTrace();
			}
		// The Home entry goes in front in exactly the cases (left inverted, right not inverted)
		// where getSelectedIndex subtracts one. That keeps pager positions aligned with
		// Cache.appsList indexes.
		if (h == 1) {
			final Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			homeIcon = App.getIcon(this, home.resolveActivityInfo(packageManager, 0));
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setImageDrawable(homeIcon);
			switch (Trigger.side) {
			case Trigger.LEFT:
				if (inverted) {
					appViews.add(0, iv);
					names.add(0, "Home");
				} else {
					appViews.add(iv);
					names.add("Home");
				}
				break;
			case Trigger.RIGHT:
				if (inverted) {
					appViews.add(iv);
					names.add("Home");
				} else {
					appViews.add(0, iv);
					names.add(0, "Home");
				}
				break;
			default: break;
			}
		}
	}
	
	public void setBackgroundAlpha(View view, float alpha) {
		view.findViewById(R.id.gCenter).setAlpha(alpha);
    	// The centre gradient is always one third of the screen height, whatever alpha is passed.
    	view.findViewById(R.id.gCenter). getLayoutParams().height = Cache.height / 3;
    	view.findViewById(R.id.gTop).setAlpha(alpha);
    	view.findViewById(R.id.gBottom).setAlpha(alpha);
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		// The window fills the whole screen from its origin, with its parameters taken from the
		// StandOut layout.
		return new StandOutLayoutParams(id, StandOutLayoutParams.MATCH_PARENT, StandOutLayoutParams.MATCH_PARENT, 0, 0);
	}
	
	@Override
	public int getFlags(int id) {
		return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE;
	}
	
	@Override
	public Intent getPersistentNotificationIntent(int id) {
		return StandOutWindow.getCloseIntent(this, SwitchrFlow.class, id);
	}
	
	@Override
	public String getPersistentNotificationMessage(int id) {
		return "Tap to configure";
	}

	@Override
	public int getAppIcon() {
		return android.R.drawable.ic_menu_close_clear_cancel;
	}

	@Override
	public Animation getShowAnimation(int id) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast);
		anim.setDuration(Cache.getAnimationDuration(prefs));
		return anim;
	}
	
	@SuppressLint("NewApi")
	@Override
	public Animation getCloseAnimation(int id) {
		// The close animation is where the chosen action runs: home or back if a collision check
		// selected them, otherwise the selected app.
		if (goHome) {
			Cache.goHome(this);
			return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		} else if (goBack) {
			Cache.goBack();
			return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		} else {
			if (Cache.appsList.size() == 0) return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			// An app launches when the pager has moved away from its first position. It also
			// launches when it stays there but Cache.isIndex0Foreground is false.
			if (!currentSelected()) {
				launchSelected();
			} else if (!Cache.isIndex0Foreground) {
				// just launch
				launchSelected();
			}
			// Until the tut2_V1 preference is set, the tutorial activity opens 200 ms after the
			// window starts closing.
			if (!prefs.getBoolean("tut2_V1", false))
				new Handler().postDelayed(new Runnable() { public void run() {
					Intent intent = new Intent(SwitchrFlow.this, TutorialActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} }, 200);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast);
			anim.setDuration(Cache.getAnimationDuration(prefs));
			return anim;
		}
	}
	
	/**
	 * The adapter hands out the views prebuilt in appViews. destroyItem only detaches a view, and
	 * the list keeps it so it can be added again.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		
		public ImagePagerAdapter() {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return appViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = appViews.get(position);
			container.addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}
	
	private int pxFromDp(float dp) {
    	return (int) (dp * Cache.density);
    }
	
	private boolean homeOptionSelected() {
		// The Home entry counts as selected in two cases: the mapped index is -1 with h set, or
		// the index is one past the last app.
		return (h == 1 && getSelectedIndex() == -1) || getSelectedIndex() == Cache.appsList.size();
	}
	
	private boolean currentSelected() {
		return pager.getCurrentItem() == getFirstIndex();
	}
	
	/**
	 * The pager position becomes a Cache.appsList index by subtracting one when the Home entry
	 * sits at position 0.
	 */
	public int getSelectedIndex() {
		int si = pager.getCurrentItem();
		if (h == 1) {
			if (inverted && Trigger.side == Trigger.LEFT)
				si--;
			else if (!inverted && Trigger.side == Trigger.RIGHT)
				si--;
		}
		return si;
	}
	
	/**
	 * Returns the pager position where the carousel starts for the current side and inversion.
	 * With h set, it skips one step inward past a Home entry at that end.
	 */
	public int getFirstIndex() {
		if (inverted)
			return Trigger.side == Trigger.LEFT ? h : pagerAdapter.getCount() - 1 - h;
		else
			return Trigger.side == Trigger.LEFT ? pagerAdapter.getCount() - 1 - h : h;
	}

	/**
	 * The drag distance becomes a step count: d / span * max(4, count) + 0.25, truncated and
	 * clamped to [0, count - 1]. The step is then counted either up from position 0 or down from
	 * count - 1. For example, count 6, span 1000 and d 400 give 2.65, so step 2: position 2
	 * counting up, or 3 counting down.
	 */
	public void calcSelectedIndex(double d) {
		if (d < 0) d = 0;
		int sd = pxFromDp(touchPadding);
		// For side triggers the span is the shorter screen dimension minus padding, and for bottom
		// triggers it is the width minus padding.
		int iCount = !Trigger.bottom ? Math.min(Cache.width - sd, Cache.height - sd) : Cache.width - sd;
		int i;
		if (Trigger.side == Trigger.LEFT || Trigger.bottom || (Trigger.side == Trigger.RIGHT && !inverted))
			i = ((inverted && Trigger.side == Trigger.LEFT) || (Trigger.side == Trigger.RIGHT && !inverted) ? 0 : -1) * (pagerAdapter.getCount() - 1) + Math.max(0, Math.min((int)((d / iCount * Math.max(4, pagerAdapter.getCount()) + .25)), pagerAdapter.getCount() - 1));
		else
			i = pagerAdapter.getCount() - 1 + (!inverted ? 0 : -1) * Math.max(0, Math.min((int)((d / iCount * Math.max(4, pagerAdapter.getCount()) + .25)), pagerAdapter.getCount() - 1));
		// The branches that count down produce -(count - 1) + step, so abs turns that into count -
		// 1 - step.
		i = Math.abs(i);
		// The pager and label are only updated on a change, or when the label is still empty, as
		// it is on the first call.
		if (i != pager.getCurrentItem() || nameTV.getText().length() < 1) {
			pager.setCurrentItem(i, true);
			nameTV.setText(names.get(i));
		}
	}
	
	/**
	 * This applies only with h == 0, the pro flag and the homeOption preference. The local h
	 * shadows the field and holds the button height. Any exception is swallowed.
	 */
	public void checkHomeCollision(int x, int y) {
	    try {
			if (h == 0 && prefs.getBoolean("homeOption", false) && Cache.pro) {
				int[] l1 = new int[2];
				boolean go1 = goHome;
				homeIV.getLocationOnScreen(l1);
				int w = homeIV.getWidth();
				int h = homeIV.getHeight();
				// The inequalities are strict, so a point exactly on the button's edge counts as
				// outside.
				goHome = x > l1[0] && y > l1[1] && x < l1[0]+w && y < l1[1]+h;
				// Work happens only when the finger enters or leaves the button. Entering hides
				// the carousel and shows the home icon, leaving restores it, and live mode acts
				// immediately in both directions.
				if (goHome != go1) {
					if (goHome) {
						pager.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
						pager.setVisibility(View.INVISIBLE);
						nameTV.setText("Home");
						homeIV.setImageResource(R.drawable.home_button_selected);
						try {
							if (homeIcon == null)
								homeIcon = App.getIcon(this, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(packageManager, 0));
							homeIconIV.setImageDrawable(homeIcon); homeIconIV.setVisibility(View.VISIBLE); homeIconIV.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
						} catch (Exception ex) { }
						if (live) Cache.goHome(this);
					} else {
						homeIV.setImageResource(R.drawable.home_button);
						homeIconIV.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out)); homeIconIV.setVisibility(View.INVISIBLE);
						pager.setVisibility(View.VISIBLE);
						pager.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
						if (live) launchSelected();
					}
					if (prefs.getBoolean("vibSnap", true)) vibrator.vibrate(vibDur);
				}
			}
		} catch (Exception ex) { }
	}
	
	/**
	 * This mirrors checkHomeCollision for the back button, but it has no h condition and clears
	 * the label instead of showing "Home".
	 */
	public void checkBackCollision(int x, int y) {
	    try {
			if (prefs.getBoolean("backOption", true) && Cache.pro) {
				int[] l1 = new int[2];
				boolean go1 = goBack;
				backIV.getLocationOnScreen(l1);
				int w = backIV.getWidth();
				int h = backIV.getHeight();
				goBack = x > l1[0] && y > l1[1] && x < l1[0]+w && y < l1[1]+h;
				if (goBack != go1) {
					if (goBack) {
						pager.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
						pager.setVisibility(View.INVISIBLE);
						nameTV.setText("");
						backIV.setImageResource(R.drawable.back_button_selected);
						if (live) Cache.goBack();
					} else {
						pager.setVisibility(View.VISIBLE);
						pager.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
						backIV.setImageResource(R.drawable.back_button);
						if (live) launchSelected();
					}
					if (prefs.getBoolean("vibSnap", true)) vibrator.vibrate(vibDur);
				}
			}
		} catch (Exception ex) { }
	}
	
	public void onDataReceived(Bundle data) {
		int reqCode = data.getInt("reqCode", 0);
		// A kill request takes the empty-list branch, where it closes the window.
		if (reqCode == REFRESH_CODE || reqCode == KILL_CODE) {
			now = System.currentTimeMillis();
			if (Cache.appsList.size() == 0 && h != 1 || reqCode == KILL_CODE) {
				if (data.getInt("reqCode", 0) == KILL_CODE)
					close(data.getInt("id", 1));
				return;
			}
			int x = data.getInt("x", 0), y = data.getInt("y", 0);
			int csd = data.getInt("dy", 0);
			// d is the absolute horizontal total minus half the padding, then scaled by the
			// scrollSpeed percentage. For example, 500 px minus 40 px at density 2 gives 460, and
			// 150% makes 690. A negative d is clamped to 0 later.
			double d = Math.abs(data.getInt(Trigger.bottom ? "totalDx+" : "totalDx", 0)) - pxFromDp(touchPadding/2);
			d *= (prefs.getInt("scrollSpeed", 100)/100.);
			checkHomeCollision(x,y);
			checkBackCollision(x,y);
			// Only consecutive downward moves add up, and any other move resets the sum.
			if (csd > 0) dySumPos += csd;
			else dySumPos = 0;
			// The selection freezes when the kill gesture is armed, the finger is in the bottom
			// tenth of the screen and the selected app has appType 1. It also freezes whenever the
			// carousel is hidden by a home or back selection.
			if (y >= 0.9 * Cache.height && prefs.getBoolean("killGesture", false) && Cache.pro && !homeOptionSelected() && Cache.appsList.get(getSelectedIndex()).appType == 1) ; else if (pager.getVisibility() == View.VISIBLE) {
				try {
					int si = pager.getCurrentItem();
					calcSelectedIndex(d);
					// A vibration fires only when the selection changed, at most once every 50 ms.
					if (pager.getCurrentItem() != si && now - lastVibrate > 50 && prefs.getBoolean("vibSnap", true)) {
						vibrator.vibrate(vibDur);
						lastVibrate = now;
					}
				} catch (Exception ex) { }
			}
			// In live mode a new selection must hold for more than 250 ms before it launches, and
			// then it launches only once.
			if (getSelectedIndex() != lastSelection) {
				lastSwitch = now;
				liveSwitched = false;
			}
			if (live && !liveSwitched && now - lastSwitch > 250) {
				launchSelected();
				liveSwitched = true;
			}
			lastSelection = getSelectedIndex();
		}
	}
	
	public void launchSelected() {
		// Either a home selection takes the user home; otherwise the app at the mapped index
		// launches.
		if (homeOptionSelected() || goHome)
			Cache.goHome(this);
		else
			Cache.appsList.get(getSelectedIndex()).launch();
	}
	
	/**
	 * The app after the selected one is tried first, then the one before it. Going home happens
	 * only when the first attempt fails or is skipped and at most one view exists; the second
	 * attempt returns even if it throws.
	 */
	public void launchNeighbor() {
		if (getSelectedIndex() < appViews.size()-1)
			try { Cache.appsList.get(getSelectedIndex()+1).launch(); return; } catch (Exception ex) { }
		if (appViews.size() > 1)
			try { Cache.appsList.get(getSelectedIndex()-1).launch(); return; } catch (Exception ex) { return; }
		Cache.goHome(this);
	}
	
}
