/*
 * Makes a ViewPager whose page-change scrolls run longer or shorter by a factor. Each constructor
 * loads the default preferences and then, by reflection, replaces ViewPager's private mScroller
 * with a ScrollerCustomDuration built on ViewPager's own sInterpolator. Any failure there is
 * swallowed and the stock scroller stays. setScrollDurationFactor can override the factor later.
 */
package mohammad.adib.switchr.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class CoverFlowViewPager extends ViewPager {

	private ScrollerCustomDuration mScroller = null;
	private SharedPreferences prefs;

	public CoverFlowViewPager(Context context) {
		super(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		postInitViewPager();
	}

	public CoverFlowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		postInitViewPager();
	}

	public void setScrollDurationFactor(double scrollFactor) {
		mScroller.setScrollDurationFactor(scrollFactor);
	}

	// Swaps ViewPager's private scroller for one with an adjustable duration
	private void postInitViewPager() {
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			mScroller = new ScrollerCustomDuration(getContext(),
					(Interpolator) interpolator.get(null), true);
			scroller.set(this, mScroller);
		} catch (Exception e) {

		}
	}
	
	

	public class ScrollerCustomDuration extends Scroller {
		/**
		 * Read from the outer prefs, so each constructor must assign prefs before calling
		 * postInitViewPager. animSpeed is a percentage: the default 50 gives 1 / 0.5 = 2.0, which
		 * doubles every scroll duration, and 100 gives 1.0.
		 */
		private double scrollFactor = 1D / (prefs.getInt("animSpeed", 50) / 100D);

		public ScrollerCustomDuration(Context context) {
			super(context);
		}
		
		
		@SuppressLint("NewApi")
		public ScrollerCustomDuration(Context context,Interpolator interpolator,boolean flywheel) {
			super(context,interpolator,flywheel);
		}

		public void setScrollDurationFactor(double scrollFactor) {
			this.scrollFactor = scrollFactor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// The scaled duration is truncated to an int: a 250 ms scroll runs 500 ms at factor
			// 2.0 and 375 ms at factor 1.5.
			super.startScroll(startX, startY, dx, dy,
					(int) (duration * scrollFactor));
		}

	}

}
