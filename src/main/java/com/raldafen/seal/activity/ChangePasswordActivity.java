/*
 * Changes the user's password. The screen reads the token once in onCreate. On submit it checks
 * that all three fields are filled and that the new password matches the confirmation, then calls
 * OkHttpUtils.alertPwd. The OkHttp callback parses a ResponseBean on a worker thread and posts it
 * to mHandler. A status code of 0 shows a success message and clears the fields; any other code
 * shows the server's resultDesc. A failed or unparseable request posts what 10. The forget button
 * opens ForgetPasswordActivity.
 */
package com.raldafen.seal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.romainpiel.shimmer.ShimmerButton;
import com.raldafen.seal.R;
import com.raldafen.seal.bean.ResponseBean;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.ParseJson;
import com.raldafen.seal.utils.SharePreUtils;
import com.raldafen.seal.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {
    private EditText oldPwd;
    private EditText newPwd;
    private EditText confirmPwd;
    private ShimmerButton btnNext;
    private ShimmerButton btnForget;
    private String token;
    /**
     * The handler is created on the main thread, so the messages and the field clearing run there.
     * what 1 carries the ResponseBean under "result".
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ResponseBean responseBean = (ResponseBean) msg.getData().getSerializable("result");
                // This code treats only status code 0 as success.
                if (responseBean.getStatusCode() == 0) {
                    ToastUtils.showToast(ChangePasswordActivity.this,"修改密码成功");
                    // The fields are cleared only after the server reports success. On any failure
                    // the typed text stays.
                    initUi();
                }else{
                    ToastUtils.showToast(ChangePasswordActivity.this,responseBean.getResultDesc());
                }
            }
            if (msg.what == 10) {
                ToastUtils.showToast(ChangePasswordActivity.this,"连接超时");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // The value defaults to null when no token is stored, and it is passed to alertPwd
        // unchanged.
        token = SharePreUtils.getString(getApplicationContext(), "token", null);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(ChangePasswordActivity.this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initUi() {
        oldPwd.setText("");
        newPwd.setText("");
        confirmPwd.setText("");
    }

    private void initView() {
        oldPwd = (EditText) findViewById(R.id.oldPwd);
        newPwd = (EditText) findViewById(R.id.newPwd);
        confirmPwd = (EditText) findViewById(R.id.confirmPwd);
        btnNext = (ShimmerButton) findViewById(R.id.btnNext);
        btnForget = (ShimmerButton) findViewById(R.id.btnForget);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldpwd = oldPwd.getText().toString();
                String newpwd = newPwd.getText().toString();
                String confirmpwd = confirmPwd.getText().toString();
                // Emptiness is checked before the match. Whitespace counts as filled. For example,
                // new "b" with confirm "c" gives the mismatch message and sends no request.
                if (!oldpwd.isEmpty() && !newpwd.isEmpty() && !confirmpwd.isEmpty()) {
                    // The fields are read again here, but the values are the same as newpwd and
                    // confirmpwd.
                    if (!newPwd.getText().toString().equals(confirmPwd.getText().toString())){
                        ToastUtils.showToast(ChangePasswordActivity.this,"两次输入密码不一致哦！");
                    }else {
                        OkHttpUtils.getInstance().alertPwd(token, oldPwd.getText().toString(), newPwd.getText().toString(), new okhttp3.Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Every IOException, not only a timeout, and every reply that is no
                                // ResponseBean show the timeout toast.
                                mHandler.sendEmptyMessage(10);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is read on OkHttp's worker thread, so the reply reaches
                                // the views only through mHandler.
                                final String res = response.body().string();
                                Log.e("", "alertPwd成功:" + res);
                                Gson gson = new Gson();
                                ResponseBean responseBean = ParseJson.getReply(gson, response, res, ResponseBean.class);
                                // An unparseable reply goes through onFailure and shows the same
                                // message as a network error.
                                if (responseBean == null) {
                                    onFailure(call, new IOException(res));
                                    return;
                                }
                                android.os.Message msg = android.os.Message.obtain();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("result", responseBean);
                                // The bean goes under the key "result" that the what 1 branch
                                // reads.
                                msg.what = 1;
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        });
                    }
                }else {
                    ToastUtils.showToast(ChangePasswordActivity.this,"请输入完整信息！");
                }
            }
        });
        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so pressing back on the forget screen returns here.
                Intent intent = new Intent(ChangePasswordActivity.this,ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

}
