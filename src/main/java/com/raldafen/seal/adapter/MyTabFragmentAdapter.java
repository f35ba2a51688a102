/*
 * A FragmentPagerAdapter whose pages and tab titles come from two setters. Both setters must be
 * called before the adapter is given to a ViewPager, because getCount and getItem read fragments
 * and getPageTitle reads titles by the same index.
 */
package com.raldafen.seal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * TabLayout + ViewPager 的 fragment 适配器, 带标题
 */
public class MyTabFragmentAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private List<Fragment> fragments;

    public MyTabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setTitlesArr(String[] titles) {
        this.titles = titles;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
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
        // titles needs at least as many entries as fragments; a page without a matching title has
        // no entry here.
        return titles[position];
    }
}
