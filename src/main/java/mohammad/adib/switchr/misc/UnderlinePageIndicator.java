/*
 * Draws a filled bar one page wide whose left edge follows the pager's scroll position. It
 * registers itself as the pager's page-change listener and passes each callback on to an optional
 * outer listener. onPageScrolled keeps currentPage and positionOffset current during a scroll,
 * onPageSelected only snaps them while the pager is idle, and onPageScrollStateChanged records the
 * state that onDraw checks to hide the bar. setViewPager has to run before setCurrentItem, which
 * calls the pager directly.
 */
package mohammad.adib.switchr.misc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import mohammad.adib.switchr.PageIndicator;

/**
 * Draws a line under the part of its width that stands for the pager's current page, following
 * the pager as it scrolls. With fades on, the line shows only while the pager moves.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean fades = true;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage, scrollState;
	private float positionOffset;

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF33B5E5);
	}

	public void setSelectedColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setFades(boolean fades) {
		this.fades = fades;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no pager, no adapter or zero pages nothing is drawn, which also keeps the
		// page-width division below from dividing by zero.
		if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0)
			return;
		if (fades && scrollState == ViewPager.SCROLL_STATE_IDLE)
			return;
		// Example: width 300, padding 10 on each side and 4 pages gives 280 / 4 = 70 per page; at
		// page 1 with offset 0.5 the bar starts at 10 + 70 * 1.5 = 115.
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) viewPager.getAdapter().getCount();
		float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		// This takes the pager's listener slot, so other code must listen through
		// setOnPageChangeListener here, and every callback is passed on.
		view.setOnPageChangeListener(this);
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		invalidate();
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}

	public void onPageScrolled(int position, float offset, int offsetPixels) {
		currentPage = position;
		positionOffset = offset;
		invalidate();
		if (listener != null)
			listener.onPageScrolled(position, offset, offsetPixels);
	}

	public void onPageSelected(int position) {
		// Mid-scroll, onPageScrolled already places the bar, so a selection only moves it when the
		// pager is idle, for example after a programmatic change.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			positionOffset = 0;
			invalidate();
		}
		if (listener != null)
			listener.onPageSelected(position);
	}
}
