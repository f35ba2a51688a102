/*
 * Shows the users of one device, taken from the fragment's "device" argument, and reloads that
 * list on every resume and on each pull-to-refresh. A long press on a user offers deletion or
 * administrator transfer, each behind a confirmation dialog. Each request callback parses the
 * reply into a ResponseBean and posts it as a Message to mHandler, which does all list, dialog and
 * toast work. The callbacks never touch views themselves. The handler and the adapter share
 * deviceInfos. initData needs initView to have run first, since it uses rUsers, and listUser needs
 * deviceInfo, which onResume sets from the arguments.
 */
package com.raldafen.seal.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.Attention.Swing;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.flyco.dialog.widget.base.BaseDialog;
import com.google.gson.Gson;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.raldafen.seal.MainActivity;
import com.raldafen.seal.R;
import com.raldafen.seal.activity.UserAddActivity;
import com.raldafen.seal.adapter.UserListAdapter;
import com.raldafen.seal.bean.Device;
import com.raldafen.seal.bean.ResponseBean;
import com.raldafen.seal.bean.ResultList;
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

public class MiddleFragement extends BaseFragment implements View.OnClickListener, OnRefreshLoadmoreListener {
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private RecyclerView rUsers;
    private UserListAdapter adapter1;
    /**
     * The adapter holds this same list instance from initData onward, so updates must clear and
     * refill it in place; assigning a new list would leave the adapter showing the old one.
     */
    private List<Device> deviceInfos = new ArrayList<>();
    private DividerItemDecoration dividerItemDecoration;
    private LinearLayout addUser;
    /**
     * At most one tip is meant to be on screen: each new tip dismisses the previous one, and
     * message 105 dismisses whichever tip is current when it fires.
     */
    private QMUITipDialog tipDialog;
    /**
     * Read from shared preferences in both initData and onResume; it is null when nothing is
     * stored under "token".
     */
    private String token;
    /**
     * Set in onResume from the "device" argument, then used by listUser and passed on to
     * UserAddActivity.
     */
    private Device deviceInfo;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addUser:
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("device", deviceInfo);
                Intent intent = new Intent(getContext(), UserAddActivity.class);
                intent.putExtras(bundle1);
                startActivity(intent);
                break;
        }
    }

    /**
     * Built when the fragment is constructed, so it is bound to that thread's looper, and UI calls
     * in handleMessage run there. Codes: 1 is the user list, 2 the delete result, 3 the transfer
     * result, 10 a failed request, and 105 hides the tip dialog. A reply that arrives after the
     * fragment has left its activity is dropped.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The branches below call getActivity, startActivity and the views, which need the
            // fragment to be attached.
            if (!isAdded()) {
                return;
            }
            if (msg.what == 1) {

                // Never null here, because listUser posts code 1 only after checking that the
                // parsed reply is non-null.
                ResponseBean result = (ResponseBean) msg.getData().getSerializable("result");
                int code = result.getStatusCode();
                // For a non-zero status code this branch does nothing, so the list and the refresh
                // header are left as they are.
                if (code == 0) {
                    String resultText = result.getResult().toString();
                    // Replies whose result text has no "list" take the else branch below and are
                    // treated the same as an empty result.
                    if (resultText.contains("list")) {
                        // Every ASCII colon becomes a full-width one and every slash is dropped
                        // before Gson parses the text; for example "a:b/c" becomes "a：bc".
                        String colonsReplaced = result.getResult().toString().replaceAll(":", "：");
                        String slashesRemoved = colonsReplaced.replace("/", "");
                        Gson gson = new Gson();
                        ResultList bean = gson.fromJson(slashesRemoved, ResultList.class);
                        // Branches on the server's total rather than on the list length. If total
                        // is positive but the list is empty, neither inner branch runs, so no tip
                        // is shown and the old rows stay.
                        int size = bean.getTotal();
                        if (size > 0) {
                            List<Device> device = bean.getList();
                            if (device.size() > 0) {
                                mRefreshLayout.finishRefresh();
                                // Replaces the shared list's contents instead of appending, so
                                // each refresh shows just the current page.
                                deviceInfos.clear();
                                deviceInfos.addAll(device);
                                adapter1.notifyDataSetChanged();
                                if (tipDialog != null) {
                                    tipDialog.dismiss();
                                }
                                tipDialog = new QMUITipDialog.Builder(getActivity())
                                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                                        .setTipWord("刷新成功")
                                        .create();
                                tipDialog.show();
                                // Any pending 105 fires regardless of which tip is current. For
                                // example, a refresh at 0 ms queues a 105 for 1700 ms; a second
                                // refresh at 1000 ms shows a new tip, which that first 105 then
                                // closes after 700 ms.
                                mHandler.sendEmptyMessageDelayed(105, 1700);
                            }
                        } else {
                            // A total of zero or less empties the list and shows the "no matching
                            // user" failure tip.
                            mRefreshLayout.finishRefresh();
                            deviceInfos.clear();
                            adapter1.notifyDataSetChanged();
                            if (tipDialog != null) {
                                tipDialog.dismiss();
                            }
                            tipDialog = new QMUITipDialog.Builder(getActivity())
                                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                    .setTipWord("未找到相关用户")
                                    .create();
                            tipDialog.show();
                            mHandler.sendEmptyMessageDelayed(105, 1700);
                        }
                    } else {
                        mRefreshLayout.finishRefresh();
                        deviceInfos.clear();
                        adapter1.notifyDataSetChanged();
                        if (tipDialog != null) {
                            tipDialog.dismiss();
                        }
                        tipDialog = new QMUITipDialog.Builder(getActivity())
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                .setTipWord("未找到相关用户")
                                .create();
                        tipDialog.show();
                        mHandler.sendEmptyMessageDelayed(105, 1700);
                    }
                }
            }
            if (msg.what == 105) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            }
            // All three requests post code 10 on failure, so the refresh header is finished here
            // even when the failure came from a delete or a transfer.
            if (msg.what == 10) {
                mRefreshLayout.finishRefresh();
                ToastUtils.showToast(getContext(), "连接超时");
            }
            if (msg.what == 2) {
                ResponseBean result = (ResponseBean) msg.getData().getSerializable("result");
                int code = result.getStatusCode();
                // After a successful delete, MainActivity is started with a plain Intent and no
                // flags; this fragment does not finish its own activity.
                if (code == 0) {
                    ToastUtils.showToast(getContext(), "删除成功");
                    startActivity(new Intent(getActivity(), MainActivity.class));
                } else {
                    ToastUtils.showToast(getContext(), "删除失败");
                }
            }
            if (msg.what == 3) {
                ResponseBean result = (ResponseBean) msg.getData().getSerializable("result");
                int code = result.getStatusCode();
                // The transfer result is handled like the delete result: status 0 shows success
                // and starts MainActivity, and any other status only shows the failure toast.
                if (code == 0) {
                    ToastUtils.showToast(getContext(), "转让成功");
                    startActivity(new Intent(getActivity(), MainActivity.class));
                } else {
                    ToastUtils.showToast(getContext(), "转让失败");
                }
            }
        }
    };

    @Override
    protected int setLayoutId() {
        return R.layout.middle_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume, so a token saved while the fragment was paused is used by the
        // next request.
        token = SharePreUtils.getString(getContext(), "token", null);
        Log.e("", "token" + token);
        // The arguments must hold a "device" entry: listUser calls deviceInfo.getEquipmentId(),
        // which throws if it is null.
        deviceInfo = (Device) getArguments().getSerializable("device");
        // Runs on every resume, so coming back from UserAddActivity reloads the list.
        listUser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        addUser = view.findViewById(R.id.addUser);
        addUser.setOnClickListener(this);
        rUsers = view.findViewById(R.id.recyclerView);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        // Load-more is turned off; only pull-to-refresh triggers listUser.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshLoadmoreListener(this);
        // day is 86,400,000 ms, and seven days, 604,800,000, still fits in an int. The header
        // therefore shows a random time within the past week, not the time of a real fetch.
        int day = 24 * 60 * 60 * 1000;
        int random = new Random().nextInt(day * 7);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - random));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        // If the progress drawable is layered, only its first layer is kept.
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

    }

    @Override
    protected void initData() {
        dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        token = SharePreUtils.getString(getContext(), "token", null);
        Log.e("", "token2:" + token);
        // The adapter is given the token as read at this moment; the later reload in onResume does
        // not reach it.
        adapter1 = new UserListAdapter(getActivity(), deviceInfos, token);
        rUsers.setLayoutManager(linearLayoutManager);
        rUsers.addItemDecoration(dividerItemDecoration);
        rUsers.setAdapter(adapter1);
        // A long press opens an action sheet whose position maps directly to the dialog type: 0
        // deletes the user, 1 transfers administrator rights.
        adapter1.setOnItemLongClickListener(new UserListAdapter.OnItemLongClickListener() {
            @Override
            public void onClick(Device mDeviceInfo) {
                final String[] mMenuTitles = new String[]{"删除用户", "转让管理员"};
                final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(), mMenuTitles, null);
                dialog.isTitleShow(false).show();
                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                new CustomBase1Dialog(getActivity(), mDeviceInfo, 0).show();
                                break;
                            case 1:
                                new CustomBase1Dialog(getActivity(), mDeviceInfo, 1).show();
                                break;
                        }
                        // The sheet closes after any item is picked; the chosen action continues
                        // in the confirmation dialog.
                        dialog.dismiss();
                    }
                });


            }
        });
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Load-more is disabled in initView, so this only ends any load-more state at once.
        mRefreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        listUser();
    }

    private void listUser() {
        // Always asks for page "1" with size "10", so at most the first ten users are shown. On
        // failure the refresh header is finished and the 连接超时 toast shown.
        OkHttpUtils.getInstance().userList(token, String.valueOf(deviceInfo.getEquipmentId()), "1", "10", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "失败:" + e.getMessage());
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the text is kept here and passed both to the
                // log and to ParseJson.
                String body = response.body().string();
                Log.e("", "userList成功:" + body);
                ResponseBean responseBean = ParseJson.getReply(new Gson(), response, body, ResponseBean.class);
                // A reply that ParseJson cannot turn into a ResponseBean is routed through
                // onFailure, so the handler sees it as code 10.
                if (responseBean == null) {
                    onFailure(call, new IOException(body));
                    return;
                }

                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", responseBean);
                message.what = 1;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Confirmation dialog for one user: type 0 sends a delete request and any other type a
     * transfer request. Both use the fragment's token, and results go to mHandler as code 2 or 3,
     * or 10 on failure.
     */
    private class CustomBase1Dialog extends BaseDialog<CustomBase1Dialog> {
        private TextView mTvCancel;
        private TextView mTvSure;
        private TextView dialog_title;
        private TextView delete_content;
        private Device mGizWifiDevice;
        private int type;

        CustomBase1Dialog(Context context, Device mGizWifiDevice, int type) {
            super(context);
            this.mGizWifiDevice = mGizWifiDevice;
            this.type = type;
        }

        @Override
        public View onCreateView() {
            // The dialog takes 85% of the screen width and enters with a Swing animation.
            widthScale(0.85f);
            showAnim(new Swing());
            View inflate = View.inflate(getActivity(), R.layout.dialog_delete, null);
            mTvCancel = inflate.findViewById(R.id.tv_cancel);
            mTvSure = inflate.findViewById(R.id.tv_exit);
            dialog_title = inflate.findViewById(R.id.dialog_title);
            delete_content = inflate.findViewById(R.id.delete_content);
            dialog_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
            // Only the body text depends on the type; the title, buttons and layout are shared by
            // both actions.
            if (type == 0) {
                delete_content.setText("确定要删除此用户吗");
            } else {
                delete_content.setText("确定要转让管理员权限给此用户吗");
            }
            // The content view gets a white background with 5 dp rounded corners.
            inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
            return inflate;
        }

        @Override
        public void setUiBeforShow() {
            // Uses the button views found in onCreateView, so it must run after that method.
            mTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            mTvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 0) {
                        // The user's id and its device's equipment id are both sent as strings,
                        // and the request uses the token the fragment held when the button was
                        // tapped.
                        OkHttpUtils.getInstance().userDel(token, String.valueOf(mGizWifiDevice.getId()), String.valueOf(mGizWifiDevice.getEquipmentId()), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                mHandler.sendEmptyMessage(10);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String body = response.body().string();
                                Log.e("", "userDel成功:" + body);
                                ResponseBean responseBean = ParseJson.getReply(new Gson(), response, body, ResponseBean.class);
                                if (responseBean == null) {
                                    onFailure(call, new IOException(body));
                                    return;
                                }

                                Message message = Message.obtain();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("result", responseBean);
                                message.what = 2;
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        });

                    } else {
                        // Same request shape as the delete call; only the endpoint and the message
                        // code, 3 instead of 2, differ.
                        OkHttpUtils.getInstance().transfer(token, String.valueOf(mGizWifiDevice.getId()), String.valueOf(mGizWifiDevice.getEquipmentId()), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                mHandler.sendEmptyMessage(10);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String body = response.body().string();
                                Log.e("", "转让成功:" + body);
                                ResponseBean responseBean = ParseJson.getReply(new Gson(), response, body, ResponseBean.class);
                                // As in the delete callback, an unparsable reply becomes a code 10
                                // failure instead of a code 3 message.
                                if (responseBean == null) {
                                    onFailure(call, new IOException(body));
                                    return;
                                }

                                Message message = Message.obtain();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("result", responseBean);
                                message.what = 3;
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        });
                    }

                    // The dialog closes as soon as the request is sent. The outcome arrives later
                    // as message 2 or 3, or 10 for a failed request.
                    dismiss();
                }
            });
        }
    }
}
