package wei.mark.standout.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.StandOutWindow.StandOutLayoutParams;

/**
 * Stand-in for the StandOut library's window (not served by any registry), written from this
 * project's calls: the frame a StandOutWindow fills in createAndAttachView and adds to the
 * WindowManager. Touches on it reach onTouchBody and keys reach onKeyEvent.
 */
public class Window extends FrameLayout {
	public final int id;
	public int flags;
	public final TouchInfo touchInfo = new TouchInfo();
	private final StandOutWindow service;

	public Window(StandOutWindow service, int id) {
		super(service);
		this.service = service;
		this.id = id;
		this.flags = service.getFlags(id);
	}

	@Override
	public StandOutLayoutParams getLayoutParams() {
		return (StandOutLayoutParams) super.getLayoutParams();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (service.onTouchBody(id, this, this, event))
			return true;
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (service.onKeyEvent(id, this, event))
			return true;
		return super.dispatchKeyEvent(event);
	}

	public Editor edit() {
		return new Editor();
	}

	/** Where a drag on the window began and last was, in screen pixels. */
	public static class TouchInfo {
		public int firstX, firstY, lastX, lastY;
		public boolean moving;
	}

	/** Changes the window's position; commit applies them to the shown window. */
	public class Editor {
		public Editor setPosition(int x, int y) {
			getLayoutParams().x = x;
			getLayoutParams().y = y;
			return this;
		}

		public void commit() {
			service.updateViewLayout(id, getLayoutParams());
		}
	}
}
