/*
 * Drives a cold start under Robolectric with TrackerServer running for the class. The splash is
 * built, the main looper is advanced past its delay, and the activity it started is built in turn
 * from that intent. Each screen reached is printed by its simple class name. With nothing stored
 * beforehand, the started intent must name IntroductionActivity0.
 */
package global.trackster;

import static global.trackster.TestSession.idle;
import static global.trackster.TestSession.next;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import global.trackster.Activity.Intro.IntroductionActivity0;
import global.trackster.Activity.SplashActivity;

/**
 * The start: Android launches the manifest's launcher activity, here with the server stand-in running; this
 * prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSession.WithServer {

    @Test
    public void firstRunLeadsFromSplashToIntro() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Screen: " + splash.getClass().getSimpleName());
        // 4000 ms of main-looper time covers the splash's delayed hand-off; LaunchTest waits the
        // same amount.
        idle(4000);
        // Pops the intent the splash started from the application's queue, so it is read only
        // once.
        Intent next = next();
        Activity intro = Robolectric.buildActivity(IntroductionActivity0.class, next).setup().get();
        System.out.println("Screen: " + intro.getClass().getSimpleName());
        // The check reads the intent rather than the built activity, because building
        // IntroductionActivity0 from any intent would succeed.
        assertEquals(IntroductionActivity0.class.getName(), next.getComponent().getClassName());
    }
}
