/*
 * Shows the details of one seal lend order and lets the user withdraw it. onCreate reads the token
 * from shared preferences and an Apply passed in the intent, and onResume then requests the order
 * by its lend order number. Both request callbacks hand their results to mHandler as Messages
 * instead of touching views. The handler fills the screen through UpdateData. UpdateData maps the
 * employ state to a label and colour, hides rows whose values are absent, and rebuilds the image
 * list and the approval-flow rows. The cancel button sends a withdraw request and reloads on
 * success, while the other button opens ApplyFragmentActivity and closes this screen.
 */
package com.raldafen.seal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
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
import okhttp3.Response;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView OrderId,mStatus,TitleName;
    private EditText Filename, Filecopies, UseTimes, UnitUser, outAddress, add_content, isOut, UseStartTime, UseEndTime, Sealname, Cabinetname;
    private MyListView mimageList;
    private ListImageAdapter imageListAdapter;
    /**
     * The same list object is handed to imageListAdapter in initView. UpdateData clears and
     * refills it in place, so assigning a new list here or later would leave the adapter showing
     * stale data.
     */
    private List<String> imgList = new ArrayList<>();
    private ImageView mIcon_jd;
    /**
     * The token comes from preferences with a null default, so a missing login reaches both
     * requests as null. The icon defaults to an empty string.
     */
    private String token, icon = "";
    private View view = null;
    private Apply apply;
    private Intent intent;
    private boolean isPrepared;
    private Bundle bundle;
    private Toolbar toolbar;
    private LinearLayout btnCancel,btnRecall,checkFlow,FileCount,SealTime,Uint,OutAddress,Start,End,ApplyMes,Images;
    private QMUITipDialog tipDialog;
    private LendOrderInfo orderInfo;
    private RecyclerView rvMyRecycler;
    ContractProcessAdapter contractProcessAdapter;
    /**
     * This is the backing list of contractProcessAdapter. It is mutated in place by UpdateData and
     * followed by notifyDataSetChanged, so the reference must not be replaced.
     */
    List<ContractProcessBean.DataBean> dataBeanList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        token = SharePreUtils.getString(OrderInfoActivity.this, "token", null);
        // getExtras() returns null when the intent carries no extras, so this screen requires an
        // Apply stored under "apply". Its lend order number keys both the details and the withdraw
        // requests.
        apply = (Apply) getIntent().getExtras().getSerializable("apply");
        // Views are bound here, before onResume issues the first request, so the handler never
        // finds them unset.
        initView();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tipDialog = new QMUITipDialog.Builder(OrderInfoActivity.this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在跳转...")
                .create();
        // Shown before any data arrives. UpdateData dismisses it on the first successful load, the
        // handler when that load fails.
        tipDialog.show();
        FileCount = findViewById(R.id.FileCount);
        SealTime = findViewById(R.id.SealTime);
        Uint = findViewById(R.id.Uint);
        OutAddress = findViewById(R.id.OutAddress);
        Start = findViewById(R.id.Start);
        End = findViewById(R.id.End);
        ApplyMes = findViewById(R.id.ApplyMes);
        Images = findViewById(R.id.Images);
        OrderId = findViewById(R.id.OrderId);
        TitleName = findViewById(R.id.TitleName);
        mStatus = findViewById(R.id.mStatus);
        mIcon_jd = findViewById(R.id.mIcon_jd);
        checkFlow = findViewById(R.id.checkFlow);
        Filename = findViewById(R.id.Filename);
        Filecopies = findViewById(R.id.Filecopies);
        UseTimes = findViewById(R.id.UseTimes);
        UnitUser = findViewById(R.id.UnitUser);
        outAddress = findViewById(R.id.outAddress);
        add_content = findViewById(R.id.add_content);
        isOut = findViewById(R.id.isOut);
        UseStartTime = findViewById(R.id.UseStartTime);
        UseEndTime = findViewById(R.id.UseEndTime);
        Sealname = findViewById(R.id.Sealname);
        Cabinetname = findViewById(R.id.Cabinetname);
        btnCancel = (LinearLayout) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnRecall = (LinearLayout) findViewById(R.id.btnRecall);
        btnRecall.setOnClickListener(this);
        rvMyRecycler = (RecyclerView) findViewById(R.id.rv_myRecycler);
        // Keeps up to 10 scrapped views of view type 0 for reuse in the flow list.
        if (rvMyRecycler.getRecycledViewPool() != null) {
            rvMyRecycler.getRecycledViewPool().setMaxRecycledViews(0, 10);
        }
        rvMyRecycler.setLayoutManager(new LinearLayoutManager(OrderInfoActivity.this, LinearLayoutManager.VERTICAL, false));
        contractProcessAdapter = new ContractProcessAdapter(R.layout.item_flow,dataBeanList);
        rvMyRecycler.setAdapter(contractProcessAdapter);
        // An empty or missing avatar URL falls back to the bundled drawable. Both paths are
        // cropped to a circle by CircleTransform.
        icon = SharePreUtils.getString(OrderInfoActivity.this, "icon", "");
        if (icon != null&&!icon.equals("")) {
            Picasso.with(OrderInfoActivity.this).load(icon).transform(new CircleTransform()).into(mIcon_jd);
        }else {
            Picasso.with(OrderInfoActivity.this).load(R.mipmap.touxiang).transform(new CircleTransform()).into(mIcon_jd);
        }
        imageListAdapter = new ListImageAdapter(OrderInfoActivity.this, imgList);
        mimageList = findViewById(R.id.imageList);
        mimageList.setAdapter(imageListAdapter);
    }
    /**
     * Requires orderInfo to be set and runs on the main thread from the handler. Both lists are
     * cleared first because this runs on every reload (each onResume and after a withdraw), and
     * appending again would duplicate images and flow rows.
     */
    private void UpdateData(){
        if (tipDialog != null){
            tipDialog.dismiss();
        }
        dataBeanList.clear();
        imgList.clear();
        // A state outside 1 to 6 matches no case, so the label keeps whatever text and colour it
        // had before.
        switch (orderInfo.getEmployState()){
            case 1://待审核
                mStatus.setText("待审核");
                mStatus.setTextColor(getResources().getColor(R.color.c_time));
                break;
            case 2://被驳回
                mStatus.setText("被驳回");
                mStatus.setTextColor(getResources().getColor(R.color.c_reject));
                break;
            case 3://通过
                mStatus.setText("审批通过");
                mStatus.setTextColor(getResources().getColor(R.color.c_pass));
                break;
            case 4://已取出
                mStatus.setText("已取出");
                mStatus.setTextColor(getResources().getColor(R.color.c_take));
                break;
            case 5://已归还
                mStatus.setText("已归还");
                mStatus.setTextColor(getResources().getColor(R.color.c_back));
                break;
            case 6://撤销
                mStatus.setText("撤销");
                mStatus.setTextColor(getResources().getColor(R.color.c_cx));
                break;
        }
        // Both buttons are shown only for states 1 and 3, and are hidden for every other state, so
        // a reload after a successful withdraw hides them if the state changed.
        if (orderInfo.getEmployState() == 1){
            btnCancel.setVisibility(View.VISIBLE);
            btnRecall.setVisibility(View.VISIBLE);
        }else if (orderInfo.getEmployState() == 3){
            btnCancel.setVisibility(View.VISIBLE);
            btnRecall.setVisibility(View.VISIBLE);
        }else {
            btnRecall.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }
        OrderId.setText(orderInfo.getLendOrder());
        TitleName.setText(orderInfo.getEmployName());
        Filename.setText(orderInfo.getFileName());
        // With a file count of 0 the row is hidden, though the field is still set to "0".
        if (orderInfo.getFileCount() > 0){
            FileCount.setVisibility(View.VISIBLE);
            Filecopies.setText(orderInfo.getFileCount()+"");
        }else {
            FileCount.setVisibility(View.GONE);
            Filecopies.setText(orderInfo.getFileCount()+"");
        }
        Cabinetname.setText(orderInfo.getEquipmentName());
        // Unlike the file count, a zero employ count hides the row without rewriting UseTimes.
        if (orderInfo.getEmployCount()>0){
            SealTime.setVisibility(View.VISIBLE);
            UseTimes.setText(orderInfo.getEmployCount()+"");
        }else {
            SealTime.setVisibility(View.GONE);
        }
        // The address row needs a non-null, non-empty string. The merchant, description and time
        // rows below only check for null, so an empty string there shows an empty row.
        if (orderInfo.getEmployAddress() != null&&!orderInfo.getEmployAddress().equals("")){
            OutAddress.setVisibility(View.VISIBLE);
            outAddress.setText(orderInfo.getEmployAddress());
        }else {
            OutAddress.setVisibility(View.GONE);
        }
        if (orderInfo.getEmployMerchants() != null){
            Uint.setVisibility(View.VISIBLE);
            UnitUser.setText(orderInfo.getEmployMerchants());
        }else {
            Uint.setVisibility(View.GONE);
        }
        if (orderInfo.getEmployDesc() != null){
            ApplyMes.setVisibility(View.VISIBLE);
            add_content.setText(orderInfo.getEmployDesc());
        }else {
            ApplyMes.setVisibility(View.GONE);
        }
        // Only the value 1 reads as yes. Any other number, such as 0 or 2, shows no.
        if (orderInfo.getIsGo() == 1){
            isOut.setText("是");
        }else {
            isOut.setText("否");
        }
        if (orderInfo.getEmployBeginTime() != null){
            Start.setVisibility(View.VISIBLE);
            UseStartTime.setText(orderInfo.getEmployBeginTime());
        }else {
            Start.setVisibility(View.GONE);
        }
        if (orderInfo.getEmployEndTime() != null){
            End.setVisibility(View.VISIBLE);
            UseEndTime.setText(orderInfo.getEmployEndTime());
        }else {
            End.setVisibility(View.GONE);
        }
        Sealname.setText(orderInfo.getStorageName());
        // getLendOrderImgSou() must not return null here. Each ImgSource adds its URL in order,
        // for example two sources give two list rows.
        for (ImgSource source :orderInfo.getLendOrderImgSou()){
            imgList.add(source.getImgUrl());
        }
        imageListAdapter.notifyDataSetChanged();
        // The image section is shown only if at least one URL was added, so an order with no
        // images hides it entirely.
        if (imgList.size() > 0){
            Images.setVisibility(View.VISIBLE);
        }else {
            Images.setVisibility(View.GONE);
        }
        // getMyOrderCheckUserList() must not be null. A null rule or a rule other than "1" or "2"
        // makes the flow block INVISIBLE, which keeps its space in the layout. Nothing in this
        // method sets it back to visible.
        LendOrderInfo.CheckUserList checkUserList=orderInfo.getMyOrderCheckUserList();
        if(checkUserList.getCheckRules()==null){
            checkFlow.setVisibility(View.INVISIBLE);
        }else {
            // Rules "1" and "2" build the same rows in the same order, one per check user, in list
            // order.
            switch (checkUserList.getCheckRules()) {
                case "1":
                    for (LendOrderInfo.CheckUserList.CheckUser me:checkUserList.getList()){
                        ContractProcessBean.DataBean dataBean=new ContractProcessBean.DataBean();
                        // getCheckCc() must not be null. "1" marks an approver whose state is its
                        // check result. Any other value marks a copied user with the fixed state
                        // "5", so a list of one approver and one copied user gives two rows.
                        if (me.getCheckCc().equals("1")) {
                            dataBean.setTitle("审批人");
                            dataBean.setState(me.getCheckResult());
                        } else {
                            dataBean.setTitle("抄送人");
                            dataBean.setState("5");
                        }
                        dataBean.setName(me.getCheckName());
                        dataBean.setTime(me.getUpdateTime());
                        dataBeanList.add(dataBean);
                    }
                    // This is needed because the rows were added directly to the adapter's list.
                    contractProcessAdapter.notifyDataSetChanged();
                    break;
                case "2":
                    for (LendOrderInfo.CheckUserList.CheckUser me:checkUserList.getList()) {
                        ContractProcessBean.DataBean dataBean=new ContractProcessBean.DataBean();
                        if (me.getCheckCc().equals("1")) {
                            dataBean.setTitle("审批人");
                            dataBean.setState(me.getCheckResult());
                        } else {
                            dataBean.setTitle("抄送人");
                            dataBean.setState("5");
                        }
                        dataBean.setTime(me.getUpdateTime());
                        dataBean.setName(me.getCheckName());
                        dataBeanList.add(dataBean);
                    }
                    contractProcessAdapter.notifyDataSetChanged();
                    break;
                default:
                    checkFlow.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        getOrderInfo();
    }
    @Override
    public void onClick(View view) {
        // btnCancel sends the withdraw request, despite its name. btnRecall opens
        // ApplyFragmentActivity and finishes this one, so back does not return here.
        switch (view.getId()){
            case R.id.btnCancel:
                Recall();
                break;
            case R.id.btnRecall:
                startActivity(new Intent(OrderInfoActivity.this,ApplyFragmentActivity.class));
                finish();
                break;
        }
    }
    /**
     * Sends a withdraw for the order number from apply. A parsed reply arrives at the handler as
     * code 2, and a connection failure or unparseable reply arrives as code 10.
     */
    private void Recall(){
        OkHttpUtils.getInstance().Recall(token,apply.getLendOrder(),new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as a string, for logging and parsing, because it cannot be
                // read a second time.
                String postResponse = response.body().string();
                Log.e("", "成功:" + postResponse);
                ResponseBean responseBean = ParseJson.getReply(new Gson(), response, postResponse, ResponseBean.class);
                // A reply that does not parse into the bean is routed through onFailure with the
                // raw body as the message, so the handler shows the generic failure toast.
                if (responseBean == null) {
                    onFailure(call, new IOException(postResponse));
                    return;
                }
                // Message.obtain() takes a message from the shared pool, and the bean travels in
                // its data bundle under "result", which requires it to be Serializable.
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();// 存放数据
                bundle.putSerializable("result", responseBean);
                msg.what = 2;
                msg.setData(bundle);
                mHandler.sendMessage(msg);// 将Message对象发送出去
            }
        });
    }
    /**
     * Fetches the order details for the same order number. Success is posted as code 1, and
     * failures follow the same null-bean path as Recall.
     */
    private void getOrderInfo(){
        OkHttpUtils.getInstance().GetLendOrderInfo(token,apply.getLendOrder(),new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // As in Recall, the body can be consumed only once, so it is kept in postResponse
                // for both the log and the parser.
                String postResponse = response.body().string();
                Log.e("", "成功:" + postResponse);
                ResponseOrderBean order = ParseJson.getReply(new Gson(), response, postResponse, ResponseOrderBean.class);
                if (order == null) {
                    onFailure(call, new IOException(postResponse));
                    return;
                }
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();// 存放数据
                bundle.putSerializable("result", order);
                msg.what = 1;
                msg.setData(bundle);
                mHandler.sendMessage(msg);// 将Message对象发送出去
            }
        });
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views. Codes: 1 is the order details, 2 is the withdraw result, 10 is any failure
     * from either request (no connection, or a reply that is no bean).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The casts assume each code's sender: code 1 always carries a ResponseOrderBean and
            // code 2 a ResponseBean under "result".
            if (msg.what == 1){
                ResponseOrderBean order = (ResponseOrderBean) msg.getData().getSerializable("result");
                // A status code of 0 means success. Any other code closes the loading tip and
                // shows the server's description.
                if (order.getStatusCode() == 0){
                    orderInfo = order.getResult();
                    UpdateData();
                }else{
                   tipDialog.dismiss();
                   ToastUtils.showToast(OrderInfoActivity.this,order.getResultDesc());
                }
            }
            if (msg.what ==2){
                ResponseBean responseBean = (ResponseBean) msg.getData().getSerializable("result");
                // A status code of 0 counts as a successful withdraw. The details are then
                // requested again so the status label and buttons reflect the new state. The
                // loading tip is not shown again for this reload.
                if (responseBean.getStatusCode() == 0){
                    ToastUtils.showToast(OrderInfoActivity.this,"撤销成功！");
                    getOrderInfo();
                }else{
                    // On a non-zero code the server's description is shown and nothing is
                    // reloaded, so the screen keeps its current state.
                    ToastUtils.showToast(OrderInfoActivity.this,responseBean.getResultDesc());
                }
            }
            // Every IOException, not just a timeout, ends up here with the same message, and
            // closes the loading tip if it is still up.
            if (msg.what ==10){
                tipDialog.dismiss();
                ToastUtils.showToast(OrderInfoActivity.this, "连接超时");
            }
        }

    };
}
