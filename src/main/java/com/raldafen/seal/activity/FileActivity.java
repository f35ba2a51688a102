/*
 * Shows a two-tab screen in which a TabLayout and a ViewPager share one MyTabFragmentAdapter
 * holding a FileaFragment page and a FilebFragment page. onCreate inflates the layout and calls
 * initviews, which finds the views, makes the toolbar's navigation button finish the activity, and
 * then runs initTab. initTab fills the adapter, attaches it to the pager, and links the tabs.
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
import com.raldafen.seal.fragment.FileaFragment;
import com.raldafen.seal.fragment.FilebFragment;

import java.util.ArrayList;

public class FileActivity extends BaseActivity {

    private ArrayList<Fragment> mFagments = new ArrayList<>();
    /**
     * The two titles are paired with the two fragments by index, so title 0 goes with
     * FileaFragment.
     */
    private String[] mTitles = new String[]{"未归档", "已归档"};//默认tab名
    private MyTabFragmentAdapter mAdapter;
    private int mode = TabLayout.MODE_FIXED;
    private TabLayout Choice_tab;
    private Toolbar toolbar;
    ViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        initviews();
    }

    private void initviews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Choice_tab = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        ImmersionBar.setTitleBar(FileActivity.this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initTab();
    }

    private void initTab() {
        Bundle bundle = new Bundle();
        // The order of the add calls below sets the tab order, with FileaFragment at position 0.
        FileaFragment fileaFragment = new FileaFragment();
        FilebFragment filebFragment = new FilebFragment();
        // Clearing first keeps the list at exactly two pages if initTab runs again.
        mFagments.clear();
        mFagments.add(fileaFragment);
        mFagments.add(filebFragment);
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
