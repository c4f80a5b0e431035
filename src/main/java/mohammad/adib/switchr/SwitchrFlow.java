/*
 * Shows a full-screen floating window that lists recent apps as a cover-flow pager and lets a drag
 * from a trigger choose, launch or close one. createAndAttachView reads preferences and the shared
 * Cache, init orders Cache.appsList by trigger side and builds the parallel appViews and names
 * lists, and the window registers onDataReceived as the trigger's Communicator callback. Each
 * REFRESH update turns the drag distance into a page, checks the home, back and close-all targets,
 * and tracks a downward swipe for the kill gesture. The goHome, goBack, closeAll and closeApp
 * flags set during the drag decide in getCloseAnimation what runs when the window closes, while
 * live mode launches apps during the drag itself.
 */
package mohammad.adib.switchr;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import mohammad.adib.switchr.app.App;
import mohammad.adib.switchr.misc.UnderlinePageIndicator;
import mohammad.adib.switchr.trigger.Trigger;
import mohammad.adib.switchr.tutorial.TutorialActivity;
import mohammad.adib.switchr.util.Cache;
import mohammad.adib.switchr.util.Communicator;
import mohammad.adib.switchr.views.CoverFlowViewPager;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class SwitchrFlow extends StandOutWindow {
    /**
     * Read from the "inverted" preference, which defaults to true; together with Trigger.side it
     * decides list order, home page placement and which way a drag moves through the pages.
     */
    private boolean inverted;

    /**
     * The getSelectedIndex value seen on the previous refresh, used to notice when the selection
     * changes; -1 before any refresh.
     */
    private int lastSelection = -1;

    private ImagePagerAdapter pagerAdapter;
    private ActivityManager activityManager;
    private SharedPreferences prefs;
    private PackageManager packageManager;
    private Vibrator vibrator;
    /**
     * Flags reset when the window is created and set while dragging; getCloseAnimation reads them
     * to pick the action taken on release.
     */
    private boolean closeApp, closeAll, goBack, live, liveSwitched, goHome;
    private ImageView killV, closeAllIV, backIV, homeIV, homeIconIV;
    private Drawable homeIcon;
    /**
     * now is stamped at creation and on each refresh; lastVibrate and lastSwitch are compared with
     * it for the 50 ms vibration gap and the 250 ms live-switch dwell.
     */
    private long now, lastVibrate, lastSwitch;

    private TextView nameTV;
    private CoverFlowViewPager pager;

    /**
     * appViews and names run in parallel: index i in both is pager page i, including the optional
     * home page.
     */
    private ArrayList<View> appViews = new ArrayList<View>();
    private ArrayList<String> names = new ArrayList<String>();


    /**
     * size is the icon height in pixels, vibDur the snap vibration length in milliseconds, and
     * dySumPos the sum of consecutive downward moves.
     */
    private int size, vibDur, dySumPos;
    /**
     * Values of the "reqCode" entry in bundles passed to onDataReceived.
     */
    public static final int REFRESH_CODE = 1, KILL_CODE = 2;

    /**
     * homeSlot is 1 when an extra home page sits in the pager; touchPadding is in dp and is
     * converted with pxFromDp.
     */
    private int homeSlot = 0, touchPadding = 40;

    /**
     * Returns the window app name to show in the persistent notification.
     */
    @Override
    public String getAppName() {
        return SwitchrFlow.class.getSimpleName();
    }

    /**
     * Return the icon to show in the persistent notification.
     */
    @Override
    public int getAppIcon() {
        return android.R.drawable.ic_menu_close_clear_cancel;
    }

    /**
     * Will close on back, home, search, or recent apps.
     */
    @Override
    public boolean onKeyEvent(int id, Window window, KeyEvent event) {
        // Acting only on key release closes the window once per press; false is returned for every
        // key.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    || event.getKeyCode() == KeyEvent.KEYCODE_HOME
                    || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
                    || event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH) {
                close(id);
            }
        }
        return false;
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        now = System.currentTimeMillis();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        packageManager = getPackageManager();
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Snap vibration is 5 ms shorter than Cache.vibDur but never under 5 ms, e.g. 20 gives 15
        // and 8 gives 5.
        vibDur = Math.max(5, Cache.vibDur - 5);

        // These fields live on the service object, so values from an earlier window are cleared
        // before this one starts tracking the drag.
        closeApp = false;
        goBack = false;
        goHome = false;
        closeAll = false;

        // Live switching needs the pro flag; otherwise it stays off whatever the preference says.
        live = Cache.pro ? prefs.getBoolean("live", false) : false;
        appViews.clear();
        names.clear();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.switchr_flow, frame, true);

        homeIV = (ImageView) v.findViewById(R.id.homeIV);
        backIV = (ImageView) v.findViewById(R.id.backIV);
        homeIconIV = (ImageView) v.findViewById(R.id.homeIconIV);
        closeAllIV = (ImageView) v.findViewById(R.id.clearAll);
        nameTV = (TextView) v.findViewById(R.id.nameTV);
        pager = (CoverFlowViewPager) v.findViewById(R.id.pager);

        // When the foreground activity is the home screen and at least one app is listed, home
        // gets its own pager page instead of the separate home button.
        homeSlot = Cache.appsList.size() > 0
                && Cache.currentHomePackage.equals(Cache.foreground.packageName)
                && Cache.currentHomeClass.equals(Cache.foreground.className) ? 1 : 0;

        // The home button shows only when no home page exists, so home is never offered twice.
        if (homeSlot == 0 && prefs.getBoolean("homeOption", false) && Cache.pro) homeIV.setVisibility(View.VISIBLE);
        if (prefs.getBoolean("backOption", true) && Cache.pro) backIV.setVisibility(View.VISIBLE);

        // With no apps and no home page, only the empty message is shown; pagerAdapter stays unset
        // in this case.
        if (Cache.appsList.size() <= 0 && homeSlot != 1) {
            closeAllIV.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            nameTV.setVisibility(View.GONE);
            v.findViewById(R.id.navRL).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.noTV)).setText(Cache.getNothingString(prefs));
            setBackgroundAlpha(v, 0.5f);
        } else {
            pagerAdapter = new ImagePagerAdapter();
            killV = (ImageView) v.findViewById(R.id.killV);

            // Icon size in dp, 144 by default or when not pro, converted to pixels and used as the
            // pager height.
            size = pxFromDp(Cache.pro ? prefs.getInt("iconSize3", 144) : 144);
            pager.getLayoutParams().height = size;

            nameTV.setVisibility(prefs.getBoolean("showAppName", true) ? View.VISIBLE : View.GONE);
            inverted = prefs.getBoolean("inverted", true);

            setBackgroundAlpha(v, (Cache.pro ? prefs.getInt("opacity3", 33) : 33) / 100f);
            pager.setAlpha((Cache.pro ? prefs.getInt("opacity4", 100) : 100) / 100f);

            init(v);

            int spacing = prefs.getInt("spacing3", 0) + (prefs.getBoolean("effects", true) ? 0 : 20);
            // The negative margin makes pages advance by size plus spacing percent instead of a
            // full screen width, e.g. width 1080, size 432, spacing 0 gives margin -648, so each
            // page starts 432 px after the last.
            pager.setPageMargin((int) (size * (spacing / 100.0)) - (Cache.width - size));

            final float alpha = prefs.getInt("maxFade3", 50) / 100f;
            // zoom is the smallest scale a side page reaches, e.g. maxZoom3 of 50 gives 0.5.
            final float zoom = (100 - prefs.getInt("maxZoom3", 50)) / 100f;
            final float maxAngle = prefs.getInt("maxAngle", 45);
            // Roughly half the number of icons that fit across the screen, e.g. 1080/432 = 2.5,
            // plus 0.5, halved is 1.5.
            final float numFits = (1f * Cache.width / size + 0.5f) / 2f;

            if (prefs.getBoolean("effects", true)) {
                pager.setPageTransformer(false, new ViewPager.PageTransformer() {
                    public void transformPage(View page, float position) {
                        // Position is stretched by numFits and clamped to [-1, 1]; np is 1 at the
                        // centre and 0 at the edge. At position 0.5 with numFits 1.5, pos is 0.75
                        // and np 0.25, giving 33.75 degrees of rotation at maxAngle 45 and scale
                        // 0.625 at zoom 0.5.
                        float pos = Math.min(1f, Math.max(-1f, numFits * position));
                        float np = Math.abs(Math.abs(pos) - 1);
                        page.setRotationY(-pos * maxAngle);
                        page.setScaleX((1f - zoom) * np + zoom);
                        page.setScaleY((1f - zoom) * np + zoom);
                        page.setAlpha(Math.min(1f, Math.max(0f, alpha * np + (1f - alpha))));
                    }
                });
            }

            pager.setAdapter(pagerAdapter);
            pager.setDrawingCacheEnabled(true);
            // Keeping every page instantiated keeps the prebuilt views in appViews attached, so
            // the adapter never re-adds them.
            pager.setOffscreenPageLimit(pagerAdapter.getCount());

            UnderlinePageIndicator titleIndicator = (UnderlinePageIndicator) v.findViewById(R.id.indicator);
            if (Cache.pro && prefs.getBoolean("indicatorFlow", false)) {
                titleIndicator.setViewPager(pager);
                titleIndicator.setSelectedColor(Color.argb(128, 255, 255, 255));
                titleIndicator.setFades(false);
                titleIndicator.setVisibility(View.VISIBLE);
            }

            // Selects the starting page for a zero drag and fills nameTV, which is still empty at
            // this point.
            calcSelectedIndex(0);

            // From here on, trigger updates reach onDataReceived through this callback.
            Trigger.communicator = new Communicator() {

                @Override
                public void onReceived(Bundle data) {
                    onDataReceived(data);
                }

                @Override
                public void onClosed() {
                }

            };

        }
    }

    /**
     * Must run before the adapter is set, since it fills appViews and names, which the adapter
     * reads.
     */
    public void init(View v) {
        // The close-all target needs the killAllGesture preference, pro, a non-empty list and
        // running apps.
        if (!prefs.getBoolean("killAllGesture", false) || !Cache.pro || Cache.appsList.size() == 0 || Cache.numRunning == 0)
            closeAllIV.setVisibility(View.GONE);

        // Reverses the shared Cache.appsList in place so that list index i matches page i (shifted
        // by the home page); getSelectedIndex relies on this match.
        switch (Trigger.side) {
            case Trigger.LEFT:
                if (!inverted) Collections.reverse(Cache.appsList);
                break;
            case Trigger.RIGHT:
                if (inverted) Collections.reverse(Cache.appsList);
                break;
        }

        for (App app : Cache.appsList) {
            try {
                // A failure while building one app's view is printed and the loop goes on to the
                // next app.
                View appView = Cache.getAppView(this, app, 0);
                appViews.add(appView);
                ImageView runningIndicator = (ImageView) appView.findViewById(R.id.runningIndicator);
                // For these apps the running indicator is padded into the bottom-right corner of
                // the icon: size minus 32 dp from the top and left, 8 dp from the right and
                // bottom.
                if (app.appType == 1)
                    runningIndicator.setPadding(size - pxFromDp(32), size - pxFromDp(32), pxFromDp(8), pxFromDp(8));
                names.add(app.label);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The home page goes first for LEFT with inverted or RIGHT without it, and last otherwise;
        // getSelectedIndex subtracts one in exactly the first two cases.
        if (homeSlot == 1) {
            homeIcon = App.getIcon(this, (new Intent(Intent.ACTION_MAIN)).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(packageManager, 0));
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setImageDrawable(homeIcon);
            switch (Trigger.side) {
                case Trigger.LEFT:
                    if (inverted) {
                        appViews.add(0, iv);
                        names.add(0, "Home");
                    } else {
                        appViews.add(iv);
                        names.add("Home");
                    }
                    break;
                case Trigger.RIGHT:
                    if (inverted) {
                        appViews.add(iv);
                        names.add("Home");
                    } else {
                        appViews.add(0, iv);
                        names.add(0, "Home");
                    }
                    break;
            }
        }
    }

    /**
     * The centre band is set to a third of the screen height, and all three bands take the same
     * alpha.
     */
    public void setBackgroundAlpha(View v, float alpha) {
        v.findViewById(R.id.gCenter).setAlpha(alpha);
        v.findViewById(R.id.gCenter).getLayoutParams().height = Cache.height / 3;
        v.findViewById(R.id.gTop).setAlpha(alpha);
        v.findViewById(R.id.gBottom).setAlpha(alpha);
    }

        /**
         * Return params that specify the location for the window to be initially
         * shown.
         * <p/>
         * StandOutLayoutParams is effectively an extension of WindowManager.LayoutParams.
         */
        @Override
        public StandOutLayoutParams getParams(int id, Window window) {
            // The window covers the whole screen at the origin, so touch coordinates from the
            // trigger match screen positions.
            return new StandOutLayoutParams(id, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
        }

    @Override
    public int getFlags(int id) {
        return super.getFlags(id)
                | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
                | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE;
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return "Tap to configure";
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // Tapping the notification closes this window.
        return StandOutWindow.getCloseIntent(this, SwitchrFlow.class, id);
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
        // The action runs here, as the window closes. The branch order sets priority: home, then
        // back, then an empty list, then close all, then kill, then launch.
        Animation anim;
        if (goHome) {
            Cache.goHome(this);
            anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        } else if (goBack) {
            Cache.goBack();
            anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        } else if (Cache.appsList.size() == 0) {
            anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        } else if (closeAll) {
            Cache.goHome(this);
            Cache.closeAllApps(this);
            anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        } else if (closeApp) {
            killSelected();
            anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        } else {
            // The selection is launched unless it is the first app's page and that app is already
            // in the foreground.
            if (!currentSelected()) {
                launchSelected();
            } else if (!Cache.isIndex0Foreground) {
                launchSelected();
            }
            // The tutorial opens once, 200 ms after closing, until the "tut2_V1" preference is
            // set.
            if (!prefs.getBoolean("tut2_V1", false))
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent i = new Intent(SwitchrFlow.this, TutorialActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }, 200);
            anim = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast);
            anim.setDuration(Cache.getAnimationDuration(prefs));
        }
        return anim;
    }

    private int pxFromDp(float dp) {
        // Truncates toward zero, e.g. 40 dp at density 2.0 gives 80 px and 0.7 dp at 1.0 gives 0.
        return (int) (Cache.density * dp);
    }

    /**
     * Hands out the views already built in appViews rather than creating pages, adding each to the
     * container when instantiated and removing it when destroyed.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        public ImagePagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return appViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View v = appViews.get(position);

            view.addView(v, 0);

            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

    }

    /**
     * True for the home page at the front (selected index -1 with homeSlot 1), or when the index
     * equals appsList.size(), which is where a home page placed last ends up.
     */
    private boolean homeOptionSelected() {
        return homeSlot == 1 && getSelectedIndex() == -1
                || getSelectedIndex() == Cache.appsList.size();
    }

    private boolean currentSelected() {
        // True when the pager shows the page holding the app that was first in Cache.appsList
        // before init reordered it.
        return pager.getCurrentItem() == getFirstIndex();
    }

    /**
     * Converts a pager page to an appsList index by removing a leading home page, e.g. LEFT and
     * inverted with homeSlot 1: page 0 gives -1 (home) and page 1 gives 0.
     */
    public int getSelectedIndex() {
        int selectedIndex = pager.getCurrentItem();

        if (homeSlot == 1) {
            if (inverted && Trigger.side == Trigger.LEFT)
                selectedIndex--;
            else if (!inverted && Trigger.side == Trigger.RIGHT)
                selectedIndex--;
        }

        return selectedIndex;
    }

    /**
     * Page of the app that was first before reordering, e.g. 5 pages, homeSlot 1, RIGHT and
     * inverted: the list was reversed and home added last, so the result is 5 - 1 - 1 = 3.
     */
    public int getFirstIndex() {
        return inverted ? (Trigger.side == Trigger.LEFT ? homeSlot
                : (pagerAdapter.getCount() - 1) - homeSlot)
                : (Trigger.side == Trigger.LEFT ? (pagerAdapter.getCount() - 1)
                - homeSlot : homeSlot);
    }

    /**
     * Maps drag distance to a page: steps = int(totalDx / minEdge * max(4, n) + 0.25), clamped to
     * [0, n-1]. LEFT with inverted or RIGHT without it counts up from page 0; the other reached
     * cases count down from n-1. E.g. n = 6, minEdge 1000, totalDx 250 gives steps 1, so page 1 or
     * page 4.
     */
    public void calcSelectedIndex(double totalDx) {
        if (totalDx < 0) totalDx = 0;

        int selectedIndex;
        // With fewer than four pages, a full-edge drag still spans four steps, so the last page is
        // reached before the edge, e.g. three pages reach page 2 at 0.4375 of minEdge.
        int minPages = 4;
        int padding = pxFromDp(touchPadding), minEdge;
        if (Trigger.bottom)
            minEdge = Cache.width - padding;
        else
            minEdge = Math.min(Cache.width - padding, Cache.height - padding);
        if (Trigger.side == Trigger.LEFT || Trigger.bottom || (Trigger.side == Trigger.RIGHT && !inverted))
            selectedIndex = (inverted && Trigger.side == Trigger.LEFT
                    || Trigger.side == Trigger.RIGHT && !inverted ? 0 : -1)
                    * (pagerAdapter.getCount() - 1)
                    + Math.max(0, Math.min((int) ((totalDx
                    / minEdge * Math.max(minPages, pagerAdapter
                    .getCount()))
                    + 0.25), pagerAdapter.getCount() - 1));
        else
            selectedIndex = (pagerAdapter.getCount() - 1)
                    + (inverted ? -1 : 0)
                    * Math.max(0, Math.min((int) ((totalDx
                    / minEdge * Math.max(minPages, pagerAdapter
                    .getCount()))
                    + 0.25), pagerAdapter.getCount() - 1));

        // The first branch can give -(n-1) + steps, and abs turns that into n-1-steps.
        selectedIndex = Math.abs(selectedIndex);

        // The empty-name test forces the first call to set the page and its name even when page 0
        // is already current.
        if (selectedIndex != pager.getCurrentItem() || nameTV.getText().length() < 1) {
            pager.setCurrentItem(selectedIndex, true);
            nameTV.setText(names.get(selectedIndex));
        }
    }

    /**
     * goHome is true only for a point strictly inside the home button's on-screen bounds; the UI,
     * live navigation and vibration change only when that state flips, and any exception is
     * swallowed.
     */
    public void checkHomeCollision(int x, int y) {
        try {
            if (homeSlot == 0 && prefs.getBoolean("homeOption", false) && Cache.pro) {
                int[] location = new int[2];
                boolean wasGoHome = goHome;
                homeIV.getLocationOnScreen(location);
                int width = homeIV.getWidth();
                int height = homeIV.getHeight();
                goHome = x > location[0] && y > location[1]
                        && x < location[0] + width
                        && y < location[1] + height;
                if (goHome != wasGoHome) {
                    if (goHome) {
                        pager.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                        pager.setVisibility(View.INVISIBLE);
                        nameTV.setText("Home");
                        homeIV.setImageResource(R.drawable.home_button_selected);
                        try {
                            // The home icon is looked up once and kept for later crossings.
                            if (homeIcon == null) homeIcon = App.getIcon(this, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(packageManager, 0));
                            homeIconIV.setImageDrawable(homeIcon);
                            homeIconIV.setVisibility(View.VISIBLE);
                            homeIconIV.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                        } catch (Exception e) {
                        }
                        if (live)
                            Cache.goHome(this);
                    } else {
                        homeIV.setImageResource(R.drawable.home_button);
                        // Restores the name of the page under the pager, which was replaced with
                        // "Home".
                        nameTV.setText(names.get(pager.getCurrentItem()));
                        homeIconIV.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                        homeIconIV.setVisibility(View.INVISIBLE);
                        pager.setVisibility(View.VISIBLE);
                        pager.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                        if (live)
                            launchSelected();
                    }
                    if (prefs.getBoolean("vibSnap", true))
                        vibrator.vibrate(vibDur);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Like checkHomeCollision but for the back button; it needs the backOption preference (default
     * true) and pro, and leaves the name blank while the button is held.
     */
    public void checkBackCollision(int x, int y) {
        try {
            if (prefs.getBoolean("backOption", true) && Cache.pro) {
                int[] location = new int[2];
                boolean wasGoBack = goBack;
                backIV.getLocationOnScreen(location);
                int width = backIV.getWidth();
                int height = backIV.getHeight();
                goBack = x > location[0] && y > location[1]
                        && x < location[0] + width
                        && y < location[1] + height;
                if (goBack != wasGoBack) {
                    if (goBack) {
                        pager.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                        pager.setVisibility(View.INVISIBLE);
                        nameTV.setText("");
                        backIV.setImageResource(R.drawable.back_button_selected);
                        if (live)
                            Cache.goBack();
                    } else {
                        pager.setVisibility(View.VISIBLE);
                        pager.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                        backIV.setImageResource(R.drawable.back_button);
                        if (live)
                            launchSelected();
                    }
                    if (prefs.getBoolean("vibSnap", true))
                        vibrator.vibrate(vibDur);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * REFRESH carries the touch x, y, the latest dy and the running drag distance; KILL closes a
     * window by id.
     */
    public void onDataReceived(Bundle data) {
        int reqCode = data.getInt("reqCode", 0);
        switch (reqCode) {
            case REFRESH_CODE:
                now = System.currentTimeMillis();

                if (Cache.appsList.size() != 0 || homeSlot == 1) {
                    int x = data.getInt("x", 0);
                    int y = data.getInt("y", 0);
                    int dy = data.getInt("dy", 0);

                    double scrollSpeed = prefs.getInt("scrollSpeed", 100) / 100.0;
                    // Drag distance less half the touch padding, scaled by the speed percent, e.g.
                    // raw 300 px at density 2 and speed 100 gives 300 - 40 = 260; a negative
                    // result is clamped to 0 later.
                    double totalDx = scrollSpeed * (Math.abs(data.getInt(Trigger.bottom ? "totalDx+" : "totalDx", 0)) - pxFromDp(touchPadding / 2));

                    boolean wasCloseApp = closeApp;
                    boolean wasCloseAll = closeAll;

                    // The close-all hot zone is a 75 dp square at the top-right corner, measured
                    // below the status bar, and works only while its icon is shown.
                    closeAll = x > Cache.width - pxFromDp(75)
                            && y - Cache.statusBarHeight < pxFromDp(75)
                            && closeAllIV.getVisibility() != View.GONE;

                    checkHomeCollision(x, y);
                    checkBackCollision(x, y);

                    if (closeAll != wasCloseAll) {
                        closeAllIV.setImageResource(closeAll ? R.drawable.clear_blue
                                : R.drawable.clear);
                        if (closeAll && prefs.getBoolean("vibSnap", true))
                            vibrator.vibrate(Cache.vibDur);
                    }

                    // Any move that is not downward resets the sum, so only one unbroken downward
                    // swipe arms the kill gesture.
                    if (dy > 0)
                        dySumPos += dy;
                    else
                        dySumPos = 0;

                    // Normal scrolling applies unless the finger is in the bottom tenth of the
                    // screen with the kill gesture enabled on pro and an app of type 1 selected;
                    // there, a downward swipe over 40 dp arms closeApp instead.
                    if (y < 0.9 * Cache.height
                            || !prefs.getBoolean("killGesture", false)
                            || !Cache.pro
                            || homeOptionSelected()
                            || Cache.appsList.get(getSelectedIndex()).appType != 1) {
                        // Scrolling pauses while close-all is armed or home or back has hidden the
                        // pager.
                        if (!closeAll && pager.getVisibility() == View.VISIBLE) {
                            try {
                                int startSelection = pager.getCurrentItem();

                                calcSelectedIndex(totalDx);

                                // Vibrates on a page change at most once per 50 ms.
                                if (pager.getCurrentItem() != startSelection && (now - lastVibrate) > 50 && prefs.getBoolean("vibSnap", true)) {
                                    vibrator.vibrate(vibDur);
                                    lastVibrate = now;
                                }
                            } catch (Exception e) {
                            }
                        }

                        closeApp = false;
                    } else if (dySumPos > pxFromDp(40)) {
                        closeApp = prefs.getBoolean("killGesture", false);
                    }

                    // A new selection restarts the 250 ms dwell and allows one more live launch.
                    if (getSelectedIndex() != lastSelection) {
                        lastSwitch = now;
                        liveSwitched = false;
                    }

                    // In live mode the selection launches once it has held for over 250 ms, and
                    // only once per selection.
                    if (!closeApp && live && !liveSwitched && (now - lastSwitch) > 250) {
                        launchSelected();
                        liveSwitched = true;
                    }

                    if (closeApp != wasCloseApp) {
                        if (closeApp) {
                            // Before the selected app is closed, another app is brought forward
                            // when the selection is the current foreground app or live mode is on.
                            if (currentSelected() && Cache.isIndex0Foreground || live) {
                                launchNeighbor();
                            }
                            killV.setVisibility(View.VISIBLE);
                            killV.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                            if (prefs.getBoolean("vibrateGesture", true))
                                vibrator.vibrate(Cache.vibDur);
                        } else {
                            // Disarming restores what was showing: the selection in live mode, or
                            // the original foreground app.
                            if (live)
                                launchSelected();
                            else if (currentSelected() && Cache.isIndex0Foreground)
                                Cache.foreground.launch();
                            killV.setVisibility(View.GONE);
                            killV.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                        }
                    }

                    lastSelection = getSelectedIndex();
                }

                break;
            case KILL_CODE:
                // Uses id 1 when the bundle has none.
                close(data.getInt("id", 1));
                break;
        }
    }

    @SuppressLint("NewApi")
    public void killSelected() {
        App app = Cache.appsList.get(getSelectedIndex());
        // The flag passed is true when the selected app is the foreground app or live mode is on.
        app.close(app.id == Cache.foreground.id || live);
    }

    public void launchSelected() {
        // Home is used both for the home page and while the home button is held.
        if (!homeOptionSelected() && !goHome) {
            App app = Cache.appsList.get(getSelectedIndex());
            app.launch();
            Cache.validateLaunch(this, activityManager, app);
        } else {
            Cache.goHome(this);
        }
    }

    /**
     * Launches the next app, or failing that the previous one; with at most one view it goes home
     * instead. Exceptions from either lookup are swallowed.
     */
    public void launchNeighbor() {
        if ((getSelectedIndex()) < appViews.size() - 1)
            try {
                Cache.appsList.get(getSelectedIndex() + 1).launch();
                return;
            } catch (Exception e) {
            }
        if (appViews.size() > 1)
            try {
                Cache.appsList.get(getSelectedIndex() - 1).launch();
            } catch (Exception e) {
            }
        else
            Cache.goHome(this);
    }

}
