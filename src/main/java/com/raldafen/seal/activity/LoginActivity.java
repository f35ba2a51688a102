/*
 * Runs a phone-number and SMS-code sign-in screen. initView wires the views to this activity's
 * onClick, restores the agreement checkbox from preferences and mirrors it in isConfirm, which
 * gates both the code request and the login. A successful code request starts MyRunnable on
 * mHandler, which then reschedules itself each second as a countdown sharing the times field. A
 * successful login stores the returned user fields in preferences, then getHeadImg reads the
 * stored token back to fetch and save the avatar before MainActivity is started. A back press
 * needs a second press within two seconds to finish the screen.
 */
package com.raldafen.seal.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.raldafen.seal.utils.RegexUtils;
import com.raldafen.seal.utils.SharePreUtils;
import com.raldafen.seal.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Handles its own view clicks through View.OnClickListener; onClick dispatches on the view id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView login_password;
    private TextView login_terms;
    private TextView login_secret;
    private CheckBox confrim_xz;
    private LinearLayout allLogin;
    private ImageView ivname_goneAll;
    private EditText login_et_name, login_et_password;
    private Button btn_login, btn_getCode;
    //判断退出应用程序的时间
    public long exitTime = 0;
    private String userName;
    private String userPw;
    /**
     * Mirrors the checkbox and the stored "isConfirm" preference; both the login and get-code
     * branches refuse to go on while it is false.
     */
    private boolean isConfirm = false;
    /**
     * A single instance, so it can post itself again from inside its own run(); it reads and
     * writes times and btn_getCode.
     */
    private MyRunnable runnable = new MyRunnable();
    /**
     * Seconds left in the countdown; set to 60 before each countdown and again when it reaches
     * zero.
     */
    private int times = 60;
    /**
     * Created while the activity object is built, so it is bound to the main thread's looper and
     * the first countdown tick runs there.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's navigation icon closes the screen at once, without the
                // double-press check used for the back key.
                finish();
            }
        });
        allLogin = (LinearLayout) findViewById(R.id.allLogin);
        // 密码登录
        login_password = (TextView) findViewById(R.id.login_password);
        login_password.setOnClickListener(this);
        //删除输入用户名
        ivname_goneAll = (ImageView) findViewById(R.id.ivname_goneAll);
        ivname_goneAll.setOnClickListener(this);

        RelativeLayout rlUserName = (RelativeLayout) findViewById(R.id.rlUserName);
        RelativeLayout rlUserPassword = (RelativeLayout) findViewById(R.id.rlUserPassword);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        btn_getCode = (Button)findViewById(R.id.getCode);
        btn_getCode.setOnClickListener(this);
        btn_login.setAlpha(0.7f);
        login_et_name = (EditText) findViewById(R.id.login_et_name);
        login_et_password = (EditText) findViewById(R.id.login_et_password);
        login_et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the name field has text; INVISIBLE keeps its
                // layout space, so the field does not shift.
                if (editable.length() > 0) {
                    ivname_goneAll.setVisibility(View.VISIBLE);
                } else {
                    ivname_goneAll.setVisibility(View.INVISIBLE);
                }
            }
        });

        login_et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                editable.length();
            }
        });
        // 自定义点击事件
        //点击使用协议
        login_terms = (TextView) findViewById(R.id.login_terms);
        login_terms.setOnClickListener(this);
        //点击隐私政策
        login_secret = (TextView) findViewById(R.id.login_secret);
        login_secret.setOnClickListener(this);
        confrim_xz = (CheckBox) findViewById(R.id.confrim_xz);

        // Restores the agreement state before the listener is attached, so this setChecked does
        // not trigger a preference write; the default is unchecked.
        if (SharePreUtils.getBoolean(this, "isConfirm", false)) {
            confrim_xz.setChecked(true);
            isConfirm = true;
        } else {
            confrim_xz.setChecked(false);
            isConfirm = false;
        }

        confrim_xz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle is written to preferences at once, so the choice survives the
                // activity being recreated.
                if (b) {
                    isConfirm = true;
                    SharePreUtils.putBoolean(LoginActivity.this, "isConfirm", true);
                } else {
                    isConfirm = false;
                    SharePreUtils.putBoolean(LoginActivity.this, "isConfirm", false);
                }
            }
        });
    }

    /**
     * 从配置文件中获取账号密码
     */
    private void getUserAccount() {
        // Both keys default to null, and the fields are filled only when both values are stored;
        // if one is missing, both fields stay untouched.
        userName = SharePreUtils.getString(this, "userName", null);
        userPw = SharePreUtils.getString(this, "userPw", null);
        if (userName != null && userPw != null) {
            login_et_name.setText(userName);
            login_et_password.setText(userPw);
        }
    }

    /**
     * 保存到配置文件
     */
    private void saveUserAccount() {
        // Writes the current field text under the same keys that getUserAccount reads.
        SharePreUtils.putString(this, "userName", login_et_name.getText().toString().intern());
        SharePreUtils.putString(this, "userPw", login_et_password.getText().toString().intern());
    }

    @Override
    public void onClick(View view) {
        // Every view that initView registers with this listener has a case here.
        switch (view.getId()) {
            //密码登录
            case R.id.login_password: {
                // Finishing after the start keeps this screen off the back stack when the user
                // switches to password login.
                Intent intent = new Intent(LoginActivity.this, LoginPwdActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.ivname_goneAll:
                //点击清除用户名文本
                login_et_name.setText("");
                break;
            case R.id.btn_login:
                // The agreement check comes first, so no validation or request happens until the
                // box is ticked.
                if (!isConfirm) {
                    ToastUtils.showToast(this, "请先阅读《免责协议》和《隐私政策》！");
                } else {
                    // The phone format check runs only when a field is empty; when both fields are
                    // filled, the name is sent as entered.
                    if (login_et_name.getText().toString().isEmpty() || login_et_password.getText().toString().isEmpty()) {
                        String messContent = "";

                        // Example: name "123" with an empty code takes this branch and shows the
                        // combined message; a name that passes the check with an empty code
                        // appends only the code message to the empty string.
                        if (!RegexUtils.isPhonenumber(login_et_name.getText().toString()) && login_et_password.getText().toString().isEmpty()) {
                            messContent = "请输入正确手机号和验证码！";
                        } else {
                            if (!RegexUtils.isPhonenumber(login_et_name.getText().toString())) {
                                messContent += "请输入正确的手机号！";
                            }
                            if (login_et_password.getText().toString().isEmpty()) {
                                messContent += "请输入验证码！";
                            }
                        }
                        ToastUtils.showToast(this,messContent);
                    } else {
                        String phoneNumber = login_et_name.getText().toString();
                        String myCode = login_et_password.getText().toString();
                        // The request goes through OkHttpUtils with this callback; work on the
                        // views below is moved onto the UI thread with runOnUiThread.
                        OkHttpUtils.getInstance().login(phoneNumber, myCode, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                ToastUtils.showToast(LoginActivity.this,"连接服务器失败");
                                Log.e("", "==" + e.getMessage().toString());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // An OkHttp body can be read only once, so it is kept in result
                                // for both parsing and the failure message.
                                final String result = response.body().string();
                                final ResponseUserBean responseBean = ParseJson.getReply(new Gson(), response, result, ResponseUserBean.class);
                                // A null parse result is reported through this callback's own
                                // onFailure, with the raw body as the exception message.
                                if (responseBean == null) {
                                    onFailure(call, new IOException(result));
                                    return;
                                }
                                LoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Status 0 is handled as success; any other code shows the
                                        // server's resultDesc instead.
                                        if (responseBean.getStatusCode() == 0) {
                                            UserInfo user = responseBean.getResult();
                                            String token = user.getToken();
                                            String userId = user.getUserId();
                                            String trueName = user.getTrueName();
                                            String mobile = user.getMobile();
                                            String mechanismName = user.getMechanismName();
                                            //保存登录信息
                                            SharePreUtils.putString(LoginActivity.this,"token",token);
                                            SharePreUtils.putString(LoginActivity.this,"userId",userId);
                                            SharePreUtils.putString(LoginActivity.this,"trueName",trueName);
                                            SharePreUtils.putString(LoginActivity.this,"mobile",mobile);
                                            SharePreUtils.putString(LoginActivity.this,"mechanismName",mechanismName);

                                            // getHeadImg reads the token back from preferences, so
                                            // the puts above must run before this call.
                                            getHeadImg();
                                            ToastUtils.showToast(LoginActivity.this,"登录成功！");
                                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                            // This activity is not finished here, so it stays
                                            // beneath MainActivity on the back stack.
                                            startActivity(intent);
                                        } else {
                                            String resultDesc = responseBean.getResultDesc();
                                            ToastUtils.showToast(LoginActivity.this,resultDesc);
                                        }

                                    }
                                });

                            }
                        });
                    }
                }

                break;
            case R.id.login_terms:
                //使用协议
                Intent intentUse = new Intent(LoginActivity.this, WebViewActivity.class);
                // The terms and privacy links both build the same intent for WebViewActivity, with
                // no extras.
                startActivity(intentUse);
                break;
            case R.id.login_secret:
                //隐私协议
                Intent intentSecret = new Intent(LoginActivity.this, WebViewActivity.class);
                startActivity(intentSecret);
                break;

            case R.id.getCode:
                // The same agreement gate as login applies; then the name must pass
                // RegexUtils.isPhonenumber before a code is requested.
                if (!isConfirm) {
                    ToastUtils.showToast(this, "请先阅读《免责协议》和《隐私政策》！");
                } else if (!RegexUtils.isPhonenumber(login_et_name.getText().toString())) {
                    ToastUtils.showToast(this,"请输入正确的手机号码！");
                }else{
                    OkHttpUtils.getInstance().getCode(login_et_name.getText().toString(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("", "==" + e.getMessage().toString());
                            // Moves to the UI thread before showing the failure toast.
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(LoginActivity.this,"短信发送失败！");
                                }
                            });

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String result = response.body().string();
                            Log.e("", "==" + result);
                            final ResponseBean responseBean = ParseJson.getReply(new Gson(), response, result, ResponseBean.class);
                            if (responseBean == null) {
                                onFailure(call, new IOException(result));
                                return;
                            }
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (responseBean.getStatusCode() == 0) {

                                        ToastUtils.showToast(LoginActivity.this,"短信发送成功！");
                                        // Resets times to 60 and schedules the first tick one
                                        // second later; the button stays clickable until that
                                        // first tick runs.
                                        times = 60;
                                        mHandler.postDelayed(runnable,1000);
                                        // Only the text color changes here; MyRunnable handles the
                                        // label and clickability.
                                        btn_getCode.setTextColor(Color.GRAY);
                                    } else {
                                        ToastUtils.showToast(LoginActivity.this,responseBean.getResultDesc());
                                    }
                                }
                            });
                        }
                    });
                }
                break;
        }

    }

    /**
     * 自定义AlertDialog
     */
    private void showForgetPw() {
        //获得布局
        View contentview = getLayoutInflater().inflate(R.layout.dialog_forget_password, null);
        //创建AlertDialog建造者
        AlertDialog dialog = new AlertDialog.Builder(this).setView(contentview).show();
        // Views are looked up in the inflated content view, not the activity, because they belong
        // to the dialog layout.
        final EditText forgetps_et = (EditText) contentview.findViewById(R.id.forgetps_et);
        //退出
        Button tv_cancel = (Button) contentview.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both button listeners capture dialog; show() has already displayed it by the
                // time the builder returns.
                dialog.dismiss();
            }
        });
        Button tv_sure = (Button) contentview.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm only shows a toast, logs the entered text and closes the dialog.
                Toast.makeText(LoginActivity.this, "ddd", Toast.LENGTH_LONG).show();
                Log.e("==w", "login:" + forgetps_et.getText().toString());
                dialog.dismiss();
            }
        });
    }


    /**
     * 连接两次退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to exit() and is not passed to the superclass, so a single press does
        // not close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // exitTime starts at 0, so the first press always shows the hint. Example: a press at t
        // and another at t+1500 ms finishes; a second press at t+2500 ms shows the hint again and
        // restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * 获取头像
     */
    private void getHeadImg() {
        // Depends on the token that the login success path saved just before this call.
        String token = SharePreUtils.getString(this, "token", null);
        try {
            OkHttpUtils.getInstance().GetFaceImg(token, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Responses without a success code are dropped, and onFailure and the catch
                    // block are both empty, so avatar errors reach neither the user nor the log.
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        ResponseBean responseBean = ParseJson.getReply(new Gson(), response, body, ResponseBean.class);
                        if (responseBean == null) {
                            onFailure(call, new IOException(body));
                            return;
                        }
                        // Only status 0 with a non-null result stores a value, cast to String,
                        // under "icon"; status 997 and every other code leave the stored icon as
                        // it was.
                        if (responseBean.getStatusCode() != 997) {
                            if (responseBean.getStatusCode() == 0) {
                                if (responseBean.getResult() != null) {
                                    String result = (String) responseBean.getResult();
                                    SharePreUtils.putString(LoginActivity.this, "icon", result);
                                }
                            }
                        }

                    }
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Countdown tick for the code button; each run decrements times and either posts itself again
     * or ends the countdown.
     */
    class MyRunnable implements Runnable{

        @Override
        public void run() {
            // Example: after a reset to 60, the first tick shows 59, the 59th tick shows 1, and
            // the 60th tick reaches 0, so the countdown spans about 60 seconds.
            times--;
            btn_getCode.setText(times + "s后重新发送");
            if (times == 0) {
                btn_getCode.setText("重新发送");
                times = 60;
                // Resetting times here lets the next successful request count from 60 again, and
                // clickability comes back only at this point.
                btn_getCode.setClickable(true);
            } else {
                btn_getCode.setClickable(false);
                // Later ticks are posted on the button rather than on mHandler; View.postDelayed
                // also runs them on the main thread.
                btn_getCode.postDelayed(runnable,1000);
            }
        }
    }
}
