/*
 * Shows a help screen in a tablet or phone layout and keeps the screen awake. Its Next button
 * opens IntroductionActivity0 flagged with isHelp, so the intro runs as help. Views are bound in
 * onCreateView and unbound in onDestroyView.
 */
package global.trackster.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.config.AppConfig;

import global.trackster.Activity.Intro.IntroductionActivity0;
import global.trackster.R;

public class FragmentHelp extends Fragment {
    View view;
    Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The tablet check picks between the two help layouts; no orientation is forced here.
        int resourceId = AppConfig.isTablet(getActivity()) ? R.layout.fragment_help : R.layout.fragment_help_mobile;
        view = inflater.inflate(resourceId, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.btnNext)
    public void onClick() {
        // The isHelp extra is set to true; this fragment does not finish or remove itself.
        startActivity(new Intent(getActivity(), IntroductionActivity0.class).putExtra("isHelp", true));
    }
}
