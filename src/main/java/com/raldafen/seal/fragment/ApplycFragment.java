/*
 * Shows a pull-to-refresh, paged list of applications fetched with status flag "2", five per page,
 * and opens OrderInfoActivity for a tapped entry. onResume and onRefresh clear the list and reset
 * page to 1, onLoadmore raises page, and all three then call ApplyList, which sends the request
 * with the stored token. The OkHttp callback parses the reply off the main thread and posts it to
 * mHandler as message 2, or as message 10 on failure, so each reply is applied to the list, the
 * empty view and the page counter inside handleMessage. The adapter reads applyList, so each
 * change to it is followed by notifyDataSetChanged.
 */
package com.raldafen.seal.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import okhttp3.Response;

/**
 * 电签申请列表
 */
public class ApplycFragment extends BaseFragment implements OnRefreshLoadmoreListener {
    private RecyclerView rVLog;
    private DividerItemDecoration dividerItemDecoration;
    private ApplyListAdapter adapter1;
    private QMUITipDialog tipDialog;
    private RefreshLayout mRefreshLayout;//刷新控件
    private ClassicsHeader mClassicsHeader;//头
    private Drawable mDrawableProgress;
    /**
     * Rows shown by adapter1; emptied on resume and on refresh, and extended by each page reply
     * whose status code is 0.
     */
    private List<Apply> applyList = new ArrayList<>();
    /**
     * 1-based page that ApplyList asks for; reset to 1, raised by load-more and lowered again by
     * message 10.
     */
    private int page = 1;
    /**
     * Reread from shared preferences on every resume; it is null when no token is stored, and is
     * sent as it is.
     */
    private String token;
    private TextView noData;
    private List<com.raldafen.seal.bean.Message> messageList = new ArrayList<>();

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_applyc;
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Raising page before the call makes the request ask for the next page, e.g. page 1
        // becomes 2 and the query carries the page text "2" with page size "5".
        page = page + 1;
        ApplyList("2");
        // Both animations are closed at once; the reply arrives later through mHandler, after
        // these calls have returned.
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        L.e("设备列表下拉刷新回调");
        // Clearing before the request leaves the list empty until page 1 comes back; if the
        // request fails it stays empty.
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page = 1;
        ApplyList("2");
        refreshLayout.finishRefresh();
    }

    @Override
    protected void initView(View v) {

        noData = (TextView) v.findViewById(R.id.noData);
        noData.setVisibility(View.VISIBLE);
        rVLog = (RecyclerView) v.findViewById(R.id.recyclerView);
        mRefreshLayout = (RefreshLayout) v.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
        // The header's last update time is set to now minus a random 0 to 604799999 ms, so it
        // shows some moment within the last seven days.
        int time = 604800000;
        Random r = new Random();
        int t = r.nextInt(time);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - t));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        // When the progress drawable is layered, only its first layer is kept in
        // mDrawableProgress.
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
    }

    @Override
    protected void initData() {
        dividerItemDecoration = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(OrientationHelper.VERTICAL);
        // The adapter is built over applyList, and onResume clears that list and calls
        // notifyDataSetChanged on adapter1, so it needs initData to have run first.
        adapter1 = new ApplyListAdapter(getActivity(), applyList, 0);
        rVLog.setLayoutManager(manager);
        rVLog.setAdapter(adapter1);
        // A tap passes the chosen Apply as the Serializable extra "apply" to OrderInfoActivity.
        adapter1.setOnItemClickListener(new ApplyListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Apply apply) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("apply", apply);
                Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is reread on each resume, so a changed login is picked up before page 1 is
        // fetched again.
        token = SharePreUtils.getString(getContext(), "token", null);
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page = 1;
        ApplyList("2");
    }

    /**
     * Built with the no-argument constructor, the handler runs on the looper of the thread that
     * creates the fragment; the OkHttp callbacks post here so the views are changed on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                ResponseOrderBean resposeOrderBean = (ResponseOrderBean) msg.getData().getSerializable("result");
                if (resposeOrderBean.getStatusCode() == 0) {
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    Log.e("", "=json:" + resposeOrderBean.getResult().getEmployName());
                }

            }

            if (msg.what == 2) {

                ResponseApplyListBean resposeApplyListBean = (ResponseApplyListBean) msg.getData().getSerializable("result");
                // A nonzero status code changes nothing: the list, the empty view and the dialog
                // stay as they were.
                if (resposeApplyListBean.getStatusCode() == 0) {
                    ApplyList applyListAll = resposeApplyListBean.getResult();  //  电签列表
                    // With a total above zero, rows are appended only while page is within pages;
                    // e.g. page 3 against 2 pages appends nothing, yet the empty view is still
                    // hidden and the adapter refreshed.
                    if (applyListAll.getTotal() > 0) {
                        if (page <= applyListAll.getPages()) {
                            List<Apply> applyList1 = applyListAll.getList();
                            if (applyList1.size() > 0) {
                                applyList.addAll(applyList1);
                            }
                        }
                        noData.setVisibility(View.GONE);
                        adapter1.notifyDataSetChanged();
                        // The tip dialog is dismissed 1700 ms later through message 105.
                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    } else {
                        // A total of 0 empties the list and shows the empty view, whatever page
                        // was asked for.
                        applyList.clear();
                        noData.setVisibility(View.VISIBLE);
                        adapter1.notifyDataSetChanged();
                        mHandler.sendEmptyMessageDelayed(105, 1700);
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

            if (msg.what == 105) {
                // The null check lets message 105 run when no dialog has been assigned.
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            }
        }

    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lines run the same lookups and header setup as initView on the given view; noData
        // is looked up only in initView.
        rVLog = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
        int time = 604800000;
        Random r = new Random();
        int t = r.nextInt(time);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - t));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
    }

    /**
     * Asks the server for one page of applications with the given status flag; the result reaches
     * the list only through mHandler.
     */
    private void ApplyList(String flag) {

        // Sends the stored token, the status flag, the current page as text and a page size of 5;
        // page is read when the call is built, so later changes to it do not alter this request.
        OkHttpUtils.getInstance().ApplyList(token, flag, String.valueOf(page), "5",
                new okhttp3.Callback() {
                    // A failed call posts message 10, which shows a toast and lowers the page
                    // again. The list, the empty view and the dialog stay as they were.
                    @Override
                    public void onFailure(Call arg0, IOException arg1) {
                        mHandler.sendEmptyMessage(10);
                    }

                    @Override
                    public void onResponse(Call arg0, Response response) throws IOException {
                        // The body is read once here, and the text is handed to ParseJson together
                        // with the response.
                        String applyListJson = response.body().string(); // 客户申请列表封装数据 json
                        Log.e("", "成功:" + applyListJson);
                        Gson gson = new Gson();
                        ResponseApplyListBean resposeApplyListBean = ParseJson.getReply(gson, response, applyListJson, ResponseApplyListBean.class);
                        // A reply that ParseJson turns into null is routed through onFailure, so
                        // it ends as message 10 like a network error.
                        if (resposeApplyListBean == null) {
                            onFailure(arg0, new IOException(applyListJson));
                            return;
                        }
                        // The parsed bean travels in the message's Bundle under "result" as a
                        // Serializable and is cast back in the what == 2 branch.
                        Message msg = Message.obtain();
                        Bundle b = new Bundle();
                        b.putSerializable("result", resposeApplyListBean);
                        msg.what = 2;
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    }
                });

    }
}
