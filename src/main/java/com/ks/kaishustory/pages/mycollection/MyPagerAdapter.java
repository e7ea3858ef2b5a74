package com.ks.kaishustory.pages.mycollection;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over the caller's fragments and tab titles. Both lists are kept by reference, so a caller
 * that refills the titles and calls notifyDataSetChanged renames its tabs.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;
    private List<String> mTitles;

    public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list gives a pager with no pages.
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tabs past the end of the titles list get a blank title.
        if (mTitles == null || position >= mTitles.size()) {
            return "";
        }
        return mTitles.get(position);
    }
}
