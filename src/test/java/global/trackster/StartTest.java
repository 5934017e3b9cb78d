package global.trackster;

import static org.junit.Assert.assertEquals;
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

import global.trackster.Activity.Intro.IntroductionActivity0;
import global.trackster.Activity.SplashActivity;

/** The start: Android launches the manifest's launcher activity; this prints each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunLeadsFromSplashToIntro() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Screen: " + splash.getClass().getSimpleName());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity intro = Robolectric.buildActivity(IntroductionActivity0.class, next).setup().get();
        System.out.println("Screen: " + intro.getClass().getSimpleName());
        assertEquals(IntroductionActivity0.class.getName(), next.getComponent().getClassName());
    }
}
