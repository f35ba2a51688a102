/*
 * Shows a paged list of applications fetched with an empty status string, five rows per page, and
 * opens OrderInfoActivity for a tapped row. Every resume and every pull-to-refresh empties the
 * list, sets page to 1 and fetches it. Load-more, enabled on the refresh layout, raises page and
 * fetches the next one. The network callback only parses the reply and posts it to mHandler, as
 * message 2 on success or 10 on failure. handleMessage appends rows, switches the empty view and
 * lowers page after a failure, so page and applyList are shared between the listeners, the request
 * and the handler.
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

/**
 * 待申请列表
 */
public class ApplyfFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    private String token;
    private RecyclerView rVLog;
    private ApplyListAdapter adapter1;
    private QMUITipDialog tipDialog;
    /**
     * The adapter is built over this list in initData; rows are updated by changing this list and
     * then calling notifyDataSetChanged.
     */
    private List<Apply> applyList = new ArrayList<>();
    private DividerItemDecoration dividerItemDecoration;
    /**
     * Page number starting at 1, sent with each request and compared with the server's page count
     * when the reply comes back.
     */
    private int page = 1;
    private ClassicsHeader mClassicsHeader;
    private RefreshLayout mRefreshLayout;
    private Drawable mDrawableProgress;//下拉刷新头部图片
    private TextView noData;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_applya;
    }

    @Override
    protected void initView(View view) {
        noData = view.findViewById(R.id.noData);
        // Shown until a reply reports a non-zero total.
        noData.setVisibility(View.VISIBLE);
        rVLog = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // Turns on pull-up loading, so onLoadmore below can fire.
        mRefreshLayout.setEnableLoadmore(true);
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
        // 7*24*60*60*1000 = 604,800,000 ms, one week, below the int limit.
        int time = 7*24*60*60*1000;
        // r lies in [0, 604,800,000), putting the header's shown last-update time at a random
        // point in the last seven days.
        int r = new Random().nextInt(time);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - r));
        // The header time pattern is month-day hour:minute under the China locale.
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
        // rVLog has to be set by initView or onViewCreated before this point, or the call throws a
        // NullPointerException.
        rVLog.setLayoutManager(layoutManager);
        rVLog.setAdapter(adapter1);
        // The tapped row's Apply travels to OrderInfoActivity as a serializable extra named
        // "apply".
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
        // Fetched again on each resume, so a newly stored token is picked up; null when the
        // "token" key is absent.
        token = SharePreUtils.getString(getContext(), "token", null);
        // Reloading from page 1 on every resume refreshes the rows after returning from
        // OrderInfoActivity; adapter1 must have been built in initData.
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page =1;
        ApplyList("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Finds the list and refresh layout again and repeats the header setup with a new random
        // update time; noData is looked up only in initView.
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
     * Asks the server for one page of the given status with page size "5", using the current token
     * and page. A parsed reply is posted to mHandler as message 2 under "result". A network error,
     * or a null from ParseJson.getReply, becomes message 10.
     */
    private void ApplyList(String status) {
        OkHttpUtils.getInstance().ApplyList(token, status,String.valueOf(page),"5", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be consumed only once, so the text is held for logging and
                // parsing.
                String responseData = response.body().string();
                Log.e("", "成功:" + responseData);
                Gson gson = new Gson();
                ResponseApplyListBean bean = ParseJson.getReply(gson, response, responseData, ResponseApplyListBean.class);
                if (bean == null) {
                    // A reply that does not parse takes the failure path, so page is rolled back
                    // as after a network error.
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
        L.e("待申请上拉加载");
        // Increased before the request so the request asks for the next page; a failure reply
        // lowers it again.
        page++;
        ApplyList("");
        // The load and refresh indicators are stopped right after the request is sent, not when
        // its reply arrives.
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        L.e("待申请下拉刷新回调");
        // Emptied before the request so the page-1 reply does not land after the old rows.
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page = 1;
        ApplyList("");
        refreshLayout.finishRefresh();
    }

    private List<com.raldafen.seal.bean.Message> messageList = new ArrayList<>();

    /**
     * Bound to the looper of the thread that constructs the fragment, so the list and adapter are
     * changed there. It handles 1 for an order reply, 2 for a list page, 10 for a failure and 105
     * to close the tip dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Expects a ResponseOrderBean under "result" and only logs the employ name when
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
                // A non-zero statusCode changes nothing: list, empty view and page stay as they
                // are.
                if (bean.getStatusCode() == 0) {
                    // The local name hides the field, so the field is written through
                    // ApplyfFragment.this.
                    ApplyList applyList = bean.getResult();
                    if (applyList.getTotal() > 0) {
                        // Rows are appended only while page does not exceed the server's page
                        // count. With pages = 2 and page raised to 3, no rows are added, yet the
                        // empty view is hidden and the adapter notified.
                        if(page <= applyList.getPages()){
                            List<Apply> datas = applyList.getList();
                            if (datas.size() > 0) {
                                ApplyfFragment.this.applyList.addAll(datas);
                            }
                        }
                        noData.setVisibility(View.GONE);
                        adapter1.notifyDataSetChanged();
                        // Closes tipDialog, when one is set, 1.7 s later.
                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    } else {
                        // A total of 0 clears the rows and brings the empty view back.
                        ApplyfFragment.this.applyList.clear();
                        noData.setVisibility(View.VISIBLE);
                        adapter1.notifyDataSetChanged();
                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    }
                }
            }
            // For example, if page 1 fails after onResume or onRefresh, page becomes 0, and the
            // next load-more requests page 1 again.
            if (msg.what == 10) {
                // The page raised or reset for the failed request is lowered again, so the next
                // load-more asks for that page once more. The list's context stays set after the
                // fragment is detached, unlike getContext().
                page--;
                ToastUtils.showToast(rVLog.getContext(), "连接超时");
            }
            // Follows each handled list reply; it closes tipDialog only if one has been set.
            if(msg.what == 105){
                if(tipDialog!=null){
                    tipDialog.dismiss();
                }
            }
        }
    };
}
