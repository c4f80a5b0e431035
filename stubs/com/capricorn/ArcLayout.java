package com.capricorn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for ArcMenu's arc layout (not served by any registry), written from this project's
 * calls. Items are spread evenly from one angle to another, both included, in degrees clockwise
 * from the right; the radius keeps neighbouring items apart.
 */
public class ArcLayout extends ViewGroup {
	private int childSize = 72;
	private float fromDegrees = 270, toDegrees = 90;
	private boolean expanded;

	public ArcLayout(Context context) {
		super(context);
	}

	public void setChildSize(int size) {
		childSize = size;
		requestLayout();
	}

	public void setArc(float fromDegrees, float toDegrees) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		requestLayout();
	}

	void setExpanded(boolean expanded) {
		this.expanded = expanded;
		requestLayout();
	}

	private float stepDegrees() {
		return getChildCount() > 1 ? (toDegrees - fromDegrees) / (getChildCount() - 1) : 0;
	}

	private int getRadius() {
		double step = Math.toRadians(Math.abs(stepDegrees()));
		if (step == 0)
			return childSize;
		return (int) Math.max(childSize, childSize * 1.2 / (2 * Math.sin(Math.min(step, Math.PI) / 2)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = 2 * getRadius() + childSize;
		int spec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(spec, spec);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int centerX = (r - l) / 2, centerY = (b - t) / 2;
		int radius = expanded ? getRadius() : 0;
		for (int i = 0; i < getChildCount(); i++) {
			double angle = Math.toRadians(fromDegrees + i * stepDegrees());
			int x = centerX + (int) (radius * Math.cos(angle)) - childSize / 2;
			int y = centerY + (int) (radius * Math.sin(angle)) - childSize / 2;
			View child = getChildAt(i);
			child.layout(x, y, x + childSize, y + childSize);
		}
	}
}
