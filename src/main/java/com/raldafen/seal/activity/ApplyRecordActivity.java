/*
 * Lists the user's apply records in a RecyclerView with pull-to-refresh and load-more, one page at
 * a time. Each fetch sends the stored token, an empty status, the current page and a fixed "4"
 * through OkHttpUtils. The OkHttp callback parses the reply on a worker thread and posts it to
 * mHandler, which appends to applyList; adapter1 renders that same list. onResume and onRefresh
 * clear the list and go back to page 1, onLoadmore moves to the next page, and a failed request
 * steps back. Tapping a row opens OrderInfoActivity, and leaving through the toolbar or the back
 * key returns result code 3.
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

public class ApplyRecordActivity extends BaseActivity implements OnRefreshLoadmoreListener {

    private TextView Title;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private Toolbar toolbar;
    private RecyclerView rVLog;
    private ApplyListAdapter adapter1;
    private DividerItemDecoration dividerItemDecoration;
    private List<Apply> applyList = new ArrayList<Apply>();
    private TextView noData;
    private String token;
    /**
     * page is 1-based. A failure moves it back one, so the next load-more asks for the same page
     * again.
     */
    private int page = 1;
    private QMUITipDialog tipDialog;
    private List<com.raldafen.seal.bean.Message> messageList = new ArrayList<>();

    /**
     * Created on the main thread while the activity is built. OkHttp callbacks run on worker
     * threads and post here, so applyList and the views are only changed on the main thread. what
     * 2 carries a list response, 10 a failed request, and 0X69 dismisses tipDialog.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ResponseOrderBean bean = (ResponseOrderBean) msg.getData().getSerializable("result");
                if (bean.getStatusCode() == 0) {
                    new GsonBuilder().disableHtmlEscaping().create();
                    Log.e("", "=json:" + bean.getResult().getEmployName());
                }
            }
            if (msg.what == 2) {
                ResponseApplyListBean bean = (ResponseApplyListBean) msg.getData().getSerializable("result");
                // When the status code is not 0, nothing changes and no message is shown.
                if (bean.getStatusCode() == 0) {
                    ApplyList result = bean.getResult();
                    // With a total of 0 the list is cleared and noData is shown. Otherwise the
                    // rows are appended.
                    if (result.getTotal() > 0) {
                        // For example, with pages = 3, a load-more that raised page to 4 adds
                        // nothing, but the list is still redrawn and noData stays hidden.
                        if (page <= result.getPages()){
                            List<Apply> list = result.getList();
                            if (list.size() > 0) {
                                applyList.addAll(list);
                            }
                        }
                        noData.setVisibility(View.GONE);
                        adapter1.notifyDataSetChanged();
                        // tipDialog is dismissed 1700 ms later. The 0X69 branch checks it for null
                        // first.
                        mHandler.sendEmptyMessageDelayed(0X69, 1700);
                    } else {
                        // Clearing here removes rows left over from an earlier fetch when the
                        // server now reports no records.
                        applyList.clear();
                        noData.setVisibility(View.VISIBLE);
                        adapter1.notifyDataSetChanged();
                        mHandler.sendEmptyMessageDelayed(0X69, 1700);
                    }
                }
            }

            if (msg.what == 0X69) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            }
            if (msg.what == 10) {
                // The page raised in onLoadmore is stepped back here. An unparseable reply also
                // arrives here, through onFailure.
                page--;
                ToastUtils.showToast(ApplyRecordActivity.this, "连接超时");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The token is read again on every resume, so a value stored while another screen was on
        // top is picked up.
        token = SharePreUtils.getString(ApplyRecordActivity.this, "token", null);
        // onResume always runs after onCreate, so adapter1 already exists at this point. The list
        // starts over from page 1 each time the screen comes back.
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page=1;
        ApplyList("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_record);
        initViews();
        initData();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        L.e("申请消息上拉加载回调" + page);
        // page rises before the request is sent. The reply arrives later on mHandler.
        page++;
        ApplyList("");
        // Both spinners stop at once, before the reply has arrived, so new rows can appear after
        // the spinner is gone.
        refreshlayout.finishLoadmore();
        refreshlayout.finishRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        L.e("申请消息下拉刷新回调");
        // The list stays empty on screen until the page-1 reply is handled.
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page=1;
        ApplyList("");
        refreshlayout.finishRefresh();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(ApplyRecordActivity.this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // The caller receives result code 3 with "result" set to "1". onKeyDown returns
                // the same result.
                returnIntent.putExtra("result","1");
                setResult(3,returnIntent);
                finish();
            }
        });
        Title = (TextView) findViewById(R.id.Title);
        noData = (TextView) findViewById(R.id.noData);
        noData.setVisibility(View.VISIBLE);
        rVLog = (RecyclerView) findViewById(R.id.recyclerView);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
        Random random = new Random();
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        // The header's last-update time is set to a random moment within the past seven days.
        // 7*24*60*60*1000 = 604800000 ms, which still fits in an int.
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - random.nextInt(7 * 24 * 60 * 60 * 1000)));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // When the progress drawable is a layer list, only its first layer is kept.
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
    }

    private void initData() {
        dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ApplyRecordActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);  // 设置 recyclerview 布局方式为竖直
        // The adapter holds a reference to applyList itself, so the handler changes that list and
        // then calls notifyDataSetChanged.
        adapter1 = new ApplyListAdapter(this,applyList,0);
        rVLog.setLayoutManager(layoutManager);
        rVLog.setAdapter(adapter1);
        adapter1.setOnItemClickListener(new ApplyListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Apply apply) {
                Bundle bundle = new Bundle();
                // The tapped Apply goes to OrderInfoActivity as a Serializable under the key
                // "apply".
                bundle.putSerializable("apply", apply);
                Intent intent = new Intent(ApplyRecordActivity.this, OrderInfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void ApplyList(String status) {
        // Every caller passes an empty status. page is sent as a string, as it was at the moment
        // of the call.
        OkHttpUtils.getInstance().ApplyList(token, status, String.valueOf(page),"4", new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, here on OkHttp's worker thread. No views are touched
                // until the handler runs.
                final String res = response.body().string();
                Log.e("", "成功:" + res);
                Gson gson = new Gson();
                ResponseApplyListBean responseBean = ParseJson.getReply(gson, response, res, ResponseApplyListBean.class);
                // When ParseJson cannot produce a bean, the reply is treated as a network failure,
                // with the raw body as the exception message.
                if (responseBean == null) {
                    onFailure(call, new IOException(res));
                    return;
                }
                android.os.Message msg = android.os.Message.obtain();
                Bundle bundle = new Bundle();
                // The bean goes into the Bundle under "result", which is the key handleMessage
                // reads for what 2.
                bundle.putSerializable("result", responseBean);
                msg.what = 2;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity with the same result as the toolbar button and
        // returns false without passing the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result","1");
            setResult(3,returnIntent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
