/*
 * Shows six fixed message categories, each with a count badge, and opens the matching message
 * screen when a row is tapped. initData builds the rows, binds the adapter and starts loadCounts,
 * which fires five asynchronous requests; their OkHttp callbacks post totals to mHandler, which
 * writes each count into the row whose code equals msg.what and refreshes the list. Coming back
 * from any message screen reloads all counts. A failed request, or a reply that cannot be parsed,
 * posts code 10 and shows a timeout toast instead.
 */
package com.raldafen.seal.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.raldafen.seal.R;
import com.raldafen.seal.activity.MessageApplyActivity;
import com.raldafen.seal.activity.MessageApproveActivity;
import com.raldafen.seal.activity.MessageCopyActivity;
import com.raldafen.seal.activity.MessageFileActivity;
import com.raldafen.seal.activity.MessageRemindActivity;
import com.raldafen.seal.activity.MessageSystemActivity;
import com.raldafen.seal.adapter.MessageListAdapter;
import com.raldafen.seal.bean.Message;
import com.raldafen.seal.bean.ResponseApplyListBean;
import com.raldafen.seal.bean.ResponseRemindBean;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.ParseJson;
import com.raldafen.seal.utils.SharePreUtils;
import com.raldafen.seal.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 消息中心：申请、审批、系统、抄送、提醒、归档 六类消息，角标为各列表的总数
 */
public class MessageFragment extends BaseFragment {
    private RecyclerView rvMessage;
    private MessageListAdapter adapter;
    /**
     * Rows in the fixed order built by initData; the adapter holds this same list, so counts are
     * updated in place.
     */
    private List<Message> messageList = new ArrayList<>();
    /**
     * Read again from shared preferences on every loadCounts call, so the current login's token is
     * always sent.
     */
    private String token;

    /**
     * what is the message code (1 to 6) and arg1 the count to show for it, or 10 for a failed
     * request. Posted from OkHttp threads, so the list is only touched here on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Linear scan matching a row's code to msg.what; code 10 matches no row, so a failure
            // only shows the toast. Example: what 1 with arg1 12 sets the 申请 row's count to 12.
            for (Message message : messageList) {
                if (message.getMessageCode() == msg.what) {
                    message.setMessageCount(msg.arg1);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (msg.what == 10) {
                ToastUtils.showToast(getContext(), "连接超时");
            }
        }
    };

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initView(View root) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(getActivity(), toolbar);
        rvMessage = root.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        // Parameter order of Message is code, name, message, count.
        messageList.clear();
        // Codes 1 to 6 serve as row codes, as request codes for the message screens and as the
        // handler's what values, so they must stay distinct from 10.
        messageList.add(new Message(1, "申请", "我的申请消息", 0));
        messageList.add(new Message(2, "审批", "待我审批的申请", 0));
        messageList.add(new Message(3, "系统", "系统消息", 0));
        messageList.add(new Message(4, "抄送", "抄送给我的申请", 0));
        messageList.add(new Message(5, "提醒", "提醒消息", 0));
        messageList.add(new Message(6, "归档", "待归档的申请", 0));
        // The adapter is created after all six rows exist, so its first bind already shows every
        // category.
        adapter = new MessageListAdapter(getContext(), messageList);
        rvMessage.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvMessage.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rvMessage.setAdapter(adapter);
        adapter.setOnItemClickListener(new MessageListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Message mMessage) {
                Class<?> cls = null;
                // A code with no case leaves cls null, and the tap then opens nothing.
                switch (mMessage.getMessageCode()) {
                    case 1:
                        cls = MessageApplyActivity.class;
                        break;
                    case 2:
                        cls = MessageApproveActivity.class;
                        break;
                    case 3:
                        cls = MessageSystemActivity.class;
                        break;
                    case 4:
                        cls = MessageCopyActivity.class;
                        break;
                    case 5:
                        cls = MessageRemindActivity.class;
                        break;
                    case 6:
                        cls = MessageFileActivity.class;
                        break;
                }
                if (cls != null) {
                    // Every message screen answers with result code 3; the counts are reloaded
                    // in onActivityResult.
                    startActivityForResult(new Intent(getActivity(), cls), mMessage.getMessageCode());
                }
            }
        });
        // First load of the counts; later loads come from onActivityResult.
        loadCounts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads regardless of requestCode or resultCode, so even backing out of a screen
        // refreshes every count.
        loadCounts();
    }

    /**
     * Asks for the first page of the same lists the message screens show and uses their totals
     * as counts. 系统 and 提醒 both read the reminder list.
     */
    private void loadCounts() {
        token = SharePreUtils.getString(getContext(), "token", "");
        // Each list request tags its callback with the row code it fills: 1 申请, 2 审批, 4 抄送, 6 归档;
        // the two ApproveList calls differ only in their third argument.
        OkHttpUtils.getInstance().ApplyList(token, "", "1", "4", new ApplyListCallback(1));
        OkHttpUtils.getInstance().ApproveList(token, "1", "", "1", "1", "5", new ApplyListCallback(2));
        OkHttpUtils.getInstance().ApproveList(token, "1", "", "2", "1", "5", new ApplyListCallback(4));
        OkHttpUtils.getInstance().ArchiveList(token, "2", "1", "5", new ApplyListCallback(6));
        // The reminder list gets an inline callback because a single total feeds two rows.
        OkHttpUtils.getInstance().JPushLogList(token, "1", "5", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "JPushLogList失败：" + e.getMessage());
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp body can be read only once, so the text is kept for both parsing and
                // error reporting.
                String json = response.body().string();
                ResponseRemindBean bean = ParseJson.getReply(new Gson(), response, json, ResponseRemindBean.class);
                if (bean == null) {
                    // Passing the raw reply as the exception message logs it and reuses the
                    // failure path, so unparsable replies also show the toast.
                    onFailure(call, new IOException(json));
                    return;
                }
                // A non-zero status or a missing result posts nothing, leaving the previous
                // counts. Example: a total of 7 puts 7 on both the 系统 and 提醒 rows.
                if (bean.getStatusCode() == 0 && bean.getResult() != null) {
                    int total = bean.getResult().getTotal();
                    mHandler.sendMessage(mHandler.obtainMessage(3, total, 0));
                    mHandler.sendMessage(mHandler.obtainMessage(5, total, 0));
                }
            }
        });
    }

    /**
     * Reads the total of one application-list page and posts it as the count of message code.
     */
    private class ApplyListCallback implements Callback {
        /**
         * Row code this callback reports for, used directly as the handler's what value.
         */
        private int code;

        ApplyListCallback(int code) {
            this.code = code;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Log.e("", "消息数量获取失败：" + e.getMessage());
            mHandler.sendEmptyMessage(10);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String json = response.body().string();
            // A fresh Gson per reply, so nothing is shared between the OkHttp callback threads.
            ResponseApplyListBean bean = ParseJson.getReply(new Gson(), response, json, ResponseApplyListBean.class);
            if (bean == null) {
                onFailure(call, new IOException(json));
                return;
            }
            if (bean.getStatusCode() == 0 && bean.getResult() != null) {
                // The page's total field, not the size of the returned list, becomes the count.
                mHandler.sendMessage(mHandler.obtainMessage(code, bean.getResult().getTotal(), 0));
            }
        }
    }
}
