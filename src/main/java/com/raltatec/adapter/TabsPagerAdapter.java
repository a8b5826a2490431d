/*
 * Pages fragments in the order addFragment was called, each with a title plus a coloured and a
 * plain icon. Icons come from fixed arrays by page index, so the order of addFragment calls must
 * match those arrays.
 */
package com.raltatec.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.visualsoftware.videocollagemaker.R;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    // Tab icons in the order of the fragments: Two, Three, Four.
    private static final int[] ICONS_SELECTED = {R.drawable.tab_icon2_color, R.drawable.tab_icon3_color, R.drawable.tab_icon4_color};
    /**
     * Each array has only three entries, so asking for the icon of page 3 or later throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] ICONS_UNSELECTED = {R.drawable.tab_icon2, R.drawable.tab_icon3, R.drawable.tab_icon4};
    /**
     * Parallel lists: page i's fragment and title share index i.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabsPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public int getPageIconSelected(int position) {
        return ICONS_SELECTED[position];
    }

    public int getPageIconUnselected(int position) {
        return ICONS_UNSELECTED[position];
    }
}
