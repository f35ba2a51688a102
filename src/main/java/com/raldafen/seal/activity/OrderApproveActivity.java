/*
 * Shows the details of one seal lend order to an approver and lets them approve it, or reject it
 * with a typed reason. onCreate reads the token from shared preferences and the "apply" and "show"
 * extras, initView binds the views and the two list adapters, and each onResume fetches the order
 * through getApproveInfo. The details, approve and reject requests post their replies to mHandler,
 * which stores the order in orderInfo and calls UpdateData to redraw every section from it. A
 * successful approve or reject triggers another details fetch, so the screen is redrawn from the
 * server's reply, and UpdateData sets the button visibility from the order's state.
 */
package com.raldafen.seal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.squareup.picasso.Picasso;
import com.raldafen.seal.R;
import com.raldafen.seal.adapter.ContractProcessAdapter;
import com.raldafen.seal.adapter.ListImageAdapter;
import com.raldafen.seal.bean.Apply;
import com.raldafen.seal.bean.ContractProcessBean;
import com.raldafen.seal.bean.ImgSource;
import com.raldafen.seal.bean.LendOrderInfo;
import com.raldafen.seal.bean.ResponseBean;
import com.raldafen.seal.bean.ResponseOrderBean;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.ParseJson;
import com.raldafen.seal.utils.SharePreUtils;
import com.raldafen.seal.utils.ToastUtils;
import com.raldafen.seal.view.CircleTransform;
import com.raldafen.seal.view.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One screen per order, keyed by the lend order number of the Apply passed in the launching
 * Intent; it implements OnClickListener only for the approve and reject buttons.
 */
public class OrderApproveActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private EditText Filename;
    private EditText Filecopies;
    private EditText UseTimes;
    private EditText UnitUser;
    private EditText outAddress;
    private EditText add_content;
    private EditText isOut;
    private EditText UseStartTime;
    private EditText UseEndTime;
    private EditText Sealname;
    private EditText Cabinetname;
    /**
     * Only its lend order number is read, and that number is the key for all three requests.
     */
    private Apply apply;
    private TextView mStatus;
    private ImageView mIcon_jd;
    /**
     * Read once in onCreate with null as the default, and passed unchanged to every request.
     */
    private String token;
    private Intent intent;
    private String icon;
    private Bundle bundle;
    private LinearLayout btnAgree;
    private LinearLayout btnReject;
    private TextView OrderId;
    private TextView TitleName;
    private LinearLayout FileCount;
    private LinearLayout SealTime;
    private LinearLayout ApplyMes;
    private LinearLayout Start;
    private LinearLayout End;
    private LinearLayout OutAddress;
    private LinearLayout Uint;
    private LinearLayout Images;
    private LinearLayout checkFlow;
    /**
     * 0 means the order awaits this user's decision and both buttons are shown; 1 hides them.
     * UpdateData sets it again from the order state before it is read.
     */
    private int show;
    private MyListView mimageList;
    private boolean isPrepared;
    private QMUITipDialog tipDialog;
    /**
     * Shared with imageListAdapter and refilled in place by UpdateData, so the adapter is notified
     * after each refill.
     */
    private List<String> imgList = new ArrayList<>();
    private ListImageAdapter imageListAdapter;
    /**
     * Holds the reject reason from the dialog; reject() reads this field, so it must be set before
     * that call.
     */
    private String checkDesc = "";
    /**
     * Null until the first details reply with status 0 arrives; UpdateData dereferences it without
     * a check.
     */
    private LendOrderInfo orderInfo;
    private View view = null;
    private RecyclerView rvMyRecycler;
    /**
     * Passed to contractProcessAdapter and cleared and refilled by UpdateData, one row per
     * approver or copy recipient.
     */
    List<ContractProcessBean.DataBean> dataBeanList = new ArrayList<>();
    ContractProcessAdapter contractProcessAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_approve);
        // The launching Intent must carry both extras, because getExtras() is dereferenced and the
        // "show" value is unboxed from Integer.
        token = SharePreUtils.getString(this,"token",null);
        apply = (Apply) getIntent().getExtras().getSerializable("apply");
        show = (Integer) getIntent().getExtras().getSerializable("show");
        // No request is sent here; the first details fetch comes from onResume, which runs right
        // after onCreate.
        initView();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(this,toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在跳转...")
                .create();
        // The loading dialog stays up until the first order details arrive (UpdateData dismisses
        // it) or that request fails.
        tipDialog.show();
        OrderId = (TextView) this.findViewById(R.id.OrderId);
        TitleName = (TextView) this.findViewById(R.id.TitleName);
        mStatus = (TextView) this.findViewById(R.id.mStatus);
        mIcon_jd = (ImageView) this.findViewById(R.id.mIcon_jd);
        FileCount = (LinearLayout) this.findViewById(R.id.FileCount);
        SealTime = (LinearLayout) this.findViewById(R.id.SealTime);
        Uint = (LinearLayout) this.findViewById(R.id.Uint);
        OutAddress = (LinearLayout) this.findViewById(R.id.OutAddress);
        Start = (LinearLayout) this.findViewById(R.id.Start);
        End = (LinearLayout) this.findViewById(R.id.End);
        ApplyMes = (LinearLayout) this.findViewById(R.id.ApplyMes);
        Images = (LinearLayout) this.findViewById(R.id.Images);
        checkFlow = (LinearLayout) this.findViewById(R.id.checkFlow);
        Filename = (EditText) this.findViewById(R.id.Filename);
        Filecopies = (EditText) this.findViewById(R.id.Filecopies);
        UseTimes = (EditText) this.findViewById(R.id.UseTimes);
        UnitUser = (EditText) this.findViewById(R.id.UnitUser);
        outAddress = (EditText) this.findViewById(R.id.outAddress);
        add_content = (EditText) this.findViewById(R.id.add_content);
        isOut = (EditText) this.findViewById(R.id.isOut);
        UseStartTime = (EditText) this.findViewById(R.id.UseStartTime);
        UseEndTime = (EditText) this.findViewById(R.id.UseEndTime);
        Sealname = (EditText) this.findViewById(R.id.Sealname);
        Cabinetname = (EditText) this.findViewById(R.id.Cabinetname);
        btnAgree = (LinearLayout) this.findViewById(R.id.btnAgree);
        btnAgree.setOnClickListener(this);
        btnReject = (LinearLayout) this.findViewById(R.id.btnReject);
        btnReject.setOnClickListener(this);
        icon = SharePreUtils.getString(this,"icon","");
        // The preference default is "", so this check covers both a missing and an empty icon. A
        // non-empty value is loaded as a URL, otherwise the bundled avatar is used, and both pass
        // through CircleTransform.
        if (icon != null && !icon.equals("")) {
            Picasso
                    .with(this)
                    .load(icon)
                    .transform(new CircleTransform())
                    .into(mIcon_jd);
        } else {
            Picasso
                    .with(this)
                    .load(R.mipmap.touxiang)
                    .transform(new CircleTransform())
                    .into(mIcon_jd);
        }
        rvMyRecycler = (RecyclerView) findViewById(R.id.rv_myRecycler);
        if (rvMyRecycler.getRecycledViewPool() != null) {
            // Lets the pool keep up to 10 spare item views of view type 0 for the flow list.
            rvMyRecycler.getRecycledViewPool().setMaxRecycledViews(0, 10);
        }
        //创建默认属性的布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvMyRecycler.setLayoutManager(linearLayoutManager);
        //设置适配器
        contractProcessAdapter = new ContractProcessAdapter(R.layout.item_flow,dataBeanList);
        rvMyRecycler.setAdapter(contractProcessAdapter);
        imageListAdapter = new ListImageAdapter(this, imgList);
        mimageList = (MyListView) findViewById(R.id.imageList);
        mimageList.setAdapter(imageListAdapter);
        mimageList = (MyListView) findViewById(R.id.imageList);
    }

    /**
     * Runs on the main thread from mHandler after a details reply with status 0. It rebuilds every
     * section from orderInfo, so it can be called again after each refetch.
     */
    private void UpdateData() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        // Both lists are cleared first so that a refetch after an approve or reject does not
        // append the same rows and images a second time.
        dataBeanList.clear();
        imgList.clear();
        // State 1 (pending) is the only one that sets show to 0. States 2 to 6 set a label and
        // colour and then show to 1. Any other state also sets show to 1 and leaves mStatus with
        // its previous text.
        switch (orderInfo.getEmployState()) {
            case 1:
                mStatus.setText("待审核");
                mStatus.setTextColor(getResources().getColor(R.color.c_time));
                show = 0;
                break;
            case 2:
                mStatus.setText("被驳回");
                mStatus.setTextColor(getResources().getColor(R.color.c_reject));
                show = 1;
                break;
            case 3:
                mStatus.setText("审批通过");
                mStatus.setTextColor(getResources().getColor(R.color.c_pass));
                show = 1;
                break;
            case 4:
                mStatus.setText("已取出");
                mStatus.setTextColor(getResources().getColor(R.color.c_take));
                show = 1;
                break;
            case 5:
                mStatus.setText("已归还");
                mStatus.setTextColor(getResources().getColor(R.color.c_back));
                show = 1;
                break;
            case 6:
                mStatus.setText("撤销");
                mStatus.setTextColor(getResources().getColor(R.color.c_cx));
                show = 1;
                break;
            default:
                show = 1;
                break;
        }
        // For example, state 1 gives show 0 and both buttons visible, while state 3 gives show 1
        // and both buttons gone.
        if (show == 0) {
            btnAgree.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);
        } else {
            btnAgree.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
        }
        OrderId.setText(orderInfo.getLendOrder());
        TitleName.setText(orderInfo.getEmployName());
        Filename.setText(orderInfo.getFileName());
        // A count of 0 or less hides the copies row, though its text is still filled in.
        if (orderInfo.getFileCount()>0) {
            FileCount.setVisibility(View.VISIBLE);
            Filecopies.setText(orderInfo.getFileCount()+"");
        } else {
            FileCount.setVisibility(View.GONE);
            Filecopies.setText(orderInfo.getFileCount()+"");
        }
        if (orderInfo.getEmployCount() > 0) {
            SealTime.setVisibility(View.VISIBLE);
            UseTimes.setText(orderInfo.getEmployCount()+"");
        } else {
            SealTime.setVisibility(View.GONE);
        }
        Cabinetname.setText(orderInfo.getEquipmentName());
        // The address row needs a non-null, non-empty value. The merchant, description and time
        // rows below check only for null, so an empty string shows an empty row.
        if (orderInfo.getEmployAddress() != null && !orderInfo.getEmployAddress().equals("")) {
            OutAddress.setVisibility(View.VISIBLE);
            outAddress.setText(orderInfo.getEmployAddress());
        } else {
            OutAddress.setVisibility(View.GONE);
        }
        if (orderInfo.getEmployMerchants() != null) {
            Uint.setVisibility(View.VISIBLE);
            UnitUser.setText(orderInfo.getEmployMerchants());
        } else {
            Uint.setVisibility(View.GONE);
        }
        if (orderInfo.getEmployDesc() != null) {
            ApplyMes.setVisibility(View.VISIBLE);
            add_content.setText(orderInfo.getEmployDesc());
        } else {
            ApplyMes.setVisibility(View.GONE);
        }
        // Only the value 1 is shown as yes; every other value, including 0, is shown as no.
        if (orderInfo.getIsGo()==1) {
            isOut.setText("是");
        } else {
            isOut.setText("否");
        }
        if (orderInfo.getEmployBeginTime() != null) {
            Start.setVisibility(View.VISIBLE);
            UseStartTime.setText(orderInfo.getEmployBeginTime());
        } else {
            Start.setVisibility(View.GONE);
        }
        if (orderInfo.getEmployEndTime() != null) {
            End.setVisibility(View.VISIBLE);
            UseEndTime.setText(orderInfo.getEmployEndTime());
        } else {
            End.setVisibility(View.GONE);
        }
        Sealname.setText(orderInfo.getStorageName());
        // getLendOrderImgSou() is iterated directly, so the reply must carry a list there, even an
        // empty one.
        for (ImgSource imgs : orderInfo.getLendOrderImgSou()) {
            imgList.add(imgs.getImgUrl());
        }
        imageListAdapter.notifyDataSetChanged();
        // With no images, for example an empty list, the whole images section is hidden.
        if (imgList.size() > 0) {
            Images.setVisibility(View.VISIBLE);
        } else {
            Images.setVisibility(View.GONE);
        }
        LendOrderInfo.CheckUserList checkUserList = orderInfo.getMyOrderCheckUserList();
        // With no check rules, or a rule other than "1" or "2", the flow section is made
        // INVISIBLE, which keeps its space in the layout.
        if (checkUserList.getCheckRules() != null) {
            switch (checkUserList.getCheckRules()) {
                case "1":
                    // Rule "1" and rule "2" build the same rows. Each user whose checkCc is "1"
                    // becomes an approver row whose state is that user's check result; every other
                    // user becomes a copy-recipient row with state "5".
                    for (LendOrderInfo.CheckUserList.CheckUser checkUser : checkUserList.getList()) {
                        ContractProcessBean.DataBean dataBean = new ContractProcessBean.DataBean();
                        // getCheckCc() is dereferenced with equals, so each check user in the
                        // reply needs a non-null value there.
                        if(checkUser.getCheckCc().equals("1")){
                            dataBean.setTitle("审批人");
                            dataBean.setState(checkUser.getCheckResult());
                        }else{
                            dataBean.setTitle("抄送人");
                            dataBean.setState("5");
                        }
                        dataBean.setName(checkUser.getCheckName());
                        dataBean.setTime(checkUser.getUpdateTime());
                        dataBeanList.add(dataBean);
                    }
                    contractProcessAdapter.notifyDataSetChanged();
                    break;
                case "2":
                    for (LendOrderInfo.CheckUserList.CheckUser checkUser : checkUserList.getList()) {
                        ContractProcessBean.DataBean dataBean = new ContractProcessBean.DataBean();
                        if(checkUser.getCheckCc().equals("1")){
                            dataBean.setTitle("审批人");
                            dataBean.setState(checkUser.getCheckResult());
                        }else{
                            dataBean.setTitle("抄送人");
                            dataBean.setState("5");
                        }
                        dataBean.setTime(checkUser.getUpdateTime());
                        dataBean.setName(checkUser.getCheckName());
                        dataBeanList.add(dataBean);
                    }
                    contractProcessAdapter.notifyDataSetChanged();
                    break;
                default:
                    checkFlow.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            checkFlow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume reloads the order each time this screen comes back to the
        // foreground.
        getApproveInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAgree:
                // Approval is sent at once, with no confirmation step; the reply reaches mHandler
                // as message 2.
                OkHttpUtils.getInstance().Agree(token, apply.getLendOrder(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mHandler.sendEmptyMessage(10);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once, so the string is kept for both the log
                        // line and the parse.
                        String result = response.body().string();
                        Log.e("", "成功:" + result);
                        Gson gson = new Gson();
                        ResponseBean responseBean = ParseJson.getReply(gson, response, result, ResponseBean.class);
                        // A null from getReply is routed to onFailure, so a reply that cannot be
                        // parsed gets the same handling as a network error, message 10.
                        if (responseBean == null) {
                            onFailure(call, new IOException(result));
                            return;
                        }
                        Message msg = Message.obtain();
                        Bundle data = new Bundle();
                        data.putSerializable("result", responseBean);
                        msg.what = 2;
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }
                });
                break;
            case R.id.btnReject:
                // Rejection first asks for a reason; the request is sent only from the dialog's
                // confirm action.
                checkDescDialog();
                break;
        }
    }

    private void getApproveInfo() {
        // The reply reaches mHandler as message 1, or as message 10 on an IOException or a reply
        // that cannot be parsed.
        OkHttpUtils.getInstance().GetLendOrderInfo(token, apply.getLendOrder(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.e("", "成功:" + result);
                Gson gson = new Gson();
                ResponseOrderBean responseOrderBean = ParseJson.getReply(gson, response, result, ResponseOrderBean.class);
                if (responseOrderBean == null) {
                    onFailure(call, new IOException(result));
                    return;
                }
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putSerializable("result", responseOrderBean);
                msg.what = 1;
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The cancel action closes the dialog without a request. The confirm action sends the reject
     * only when the text is not empty; empty text keeps the dialog open and shows a toast asking
     * for a reason.
     */
    private void checkDescDialog() {
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle("我是标题")
                .setPlaceholder("在此输入昵称")
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        hideKeyBoard();
                    }
                })
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        CharSequence text = builder.getEditText().getText();
                        if (!TextUtils.isEmpty(text)) {
                            // The reason is stored in the field before reject() runs, because
                            // reject() takes it from there rather than as a parameter.
                            checkDesc = text.toString();
                            reject();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(OrderApproveActivity.this, "请输入驳回理由", Toast.LENGTH_SHORT).show();
                        }
                        // The keyboard is hidden after every confirm tap, whether or not the
                        // reason was accepted.
                        hideKeyBoard();
                    }
                })
                .show();
    }


    private void reject() {
        // Sends the order number together with checkDesc; the reply reaches mHandler as message 3.
        OkHttpUtils.getInstance().Reject(token, apply.getLendOrder(), checkDesc, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.e("", "成功:" + result);
                Gson gson = new Gson();
                ResponseBean responseBean = ParseJson.getReply(gson, response, result, ResponseBean.class);
                if (responseBean == null) {
                    onFailure(call, new IOException(result));
                    return;
                }
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putSerializable("result", responseBean);
                msg.what = 3;
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles the keyboard rather than only hiding it, and HIDE_NOT_ALWAYS is
        // passed as the hide flag.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Network callbacks run on an OkHttp background thread, so they only post to this Handler,
     * which is created on the main thread and touches the views there. Message codes: 1 is order
     * details, 2 is the approve result, 3 is the reject result, 10 is any failed request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The four codes are tested by separate if statements, but each message carries one
            // code, so only one branch runs per message.
            if (msg.what == 1) {
                ResponseOrderBean result = (ResponseOrderBean) msg.getData().getSerializable("result");
                // A status code of 0 means success; any other code closes the loading dialog, shows
                // the server's description and leaves the rest of the screen as it is.
                if (result.getStatusCode() == 0) {
                    orderInfo = result.getResult();
                    UpdateData();
                } else {
                    tipDialog.dismiss();
                    ToastUtils.showToast(OrderApproveActivity.this, result.getResultDesc());
                }
            }
            if (msg.what == 2) {
                ResponseBean result = (ResponseBean) msg.getData().getSerializable("result");
                // On status 0 both buttons are hidden and the order is fetched again; UpdateData
                // then sets the buttons from the server's state. Any other status shows the
                // server's description and leaves the buttons as they are.
                if (result.getStatusCode() == 0) {
                    btnAgree.setVisibility(View.INVISIBLE);
                    btnReject.setVisibility(View.INVISIBLE);
                    ToastUtils.showToast(OrderApproveActivity.this, "通过成功！");
                    show = 1;
                    getApproveInfo();
                } else {
                    ToastUtils.showToast(OrderApproveActivity.this, result.getResultDesc());
                }
            }
            if (msg.what == 3) {
                ResponseBean result = (ResponseBean) msg.getData().getSerializable("result");
                // Any status other than 0 shows the server's description, and the order stays
                // pending with both buttons visible.
                if (result.getStatusCode() == 0) {
                    // The local state is set to rejected at once (when the details had arrived), and
                    // the refetch that follows then replaces orderInfo with the server's copy.
                    if (orderInfo != null) {
                        orderInfo.setEmployState(2);
                    }
                    btnAgree.setVisibility(View.INVISIBLE);
                    btnReject.setVisibility(View.INVISIBLE);
                    ToastUtils.showToast(OrderApproveActivity.this, "驳回成功！");
                    // GONE is the visibility that remains after this branch, until the refetch's
                    // UpdateData sets it again.
                    btnAgree.setVisibility(View.GONE);
                    btnReject.setVisibility(View.GONE);
                    show = 1;
                    getApproveInfo();
                } else {
                    ToastUtils.showToast(OrderApproveActivity.this, result.getResultDesc());
                }
            }
            // Any IOException from the three requests, or a reply that is no bean, ends up here
            // with the same message; it also closes the loading dialog if it is still up.
            if (msg.what == 10) {
                // Assumes tipDialog has been created, which initView does in onCreate before any
                // request can start.
                tipDialog.dismiss();
                ToastUtils.showToast(OrderApproveActivity.this, "连接超时");
            }
        }
    };
}
