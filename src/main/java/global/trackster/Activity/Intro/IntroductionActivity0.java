/*
 * Runs a swipeable intro pager with a Next button. Once the user passes the last page, it sends
 * them to the main screen or to sign-up/sign-in in a fresh task. onCreate picks a tablet or phone
 * layout, binds the views, builds the pager and then attaches the page listener. Both the button
 * path through goToNextPage and a selected page index of 5 lead to navigateAfterIntro. Help mode,
 * set by the "isHelp" extra, starts on the second page.
 */
package global.trackster.Activity.Intro;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.config.AppConfig;
import app.model.DeviceRecord;
import app.scan.CommonUtils;
import storage.prefs.cache.core.PreferenceCache;

import global.trackster.Activity.ActivitySignUpOrSignIn;
import global.trackster.Activity.MainActivity;
import global.trackster.Adapters.MainPagerAdapter;
import global.trackster.R;

public class IntroductionActivity0 extends AppCompatActivity {
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;
    @BindView(R.id.btnNext)
    Button btnNext;

    private MainPagerAdapter pagerAdapter;

    CommonUtils sessionManager;
    boolean isHelpMode;


    private void updateNextButtonText(int tab) {
        // Index 4 is treated as the final page, so only there does the label read start_now; every
        // other index shows next.
        btnNext.setText(tab == 4 ? getResources().getString(R.string.start_now) : getResources().getString(R.string.next));
    }

    private void navigateAfterIntro() {
        //Check if user logged in -> need go to login
        Intent intent = null;
        // A stored "user_bean" record sends the user to the main screen; without one, the first
        // run is marked and sign-up/sign-in opens.
        if (PreferenceCache.getInstance().get("user_bean", DeviceRecord.class) != null) {
            if (!PreferenceCache.getInstance().get("user_bean", DeviceRecord.class).enabled) {
                // A stored record whose enabled flag is false stops here: nothing is started and
                // the intro stays open.
                return;
            }
            intent = new Intent(this, MainActivity.class);
        } else {
            sessionManager.markFirstRun();
            intent = new Intent(this, ActivitySignUpOrSignIn.class);
        }
        // Clearing the task means that Back from the next screen does not return to the intro.
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private void setupPager() {
        sessionManager = new CommonUtils(this);
        isHelpMode = getIntent().getBooleanExtra("isHelp", false);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        if (isHelpMode) {
            mViewPager.setCurrentItem(1);
        }
    }

    private void goToNextPage() {
        // Pages 0 to 3 advance by one; from page 4, a tap ends the intro instead of moving.
        if (mViewPager.getCurrentItem() < 4) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        } else {
            navigateAfterIntro();
        }
    }

    private void addPageChangeListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // When onPageSelected receives 5 the intro ends. The button label follows the index either way.
                if (i == 5) {
                    navigateAfterIntro();
                }
                updateNextButtonText(i);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConfig.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_initial_introduction);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_initial_introduction_mobile);
        }
        // Binding must come before setupPager, which uses mViewPager and needs it filled in.
        ButterKnife.bind(this);
        setupPager();
        addPageChangeListener();
    }

    @OnClick(R.id.btnNext)
    public void onViewClicked() {
        goToNextPage();
    }
}
