/*
 * Resets a password through two server calls made with OkHttpUtils. getCode asks for an SMS code
 * for a valid phone number. resetPassword sends the phone, the code and the new password once the
 * form passes its local checks. Each response is read once, parsed with ParseJson, and treated as
 * a failure when the result is null; all view work is handed to runOnUiThread. A successful code
 * request starts a 60-second countdown on btn_getCode, driven by MyRunnable and the times field,
 * and a successful reset closes the screen.
 */
package com.raldafen.seal.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.raldafen.seal.R;
import com.raldafen.seal.bean.ResponseBean;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.ParseJson;
import com.raldafen.seal.utils.RegexUtils;
import com.raldafen.seal.utils.SharePreUtils;
import com.raldafen.seal.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 忘记密码：手机号 + 短信验证码 重置密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_mobile;
    private EditText et_code;
    private EditText et_password;
    private EditText et_password_again;
    private Button btn_getCode;
    private Button btnNext;
    /**
     * Countdown state for the code button: times holds the seconds left, and runnable performs one
     * tick.
     */
    private MyRunnable runnable = new MyRunnable();
    /**
     * Holds the seconds left. It is reset to 60 both when a countdown starts and when one ends.
     */
    private int times = 60;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_mobile = (EditText) findViewById(R.id.forget_et_mobile);
        et_code = (EditText) findViewById(R.id.forget_et_code);
        et_password = (EditText) findViewById(R.id.forget_et_password);
        et_password_again = (EditText) findViewById(R.id.forget_et_password_again);
        btn_getCode = (Button) findViewById(R.id.getCode);
        btn_getCode.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getCode:
                // Only the phone format is checked before asking for a code; the other fields may
                // still be empty.
                if (!RegexUtils.isPhonenumber(et_mobile.getText().toString())) {
                    ToastUtils.showToast(this, "请输入正确的手机号码！");
                } else {
                    getCode(et_mobile.getText().toString());
                }
                break;
            case R.id.btnNext:
                String mobile = et_mobile.getText().toString();
                String code = et_code.getText().toString();
                String password = et_password.getText().toString();
                String passwordAgain = et_password_again.getText().toString();
                // The checks run in order (all fields filled, phone format, passwords equal), and
                // only the first one that fails shows its toast.
                if (mobile.isEmpty() || code.isEmpty() || password.isEmpty() || passwordAgain.isEmpty()) {
                    ToastUtils.showToast(this, "请输入完整信息！");
                } else if (!RegexUtils.isPhonenumber(mobile)) {
                    ToastUtils.showToast(this, "请输入正确的手机号码！");
                } else if (!password.equals(passwordAgain)) {
                    ToastUtils.showToast(this, "两次输入密码不一致哦！");
                } else {
                    resetPassword(mobile, code, password);
                }
                break;
        }
    }

    private void getCode(String mobile) {
        OkHttpUtils.getInstance().getCode(mobile, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "==" + e.getMessage());
                ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(ForgetPasswordActivity.this, "短信发送失败！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp response body can be read only once, so the text is kept in result for
                // both parsing and the failure path.
                final String result = response.body().string();
                Log.e("", "==" + result);
                final ResponseBean responseBean = ParseJson.getReply(new Gson(), response, result, ResponseBean.class);
                if (responseBean == null) {
                    // A response that cannot be parsed is routed into onFailure, with the raw text
                    // as the message, so the user sees the same failure toast as for a network
                    // error.
                    onFailure(call, new IOException(result));
                    return;
                }
                ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The countdown starts only after the server confirms the SMS was sent.
                        if (responseBean.getStatusCode() == 0) {
                            ToastUtils.showToast(ForgetPasswordActivity.this, "短信发送成功！");
                            // Resetting here makes every successful send start a full 60-second
                            // countdown, whatever was left of an earlier one.
                            times = 60;
                            // The first tick runs after one second. After that, MyRunnable
                            // schedules each following tick itself.
                            mHandler.postDelayed(runnable, 1000);
                            btn_getCode.setTextColor(Color.GRAY);
                        } else {
                            ToastUtils.showToast(ForgetPasswordActivity.this, responseBean.getResultDesc());
                        }
                    }
                });
            }
        });
    }

    private void resetPassword(String mobile, String code, String password) {
        // The reset needs no login; an absent token is sent as an empty header.
        String token = SharePreUtils.getString(this, "token", "");
        OkHttpUtils.getInstance().getPassword(token, mobile, code, password, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "==" + e.getMessage());
                ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(ForgetPasswordActivity.this, "连接超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                Log.e("", "getPassword:" + result);
                final ResponseBean responseBean = ParseJson.getReply(new Gson(), response, result, ResponseBean.class);
                if (responseBean == null) {
                    onFailure(call, new IOException(result));
                    return;
                }
                ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A statusCode of 0 means success. Any other value shows the server's
                        // resultDesc and keeps the form open, so the user can correct it.
                        if (responseBean.getStatusCode() == 0) {
                            ToastUtils.showToast(ForgetPasswordActivity.this, "密码重置成功！");
                            finish();
                        } else {
                            ToastUtils.showToast(ForgetPasswordActivity.this, responseBean.getResultDesc());
                        }
                    }
                });
            }
        });
    }

    /**
     * One run is one tick. It either schedules the next tick or ends the countdown, so nothing
     * outside has to stop it.
     */
    class MyRunnable implements Runnable {

        @Override
        public void run() {
            // Countdown for the code button, one tick a second: "59s后重新发送" … then "重新发送".
            times--;
            btn_getCode.setText(times + "s后重新发送");
            // Trace: at times 1 the tick lowers it to 0, briefly sets "0s后重新发送", then replaces it
            // with "重新发送", restores times to 60 and makes the button clickable again.
            if (times == 0) {
                btn_getCode.setText("重新发送");
                times = 60;
                btn_getCode.setClickable(true);
            } else {
                btn_getCode.setClickable(false);
                // Later ticks are posted through the button's own postDelayed rather than
                // mHandler; both run the runnable on the main thread.
                btn_getCode.postDelayed(runnable, 1000);
            }
        }
    }
}
