/*
 * Exercises IntroductionActivity0's six-page ViewPager. The Next button walks the pages, and its
 * last step finishes the intro, opens sign-in and sets the first-install flag. Reaching the last
 * page by swiping with a stored session goes to MainActivity instead, and Help on the main screen
 * reopens the intro at page 1. Clicks go through TestSession.click so ButterKnife's debouncer is
 * re-enabled between them.
 */
package global.trackster.app;

import static global.trackster.TestSession.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;
import global.trackster.Activity.ActivitySignUpOrSignIn;
import global.trackster.Activity.Intro.IntroductionActivity0;
import global.trackster.Activity.MainActivity;
import global.trackster.R;
import storage.prefs.cache.core.PreferenceCache;

/** The introduction pager, from the first run and from Help. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void nextWalksThePagesAndTheLastLeavesForSignIn() {
        IntroductionActivity0 intro = Robolectric.buildActivity(IntroductionActivity0.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.mViewPager);
        Button next = intro.findViewById(R.id.btnNext);
        // Six pages, indices 0 to 5; four Next clicks reach index 4, where the button reads
        // start_now.
        assertEquals(6, pager.getAdapter().getCount());
        for (int page = 1; page <= 4; page++) {
            click(next);
            assertEquals(page, pager.getCurrentItem());
            // A child count above zero shows the pager has created a view for the page it moved
            // to.
            assertTrue(pager.getChildCount() > 0);
        }
        assertEquals(intro.getString(R.string.start_now), next.getText().toString());
        assertFalse(intro.isFinishing());
        // The fifth click, on start_now, leaves the intro instead of moving to index 5.
        click(next);
        assertTrue(intro.isFinishing());
        assertEquals(ActivitySignUpOrSignIn.class.getName(), next().getComponent().getClassName());
        // the intro is not shown again on the next start
        assertTrue(PreferenceCache.getInstance().get(AppConfig.firstInstallKey, false));
    }

    @Test
    public void swipingOnToTheSignInPageLeavesForMainWhenSignedIn() {
        storeSession("token", 1);
        IntroductionActivity0 intro = Robolectric.buildActivity(IntroductionActivity0.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.mViewPager);
        // Index 4 alone does not finish the intro; the move from 4 to 5 is what triggers leaving.
        pager.setCurrentItem(4);
        assertFalse(intro.isFinishing());
        pager.setCurrentItem(5);
        // idle runs what the page change posted, including the start of MainActivity.
        idle();
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void helpOpensTheIntroInHelpMode() {
        MainActivity main = MainNavTest.startMain();
        // The Help drawer entry shows a fragment whose btnNext opens the intro.
        main.findViewById(R.id.linearHelp).performClick();
        click(shown(main).getView().findViewById(R.id.btnNext));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroductionActivity0.class.getName(), help.getComponent().getClassName());
        IntroductionActivity0 intro = Robolectric.buildActivity(IntroductionActivity0.class, help).setup().get();
        // Opened from Help, the pager starts at index 1, not 0.
        assertEquals(1, ((ViewPager) intro.findViewById(R.id.mViewPager)).getCurrentItem());
    }
}
