package mohammad.adib.switchr.compat;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose side items turn away and shrink with their distance from the centre.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {
	private static final int MAX_ANGLE = 60;
	private final Camera camera = new Camera();

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// -1 at one edge of the strip, 0 in the centre, 1 at the other edge
		float offset = Math.max(-1, Math.min(1, (childCenter - center) / (float) Math.max(1, center)));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, 0, Math.abs(offset) * child.getWidth());
		camera.rotateY(-offset * MAX_ANGLE);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}

	/**
	 * Ends the current scroll and settles the strip on the nearest item.
	 */
	public void onCancel() {
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		onTouchEvent(cancel);
		cancel.recycle();
	}
}
