/*
 * Shows the logged-in user's profile read from shared preferences and a list of their devices,
 * with entry points to settings and to each device's screen. initView finds the views, initData
 * binds the device adapter once, and onResume refreshes both the profile and the device list each
 * time the fragment comes back into view. The device request runs on an OkHttp thread; its
 * callback converts the reply and posts the page to mHandler, which replaces the list contents and
 * toggles the empty-state view on the main thread.
 */
package com.raldafen.seal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.raldafen.seal.R;
import com.raldafen.seal.activity.DeviceActivity;
import com.raldafen.seal.activity.SettingActivity;
import com.raldafen.seal.adapter.DeviceListAdapter;
import com.raldafen.seal.bean.Device;
import com.raldafen.seal.bean.ResponseBean;
import com.raldafen.seal.bean.ResultList;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.ParseJson;
import com.raldafen.seal.utils.SharePreUtils;
import com.raldafen.seal.utils.ToastUtils;
import com.raldafen.seal.view.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 我的：头像、姓名、手机号、所属机构，设置入口，以及我的设备列表
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mIcon;
    private TextView tvTrueName;
    private TextView tvMobile;
    private TextView tvMechanismName;
    private View llSetting;
    /**
     * Empty-state view, shown whenever the device list is empty after a reply has been handled.
     */
    private TextView noData;
    private RecyclerView rvDevices;
    private DeviceListAdapter adapter;
    /**
     * The adapter holds this same list instance; it is cleared and refilled in place.
     */
    private List<Device> deviceList = new ArrayList<>();
    /**
     * Refreshed from shared preferences on each deviceList call.
     */
    private String token;

    /**
     * what 1 carries the device page parsed on the OkHttp thread, what 10 a failed request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ResultList result = (ResultList) msg.obj;
                // Clearing first means each new page replaces the old contents rather than adding
                // to them.
                deviceList.clear();
                // Devices are copied only when total is positive and a list is present; otherwise
                // the list stays empty and noData shows. Example: a total of 0 clears the screen
                // even if a list came back.
                if (result != null && result.getTotal() > 0 && result.getList() != null) {
                    deviceList.addAll(result.getList());
                }
                // Null checks skip view updates if a message is handled before initView or
                // initData has run.
                if (noData != null) {
                    noData.setVisibility(deviceList.size() > 0 ? View.GONE : View.VISIBLE);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Failure signal posted by onFailure, including replies that could not be parsed.
            if (msg.what == 10) {
                ToastUtils.showToast(getContext(), "连接超时");
            }
        }
    };

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View root) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(getActivity(), toolbar);
        mIcon = root.findViewById(R.id.mIcon);
        tvTrueName = root.findViewById(R.id.tvTrueName);
        tvMobile = root.findViewById(R.id.tvMobile);
        tvMechanismName = root.findViewById(R.id.tvMechanismName);
        llSetting = root.findViewById(R.id.llSetting);
        llSetting.setOnClickListener(this);
        noData = root.findViewById(R.id.noData);
        rvDevices = root.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        // The adapter is given deviceList itself, so handler updates only need
        // notifyDataSetChanged.
        adapter = new DeviceListAdapter(getContext(), deviceList);
        rvDevices.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvDevices.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rvDevices.setAdapter(adapter);
        adapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Device seal) {
                Bundle bundle = new Bundle();
                // The tapped Device is handed to DeviceActivity under the key "device".
                bundle.putSerializable("device", seal);
                Intent intent = new Intent(getActivity(), DeviceActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume: the avatar is saved after login asynchronously, and the
        // device list may change on the device screens.
        showUser();
        deviceList();
    }

    private void showUser() {
        String icon = SharePreUtils.getString(getContext(), "icon", "");
        // A missing or empty saved icon falls back to the bundled default avatar.
        if (icon != null && !icon.equals("")) {
            // Both branches apply CircleTransform, so saved and default avatars are drawn the same
            // round way.
            Picasso.with(getContext()).load(icon).transform(new CircleTransform()).into(mIcon);
        } else {
            Picasso.with(getContext()).load(R.mipmap.touxiang).transform(new CircleTransform()).into(mIcon);
        }
        // Empty defaults leave the text blank when these user fields have never been saved.
        tvTrueName.setText(SharePreUtils.getString(getContext(), "trueName", ""));
        tvMobile.setText(SharePreUtils.getString(getContext(), "mobile", ""));
        tvMechanismName.setText(SharePreUtils.getString(getContext(), "mechanismName", ""));
    }

    /**
     * 我的设备。result is a page {total, list} of devices.
     */
    private void deviceList() {
        // Read fresh on every call so the current login's token is always sent.
        token = SharePreUtils.getString(getContext(), "token", "");
        OkHttpUtils.getInstance().deviceList(token, "1", "100", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "deviceList失败：" + e.getMessage());
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the text is kept for logging, parsing and
                // error reporting.
                String json = response.body().string();
                Log.e("", "deviceList成功:" + json);
                Gson gson = new Gson();
                // ResponseBean leaves result untyped, so Gson fills it with a generic map tree
                // rather than a ResultList.
                ResponseBean responseBean = ParseJson.getReply(gson, response, json, ResponseBean.class);
                if (responseBean == null) {
                    onFailure(call, new IOException(json));
                    return;
                }
                // Non-zero codes leave the list as it is.
                if (responseBean.getStatusCode() == 0 && responseBean.getResult() != null) {
                    // Round-trips the generic result through JSON text to bind it to ResultList's
                    // fields.
                    ResultList result = gson.fromJson(gson.toJson(responseBean.getResult()), ResultList.class);
                    // Only the parsed page crosses threads; deviceList itself is changed inside
                    // the handler.
                    mHandler.sendMessage(mHandler.obtainMessage(1, result));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only llSetting is registered with this listener, so any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.llSetting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }
}
