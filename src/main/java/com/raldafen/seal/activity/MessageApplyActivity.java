/*
 * Shows the user's applications as a paged list from the server, with pull-to-refresh and pull-up
 * loading. Each request passes the stored token and the current page number to
 * OkHttpUtils.ApplyList. The callback parses the reply on the worker thread and posts it to
 * mHandler as message 2. The handler appends the items to applyList, which ApplyListAdapter
 * shares, and a failure (message 10) moves the page number back. onResume, onRefresh and
 * onLoadmore set the page and the list contents before each request. Leaving by back or by the
 * toolbar returns result code 3 with extra "result" set to "1".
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
import okhttp3.Response;

/**
 * 申请信息
 */
public class MessageApplyActivity extends BaseActivity implements OnRefreshLoadmoreListener {

    private Toolbar toolbar;
    private RecyclerView rVLog;
    private DividerItemDecoration dividerItemDecoration;
    /**
     * Shared by reference with adapter1, so changes here must be followed by notifyDataSetChanged
     * to show up.
     */
    private List<Apply> applyList = new ArrayList<>();
    private ApplyListAdapter adapter1;
    private String token;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    /**
     * The 1-based page number sent with the next request.
     */
    private int page = 1;
    private TextView Title, noData;
    private QMUITipDialog tipDialog;

    /**
     * 重写返回键监听，返回结果并关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back press returns the same result code and extra as the toolbar arrow before closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", "1");
            setResult(3, returnIntent);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }



    private List<com.raldafen.seal.bean.Message> messageList = new ArrayList<>();

    /**
     * Runs on the main thread and receives the parsed replies that the network callbacks post.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message 1 reply with status 0 only logs the employ name; no view is changed.
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                ResponseOrderBean result = (ResponseOrderBean) bundle.getSerializable("result");
                int statusCode = result.getStatusCode();
                if (statusCode == 0) {
                    new GsonBuilder().disableHtmlEscaping().create();
                    Log.e("", "=json:" + result.getResult().getEmployName());
                }

            }
            if (msg.what == 2) {
                Bundle bundle = msg.getData();
                ResponseApplyListBean result = (ResponseApplyListBean) bundle.getSerializable("result");
                int statusCode = result.getStatusCode();
                if (statusCode == 0) {
                    ApplyList applyList1 = result.getResult();
                    if (applyList1.getTotal() > 0) {
                        // Items are appended only while the requested page is within the server's
                        // page count; a load-more past the last page appends nothing but still
                        // refreshes the view.
                        if (page <= applyList1.getPages()) {
                            List<Apply> list = applyList1.getList();
                            if (list.size() > 0) {

                                applyList.addAll(list);

                            }
                        }

                        noData.setVisibility(View.GONE);
                        adapter1.notifyDataSetChanged();
                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    } else {
                        // A total of zero empties the list and shows the no-data label.
                        applyList.clear();
                        noData.setVisibility(View.VISIBLE);
                        adapter1.notifyDataSetChanged();
                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    }

                }


            }
            // Sent 1.7 seconds after a list update, so a tip dialog, if one is set, stays visible
            // briefly before closing.
            if (msg.what == 105) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            }
            // Undoes the increment from onLoadmore. Example: loading page 3 fails, so page returns
            // to 2, and the next pull requests page 3 again.
            if (msg.what == 10) {
                page--;
                ToastUtils.showToast(MessageApplyActivity.this, "连接超时");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so adapter1 already exists. Each return to the screen re-reads the
        // token and reloads from page 1.
        token = SharePreUtils.getString(this, "token", null);
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page = 1;
        ApplyList("");
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        L.e("申请消息上拉加载回调" + page);
        // The page is advanced before the request; the failure handler steps it back.
        page++;
        ApplyList("");
        // The loading indicators are closed right away instead of waiting for the reply.
        refreshlayout.finishLoadmore();
        refreshlayout.finishRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        L.e("申请消息下拉刷新回调");

        // The list is emptied first, so the page-1 reply replaces the items instead of adding to
        // them.
        applyList.clear();
        adapter1.notifyDataSetChanged();

        page = 1;
        ApplyList("");

        refreshlayout.finishRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_apply);
        initViews();
        initData();
    }

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", "1");
                setResult(3, returnIntent);
                finish();
            }
        });

        Title = (TextView) findViewById(R.id.Title);

        noData = (TextView) findViewById(R.id.noData);
        noData.setVisibility(View.VISIBLE);

        rVLog = (RecyclerView) findViewById(R.id.recyclerView);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
        // A random offset of up to one week (7 × 24 × 3600 × 1000 = 604,800,000 ms) is subtracted
        // from now to give the header's "last updated" time.
        int second = new Random().nextInt(60 * 60 * 1000 * 24 * 7);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - second));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // If the progress image is layered, only its first layer is kept.
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
    }


    private void initData() {

        dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Binds the adapter to the shared applyList.
        adapter1 = new ApplyListAdapter(this, applyList, 0);
        rVLog.setLayoutManager(mLayoutManager);
        rVLog.setAdapter(adapter1);

        // Tapping a row opens OrderInfoActivity with the Apply object passed as a serializable
        // extra.
        adapter1.setOnItemClickListener(new ApplyListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Apply apply) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("apply", apply);
                Intent intent = new Intent(MessageApplyActivity.this, OrderInfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });


    }

    private void ApplyList(String status) {
        // The page travels as a string. The fixed "4" is the fourth argument of ApplyList, and
        // status is passed through unchanged.
        OkHttpUtils.getInstance().ApplyList(token, status, String.valueOf(page), "4", new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                Log.e("", "成功:" + data);
                Gson gson = new Gson();
                ResponseApplyListBean responseInfoBean = ParseJson.getReply(gson, response, data, ResponseApplyListBean.class);
                // An unparsable reply is routed into onFailure, so it rolls back the page number
                // like a network error.
                if (responseInfoBean == null) {
                    onFailure(call, new IOException(data));
                    return;
                }
                // The parsed bean goes to the main thread in a Bundle so the handler can update
                // the list and adapter there.
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", responseInfoBean);
                msg.what = 2;
                msg.setData(bundle);
                mHandler.sendMessage(msg);

            }
        });
    }
}
