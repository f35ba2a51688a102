/*
 * Shows the user's own application records as a row of swipeable tabs. onCreate inflates the
 * layout and calls initviews, which looks up the toolbar, tab strip and pager and makes the
 * toolbar's back button close the screen. It then calls initTab, which builds six fragments,
 * passes them with six titles to MyTabFragmentAdapter and links the tab strip to the pager.
 */
package com.raldafen.seal.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;
import com.raldafen.seal.R;
import com.raldafen.seal.adapter.MyTabFragmentAdapter;
import com.raldafen.seal.fragment.ApplyaFragment;
import com.raldafen.seal.fragment.ApplybFragment;
import com.raldafen.seal.fragment.ApplycFragment;
import com.raldafen.seal.fragment.ApplydFragment;
import com.raldafen.seal.fragment.ApplyeFragment;
import com.raldafen.seal.fragment.ApplyfFragment;

import java.util.ArrayList;

/**
 * 我的申请记录
 */

public class MyApplyActivity extends BaseActivity {
    private ArrayList<Fragment> mFagments = new ArrayList<>();
    private Toolbar toolbar;
    private TabLayout Choice_tab;
    private MyTabFragmentAdapter mAdapter;
    /**
     * initTab replaces this four-entry array with a six-entry one before the adapter is built, so
     * these values never reach the tabs.
     */
    private String[] mTitles = {"全部", "待审批", "已通过", "已驳回"};
    private int mode = TabLayout.MODE_FIXED;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apply);
        // This must run after setContentView, because the view lookups in initviews need the
        // inflated layout.
        initviews();
    }

    private void initviews() {
        toolbar=(Toolbar) findViewById(R.id.toolbar);
        Choice_tab=(TabLayout) findViewById(R.id.tablayout);
        viewPager=(ViewPager) findViewById(R.id.view_pager);
        ImmersionBar.setTitleBar(this,toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initTab();
    }

    private void initTab() {
        // Each title sits at the same index as its page in mFagments: 全部 (All) with fFragment, 待审批
        // (pending) with aFragment, and so on until 已归还 (returned) with eFragment, so a new tab
        // needs an entry in both.
        mTitles = new String[]{"全部", "待审批", "已通过", "已驳回","待归还","已归还"};
        Bundle data = new Bundle();
        ApplyaFragment aFragment = new ApplyaFragment();
        ApplybFragment bFragment= new ApplybFragment();
        ApplydFragment dFragment = new ApplydFragment();
        ApplyeFragment eFragment= new ApplyeFragment();
        ApplycFragment cFragment = new ApplycFragment();
        ApplyfFragment fFragment= new ApplyfFragment();
        // Clearing first stops a repeated call from adding a second set of six pages after the
        // first.
        mFagments.clear();
        mFagments.add(fFragment);
        mFagments.add(aFragment);
        mFagments.add(bFragment);
        mFagments.add(cFragment);
        mFagments.add(dFragment);
        mFagments.add(eFragment);
        mAdapter = new MyTabFragmentAdapter(getSupportFragmentManager());
        mAdapter.setTitlesArr(mTitles);
        mAdapter.setFragments(mFagments);
        viewPager.setAdapter(mAdapter);
        Choice_tab.setupWithViewPager(viewPager);
        // MODE_FIXED gives all six tabs an equal share of the strip width, with no scrolling.
        Choice_tab.setTabMode(mode);
    }
}
