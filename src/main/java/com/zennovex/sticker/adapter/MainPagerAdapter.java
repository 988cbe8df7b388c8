/*
 * Supplies the main screen's pager with three fragments, each built new for its position: 0 gives
 * the chart list, 1 the chart history and 2 the more page.
 */
package com.zennovex.sticker.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zennovex.sticker.fragment.ChartHistoryFragment;
import com.zennovex.sticker.fragment.ChartInfoListFragment;
import com.zennovex.sticker.fragment.MoreFragment;

/**
 * The main screen's pages in the order of the tab icons: charts, history, more.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 2, and any other value that isn't 0 or 1, falls through to MoreFragment.
        if (position == 0) {
            return new ChartInfoListFragment();
        } else if (position == 1) {
            return new ChartHistoryFragment();
        }
        return new MoreFragment();
    }

    @Override
    public int getCount() {
        return 3;
    }
}
