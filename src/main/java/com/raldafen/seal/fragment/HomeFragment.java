/*
 * Home screen. initView wires six buttons to this fragment's onClick, which starts a different
 * activity for each button id, and fills a banner that auto-plays three images every 3000 ms.
 * isFastClick is a static helper: it compares the current time with the time of its previous call,
 * kept in a static field shared by all callers.
 */
package com.raldafen.seal.fragment;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGABannerUtil;

import com.gyf.barlibrary.ImmersionBar;
import com.raldafen.seal.R;
import com.raldafen.seal.activity.ApplyActivity;
import com.raldafen.seal.activity.ApplyFragmentActivity;
import com.raldafen.seal.activity.ApplyRecordActivity;
import com.raldafen.seal.activity.FileActivity;
import com.raldafen.seal.activity.MyApplyActivity;
import com.raldafen.seal.activity.MyApproveActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private Button mbtnMyApply;
    private Button mbtnMyApprove;
    private Button mbtnApply;
    private Button mbtnFile;
    private Button mbtnSeal;
    private Button mbtnLend;
    private BGABanner mContentBanner;
    /**
     * Two calls to isFastClick closer together than this many milliseconds make the second one
     * count as fast.
     */
    private static final int MIN_DELAY_TIME = 2000;  // 防止快速点击两次的间隔
    /**
     * Static, so one timestamp serves every caller. It starts at 0, so the first call always
     * returns false.
     */
    private static long lastClickTime;

    @Override
    protected void initView(View contentView) {
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(getActivity(), toolbar);
        mbtnMyApply = contentView.findViewById(R.id.btnMyApply);
        mbtnMyApply.setOnClickListener(this);
        mbtnMyApprove = contentView.findViewById(R.id.btnMyApprove);
        mbtnMyApprove.setOnClickListener(this);
        mbtnApply = contentView.findViewById(R.id.btnApply);
        mbtnApply.setOnClickListener(this);
        mbtnSeal = contentView.findViewById(R.id.btnSeal);
        mbtnSeal.setOnClickListener(this);
        mbtnFile = contentView.findViewById(R.id.btnFile);
        mbtnFile.setOnClickListener(this);
        mbtnLend = contentView.findViewById(R.id.btnLend);
        mbtnLend.setOnClickListener(this);

        mContentBanner = (BGABanner) contentView.findViewById(R.id.banner_guide_content);
        mContentBanner.setAutoPlayAble(true);
        mContentBanner.setAutoPlayInterval(3000);
        // The banner pages through the images in the order added, ic_webview_bg, then bg2, then
        // bg3, moving every 3000 ms.
        List<View> viewList = new ArrayList<>();
        final ImageView img = BGABannerUtil.getItemImageView(getContext(), R.mipmap.ic_webview_bg);
        final ImageView img2 = BGABannerUtil.getItemImageView(getContext(), R.mipmap.ic_webview_bg2);
        final ImageView img3 = BGABannerUtil.getItemImageView(getContext(), R.mipmap.ic_webview_bg3);
        viewList.add(img);
        viewList.add(img2);
        viewList.add(img3);
        mContentBanner.setData(viewList);

    }

    @Override
    public void onClick(View view){
        // Each of the six buttons maps to exactly one activity. A click from any other view id
        // falls through the switch and does nothing.
        switch (view.getId()){
            case R.id.btnMyApply:
                startActivity(new Intent(getActivity(), MyApplyActivity.class));
                break;
            case R.id.btnMyApprove:
                startActivity(new Intent(getActivity(), MyApproveActivity.class));
                break;
            case R.id.btnApply:

                startActivity(new Intent(getActivity(), ApplyFragmentActivity.class));
                break;
            case R.id.btnSeal:

                startActivity(new Intent(getActivity(), ApplyRecordActivity.class));
                break;
            case R.id.btnFile:
                startActivity(new Intent(getActivity(), FileActivity.class));
                break;
            case R.id.btnLend:
                startActivity(new Intent(getActivity(), ApplyActivity.class));
                break;
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * 是否是快速点击事件<br/>
     *
     * @return true:是，false:否
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // Example: calls at 10,000 ms and 11,500 ms differ by 1,500, which is below 2,000, so the
        // second returns true.
        boolean isFast = (currentTime - lastClickTime) < MIN_DELAY_TIME;
        // Updated on every call, fast or not. Taps 1,500 ms apart therefore keep returning true,
        // because each one measures only from the tap before.
        lastClickTime = currentTime;
        return isFast;
    }

}
