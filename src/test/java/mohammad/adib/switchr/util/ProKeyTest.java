/*
 * Tests the pro unlock. Cache.checkPro looks for the key package, records its version in
 * Cache.proVersion, and sets Cache.pro and the stored pro preference to the same result. A key
 * signed with another certificate does not unlock pro at either version tried.
 * PackageChangeReceiver is registered for package removal, and it finishes an open
 * SettingsActivity only when the pro state actually flips.
 */
package mohammad.adib.switchr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mohammad.adib.switchr.Host;
import mohammad.adib.switchr.PackageChangeReceiver;
import mohammad.adib.switchr.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class ProKeyTest {
	private final Host host = new Host();
	private final SharedPreferences prefs = host.prefs;

	/** Installs a key package of the given version signed with a certificate that is not the expected one. */
	private void installKey(int version) {
		PackageInfo key = new PackageInfo();
		key.packageName = "mohammad.adib.switchr.pro";
		key.versionCode = version;
		key.signatures = new Signature[] { new Signature("308201a2") };
		shadowOf(host.app.getPackageManager()).installPackage(key);
	}

	private boolean check() {
		// Storing true first lets the assertion below catch a check that fails to write false
		// back.
		prefs.edit().putBoolean("pro", true).commit();
		Cache.checkPro(host.app);
		assertEquals(Cache.pro, prefs.getBoolean("pro", true));
		return Cache.pro;
	}

	@Test
	public void onlyTheExpectedKeyMakesPro() {
		assertFalse(check());
		installKey(5);
		assertFalse(check());
		// The version is recorded even though the signature is refused.
		assertEquals(5, Cache.proVersion);
		installKey(6);
		assertFalse(check());
		assertEquals(6, Cache.proVersion);
	}

	@Test
	public void aChangeOfStateClosesTheOpenSettings() {
		prefs.edit().putBoolean("stylePicked", true).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:mohammad.adib.switchr.pro"));
		// Confirms that the manifest routes package removal to PackageChangeReceiver; the test
		// then calls onReceive directly.
		List<ResolveInfo> receivers = host.app.getPackageManager().queryBroadcastReceivers(removed, 0);
		assertEquals(PackageChangeReceiver.class.getName(), receivers.get(0).activityInfo.name);
		new PackageChangeReceiver().onReceive(host.app, removed);
		// With pro already false, the broadcast changes nothing and settings stays open.
		assertFalse(settings.isFinishing());
		Cache.pro = true;
		new PackageChangeReceiver().onReceive(host.app, removed);
		assertFalse(Cache.pro);
		assertTrue(settings.isFinishing());
	}
}
