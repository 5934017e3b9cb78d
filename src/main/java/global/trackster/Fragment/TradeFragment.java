/*
 * Shows a static trade screen: on view creation it keeps the screen on and inflates the tablet or
 * phone layout, with no bindings or handlers.
 */
package global.trackster.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.config.AppConfig;

import global.trackster.R;

public class TradeFragment extends Fragment {

    View rootView;

    public TradeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FLAG_KEEP_SCREEN_ON is set on the host activity's window, and nothing here clears it
        // when this fragment's view goes away.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        rootView = inflater.inflate(AppConfig.isTablet(getActivity()) ? R.layout.fragment_trade:R.layout.fragment_trade_mobile, container, false);
        return rootView;
    }

}
