/*
 * Pages a fixed list of ready-made views in a ViewPager, adding a page's view when it is created
 * and removing it when destroyed, and uses each view itself as the page key.
 */
package com.raldafen.seal.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class mPagerAdapter extends PagerAdapter {
    private List<View> mList;

    public mPagerAdapter(List<View> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(mList.get(position));
        // The view is returned as the page object, so isViewFromObject can match by identity
        // alone.
        return mList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(mList.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Reference equality holds only because instantiateItem returns the very view it added.
        return view == object;
    }
}
