/*
 * Device panel. onCreateView reads a Device from the fragment arguments, sets the wave view to a
 * fixed 80%, and wires the button to onClick. A click sends an unlock request with the stored
 * token and the device's equipment id. The OkHttp callback turns a parsed reply into message 1, or
 * a failure into message 10, and mHandler shows a toast with the outcome.
 */
package com.raldafen.seal.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.fanrunqi.waveprogress.WaveProgressView;

import com.google.gson.Gson;
import com.raldafen.seal.R;
import com.raldafen.seal.bean.Device;
import com.raldafen.seal.bean.ResponseBean;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.ParseJson;
import com.raldafen.seal.utils.SharePreUtils;
import com.raldafen.seal.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LeftFragement extends Fragment implements View.OnClickListener {
    private WaveProgressView mWaveLoadingView;
    private Device deviceInfo;
    private Button open;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.left_fragment, container, false);
        // The fragment must be created with arguments holding a Device under "device". Without
        // arguments getArguments() returns null and this line throws.
        deviceInfo = (Device) getArguments().getSerializable("device");
        Log.e("", "device:" + deviceInfo.getEquipmentCode());
        mWaveLoadingView = (WaveProgressView) view.findViewById(R.id.WaveLoadingView);
        // The level is a constant 80 with the label "80%"; it is not read from deviceInfo.
        mWaveLoadingView.setCurrent(80, "80%");
        open = (Button) view.findViewById(R.id.cbSwitch);
        open.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.cbSwitch:
                // Read at click time, so each unlock uses the token currently in preferences; a
                // missing entry gives null.
                String token = SharePreUtils.getString(getContext(), "token", null);
                // The equipment id is sent as a decimal string built with String.valueOf.
                OkHttpUtils.getInstance().unlock(token, String.valueOf(deviceInfo.getEquipmentId()), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("", "unlock失败：" + e.getMessage());
                        // Any IOException, not only a timeout, and any reply that is no ResponseBean
                        // post 10 and show the 连接超时 toast.
                        mHandler.sendEmptyMessage(10);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read once into json, because an OkHttp body can be consumed
                        // only once. The same string is logged and parsed.
                        String json = response.body().string();
                        Log.e("", "成功:" + json);
                        ResponseBean resultBean = ParseJson.getReply(new Gson(), response, json, ResponseBean.class);
                        // An unparsable reply goes through onFailure with the json as the message,
                        // so it ends as message 10.
                        if (resultBean == null) {
                            onFailure(call, new IOException(json));
                            return;
                        }
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("result", resultBean);
                        // Message 1 carries the parsed ResponseBean to the handler, where the
                        // toast is shown.
                        msg.what = 1;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
                break;
            default:
                break;


        }

    }

    /**
     * This is declared after onClick but initialised with the fragment, so it exists before any
     * click. A reply that arrives after the fragment has left its activity is dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            if (msg.what == 1) {
                ResponseBean resultBean = (ResponseBean) msg.getData().getSerializable("result");
                // Status code 0 shows the success toast. Any other code shows the server's
                // resultDesc as the toast text.
                if (resultBean.getStatusCode() == 0) {
                    ToastUtils.showToast(getContext(),"开锁成功");
                } else {
                    ToastUtils.showToast(getContext(),resultBean.getResultDesc());
                }
            }
            // Message 10 covers both network errors and replies that did not parse.
            if (msg.what == 10) {
                ToastUtils.showToast(getContext(),"连接超时");
            }
        }
    };
}
