/*
 * Shows two buttons, one for the overlay permission and one for usage access. onResume marks each
 * granted permission DONE and moves on to StylePickActivity once both are granted. Each request
 * opens the matching system settings screen, then polls through the shared handler, first after 1
 * s and then every 500 ms, until the permission is granted; it then starts this activity again so
 * onResume checks again. Pending polls are cleared before each new request and in onDestroy.
 */
package mohammad.adib.switchr.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import mohammad.adib.switchr.R;
import mohammad.adib.switchr.app.SwitchrApp;
import mohammad.adib.switchr.util.Cache;

public class PermissionActivity extends Activity {
    Button mOverlay;
    Button mUsage;
    /**
     * Runs the one poll for a permission; a new request replaces it, and closing ends it.
     */
    private final Handler handler = new Handler();

    /**
     * The same request code is used for both settings screens, and no result handler reads it
     * here.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        mOverlay = (Button) findViewById(R.id.button1);
        mUsage = (Button) findViewById(R.id.button2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, which covers coming back from either settings screen.
        if (SwitchrApp.canDrawOverlays()) {
            mOverlay.setEnabled(false);
            mOverlay.setText("DONE");
        }
        if (Cache.isPermissionGiven()) {
            mUsage.setEnabled(false);
            mUsage.setText("DONE");
        }
        if (Cache.isPermissionGiven() && SwitchrApp.canDrawOverlays()) {
            startActivity(new Intent(this, StylePickActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    public void requestOverlayPermission() {
        if (!SwitchrApp.canDrawOverlays()) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);

            // Poll until the permission is granted, then come back here
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The poll calls the platform's Settings.canDrawOverlays directly, unlike
                    // onResume, which goes through SwitchrApp.
                    if (!Settings.canDrawOverlays(PermissionActivity.this)) {
                        handler.postDelayed(this, 500);
                    } else {
                        // Brings this screen back in front of the settings page, then lets Cache
                        // show the triggers now that overlays may be drawn.
                        startActivity(new Intent(PermissionActivity.this, PermissionActivity.class));
                        Cache.showTriggers(PermissionActivity.this);
                    }
                }
            }, 1000);

        } else {
            // With overlays already allowed, the triggers are shown straight away without opening
            // settings.
            Cache.showTriggers(this);
        }
    }

    public void requestUsagePermission() {
        if (!Cache.isPermissionGiven()) {
            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);

            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!Cache.isPermissionGiven()) {
                        handler.postDelayed(this, 500);
                    } else {
                        startActivity(new Intent(PermissionActivity.this, PermissionActivity.class));
                    }
                }
            }, 1000);
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it just forwards to the request method.
     */
    public void overlayPermission(View v) {
        requestOverlayPermission();
    }

    public void usageStatsPermission(View v) {
        requestUsagePermission();
    }
}
