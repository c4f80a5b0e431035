/*
 * The factory stores header and footer counts in the arguments, which DSLVFragment hands to
 * PinnedAppsAdapter.setUp when its view is created.
 */
package mohammad.adib.switchr.pinnedApps;

import android.os.Bundle;

/**
 * The pinned-app list that PinnedAppsActivity shows.
 */
public class DSLVFragmentClicks extends DSLVFragment {

	public static DSLVFragmentClicks newInstance(int headers, int footers) {
		DSLVFragmentClicks f = new DSLVFragmentClicks();
		Bundle args = new Bundle();
		args.putInt("headers", headers);
		args.putInt("footers", footers);
		f.setArguments(args);
		return f;
	}
}
