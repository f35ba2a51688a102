/*
 * Shows one device across three tabbed pages. onCreate reads the Device from the "device" intent
 * extra before initviews runs, because both the title and every page's arguments use it. initTab
 * gives each of the three fragments its own Bundle holding that same device. It then hands the
 * fragment list and the title array to MyTabFragmentAdapter, and TabLayout builds its tabs from
 * that adapter. The mTitles entries and the mFagments entries are matched by index.
 */
package com.raldafen.seal.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.raldafen.seal.R;
import com.raldafen.seal.adapter.MyTabFragmentAdapter;
import com.raldafen.seal.bean.Device;
import com.raldafen.seal.fragment.LeftFragement;
import com.raldafen.seal.fragment.MiddleFragement;
import com.raldafen.seal.fragment.RightFragment;

import java.util.ArrayList;

/**
 * 设备：开锁、用户、记录 三个页卡，均作用于传入的设备（extra "device"）
 */
public class DeviceActivity extends BaseActivity {
    private ArrayList<Fragment> mFagments = new ArrayList<>();
    private Toolbar toolbar;
    private TextView Title;
    private TabLayout Choice_tab;
    private MyTabFragmentAdapter mAdapter;
    /**
     * The titles are in page order: the first goes with LeftFragement, the second with
     * MiddleFragement, the third with RightFragment.
     */
    private String[] mTitles = {"开锁", "用户", "记录"};
    private ViewPager viewPager;
    private Device deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        // The intent must carry extras with a Device under "device". This has to run before
        // initviews, which reads deviceInfo for the title.
        deviceInfo = (Device) getIntent().getExtras().getSerializable("device");
        initviews();
    }

    private void initviews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Title = (TextView) findViewById(R.id.Title);
        Title.setText(deviceInfo.getEquipmentNewName());
        Choice_tab = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        initTab();
    }

    private void initTab() {
        // Each page reads the device from its arguments under "device".
        LeftFragement leftFragement = new LeftFragement();
        leftFragement.setArguments(deviceArgs());
        MiddleFragement middleFragement = new MiddleFragement();
        middleFragement.setArguments(deviceArgs());
        RightFragment rightFragment = new RightFragment();
        rightFragment.setArguments(deviceArgs());
        // Clearing first keeps the list at exactly three pages, even if initTab were to run again
        // on the same activity.
        mFagments.clear();
        mFagments.add(leftFragement);
        mFagments.add(middleFragement);
        mFagments.add(rightFragment);
        mAdapter = new MyTabFragmentAdapter(getSupportFragmentManager());
        mAdapter.setTitlesArr(mTitles);
        mAdapter.setFragments(mFagments);
        viewPager.setAdapter(mAdapter);
        // setupWithViewPager creates one tab per adapter page and takes the tab text from
        // getPageTitle, that is from mTitles.
        Choice_tab.setupWithViewPager(viewPager);
        Choice_tab.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * A new Bundle is built for each call, so no two fragments share one arguments object.
     */
    private Bundle deviceArgs() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", deviceInfo);
        return bundle;
    }
}
