/*
 * Shows a paged list of records fetched from the server through OkHttpUtils.ApproveList. The list
 * reloads from page one whenever the screen resumes or is pulled down, and asks for the next page
 * on pull-up. Network callbacks run off the UI thread, so they wrap the parsed
 * ResponseApplyListBean in a Message and post it to mHandler, which updates the shared applyList,
 * the empty-state label and the adapter on the main thread. page is the shared cursor: onResume
 * and onRefresh reset it to 1, onLoadmore increments it, and a failed request decrements it.
 * Leaving by the toolbar or the back key returns result code 3 with extra "result" = "1".
 */
package com.raldafen.seal.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gyf.barlibrary.ImmersionBar;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.raldafen.seal.R;
import com.raldafen.seal.adapter.ApplyListAdapter;
import com.raldafen.seal.bean.Apply;
import com.raldafen.seal.bean.ApplyList;
import com.raldafen.seal.bean.ResponseApplyListBean;
import com.raldafen.seal.bean.ResponseOrderBean;
import com.raldafen.seal.utils.L;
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

public class MessageApproveActivity extends BaseActivity implements OnRefreshLoadmoreListener {

    private Toolbar toolbar;
    private RecyclerView rVLog;
    private DividerItemDecoration dividerItemDecoration;
    private ApplyListAdapter adapter1;
    private QMUITipDialog tipDialog;

    /**
     * The same list instance is handed to ApplyListAdapter in initData, so it is changed in place
     * and followed by notifyDataSetChanged rather than replaced.
     */
    private List<Apply> applyList = new ArrayList<>();

    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;

    private TextView noData;

    /**
     * One-based page number sent with each request; the handler also reads it to decide whether
     * the returned page is within range.
     */
    private int page = 1;
    /**
     * Reread from shared preferences in each onResume, so a token saved elsewhere is picked up
     * before the first request; null if none is stored.
     */
    private String token;

    private List<com.raldafen.seal.bean.Message> messageList = new ArrayList<>();

    /**
     * Built with the no-arg constructor on the thread that creates the activity, so handleMessage
     * runs on the main thread and may touch views. Message codes: 2 carries a list result in the
     * "result" extra, 105 dismisses the tip dialog, and 10 reports a failed request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ResponseOrderBean responseOrderBean = (ResponseOrderBean) msg.getData().getSerializable("result");
                if (responseOrderBean.getStatusCode() == 0) {
                    Gson gs = new GsonBuilder().disableHtmlEscaping().create();
                    Log.e("", "=json:" + responseOrderBean.getResult().getEmployName());
                }
            }
            if (msg.what == 2) {
                ResponseApplyListBean responseApplyListBean = (ResponseApplyListBean) msg.getData().getSerializable("result");
                // A non-zero status code leaves the list and views untouched.
                if (responseApplyListBean.getStatusCode() == 0) {
                    ApplyList applyList1 = responseApplyListBean.getResult();
                    if (applyList1.getTotal() > 0) {
                        // Rows are appended only while the requested page is within the page
                        // count; e.g. with pages = 3 and a load-more that raised page to 4,
                        // nothing is added but the existing rows stay.
                        if (page <= applyList1.getPages()) {
                            List<Apply> applyList2 = applyList1.getList();
                            if (applyList2.size() > 0) {
                                applyList.addAll(applyList2);
                            }
                        }
                        noData.setVisibility(View.GONE);
                        adapter1.notifyDataSetChanged();
                        // The dialog is dismissed 1700 ms later through message 105 rather than at
                        // once.
                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    } else {
                        // A total of zero empties the list and shows the no-data label instead.
                        applyList.clear();
                        noData.setVisibility(View.VISIBLE);
                        adapter1.notifyDataSetChanged();
                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    }
                }
            }

            if (msg.what == 105) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            }
            // This undoes the increment made by onLoadmore, so the next pull-up asks for the same
            // page again; the toast reports a connection timeout.
            if (msg.what == 10) {
                page--;
                ToastUtils.showToast(MessageApproveActivity.this, "连接超时");
            }
        }
    };


    /**
     * Runs after onCreate, so adapter1 already exists; every return to the screen discards loaded
     * rows and starts again from page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        token = SharePreUtils.getString(this, "token", null);
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page = 1;
        ApproveList("");
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        L.e("审核消息上拉加载回调" + page);
        page++;
        ApproveList("");
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        L.e("审核消息下拉刷新回调");
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page = 1;
        ApproveList("");
        refreshLayout.finishRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_approve);
        // initViews must run first because initData attaches the adapter to rVLog, which initViews
        // looks up.
        initViews();
        initData();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //透明状态栏
        ImmersionBar.setTitleBar(this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("result", "1");
                setResult(3, intent);
                finish();
            }
        });

        noData = (TextView) findViewById(R.id.noData);
        noData.setVisibility(View.VISIBLE);

        rVLog = (RecyclerView) findViewById(R.id.recyclerView);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        mRefreshLayout.setOnRefreshLoadmoreListener(this);

        // Random offset below 7*24*60*60*1000 = 604,800,000 ms, so the header's last-update time
        // falls somewhere in the past seven days.
        int time = new Random().nextInt(7 * 24 * 60 * 60 * 1000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);

        // When the progress view holds a LayerDrawable, only its first layer is kept.
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

    }


    private void initData() {
        dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter1 = new ApplyListAdapter(this, applyList, 1);
        rVLog.setLayoutManager(layoutManager);
        rVLog.setAdapter(adapter1);

        // Tapping a row opens OrderApproveActivity with the tapped Apply under "apply" and 0 under
        // "show".
        adapter1.setOnItemClickListener(new ApplyListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Apply apply) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("apply", apply);
                bundle.putSerializable("show", 0);
                Intent intent = new Intent(MessageApproveActivity.this, OrderApproveActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 审核列表
     */
    private void ApproveList(String checkResult) {
        // Sends the current page as text (page 2 becomes "2") together with the fixed values "1",
        // "1" and "5" and the given checkResult; every caller in this class passes an empty
        // string.
        OkHttpUtils.getInstance().ApproveList(token, "1", checkResult,"1", "" + page, "5", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a string once, and that one string is both logged and
                // parsed.
                String res = response.body().string();
                Log.e("", "成功:" + res);
                ResponseApplyListBean responseBean = ParseJson.getReply(new Gson(), response, res, ResponseApplyListBean.class);
                // A reply that ParseJson cannot turn into a bean goes through onFailure, so it
                // sends message 10 and rolls page back just like a network error.
                if (responseBean == null) {
                    onFailure(call, new IOException(res));
                    return;
                }
                // Handing the bean over in a Message moves the UI work from the OkHttp callback
                // thread to mHandler.
                android.os.Message message = android.os.Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", responseBean);
                message.what = 2;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }


        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen with result code 3 and "result" = "1", the same as the toolbar
        // arrow, and returns false instead of passing the key on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("result", "1");
            setResult(3, intent);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
