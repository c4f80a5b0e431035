/*
 * Runs the licence screen through its whole lifecycle and expects the latest toast to read FAILED.
 */
package mohammad.adib.switchr.licensing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

	@Test
	public void theLicenceServerRefusesAndTheScreenSaysSo() {
		// destroy is included so that a toast raised during teardown is also caught.
		Robolectric.buildActivity(LicenseActivity.class).setup().destroy();
		assertEquals("FAILED", ShadowToast.getTextOfLatestToast());
	}
}
