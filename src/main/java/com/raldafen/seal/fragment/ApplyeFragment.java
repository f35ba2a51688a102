/*
 * Shows a paged list of applications fetched with status "5", five rows per page, and opens
 * OrderInfoActivity with the tapped Apply. onResume and pull-to-refresh clear the list, reset page
 * to 1 and fetch again, while load-more raises page and fetches the next page. The HTTP callback
 * does not touch views: it parses the reply into a ResponseApplyListBean and posts it to mHandler
 * as message 2, or posts 10 on failure. handleMessage then appends rows, toggles the empty view
 * and rolls page back. page and applyList are shared by the request builder, the listeners and the
 * handler.
 */
package com.raldafen.seal.fragment;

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
import com.raldafen.seal.activity.OrderInfoActivity;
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

public class ApplyeFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    private String token;
    private RecyclerView rVLog;
    private ApplyListAdapter adapter1;
    private QMUITipDialog tipDialog;
    /**
     * Passed to the adapter in initData; rows change by clearing or adding to this same list and
     * then calling notifyDataSetChanged.
     */
    private List<Apply> applyList = new ArrayList<>();
    private DividerItemDecoration dividerItemDecoration;
    /**
     * 1-based page number, read when a request is built and checked against the server's page
     * count when the reply arrives.
     */
    private int page = 1;
    private ClassicsHeader mClassicsHeader;
    private RefreshLayout mRefreshLayout;
    private Drawable mDrawableProgress;//下拉刷新头部图片
    private TextView noData;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_applye;
    }

    @Override
    protected void initView(View view) {
        noData = view.findViewById(R.id.noData);
        // Stays visible until a reply with a non-zero total hides it.
        noData.setVisibility(View.VISIBLE);
        rVLog = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
        // Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which still fits in an int.
        int time = 7*24*60*60*1000;
        // r falls in [0, 604,800,000), so the header shows a random last-update moment within the
        // past week.
        int r = new Random().nextInt(time);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - r));
        // The header prints its time as month-day hour:minute under the China locale.
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {//如果是填充的Drawable 取第一层
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
    }

    @Override
    protected void initData() {
        dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter1 = new ApplyListAdapter(getActivity(), applyList,0);
        // rVLog must already be set by initView or onViewCreated when this runs, or the call
        // throws a NullPointerException.
        rVLog.setLayoutManager(layoutManager);
        rVLog.setAdapter(adapter1);
        // A tap sends that row's Apply to OrderInfoActivity as a serializable extra under "apply".
        adapter1.setOnItemClickListener(new ApplyListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Apply data) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("apply",data);
                Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a changed stored token is used on the next return to this
        // screen; it is null when nothing is stored under "token".
        token = SharePreUtils.getString(getContext(), "token", null);
        // Each resume reloads from page 1, so coming back from OrderInfoActivity shows fresh rows;
        // adapter1 must already exist from initData.
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page =1;
        ApplyList("5");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looks up the list and refresh layout again and reapplies the header setup with a newly
        // drawn random update time; noData is found only in initView.
        rVLog = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
        int time = 7*24*60*60*1000;
        int r = new Random().nextInt(time);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - r));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {//如果是填充的Drawable 取第一层
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
    }

    /**
     * Requests one page for the given status with page size "5", using the current token and page.
     * A parsed reply reaches mHandler as message 2 under key "result". A network error, or a reply
     * that ParseJson.getReply turns into null, becomes message 10.
     */
    private void ApplyList(String status) {
        OkHttpUtils.getInstance().ApplyList(token, status,String.valueOf(page),"5", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the text is kept for both the log and the
                // parser.
                String responseData = response.body().string();
                Log.e("", "成功:" + responseData);
                Gson gson = new Gson();
                ResponseApplyListBean bean = ParseJson.getReply(gson, response, responseData, ResponseApplyListBean.class);
                if (bean == null) {
                    // Sends an unparsable reply down the failure path, so page is rolled back the
                    // same way as after a network error.
                    onFailure(call, new IOException(responseData));
                    return;
                }

                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", bean);
                msg.what = 2;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Raised before the request so the request asks for the next page; message 10 lowers it
        // again if that request fails.
        page++;
        ApplyList("5");
        // Both indicators stop as soon as the request is sent, not when the reply arrives.
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        L.e("设备列表下拉刷新回调");
        // Cleared before the request so the reply fills an empty list instead of adding page 1
        // after old rows.
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page = 1;
        ApplyList("5");
        refreshLayout.finishRefresh();
    }

    private List<com.raldafen.seal.bean.Message> messageList = new ArrayList<>();

    /**
     * Created with the looper of the thread that builds the fragment, so handleMessage changes the
     * list and adapter on that thread. It handles 1 for an order reply, 2 for a list page, 10 for
     * a failure and 105 to close the tip dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Expects a ResponseOrderBean under "result" and only logs its employ name when
            // statusCode is 0.
            if (msg.what == 1) {
                ResponseOrderBean bean = (ResponseOrderBean) msg.getData().getSerializable("result");
                if (bean.getStatusCode() == 0) {
                    new GsonBuilder().disableHtmlEscaping().create();
                    Log.e("", "=json:" + bean.getResult().getEmployName());
                }
            }
            if (msg.what == 2) {
                ResponseApplyListBean bean = (ResponseApplyListBean) msg.getData().getSerializable("result");
                // Any other statusCode leaves the list, the empty view and page as they are.
                if (bean.getStatusCode() == 0) {
                    // This local shadows the field, which is why the field is reached through
                    // ApplyeFragment.this below.
                    ApplyList applyList = bean.getResult();
                    if (applyList.getTotal() > 0) {
                        // Rows are added only while page is within the server's page count. With
                        // pages = 3, a load-more that raised page to 4 adds nothing, but the empty
                        // view is still hidden and the adapter notified.
                        if(page <= applyList.getPages()){
                            List<Apply> datas = applyList.getList();
                            if (datas.size() > 0) {
                                ApplyeFragment.this.applyList.addAll(datas);
                            }
                        }
                        noData.setVisibility(View.GONE);
                        adapter1.notifyDataSetChanged();
                        // Closes tipDialog, if one is set, 1.7 s after the list updates.
                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    } else {
                        // A total of 0 empties the list and shows the empty view again.
                        ApplyeFragment.this.applyList.clear();
                        noData.setVisibility(View.VISIBLE);
                        adapter1.notifyDataSetChanged();
                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    }
                }
            }
            // For example, when page 1 fails after onResume or onRefresh, page drops to 0, so the
            // next load-more asks for page 1 again.
            if (msg.what == 10) {
                // The page raised or reset for the failed request is lowered again, so the next
                // load-more asks for that page once more. The list's context stays set after the
                // fragment is detached, unlike getContext().
                page--;
                ToastUtils.showToast(rVLog.getContext(), "连接超时");
            }
            // Posted after every handled list reply; it closes tipDialog only when one exists.
            if(msg.what == 105){
                if(tipDialog!=null){
                    tipDialog.dismiss();
                }
            }
        }
    };
}
