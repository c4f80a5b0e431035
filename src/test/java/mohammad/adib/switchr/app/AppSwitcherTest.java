/*
 * Checks the trampoline activity that finishes right after onCreate. It starts the named package's
 * launch activity, the home screen when goHome is set, or an explicit class when className is
 * given, and it shows a toast when the package cannot be launched.
 */
package mohammad.adib.switchr.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mohammad.adib.switchr.Host;

@RunWith(RobolectricTestRunner.class)
public class AppSwitcherTest {

	/**
	 * Builds the switcher with one extra plus an id of -1 and runs only onCreate. It returns the
	 * next started intent, or null if none was started.
	 */
	private Intent switchTo(String extra, String value) {
		Intent intent = new Intent().putExtra("id", -1);
		intent.putExtra(extra, value);
		AppSwitcher switcher = Robolectric.buildActivity(AppSwitcher.class, intent).create().get();
		assertTrue(switcher.isFinishing());
		return shadowOf(switcher).getNextStartedActivity();
	}

	@Test
	public void launchesThePackageOrGoesHomeOrSaysItCannot() {
		ComponentName beta = new Host().installApp("com.example.beta", "Beta");
		assertEquals(beta, switchTo("packageName", beta.getPackageName()).getComponent());
		assertTrue(switchTo("goHome", "1").hasCategory(Intent.CATEGORY_HOME));
		// A package that is not installed starts nothing at all.
		assertNull(switchTo("packageName", "com.example.missing"));
		assertEquals("Unable to launch app", ShadowToast.getTextOfLatestToast());

		// className picks the activity directly, in place of the launch activity that packageName
		// alone would give.
		Intent chosen = new Intent().putExtra("id", -1).putExtra("packageName", beta.getPackageName())
				.putExtra("className", "com.example.beta.Detail");
		AppSwitcher switcher = Robolectric.buildActivity(AppSwitcher.class, chosen).create().get();
		assertEquals("com.example.beta.Detail", shadowOf(switcher).getNextStartedActivity().getComponent().getClassName());
	}
}
