/*
 * Shows a paged list of Apply records for archive type "1" in a pull-to-refresh RecyclerView, and
 * opens FileUploadActivity for a tapped record. onResume, onRefresh and onLoadmore set the shared
 * page counter and call FileList, which requests that page, 5 rows at a time, with the stored
 * token. The OkHttp callback only hands its outcome to mHandler: a parsed ResponseApplyListBean as
 * message 2, or a failure as message 10. The handler appends rows to applyList, switches the
 * noData label and calls notifyDataSetChanged. The flow matches FileaFragment; only the archive
 * type, the log texts and the class differ, and both inflate the same layout.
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
import com.raldafen.seal.activity.FileUploadActivity;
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
import okhttp3.Callback;
import okhttp3.Response;

public class FilebFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    private RecyclerView rVLog;
    private FileListAdapter adapter;
    private DividerItemDecoration dividerItemDecoration;
    private QMUITipDialog tipDialog;
    /**
     * Set in onResume from shared preferences. Until then FileList sends null.
     */
    private String token;
    private TextView noData;
    /**
     * The list given to FileListAdapter in initData. It is only cleared or appended to, never
     * reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<Apply> applyList = new ArrayList<>();
    /**
     * One-based page counter. It is reset to 1 by onResume and onRefresh, raised by onLoadmore and
     * lowered by message 10.
     */
    private int page = 1;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;

    /**
     * The no-argument constructor ties this handler to the looper of the thread that creates the
     * fragment. Callbacks post messages here so that list and view changes happen in
     * handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ResponseOrderBean resultBean = (ResponseOrderBean) msg.getData().getSerializable("result");
                if (resultBean.getStatusCode() == 0) {
                    Gson gson = new GsonBuilder()
                            .disableHtmlEscaping()
                            .create();
                    Log.e("", "=json:" + resultBean.getResult().getEmployName());
                }
            }
            // Message 2 holds one page result. Any status code other than 0 is ignored, so the
            // list and noData stay unchanged.
            if (msg.what == 2) {
                ResponseApplyListBean resultBean = (ResponseApplyListBean) msg.getData().getSerializable("result");
                if (resultBean.getStatusCode() == 0) {
                    ApplyList applys = resultBean.getResult();
                    if (applys.getTotal() > 0) {
                        // Rows are added only while page is within the reported page count. For
                        // example, with pages = 2 and page = 3, nothing is added, yet noData is
                        // hidden and the adapter is still refreshed.
                        if (page <= applys.getPages()) {
                            List<Apply> list = applys.getList();
                            if (list.size() > 0) {
                                applyList.addAll(list);
                            }
                        }
                        noData.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        // After 1700 ms, message 105 dismisses tipDialog if one is set; this is
                        // posted for both non-empty and empty results.
                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    } else {
                        //返回列表为空
                        applyList.clear();
                        // A total of 0 clears the rows, even during a load-more, and shows noData.
                        noData.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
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
            if (msg.what == 105 && tipDialog != null) {
                tipDialog.dismiss();
            }
        }
    };

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        L.e("已归档上拉加载");
        // Raised first so the request carries the next page number: with page 2 loaded, FileList
        // asks for page 3.
        page++;
        FileList("1");
        // Closes the load-more indicator right after sending, before any reply. Rows arrive later
        // through message 2.
        refreshlayout.finishLoadmore();  //加载完成
        refreshlayout.finishRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        L.e("已归档下拉刷新回调");
        //1.清理所有数据
        applyList.clear();
        // Clearing first means the list is blank until the reply for page 1 is handled.
        adapter.notifyDataSetChanged();
        //2.初始化分页对象
        page = 1;
        FileList("1");
        refreshlayout.finishRefresh();
    }

    @Override
    protected void initData() {
        dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // applyList is given to the adapter here, and the fragment keeps mutating that same list
        // afterwards.
        adapter = new FileListAdapter(getActivity(), applyList, 0);

        rVLog.setLayoutManager(linearLayoutManager);
        rVLog.setAdapter(adapter);
        //监听使用录入
        adapter.setOnItemClickListener(new FileListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Apply apply) {
                Bundle bundle = new Bundle();
                // The tapped record is sent to FileUploadActivity as a Serializable extra keyed
                // "apply".
                bundle.putSerializable("apply", apply);
                Intent intent = new Intent(getActivity(), FileUploadActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView(View contentView) {
        noData = contentView.findViewById(R.id.noData);
        // Visible until a result with a total above 0 arrives.
        noData.setVisibility(View.VISIBLE);
        rVLog = contentView.findViewById(R.id.recyclerView);
        mRefreshLayout = contentView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadmore(true);  //允许上下拉
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
        //生成随机数，赋值给当前控件状态文本
        Random r = new Random();
        // The bound is 604,800,000 ms, seven days, within int range. The header therefore shows a
        // random last-update time from the past week.
        final long time = r.nextInt(1000 * 60 * 60 * 24 * 7);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);    //设置 Header 为平移的样式
        Drawable d = mClassicsHeader.getProgressView().getDrawable();
        mDrawableProgress = d;
        if (d instanceof LayerDrawable) {        //取第一层作为进度图
            mDrawableProgress = ((LayerDrawable) d).getDrawable(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereading the token on every resume means the reload always uses the current stored
        // value.
        token = SharePreUtils.getString(getContext(), "token", null);
        applyList.clear();
        // Needs the adapter from initData; the reload here would fail with a null adapter.
        adapter.notifyDataSetChanged();
        page = 1;
        FileList("1");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Repeats the view lookups and header setup done in initView, on the view passed in. The
        // noData lookup and enabling load-more are left to initView.
        rVLog = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
        //生成随机数，赋值给当前控件状态文本
        Random r = new Random();
        final long time = r.nextInt(1000 * 60 * 60 * 24 * 7);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);    //设置 Header 为平移的样式
        Drawable d = mClassicsHeader.getProgressView().getDrawable();
        mDrawableProgress = d;
        if (d instanceof LayerDrawable) {        //取第一层作为进度图
            mDrawableProgress = ((LayerDrawable) d).getDrawable(0);
        }
    }

    private void FileList(String archiveType) {
        // Requests one page of 5 rows for the given type, with the token and page values held at
        // the moment of the call.
        OkHttpUtils.getInstance().ArchiveList(token, archiveType, String.valueOf(page), "5", new Callback() {
            // A failure posts message 10, which shows a toast and lowers the page again. The list
            // and the noData state stay as they were.
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into json, since an OkHttp body cannot be read twice. That
                // string is both logged and parsed.
                String json = response.body().string();
                Log.e("", "FileList成功:" + json);
                ResponseApplyListBean resultBean = ParseJson.getReply(new Gson(), response, json, ResponseApplyListBean.class);
                // A reply that does not parse is treated like a network failure, with the json as
                // the exception text.
                if (resultBean == null) {
                    onFailure(call, new IOException(json));
                    return;
                }
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", resultBean);
                msg.what = 2;
                msg.setData(bundle);
                // The parsed page goes to the handler as message 2.
                mHandler.sendMessage(msg);
            }
        });
    }


    @Override
    protected int setLayoutId() {
        // The layout resource is the one FileaFragment uses.
        return R.layout.fragment_filea;
    }
}
