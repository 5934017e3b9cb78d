/*
 * Feeds a view pager six pages, each a new IntroductionFragment that learns which page it is from
 * the "FRAGMENT_INDEX" argument.
 */
package global.trackster.Adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import global.trackster.Fragment.IntroductionFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return 6;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment. Positions run from 0 to 5, given the count of 6.
        Fragment fragment = new IntroductionFragment();
        Bundle args = new Bundle();
        args.putInt("FRAGMENT_INDEX", position);
        fragment.setArguments(args);
        return fragment;
    }

}
