/*
 * Shows floating views over other apps from a Service, driven by intents. The static helpers start
 * the service with an action and an "id" extra, and onStartCommand routes each action to show,
 * hide, close, closeAll or onReceiveData. Windows are kept in a map by id: show builds a Window,
 * asks the subclass for its layout params and content, and adds it to the WindowManager. The
 * ongoing notification is posted when the map gets its first window and cancelled when close
 * empties it.
 */
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Stand-in for the StandOut floating-window library (not served by any registry): a small
 * working service, written from this project's calls, that shows its windows over other apps.
 * The static helpers send intents to the window's Service, and onStartCommand carries them out.
 */
public abstract class StandOutWindow extends Service {
	public static final String ACTION_SHOW = "SHOW", ACTION_RESTORE = "RESTORE", ACTION_CLOSE = "CLOSE",
			ACTION_CLOSE_ALL = "CLOSE_ALL", ACTION_SEND_DATA = "SEND_DATA", ACTION_HIDE = "HIDE";
	public static final int DEFAULT_ID = 0, ONGOING_NOTIFICATION_ID = -1, DISREGARD_ID = -2;

	private static final String CHANNEL = "standout";

	private final Map<Integer, Window> windows = new HashMap<Integer, Window>();
	private final Handler handler = new Handler();
	private WindowManager windowManager;

	public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(new Intent(context, cls).putExtra("id", id).setAction(ACTION_SHOW));
	}

	public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
		context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
	}

	public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return new Intent(context, cls).putExtra("id", id).setAction(ACTION_CLOSE);
	}

	public static void sendData(Context context, Class<? extends StandOutWindow> toCls, int toId, int requestCode,
			Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
		context.startService(new Intent(context, toCls).setAction(ACTION_SEND_DATA).putExtra("id", toId)
				.putExtra("requestCode", requestCode).putExtra("wei.mark.standout.data", data)
				.putExtra("wei.mark.standout.fromCls", fromCls).putExtra("fromId", fromId));
	}

	public abstract String getAppName();

	public abstract int getAppIcon();

	public abstract void createAndAttachView(int id, FrameLayout frame);

	public abstract StandOutLayoutParams getParams(int id, Window window);

	public int getFlags(int id) {
		return 0;
	}

	/** WindowManager.LayoutParams flags added to every window of this service. */
	public int getOtherFlags(int id) {
		return 0;
	}

	/** Returning true cancels the show. */
	public boolean onShow(int id, Window window) {
		return false;
	}

	/** Returning true cancels the close. */
	public boolean onClose(int id, Window window) {
		return false;
	}

	public Animation getShowAnimation(int id) {
		return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
	}

	public Animation getCloseAnimation(int id) {
		return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
	}

	public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
		return false;
	}

	/** Called by windows that drag themselves; they move the window and report through onMove. */
	public boolean onTouchHandleMove(int id, Window window, View view, MotionEvent event) {
		return false;
	}

	public void onMove(int id, Window window, View view, MotionEvent event) {
	}

	public boolean onKeyEvent(int id, Window window, android.view.KeyEvent event) {
		return false;
	}

	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls,
			int fromId) {
	}

	public String getPersistentNotificationTitle(int id) {
		return getAppName();
	}

	public String getPersistentNotificationMessage(int id) {
		return "";
	}

	public Intent getPersistentNotificationIntent(int id) {
		return null;
	}

	public Notification getPersistentNotification(int id) {
		Notification.Builder builder = new Notification.Builder(this, CHANNEL).setSmallIcon(getAppIcon())
				.setContentTitle(getPersistentNotificationTitle(id))
				.setContentText(getPersistentNotificationMessage(id)).setOngoing(true);
		Intent intent = getPersistentNotificationIntent(id);
		if (intent != null)
			builder.setContentIntent(getPackageManager().resolveService(intent, 0) != null
					? PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
					: PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		return builder.build();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			int id = intent.getIntExtra("id", DEFAULT_ID);
			if (ACTION_SHOW.equals(action) || ACTION_RESTORE.equals(action))
				show(id);
			else if (ACTION_HIDE.equals(action))
				hide(id);
			else if (ACTION_CLOSE.equals(action))
				close(id);
			else if (ACTION_CLOSE_ALL.equals(action))
				closeAll();
			else if (ACTION_SEND_DATA.equals(action) && (isExistingId(id) || id == DISREGARD_ID)) {
				@SuppressWarnings("unchecked")
				Class<? extends StandOutWindow> fromCls = (Class<? extends StandOutWindow>) intent
						.getSerializableExtra("wei.mark.standout.fromCls");
				onReceiveData(id, intent.getIntExtra("requestCode", 0), intent.getBundleExtra("wei.mark.standout.data"),
						fromCls, intent.getIntExtra("fromId", 0));
			}
		}
		return START_NOT_STICKY;
	}

	public final synchronized void show(int id) {
		Window window = windows.get(id);
		if (window != null) {
			window.setVisibility(View.VISIBLE);
			return;
		}
		window = new Window(this, id);
		StandOutLayoutParams params = getParams(id, window);
		window.setLayoutParams(params);
		createAndAttachView(id, window);
		if (onShow(id, window))
			return;
		params.flags |= getOtherFlags(id);
		if (Utils.isSet(window.flags, StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE))
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		limitToScreen(window, params);
		windows.put(id, window);
		getWindowManager().addView(window, params);
		Animation animation = getShowAnimation(id);
		if (animation != null && window.getChildCount() > 0)
			window.getChildAt(0).startAnimation(animation);
		// The notification is only posted with notify, so the service is not moved to the
		// foreground, unlike the StandOut library, which passes its persistent notification to
		// startForeground.
		if (windows.size() == 1)
			getNotificationManager().notify(getNotificationId(), getPersistentNotification(id));
	}

	public final synchronized void hide(int id) {
		Window window = windows.get(id);
		if (window != null)
			window.setVisibility(View.GONE);
	}

	public final synchronized void close(int id) {
		final Window window = windows.get(id);
		if (window == null || onClose(id, window))
			return;
		windows.remove(id);
		Animation animation = getCloseAnimation(id);
		Runnable remove = new Runnable() {
			public void run() {
				if (window.getParent() != null)
					getWindowManager().removeView(window);
			}
		};
		if (animation == null || window.getChildCount() == 0)
			remove.run();
		else {
			window.getChildAt(0).startAnimation(animation);
			// The view stays attached until the close animation's offset plus duration has passed.
			// It is already out of the map, so a show for the same id in that time builds a second
			// window.
			handler.postDelayed(remove, animation.getStartOffset() + animation.getDuration());
		}
		if (windows.isEmpty())
			getNotificationManager().cancel(getNotificationId());
	}

	public final synchronized void closeAll() {
		for (int id : new ArrayList<Integer>(windows.keySet()))
			close(id);
	}

	public final Window getWindow(int id) {
		return windows.get(id);
	}

	public final boolean isExistingId(int id) {
		return windows.containsKey(id);
	}

	public void updateViewLayout(int id, StandOutLayoutParams params) {
		Window window = windows.get(id);
		if (window == null)
			return;
		limitToScreen(window, params);
		window.setLayoutParams(params);
		if (window.getParent() != null)
			getWindowManager().updateViewLayout(window, params);
	}

	private void limitToScreen(Window window, StandOutLayoutParams params) {
		if (!Utils.isSet(window.flags, StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE))
			return;
		DisplayMetrics screen = getResources().getDisplayMetrics();
		if (params.width > 0)
			params.x = Math.max(0, Math.min(params.x, screen.widthPixels - params.width));
		if (params.height > 0)
			params.y = Math.max(0, Math.min(params.y, screen.heightPixels - params.height));
	}

	private WindowManager getWindowManager() {
		if (windowManager == null)
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		return windowManager;
	}

	private NotificationManager getNotificationManager() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(
				new NotificationChannel(CHANNEL, "Floating windows", NotificationManager.IMPORTANCE_MIN));
		return manager;
	}

	private int getNotificationId() {
		return getClass().getName().hashCode();
	}

	/**
	 * Window placement in screen pixels. An x or y of RIGHT (or BOTTOM) puts the window at that
	 * edge, and CENTER centers it.
	 */
	public class StandOutLayoutParams extends WindowManager.LayoutParams {
		public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
		public static final int LEFT = 0, TOP = 0, RIGHT = Integer.MAX_VALUE, BOTTOM = Integer.MAX_VALUE,
				CENTER = Integer.MIN_VALUE;

		/** Pixels a drag must travel before the window moves. */
		public int threshold = 10;

		public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
			super(w, h, TYPE_APPLICATION_OVERLAY,
					FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH | FLAG_LAYOUT_NO_LIMITS,
					PixelFormat.TRANSLUCENT);
			gravity = Gravity.TOP | Gravity.LEFT;
			DisplayMetrics screen = getResources().getDisplayMetrics();
			x = place(xpos, w, screen.widthPixels);
			y = place(ypos, h, screen.heightPixels);
		}

		/** A window of the given size held to one side of the screen by gravity. */
		public StandOutLayoutParams(int id, int w, int h, int gravity) {
			this(id, w, h, 0, 0);
			this.gravity = gravity;
		}

		private int place(int pos, int size, int screen) {
			if (size <= 0)
				size = screen;
			if (pos == RIGHT)
				return screen - size;
			if (pos == CENTER)
				return (screen - size) / 2;
			return pos;
		}
	}
}
