/*
 * Shows a paged, pull-to-refresh list of apply records, requested with the result filter "2" at
 * five records per page. onResume and pull-down refresh both empty the list and load page 1.
 * Pull-up raises page and loads the next page. Each request's OkHttp callback parses the reply and
 * posts it to mHandler as message 2, or posts message 10 on failure; the handler then appends the
 * items, switches the empty-state view and notifies the adapter. Tapping a row opens
 * OrderApproveActivity with that item and a "show" value of 0.
 */
package com.raldafen.seal.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.raldafen.seal.R;
import com.raldafen.seal.activity.OrderApproveActivity;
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

public class PendingaFragement extends BaseFragment implements OnRefreshLoadmoreListener {


    private RecyclerView rVLog;
    private DividerItemDecoration dividerItemDecoration;
    private ApplyListAdapter adapter1;
    private String token;
    /**
     * Passed as the result argument of every ApproveList call; the b and c fragments send "3" and
     * "4" instead.
     */
    private String checkResult="2";
    /**
     * Rows shown by adapter1. Items are added only by appending a received page, and the list is
     * emptied on resume, on refresh or when a reply reports a total of zero.
     */
    private List<Apply> applyList=new ArrayList<>();
    /**
     * One-based page number that ApproveList reads when it builds the request, so each caller sets
     * it before calling.
     */
    private int page=1;
    /**
     * Visible at start; hidden when a reply reports a positive total, and shown again when a reply
     * reports zero.
     */
    private TextView noData;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    /**
     * Dismissed only through MESSAGE_DISMISS_LOADING, and only when it is non-null.
     */
    private QMUITipDialog tipDialog;

    @Override
    protected void initView(View view) {

        noData=view.findViewById(R.id.noData);
        noData.setVisibility(View.VISIBLE);

        // initRefresh also looks up rVLog, which initData and the failure toast depend on.
        initRefresh(view);
    }

    private void initRefresh(View mLayoutView) {
        rVLog=mLayoutView.findViewById(R.id.recyclerView);
        mRefreshLayout = mLayoutView.findViewById(R.id.refreshLayout);
        // This fragment receives both pull-down (onRefresh) and pull-up (onLoadmore) events.
        mRefreshLayout.setOnRefreshLoadmoreListener(this);

        Random random = new Random();
        // The bound is one week in milliseconds: 60*60*24*7*1000 = 604,800,000. Subtracting it
        // from now puts the header's "last updated" time somewhere within the past seven days.
        int i = random.nextInt(60 * 60 * 24 * 7 * 1000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - i));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);

        // When the progress view holds a layered drawable, only its first layer is kept.
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragement_pendinga;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is re-read on every resume, so every later request uses the value saved most
        // recently.
        token = SharePreUtils.getString(getContext(), "token", null);
        page=1;
        applyList.clear();
        // Clearing the list before reloading page 1 is needed because the reply handler appends.
        // Without the clear, each resume would add the first page's rows again.
        adapter1.notifyDataSetChanged();
        ApproveList(checkResult);
    }

    @Override
    protected void initData() {
        dividerItemDecoration = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        //设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter1 = new ApplyListAdapter(getActivity(), applyList,1);
        rVLog.setLayoutManager(layoutManager);
        rVLog.setAdapter(adapter1);

        adapter1.setOnItemClickListener(new ApplyListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Apply item) {
                //跳转详情页面
                Bundle b=new Bundle();
                b.putSerializable("apply",item);
                // The b and c fragments put 1 under this key.
                b.putSerializable("show",0);
                Intent it=new Intent(getActivity(),OrderApproveActivity.class);
                it.putExtras(b);
                startActivity(it);
            }

        });

    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                ResponseOrderBean responseInfo = (ResponseOrderBean) bundle.getSerializable("result");
                // A nonzero status code skips the whole branch, so the list, the empty view and
                // the dialog stay as they were.
                if (responseInfo.getStatusCode() == 0) {
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    Log.e("", "=json:" + responseInfo.getResult().getEmployName());
                }
            }

            if (msg.what == 2) {
                Bundle bundle = msg.getData();
                ResponseApplyListBean responseInfo = (ResponseApplyListBean) bundle.getSerializable("result");
                if (responseInfo.getStatusCode() == 0) {
                    ApplyList applyList1=responseInfo.getResult();
                    if(applyList1.getTotal()>0){
                        // Items are appended only while page is within the reported page count.
                        // Example: total 12 at five per page gives pages 3. A reply for page 4
                        // appends nothing, but the empty view is still hidden and the adapter is
                        // still notified.
                        if(page<=applyList1.getPages()){
                            List<Apply> list =applyList1.getList();
                            if(list.size()>0){
                                applyList.addAll(list);
                            }
                        }
                        noData.setVisibility(View.GONE);
                        adapter1.notifyDataSetChanged();
                        // The loading dialog is dismissed 1700 ms later through message 105, on
                        // both the non-empty branch and the empty branch.
                        mHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS_LOADING,1700);
                    }else{
                        // A total of zero empties the list, even if earlier pages had filled it.
                        applyList.clear();
                        noData.setVisibility(View.VISIBLE);
                        adapter1.notifyDataSetChanged();
                        mHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS_LOADING,1700);
                    }
                }
            }

            if (msg.what == 10) {
                // The page raised or reset for the failed request is lowered again, so the next
                // load-more asks for that page once more. The list's context stays set after the
                // fragment is detached, unlike getContext().
                page--;
                ToastUtils.showToast(rVLog.getContext(), "连接超时");
            }

            if(msg.what==MESSAGE_DISMISS_LOADING){
                if(tipDialog!=null)tipDialog.dismiss();
            }

        }
    };

    /**
     * Must stay distinct from the what values 1, 2 and 10 that handleMessage also tests.
     */
    private static final int MESSAGE_DISMISS_LOADING = 105;

    @Override
    public void onLoadmore(final RefreshLayout refreshLayout) {
        L.e("审核消息上拉加载回调"+page);
        // page is raised before the request because ApproveList reads the field, not a parameter.
        page++;
        ApproveList(checkResult);
        // Both spinners stop as soon as ApproveList returns, not from the callback, so they close
        // before the new rows arrive.
        refreshLayout.finishLoadmore( );
        refreshLayout.finishRefresh();


    }

    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        L.e("审核消息下拉刷新回调");
        // The list is emptied and page is reset to 1 before the request, so the handler's append
        // starts again from the first page.
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page=1;
        ApproveList(checkResult);
        refreshLayout.finishRefresh( );

    }

    private void ApproveList(String result) {

        // Sends the token, the result filter, the current page as a string and a page size of "5".
        // The two "1" arguments are passed as written.
        OkHttpUtils.getInstance().ApproveList(token, "1", result,"1",page+"", "5",//每页默认只显示5条信息
                new Callback() {
                    // A failure posts message 10, which shows a toast and lowers the page again.
                    // The list and the empty-state view stay as they were.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mHandler.sendEmptyMessage(10);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read once into a string, which both the log line and the
                        // parser use.
                        String result = response.body().string();
                        Log.e("", "ApproveList成功:"+checkResult+"="+result);
                        Gson gson = new Gson();
                        // A null parse result is sent through onFailure, so it takes the same path
                        // as a network failure. onFailure ignores the exception that wraps the
                        // body text.
                        ResponseApplyListBean responseInfo = ParseJson.getReply(gson, response, result, ResponseApplyListBean.class);
                        if (responseInfo == null) {
                            onFailure(call, new IOException(result));
                            return;
                        }
                        // Message.obtain takes a message from the pool. what = 2 selects the list
                        // branch in handleMessage, and the parsed reply travels in the bundle as a
                        // Serializable.
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("result", responseInfo);
                        message.what = 2;
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                });
    }



}
