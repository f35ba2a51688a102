/*
 * Shows archived applications of list type "2" in a paged RecyclerView under a pull-to-refresh
 * layout, fetching five per request. onResume, pull-down refresh and pull-up load-more each reset
 * or advance the shared page counter and applyList, then call FileList. FileList's OkHttp callback
 * parses the reply off the UI thread and passes the bean to mHandler. The handler appends the page
 * on the UI thread, shows or hides the empty-state view and schedules the tip dialog to close. The
 * toolbar arrow and the back key both finish with result code 3 and extra "result" = "1".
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
import com.google.gson.GsonBuilder;
import com.gyf.barlibrary.ImmersionBar;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.raldafen.seal.R;
import com.raldafen.seal.adapter.FileListAdapter;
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

//消息中心的归档消息列表界面
public class MessageFileActivity extends BaseActivity implements OnRefreshLoadmoreListener  {

    /**
     * Only touched by the handler on what 105, which checks it for null before dismissing it.
     */
    private QMUITipDialog tipDialog;
    /**
     * Re-read from shared preferences under "token" on every onResume, so each later request uses
     * the latest stored value; null if nothing is stored.
     */
    private String token;

    private RecyclerView rVLog;
    private Toolbar toolbar;
    private FileListAdapter adapter1;
    private DividerItemDecoration dividerItemDecoration;
    /**
     * The adapter holds this same instance, so the list is only cleared and refilled, never
     * reassigned, and every change is followed by notifyDataSetChanged on the UI thread.
     */
    private List<Apply> applyList = new ArrayList<>();
    private TextView noData;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    /**
     * One-based page sent with each request: onLoadmore raises it, onResume and onRefresh reset it
     * to 1, and a failed request (what 10) lowers it again. For example, at page 2 a load-more
     * asks for 3, and if that fails page returns to 2.
     */
    private int page = 1;
    /**
     * When the header's progress drawable is a LayerDrawable, only its first layer is kept here.
     */
    private Drawable mDrawableProgress;



    /**
     * onCreate has already built adapter1 by now, so it can be notified. The list is reloaded from
     * page 1 each time the screen returns to the foreground, including after FileUploadActivity
     * closes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        token=SharePreUtils.getString(this, "token", null);
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page = 1;
        FileList("2");

    }



    /**
     * Built on the thread that constructs the activity, so handleMessage runs on the UI thread.
     * Network callbacks post here because only that thread may touch noData and the adapter. what
     * 2 carries a list page, 105 closes the tip dialog, and 1 carries a ResponseOrderBean, all
     * under the key "result". what 10 reports a failed request.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);



            // With status code 0 this only logs the employee name from the order result; the list
            // and the views stay as they are.
            if(msg.what == 1){
                final Bundle bundle = msg.getData();
                ResponseOrderBean bean = (ResponseOrderBean) bundle.getSerializable("result");
                if (bean.getStatusCode() == 0) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.disableHtmlEscaping();
                    builder.create();
                    Log.e("", "=json:" + bean.getResult().getEmployName());
                }
            }

            if (msg.what == 2) {
                final Bundle bundle = msg.getData();
                ResponseApplyListBean bean = (ResponseApplyListBean) bundle.getSerializable("result");
                // A non-zero status code leaves the list, the empty view and the dialog unchanged.
                if (bean.getStatusCode() == 0) {


                    ApplyList result = bean.getResult();
                    // A positive total hides the empty view, even when nothing is appended. For
                    // example, 12 records at five per page give 3 pages, so a request for page 4
                    // fails the page check and adds nothing.
                    if (result.getTotal() > 0) {
                        if (page <= result.getPages()) {

                            List<Apply> results = result.getList();
                            if (results.size() > 0) {

                                applyList.addAll(results);
                            }
                        }

                        noData.setVisibility(View.GONE);
                        adapter1.notifyDataSetChanged();

                        // Posts what 105 so the tip dialog closes 1.7 s later.
                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    } else {
                        // A total of zero drops any earlier pages and shows the empty view.
                        applyList.clear();
                        noData.setVisibility(View.VISIBLE);
                        adapter1.notifyDataSetChanged();

                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    }


                }
            }

            if (msg.what==105)
            {
                //提示对话框关闭
                if (tipDialog!=null){
                    tipDialog.dismiss();
                }
            }

            if (msg.what == 10) {
                // Undoes the increment from onLoadmore so that the next load-more asks for the
                // same page again.
                page--;
                ToastUtils.showToast(MessageFileActivity.this, "连接超时");
            }



        }

    };


    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        L.e("归档消息上拉加载回调"+page);
        // page is raised before FileList reads it, because the request builds its page parameter
        // from the field at call time.
        page++;
        FileList("2");
        // Both indicators stop at once, without waiting for the asynchronous response to arrive.
        refreshlayout.finishLoadmore();
        refreshlayout.finishRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        L.e("归档消息下拉刷新回调");
        // The list is cleared before page 1 is requested, so that page 1 is not appended after
        // pages already shown.
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page = 1;
        FileList("2");
        refreshlayout.finishRefresh();
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_file);

        // initViews must run first, because initData attaches the adapter to rVLog, which
        // initViews looks up.
        initViews();
        initData();

    }

    /**
     * Finds the toolbar, the empty-state view, the recycler view and the refresh layout, then sets
     * the header's last-update time, label format and spinner style.
     */
    private void initViews() {
        //沉浸式状态栏
        ImmersionBar.setTitleBar(this, toolbar = (Toolbar) findViewById(R.id.toolbar));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent2 = new Intent();
                intent2.putExtra("result", "1");

                // Same reply as the back key in onKeyDown: result code 3 with "result" = "1".
                setResult(3,intent2);
                finish();
            }
        });


        noData = findViewById(R.id.noData);
        // Stays visible until a response reports a positive total.
        noData.setVisibility(View.VISIBLE);

        rVLog = (RecyclerView) findViewById(R.id.recyclerView);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // This activity takes both the pull-down refresh callback and the pull-up load-more
        // callback.
        mRefreshLayout.setOnRefreshLoadmoreListener(this);

        // random offset of up to one week, in milliseconds
        int mOffset = new Random().nextInt(7 * 24 * 60 * 60 * 1000);

        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - mOffset));
        // The label shows month-day hour:minute after an "updated at" prefix.
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);//设置向上移动

        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

    }

    private void initData() {
        dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter gets this activity's applyList by reference, with 2 as its third argument.
        adapter1 = new FileListAdapter(this, applyList, 2);
        rVLog.setLayoutManager(manager);
        rVLog.setAdapter(adapter1);


        // Tapping a row opens FileUploadActivity with that row's Apply under the extra key
        // "apply".
        adapter1.setOnItemClickListener(new FileListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Apply apply) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("apply", apply);
                Intent intent = new Intent(MessageFileActivity.this, FileUploadActivity.class);
                intent.putExtras(bundle);

                startActivity(intent);

            }
        });
    }


    /**
     * Requests one page of listType with the current page, a page size of "5" and the token. The
     * callback runs off the UI thread, so it only parses and posts: a parsed bean goes to mHandler
     * as what 2, and a network error or a null bean becomes what 10.
     */
    private void FileList(final String listType) {

        OkHttpUtils.getInstance().ArchiveList(token, listType, "" + page, "5", new okhttp3.Callback() {

            @Override
            public void onFailure(Call arg0, final IOException arg1) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call arg0, Response arg1) throws IOException {

                // body().string() consumes the body, so it is read once here and the same text is
                // logged and parsed.
                String json = arg1.body().string();
                Log.e("", "FileList成功:" + json);

                ResponseApplyListBean bean = ParseJson.getReply(new Gson(), arg1, json, ResponseApplyListBean.class);
                // A null bean is handled like a network error: onFailure is called with the raw
                // JSON as its message, and it posts what 10.
                if (bean == null) {
                    onFailure(arg0, new IOException(json));
                    return;
                }

                Message msg = Message.obtain();
                Bundle data = new Bundle();
                // The bean travels as a Serializable under "result", which is the key the handler
                // reads.
                data.putSerializable("result", bean);

                msg.what = 2;
                msg.setData(data);
                mHandler.sendMessage(msg);


            }
        });
    }



    /**
     * Back gives result code 3 with "result" = "1" and finishes, matching the toolbar arrow.
     * Returning false marks the key as not consumed; other keys get the default handling.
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
