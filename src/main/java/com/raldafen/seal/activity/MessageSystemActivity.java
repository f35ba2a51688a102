/*
 * Shows system messages in a paged RecyclerView inside the same layout as the reminder screen,
 * using the same push-log request at five per page. onResume, refresh and load-more adjust the
 * shared page counter and remindList, then call RemindList. RemindList's OkHttp callback parses
 * the reply off the UI thread and hands it to mHandler. The handler appends the rows, shows or
 * hides the empty-state view and schedules the tip dialog to close. The toolbar arrow and the back
 * key both finish with result code 3 and "result" = "1".
 */
package com.raldafen.seal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.raldafen.seal.R;
import com.raldafen.seal.adapter.RemindListAdapter;
import com.raldafen.seal.bean.ResponseRemindBean;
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

//消息中心的系统消息列表界面
public class MessageSystemActivity extends BaseActivity implements OnRefreshLoadmoreListener  {

    private QMUITipDialog tipDialog;
    /**
     * Null when no token is stored; the value read in onResume is sent with every later request.
     */
    private String token;

    private RecyclerView rVLog;
    private Toolbar toolbar;
    private RemindListAdapter adapter1;
    private DividerItemDecoration dividerItemDecoration;
    /**
     * The adapter holds this same list, so it is only cleared or appended to, never replaced.
     */
    private List<ResponseRemindBean.Remind> remindList = new ArrayList<>();
    private TextView noData;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    /**
     * One-based; what 10 lowers it after a failure. For example, a failed load-more of page 2
     * returns it to 1, so the next load-more asks for 2 again.
     */
    private int page = 1;
    private Drawable mDrawableProgress;


    @Override
    protected void onResume() {
        super.onResume();

        // The token is re-read and the paging state reset to page 1 and an empty list, then the
        // first page is requested.
        token=SharePreUtils.getString(this, "token", null);
        remindList.clear();
        adapter1.notifyDataSetChanged();
        page = 1;
        RemindList();



    }



    /**
     * Runs on the UI thread. Results arrive as what 2 from RemindList's callback, a failed request
     * as what 10, and what 105 closes the tip dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);


            if (msg.what == 2) {
                final Bundle bundle = msg.getData();
                ResponseRemindBean bean = (ResponseRemindBean) bundle.getSerializable("result");
                // A non-zero status code leaves the list and the views as they are.
                if (bean.getStatusCode() == 0) {


                    ResponseRemindBean.RemindList result = bean.getResult();
                    // A positive total hides the empty view even when nothing is appended.
                    if (result.getTotal() > 0) {
                        // Pages past the reported count are dropped. For example, 10 reminders at
                        // five per page give 2 pages, so page 3 adds nothing.
                        if (page <= result.getPages()) {

                            List<ResponseRemindBean.Remind> results = result.getList();

                            if (results.size() > 0) {
                                remindList.addAll(results);
                            }
                        }

                        noData.setVisibility(View.GONE);
                        adapter1.notifyDataSetChanged();

                        // Posts what 105 so the tip dialog closes 1.7 s later.
                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    } else {
                        // A total of zero removes rows from earlier pages and shows the empty
                        // view.
                        remindList.clear();
                        noData.setVisibility(View.VISIBLE);
                        adapter1.notifyDataSetChanged();

                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    }


                }
            }

            if (msg.what==105){
                //提示对话框关闭
                if (tipDialog!=null){
                    tipDialog.dismiss();
                }
            }

            if (msg.what == 10) {
                // Reverses onLoadmore's increment so that the failed page is requested again next
                // time.
                page--;
                ToastUtils.showToast(MessageSystemActivity.this, "连接超时");
            }




        }

    };


    /**
     * Advances page, requests it and stops the indicators.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        L.e("提醒消息上拉加载回调"+page);
        // The increment must come first, because RemindList reads page when it builds the request.
        page++;
        RemindList();
        // Both indicators stop without waiting for the asynchronous response.
        refreshlayout.finishLoadmore();
        refreshlayout.finishRefresh();
    }

    /**
     * Resets page to 1, clears the list and requests it again, then stops the refresh indicator.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        L.e("提醒消息下拉刷新回调");
        // Clearing first keeps page 1 from being appended after rows already shown.
        remindList.clear();
        adapter1.notifyDataSetChanged();
        page = 1;
        RemindList();
        refreshlayout.finishRefresh();
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_remind);

        // initData attaches the adapter to rVLog, which initViews must find first.
        initViews();
        initData();

    }

    private void initViews() {
        //沉浸式状态栏
        ImmersionBar.setTitleBar(this, toolbar = (Toolbar) findViewById(R.id.toolbar));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent2 = new Intent();
                intent2.putExtra("result", "1");

                // The same result code and extra as the back key in onKeyDown.
                setResult(3,intent2);
                finish();
            }
        });


        noData = findViewById(R.id.noData);
        // Stays visible until a response reports a positive total.
        noData.setVisibility(View.VISIBLE);

        rVLog = (RecyclerView) findViewById(R.id.recyclerView);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // This activity receives both the refresh and the load-more callbacks.
        mRefreshLayout.setOnRefreshLoadmoreListener(this);

        // random offset of up to one week, in milliseconds
        int mOffset = new Random().nextInt(7 * 24 * 60 * 60 * 1000);

        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - mOffset));
        // The label shows month-day hour:minute after an "updated at" prefix.
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);//设置向上移动

        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // Only the first layer of a LayerDrawable is kept.
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

    }

    private void initData() {
        dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter gets remindList by reference with 1 as its third argument, the same setup as
        // the reminder screen.
        adapter1 = new RemindListAdapter(this, remindList, 1);
        rVLog.setLayoutManager(manager);
        rVLog.setAdapter(adapter1);


    }


    /**
     * Requests the current page, five rows, with the stored token. The callback runs off the UI
     * thread and only posts to mHandler: what 2 with the bean under "result", or what 10 on a
     * network error or a null bean.
     */
    private void RemindList() {

        OkHttpUtils.getInstance().JPushLogList(token, page + "", "5", new okhttp3.Callback() {

            @Override
            public void onFailure(Call arg0, final IOException arg1) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call arg0, Response arg1) throws IOException {

                // body().string() consumes the body, so its text is kept for both the log and the
                // parser.
                String json = arg1.body().string();
                Log.e("", "JPushLogList成功:" + json);

                ResponseRemindBean bean = ParseJson.getReply(new Gson(), arg1, json, ResponseRemindBean.class);
                // A null bean goes through onFailure with the raw JSON, and so ends up as what 10.
                if (bean == null) {
                    onFailure(arg0, new IOException(json));
                    return;
                }

                Message msg = Message.obtain();
                Bundle data = new Bundle();
                // Stored as a Serializable under "result", the key the handler reads back.
                data.putSerializable("result", bean);

                msg.what = 2;
                msg.setData(data);
                mHandler.sendMessage(msg);


            }
        });
    }


    /**
     * Back gives result code 3 with "result" = "1" and finishes; returning false marks the key as
     * not consumed, and other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                Intent intent2 = new Intent();
                intent2.putExtra("result", "1");

                setResult(3,intent2);
                finish();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
