/*
 * Lets the user draw an edge trigger zone on the left, right or bottom edge, the edge being chosen
 * by the view's tag. After each layout pass, init rebuilds the zone from a stored "triggerN"
 * preference string. A touch drag sets the zone's start, end and thickness, and on release save
 * either writes the zone back or, if the span is too short, removes it. onDraw fills the rectangle
 * spanned by startPoint and endPoint. All of these share the preferences and the Cache size
 * values.
 */
package mohammad.adib.switchr.trigger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import mohammad.adib.switchr.util.Cache;

public class TriggerView extends View
{
	private String tag;
	private SharedPreferences prefs;
	private Context context;
	/**
	 * minSen and maxSen are pixel bounds for sensitivity, the zone's thickness measured inward
	 * from the edge.
	 */
	private int minSen, maxSen, sensitivity;
	private Point startPoint, endPoint;
	private Paint paint;
	/**
	 * Fractions along the edge: of view height for left and right, of view width for bottom.
	 */
	private double startPercent, endPercent;
	/**
	 * Raw fractions come from screen raw coordinates divided by Cache.height or Cache.width, not
	 * from view-local coordinates.
	 */
	private double startPercentRaw, endPercentRaw;

	// init
	public TriggerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (isInEditMode()) return;
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		sensitivity = 0;
		// The default thickness range is 4 to 30 dp; with the indicator preference on, the minimum
		// rises to 16 dp.
		minSen = pxFromDp(4.0);
		maxSen = pxFromDp(30.0);
		paint = new Paint();
		if (prefs.getBoolean("indicator", false))
		{
			minSen = pxFromDp(16.0);
			maxSen = pxFromDp(30.0);
		}
		startPoint = new Point(0, 0);
		endPoint = new Point(0, 0);
		// Appending "" turns a null tag into "null" instead of throwing; lowercasing lets "Left"
		// match "left".
		tag = (getTag() + "").toLowerCase();
		paint.setColor(getColor(128));
		// getWidth and getHeight are 0 before layout, so init reruns on every layout pass to size
		// the points to the current bounds.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				init(getWidth(), getHeight());
			}
		});
	}

	// get your color
	private int getColor(int alpha)
	{
		return Color.argb(alpha, 240, 240, 240);
	}

	// initialize the view
	public void init(int width, int height)
	{
		if (!isInEditMode())
		{
			if (prefs.contains("trigger0") && tag.equals("left"))
			{
				// Stored format is "start,end,sensitivity,startRaw,endRaw", and only the first
				// three are read here. Example: "0.25,0.75,20" with height 1000 gives startPoint
				// (0,250) and endPoint (20,750), provided 20 lies within [minSen,maxSen].
				String[] p = prefs.getString("trigger0", "0,0,0").split(",");
				startPercent = Double.parseDouble(p[0]);
				endPercent = Double.parseDouble(p[1]);
				sensitivity = Math.min(maxSen, Math.max(minSen, Integer.parseInt(p[2])));
				startPoint = new Point(0, (int) (startPercent * height));
				endPoint = new Point(sensitivity, (int) (endPercent * height));
			}
			if (prefs.contains("trigger1") && tag.equals("right"))
			{
				String[] p = prefs.getString("trigger1", "0,0,0").split(",");
				startPercent = Double.parseDouble(p[0]);
				endPercent = Double.parseDouble(p[1]);
				sensitivity = Math.min(maxSen, Math.max(minSen, Integer.parseInt(p[2])));
				// The right edge's zone is measured back from width, so its thickness extends
				// leftward.
				startPoint = new Point(width, (int) (startPercent * height));
				endPoint = new Point(width - sensitivity, (int) (endPercent * height));
			}
			if (prefs.contains("trigger2") && tag.equals("bottom"))
			{
				String[] p = prefs.getString("trigger2", "0,0,0").split(",");
				startPercent = Double.parseDouble(p[0]);
				endPercent = Double.parseDouble(p[1]);
				sensitivity = Math.min(maxSen, Math.max(minSen, Integer.parseInt(p[2])));
				// The bottom edge uses width fractions along x, and the thickness extends upward
				// from height.
				startPoint = new Point((int) (startPercent * width), height);
				endPoint = new Point((int) (endPercent * width), height - sensitivity);
			}

			if (prefs.contains("trigger0") && tag.equals("left"))
			{
				startPoint = new Point(0, (int) (startPercent * height));
				endPoint = new Point(sensitivity, (int) (endPercent * height));
			}
			if (prefs.contains("trigger1") && tag.equals("right"))
			{
				startPoint = new Point(width, (int) (startPercent * height));
				endPoint = new Point(width - sensitivity, (int) (endPercent * height));
			}
			if (prefs.contains("trigger2") && tag.equals("bottom"))
			{
				startPoint = new Point((int) (startPercent * width), height);
				endPoint = new Point((int) (endPercent * width), height - sensitivity);
			}
		}
		// The redraw is requested even in edit mode, outside the guard above.
		invalidate();
	}

	// handle touch event
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// left
		if (tag.equals("left"))
		{
			int y = (int) e.getY();
			float rawY = e.getRawY();
			switch (e.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					// A touch within 20 dp of the top snaps to 0, so the zone can start exactly at
					// the edge.
					startPoint = new Point(0, y < pxFromDp(20.0) ? 0 : y);
					endPoint = startPoint;
					startPercent = startPoint.y / (double) getHeight();
					startPercentRaw = (y < pxFromDp(20.0) ? 0.0f : rawY) / Cache.height;
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					// The span length decides between saving and deleting.
					int height = Math.abs(endPoint.y - startPoint.y);
					endPercent = endPoint.y / (double) getHeight();
					endPercentRaw = (rawY > getHeight() - pxFromDp(20.0) ? getHeight() : rawY) / Cache.height;
					// A span under 40 dp counts as a delete gesture. The zone is removed only
					// while another stored trigger remains; otherwise a toast is shown and init
					// restores the stored zone.
					if (height < pxFromDp(40.0))
					{
						if (getTriggerCount() > 1)
						{
							startPoint = new Point(0, 0);
							endPoint = startPoint;
							prefs.edit().remove("trigger0").commit();
							invalidate();
						}
						else
						{
							Toast.makeText(context, "There must be at least 1 trigger", Toast.LENGTH_SHORT).show();
							init(getWidth(), getHeight());
							invalidate();
						}
					}
					else save();
					break;
				case MotionEvent.ACTION_MOVE:
					// Horizontal distance sets the thickness: 5 + 15 × (x / 120 dp) dp, clamped.
					// Example: x = 60 dp gives 0.5, so 12.5 dp, then a clamp to [minSen,maxSen].
					double percentage = e.getX() / pxFromDp(120.0);
					sensitivity = Math.max(minSen, Math.min(maxSen, pxFromDp(5.0 + percentage * 15.0)));
					// A finger within 20 dp of the bottom snaps the end to the full height.
					endPoint = new Point(sensitivity, y > getHeight() - pxFromDp(20.0) ? getHeight() : y);
					invalidate();
					break;
				default: break;
			}
		}
		// right
		if (tag.equals("right"))
		{
			int y = (int) e.getY();
			float rawY = e.getRawY();
			switch (e.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					startPoint = new Point(getWidth(), y < pxFromDp(20.0) ? 0 : y);
					endPoint = startPoint;
					startPercent = startPoint.y / (double) getHeight();
					startPercentRaw = (y < pxFromDp(20.0) ? 0.0f : rawY) / Cache.height;
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					int height = Math.abs(endPoint.y - startPoint.y);
					endPercent = endPoint.y / (double) getHeight();
					endPercentRaw = (rawY > getHeight() - pxFromDp(20.0) ? getHeight() : rawY) / Cache.height;
					if (height < pxFromDp(40.0))
					{
						if (getTriggerCount() > 1)
						{
							startPoint = new Point(0, 0);
							endPoint = startPoint;
							prefs.edit().remove("trigger1").commit();
							invalidate();
						}
						else
						{
							Toast.makeText(context, "There must be at least 1 trigger", Toast.LENGTH_SHORT).show();
							init(getWidth(), getHeight());
							invalidate();
						}
					}
					else save();
					break;
				case MotionEvent.ACTION_MOVE:
					// Distance is measured inward from the right edge, where startPoint.x equals
					// getWidth().
					double percentage = (startPoint.x - e.getX()) / pxFromDp(120.0);
					sensitivity = Math.max(minSen, Math.min(maxSen, pxFromDp(5.0 + percentage * 15.0)));
					endPoint = new Point(getWidth() - sensitivity, y > getHeight() - pxFromDp(20.0) ? getHeight() : y);
					invalidate();
					break;
				default: break;
			}
		}
		// bottom
		if (tag.equals("bottom") && Cache.pro)
		{
			int x = (int) e.getX();
			float rawX = e.getRawX();
			switch (e.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					startPoint = new Point(x < pxFromDp(20.0) ? 0 : x, getHeight());
					endPoint = startPoint;
					startPercent = startPoint.x / (double) getWidth();
					startPercentRaw = (rawX < pxFromDp(20.0) ? 0.0f : rawX) / Cache.width;
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					int width = Math.abs(endPoint.x - startPoint.x);
					endPercent = endPoint.x / (double) getWidth();
					endPercentRaw = (rawX > getWidth() - pxFromDp(20.0) ? getWidth() : rawX) / Cache.width;
					if (width < pxFromDp(40.0))
					{
						if (getTriggerCount() > 1)
						{
							startPoint = new Point(0, 0);
							endPoint = startPoint;
							prefs.edit().remove("trigger2").commit();
							invalidate();
						}
						else
						{
							Toast.makeText(context, "There must be at least 1 trigger", Toast.LENGTH_SHORT).show();
							init(getWidth(), getHeight());
							invalidate();
						}
					}
					else save();
					break;
				case MotionEvent.ACTION_MOVE:
					// Distance is measured upward from the bottom edge, where startPoint.y equals
					// getHeight().
					double percentage = (startPoint.y - e.getY()) / pxFromDp(120.0);
					sensitivity = Math.max(minSen, Math.min(maxSen, pxFromDp(5.0 + percentage * 15.0)));
					endPoint = new Point(x > getWidth() - pxFromDp(20.0) ? getWidth() : x, getHeight() - sensitivity);
					invalidate();
					break;
				default: break;
			}
		}
		// Returning true for every event keeps MOVE and UP events coming after DOWN.
		return true;
	}

	// get the count of triggers
	private int getTriggerCount()
	{
		int count = 0;
		// Counts which of trigger0 to trigger2 are stored, so the result is 0 to 3.
		for (int i = 0; i < 3; i++) if (prefs.contains("trigger" + i)) count++;
		return count;
	}

	// save the set trigger
	public void save()
	{
		// Any tag other than left or right, including an unknown one, writes trigger2. sensitivity
		// is written as an int, so init's Integer.parseInt can read it back.
		if (tag.equals("left"))
			prefs.edit().putString("trigger0", startPercent + "," + endPercent + "," + sensitivity + "," + startPercentRaw + "," + endPercentRaw).commit();
		else if (tag.equals("right"))
			prefs.edit().putString("trigger1", startPercent + "," + endPercent + "," + sensitivity + "," + startPercentRaw + "," + endPercentRaw).commit();
		else
			prefs.edit().putString("trigger2", startPercent + "," + endPercent + "," + sensitivity + "," + startPercentRaw + "," + endPercentRaw).commit();
	}

	// convert dp to px
	private int pxFromDp(double dp)
	{
		// The cast truncates toward zero; for example, 4 dp at density 1.5 gives 6 px.
		return (int) (dp * Cache.density);
	}

	// draw the view
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (isInEditMode()) return;
		// Taking min and max normalizes the rectangle, because a drag can run up or left from its
		// start.
		int left = Math.min(startPoint.x, endPoint.x);
		int top = Math.min(startPoint.y, endPoint.y);
		int right = Math.max(startPoint.x, endPoint.x);
		int bottom = Math.max(startPoint.y, endPoint.y);
		if (prefs.getBoolean("indicator", false))
		{
			// Indicator mode fills the whole zone faintly at alpha 24, then draws a brighter bar 4
			// × sensitivity long, centred along the edge.
			int length = sensitivity * 4;
			paint.setColor(getColor(24));
			canvas.drawRect(new RectF(left, top, right, bottom), paint);
			paint.setColor(getColor(128));
			if (tag.equals("left") || tag.equals("right"))
			{
				int[] pair = new int[] { top, bottom };
				if (bottom - top > length)
				{
					// Example: top 100, bottom 600, sensitivity 20 gives length 80; each end is
					// trimmed by (500 − 80) / 2 = 210, leaving 310 to 390.
					top = top + (pair[1] - pair[0] - length) / 2;
					bottom = bottom - (pair[1] - pair[0] - length) / 2;
				}
			}
			else if (tag.equals("bottom"))
			{
				int[] pair = new int[] { left, right };
				if (right - left > length)
				{
					left = left + (pair[1] - pair[0] - length) / 2;
					right = right - (pair[1] - pair[0] - length) / 2;
				}
			}
			canvas.drawRect(new RectF(left, top, right, bottom), paint);
		}
		else canvas.drawRect(new RectF(left, top, right, bottom), paint);
	}
}
