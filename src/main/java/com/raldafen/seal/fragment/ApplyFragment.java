/*
 * Builds a screen with a toolbar and three tabs over a ViewPager, each tab showing its own list
 * fragment. onCreateView inflates the layout, finds the views, registers the toolbar with
 * ImmersionBar and then calls initTab. initTab needs viewPager and Choice_tab to be found already.
 * The page fragments are held by the child fragment manager, so they belong to this fragment
 * rather than to the activity.
 */
package com.raldafen.seal.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.barlibrary.ImmersionBar;
import com.raldafen.seal.R;
import com.raldafen.seal.adapter.MyTabFragmentAdapter;

import java.util.ArrayList;

public class ApplyFragment extends Fragment {
    private Toolbar toolbar;
    /**
     * Lives as long as the fragment instance, across repeated onCreateView calls.
     */
    private ArrayList<Fragment> mFagments = new ArrayList<Fragment>();
    private MyTabFragmentAdapter mAdapter;
    private String[] mTitles = {"待审批", "已通过", "已驳回"};
    private int mode = TabLayout.MODE_FIXED;
    private TabLayout Choice_tab;
    ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_apply, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        Choice_tab = (TabLayout) view.findViewById(R.id.tablayout);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        ImmersionBar.setTitleBar(getActivity(), toolbar);
        initTab();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initTab() {
        mTitles = new String[]{"待审批", "已通过", "已驳回"};
        Bundle bundle = new Bundle();

        ApplyaFragment mFragment1 = new ApplyaFragment();
        ApplybFragment mFragment2 = new ApplybFragment();
        ApplycFragment mFragment3 = new ApplycFragment();
        // Cleared first because onCreateView can run again for the same instance. Without this the
        // list would hold six pages after the second call, then nine.
        mFagments.clear();
        mFagments.add(mFragment1);
        mFagments.add(mFragment2);
        mFagments.add(mFragment3);
        mAdapter = new MyTabFragmentAdapter(getChildFragmentManager());
        mAdapter.setTitlesArr(mTitles);
        mAdapter.setFragments(mFagments);
        viewPager.setAdapter(mAdapter);
        // Tabs are created from the adapter's page titles, so mTitles and mFagments must be in the
        // same order.
        Choice_tab.setupWithViewPager(viewPager);
        Choice_tab.setTabMode(mode);

    }


}
