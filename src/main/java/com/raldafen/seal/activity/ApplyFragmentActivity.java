/*
 * Shows a tabbed screen in which a TabLayout and a ViewPager share one MyTabFragmentAdapter
 * holding a Table2Fragment page and a TableFragment page. onCreate inflates the layout and calls
 * initviews, which finds the views, makes the toolbar's navigation button finish the activity, and
 * then calls initTab. initTab puts the titles and fragments into the adapter, attaches the adapter
 * to the pager, and links the tabs to the pager.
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
import com.raldafen.seal.fragment.Table2Fragment;
import com.raldafen.seal.fragment.TableFragment;

import java.util.ArrayList;

public class ApplyFragmentActivity extends BaseActivity {

    private ArrayList<Fragment> mFagments = new ArrayList<>();
    /**
     * These three titles are never shown, because initTab replaces the array with two titles
     * before the adapter reads it.
     */
    private String[] mTitles = new String[]{"待审批", "已通过", "已驳回"};//默认tab名
    private MyTabFragmentAdapter mAdapter;
    private int mode = TabLayout.MODE_FIXED;
    private TabLayout Choice_tab;
    private Toolbar toolbar;
    ViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_fragment);
        initviews();
    }

    private void initviews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Choice_tab = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        ImmersionBar.setTitleBar(ApplyFragmentActivity.this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initTab();
    }
    private void initTab() {
        // The two titles are paired with the fragments by index, so title 0 goes with
        // Table2Fragment.
        mTitles = new String[]{"文件申请","印章申请"};
        Bundle bundle = new Bundle();
        Table2Fragment table2Fragment = new Table2Fragment();
        TableFragment tableFragment = new TableFragment();
        // Clearing first keeps the list at exactly two pages if initTab runs again.
        mFagments.clear();
        mFagments.add(table2Fragment);
        mFagments.add(tableFragment);
        mAdapter = new MyTabFragmentAdapter(getSupportFragmentManager());
        mAdapter.setTitlesArr(mTitles);
        mAdapter.setFragments(mFagments);
        viewPager.setAdapter(mAdapter);
        // setupWithViewPager builds its tabs from the pager's adapter, so it has to come after
        // setAdapter.
        Choice_tab.setupWithViewPager(viewPager);
        Choice_tab.setTabMode(mode);
    }
}
