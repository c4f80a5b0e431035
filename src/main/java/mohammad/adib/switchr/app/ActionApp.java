/*
 * A Home or Back button shown as a switcher entry, with an icon the caller supplies. The
 * constructor picks the label from the action code. launch, also reached through launchFromView,
 * hands off to Cache.goHome or Cache.goBack instead of starting an activity.
 */
package mohammad.adib.switchr.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import mohammad.adib.switchr.util.Cache;

public class ActionApp extends App {
    public static final int HOME_ACTION = 0;
    public static final int BACK_ACTION = 1;

    public int action;

    public ActionApp(Context context, int action, Drawable icon) {
        super(context);
        this.icon = icon;
        // app type of action entries
        this.appType = 3;
        this.action = action;
        // A code other than HOME_ACTION or BACK_ACTION leaves label unset, and launch then does
        // nothing.
        switch (action) {
            case HOME_ACTION:
                label = "Home";
                break;
            case BACK_ACTION:
                label = "Back";
                break;
        }
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public void launch() {
        switch (action) {
            case HOME_ACTION:
                Cache.goHome(con);
                break;
            case BACK_ACTION:
                Cache.goBack();
                break;
        }
    }

    /**
     * The view is ignored, so no scale-up animation is prepared the way App.launchFromView does.
     */
    @Override
    public void launchFromView(View v) {
        launch();
    }
}
