/*
 * Checks how Cache.buildAppsList orders the switcher list: pinned apps come first in their stored
 * order. Then the recent-apps entry adds the most recent usage records, up to the count stored
 * under that entry's key.
 */
package mohammad.adib.switchr.util;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mohammad.adib.switchr.Host;
import mohammad.adib.switchr.MainActivity;
import mohammad.adib.switchr.app.App;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	@Test
	public void pinnedAppsComeFirstThenTheLatestRecentAppsUpToTheLimit() {
		Host host = new Host();
		host.launch();
		ComponentName alpha = host.installApp("com.example.alpha", "Alpha");
		ComponentName beta = host.installApp("com.example.beta", "Beta");
		ComponentName gamma = host.installApp("com.example.gamma", "Gamma");
		ComponentName delta = host.installApp("com.example.delta", "Delta");
		// Traced through the expected result: smaller values rank as more recent, so gamma (20000)
		// comes before alpha (40000). Home and the switcher's own MainActivity never appear, beta
		// is already pinned, and the limit of 2 stops before delta.
		host.used(delta, 50000);
		host.used(alpha, 40000);
		host.used(beta, 30000);
		host.used(new ComponentName(host.app, MainActivity.class), 25000);
		host.used(gamma, 20000);
		host.used(new ComponentName("com.example.home", "com.example.home.Main"), 10000);
		// The int stored under "recent/running,0" is how many recent apps the pinned recent entry
		// adds.
		host.prefs.edit().putString("pinnedApps", beta.getPackageName() + "," + beta.getClassName() + "-->recent/running,0-->")
				.putInt("recent/running,0", 2).commit();

		Cache.buildAppsList(host.app);
		List<String> listed = new ArrayList<String>();
		for (App app : Cache.appsList)
			listed.add(app.label);
		assertEquals("[Beta, Gamma, Alpha]", listed.toString());
	}
}
