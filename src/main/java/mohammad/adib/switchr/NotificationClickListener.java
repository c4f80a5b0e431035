/*
 * Settings click handler for the notification preference that picks one of four dialogs from the
 * static Cache.isRooted flag and the API level it was given. Only the rooted branch changes state.
 * Its buttons store the root flag through HideNotificationWithRootListener or
 * KeepNotificationListener, and the first of these also hides the notification. Of the other
 * dialogs, one offers the app info screen and two only close.
 */
package mohammad.adib.switchr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;

import mohammad.adib.switchr.util.Cache;

/**
 * Branch trace: a rooted device at level 14, 15 or 18 gets the root dialog. An unrooted one at 18
 * gets the second dialog. Any other level of 16 or more, such as rooted 16 or unrooted 21, gets
 * the app info dialog. Anything lower, such as unrooted 14, gets the last dialog, whose single
 * button only closes it.
 */
class NotificationClickListener
    implements Preference.OnPreferenceClickListener
{

    /**
     * Branch order matters because API level 18 appears in the first two tests.
     */
    public boolean onPreferenceClick(Preference preference)
    {
        // The dialog shown depends on root access and the Android API level
        if(Cache.isRooted && (apiLevel == Build.VERSION_CODES.ICE_CREAM_SANDWICH || apiLevel == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || apiLevel == Build.VERSION_CODES.JELLY_BEAN_MR2))
            (new AlertDialog.Builder(con)).setTitle("\u901A\u77E5").setMessage("\u4EFB\u52A1\u5207\u6362\u5FC5\u987B\u4F7F\u7528\u524D\u53F0\u901A\u77E5\u624D\u80FD\u4FDD\u8BC1\u670D\u52A1\u6FC0\u6D3B\u72B6\u6001.\n\n\u4F60\u60F3\u7528 Root \u6743\u9650\u79FB\u9664\u524D\u53F0\u901A\u77E5\u5417?").setPositiveButton("\u662F", new HideNotificationWithRootListener(this, prefs, con)).setNegativeButton("\u5426", new KeepNotificationListener(this, prefs)).show();
        else
        if(apiLevel == Build.VERSION_CODES.JELLY_BEAN_MR2)
            (new AlertDialog.Builder(con)).setTitle("\u901A\u77E5").setMessage("\u524D\u53F0\u901A\u77E5\u670D\u52A1\u53EF\u4EE5\u9632\u6B62 Android \u7CFB\u7EDF\u5728\u4F4E\u5185\u5B58\u7684\u72B6\u6001\u4E0B\u7EC8\u6B62\u4EFB\u52A1\u5207\u6362\u8FDB\u7A0B.\n\n\u4F46\u662F, \u5728 Android 4.3 \u4E0A, \u7531\u4E8E\u8C37\u6B4C\u5B9E\u65BD\u7684\u4E00\u9879\u5B89\u5168\u529F\u80FD\u800C\u5BFC\u81F4\u4E86\u524D\u53F0\u901A\u77E5\u4E0D\u80FD\u518D\u9690\u85CF.\n\n\u4E0D\u8FC7, \u901A\u77E5\u53EF\u4EE5\u5728 Root \u7684\u8BBE\u5907\u4E0A\u9690\u85CF.").setPositiveButton("\u786E\u5B9A", new NotificationOkListener(this)).show();
        else
        if(apiLevel >= Build.VERSION_CODES.JELLY_BEAN)
            (new AlertDialog.Builder(con)).setTitle("\u901A\u77E5\u680F").setMessage("\u901A\u77E5\u680F\u670D\u52A1\u53EF\u4EE5\u9632\u6B62\u4EFB\u52A1\u5207\u6362\u5728\u5185\u5B58\u4E0D\u8DB3\u7684\u72B6\u6001\u4E0B\u88AB Android \u7CFB\u7EDF\u7EC8\u6B62\u8FDB\u7A0B.\n\n\u4F46\u662F, \u901A\u77E5\u680F\u56FE\u6807\u4E5F\u53EF\u4EE5\u901A\u8FC7\u60A8\u8BBE\u5907\u7684\u8BBE\u7F6E\u529F\u80FD\u8FDB\u884C\u9690\u85CF.").setPositiveButton("\u524D\u5F80\u5E94\u7528\u4FE1\u606F", new NotificationAppInfoListener(this, con)).setNegativeButton("\u53D6\u6D88", new NotificationAppInfoCancelListener(this)).show();
        else
            (new AlertDialog.Builder(con)).setTitle("\u901A\u77E5").setMessage("Android \u7CFB\u7EDF\u9700\u8981\u524D\u53F0\u901A\u77E5\u670D\u52A1\u4EE5\u9632\u6B62\u8FDB\u7A0B\u5728\u4F4E\u5185\u5B58\u60C5\u51B5\u4E0B\u88AB\u7EC8\u6B62\uFF0C\u5982\u4EFB\u52A1\u5207\u6362.").setPositiveButton("\u6211\u77E5\u9053\u4E86", new NotificationRequiredOkListener(this)).show();
        // Returning true marks the click handled whichever dialog was shown; no branch returns
        // early.
        return true;
    }

    /**
     * Compared against exact levels, so values outside 14 to 18 only split at 16.
     */
    private final int apiLevel;
    /**
     * Builds every dialog and is passed to HideNotificationWithRootListener and
     * NotificationAppInfoListener.
     */
    private final Context con;
    /**
     * Passed to the root dialog's two button listeners, which write the root key into it.
     */
    private final SharedPreferences prefs;
    final SettingsActivity.GeneralPrefsFragment fragment;

    /**
     * The API level comes from the caller rather than from Build here, so the branches follow
     * whatever value is passed.
     */
    NotificationClickListener(SettingsActivity.GeneralPrefsFragment fragment, int apiLevel, Context con, SharedPreferences prefs)
    {
        this.fragment = fragment;
        this.apiLevel = apiLevel;
        this.con = con;
        this.prefs = prefs;
    }
}
