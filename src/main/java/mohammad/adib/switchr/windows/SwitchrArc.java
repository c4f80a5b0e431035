/*
 * Shows a full-screen floating overlay that lays out the cached app list as an arc menu, either as
 * a half circle at the screen edge or as a full circle, and picks an item from finger positions
 * passed in through Trigger.communicator. createAndAttachView builds the items and registers the
 * communicator. A one-shot layout listener then fixes the arc's placement, scale and the center
 * point. onDataReceived turns each position into a radius and angle, calculateSelectedIndex maps
 * them to an index, and onIndexChanged vibrates, optionally launches live and redraws the selector
 * rings. Closing the window launches the selected app from getCloseAnimation and clears the
 * communicator.
 */
package mohammad.adib.switchr.windows;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.capricorn.ArcMenu;

import java.util.ArrayList;

import mohammad.adib.switchr.R;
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

	/**
	 * Value of "reqCode" in an incoming bundle that makes onDataReceived treat its "x" and "y" as
	 * a new finger position.
	 */
	public static final int REFRESH_CODE = 1;
	public static final int KILL_CODE = 2;

	/**
	 * Item views in arc order, parallel to Cache.appsList, so setSelector and getCloseAnimation
	 * can look one up by selectedIndex.
	 */
	private ArrayList<View> children = new ArrayList<View>();
	private ArrayList<String> names = new ArrayList<String>();

	private ArcMenu arcMenu;

	// interaction
	private boolean layout;
	/**
	 * -1 means nothing is selected; getSelectedApp then returns null because the list lookup
	 * throws and is caught.
	 */
	private int selectedIndex = -1;
	/**
	 * An x of -1 marks that layout has not yet computed the center, and onDataReceived ignores
	 * positions until it has.
	 */
	private Point center;

	private TextView nameTV;

	private ImageView hoverIV;

	private Drawable selector;
	private Drawable selector_close;

	private SharedPreferences prefs;
	private Vibrator vibrator;
	private int vibDur;
	private boolean live;
	private boolean showAppName;

	private int pos;// 0 = edge arc, 1 = full circle

	private int width, height;
	/**
	 * Number of arc slots, at least 5 for the edge arc or 8 for the full circle, with empty views
	 * filling slots beyond the app count.
	 */
	private int size;
	private int childSize;

	/**
	 * For the full circle this starts false, so nothing is selected until the finger has once come
	 * within half the arc width of the center.
	 */
	private boolean wasInside;

	// time
	private long now;
	/**
	 * Time of the last live launch, used to allow at most one live launch per 250 ms.
	 */
	private long lastSwitch;

	@Override
	public String getAppName() {
		return SwitchrArc.class.getSimpleName();
	}

	@Override
	public boolean onKeyEvent(int id, Window window, KeyEvent event) {
		// Closes on release of back, home, search or app switch and returns false, so the event is
		// not consumed here.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH) {
				close(id);
			}
		}
		return false;
	}

	@Override
	public void createAndAttachView(final int id, FrameLayout frame) {
		now = System.currentTimeMillis();
		// Slightly shorter than the cached duration but at least 5 ms: 20 gives 15, and anything
		// up to 10 gives 5.
		vibDur = Math.max(5, Cache.vibDur - 5);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		live = Cache.pro ? prefs.getBoolean("live", false) : false;
		layout = false;
		width = height = 0;
		children.clear();
		names.clear();
		selectedIndex = -1;
		showAppName = Cache.pro ? prefs.getBoolean("showAppNameArc", false) : false;
		// Both ring drawables are set to null in getCloseAnimation, so each new window reloads
		// them here.
		if (selector == null)
			selector = getResources().getDrawable(R.drawable.portal_ring_inner_holo);
		if (selector_close == null)
			selector_close = getResources().getDrawable(R.drawable.portal_ring_inner_holo_red);
		// Resetting x to -1 keeps positions from being used before the new layout has set a
		// center.
		center = new Point(-1, 0);

		boolean showHome = Cache.pro ? prefs.getBoolean("homeOption", false) : false;
		boolean showBack = Cache.pro ? prefs.getBoolean("backOption", false) : false;
		// Home is inserted at index 0 and back is appended to the shared Cache.appsList, so arc
		// slots, selection indices and launches all include them.
		if (showHome) {
			Cache.appsList.add(0, new ActionApp(this, 0, getResources().getDrawable(R.drawable.home_button)));
		}
		if (showBack) {
			Cache.appsList.add(new ActionApp(this, 1, getResources().getDrawable(R.drawable.back_button)));
		}

		pos = Integer.parseInt(prefs.getString("arcPos", "0"));
		// With pos 1 and 3 apps this gives 8 slots; with 10 apps it gives 10.
		size = Math.max(5 + 3 * pos, Cache.appsList.size());
		childSize = pxFromDp(Cache.pro ? prefs.getInt("size_arc", 72) : 72);
		wasInside = (pos == 0) ? true : false;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.switchr_arc, frame, true);
		arcMenu = (ArcMenu) v.findViewById(R.id.arcMenu);
		hoverIV = (ImageView) v.findViewById(R.id.hoverIV);
		// Parks the hover glow at the far screen corner until the first position arrives.
		hoverIV.setX(Cache.width);
		hoverIV.setY(Cache.height);
		if (prefs.getBoolean("showGlow", true) || !Cache.pro)
			hoverIV.setVisibility(View.VISIBLE);
		nameTV = (TextView) v.findViewById(R.id.nameTV);
		// Fill arc
		for (int i = 0; i < size; i++) {
			try {
				App app = Cache.appsList.get(i);
				int padding = pxFromDp(8);
				View child = Cache.getAppView(this, app, padding);
				ImageView indicatorIV = (ImageView) child.findViewById(R.id.runningIndicator);
				if (app.appType == 1) {
					// Items of appType 1 get top and left padding of childSize minus 28dp on their
					// running indicator, which pushes it toward the bottom-right corner.
					indicatorIV.setPadding(childSize - pxFromDp(28), childSize - pxFromDp(28), padding, padding);
				}
				// Click listeners are empty because selection comes from finger positions, not
				// taps.
				arcMenu.addItem(child, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				children.add(child);

			} catch (Exception e) {
				arcMenu.addItem(new View(this), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				
			}
		}

		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the overlay itself closes the window.
				close(id);
				return false;
			}
		});
		final ImageView bgIV = (ImageView) v.findViewById(R.id.bgIV);
		if (Cache.appsList.size() > 0) {

			arcMenu.unravel(false);
			arcMenu.mArcLayout.setChildSize(childSize);

			// The edge arc's sweep follows the trigger side: -90 to 90 for left, 270 to 90 for
			// right, and 180 to 360 for the bottom.
			if (pos == 0) {
				if (Trigger.side == Trigger.LEFT && !Trigger.bottom)
					arcMenu.mArcLayout.setArc(-90, 90);
				else if (Trigger.side == Trigger.RIGHT)
					arcMenu.mArcLayout.setArc(270, 90);
				else if (Trigger.bottom)
					arcMenu.mArcLayout.setArc(180, 360);
			} else {
				// Stops one slot short of a full turn so the first and last items don't overlap;
				// for size 8 this is setArc(-90, 225).
				arcMenu.mArcLayout.setArc(-90, 270 - 360 / size);
			}

			arcMenu.mArcLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// The layout flag makes this body run once. It is set only at the end, so an
					// exception leaves it false and the next layout pass retries.
					if (!layout) {
						try {
							int statusBarHeight = Cache.statusBarHeight;
							int w = v.getMeasuredWidth();
							int h = v.getMeasuredHeight();
							width = arcMenu.mArcLayout.getWidth();
							height = arcMenu.mArcLayout.getHeight();

							if (pos == 0) {
								nameTV.setTranslationY(statusBarHeight);
								if (Trigger.side == Trigger.LEFT && !Trigger.bottom) {
									// Shifts the arc so its center sits near the left edge, where
									// the selection center is a quarter item in from the edge.
									arcMenu.mArcLayout.setTranslationX(-Cache.width / 2 + childSize / 2);
									center.x = childSize / 4;
									nameTV.setGravity(Gravity.RIGHT);
								} else if (Trigger.side == Trigger.RIGHT) {
									arcMenu.mArcLayout.setTranslationX(Cache.width / 2 - childSize / 2);
									center.x = w - childSize / 4;
								} else if (Trigger.bottom) {

									// Keeps the arc's left edge on screen while centering it under
									// firstX: with w 1080, width 600 and firstX 1000 this gives
									// min(480, 700) = 480.
									int x = Math.max(0, Math.min(w - width, Trigger.firstX - width / 2));

									if (width > w) {
										arcMenu.mArcLayout.setX((w - width) / 2);
									} else {
										arcMenu.mArcLayout.setX(x);
									}
									center.x = x + width / 2;
									center.y = h - childSize / 4;
									nameTV.setGravity(Gravity.CENTER);
								}

								// Centers the arc vertically on firstY, clamped between the status
								// bar and the bottom of the screen.
								int y = Math.max(statusBarHeight, Math.min(Trigger.firstY - height / 2, h - height));

								if (Trigger.bottom) {
									y = h - height / 2 - childSize / 2;
									arcMenu.mArcLayout.setY(y);
								} else {
									center.y = (height / 2) + y;
									arcMenu.mArcLayout.setY(y);
								}

								if (!Trigger.bottom) {
									// An arc taller than the usable height is scaled down
									// uniformly. width, height and childSize are scaled too, so
									// the selection radii match what is drawn.
									if (height > h - statusBarHeight) {
										float s = (h - statusBarHeight) / (height * 1F);
										arcMenu.mArcLayout.setScaleY(s);
										arcMenu.mArcLayout.setScaleX(s);
										width *= s;
										height *= s;
										childSize *= s;
										center.y = (height / 2) + y;
										arcMenu.mArcLayout.setTranslationY(statusBarHeight - y + ((1 - s) * y / 2));
									}
								}

								// A bottom arc wider than the screen is scaled to fit the width,
								// and the center x is moved to the middle of the scaled arc.
								if (Trigger.bottom && width > w) {
									float s = w / (width * 1F);
									arcMenu.mArcLayout.setScaleY(s);
									arcMenu.mArcLayout.setScaleX(s);
									width *= s;
									height *= s;
									childSize *= s;
									center.x = width / 2;
								}
							} else {
								// center
								nameTV.setTranslationY(statusBarHeight);
								arcMenu.mArcLayout.setTranslationY(statusBarHeight);

								// The full circle is centered on the screen, offset down by the
								// status bar.
								center.y = (h / 2) + statusBarHeight;
								center.x = w / 2;
								if (height > h - statusBarHeight) {
									float s = (h - statusBarHeight) / (height * 1F);
									arcMenu.mArcLayout.setScaleY(s);
									arcMenu.mArcLayout.setScaleX(s);
									width *= s;
									height *= s;
									childSize *= s;
									arcMenu.mArcLayout.setTranslationY(statusBarHeight);
								}

								if (width > w) {
									float s = w / (width * 1F);
									arcMenu.mArcLayout.setScaleY(s);
									arcMenu.mArcLayout.setScaleX(s);
									width *= s;
									height *= s;
									childSize *= s;
								}
							}

							layout = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			// communicator to receive data
			Trigger.communicator = new Communicator() {

				// Each bundle received goes straight to onDataReceived; getCloseAnimation sets
				// Trigger.communicator back to null.
				@Override
				public void onReceived(Bundle data) {
					onDataReceived(data);
				}

				@Override
				public void onClosed() {
				}
			};
			// Opacity is stored as a percentage, so the default 75 becomes alpha 0.75.
			bgIV.setAlpha((Cache.pro ? prefs.getInt("opacity_arc", 75) : 75) / 100F);
		}

		// Show the empty-list text
		if (Cache.appsList.isEmpty()) {
			((TextView) v.findViewById(R.id.noTV)).setText(Cache.getNothingString(prefs));
			v.findViewById(R.id.bgIV).setAlpha(0.8F);
		}

		// upside down
		if (Trigger.firstY > (Cache.height * 0.6))
			bgIV.setRotation(180);
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		// Fills the whole screen from the top-left corner.
		return new StandOutLayoutParams(id, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				0, 0);
	}

	@Override
	public int getFlags(int id) {
		return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
				| StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE;
	}

	@Override
	public int getOtherFlags(int id) {
		return super.getOtherFlags(id) | 0x00000100;
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// Tapping the persistent notification closes this window.
		return StandOutWindow.getCloseIntent(this, SwitchrArc.class, id);
	}

	@Override
	public Animation getShowAnimation(int id) {
		Animation a = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast);
		a.setDuration(Cache.getAnimationDuration(prefs));
		return a;
	}

	@SuppressLint("NewApi")
	@Override
	public Animation getCloseAnimation(int id) {
		try {
			// With nothing selected, getSelectedApp returns null and the resulting exception is
			// caught, so closing launches nothing. Otherwise the view-based launch is tried first,
			// with plain launch as the fallback.
			App app = getSelectedApp();
			try {
				app.launchFromView(children.get(selectedIndex));
			} catch (Exception transition) {
				app.launch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Releases the ring drawables; createAndAttachView reloads them for the next window.
		selector_close = null;
		selector = null;
		Animation a = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast);
		a.setDuration(Cache.getAnimationDuration(prefs));

		// Until the "tut2_V1" preference is true, the tutorial activity opens 500 ms after each
		// close.
		if (!prefs.getBoolean("tut2_V1", false)) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent i = new Intent(SwitchrArc.this, TutorialActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}, 500);
		}
		Trigger.communicator = null;
		return a;
	}

	// Utility
	private int pxFromDp(float dp) {
		// At density 2, 72dp becomes 144px; the fraction is truncated.
		return (int) (dp * Cache.density);
	}

	// null when nothing is selected
	private App getSelectedApp() {
		try {
			return Cache.appsList.get(selectedIndex);
		} catch (Exception e) {
			return null;
		}
	}

	private void launchNeighbor() {
		// Launches the item after the selected one, or the one before if the selected one is last;
		// with one or no apps it goes home instead.
		if (Cache.appsList.size() > 1) {
			if (selectedIndex >= Cache.appsList.size() - 1)
				Cache.appsList.get(selectedIndex - 1).launch();
			else
				Cache.appsList.get(selectedIndex + 1).launch();
		} else {
			Cache.goHome(this);
		}
	}

	// events
	private void calculateSelectedIndex(double radius, double theta) {
		// Once the finger has been inside half the arc width, wasInside stays true for the rest of
		// the window's life.
		wasInside = wasInside || radius < (width / 2);
		if (wasInside) {
			int oldIndex = selectedIndex;
			try {
				// The finger must be in the ring band, beyond half the width minus 1.25 items;
				// with width 600 and childSize 144 that is beyond 120. For the circle it must also
				// be within the outer edge unless an appType 1 item is selected. If nothing is
				// selected there, the null app throws and the catch keeps the old index.
				boolean insideRing = radius > (width / 2 - 1.25 * childSize);
				boolean insideActionApp = pos == 0 || radius < (width / 2) || getSelectedApp().appType == 1;
				if (insideRing && insideActionApp) {
					// The angle is split into equal slots over 180 or 360 degrees. Edge arc, size
					// 5, theta 100 gives 2.77, so slot 2; circle, size 8, theta 200 gives 4.44, so
					// slot 4.
					selectedIndex = (int) (theta / (pos * 180 + 180) * size);
					// Padding slots beyond the real apps count as no selection.
					if (selectedIndex > Cache.appsList.size() - 1)
						selectedIndex = -1;
				} else {
					selectedIndex = -1;
				}
			} catch (Exception e) {
			}
			if (oldIndex != selectedIndex)
				onIndexChanged();
		}

	}

	private void onIndexChanged() {
		if (wasInside) {
			try {
				if (selectedIndex >= 0) {
					if (prefs.getBoolean("vibSel", true))
						vibrator.vibrate(vibDur);
					// In live mode, hovering launches the item at most once per 250 ms.
					if (live && now - lastSwitch > 250) {
						lastSwitch = now;
						getSelectedApp().launch();
					}
					if (showAppName)
						nameTV.setText(getSelectedApp().label);
				}
				if (selectedIndex == -1) {
					// Moving off every item clears the name, and in live mode relaunches the first
					// item in the list.
					nameTV.setText("");
					if (live && Cache.appsList.size() > 0) {
						Cache.appsList.get(0).launch();
						if (prefs.getBoolean("vibSel", true))
							vibrator.vibrate(vibDur);
					}
				}
				setSelector(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setSelector(boolean animate) {
		// Only the selected child gets a ring, red for appType 1 and normal otherwise, and every
		// other child's background is cleared.
		for (int i = 0; i < Cache.appsList.size(); i++) {
			try {
				View current = children.get(i);
				// A selected type 1 item shows the red ring, any other selected item the usual one.
				if (i == selectedIndex && Cache.appsList.get(i).appType == 1) {
					current.setBackgroundDrawable(selector_close);
					if (animate)
						current.startAnimation(AnimationUtils.loadAnimation(this, R.anim.select));
				} else if (i == selectedIndex) {
					current.setBackgroundDrawable(selector);
					if (animate)
						current.startAnimation(AnimationUtils.loadAnimation(this, R.anim.select));
				} else {
					current.setBackgroundDrawable(null);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public int getAppIcon() {
		return R.drawable.ic_launcher;
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "Tap to configure";
	}

	// Data Received
	public void onDataReceived(Bundle data) {
		int code = data.getInt("reqCode", 0);
		switch (code) {
		case REFRESH_CODE:
			now = System.currentTimeMillis();
			// Positions are ignored until the layout listener has set a real center.
			if (size > 0 && center.x != -1) {
				final int dx = data.getInt("x") - center.x;
				final int dy = data.getInt("y") - center.y;
				final double magnitude = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
				// asin gives -90 to 90 degrees, and adding 90 maps straight up to 0 and straight
				// down to 180 for the side arcs.
				double sin = Math.asin(dy / magnitude);
				double angle = Math.toDegrees(sin) + ((Trigger.bottom) ? 0 : 90);
				if (Trigger.bottom)
					angle = Math.toDegrees(-Math.atan2(dy, -dx));
				if (pos == 1) {
					// For the circle, straight up gives atan 180 and angle 360, then 360 - 360 +
					// 180/8 = 22 for size 8, which is slot 0. The half-slot offset centers each
					// slot on its item, and angles over 360 wrap to 0.
					double atan = Math.atan2(dx, dy);
					angle = (180 + Math.toDegrees(atan));
					angle = 360 - angle + 180 / size;
					if (angle > 360)
						angle = 0;
				}
				calculateSelectedIndex(magnitude, angle);// trigger event

				// The hover glow is centered on the finger.
				hoverIV.setX(data.getInt("x") - hoverIV.getWidth() / 2);
				hoverIV.setY(data.getInt("y") - hoverIV.getHeight() / 2);
			}
			break;
		}

	}
}
