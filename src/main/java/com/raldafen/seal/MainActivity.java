/*
 * Hosts three fragments in a ViewPager with a bottom bar of three tab views, and keeps the
 * highlighted tab in step with the visible page. Tapping a tab calls iconSeletor, which moves the
 * pager without animation. The pager's page-selected callback then calls selectTab, which first
 * resets every tab through setTransparency and then highlights one. The fragment list, the cases
 * in selectTab and the cases in onClick all use the same indexes 0, 1 and 2. Back presses go
 * through exit, which uses exitTime to require a second press within 2000 ms.
 */
package com.raldafen.seal;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldafen.seal.activity.BaseActivity;
import com.raldafen.seal.adapter.MainViewPagerAdapter;
import com.raldafen.seal.fragment.HomeFragment;
import com.raldafen.seal.fragment.MessageFragment;
import com.raldafen.seal.fragment.MineFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：首页、消息、我的 三个页卡
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The three tab containers are the only views that take clicks; onClick maps each one to a
     * page index.
     */
    private RelativeLayout tab_home;
    private RelativeLayout tab_message;
    private RelativeLayout tab_mine;
    /**
     * Each tab has four views: a normal icon, a pressed icon, a normal label and a pressed label.
     * Switching changes only their background alpha and text colour, never their visibility.
     */
    private TextView mIv_home_normal;
    private TextView mIv_home_press;
    private TextView mTv_home_normal;
    private TextView mTv_home_press;
    private TextView mIv_message_normal;
    private TextView mIv_message_press;
    private TextView mTv_message_normal;
    private TextView mTv_message_press;
    private TextView mIv_mine_normal;
    private TextView mIv_mine_press;
    private TextView mTv_mine_normal;
    private TextView mTv_mine_press;

    /**
     * Page changes come from swipes as well as tab taps, so the bar is updated from the pager's
     * callback rather than from onClick.
     */
    private ViewPager mViewPager;

    private MainViewPagerAdapter mAdapter;
    /**
     * Filled once in bindViews and handed to the adapter.
     */
    private List<Fragment> fragmentList;

    //判断退出应用程序的时间
    public long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindViews();
    }

    /**
     * 数据的初始化
     */
    private void bindViews() {
        tab_home = (RelativeLayout) findViewById(R.id.tab_home);
        tab_home.setOnClickListener(this);
        tab_message = (RelativeLayout) findViewById(R.id.tab_message);
        tab_message.setOnClickListener(this);
        tab_mine = (RelativeLayout) findViewById(R.id.tab_mine);
        tab_mine.setOnClickListener(this);

        mIv_home_normal = (TextView) findViewById(R.id.iv_home_normal);
        mIv_home_press = (TextView) findViewById(R.id.iv_home_press);
        mTv_home_normal = (TextView) findViewById(R.id.tv_home_normal);
        mTv_home_press = (TextView) findViewById(R.id.tv_home_press);

        mIv_message_normal = (TextView) findViewById(R.id.iv_message_normal);
        mIv_message_press = (TextView) findViewById(R.id.iv_message_press);
        mTv_message_normal = (TextView) findViewById(R.id.tv_message_normal);
        mTv_message_press = (TextView) findViewById(R.id.tv_message_press);

        mIv_mine_normal = (TextView) findViewById(R.id.iv_mine_normal);
        mIv_mine_press = (TextView) findViewById(R.id.iv_mine_press);
        mTv_mine_normal = (TextView) findViewById(R.id.tv_mine_normal);
        mTv_mine_press = (TextView) findViewById(R.id.tv_mine_press);

        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        // The insertion order fixes the page indexes that iconSeletor and the tabs refer to.
        fragmentList = new ArrayList<>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new MessageFragment());
        fragmentList.add(new MineFragment());

        mAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(mAdapter);

        // The listener must be attached before anything relies on selectTab being called for a
        // page change.
        mViewPager.addOnPageChangeListener(mListener);//页卡切换监听
        iconSeletor(0);
        // selectTab(0) is called directly, so the bar gets its first highlight without depending
        // on a page-change callback.
        selectTab(0);
    }

    /**
     * Only onPageSelected does anything. Because both swipes and tab taps end here, this is the
     * single place where the bar follows the page.
     */
    private ViewPager.OnPageChangeListener mListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            selectTab(arg0);
        }
    };

    /**
     * 切换到指定页卡
     * @param i 页卡下标
     */
    private void iconSeletor(int i) {
        // Passing false jumps straight to the page without the scroll animation.
        mViewPager.setCurrentItem(i, false);
    }

    /**
     * Shows tab i in its pressed look: pressed icon opaque and pressed label green, the normal
     * label of that tab hidden.
     */
    private void selectTab(int i) {
        // The reset must come first; otherwise the tab that was highlighted before would stay
        // highlighted next to the new one.
        setTransparency();
        // An index outside 0 to 2 falls through every case and leaves all tabs in their unselected
        // look.
        switch (i) {
            case 0:
                // The alpha is set on the background drawable, so the icon image is shown through
                // the background rather than through the view's content.
                mIv_home_press.getBackground().setAlpha(255);
                mTv_home_normal.setTextColor(Color.argb(0, 153, 153, 153));
                mTv_home_press.setTextColor(Color.argb(255, 69, 192, 26));
                break;
            case 1:
                mIv_message_press.getBackground().setAlpha(255);
                mTv_message_normal.setTextColor(Color.argb(0, 153, 153, 153));
                mTv_message_press.setTextColor(Color.argb(255, 69, 192, 26));
                break;
            case 2:
                mIv_mine_press.getBackground().setAlpha(255);
                mTv_mine_normal.setTextColor(Color.argb(0, 153, 153, 153));
                mTv_mine_press.setTextColor(Color.argb(255, 69, 192, 26));
                break;
        }
    }

    /**
     * Puts every tab in its unselected look: normal icons fully opaque and pressed icons at alpha
     * 1 of 255. Normal labels are grey (153, 153, 153) and pressed labels fully transparent.
     */
    private void setTransparency() {
        // The normal icons stay opaque even on the selected tab; only the pressed icon above them
        // changes alpha.
        mIv_home_normal.getBackground().setAlpha(255);
        mIv_message_normal.getBackground().setAlpha(255);
        mIv_mine_normal.getBackground().setAlpha(255);
        mIv_home_press.getBackground().setAlpha(1);
        mIv_message_press.getBackground().setAlpha(1);
        mIv_mine_press.getBackground().setAlpha(1);
        mTv_home_normal.setTextColor(Color.argb(255, 153, 153, 153));
        mTv_message_normal.setTextColor(Color.argb(255, 153, 153, 153));
        mTv_mine_normal.setTextColor(Color.argb(255, 153, 153, 153));
        mTv_home_press.setTextColor(Color.argb(0, 69, 192, 26));
        mTv_message_press.setTextColor(Color.argb(0, 69, 192, 26));
        mTv_mine_press.setTextColor(Color.argb(0, 69, 192, 26));
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.tab_home:
                iconSeletor(0);
                break;
            case R.id.tab_message:
                iconSeletor(1);
                break;
            case R.id.tab_mine:
                iconSeletor(2);
                break;
        }
    }

    /**
     * 连按两次退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For back, super.onKeyDown is skipped, so the default back handling does not finish the
        // activity and exit alone decides. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Example: the first press happens with exitTime at 0, so the difference is far above 2000;
     * the toast shows and exitTime becomes the press time t. A press at t+1500 is within 2000 and
     * calls finishAffinity. A press at t+2500 shows the toast again and restarts the window.
     */
    public void exit() {
        // Two back presses within 2000 ms leave the app. The screens below this one (the login
        // screen that started it) are closed too, so the app really exits.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finishAffinity();
        }
    }
}
