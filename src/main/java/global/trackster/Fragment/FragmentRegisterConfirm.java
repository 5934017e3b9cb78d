/*
 * Declares a fragment with two bound text views and one click handler, which
 * FragmentRegisterConfirm_ViewBinding attaches to five views.
 */
package global.trackster.Fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import global.trackster.R;

public class FragmentRegisterConfirm extends Fragment {

    @BindView(R.id.mTvAssetsNumber)
    TextView mTvAssetsNumber;
    @BindView(R.id.mTvTrackSterId)
    TextView mTvTrackSterId;

    /**
     * One method serves all five ids, so it receives the clicked view.
     */
    @OnClick({R.id.mBtnConnectRegisterConfirm, R.id.mBtnStepOne, R.id.mBtnStepTwo, R.id.mBtnStepThree, R.id.mRelativeBack})
    public void onViewClicked(View view) {
        throw null;
    }
}
