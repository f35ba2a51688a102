/*
 * Lists push-log reminders in a paged RecyclerView under a pull-to-refresh layout, five per
 * request. onResume, pull-down refresh and pull-up load-more each reset or advance the shared page
 * counter and remindList, then call RemindList. RemindList's OkHttp callback parses the reply off
 * the UI thread and posts the bean to mHandler. The handler appends the page, shows or hides the
 * empty-state view and schedules the tip dialog to close. The toolbar arrow and the back key both
 * finish with result code 3 and "result" = "1".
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

//消息中心的提醒消息列表界面
public class MessageRemindActivity extends BaseActivity implements OnRefreshLoadmoreListener  {

    private QMUITipDialog tipDialog;
    /**
     * Read from shared preferences under "token" in every onResume; null when nothing is stored.
     */
    private String token;

    private RecyclerView rVLog;
    private Toolbar toolbar;
    private RemindListAdapter adapter1;
    private DividerItemDecoration dividerItemDecoration;
    /**
     * The adapter is given this same instance, so the list is only cleared or appended to, and
     * each change is followed by notifyDataSetChanged on the UI thread.
     */
    private List<ResponseRemindBean.Remind> remindList = new ArrayList<>();
    private TextView noData;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    /**
     * One-based page sent with each request: load-more raises it, onResume and refresh set it to
     * 1, and what 10 lowers it so the failed page is asked for again. For example, page 3 fails
     * and page goes back to 2, and the next load-more requests 3 again.
     */
    private int page = 1;
    private Drawable mDrawableProgress;
    private List<com.raldafen.seal.bean.Message> messageList = new ArrayList<>();


    /**
     * adapter1 already exists because onCreate ran first; every return to the foreground restarts
     * from an empty list and page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();

        token=SharePreUtils.getString(this, "token", null);
        remindList.clear();
        adapter1.notifyDataSetChanged();
        page = 1;
        RemindList();


    }



    /**
     * Runs on the UI thread that created the activity. The network callback posts here as what 2
     * (what 10 when the request failed) so views are only touched on that thread, and what 105
     * closes the tip dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);




            if (msg.what == 2) {
                final Bundle bundle = msg.getData();
                ResponseRemindBean bean = (ResponseRemindBean) bundle.getSerializable("result");
                // A non-zero status code changes nothing on screen.
                if (bean.getStatusCode() == 0) {


                    ResponseRemindBean.RemindList result = bean.getResult();
                    // A positive total hides the empty view even when no rows are added.
                    if (result.getTotal() > 0) {
                        // Rows are added only while page is within the reported page count. For
                        // example, 7 reminders at five per page give 2 pages, so page 3 adds
                        // nothing.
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
                        // A total of zero drops rows from earlier pages and shows the empty view.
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
                // Undoes onLoadmore's increment so that the next load-more repeats this page.
                page--;
                ToastUtils.showToast(MessageRemindActivity.this, "连接超时");
            }




        }

    };


    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        L.e("提醒消息上拉加载回调"+page);
        // Raised before RemindList runs, because the request reads the field when it is built.
        page++;
        RemindList();
        // Both indicators stop at once instead of waiting for the response.
        refreshlayout.finishLoadmore();
        refreshlayout.finishRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        L.e("提醒消息下拉刷新回调");
        // Cleared before page 1 is requested, so that page 1 is not appended after rows already
        // shown.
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

        // initViews finds rVLog, which initData needs in order to attach the adapter.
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

                // Same result as the back key: code 3 with "result" = "1".
                setResult(3,intent2);
                finish();
            }
        });


        noData = findViewById(R.id.noData);
        // Stays visible until a response reports a positive total.
        noData.setVisibility(View.VISIBLE);

        rVLog = (RecyclerView) findViewById(R.id.recyclerView);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Both pull-down refresh and pull-up load-more are routed to this activity.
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

        // Shares remindList by reference with the adapter, passing 1 as its third argument.
        adapter1 = new RemindListAdapter(this, remindList, 1);
        rVLog.setLayoutManager(manager);
        rVLog.setAdapter(adapter1);


    }


    /**
     * Requests the current page of push logs, five at a time, with the stored token. The callback
     * runs off the UI thread, so it only parses and posts: a bean goes to mHandler as what 2 under
     * "result", and a network error or a null bean becomes what 10.
     */
    private void RemindList() {

        OkHttpUtils.getInstance().JPushLogList(token, page + "", "5", new okhttp3.Callback() {

            @Override
            public void onFailure(Call arg0, final IOException arg1) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call arg0, Response arg1) throws IOException {

                // The body can be read only once, so its text is kept for both the log and the
                // parser.
                String json = arg1.body().string();
                Log.e("", "==JPushLogList成功:" + json);

                ResponseRemindBean bean = ParseJson.getReply(new Gson(), arg1, json, ResponseRemindBean.class);
                // A null bean is routed through onFailure with the raw JSON as the message, so it
                // ends up as what 10 like a network error.
                if (bean == null) {
                    onFailure(arg0, new IOException(json));
                    return;
                }

                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putSerializable("result", bean);

                msg.what = 2;
                msg.setData(data);
                mHandler.sendMessage(msg);


            }
        });
    }

    /**
     * Back returns code 3 with "result" = "1" and finishes, as the toolbar arrow does; false marks
     * the key as not consumed.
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
