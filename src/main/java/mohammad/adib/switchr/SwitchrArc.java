/*
 * Shows a full-screen floating arc of app icons built from Cache.appsList and turns finger
 * positions forwarded by the trigger into a selection. createAndAttachView resets the per-show
 * state and builds one arc item per slot. It also registers a one-shot layout listener that places
 * the arc and records its center, and points Trigger.communicator at onDataReceived. Each
 * REFRESH_CODE bundle becomes a distance and an angle from that center, which
 * calculateSelectedIndex turns into selectedIndex and the overswipe flag, with highlights redrawn
 * through setSelector. When the window closes, getCloseAnimation acts on the final state: it
 * launches the selected app, closes it after an overswipe, or goes home and closes all apps.
 */
package mohammad.adib.switchr;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.capricorn.ArcMenu;

import java.util.ArrayList;

import mohammad.adib.switchr.app.ActionApp;
import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.tutorial.TutorialActivity;
import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.util.Communicator;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class SwitchrArc extends StandOutWindow {

	private SharedPreferences prefs;
	private ActivityManager activityManager;
	private Vibrator vibrator;
	/**
	 * vibDur is the buzz length in milliseconds used for every vibration here; pos is the parsed
	 * arcPos preference, where 0 gives a half arc at a screen edge and 1 a full circle centered on
	 * screen.
	 */
	private int vibDur, pos;
	/**
	 * Event time refreshed at creation and on every REFRESH_CODE; onIndexChanged compares it with
	 * lastSwitch to allow at most one live launch per 250 ms.
	 */
	private long now;
	private ArcMenu arcMenu;
	/**
	 * wasInside latches once the finger has been inside the arc's inner radius, layout marks the
	 * one-time placement as done, and closeAll is true while the finger is in the clear-all
	 * corner.
	 */
	private boolean overswiped, wasInside, live, layout, showAppName, closeAll;
	private ImageView hoverIV, closeAllIV;
	private TextView nameTV;
	private Drawable selector, selector_close;
	/**
	 * width, height and childSize are rescaled along with the arc in the layout listener, so
	 * hit-testing works in on-screen pixels.
	 */
	private int childSize, width, height, size;
	/**
	 * Only views for real apps are added, not the blank filler slots, so as long as each app view
	 * builds, children index i matches appsList index i.
	 */
	private ArrayList<View> children = new ArrayList<View>();
	private ArrayList<String> names = new ArrayList<String>();
	/**
	 * x of -1 marks the layout as not yet done; onDataReceived ignores touches until the layout
	 * listener sets a real center.
	 */
	private Point center;
	public static final int REFRESH_CODE = 1;
	public static final int KILL_CODE = 2;
	private long lastSwitch;
	/**
	 * -1 means no item is selected.
	 */
	private int selectedIndex = -1;

	@Override
	public String getAppName() {
		return SwitchrArc.class.getSimpleName();
	}

	@Override
	public int getAppIcon() {
		return R.drawable.ic_launcher;
	}

	@Override
	public boolean onKeyEvent(int id, Window window, KeyEvent event) {
		// Closes on release of back, home, search or app-switch and returns false, so the key
		// event is not consumed here.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME
						|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH))
			close(id);
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void createAndAttachView(final int id, FrameLayout frame) {
		// The service's fields persist between showings of the window, so all per-show state is
		// reset before building.
		now = System.currentTimeMillis();
		// Five ms shorter than the cached duration but never below 5: a vibDur of 20 gives 15, and
		// 8 gives 5.
		vibDur = Math.max(5, Cache.vibDur - 5);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		live = Cache.pro ? prefs.getBoolean("live", false) : false;
		overswiped = false;
		closeAll = false;
		layout = false;
		width = height = 0;
		children.clear();
		names.clear();
		selectedIndex = -1;
		showAppName = Cache.pro ? prefs.getBoolean("showAppNameArc", false) : false;

		// getCloseAnimation nulls both drawables, so each showing reloads them here.
		if (selector == null) {
			selector = getResources().getDrawable(R.drawable.portal_ring_inner_holo);
		}
		if (selector_close == null) {
			selector_close = getResources().getDrawable(R.drawable.portal_ring_inner_holo_red);
		}
		center = new Point(-1, 0);

		// Home is offered only with pro, the homeOption preference, and a foreground activity that
		// differs from the home activity in package or class.
		final boolean showHome = Cache.pro ? (prefs.getBoolean("homeOption", false) && (!Cache.currentHomePackage
				.equals(Cache.foreground.packageName) || !Cache.currentHomeClass.equals(Cache.foreground.className)))
				: false;
		final boolean showBack = Cache.pro ? (prefs.getBoolean("backOption", false)) : false;

		// These action items go into the shared Cache.appsList itself, so every index below,
		// including selectedIndex, counts them: home shifts all apps by one, and back is appended
		// last.
		if (showHome) {
			Cache.appsList.add(0, new ActionApp(this, 0, getResources().getDrawable(R.drawable.home_button)));
		}
		if (showBack) {
			Cache.appsList.add(new ActionApp(this, 1, getResources().getDrawable(R.drawable.back_button)));
		}

		pos = Integer.parseInt(prefs.getString("arcPos", "0"));
		// Sets a minimum slot count so a short list still spreads evenly: with pos 0 and 3 apps,
		// size is 5 with two blank slots; with pos 1 and 10 apps, it is 10.
		size = Math.max(pos * 3 + 5, Cache.appsList.size());
		childSize = Cache.pro ? pxFromDp(prefs.getInt("size_arc", 72)) : pxFromDp(72);
		// The edge arc allows selection at once; the full circle waits until the finger has passed
		// through its inner radius.
		wasInside = pos == 0;

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.switchr_arc, frame, true);
		arcMenu = (ArcMenu) v.findViewById(R.id.arcMenu);
		hoverIV = (ImageView) v.findViewById(R.id.hoverIV);
		closeAllIV = (ImageView) v.findViewById(R.id.clearAll);
		// The clear-all icon stays only with pro, the killAllGesture preference, at least one
		// listed app and a nonzero running count.
		if (!prefs.getBoolean("killAllGesture", false) || !Cache.pro || Cache.appsList.size() == 0
				|| Cache.numRunning == 0) {
			closeAllIV.setVisibility(View.GONE);
		}

		// Parks the hover glow at the far corner of the screen until the first touch moves it
		// under the finger.
		hoverIV.setX(Cache.width);
		hoverIV.setY(Cache.height);
		if (prefs.getBoolean("showGlow", true) || !Cache.pro) {
			hoverIV.setVisibility(View.VISIBLE);
		}
		nameTV = (TextView) v.findViewById(R.id.nameTV);

		// Slots past the end of appsList make get throw, and the catch then adds a blank view in
		// that slot.
		for (int i = 0; i < size; i++) {
			try {
				final App app = Cache.appsList.get(i);
				final int p = pxFromDp(8);
				final View appView = Cache.getAppView(this, app, p);
				final ImageView ri = (ImageView) appView.findViewById(R.id.runningIndicator);
				// For appType 1 items, the large left and top padding pushes the running indicator
				// into the icon's lower-right corner.
				if (app.appType == 1) {
					ri.setPadding(childSize - pxFromDp(28), childSize - pxFromDp(28), p, p);
				}
				// The click listeners are empty because selection comes from forwarded touch
				// coordinates, not from clicks.
				arcMenu.addItem(appView, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
				children.add(appView);
			} catch (Exception e) {
				// Empty slot keeps the arc evenly spaced
				arcMenu.addItem(new View(this), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
			}
		}

		// Any touch on the window itself closes it; returning false leaves the event unconsumed.
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				close(id);
				return false;
			}
		});

		final ImageView bgIV = (ImageView) v.findViewById(R.id.bgIV);
		if (Cache.appsList.size() > 0) {
			arcMenu.unravel(false);
			arcMenu.mArcLayout.setChildSize(childSize);

			if (pos == 0) {
				if (Trigger.side == Trigger.LEFT && !Trigger.bottom) {
					arcMenu.mArcLayout.setArc(-90f, 90f);
				} else if (Trigger.side == Trigger.RIGHT) {
					arcMenu.mArcLayout.setArc(270f, 90f);
				} else if (Trigger.bottom) {
					arcMenu.mArcLayout.setArc(180f, 360f);
				}
			} else {
				// Leaves one slot's gap so the first and last items don't overlap: with size 8 the
				// arc runs from -90 to 225 degrees (360 / 8 uses integer division).
				arcMenu.mArcLayout.setArc(-90f, 270 - 360 / size);
			}

			ViewTreeObserver vto = arcMenu.mArcLayout.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The layout flag makes this placement run once; if it throws, the flag stays
					// false and the next layout pass tries again.
					if (!layout) {
						try {
							final int s = Cache.statusBarHeight;
							final int vWidth = v.getMeasuredWidth();
							final int vHeight = v.getMeasuredHeight();
							width = arcMenu.mArcLayout.getWidth();
							height = arcMenu.mArcLayout.getHeight();

							if (pos == 0) {
								// Drops the right-aligned name label 42dp when the clear-all icon
								// shares the top area on a left-edge arc.
								int _closePadding = closeAllIV.getVisibility() == View.VISIBLE
										&& Trigger.side == Trigger.LEFT && !Trigger.bottom ? pxFromDp(42)
										: 0;
								nameTV.setTranslationY(s + _closePadding);
								closeAllIV.setTranslationY(Math.max(s,
										Trigger.bottom ? vHeight - (height / 2) - pxFromDp(80) : s));

								if (Trigger.side == Trigger.LEFT && !Trigger.bottom) {
									// Shifts the arc half a screen toward the edge so that only
									// its inner half shows; the touch center sits a quarter item
									// in from the edge.
									arcMenu.mArcLayout.setTranslationX((-Cache.width / 2) + (childSize / 2));
									center.x = childSize / 4;
									nameTV.setGravity(Gravity.RIGHT);
								} else if (Trigger.side == Trigger.RIGHT) {
									arcMenu.mArcLayout.setTranslationX((Cache.width / 2) - (childSize / 2));
									center.x = vWidth - (childSize / 4);
								} else if (Trigger.bottom) {
									// Centers the arc on the first touch's x but keeps it on
									// screen: with vWidth 1080, width 600 and firstX 100, x is
									// max(0, -200) = 0 and center.x is 300.
									final int x = Math.max(0,
											Math.min(vWidth - width, Trigger.firstX - (width / 2)));
									if (width > vWidth) {
										arcMenu.mArcLayout.setX((vWidth - width) / 2);
									} else {
										arcMenu.mArcLayout.setX(x);
									}
									center.x = (width / 2) + x;
									center.y = vHeight - (childSize / 4);
									nameTV.setGravity(Gravity.CENTER);
									nameTV.setTranslationY(closeAllIV.getTranslationY());
								}

								// Centers the arc vertically on the first touch, then clamps it
								// between the status bar and the bottom: with firstY 300, height
								// 800 and s 60, y is 60 and center.y is 460.
								int y = Math.max(closeAllIV.getVisibility() == View.VISIBLE
										&& Trigger.side == Trigger.RIGHT ? pxFromDp(75) : 0,
										(Trigger.firstY - (height / 2)));
								y = Math.max(s, Math.min(y, vHeight - height));
								if (Trigger.bottom) {
									y = vHeight - (height / 2) - (childSize / 2);
									arcMenu.mArcLayout.setY(y);
								} else {
									center.y = (height / 2) + y;
									arcMenu.mArcLayout.setY(y);
								}

								// When the arc is taller than the space below the status bar, it
								// is scaled down uniformly and the cached sizes are scaled too;
								// the translation offsets the shift that scaling about the view's
								// pivot causes.
								if (!Trigger.bottom && height > vHeight - s) {
									final float scale = (vHeight - s) / (height * 1f);
									arcMenu.mArcLayout.setScaleY(scale);
									arcMenu.mArcLayout.setScaleX(scale);
									width *= scale;
									height *= scale;
									childSize *= scale;

									center.y = (height / 2) + y;
									final float dy = y - ((y * (1 - scale)) / 2);
									arcMenu.mArcLayout.setTranslationY(-dy + s);
								}
								if (Trigger.bottom && width > vWidth) {
									final float scale = vWidth / (width * 1f);
									arcMenu.mArcLayout.setScaleY(scale);
									arcMenu.mArcLayout.setScaleX(scale);
									width *= scale;
									height *= scale;
									childSize *= scale;

									center.x = width / 2;
								}
							} else {
								// In the centered mode the touch center is the middle of the
								// window, pushed down by the status bar height.
								nameTV.setTranslationY(s);
								closeAllIV.setTranslationY(s);
								arcMenu.mArcLayout.setTranslationY(s);
								center.y = (vHeight / 2) + s;
								center.x = vWidth / 2;

								if (height > vHeight - s) {
									final float scale = (vHeight - s) / (height * 1f);
									arcMenu.mArcLayout.setScaleY(scale);
									arcMenu.mArcLayout.setScaleX(scale);
									width *= scale;
									height *= scale;
									childSize *= scale;

									arcMenu.mArcLayout.setTranslationY(s);
								}
								if (width > vWidth) {
									final float scale = vWidth / (width * 1f);
									arcMenu.mArcLayout.setScaleY(scale);
									arcMenu.mArcLayout.setScaleX(scale);
									width *= scale;
									height *= scale;
									childSize *= scale;
								}
							}

							layout = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			// Touches forwarded by the trigger reach onDataReceived through this;
			// getCloseAnimation clears it again.
			Trigger.communicator = new Communicator() {
				@Override
				public void onReceived(Bundle data) {
					onDataReceived(data);
				}

				@Override
				public void onClosed() {
				}
			};

			// The opacity preference is a percentage; the default of 75 gives an alpha of 0.75.
			final float alpha = (Cache.pro ? prefs.getInt("opacity_arc", 75) : 75) / 100f;
			bgIV.setAlpha(alpha);
		}

		if (Cache.appsList.isEmpty()) {
			((TextView) v.findViewById(R.id.noTV)).setText(Cache.getNothingString(prefs));
			((ImageView) v.findViewById(R.id.bgIV)).setAlpha(0.8f);
		}
		// Flips the background when the gesture began in the lower 40% of the screen.
		if (Trigger.firstY > Cache.height * 0.6) {
			bgIV.setRotation(180);
		}
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		return new StandOutLayoutParams(id, StandOutLayoutParams.MATCH_PARENT, StandOutLayoutParams.MATCH_PARENT, 0, 0);
	}

	@Override
	public int getFlags(int id) {
		return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
				| StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE;
	}

	@Override
	public int getOtherFlags(int id) {
		return super.getOtherFlags(id) | 0x0100;
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "Tap to configure";
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		return StandOutWindow.getCloseIntent(this, SwitchrArc.class, id);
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
		// With no selection, getSelectedApp returns null, so both launch attempts throw into the
		// outer catch and nothing launches; launchFromView is tried first, with a plain launch as
		// the fallback.
		if (!overswiped && !closeAll) {
			try {
				final App app = getSelectedApp();
				try {
					app.launchFromView(children.get(selectedIndex));
				} catch (Exception e) {
					app.launch();
				}
				Cache.validateLaunch(this, activityManager, app);
			} catch (Exception e) {
			}
		} else if (!closeAll) {
			try {
				// After an overswipe, the selected app is closed; if it is the foreground app, the
				// flag passed to close is forced true and the user is sent home.
				final boolean atHome = getSelectedApp().id == Cache.foreground.id;
				getSelectedApp().close(live || atHome);
				if (atHome) {
					Cache.goHome(this);
				}
			} catch (Exception e) {
			}
		} else {
			try {
				Cache.goHome(this);
				Cache.closeAllApps(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		selector_close = null;
		selector = null;

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast);
		anim.setDuration(Cache.getAnimationDuration(prefs));

		if (!prefs.getBoolean("tut2_V1", false)) {// tutorial
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(SwitchrArc.this, TutorialActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}, 500);
		}
		// Detaches from the trigger so later forwarded touches no longer reach this closing
		// window.
		Trigger.communicator = null;
		return anim;
	}

	private int pxFromDp(float dp) {
		// Truncates toward zero: at density 2.0, 72dp gives 144px.
		return (int) (Cache.density * dp);
	}

	/**
	 * Returns null instead of throwing for -1 or any index past the list.
	 */
	private App getSelectedApp() {
		App app = null;
		try {
			app = Cache.appsList.get(selectedIndex);
		} catch (Exception e) {
		}
		return app;
	}

	/**
	 * Moves away from the overswiped app: next item, or the previous one when it is last (3 apps,
	 * index 2 launches index 1), or home if it is the only app.
	 */
	private void launchNeighbor() {
		if (Cache.appsList.size() > 1) {
			if (selectedIndex >= Cache.appsList.size() - 1) {
				Cache.appsList.get(selectedIndex - 1).launch();
			} else {
				Cache.appsList.get(selectedIndex + 1).launch();
			}
		} else {
			Cache.goHome(this);
		}
	}

	private void calculateSelectedIndex(double hyp, double angle) {
		wasInside = wasInside || hyp < (width / 2);
		if (!closeAll && wasInside) {
			int dS = selectedIndex;
			boolean dO = overswiped;
			try {
				// touching means the finger is beyond the ring's inner edge (half width minus 1.25
				// items); on the full circle, selection also needs the finger inside the outer
				// radius unless the current item is appType 1.
				boolean touching = hyp > (width / 2) - (childSize * 1.25);
				boolean centerSentinel = pos == 0 || hyp < (width / 2) || getSelectedApp().appType == 1;
				if (touching && centerSentinel) {
					// Maps the angle across the sweep onto slots: pos 0 sweeps 180 degrees, so
					// with size 5 an angle of 100 gives slot 2; blank slots past the list become
					// -1.
					selectedIndex = (int) (angle / (pos * 180 + 180) * size);
					if (selectedIndex > Cache.appsList.size() - 1) {
						selectedIndex = -1;
					}
					final boolean killSwipe = Cache.pro ? prefs.getBoolean("killGesture", false) : false;
					// An overswipe needs the killGesture preference, an appType 1 selection and
					// the finger 12dp past the outer radius; with no selection this throws, and
					// the catch leaves the flags as they were.
					overswiped = killSwipe
							&& ((getSelectedApp().appType == 1 & hyp > (width / 2) + pxFromDp(12)));
				} else {
					selectedIndex = -1;
				}
			} catch (Exception e) {
			}

			// dS and dO hold the values from before this update, so vibration and redraws happen
			// only on a change.
			if (dS != selectedIndex) {
				onIndexChanged();
			}

			if (overswiped != dO) {
				setSelector(false);
				if (overswiped) {
					App app = getSelectedApp();
					// Overswiping the foreground app switches to a neighbor first; otherwise live
					// mode brings the foreground app back.
					if (app.packageName.equals(Cache.foreground.packageName)) {
						launchNeighbor();
					} else {
						if (live) {
							Cache.foreground.launch();
						}
					}
					if (prefs.getBoolean("vibrateGesture", true)) {
						vibrator.vibrate(vibDur);
					}
				}
			}
		}
	}

	private void onIndexChanged() {
		if (wasInside) {
			try {
				if (selectedIndex >= 0) {
					if (prefs.getBoolean("vibSel", true)) {
						vibrator.vibrate(vibDur);
					}
					if (live && now - lastSwitch > 250) {
						lastSwitch = now;
						getSelectedApp().launch();
					}
					if (showAppName) {
						nameTV.setText(getSelectedApp().label);
					}
				}
				// Leaving all items clears the name, and live mode returns to the app that was in
				// the foreground.
				if (selectedIndex == -1) {
					nameTV.setText("");
					if (live && Cache.appsList.size() > 0) {
						Cache.foreground.launch();
						if (prefs.getBoolean("vibSel", true)) {
							vibrator.vibrate(vibDur);
						}
					}
				}
				setSelector(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void setSelector(boolean animate) {
		// In close-all mode, every appType 1 item gets the red ring; otherwise only the selected
		// item is ringed, red while overswiped.
		for (int i = 0; i < Cache.appsList.size(); i++) {
			try {
				View v = children.get(i);
				if (closeAll && Cache.appsList.get(i).appType == 1) {
					v.setBackgroundDrawable(selector_close);
					if (animate) {
						v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.select));
					}
				} else if (i == selectedIndex && !closeAll) {
					v.setBackgroundDrawable(overswiped ? selector_close : selector);
					if (animate) {
						v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.select));
					}
				} else {
					v.setBackgroundDrawable(null);
				}
			} catch (Exception e) {
			}
		}
	}

	public void onDataReceived(Bundle data) {
		switch (data.getInt("reqCode", 0)) {
		case REFRESH_CODE:
			now = System.currentTimeMillis();
			// Touches are ignored until the layout listener has set the center.
			if (size > 0 && center.x != -1) {
				final int totalDx = data.getInt("x") - center.x;
				final int totalDy = data.getInt("y") - center.y;
				double h = Math.sqrt(Math.pow(totalDx, 2) + Math.pow(totalDy, 2));
				// Edge arcs use asin of the vertical offset, so directly above the center gives 0,
				// level gives 90 and directly below gives 180; the bottom arc gives 0 at the left,
				// 90 straight up and 180 at the right.
				double angle = Trigger.bottom ? -Math.atan2(totalDy, -totalDx) : Math.asin(totalDy / h);
				angle = Math.toDegrees(angle) + (Trigger.bottom ? 0 : 90);
				// The full circle measures all the way round and shifts by half a slot (180 / size
				// in integer division, 22 for size 8) so each item sits in the middle of its slot;
				// values past 360 wrap to 0.
				if (pos == 1) {
					angle = 360 - (Math.toDegrees(Math.atan2(totalDx, totalDy)) + 180);
					angle += 180 / size;
					if (angle > 360) {
						angle = 0;
					}
				}

				boolean dC = closeAll;
				// The clear-all zone lies within 50dp of the right screen edge and above the
				// icon's y plus 50dp, and only counts while the icon is not hidden.
				closeAll = (data.getInt("x") > Cache.width - pxFromDp(50) && data.getInt("y") < closeAllIV.getY()
						+ pxFromDp(50))
						&& closeAllIV.getVisibility() != View.GONE;
				calculateSelectedIndex(h, angle);

				// On entering close-all, the highlights are redrawn with animation and the icon is
				// swapped; live mode also goes home at that moment.
				if (dC != closeAll) {
					setSelector(closeAll);
					closeAllIV.setImageResource(closeAll ? R.drawable.clear_blue : R.drawable.clear);
					if (live && closeAll) {
						Cache.goHome(this);
					}
					if (prefs.getBoolean("vibrateGesture", true)) {
						vibrator.vibrate(vibDur);
					}
				}
				// Centers the glow under the finger.
				hoverIV.setX(data.getInt("x") - hoverIV.getWidth() / 2);
				hoverIV.setY(data.getInt("y") - hoverIV.getHeight() / 2);
			}
		}
	}
}
