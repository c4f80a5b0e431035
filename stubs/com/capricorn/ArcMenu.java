package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the ArcMenu widget (not served by any registry), written from this project's
 * calls: a frame holding, at its centre, an ArcLayout whose items sit on an arc.
 */
public class ArcMenu extends FrameLayout {
	public final ArcLayout mArcLayout;

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mArcLayout = new ArcLayout(context);
		addView(mArcLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void addItem(View item, View.OnClickListener listener) {
		item.setOnClickListener(listener);
		mArcLayout.addView(item);
	}

	/** Moves the items out from the centre onto the arc. */
	public void unravel(boolean animate) {
		mArcLayout.setExpanded(true);
	}
}
