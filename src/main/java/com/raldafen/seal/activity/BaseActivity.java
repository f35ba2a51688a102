/*
 * Base class for the app's activities. onCreate locks the screen to portrait, sets up
 * ImmersionBar, and on EMUI 3.1 registers an observer on the navigation-bar setting; onDestroy
 * releases both. A NetworkChangeReceiver is registered in onResume and unregistered in onPause, so
 * the two calls stay paired. Subclasses also get a single shared loading dialog and a static
 * fast-click check.
 */
package com.raldafen.seal.activity;

import android.app.Dialog;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.gyf.barlibrary.ImmersionBar;
import com.gyf.barlibrary.OSUtils;
import com.raldafen.seal.dialog.LoadingDialog;
import com.raldafen.seal.service.NetworkChangeReceiver;

/**
 * 基类
 */

public class BaseActivity extends AppCompatActivity {
    private Dialog dialog;
    public ImmersionBar mImmersionBar;
    private NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    private static final String NAVIGATIONBAR_IS_MIN = "navigationbar_is_min";
    /**
     * This field is static, so all activities share one click clock: a tap on one screen affects
     * the check on the next.
     */
    private static long lastClickTime;
    /**
     * 两次点击按钮之间的点击间隔不能少于2000毫秒
     */
    private static final int MIN_DELAY_TIME = 2000;

    /**
     * 判断是否双击
     */
    public static boolean isFastClick(){
        // The check returns true when less than 2000 ms have passed since the previous call.
        // lastClickTime is updated even on a rejected call. For example, calls at t and t+500
        // return false then true; after that, taps every 1500 ms keep returning true.
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = false;
        }
        lastClickTime = currentClickTime;
        return flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //锁定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initImmersionBar();
        if (OSUtils.isEMUI3_1()) {
            this.getContentResolver().registerContentObserver(Settings.System.getUriFor(NAVIGATIONBAR_IS_MIN),
                    true, mNavigationStatusObserver);
        }

    }

    protected void showDialog(){
        // Only one loading dialog exists at a time. closeDialog sets the field back to null so the
        // next showDialog builds a fresh one.
        if (dialog==null) {
            dialog = LoadingDialog.createLoadingDialog(BaseActivity.this, "开锁中...");
            dialog.show();
        }
    }

    protected void closeDialog(){
        if (dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means the receiver only listens while the
        // activity is in the foreground.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkChangeReceiver);
    }

    private void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImmersionBar.destroy();
        if (OSUtils.isEMUI3_1()) {
            this.getContentResolver().unregisterContentObserver(mNavigationStatusObserver);
        }

    }

    private ContentObserver mNavigationStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // When the setting is missing, the default 0 selects the branch that shows the
            // navigation bar.
            int navigationBarIsMin = Settings.System.getInt(BaseActivity.this.getContentResolver(),
                    NAVIGATIONBAR_IS_MIN, 0);
            if (navigationBarIsMin == 1) {
                //导航键隐藏了
                mImmersionBar.transparentNavigationBar().init();
            } else {
                //导航键显示了
                mImmersionBar.navigationBarColor(android.R.color.black)
                        .fullScreen(false)
                        .init();
            }
        }
    };
}
