package global.trackster.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.config.AppConfig;
import app.model.DeviceRecord;
import global.trackster.Activity.ActivitySignUpOrSignIn;
import global.trackster.Activity.MainActivity;
import global.trackster.Activity.SplashActivity;
import storage.prefs.cache.core.PreferenceCache;

/** J1: the splash routes by the first-install flag and the stored session. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static void storeSession(int counter) {
        DeviceRecord record = new DeviceRecord();
        record.name = "token";
        record.email = "a@b.c";
        record.enabled = true;
        record.counter = counter;
        PreferenceCache.getInstance().putObject("user_bean", record);
        PreferenceCache.getInstance().putBoolean(AppConfig.firstInstallKey, true);
    }

    private static Intent launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void storedSessionOpensMain() {
        storeSession(1);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertNotNull(PreferenceCache.getInstance().get("user_bean", DeviceRecord.class));
    }

    @Test
    public void sessionWithOtherCounterIsClearedAndSignInOpens() {
        storeSession(2);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // this route does not wait for the splash delay
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivitySignUpOrSignIn.class.getName(), next.getComponent().getClassName());
        assertNull(PreferenceCache.getInstance().get("user_bean", DeviceRecord.class));
    }

    @Test
    public void noSessionOpensSignIn() {
        PreferenceCache.getInstance().putBoolean(AppConfig.firstInstallKey, true);
        assertEquals(ActivitySignUpOrSignIn.class.getName(), launch().getComponent().getClassName());
    }
}
