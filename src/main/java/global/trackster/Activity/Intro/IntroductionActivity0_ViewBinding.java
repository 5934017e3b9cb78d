/*
 * Connects IntroductionActivity0's pager and Next button to their layout views and routes button
 * taps to onViewClicked. unbind reverses this once, dropping the references and the click
 * listener.
 */
package global.trackster.Activity.Intro;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class IntroductionActivity0_ViewBinding implements Unbinder {
    private IntroductionActivity0 target;

    private View btnNextView;


    public IntroductionActivity0_ViewBinding(final IntroductionActivity0 target, View source) {
        this.target = target;

        // Throws if the layout lacks this id or the view is not a ViewPager, so a layout mismatch
        // fails at bind time.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", ViewPager.class);
        View view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onViewClicked'");
        target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
        btnNextView = view;
        // The debouncing listener suppresses rapid repeat taps on the button.
        btnNextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        IntroductionActivity0 target = this.target;
        if (target == null) {
            // A second unbind call throws instead of passing silently.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
        }
        target.mViewPager = null;
        target.btnNext = null;
        btnNextView.setOnClickListener(null);
        btnNextView = null;
    }
}
