/*
 * The main tabbed screen, showing three fragments in a ViewPager: MessageFragment, TableFragment
 * and MineFragment, in that order. bindViews builds the pager and shows page 0. Each of the three
 * tab areas has a normal and a pressed pair of icon and label views.
 */
package com.raldafen.seal.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldafen.seal.R;
import com.raldafen.seal.adapter.MainViewPagerAdapter;
import com.raldafen.seal.fragment.MessageFragment;
import com.raldafen.seal.fragment.MineFragment;
import com.raldafen.seal.fragment.TableFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for the three tab areas, but its onClick body is empty.
 */
public class SealTakeActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout apply_take;
    private RelativeLayout apply_my;
    private RelativeLayout apply_approve;
    private TextView mTv_apply_press;
    private TextView mTv_apply_normal;
    private TextView mIv_apply_normal;
    private TextView mIv_apply_press;
    private TextView mTv_my_press;
    private TextView mTv_my_normal;
    private TextView mIv_my_normal;
    private TextView mIv_my_press;
    private TextView mTv_approve_press;
    private TextView mTv_approve_normal;
    private TextView mIv_approve_normal;
    private TextView mIv_approve_press;

    private ViewPager mViewPager;

    private MainViewPagerAdapter mAdapter;
    private List<Fragment> fragmentList;
    private RelativeLayout rlAddDevices;

    public long exitTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_take);
        bindViews();
    }
    /**
     * 数据的初始化
     */
    private void bindViews() {
        apply_take = (RelativeLayout) findViewById(R.id.apply_take);
        apply_take.setOnClickListener(this);
        apply_my = (RelativeLayout) findViewById(R.id.apply_my);
        apply_my.setOnClickListener(this);
        apply_approve = (RelativeLayout) findViewById(R.id.apply_approve);
        apply_approve.setOnClickListener(this);

        mIv_apply_press = (TextView) findViewById(R.id.iv_apply_press);
        mIv_apply_normal = (TextView) findViewById(R.id.iv_apply_normal);
        mTv_apply_normal = (TextView) findViewById(R.id.tv_apply_normal);
        mTv_apply_press = (TextView) findViewById(R.id.tv_apply_press);

        mIv_my_press = (TextView) findViewById(R.id.iv_my_press);
        mIv_my_normal = (TextView) findViewById(R.id.iv_my_normal);
        mTv_my_normal = (TextView) findViewById(R.id.tv_my_normal);
        mTv_my_press = (TextView) findViewById(R.id.tv_my_press);

        mIv_approve_press = (TextView) findViewById(R.id.iv_approve_press);
        mIv_approve_normal = (TextView) findViewById(R.id.iv_approve_normal);
        mTv_approve_normal = (TextView) findViewById(R.id.tv_approve_normal);
        mTv_approve_press = (TextView) findViewById(R.id.tv_approve_press);

        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        // The list order sets the page indexes: 0 is messages, 1 is the table and 2 is mine.
        // iconSeletor uses these indexes.
        fragmentList = new ArrayList<>();
        fragmentList.add(new MessageFragment());
        fragmentList.add(new TableFragment());
        fragmentList.add(new MineFragment());

        mAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(mAdapter);

        // All three callbacks in mListener are empty, so swiping changes the page and nothing
        // else.
        mViewPager.setOnPageChangeListener(mListener);//页卡切换监听
        iconSeletor(0);
    }
    private ViewPager.OnPageChangeListener mListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageSelected(int arg0) {
        }
    };
    /**
     * 切换到指定页卡
     * @param i 页卡下标
     */
    private void iconSeletor(int i) {
        // Passing false jumps to page i with no scroll animation.
        mViewPager.setCurrentItem(i, false);
    }
    private void setTransparency() {
        // Shows all three tabs as unselected: the normal icons are fully opaque at alpha 255. The
        // pressed icons are set to alpha 1, nearly invisible, and the pressed labels to a fully
        // transparent green (alpha 0), with the normal labels grey (153, 153, 153).
        mIv_apply_normal.getBackground().setAlpha(255);
        mIv_my_normal.getBackground().setAlpha(255);
        mIv_approve_normal.getBackground().setAlpha(255);
        mIv_apply_press.getBackground().setAlpha(1);
        mIv_my_press.getBackground().setAlpha(1);
        mIv_approve_press.getBackground().setAlpha(1);
        mTv_apply_normal.setTextColor(Color.argb(255, 153, 153, 153));
        mTv_my_normal.setTextColor(Color.argb(255, 153, 153, 153));
        mTv_approve_normal.setTextColor(Color.argb(255, 153, 153, 153));
        mTv_apply_press.setTextColor(Color.argb(0, 69, 192, 26));
        mTv_my_press.setTextColor(Color.argb(0, 69, 192, 26));
        mTv_approve_press.setTextColor(Color.argb(0, 69, 192, 26));
    }

    @Override
    public void onClick(View v) {
    }
}
