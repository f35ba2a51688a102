/*
 * Runs a password login screen that posts the typed phone number and password to the server and,
 * on success, stores the returned token and profile fields in shared preferences and opens
 * MainActivity. Login is refused until the agreement checkbox is ticked; that choice is persisted
 * under "isConfirm" and restored in initView before its listener is attached. The network callback
 * parses the body with ParseJson and moves to the UI thread before touching views. After a
 * successful login, getHeadImg makes a second request using the token just saved and stores the
 * avatar URL under "icon". The back key needs two presses within two seconds to close the screen.
 */
package com.raldafen.seal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.raldafen.seal.MainActivity;
import com.raldafen.seal.R;
import com.raldafen.seal.bean.ResponseBean;
import com.raldafen.seal.bean.ResponseUserBean;
import com.raldafen.seal.bean.UserInfo;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.ParseJson;
import com.raldafen.seal.utils.SharePreUtils;
import com.raldafen.seal.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 密码登录
 */
public class LoginPwdActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText login_et_name, login_et_password;
    private Button btn_login;
    private ImageView ivname_goneAll;
    private TextView login_code, login_terms, login_secret;
    private CheckBox cb_eye_gone, confrim_xz;
    private String userName, userPw;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means the first
     * press always falls outside the two-second window.
     */
    public long exitTime = 0;
    private LinearLayout allLogin;
    /**
     * Mirrors the agreement checkbox and gates the login button; it is kept in step with the
     * "isConfirm" preference by the checkbox listener.
     */
    private boolean isConfirm = false;

    /**
     * 重写返回键监听，实现再按一下退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to exit() and never reaches the superclass, so exit() alone decides
        // whether the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void exit() {
        // Example: a press at t shows the hint and sets exitTime to t; a press at t+1500 finishes
        // the activity, while one at t+2500 shows the hint again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(LoginPwdActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pwd);
        initView();
    }

    private void initView() {
        //设置页面标题
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Pads the toolbar for the immersive status bar so the title does not sit under it.
        ImmersionBar.setTitleBar(this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        allLogin = (LinearLayout) findViewById(R.id.allLogin);
        login_terms = (TextView) findViewById(R.id.login_terms);
        login_terms.setOnClickListener(this);
        login_secret = (TextView) findViewById(R.id.login_secret);
        login_secret.setOnClickListener(this);

        ivname_goneAll = (ImageView) findViewById(R.id.ivname_goneAll);
        ivname_goneAll.setOnClickListener(this);

        RelativeLayout rlUserName = (RelativeLayout) findViewById(R.id.rlUserName);
        RelativeLayout rlUserPaw = (RelativeLayout) findViewById(R.id.rlUserPassword);

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        btn_login.setAlpha(0.7f);

        login_et_name = (EditText) findViewById(R.id.login_et_name);
        login_et_password = (EditText) findViewById(R.id.login_et_password);

        login_code = (TextView) findViewById(R.id.login_code);
        login_code.setOnClickListener(this);

        login_et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear-name icon is shown only while the name field has text; making it
                // INVISIBLE rather than GONE keeps the layout from shifting.
                if (s.length() > 0) {
                    ivname_goneAll.setVisibility(View.VISIBLE);
                } else {
                    ivname_goneAll.setVisibility(View.INVISIBLE);
                }
            }
        });

        //checkbox是否显示密码
        cb_eye_gone = (CheckBox) findViewById(R.id.cb_eye_gone);
        cb_eye_gone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A checked eye box shows the password in plain text; unchecking restores the dot
                // masking.
                if (b) {                         //显示密码
                    login_et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {                        //隐藏密码
                    login_et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        confrim_xz = (CheckBox) findViewById(R.id.confrim_xz);
        // The saved agreement state is applied before the listener is attached, so this setChecked
        // call does not write the preference back.
        if (SharePreUtils.getBoolean(this, "isConfirm", false)) {
            confrim_xz.setChecked(true);
            isConfirm = true;
        } else {
            confrim_xz.setChecked(false);
            isConfirm = false;
        }
        // Every toggle updates both the in-memory flag and the stored preference, so the choice
        // survives the next launch.
        confrim_xz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isConfirm = true;
                    SharePreUtils.putBoolean(LoginPwdActivity.this, "isConfirm", true);
                } else {
                    isConfirm = false;
                    SharePreUtils.putBoolean(LoginPwdActivity.this, "isConfirm", false);
                }
            }
        });


    }

    /**
     * 获取本地记录的信息
     */
    private void getUserAccount() {
        userName = SharePreUtils.getString(this, "userName", null);
        userPw = SharePreUtils.getString(this, "userPw", null);
        // The fields are filled only when both a stored name and a stored password exist; if
        // either is missing, the form is left as it is.
        if (userName != null && userPw != null) {
            login_et_name.setText(userName);
            login_et_password.setText(userPw);
        }
    }

    /**
     * 账号密码记住到本地
     */
    private void saveUserAccount() {
        // Writes the current field text under the same "userName" and "userPw" keys that
        // getUserAccount reads.
        SharePreUtils.putString(this, "userName", login_et_name.getText().toString().intern());
        SharePreUtils.putString(this, "userPw", login_et_password.getText().toString().intern());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Without the agreement tick, no field checks or requests happen; only a toast is
                // shown.
                if (!isConfirm) {
                    ToastUtils.showToast(this, "请先阅读《免责协议》和《隐私政策》！");
                } else {
                    // Only when both fields are non-empty is the request sent; the two else
                    // branches below pick the Snackbar message for the missing input.
                    if (!login_et_name.getText().toString().isEmpty() && !login_et_password.getText().toString().isEmpty()) {
                        String userName = login_et_name.getText().toString();
                        String password = login_et_password.getText().toString();
                        //登录
                        OkHttpUtils.getInstance().login_password(userName, password, new okhttp3.Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                ToastUtils.showToast(LoginPwdActivity.this, "连接服务器失败");
                                Log.e("", "==" + e.getMessage().toString());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String data = response.body().string();
                                Gson gson = new Gson();
                                // A null result from ParseJson is turned into a failure carrying
                                // the raw body, so unparsable replies end up in the same toast
                                // path as network errors.
                                final ResponseUserBean result = ParseJson.getReply(gson, response, data, ResponseUserBean.class);
                                if (result == null) {
                                    onFailure(call, new IOException(data));
                                    return;
                                }
                                // The callback may run off the main thread, so status handling,
                                // preference writes and the activity start are posted to the UI
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int statusCode = result.getStatusCode();
                                        if (statusCode == 0) {
                                            UserInfo user = result.getResult();
                                            String token = user.getToken();
                                            // The token must be stored before getHeadImg runs,
                                            // because that method reads it back from preferences
                                            // instead of taking it as an argument.
                                            SharePreUtils.putString(LoginPwdActivity.this, "token", token);
                                            //用户id
                                            String userId = user.getUserId();
                                            //用户姓名
                                            String userName = user.getTrueName();
                                            //用户手机
                                            String userTel = user.getMobile();
                                            //用户机构
                                            String userOrg = user.getMechanismName();
                                            //存到本地
                                            SharePreUtils.putString(LoginPwdActivity.this, "userId", userId);
                                            SharePreUtils.putString(LoginPwdActivity.this, "trueName", userName);
                                            SharePreUtils.putString(LoginPwdActivity.this, "mobile", userTel);
                                            SharePreUtils.putString(LoginPwdActivity.this, "mechanismName", userOrg);
                                            getHeadImg();
                                            ToastUtils.showToast(LoginPwdActivity.this, "登录成功！");
                                            // MainActivity is started without finishing this
                                            // screen, so it stays on the back stack.
                                            startActivity(new Intent(LoginPwdActivity.this, MainActivity.class));
                                        } else {
                                            // Any non-zero status shows the server's own
                                            // description text to the user.
                                            String resultDesc = result.getResultDesc();
                                            ToastUtils.showToast(LoginPwdActivity.this, resultDesc);
                                        }
                                    }
                                });

                            }
                        });

                    } else if (login_et_name.getText().toString().isEmpty() && login_et_password.getText().toString().isEmpty()) {
                        // Both fields empty gives one combined prompt.
                        Snackbar.make(btn_login, "请输入手机号和密码！", Snackbar.LENGTH_LONG)
                                .setAction("知道了！", null)
                                .setActionTextColor(getResources().getColor(R.color.yellow0))
                                .show();

                    } else {
                        // Here exactly one field is empty, so checking the name field alone tells
                        // which prompt to show.
                        Snackbar.make(btn_login, login_et_name.getText().toString().isEmpty() ? "请输入手机号！" : "请输入密码！", Snackbar.LENGTH_LONG)
                                .setAction("知道了！", null)
                                .setActionTextColor(getResources().getColor(R.color.yellow0))
                                .show();

                    }
                }
                break;

            case R.id.login_code:
                // Switching to LoginActivity closes this screen, so the two login modes replace
                // each other rather than stacking.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.login_terms:
                // The terms and privacy links both open WebViewActivity with no extras, so they
                // start the same page.
                startActivity(new Intent(this, WebViewActivity.class));
                break;
            case R.id.login_secret:
                startActivity(new Intent(this, WebViewActivity.class));
                break;
            case R.id.ivname_goneAll:
                // Clearing the text also fires afterTextChanged, which hides this clear icon
                // again.
                login_et_name.setText("");
                break;
        }
    }

    /**
     * 获取用户头像
     */
    private void getHeadImg() {
        // Reads the token saved moments earlier by the login success path; the avatar request
        // sends whatever value is stored there.
        String token = SharePreUtils.getString(this, "token", null);
        try {
            OkHttpUtils.getInstance().GetFaceImg(token, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The avatar URL is saved only when the HTTP call succeeds, the body parses,
                    // and the status is 0; every other outcome leaves the stored "icon" unchanged.
                    if (response.isSuccessful()) {
                        String data = response.body().string();
                        Gson gson = new Gson();
                        ResponseBean responseBean = ParseJson.getReply(gson, response, data, ResponseBean.class);
                        if (responseBean == null) {
                            onFailure(call, new IOException(data));
                            return;
                        }
                        int statusCode = responseBean.getStatusCode();
                        if (statusCode != 997) {
                            if (statusCode == 0) {
                                Object result = responseBean.getResult();
                                if (result != null) {
                                    // The generic result object is cast to String, since this
                                    // endpoint's result is expected to be the image URL.
                                    String imgUrl = (String) result;
                                    SharePreUtils.putString(LoginPwdActivity.this, "icon", imgUrl);
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {

        }
    }
}
