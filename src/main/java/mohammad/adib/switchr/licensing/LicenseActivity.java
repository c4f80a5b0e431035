package mohammad.adib.switchr.licensing;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseActivity extends Activity {
    private static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0 };

    private LicenseCheckerCallback callback;
    private LicenseChecker licenseChecker;

    public final void showFailed() {
        Toast.makeText(this, "FAILED", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        callback = new LicenseCallback(this, (byte) 0);

        ServerManagedPolicy validator = 
                new ServerManagedPolicy(this,
                      new AESObfuscator(salt, getPackageName(),
                              android.os.Build.FINGERPRINT +
                              android.os.Build.MODEL +
                              android.os.Build.BRAND));

        String publicKey = "YOUR_BASE64_PUBLIC_KEY";
        licenseChecker = new LicenseChecker(this, validator, publicKey);

        // The check runs in the background, and the outcome is reported through the callback
        // rather than returned here.
        licenseChecker.checkAccess(callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the checker's service connection; this relies on onCreate having set
        // licenseChecker.
        licenseChecker.onDestroy();
    }
}
