package global.trackster.app;

import static global.trackster.TestSession.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;
import global.trackster.Activity.ActivitySignUpOrSignIn;
import global.trackster.Activity.MainActivity;
import global.trackster.Activity.SplashActivity;
import storage.prefs.cache.core.PreferenceCache;

/** J1: the splash routes by the first-install flag and the stored session. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static Intent launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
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
        assertNull(session());
    }

    @Test
    public void noSessionOpensSignIn() {
        PreferenceCache.getInstance().putBoolean(AppConfig.firstInstallKey, true);
        assertEquals(ActivitySignUpOrSignIn.class.getName(), launch().getComponent().getClassName());
    }
}
