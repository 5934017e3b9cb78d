/*
 * Covers SplashActivity's routing. After a 4 s delay it finishes and opens MainActivity when a
 * session with counter 1 is stored, or sign-in when only the first-install flag is set. A session
 * with another counter is cleared and sign-in opens at once. launch builds the splash, advances
 * the looper past the delay, asserts the splash is finishing and returns the started intent.
 */
package global.trackster.app;

import static global.trackster.TestSession.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.config.AppConfig;
import global.trackster.Activity.ActivitySignUpOrSignIn;
import global.trackster.Activity.MainActivity;
import global.trackster.Activity.SplashActivity;
import storage.prefs.cache.core.PreferenceCache;

/** The splash routes by the first-install flag and the stored session. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static Intent launch() {
        return launch(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    private static Intent launch(Activity splash) {
        // 4000 ms of looper time covers the splash delay, after which the splash must be
        // finishing.
        idle(4000);
        assertTrue(splash.isFinishing());
        return next();
    }

    @Test
    public void storedSessionOpensMain() {
        storeSession("token", 1);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertNotNull(session());
    }

    @Test
    public void sessionWithOtherCounterIsClearedAndSignInOpens() {
        storeSession("token", 2);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // this route does not wait for the splash delay
        assertTrue(splash.isFinishing());
        assertEquals(ActivitySignUpOrSignIn.class.getName(), next().getComponent().getClassName());
        // The stored record is removed, not merely bypassed.
        assertNull(session());
    }

    @Test
    public void leavingTheSplashOpensNothingUntilItIsBack() {
        storeSession("token", 1);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // While paused and stopped, the splash must start nothing even after its delay has passed.
        splash.pause().stop();
        idle(4000);
        assertNull(next());
        // After restart and resume, launch idles another 4000 ms and the hand-off to MainActivity
        // happens then.
        splash.restart().resume();
        assertEquals(MainActivity.class.getName(), launch(splash.get()).getComponent().getClassName());
    }

    @Test
    public void noSessionOpensSignIn() {
        // The flag is set but no session is stored, so the intro is skipped and sign-in opens.
        PreferenceCache.getInstance().putBoolean(AppConfig.firstInstallKey, true);
        assertEquals(ActivitySignUpOrSignIn.class.getName(), launch().getComponent().getClassName());
    }
}
