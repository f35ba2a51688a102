/*
 * Shows one paged list of Apply items fetched from the server with status "1", five per page, and
 * opens OrderInfoActivity for a tapped item. On each resume and each pull-down refresh, the list
 * is emptied, page goes back to 1 and the first page is requested. Pull-up load-more raises page
 * and requests the next one. The request callback turns a parsed reply into message 2, or a
 * failure into message 10, and mHandler applies it to applyList, the adapter and the noData
 * placeholder.
 */
package com.raldafen.seal.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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

public class ApplyaFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    private RecyclerView rVLog;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private ApplyListAdapter adapter1;
    /**
     * This same list object is handed to ApplyListAdapter, so it is cleared and appended in place
     * and never replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<Apply> applyList = new ArrayList<>();
    private DividerItemDecoration dividerItemDecoration;
    private TextView noData;
    private String token;
    private int page = 1;//当前页数
    private QMUITipDialog tipDialog;
    private List<com.raldafen.seal.bean.Message> messageList = new ArrayList<>();
    @Override
    protected int setLayoutId() {
        return R.layout.fragment_applya;
    }

    @Override
    protected void initView(View rootView) {
        noData=rootView.findViewById(R.id.noData);
        // The placeholder starts visible and stays so until a reply with a total above zero
        // arrives.
        noData.setVisibility(View.VISIBLE);
        rVLog = rootView.findViewById(R.id.recyclerView);
        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadmore(true);
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
        Random random = new Random();
        // A random offset below 604800000 ms, just under seven days, makes the header's
        // last-update time some moment within the past week.
        int time2 = random.nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time2));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            // When the progress drawable is layered, only its first layer is kept.
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
    }

    @Override
    protected void initData() {


        dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Built here, so onResume and onRefresh, which notify it, depend on initData having run
        // first.
        adapter1 = new ApplyListAdapter(getActivity(), applyList, 0);
        rVLog.setLayoutManager(mLayoutManager);
        rVLog.setAdapter(adapter1);
        adapter1.setOnItemClickListener(new ApplyListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Apply apply) {
                Bundle bundle = new Bundle();
                // The tapped Apply travels to OrderInfoActivity as a Serializable extra under the
                // key "apply".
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
        // Read again on every resume, so a token stored while this screen was hidden is used by
        // the next request; it is null if none is stored.
        token = SharePreUtils.getString(getContext(), "token", null);
        applyList.clear();
        adapter1.notifyDataSetChanged();
        // Reset before the request because the request sends page and message 2 compares it with
        // the page count.
        page = 1;
        ApplyList("1");
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Finds the list and refresh layout again from the created view and repeats the header
        // setup done in initView.
        rVLog = view.findViewById(R.id.recyclerView);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
        Random random = new Random();
        int time2 = random.nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time2));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
    }
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        L.e("待申请上拉加载");
        page++;
        ApplyList("1");
        // Both finish calls run right after the request starts, so the spinners close before the
        // reply arrives; the list grows later, when message 2 is handled.
        refreshlayout.finishLoadmore();
        refreshlayout.finishRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        L.e("待申请下拉刷新回调");
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page = 1;
        ApplyList("1");
        refreshlayout.finishRefresh();
    }
    /**
     * Built with the default constructor, so it uses the looper of the thread that constructs this
     * fragment. The network callback only posts messages, so list and view changes happen on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                ResponseOrderBean result = (ResponseOrderBean) bundle.getSerializable("result");
                if (result.getStatusCode() == 0) {
                    Gson gson = new GsonBuilder()
                            .disableHtmlEscaping()
                            .create();
                    Log.e("", "=json:" + result.getResult().getEmployName());
                }
            }
            // Message 2 carries a ResponseApplyListBean under "result". Message 10 is a failed
            // request. Message 105 is the delayed tip dismissal.
            if (msg.what == 2) {
                Bundle bundle = msg.getData();
                ResponseApplyListBean result = (ResponseApplyListBean) bundle.getSerializable("result");
                // A reply with a non-zero status code is dropped: the list is unchanged and no
                // toast is shown.
                if (result.getStatusCode() == 0) {
                    ApplyList applyList1 = result.getResult();
                    if (applyList1.getTotal() > 0) {
                        // Rows are appended only while page does not pass the reported page count.
                        // Example: the reply says pages is 3; a fourth load-more sends page 4,
                        // nothing is added, and the rows already loaded stay on screen.
                        if (page <= applyList1.getPages()) {
                            List<Apply> applyS = applyList1.getList();
                            if (applyS.size() > 0) {
                                applyList.addAll(applyS);
                            }

                        }
                        noData.setVisibility(View.GONE);
                        adapter1.notifyDataSetChanged();
                        mHandler.sendEmptyMessageDelayed(105,1700);
                    } else {
                        // A total of zero empties the list and shows the placeholder, even when
                        // the reply answers a load-more.
                        applyList.clear();
                        noData.setVisibility(View.VISIBLE);
                        adapter1.notifyDataSetChanged();
                        mHandler.sendEmptyMessageDelayed(105,1700);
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
            // Runs 1700 ms after each handled list reply, and closes tipDialog only when one has
            // been set.
            if (msg.what == 105) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }

            }
        }
    };
    private void ApplyList(String status) {
        // Sends the token, the status argument, the current page as text and a page size of "5".
        // The reply comes back through the callback, not as a return value.
        OkHttpUtils.getInstance().ApplyList(token, status, String.valueOf(page), "5", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.e("", "成功:" + json);
                ResponseApplyListBean responseApplyListBean = ParseJson.getReply(new Gson(), response, json, ResponseApplyListBean.class);
                // A reply that ParseJson does not turn into a ResponseApplyListBean goes through
                // onFailure, with the raw json as the exception message, so it ends as message 10
                // just like a network error.
                if (responseApplyListBean == null) {
                    onFailure(call, new IOException(json));
                    return;
                }
                android.os.Message message = android.os.Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", responseApplyListBean);
                message.what = 2;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }
}
