/*
 * Shows the log entries of one device, the Device passed under "device", in a list that has
 * pull-to-refresh but no load-more. onResume and onRefresh both call logList. Its OkHttp callback
 * hands the parsed ResponseBean to mHandler as what 1, or posts what 10 when the request fails.
 * mHandler rewrites and parses the log JSON, replaces the contents of logInfos, which adapter1
 * displays, and shows a short success or empty tip that a delayed what 105 later closes.
 */
package com.raldafen.seal.fragment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.raldafen.seal.R;
import com.raldafen.seal.adapter.LogListAdapter;
import com.raldafen.seal.bean.Device;
import com.raldafen.seal.bean.LogBean;
import com.raldafen.seal.bean.LogList;
import com.raldafen.seal.bean.ResponseBean;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.ParseJson;
import com.raldafen.seal.utils.SharePreUtils;
import com.raldafen.seal.utils.ToastUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 日志记录
 */
public class RightFragment extends BaseFragment implements OnRefreshLoadmoreListener {
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private DividerItemDecoration dividerItemDecoration;
    private RecyclerView rVLog;
    private RefreshLayout mRefreshLayout;
    private QMUITipDialog tipDialog;
    private String token;
    /**
     * Read from the fragment arguments on each resume; logList takes the equipment id and the
     * admin flag from it.
     */
    private Device deviceInfo;
    private LogListAdapter adapter1;
    /**
     * Rows shown by adapter1; each successful reply that has entries replaces the whole contents
     * instead of adding to them.
     */
    private List<LogBean> logInfos = new ArrayList<LogBean>();

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Load-more is turned off in initView, so this only closes the footer.
        mRefreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // mHandler ends the refresh spinner once it handles the reply or the failure.
        logList();
    }




    @Override
    protected void initView(View rootView) {
        rVLog = (RecyclerView) rootView.findViewById(R.id.logrecyclerView);
        mRefreshLayout = (RefreshLayout) rootView.findViewById(R.id.logrefreshLayout);
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
        // Random offset below 604800000 ms (seven days), so the header shows a last-update time
        // within the past week; for example i = 7200000 shows two hours ago.
        int i = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - i));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

    }

    @Override
    protected void initData() {
        dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter1 = new LogListAdapter(getActivity(), logInfos);
        rVLog.setLayoutManager(linearLayoutManager);
        // Unlike the pending list, this list also adds the vertical divider decoration.
        rVLog.addItemDecoration(dividerItemDecoration);
        rVLog.setAdapter(adapter1);


    }
    @Override
    public void onResume() {
        super.onResume();

        token = SharePreUtils.getString(getContext(), "token",null);
        // The fragment must be given arguments with a Device under "device": with no arguments
        // this line throws, and a missing entry leaves deviceInfo null for logList.
        deviceInfo = (Device) getArguments().getSerializable("device");
        logList();
    }


    @Override
    protected int setLayoutId() {
        return R.layout.right_fragment;
    }

    /**
     * what 1 carries the log response, 10 a failed request, and 105 dismisses the tip 1.7 s after
     * it was shown. A reply that arrives after the fragment has left its activity is dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            if (msg.what == 1) {
                ResponseBean result = (ResponseBean) msg.getData().getSerializable("result");
                if(result.getStatusCode()==0) {
                // Before parsing, every ASCII colon in the result text becomes a full-width colon
                // and every slash is removed, so "a/b:1" turns into "ab：1".
                LogList listInfo = new Gson().fromJson(result.getResult().toString().replaceAll(":", "：").replace("/", ""), LogList.class);
                    if(listInfo.getTotal()>0){
                        List<LogBean> dataList = listInfo.getList();
                        // A positive total with an empty list changes nothing: the rows, the tip
                        // and the spinner stay as they were.
                        if(dataList.size()>0){
                            mRefreshLayout.finishRefresh();
                            logInfos.clear();
                            logInfos.addAll(dataList);
                            adapter1.notifyDataSetChanged();
                            // Any tip still on screen is closed first, so only the new tip is
                            // visible.
                            if (tipDialog != null) {
                                tipDialog.dismiss();
                            }
                            tipDialog = new QMUITipDialog.Builder(getActivity())
                                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                                    .setTipWord("刷新成功")
                                    .create();
                            tipDialog.show();
                            mHandler.sendEmptyMessageDelayed(105, 1700);
                        }
                    }else{
                        // A total of zero clears the rows and shows the fail-style tip "暂无日志" in
                        // place of the success tip.
                        mRefreshLayout.finishRefresh();
                        logInfos.clear();
                        adapter1.notifyDataSetChanged();
                        if (tipDialog != null) {
                            tipDialog.dismiss();
                        }
                        tipDialog = new QMUITipDialog.Builder(getActivity())
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                .setTipWord("暂无日志")
                                .create();
                        tipDialog.show();
                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    }

                }
            }

            if(msg.what==105){
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            }
            if(msg.what==10){
                // Ends the refresh spinner after a failed pull; getContext() is not null here
                // because isAdded was checked above.
                mRefreshLayout.finishRefresh();
                ToastUtils.showToast(getContext(),"连接超时");
            }
        }

    };

    private void logList() {

        // The time window starts at a fixed date and ends now.
        OkHttpUtils.getInstance().logList(token, String.valueOf(deviceInfo.getEquipmentId()), String.valueOf(deviceInfo.getEquipmentIsadmin()), "1", "", "1", "100", "2020-01-01 00:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();


                Log.e("", "logList成功:" + res);
                ResponseBean bean = ParseJson.getReply(new Gson(), response, res, ResponseBean.class);
                // When ParseJson.getReply returns null, the call goes to onFailure, which ends the
                // spinner and shows the timeout toast as for a network error.
                if (bean == null) {
                    onFailure(call, new IOException(res));
                    return;
                }
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putSerializable("result", bean);
                msg.what =1;
                msg.setData(b);
                mHandler.sendMessage(msg);

            }
        });
    }






}
