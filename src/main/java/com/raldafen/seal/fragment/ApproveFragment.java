/*
 * Hosts four approval tabs in a ViewPager driven by a TabLayout, with the toolbar adjusted through
 * ImmersionBar. onCreateView finds the views and calls initTab. initTab builds one fragment per
 * tab and gives them, with the titles, to a MyTabFragmentAdapter on the child fragment manager,
 * then links the TabLayout to the pager. Tab i shows title mTitles[i] and fragment
 * mFagments.get(i), so the two must keep the same order and length.
 */
package com.raldafen.seal.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.barlibrary.ImmersionBar;
import com.raldafen.seal.R;
import com.raldafen.seal.adapter.MyTabFragmentAdapter;

import java.util.ArrayList;

/**
 * 审批界面
 */
public class ApproveFragment extends Fragment {

    private TabLayout Choice_tab;
    private Toolbar toolbar;
    private MyTabFragmentAdapter mAdapter;
    private ArrayList<Fragment> mFagments=new ArrayList<Fragment>();
    /**
     * Reassigned with the same four titles in initTab; their order must match the order the
     * fragments are added there.
     */
    private String[] mTitles = {"待审批","已通过","已驳回","抄送给我"};
    ViewPager viewPager;
    /**
     * Fixed mode spreads all four tabs across the width instead of letting them scroll.
     */
    private int mode=TabLayout.MODE_FIXED;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_approve,container,false);
        toolbar=(Toolbar)view.findViewById(R.id.toolbar);
        Choice_tab=(TabLayout)view.findViewById(R.id.tablayout);
        viewPager=(ViewPager)view.findViewById(R.id.view_pager);
        // Lets ImmersionBar adjust the toolbar for the status bar area.
        ImmersionBar.setTitleBar(getActivity(),toolbar);
        initTab();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on every onCreateView. mFagments is cleared first because the fragment instance and its
     * list can outlive a destroyed view, and adding again would double the tabs.
     */
    private void initTab(){
        mTitles = new String[]{"待审批", "已通过", "已驳回", "抄送给我"};
        Bundle bundle = new Bundle();
        PendingaFragement pendingaFragement = new PendingaFragement();
        PendingbFragement pendingbFragement = new PendingbFragement();
        PendingcFragement pendingcFragement = new PendingcFragement();
        PendingdFragement pendingdFragement = new PendingdFragement();
        mFagments.clear();
        mFagments.add(pendingaFragement);
        mFagments.add(pendingbFragement);
        mFagments.add(pendingcFragement);
        mFagments.add(pendingdFragement);
        // The child manager makes the tab fragments belong to this fragment and follow its
        // lifecycle.
        mAdapter = new MyTabFragmentAdapter(getChildFragmentManager());
        mAdapter.setTitlesArr(mTitles);
        mAdapter.setFragments(mFagments);
        viewPager.setAdapter(mAdapter);
        //TabLayout + ViewPager 联动
        Choice_tab.setupWithViewPager(viewPager);
        // Set after setupWithViewPager, which creates the tabs from the adapter's page titles.
        Choice_tab.setTabMode(mode);
    }

    /**
     * viewPager适配器
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFagments.size();
        }

        /**
         * Indexes mTitles by position, so there must be at least as many titles as fragments, or
         * an ArrayIndexOutOfBoundsException follows.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFagments.get(position);
        }
    }

}
