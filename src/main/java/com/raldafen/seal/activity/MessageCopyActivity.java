/*
 * Lists records fetched page by page from the server through OkHttpUtils.ApproveList, with the
 * list type argument set to "2", and opens a detail screen for a tapped row. Pull-down and each
 * onResume restart from page one, and pull-up requests the next page. OkHttp callbacks post their
 * parsed ResponseApplyListBean to mHandler, which updates applyList, the no-data label and the
 * adapter on the main thread. The page field is shared across these paths: it is reset to 1 on
 * refresh, incremented on load-more and decremented when a request fails. Closing the screen
 * returns result code 3 with "result" = "1".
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

public class MessageCopyActivity extends BaseActivity implements OnRefreshLoadmoreListener {

    private Toolbar toolbar;
    private RecyclerView rVLog;
    private DividerItemDecoration dividerItemDecoration;
    private ApplyListAdapter adapter1;
    private QMUITipDialog tipDialog;

    /**
     * Backing list for the adapter; it is cleared and appended to in place, never reassigned, so
     * the adapter keeps seeing it.
     */
    private List<Apply> applyList = new ArrayList<>();

    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;

    private TextView noData;

    /**
     * Current one-based page; the handler compares it with the server's page count before
     * appending rows.
     */
    private int page = 1;
    /**
     * Loaded from shared preferences on every onResume, before the request that uses it; null when
     * nothing is stored.
     */
    private String token;


    /**
     * The default constructor binds the handler to the creating thread's looper, which here is the
     * main thread, so view updates from network results are done in handleMessage. Code 2 holds a
     * list reply, 105 closes the tip dialog, and 10 signals a failed request.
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
                // Only status code 0 changes anything; other codes are ignored.
                if (responseApplyListBean.getStatusCode() == 0) {
                    ApplyList applyList1 = responseApplyListBean.getResult();
                    if (applyList1.getTotal() > 0) {
                        // A page past the reported count adds nothing: if pages is 2 and page has
                        // reached 3, the current rows stay as they are.
                        if (page <= applyList1.getPages()) {
                            List<Apply> applyList2 = applyList1.getList();
                            if (applyList2.size() > 0) {
                                applyList.addAll(applyList2);
                            }
                        }
                        noData.setVisibility(View.GONE);
                        adapter1.notifyDataSetChanged();
                        // Delays the dialog dismissal by 1700 ms through message 105.
                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    } else {
                        // When the server reports no records at all, the rows are cleared and the
                        // no-data label is shown.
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
            if (msg.what == 10) {
                // Rolls back the page increment from a load-more so the same page is requested
                // next time; the toast tells the user the connection timed out.
                page--;
                ToastUtils.showToast(MessageCopyActivity.this, "连接超时");
            }


        }
    };


    /**
     * onCreate has already built adapter1, so clearing and notifying is safe here; the list is
     * rebuilt from page 1 each time the screen comes back.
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
        L.e("抄送消息上拉加载回调" + page);
        page++;
        ApproveList("");
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        L.e("抄送消息下拉刷新回调");
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page = 1;
        ApproveList("");
        refreshLayout.finishRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_copy);
        // Order matters: initViews finds rVLog, which initData then gives its layout manager and
        // adapter.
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

        // Picks an offset under 604,800,000 ms (seven days), so the header shows a last-update
        // time within the past week.
        int time = new Random().nextInt(7 * 24 * 60 * 60 * 1000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);

        // A LayerDrawable progress image is reduced to its first layer.
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

    }


    private void initData() {
        dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter1 = new ApplyListAdapter(this, applyList, 2);
        rVLog.setLayoutManager(layoutManager);
        rVLog.setAdapter(adapter1);

        // A tapped row opens OrderInfoActivity with that Apply under the "apply" extra.
        adapter1.setOnItemClickListener(new ApplyListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Apply apply) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("apply", apply);
                Intent intent = new Intent(MessageCopyActivity.this, OrderInfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 审核列表
     */
    private void ApproveList(String checkResult) {
        // The page is sent as a string, e.g. page 3 becomes "3", alongside the constants "1", "2"
        // and "5" and the checkResult argument, which is always empty from the callers here.
        OkHttpUtils.getInstance().ApproveList(token, "1", checkResult,"2", "" + page, "5", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body is consumed once into res, which is then logged and parsed.
                String res = response.body().string();
                Log.e("", "成功:" + res);
                ResponseApplyListBean responseBean = ParseJson.getReply(new Gson(), response, res, ResponseApplyListBean.class);
                // A null parse result is treated as a failure: onFailure sends message 10, so the
                // page count is rolled back.
                if (responseBean == null) {
                    onFailure(call, new IOException(res));
                    return;
                }
                // The result travels to the main thread inside the message's Bundle under
                // "result".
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
        // The back key finishes with result code 3 and "result" = "1", the same as the toolbar
        // arrow, and returns false rather than passing to the superclass.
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
