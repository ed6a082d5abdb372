/*
 * Supplies the main screen's pager with one new fragment per position; the page count comes from
 * the caller, so it must match the tabs the screen shows.
 */
package com.lantaren.locationreminder.PagerAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lantaren.locationreminder.fragments.BottomTabOne;
import com.lantaren.locationreminder.fragments.BottomTabThree;
import com.lantaren.locationreminder.fragments.BottomTabTwo;

/**
 * The main screen's pages: location remind, metro, settings.
 */
public class MyPagerAdapter extends FragmentStatePagerAdapter {

    private final int numOfTabs;

    public MyPagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 map to their own tabs, and every other position, including any beyond
        // 2, gets BottomTabThree. Each call builds a new instance, because the state adapter may
        // destroy pages and ask for them again.
        switch (position) {
            case 0:
                return new BottomTabOne();
            case 1:
                return new BottomTabTwo();
            default:
                return new BottomTabThree();
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
