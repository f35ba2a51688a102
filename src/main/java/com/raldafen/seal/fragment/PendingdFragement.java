/*
 * Shows a list of pending Apply records that the server returns one page at a time, with
 * pull-to-refresh and load-more. onResume and onRefresh empty applyList, set page back to 1 and
 * call ApproveList, while onLoadmore raises page and calls it again. The OkHttp callback in
 * ApproveList wraps the parsed reply in a Message for mHandler. mHandler adds that page's items to
 * applyList, refreshes adapter1 and shows or hides the noData text. Tapping a row opens
 * OrderApproveActivity with the chosen Apply.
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

public class PendingdFragement extends BaseFragment implements OnRefreshLoadmoreListener {
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private DividerItemDecoration dividerItemDecoration;
    private RecyclerView rVLog;
    private RefreshLayout mRefreshLayout;
    private TextView noData;
    private QMUITipDialog tipDialog;
    private ApplyListAdapter adapter1;
    /**
     * Passed as the status argument of each list request; it starts as an empty string.
     */
    private String checkResult="";
    private String token;
    /**
     * Rows shown through adapter1: cleared on resume and refresh, and extended by one page per
     * successful reply, with adapter1 notified after each change.
     */
    private List<Apply> applyList = new ArrayList<Apply>();
    /**
     * One-based number of the page the next request asks for.
     */
    private int page=1;
    @Override
    protected void initView(View rootView) {
        noData = (TextView) rootView.findViewById(R.id.noData);
        noData.setVisibility(View.VISIBLE);
        rVLog = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRefreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadmore(true);
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
        // Random offset below 604800000 ms, which is 7 × 24 × 3600 × 1000, so the header's
        // last-update time falls within the past seven days; for example i = 3600000 shows one
        // hour ago.
        int i = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - i));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // When the header's progress image is a layered drawable, only its first layer is kept.
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragement_pendingd;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The token is read again on every resume, so a token saved while the fragment was hidden
        // is used by the next request.
        token = SharePreUtils.getString(getContext(), "token",null);
        // Needs adapter1 from initData; clearing before the request keeps the reply for page 1
        // from being added after old rows.
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page=1;
        ApproveList(checkResult);
    }
    @Override
    protected void initData() {
        dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter1 = new ApplyListAdapter(getActivity(), applyList,2);
        rVLog.setLayoutManager(linearLayoutManager);
        rVLog.setAdapter(adapter1);
        // A row tap sends its Apply to OrderApproveActivity, and the integer 1 goes in boxed as a
        // Serializable Integer under "show".
        adapter1.setOnItemClickListener(new ApplyListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Apply applyInfo) {
                Bundle args = new Bundle();
                args.putSerializable("apply",applyInfo);
                args.putSerializable("show",1);
                Intent intent = new Intent(getActivity(), OrderApproveActivity.class);
                intent.putExtras(args);
                startActivity(intent);
            }
        });


    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        L.e("审核消息上拉加载回调"+page);
        // Raised before the request, so after page 1 has loaded this call asks for page 2.
        page++;
        ApproveList(checkResult);
        // Both spinners stop at once, before the reply arrives; the rows change later, when
        // mHandler receives what 2.
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();
    }
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        L.e("审核消息下拉刷新回调");
        applyList.clear();
        adapter1.notifyDataSetChanged();
        page=1;
        ApproveList(checkResult);
        refreshLayout.finishRefresh();
    }


    /**
     * Created on the main thread, so network callbacks post here instead of touching views. what 2
     * carries an apply-list response, 10 a failed request and 105 closes the tip dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg.what == 1) {
                ResponseOrderBean result = (ResponseOrderBean) msg.getData().getSerializable("result");
                if(result.getStatusCode()==0) {
                    new GsonBuilder().disableHtmlEscaping().create();
                    Log.e("","=json:" +result.getResult().getEmployName());
                }
            }
            if (msg.what == 2) {
                ResponseApplyListBean result = (ResponseApplyListBean) msg.getData().getSerializable("result");
                // A non-zero status code leaves the rows and the noData text as they were.
                if(result.getStatusCode()==0) {
                    ApplyList listInfo = result.getResult();
                    if(listInfo.getTotal()>0){//有数据
                        // Items are added only while page is within the reported page count: with
                        // pages = 3, a reply for page 4 adds nothing but still hides noData and
                        // notifies the adapter.
                        if(page<=listInfo.getPages()){//有数据,且大于当前页数
                            List<Apply> dataList = listInfo.getList();
                            if(dataList.size()>0){//有数据
                                applyList.addAll(dataList);
                            }
                        }
                        noData.setVisibility(View.GONE);
                        adapter1.notifyDataSetChanged();
                        mHandler.sendEmptyMessageDelayed(105, 1700);

                    }else{
                        // A total of zero empties the list, so a refresh that finds nothing
                        // removes the earlier rows and shows noData.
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

            if(msg.what==105){
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            }
        }

    };

    private void ApproveList(String status){
        // page goes out as a decimal string, so page 2 is sent as "2".
        OkHttpUtils.getInstance().ApproveList(token, "1", status,"2", page+"", "5", new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                // Only posts what 10, so that mHandler lowers page and shows the toast on the
                // thread that created it.
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the text read here is passed to
                // ParseJson.getReply together with the response.
                String res = response.body().string();


                Log.e("", "ApproveList成功:" +checkResult+"="+res);
                ResponseApplyListBean bean = ParseJson.getReply(new Gson(), response, res, ResponseApplyListBean.class);
                // When ParseJson.getReply returns null, the reply is handled as a network failure,
                // which also lowers page.
                if (bean == null) {
                    onFailure(call, new IOException(res));
                    return;
                }
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putSerializable("result", bean);
                msg.what =2;
                msg.setData(b);
                mHandler.sendMessage(msg);

            }
        });
    }


}
