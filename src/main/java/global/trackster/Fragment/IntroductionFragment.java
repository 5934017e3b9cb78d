/*
 * Shows one page of an introduction sequence. onAttach reads the page number from the arguments,
 * and onCreateView keeps the screen on and inflates that page from an XML parser chosen by
 * loadLayout. loadLayout opens parsers for all six layouts twice and keeps them in fields.
 * createPageView closes every one of them after inflating, so they live only for a single view
 * creation.
 */
package global.trackster.Fragment;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.config.AppConfig;

import global.trackster.Activity.Intro.IntroductionActivity0;
import global.trackster.R;

public class IntroductionFragment extends Fragment {
    /**
     * Read from the FRAGMENT_INDEX argument in onAttach, which runs before onCreateView; it must
     * lie in 0 to 5.
     */
    private int fragmentIndex;
    /**
     * Filled by loadLayout and closed by createPageView; they hold parsers only between those two
     * steps.
     */
    XmlResourceParser layouts[], fallbackLayouts[];

    public IntroductionFragment() {
        // Required empty public constructor
    }

    private View createPageView(LayoutInflater inflater, ViewGroup container) {
        // loadLayout must run before the close loops, since it is what fills both arrays; running
        // the loops first would hit null fields.
        XmlResourceParser layout = loadLayout(fragmentIndex);
        // Inflates straight from the parser returned for this page, then closes all twelve parsers.
        View page = inflater.inflate(layout, container, false);
        for (XmlResourceParser parser : layouts) parser.close();
        for (XmlResourceParser parser : fallbackLayouts) parser.close();
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = createPageView(inflater, container);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        // getArguments must be non-null here; getInt returns 0 when FRAGMENT_INDEX is absent, so a
        // missing key shows the first page.
        fragmentIndex = args.getInt("FRAGMENT_INDEX");
        // The cast requires the host to be an IntroductionActivity0; any other activity throws
        // ClassCastException during attach.
        IntroductionActivity0 activity = (IntroductionActivity0) getActivity();
    }

    /**
     * pageIndex must be 0 to 5, where 5 is the sign-up or sign-in layout. Any other value throws
     * ArrayIndexOutOfBoundsException. Both arrays are rebuilt on every call and list the same six
     * layouts, so tablets and phones get the same page.
     */
    public XmlResourceParser loadLayout(int pageIndex) {
        layouts = new XmlResourceParser[]{
                getActivity().getResources().getLayout(R.layout.activity_introduction_1_mobile),
                getActivity().getResources().getLayout(R.layout.activity_introduction_2_mobile),
                getActivity().getResources().getLayout(R.layout.activity_introduction_3_mobile),
                getActivity().getResources().getLayout(R.layout.activity_introduction_4_mobile),
                getActivity().getResources().getLayout(R.layout.activity_introduction_5_mobile),
                getActivity().getResources().getLayout(R.layout.activity_sign_up_or_sign_in_mobile),
        };
        fallbackLayouts = new XmlResourceParser[]{
                getActivity().getResources().getLayout(R.layout.activity_introduction_1_mobile),
                getActivity().getResources().getLayout(R.layout.activity_introduction_2_mobile),
                getActivity().getResources().getLayout(R.layout.activity_introduction_3_mobile),
                getActivity().getResources().getLayout(R.layout.activity_introduction_4_mobile),
                getActivity().getResources().getLayout(R.layout.activity_introduction_5_mobile),
                getActivity().getResources().getLayout(R.layout.activity_sign_up_or_sign_in_mobile),
        };
        if (AppConfig.isTablet(getActivity())) {
            return layouts[pageIndex];
        }
        return fallbackLayouts[pageIndex];
    }
}
