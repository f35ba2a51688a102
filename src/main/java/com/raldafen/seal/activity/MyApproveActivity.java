/*
 * Lists approval records in tabbed pages. onCreate inflates activity_my_approve, and initviews
 * finds the toolbar, tab strip and pager and makes the back button finish the screen. initTab then
 * gives four Pending fragments and four titles to MyTabFragmentAdapter and links the tab strip to
 * the pager.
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
import com.raldafen.seal.fragment.PendingaFragement;
import com.raldafen.seal.fragment.PendingbFragement;
import com.raldafen.seal.fragment.PendingcFragement;
import com.raldafen.seal.fragment.PendingdFragement;

import java.util.ArrayList;

public class MyApproveActivity extends BaseActivity {
    private ArrayList<Fragment> mFagments = new ArrayList<>();
    private Toolbar toolbar;
    private TabLayout Choice_tab;
    private MyTabFragmentAdapter mAdapter;
    /**
     * initTab replaces these five titles, including 全部 (All), with four titles that leave it out,
     * so the screen shows four tabs.
     */
    private String[] mTitles = {"全部", "待审批", "已通过", "已驳回","抄送给我"};
    private int mode = TabLayout.MODE_FIXED;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_approve);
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
        // Titles match mFagments by index: 待审批 (pending) with PendingaFragement, 已通过 (approved)
        // with b, 已驳回 (rejected) with c, and 抄送给我 (copied to me) with d.
        mTitles = new String[]{"待审批", "已通过", "已驳回","抄送给我"};
        Bundle data = new Bundle();
        PendingaFragement aFragment = new PendingaFragement();
        PendingbFragement bFragment= new PendingbFragement();
        PendingcFragement cFragment= new PendingcFragement();
        PendingdFragement dFragment = new PendingdFragement();
        mFagments.clear();
        mFagments.add(aFragment);
        mFagments.add(bFragment);
        mFagments.add(cFragment);
        mFagments.add(dFragment);
        mAdapter = new MyTabFragmentAdapter(getSupportFragmentManager());
        mAdapter.setTitlesArr(mTitles);
        mAdapter.setFragments(mFagments);
        viewPager.setAdapter(mAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps tab taps and
        // swipes in step, so the adapter must be set on the pager just before this call.
        Choice_tab.setupWithViewPager(viewPager);
        // With four fixed tabs, each one takes a quarter of the strip width.
        Choice_tab.setTabMode(mode);
    }
}
