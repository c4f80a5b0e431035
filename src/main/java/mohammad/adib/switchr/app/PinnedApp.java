/*
 * Parses a stored "package,class" string into a pinned entry whose label and icon come from that
 * activity. The "recent/running," form instead gives a Recent Apps or Running Apps shortcut with a
 * fixed icon.
 */
package mohammad.adib.switchr.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import mohammad.adib.switchr.R;

public class PinnedApp {
	public boolean isRecentRunning;

	public ActivityInfo ai;
	private PackageManager pm;
	public String packageName, className, rawInfo, label;

	private Context con;

	public PinnedApp(Context con, String rawInfo) throws PackageManager.NameNotFoundException {
		this.con = con;
		this.rawInfo = rawInfo;

		pm = con.getPackageManager();

		// Concatenation turns a null rawInfo into the text "null", so contains below does not
		// throw.
		rawInfo += "";

		isRecentRunning = rawInfo.contains("recent/running,");

		if (isRecentRunning) {
			// "recent/running,0" gives "Recent Apps", any other number gives "Running Apps", and a
			// non-number throws NumberFormatException.
			label = ((Integer.parseInt(rawInfo.split(",")[1]) == 0) ? "Recent " : "Running ") + "Apps";
			packageName = rawInfo.split(",")[0];
			className = rawInfo.split(",")[1];
		} else {
			packageName = rawInfo.split(",")[0];
			className = rawInfo.split(",")[1];

			// An unknown component throws NameNotFoundException out of the constructor.
			ai = pm.getActivityInfo(new ComponentName(packageName, className), 0);
			label = ai.loadLabel(pm).toString();
		}
	}

	public Drawable loadIcon() {
		return (ai == null) ? con.getResources().getDrawable(R.drawable.recents_button) : ai.loadIcon(pm);
	}

	public String loadLabel() {
		return label;
	}
}
