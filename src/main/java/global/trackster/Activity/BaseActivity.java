/*
 * Base screen for the app's activities: it keeps the display on, sends a recreated instance back
 * to the splash screen in a cleared task, closes itself on handled configuration changes, and
 * offers checks for the coarse-location and external-storage-write permissions.
 */
package global.trackster.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.util.date.LogUtil;

public class BaseActivity extends FragmentActivity {
    /**
     * True only when the coarse-location permission is currently granted; it only checks and never
     * requests it.
     */
    public boolean isCoarseLocationGranted() {
        return ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isWriteStorageGranted() {
        return ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // when the activity is recreated, restart from the splash screen in a fresh task
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.logInfo("onConfigurationChanged...");
        // Closing instead of redrawing means that any configuration change this activity is
        // declared to handle ends the screen.
        finish();
    }
}
