/*
 * Adds a user to a device. It reads the Device passed in the "device" extra and requires the name,
 * mobile and password fields to be non-empty. It then sends addUser with the stored token and the
 * device's equipment id. On the UI thread, status 0 shows a success toast and opens MainActivity;
 * any other status shows the server's description.
 */
package com.raldafen.seal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.romainpiel.shimmer.ShimmerButton;
import com.raldafen.seal.MainActivity;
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

public class UserAddActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText userNewName;
    private EditText Mobile;
    private EditText pwd;
    private Device deviceInfo;
    private ShimmerButton btnNext;
    private EditText sbid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_add);
        // Precondition: the launching Intent must carry extras with a Serializable Device under
        // "device". Without extras, getExtras() returns null and onCreate throws.
        deviceInfo = (Device) getIntent().getExtras().getSerializable("device");
        initView();
    }

    private void initView() {
        userNewName = (EditText) findViewById(R.id.userNewName);
        Mobile = (EditText) findViewById(R.id.Mobile);
        pwd = (EditText) findViewById(R.id.Pwd);
        btnNext = (ShimmerButton) findViewById(R.id.btnNext);
        // The submit button routes to this activity's onClick; the toolbar's navigation icon just
        // closes the screen.
        btnNext.setOnClickListener(this);

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnNext:
                // The checks use isEmpty without trimming, so a field holding only spaces passes
                // as filled.
                if(!userNewName.getText().toString().isEmpty()
                        && !Mobile.getText().toString().isEmpty()
                        && !pwd.getText().toString().isEmpty()) {
                    // A null token is passed as-is if none was saved.
                    String token = SharePreUtils.getString(UserAddActivity.this, "token", null);
                    String userName = userNewName.getText().toString();
                    String mobile = Mobile.getText().toString();
                    String password = pwd.getText().toString();
                    // Argument order is token, mobile, password, equipment id as a string, then
                    // user name.
                    OkHttpUtils.getInstance().addUser(
                            token,
                            mobile,
                            password,
                            String.valueOf(deviceInfo.getEquipmentId()),
                            userName,
                            new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.e("", e.getMessage());
                                    ToastUtils.showToast(UserAddActivity.this, "\u8fde\u63a5\u8d85\u65f6");
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The body is read once and reused both for logging and as the
                                    // failure message.
                                    String res = response.body().string();
                                    Log.e("", "addUser==" + res);
                                    final ResponseBean result = ParseJson.getReply(new Gson(), response, res, ResponseBean.class);
                                    // An unparseable reply is routed into onFailure with the raw
                                    // body as the message.
                                    if (result == null) {
                                        onFailure(call, new IOException(res));
                                        return;
                                    }
                                    // Toasts and navigation are moved onto the UI thread because
                                    // OkHttp calls onResponse on a background thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On success MainActivity is started, but this
                                            // activity is not finished, so it stays on the back
                                            // stack.
                                            if(result.getStatusCode() == 0){
                                                ToastUtils.showToast(UserAddActivity.this, "\u6dfb\u52a0\u6210\u529f\uff01");
                                                startActivity(new Intent(UserAddActivity.this, MainActivity.class));
                                            }else{
                                                // The failure toast appends the server's resultDesc.
                                                String errorInfo = "\u6dfb\u52a0\u5931\u8d25\uff1a" + result.getResultDesc();
                                                ToastUtils.showToast(UserAddActivity.this, errorInfo);
                                            }
                                        }
                                    });
                                }
                            }
                    );
                }else{
                    // Only the first empty field is reported, checked in the order name, mobile,
                    // password.
                    if(userNewName.getText().toString().isEmpty()){
                        ToastUtils.showToast(UserAddActivity.this, "\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
                    }else if(Mobile.getText().toString().isEmpty()){
                        ToastUtils.showToast(UserAddActivity.this, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                    }else{
                        ToastUtils.showToast(UserAddActivity.this, "\u8bbe\u5907\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                    }
                }
                break;
        }
    }
}
