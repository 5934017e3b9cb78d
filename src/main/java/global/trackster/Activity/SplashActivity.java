/*
 * Shows a full-screen splash, then sends the user to the intro, the main screen or sign-in based
 * on stored preferences. onCreate starts App Center analytics and crash reporting, picks the
 * layout and orientation, then calls routeOnStart; onRestart calls it again. routeOnStart reads a
 * first-install flag and a stored DeviceRecord from PreferenceCache, then either posts a delayed
 * route on the shared handler or clears the session and opens sign-in at once. onStop cancels any
 * pending route.
 */
package global.trackster.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import app.config.AppConfig;
import app.scan.CommonUtils;
import app.model.DeviceRecord;
import com.microsoft.appcenter.AppCenter;
import storage.prefs.cache.core.PreferenceCache;

import global.trackster.Activity.Intro.IntroductionActivity0;
import global.trackster.R;

public class SplashActivity extends Activity {
    private TextView versionText;
    CommonUtils userHelper;
    DeviceRecord userBean;
    // The delayed route of this screen; it is dropped when the screen stops and set again when it
    // restarts, so leaving the splash opens nothing later.
    // The no-argument Handler posts to the calling thread's looper, which is the main thread
    // where the activity is made.
    private final Handler handler = new Handler();


    /**
     * After 4000 ms opens the intro with isHelp=false. CLEAR_TASK with NEW_TASK leaves the intro
     * as the only activity in a fresh task, so Back cannot return here. The zero transition
     * suppresses the animation.
     */
    private void openIntroAfterDelay(final Context context) {
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(SplashActivity.this, IntroductionActivity0.class);
                intent.putExtra("isHelp", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        }, 4000);

    }

    /**
     * Same delay, flags and transition as the intro route, but opens MainActivity.
     */
    private void openMainAfterDelay() {
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        }, 4000);

    }

    /**
     * Same delay, flags and transition, but opens sign-up or sign-in.
     */
    private void openSignUpAfterDelay() {
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(SplashActivity.this, ActivitySignUpOrSignIn.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        }, 4000);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes every callback and message on this handler, so whichever route is
        // pending is dropped.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart only follows onStop, so running the route again replaces the one onStop
        // cancelled.
        routeOnStart();
    }


    /**
     * Example: flag true, record enabled, name "A", counter 1 opens main after 4 s. With counter 2
     * the session is cleared and sign-in opens immediately, with no delay and no task flags.
     */
    void routeOnStart() {
        Intent intent;

        userHelper = new CommonUtils(this);
        /* Check for first install to show intro*/
        boolean firstRunMarked = PreferenceCache.getInstance().get(AppConfig.firstInstallKey, false);

        // A missing flag reads as false, so a fresh install goes to the intro without reading the
        // stored record.
        if (!firstRunMarked) {
            openIntroAfterDelay(this);
            return;
        }

        userBean = PreferenceCache.getInstance().get("user_bean", DeviceRecord.class);

        // A missing record or a null name skips both branches and reaches the delayed sign-up
        // route.
        if (userBean != null && userBean.name != null) {

            if (userBean.enabled && !userBean.name.isEmpty()) {
                if (userBean.counter == 1) {
                    openMainAfterDelay();
                } else {
                    userHelper.clearUserSession(this);
                    intent = new Intent(this, ActivitySignUpOrSignIn.class);
                    startActivity(intent);
                    finish();
                }
                return;
            } else {
                // A disabled record or an empty name clears the session before showing sign-in.
                userHelper.clearUserSession(this);
                intent = new Intent(this, ActivitySignUpOrSignIn.class);
                startActivity(intent);
                finish();
                return;
            }

        }
        openSignUpAfterDelay();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        AppCenter.start(
                getApplication(),
                "<APP_CENTER_APP_SECRET>",
                Analytics.class, Crashes.class
        );

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Tablets get the landscape layout, all other devices the portrait mobile layout.
        if (AppConfig.isTablet(this)) {
            setContentView(R.layout.activity_splash_screen);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_splash_screen_mobile);
        }

        // Both layouts must contain tv_version, since findViewById returns null otherwise and
        // setText would throw.
        versionText = this.findViewById(R.id.tv_version);
            versionText.setText("Version 1.93");


        routeOnStart();

    }
}
