package mohammad.adib.switchr.licensing;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Hands the licence check's answer to LicenseActivity: a refusal or an error shows the failure.
 * The second argument only tells this constructor apart.
 */
public class LicenseCallback implements LicenseCheckerCallback {
    private final LicenseActivity activity;

    LicenseCallback(LicenseActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public void allow(int reason) {
    }

    @Override
    public void dontAllow(int reason) {
        showFailed();
    }

    @Override
    public void applicationError(int errorCode) {
        showFailed();
    }

    // The checker may answer from another thread.
    private void showFailed() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showFailed();
            }
        });
    }
}
