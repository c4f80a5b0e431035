/*
 * Turns a stored "package,class" key into a displayable pinned entry: it looks up the activity's
 * info and label through the PackageManager. A key containing "recent/running," instead becomes a
 * built-in "Recent Apps" or "Running Apps" entry with no ActivityInfo. loadIcon uses a bundled
 * drawable whenever ai is null.
 */
package mohammad.adib.switchr.pinnedApps;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import mohammad.adib.switchr.R;

public class PinnedApp {

    private PackageManager pm;
    public ActivityInfo ai;
    private Context con;
    public String packageName, className;
    public String label;

    public PinnedApp(Context con, String key)
            throws PackageManager.NameNotFoundException {

        this.con = con;
        pm = con.getPackageManager();
        // Appending "" turns a null key into the text "null" instead of passing null on.
        String string = key + "";

        // Keys are "package,class". A key without a comma makes split(",")[1] throw.
        if (!string.contains("recent/running,")) {
            Log.d("Pinned App", string);
            packageName = string.split(",")[0];
            className = string.split(",")[1];
            // Throws NameNotFoundException when the package or class is not installed, and the
            // constructor passes it to the caller.
            ai = pm.getActivityInfo(new ComponentName(packageName,
                    className), 0);
            label = ai.loadLabel(pm).toString();

        } else {
            //recent or running option
            label = ((Integer.parseInt(string.split(",")[1]) == 0 ? "Recent "
                    : "Running ")) + "Apps";
            packageName = string.split(",")[0];
            className = string.split(",")[1];
        }


    }

    public Drawable loadIcon() {
        // Only the recent/running entries leave ai null, so they get the bundled icon.
        return (ai == null) ? con.getResources().getDrawable(
                R.drawable.recents_button)
                : ai.loadIcon(pm);
    }

    public String loadLabel() {
        return label;
    }
}
