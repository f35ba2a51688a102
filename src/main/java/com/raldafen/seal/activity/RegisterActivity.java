/*
 * A registration screen that checks the form, sends a registration request and a request for an
 * SMS code over OkHttp, and lets the user pick an avatar from the album or camera. The OkHttp
 * callbacks run off the main thread. The registration result is therefore passed as a Message to
 * mHandler, and the code result goes through runOnUiThread. A successful code request starts
 * MyRunnable, which counts the code button down once a second using the shared times field.
 * Picture results come back through onActivityResult and onRequestPermissionsResult, which hand
 * them to the current takePictureManager.
 */
package com.raldafen.seal.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.squareup.picasso.Picasso;
import com.raldafen.seal.R;
import com.raldafen.seal.bean.ResponseBean;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.ParseJson;
import com.raldafen.seal.utils.RegexUtils;
import com.raldafen.seal.utils.SharePreUtils;
import com.raldafen.seal.utils.TakePictureManager;
import com.raldafen.seal.utils.ToastUtils;
import com.raldafen.seal.view.AnimotionPopupWindow;
import com.raldafen.seal.view.CircleTransform;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private EditText register_et_name;
    private EditText register_et_password;
    private EditText register_et_password_again;
    private EditText register_et_email;
    private CheckBox cb_eye_gone;
    private CheckBox cb_eye_gone_;
    private Button btn_register;
    /**
     * Mirrors the agreement checkbox into isConfirm, which the register button checks before
     * anything else.
     */
    private CheckBox confrim_xz;
    private TextView login_terms;
    private TextView login_secret;
    private Button btn_getCode;
    /**
     * Tapping this avatar frame opens the album/camera chooser. takePictureManager is replaced on
     * every choice, so only the most recent manager gets activity and permission results.
     */
    private FrameLayout llCamera;
    private TakePictureManager takePictureManager;

    /**
     * Starts false, so registering is refused until the agreement box has been checked at least
     * once.
     */
    private boolean isConfirm=false;
    private ImageView ivCameraBg;
    private ImageView ivNull;
    /**
     * Starting opacity of the avatar image; a picked photo raises it to 1.
     */
    private float BgAlpha = 0.5f;
    private float ButtonAlpha = 0.7f;
    private String photoFileURL;
    private File mFile;

    /**
     * Seconds left in the resend countdown. It is shared by MyRunnable and the code-request
     * success path, which resets it to 60 before each countdown.
     */
    private int times = 60;
    private MyRunnable runnable = new MyRunnable();
    /**
     * Each run takes one second off times and shows it on the code button, then posts itself again
     * after 1000 ms. The first run comes 1 s after a successful request and shows 59. The 60th run
     * brings times to 0, restores the button's label, white colour and clickability, and resets
     * times to 60 without posting again.
     */
    class MyRunnable implements Runnable {
        @Override
        public void run() {
            times--;
            btn_getCode.setText(times + "s后重新发送");

            if (times == 0) {
                btn_getCode.setText("重新发送");
                times = 60;
                btn_getCode.setClickable(true);
                btn_getCode.setTextColor(Color.WHITE);
            } else {
                btn_getCode.setClickable(false);
                btn_getCode.postDelayed(runnable, 1000);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView(){
        //设置toolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Passes the toolbar to ImmersionBar so it sits correctly under the status bar; the
        // navigation icon simply closes the screen.
        ImmersionBar.setTitleBar(this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confrim_xz = (CheckBox) findViewById(R.id.confrim_xz);
        confrim_xz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isConfirm=true;
                } else {
                    isConfirm=false;
                }
            }
        });

        login_terms = (TextView) findViewById(R.id.login_terms);
        login_terms.setOnClickListener(this);
        login_secret = (TextView) findViewById(R.id.login_secret);
        login_secret.setOnClickListener(this);
        btn_getCode = (Button) findViewById(R.id.getCode);
        btn_getCode.setOnClickListener(this);

        register_et_name=(EditText)findViewById(R.id.register_et_name);
        // All four inputs get white text, presumably to show against the screen's background.
        register_et_name.setTextColor(Color.WHITE);
        register_et_email=(EditText)findViewById(R.id.register_et_email);
        register_et_email.setTextColor(Color.WHITE);
        register_et_password=(EditText)findViewById(R.id.register_et_password);
        register_et_password.setTextColor(Color.WHITE);
        register_et_password_again=(EditText)findViewById(R.id.register_et_password_again);
        register_et_password_again.setTextColor(Color.WHITE);

        cb_eye_gone = (CheckBox) findViewById(R.id.cb_eye_gone);
        // Checked shows the password as plain text (HideReturnsTransformationMethod); unchecked
        // masks it again. The listener below does the same for the confirmation field.
        cb_eye_gone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    register_et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    register_et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        cb_eye_gone = (CheckBox) findViewById(R.id.cb_eye_gone);
        cb_eye_gone_ = (CheckBox) findViewById(R.id.cb_eye_gone2);
        cb_eye_gone_.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    register_et_password_again.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    register_et_password_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        RelativeLayout rlUserName = (RelativeLayout) findViewById(R.id.rlUserName);
        RelativeLayout rlUserPassword = (RelativeLayout) findViewById(R.id.rlUserPassword);
        RelativeLayout rlUserPasswordComfir = (RelativeLayout) findViewById(R.id.rlUserPasswordComfir);
        RelativeLayout rlUserEmail = (RelativeLayout) findViewById(R.id.rlUserEmail);

        ivCameraBg = (ImageView) findViewById(R.id.ivCameraBg);
        ivNull = (ImageView) findViewById(R.id.ivNull);
        // The avatar starts half transparent until a photo is chosen.
        ivCameraBg.setAlpha(BgAlpha);

        btn_register = (Button)findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        llCamera = (FrameLayout) findViewById(R.id.llCamera);
        llCamera.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_terms:
                startActivity(new Intent(this, StatementActivity.class));
                break;
            case R.id.login_secret:
                startActivity(new Intent(this, SecretActivity.class));
                break;
            case R.id.btn_register:
                // Checks run in this order: agreement, then any empty field (returns without a
                // message), then the phone format of the name field, then matching passwords.
                if (!isConfirm){
                    ToastUtils.showToast(RegisterActivity.this,"请先阅读《免责协议》和《隐私政策》！");
                    return;
                }
                if (register_et_name.getText().toString().isEmpty()||register_et_email.getText().toString().isEmpty()||
                        register_et_password.getText().toString().isEmpty()||register_et_password_again.getText().toString().isEmpty()){
                    return;
                }else if (!RegexUtils.isPhonenumber(register_et_name.getText().toString())){
                    ToastUtils.showPhotoToast(RegisterActivity.this,R.drawable.ic_warning,"您输入的手机号码有误！");
                    return;
                }else if (!register_et_password.getText().toString().equals(register_et_password_again.getText().toString())){
                    ToastUtils.showPhotoToast(RegisterActivity.this,R.drawable.ic_warning,"两次输入密码不一致哦！");
                    return;
                }else {
                    // Sends the stored token (null if none is saved), the phone number, both
                    // passwords and the email. Both outcomes reach mHandler, because this callback
                    // is not on the UI thread.
                    OkHttpUtils.getInstance().register(SharePreUtils.getString(RegisterActivity.this,"token",null),register_et_name.getText().toString(),register_et_password.getText().toString(),register_et_password_again.getText().toString(),register_et_email.getText().toString(),new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A network failure, or a reply that is no ResponseBean, is logged
                            // and shown as message 10.
                            Log.e("","失败:"+e.getMessage());
                            mHandler.sendEmptyMessage(10);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body can be read only once, so it is kept in result for logging,
                            // for parsing and as the failure message.
                            String result=response.body().string();
                            Log.e("","成功:"+result);
                            Gson gson = new Gson();
                            ResponseBean responseBean = ParseJson.getReply(gson, response, result, ResponseBean.class);
                            if (responseBean == null) {
                                onFailure(call, new IOException(result));
                                return;
                            }
                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("result", responseBean);
                            // 1 is the registration result; 10 is a failed request.
                            message.what = 1;
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }
                    });
                }
                break;
            case R.id.getCode:
                // The name field must hold a valid phone number before a code is requested;
                // otherwise a toast is shown and nothing is sent.
                if (!RegexUtils.isPhonenumber(register_et_name.getText().toString())){
                    ToastUtils.showToast(RegisterActivity.this,"请输入正确的手机号码！");
                    return;
                }else {
                    OkHttpUtils.getInstance().getCode(register_et_name.getText().toString(),new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("","=="+e.getMessage().toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(RegisterActivity.this,"短信发送失败！");
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String result=response.body().string();
                            Log.e("","=="+result);
                            Gson gson = new Gson();
                            final ResponseBean responseBean = ParseJson.getReply(gson, response, result, ResponseBean.class);
                            // An unparsable reply is treated as a network failure and shows the
                            // send-failed toast.
                            if (responseBean == null) {
                                onFailure(call, new IOException(result));
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only status code 0 starts the countdown; any other status
                                    // shows nothing.
                                    if (responseBean.getStatusCode()==0){
                                        ToastUtils.showToast(RegisterActivity.this,"短信发送成功！");

                                        // Resets the counter so the first tick shows 59. The first
                                        // run is posted through mHandler, and later runs
                                        // reschedule themselves through the button.
                                        times=60;
                                        mHandler.postDelayed(runnable, 1000);
                                        // The button turns grey here and stays grey until
                                        // MyRunnable restores it to white at zero.
                                        btn_getCode.setTextColor(Color.GRAY);
                                    }

                                }
                            });
                        }
                    });

                }
                break;
            case R.id.llCamera:
                // Entry order fixes the popup positions: 0 is the album and 1 is the camera,
                // matching the cases below.
                List<String> list=new ArrayList<>();
                list.add("相册");
                list.add("相机");
                AnimotionPopupWindow animotionPopupWindow=new AnimotionPopupWindow(this,list);
                animotionPopupWindow.show();
                animotionPopupWindow.setAnimotionPopupWindowOnClickListener(new AnimotionPopupWindow.AnimotionPopupWindowOnClickListener() {
                    @Override
                    public void onPopWindowClickListener(int position) {
                        switch (position){
                            case 0:
                                takePictureManager = new TakePictureManager(RegisterActivity.this);
                                // Both branches use the same setTailor arguments; they differ only
                                // in whether the album or the camera is started.
                                takePictureManager.setTailor(1, 1, 350, 350);
                                takePictureManager.startTakeWayByAlbum();
                                // The listener is set just after the start call. The picture comes
                                // back later through onActivityResult, which runs after this
                                // method has returned.
                                takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                    @Override
                                    public void successful(boolean isCamera ,File outFile, Uri filePath) {
                                        // Keeps the chosen file, makes the avatar fully opaque and
                                        // loads the file into it as a circle with Picasso. It also
                                        // hides the ivNull placeholder so it does not show over
                                        // the photo.
                                        mFile = outFile;
                                        ivCameraBg.setAlpha(1f);
                                        Picasso.with(RegisterActivity.this).load(outFile).transform(new CircleTransform()).into(ivCameraBg);
                                        ivNull.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void failed(int errorCode, List<String> deniedPermissions) {
                                    }
                                });
                                break;
                            case 1:
                                takePictureManager = new TakePictureManager(RegisterActivity.this);
                                takePictureManager.setTailor(1, 1, 350, 350);
                                takePictureManager.startTakeWayByCarema();
                                takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                                    @Override
                                    public void successful(boolean isCamera ,File outFile, Uri filePath) {
                                        mFile = outFile;
                                        ivCameraBg.setAlpha(1f);
                                        Picasso.with(RegisterActivity.this).load(outFile).transform(new CircleTransform()).into(ivCameraBg);
                                        ivNull.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void failed(int errorCode, List<String> deniedPermissions) {
                                    }
                                });
                                break;
                        }
                    }
                });
                break;
        }
    }
    /**
     * Created on the main thread, so handleMessage runs there and may touch views and start
     * activities. It is what OkHttp callbacks post to.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                ResponseBean responseBean = (ResponseBean) bundle.getSerializable("result");
                // Status 0 means registered: the screen opens login and finishes, so Back does not
                // return to the form. Any other status shows the server's resultDesc.
                if (responseBean.getStatusCode()==0){
                    ToastUtils.showToast(RegisterActivity.this,"注册成功！");
                    startActivity(new Intent(RegisterActivity.this,LoginActivity.class));
                    finish();
                }else {
                    ToastUtils.showToast(RegisterActivity.this,responseBean.getResultDesc());
                }
            }
            // Sent by the register request's onFailure, which covers both I/O errors and
            // unparsable replies.
            if (msg.what == 10) {
                ToastUtils.showToast(RegisterActivity.this, "连接超时");
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the album or camera result so the manager can call the picture callback. A
        // screen rebuilt after its process was killed has no manager, and the result is dropped.
        if (takePictureManager != null) {
            takePictureManager.attachToActivityForResult(requestCode,resultCode,data);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission answer to the manager, which started the request (none on a
        // screen rebuilt after its process was killed).
        if (takePictureManager != null) {
            takePictureManager.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }
}
