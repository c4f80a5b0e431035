/*
 * Shows a floating StandOut window that previews one recent app at a time while a trigger drag is
 * in progress, then switches to that app, goes home or goes back when it closes.
 * createAndAttachView resets the gesture state and registers a Communicator on Trigger, so drag
 * updates reach onDataReceived. Those updates move the window with the finger and sum the drag
 * deltas. processTouchLeft or processTouchRight steps index through Cache.appsList, and refresh
 * and process redraw the preview. getCloseAnimation reads the last position and the gesture flags
 * to choose the outcome, using state held in fields and in the static Trigger and Cache.
 */
package mohammad.adib.switchr.windows;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mohammad.adib.switchr.R;
import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.tutorial.TutorialActivity;
import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.util.Communicator;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class SwitchrSlide extends StandOutWindow {
	/**
	 * Request codes read from the "reqCode" entry of bundles given to onDataReceived; any other
	 * code is ignored there.
	 */
	public static final int REFRESH_CODE = 1, KILL_CODE = 2;

	private ActivityManager activityManager;
	private PackageManager packageManager;
	private Vibrator vibrator;

	private TextView nameTV;
	private ImageView glareIV;
	private View rl;
	private LinearLayout ll;

	/**
	 * minX and maxX start at the int extremes so the first Math.min/max takes the first sample;
	 * index points into Cache.appsList at the previewed app.
	 */
	private int lastX = -1, lastY = -1, minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, index = 1;
	/**
	 * Pixel sums of consecutive drag deltas; a sum is reset to 0 when the drag turns the other
	 * way.
	 */
	private int dySumPos, dxSumPos, dxSumNeg;
	private int appearance;
	/**
	 * switchApps lets one fling shift the preview only once until the direction reverses; goHome
	 * and goBack are set by edge gestures, showHome by getParams, killed by KILL_CODE.
	 */
	private boolean switchApps = true, goHome, goBack, showHome, live, slidebar, killed;

	private SharedPreferences prefs;

	public void createAndAttachView(final int id, FrameLayout frame) {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		packageManager = getPackageManager();
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.switchr_slide, frame, true);

		// The setup below is skipped only when "slidebar" and "slidebarOnly" are both on and
		// showHome is false; then only the layout is inflated and onShow hands control to
		// Slidebar.
		if (!prefs.getBoolean("slidebar", true) || !prefs.getBoolean("slidebarOnly", false) || showHome) {

			// Starting at Trigger.firstX means a close before any drag update is judged by where
			// the trigger touch began.
			lastX = Trigger.firstX;
			minX = Integer.MAX_VALUE;
			maxX = Integer.MIN_VALUE;

			goBack = goHome = killed = false;
			switchApps = true;
			dySumPos = dxSumPos = dxSumNeg = 0;
			// index 1 means the first preview is the entry after position 0 in Cache.appsList; a
			// single app, shown because it is not in front, is previewed itself.
			index = Cache.appsList.size() > 1 ? 1 : 0;

			// Live mode needs pro and the "live" pref; it launches each previewed app at once, so
			// the app behind the window changes while scrolling.
			live = Cache.pro && prefs.getBoolean("live", false);
			slidebar = prefs.getBoolean("slidebar", true) && Slidebar.checkTrial(prefs);
			if (slidebar)
				StandOutWindow.show(this, Slidebar.class, 1);

			nameTV = (TextView) view.findViewById(R.id.nameTV);
			glareIV = (ImageView) view.findViewById(R.id.iv);
			rl = view.findViewById(R.id.rl);
			ll = (LinearLayout) view.findViewById(R.id.ll);

			// The appearance pref is stored as a string; non-pro users always get 0.
			appearance = Cache.pro ? Integer.parseInt(prefs.getString("appearance", "0")) : 0;

			if (appearance != 0) {
				glareIV.setImageBitmap(null);
				rl.setBackgroundDrawable(null);
			}
			if (appearance == 2) {
				nameTV.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				glareIV.setVisibility(View.GONE);
				// The opacity percent becomes an alpha byte, e.g. 85 gives (int) (255 * 0.85) =
				// 216.
				int alpha = (int) (255 * ((Cache.pro ? prefs.getInt("opacity_slide", 85) : 85) / 100.0));
				Drawable db = getResources().getDrawable(R.drawable.card);
				db.setAlpha(alpha);
				rl.setBackgroundDrawable(db);
			}
			// Any touch on rl closes the window; returning false leaves the event unconsumed.
			rl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					close(id);
					return false;
				}
			});
			if (live) {
				launch();
			}

			refresh(id, view);

			// This forwarding stays in place until getCloseAnimation sets Trigger.communicator
			// back to null.
			Trigger.communicator = new Communicator() {
				@Override
				public void onReceived(Bundle data) {
					SwitchrSlide.this.onDataReceived(data);
				}

				@Override
				public void onClosed() {
				}
			};
		}
	}

	private void process(App app) {
		// Once the layout holds more than one child, the previous preview at position 0 is
		// removed, so each call replaces it instead of stacking.
		if (ll.getChildCount() > 1)
			ll.removeViewAt(0);

		/*
		 * Calculate background color
		 */
		int r, g, b;
		// The tint is cached in prefs as "r,g,b" under package plus class name, so each icon is
		// scaled only on its first showing.
		String color = prefs.getString(app.packageName + app.className, "");
		if (color.length() < 1) {
			// The icon is scaled to one pixel, and that pixel gives the tint.
			Bitmap srcBmp = App.getBitmap(app.getIcon());
			Bitmap b1 = Bitmap.createScaledBitmap(srcBmp, 1, 1, false);
			int pixel = b1.getPixel(0, 0);

			r = Color.red(pixel);
			g = Color.green(pixel);
			b = Color.blue(pixel);

			prefs.edit().putString(app.packageName + app.className, r + "," + g + "," + b).commit();
		} else {
			String[] colors = color.split(",");
			r = Integer.parseInt(colors[0]);
			g = Integer.parseInt(colors[1]);
			b = Integer.parseInt(colors[2]);
		}
		int alpha = (int) (255 * ((Cache.pro ? prefs.getInt("opacity_slide", 85) : 85) / 100.0));
		glareIV.setBackgroundColor(Color.argb(alpha, r, g, b));

		/*
		 * Name
		 */
		if (prefs.getBoolean("showAppName", true)) {
			try {
				nameTV.setText(app.label);
				if (appearance != 2) {
					int col = Color.rgb(r, g, b);
					// Brightness is the channel mean; e.g. 210,210,210 gives 210, at least 200, so
					// dark text without shadow, while 90,120,60 gives 90 and white shadowed text.
					int avg = (Color.red(col) + Color.green(col) + Color.blue(col)) / 3;
					if (avg < 200) {
						nameTV.setTextColor(Color.rgb(255, 255, 255));
						nameTV.setShadowLayer(10, 1, 1, Color.argb(128, 51, 51, 51));
					} else {
						nameTV.setTextColor(Color.rgb(51, 51, 51));
						nameTV.setShadowLayer(0, 0, 0, 0);
					}
				}
			} catch (Exception ex) {
				// Any exception while setting the label hides the name instead of failing the
				// preview.
				nameTV.setVisibility(View.GONE);
			}
		} else {
			nameTV.setVisibility(View.GONE);
		}

		View root = Cache.getAppView(this, app, pxFromDp(16));
		ImageView shadow = (ImageView) root.findViewById(R.id.runningIndicator);
		// App type 1 gets a padded running indicator
		if (app.appType == 1)
			shadow.setPadding(pxFromDp(102), pxFromDp(102), pxFromDp(8), pxFromDp(8));

		ll.addView(root, 0);
		root.getLayoutParams().width = pxFromDp(180);
		root.getLayoutParams().height = pxFromDp(140);
	}

	private void refresh(final int id, final View view) {
		if (!showHome) {
			// index must lie inside Cache.appsList; shiftIndex wraps it, and the work is posted to
			// run on the view's UI queue.
			final App info = Cache.appsList.get(index);

			view.post(new Runnable() {
				@Override
				public void run() {
					process(info);
				}
			});

		} else {
			int alpha = (int) (255 * ((Cache.pro ? prefs.getInt("opacity_slide", 85) : 85) / 100.0));
			glareIV.setBackgroundColor(Color.argb(alpha, 80, 80, 80));
			nameTV.setText("Home");
			nameTV.setTextColor(appearance == 2 ? Color.BLACK : Color.WHITE);

			ImageView root = new ImageView(this);
			try {
				// Resolves the default home activity for its icon; if that throws, the icon of
				// Cache.currentHomePackage is used.
				Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
				ActivityInfo activityInfo = launcher.resolveActivityInfo(packageManager, 0);
				root.setImageDrawable(App.getIcon(this, activityInfo));
			} catch (Exception ex) {
				try {
					root.setImageDrawable(packageManager.getApplicationIcon(Cache.currentHomePackage));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			ll.addView(root, 0);
			int padding = pxFromDp(16);
			root.setPadding(padding, padding, padding, padding);
			// Layout params are read after addView, which gives the new ImageView default params;
			// before that they are null.
			root.getLayoutParams().width = pxFromDp(180);
			root.getLayoutParams().height = pxFromDp(140);
		}
	}

	public void launch() {
		try {
			// Exceptions, such as an index past the end of an empty list, are printed and ignored.
			Cache.appsList.get(index).launch();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * With one app or fewer this goes home instead.
	 */
	private void launchNeighbor() {
		if (Cache.appsList.size() > 1) {
			shiftIndex();
			launch();
		} else
			Cache.goHome(this);
	}

	@Override
	public String getAppName() {
		return SwitchrSlide.class.getSimpleName();
	}

	@Override
	public int getAppIcon() {
		return android.R.drawable.ic_menu_close_clear_cancel;
	}

	@Override
	public boolean onShow(int id, Window window) {
		// In slide-bar-only mode the Slidebar is shown and sent an empty bundle; returning true
		// tells StandOut not to show this window.
		if (prefs.getBoolean("slidebar", true) && prefs.getBoolean("slidebarOnly", false) && !showHome) {
			StandOutWindow.show(this, Slidebar.class, 1);
			Bundle data = new Bundle();
			StandOutWindow.sendData(this, Slidebar.class, 1, 0, data, SwitchrSlide.class, id);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		// Home is previewed when there are no apps, or only one and it is already in the
		// foreground.
		showHome = Cache.appsList.size() < 1 || Cache.appsList.size() == 1 && Cache.isIndex0Foreground;
		// Home previews and bottom triggers are centred; otherwise the window hugs the trigger's
		// side.
		int x = (showHome || Trigger.bottom) ? StandOutLayoutParams.CENTER : (Trigger.side == Trigger.LEFT ? 0 : StandOutLayoutParams.RIGHT);
		// The window takes two thirds of each screen dimension, e.g. width 1080 gives (int)
		// 719.928 = 719.
		return new StandOutLayoutParams(id, (int) (Cache.width * 0.6666), (int) (Cache.height * 0.6666), x, StandOutLayoutParams.CENTER);
	}

	@Override
	public int getFlags(int id) {
		return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE;
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "Tap to configure";
	}

	@Override
	public int getOtherFlags(int id) {
		// 2 dims the content behind the window
		return super.getOtherFlags(id) | 2;
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// Tapping the persistent notification closes this window.
		return StandOutWindow.getCloseIntent(this, SwitchrSlide.class, id);
	}

	@Override
	public Animation getShowAnimation(int id) {
		// Side-specific slide-in only for an app preview from a side trigger; otherwise the home
		// animation.
		if (Cache.appsList.size() > 0 && !Trigger.bottom && !showHome) {
			int a = R.anim.show_left;
			if (Trigger.side != Trigger.LEFT) {
				a = R.anim.show_right;
			}
			return AnimationUtils.loadAnimation(this, a);
		} else {
			return AnimationUtils.loadAnimation(this, R.anim.showhome);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public Animation getCloseAnimation(final int id) {
		// Cleared first so later drag updates no longer reach this closing instance.
		Trigger.communicator = null;

		rl.clearAnimation();
		ll.clearAnimation();

		// Releasing in the outer tenth on the trigger side cancels, e.g. width 1080 on the left
		// needs lastX below 108.
		boolean cancel = Trigger.side == Trigger.LEFT ? lastX < Cache.width / 10 : lastX > Cache.width * 0.9;

		if (!killed || !Cache.pro) {
			if (cancel) {
				// In live mode a cancel relaunches entry 0 to undo the previews launched while
				// scrolling.
				if (live && !Cache.appsList.isEmpty())
					Cache.appsList.get(0).launch();

				if (slidebar) {
					// The Slidebar is kept and notified only if the finger travelled more than
					// 40dp horizontally (80px at density 2); otherwise it is closed.
					if (maxX - minX > pxFromDp(40))
						StandOutWindow.sendData(this, Slidebar.class, 1, 0, new Bundle(), SwitchrSlide.class, id);
					else
						StandOutWindow.closeAll(this, Slidebar.class);
				}

				int a = R.anim.cancel_left;
				if (Trigger.side != Trigger.LEFT)
					a = R.anim.cancel_right;
				return AnimationUtils.loadAnimation(this, a);
			}

			// Home takes priority over back, and back over launching the previewed app.
			if (goHome || showHome) {
				Cache.goHome(this);
			} else if (goBack) {
				Cache.goBack();
			} else {
				launch();
			}

			// The tutorial opens 500ms later for as long as "tut2_V1" is false.
			if (!prefs.getBoolean("tut2_V1", false)) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(SwitchrSlide.this, TutorialActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}, 500);
			}

			if (!slidebar || !cancel) {
				StandOutWindow.closeAll(this, Slidebar.class);
			}

			return AnimationUtils.loadAnimation(this, R.anim.close);
		} else {
			// A pro kill request closes without switching: a live preview moves to the next app,
			// and the slide bar always closes.
			if (live)
				launchNeighbor();
			StandOutWindow.closeAll(this, Slidebar.class);
			int a = R.anim.cancel_right;
			if (Trigger.side != Trigger.LEFT)
				a = R.anim.cancel_left;
			return AnimationUtils.loadAnimation(this, a);
		}
	}

	@Override
	public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
		switch (event.getAction()) {
		// A touch outside the window closes it.
		case MotionEvent.ACTION_OUTSIDE:
			close(id);
			return false;

		default:
			return false;
		}
	}

	/*
	 * Utility stuff
	 */

	private int pxFromDp(float dp) {
		// Converts dp to pixels by Cache.density, truncating, e.g. 40dp at 2.5 gives 100.
		return (int) (dp * Cache.density);
	}

	private void shiftIndex() {
		// Wraps to the start, e.g. with 3 apps index 2 becomes 0; an empty list also yields 0.
		index++;
		if (index > Cache.appsList.size() - 1) {
			index = 0;
		}
	}

	/*
	 * Communicator for trigger callbacks
	 */

	public void onDataReceived(Bundle data) {
		// Every exception is swallowed, such as a null window for an unknown id.
		try {
			final Window window = getWindow(data.getInt("id", 0));

			switch (data.getInt("reqCode", 0)) {

			case REFRESH_CODE:

				lastX = data.getInt("x", 0);
				lastY = data.getInt("y", 0);
				minX = Math.min(minX, lastX);
				maxX = Math.max(maxX, lastX);

				if (!showHome && Cache.appsList.size() > 0) {
					// The window lags the finger: x = lastX - 10% of window width - 80% of window
					// width times the finger's screen fraction; e.g. window 720, screen 1080,
					// lastX 540 gives 540 - 72 - 288 = 180.
					int x = (int) (-(window.getWidth() * 0.1) + lastX - (window.getWidth() * ((double) lastX / (double) Cache.width)) * 0.8);
					int dx = data.getInt("dx", 0), dy = data.getInt("dy", 0);

					// Only an unbroken run of downward moves counts toward the back gesture.
					if (dy > 0)
						dySumPos += dy;
					else
						dySumPos = 0;

					if (Trigger.side == Trigger.LEFT)
						processTouchLeft(data.getInt("id", 0), dx, window, data);
					else
						processTouchRight(data.getInt("id", 0), dx, window, data);

					boolean previouslyHome = goHome, previouslyBack = goBack;
					// Home needs the finger in the top 5% of the screen; back needs 40dp of
					// downward travel ending in the bottom 5%, both only for pro with the gesture
					// pref on.
					if (lastY < Cache.height * 0.05 && Cache.pro && prefs.getBoolean("homeGesture", false)) {
						goHome = true;
					} else if (dySumPos > pxFromDp(40) && lastY > Cache.height * 0.95 && Cache.pro && prefs.getBoolean("backGesture", false)) {
						goBack = true;
					}

					// The flags stay set once true, so vibration and close happen only on the
					// update that first sets one.
					if (goBack != previouslyBack || goHome != previouslyHome) {
						if (prefs.getBoolean("vibrateGesture", true))
							vibrator.vibrate(Cache.vibDur);
						close(data.getInt("id", 0));
					} else {
						window.edit().setPosition(x, window.getLayoutParams().y).commit();
					}
				}
				break;
			case KILL_CODE:
				// With pro, getCloseAnimation then takes the kill branch instead of switching
				// apps.
				killed = true;
				close(data.getInt("id", 0));
				break;
			}
		} catch (Exception ex) {
		}
	}

	private void processTouchLeft(final int id, int dx, final Window window, Bundle data) {
		// For a left trigger, motion back toward the left edge is the switch fling: over 40dp of
		// it with the finger in the left tenth shifts the preview once.
		if (dx < 0) {
			dxSumNeg += dx;
			dxSumPos = 0;

			if (dxSumNeg < -pxFromDp(40) && switchApps && data.getInt("x", 0) < Cache.width / 10) {
				switchApps = false;

				if (prefs.getBoolean("shuffle", true)) {
					shiftIndex();

					if (prefs.getBoolean("vibrateGesture", true))
						vibrator.vibrate(Cache.vibDur);

					rl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.switchapps_left));

					// The fade repeats in reverse, so onAnimationRepeat swaps the preview while it
					// is invisible and onAnimationEnd launches it in live mode.
					if (Cache.appsList.size() > 1) {
						Animation outAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
						outAnimation.setRepeatCount(1);
						outAnimation.setRepeatMode(Animation.REVERSE);
						outAnimation.setDuration(125);
						outAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {}

							@Override
							public void onAnimationRepeat(Animation arg0) {
								refresh(id, window);
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								if (live)
									launch();
							}
						});
						ll.startAnimation(outAnimation);
					}
				}
			}
		} else {
			// Moving right again re-arms switchApps for the next fling.
			dxSumNeg = 0;
			dxSumPos += dx;
			switchApps = true;
		}
	}

	private void processTouchRight(final int id, int dx, final Window window, Bundle data) {
		// Mirror of processTouchLeft: for a right trigger the fling is rightward travel over 40dp
		// with the finger in the right tenth.
		if (dx > 0) {
			dxSumNeg = 0;
			dxSumPos += dx;

			if (dxSumPos > pxFromDp(40) && switchApps && data.getInt("x", 0) > Cache.width * 0.9) {
				switchApps = false;

				if (prefs.getBoolean("shuffle", true)) {
					shiftIndex();

					if (prefs.getBoolean("vibrateGesture", true))
						vibrator.vibrate(Cache.vibDur);

					rl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.switchapps_right));

					if (Cache.appsList.size() > 1) {
						Animation outAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
						outAnimation.setRepeatCount(1);
						outAnimation.setRepeatMode(Animation.REVERSE);
						outAnimation.setDuration(125);
						outAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {}

							@Override
							public void onAnimationRepeat(Animation arg0) {
								refresh(id, window);
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								if (live)
									launch();
							}
						});
						ll.startAnimation(outAnimation);
					}
				}
			}
		} else {
			// Moving left again re-arms switchApps for the next fling.
			dxSumNeg += dx;
			dxSumPos = 0;
			switchApps = true;
		}
	}
}
