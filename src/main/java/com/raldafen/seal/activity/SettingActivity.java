/*
 * Runs the settings screen: the option bars lead to a password change, a "not yet open" tip, a
 * version check, and a logout that clears the token and returns to LoginActivity. The version
 * check runs in a chain. getCurrentVersion checks connectivity, starts questNetVersion's
 * asynchronous request and shows a loading tip. The OkHttp callback stores the server version in
 * lasterVersion and posts codes to mHandler. On the main thread, mHandler compares versions with
 * isLasterVersion and shows either a success tip or an update dialog. Each tip is kept in the
 * shared tipDialog field and closed by a delayed CODE_HANLDER_DISS message.
 */
package com.raldafen.seal.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import com.dmingo.optionbarview.OptionBarView;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.raldafen.seal.R;
import com.raldafen.seal.bean.ResponseBean;
import com.raldafen.seal.utils.FileUtils;
import com.raldafen.seal.utils.L;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.ParseJson;
import com.raldafen.seal.utils.SharePreUtils;
import com.raldafen.seal.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes handled by mHandler: the version fetch failed, the version fetch succeeded,
     * and close the current tipDialog.
     */
    private static final int CODE_HANLDER_GET_FAIL = 201;
    private static final int CODE_HANLDER_GET_SUCCEED = 202;
    private static final int CODE_HANLDER_DISS = 203;

    //最新版本以及更新内容
    private String lasterVersion = "1.00.00";
    /**
     * Body text of the update dialog, set only here. The lasterVersion field above starts at
     * "1.00.00" and is overwritten by questNetVersion's callback before CODE_HANLDER_GET_SUCCEED
     * is posted.
     */
    private String lasterVersionInf = "\u4fee\u590d\u4e86Bug\u3002";

    private OptionBarView OVChangePassword;
    private OptionBarView OVChangePhone;
    private OptionBarView OVUpdate;
    private TextView mtvName;
    private Button login_out;
    private String username;
    /**
     * Holds only the most recent tip. Each new tip replaces the reference, so a pending
     * CODE_HANLDER_DISS closes whichever tip is stored when it fires, not necessarily the one that
     * scheduled it.
     */
    private QMUITipDialog tipDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Read once at creation; it is null when no "trueName" value was saved.
        username = SharePreUtils.getString(this, "trueName", null);
        initViews();
    }

    /**
     * The handler is created on the main thread with no looper argument, so messages posted from
     * OkHttp background callbacks run here on the UI thread, where dialogs may be built. Each code
     * is tested with a separate if rather than else-if.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once code 85 is received, it re-posts itself every 500 ms until onDestroy clears the
            // queue.
            if (msg.what == 85) {
                mHandler.sendEmptyMessageDelayed(85, 500);
            }

            if(msg.what == CODE_HANLDER_DISS){
                //将加载框关闭
                L.i("\u5173\u95ed\u63d0\u793a\uff1a");
                // Guards the case where no tip has been created yet when the close message
                // arrives.
                if(tipDialog != null) {
                    tipDialog.dismiss();
                }
            }

            // On failure, onFailure posts CODE_HANLDER_DISS at once to close the loading tip and
            // this code after 2000 ms, so the fail tip appears after the loading tip is gone and
            // stays for 1.5 s.
            if(msg.what == CODE_HANLDER_GET_FAIL){
                //获取最新版本失败的情况下
                tipDialog = new QMUITipDialog.Builder(SettingActivity.this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                        .setTipWord("\u83b7\u53d6\u6700\u65b0\u7248\u672c\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01")
                        .create();
                tipDialog.show();
                mHandler.sendEmptyMessageDelayed(CODE_HANLDER_DISS, 1500);
            }

            if(msg.what == CODE_HANLDER_GET_SUCCEED){
                //当前已是最新版本
                if(isLasterVersion()) {
                    tipDialog = new QMUITipDialog.Builder(SettingActivity.this)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                            .setTipWord("\u5df2\u662f\u6700\u65b0\u7248\u672c")
                            .create();
                    tipDialog.show();
                    mHandler.sendEmptyMessageDelayed(CODE_HANLDER_DISS, 1500);
                }else{
                    //网络源判断
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    //NetworkInfo对象包含网络连接的所有信息
                    NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
                    // If an active network exists but is not connected, the handler returns and no
                    // dialog appears. If there is no active network info at all, execution falls
                    // through and the dialog is still shown. The WIFI and MOBILE checks have empty
                    // bodies, so the network type does not change the outcome.
                    if (info != null) {
                            if (!info.isConnected()){
                                return;
                            }
                            if (info.getType()==ConnectivityManager.TYPE_WIFI){
                            }
                            if (info.getType()==ConnectivityManager.TYPE_MOBILE){
                            }
                        }

                    // Two-action dialog: the first action only closes it, and the second starts
                    // the upgrade.
                    new QMUIDialog.MessageDialogBuilder(SettingActivity.this)
                            .setTitle("\u662f\u5426\u66f4\u65b0\u5230\u6700\u65b0\u7248\u672c")
                            .setMessage(lasterVersionInf)
                            .addAction("\u53d6\u6d88",new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    // 这里只做了关闭操作
                                    dialog.dismiss();
                                }
                            })
                            .addAction("\u786e\u5b9a", new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    // Order here: close the dialog, enqueue the APK download, then
                                    // on Android O and later open the unknown-sources settings if
                                    // this app cannot request package installs. The download is
                                    // enqueued before the permission check, so it runs either way.
                                    dialog.dismiss();
                                    // 做升级操作
                                    try {
                                        downloadApk(OkHttpUtils.url_apk);
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            if (!isHasInstallPermissionWithO(SettingActivity.this)&&(SettingActivity.this!=null)) {
                                                startInstallPermissionSettingActivity(SettingActivity.this);
                                                return;
                                            }
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        // downloadApk declares NameNotFoundException; it is only
                                        // printed here, and the dialog is already closed.
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .show();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback, so delayed close, fail and
        // success messages, and the repeating code 85, do not run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * ImmersionBar.setTitleBar offsets the toolbar below the status bar. The three option bars and
     * the logout button all route to this activity's onClick.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });

        OVChangePassword = (OptionBarView) findViewById(R.id.OVChangePassword);
        OVChangePhone = (OptionBarView) findViewById(R.id.OVChangePhone);
        OVUpdate = (OptionBarView) findViewById(R.id.OVUpdate);

        OVChangePassword.setOnClickListener(this);
        OVChangePhone.setOnClickListener(this);
        OVUpdate.setOnClickListener(this);

        login_out = (Button) findViewById(R.id.login_out);
        login_out.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.OVChangePassword:
                startActivity(new Intent(SettingActivity.this, ChangePasswordActivity.class));
                break;

            case R.id.OVChangePhone:
                // Taps for which isFastClick returns true are ignored. The same check guards
                // OVUpdate below, so repeated taps do not stack tips or requests.
                if (isFastClick()) {
                    return;
                }
                tipDialog = new QMUITipDialog.Builder(SettingActivity.this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                        .setTipWord("\u6b64\u529f\u80fd\u6682\u672a\u5f00\u653e\uff01")
                        .create();
                tipDialog.show();
                mHandler.sendEmptyMessageDelayed(CODE_HANLDER_DISS, 1500);
                break;

            case R.id.OVUpdate:
                if (isFastClick()){
                    return;
                }
                getCurrentVersion();
                break;

            case R.id.login_out:
                //清除TOKEN，返回登录
                SharePreUtils.putString(SettingActivity.this, "token", null);
                ToastUtils.showToast(SettingActivity.this, "\u9000\u51fa\u6210\u529f\uff01");
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }



    /**
     * Three outcomes depend on connectivity. If connected, it sends the request and shows a
     * loading tip closed after 1200 ms. If a network exists but is not connected, it shows an info
     * tip for 3000 ms. If there is no network, it shows an info tip for 1500 ms.
     */
    private void getCurrentVersion() {
        //网络源判断
        ConnectivityManager cm = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        //NetworkInfo对象包含网络连接的所有信息
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info != null) {
            if (info.isConnected()){
                // The request starts before the loading tip is shown. Success arrives no sooner
                // than 1500 ms later, after the 1200 ms close, so for example the result dialog
                // follows a closed loading tip rather than overlapping it.
                questNetVersion();
                tipDialog = new QMUITipDialog.Builder(SettingActivity.this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord("\u52aa\u529b\u68c0\u6d4b\u6700\u65b0\u7248\u672c...")
                        .create();
                tipDialog.show();
                mHandler.sendEmptyMessageDelayed(CODE_HANLDER_DISS, 1200);
            }else{
                tipDialog = new QMUITipDialog.Builder(SettingActivity.this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                        .setTipWord("\u7f51\u7edc\u4e0d\u53ef\u7528\uff01\u68c0\u6d4b\u5931\u8d25...")
                        .create();
                tipDialog.show();
                mHandler.sendEmptyMessageDelayed(CODE_HANLDER_DISS, 3000);
            }
        }else{
            tipDialog = new QMUITipDialog.Builder(SettingActivity.this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                    .setTipWord("\u7f51\u7edc\u672a\u8fde\u63a5\uff01\u68c0\u6d4b\u5931\u8d25...")
                    .create();
            tipDialog.show();
            mHandler.sendEmptyMessageDelayed(CODE_HANLDER_DISS, 1500);
        }
    }

    /**
     * 获取当前版本
     * @return
     */
    private String getcurrentVersion(){
        // Returns the installed versionName from the package manager, or null if any exception is
        // thrown.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void questNetVersion() {
        // Requests the latest version by the key "APP_BAN_BEN_CODE". The callback runs off the UI
        // thread and talks to the screen only through mHandler.
        OkHttpUtils.getInstance().getCurrentVersion("APP_BAN_BEN_CODE", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessageDelayed(CODE_HANLDER_GET_FAIL, 2000);
                mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    // The body can be read only once, so it is kept in res, both for parsing and
                    // as the failure message. A null parse or a non-zero status code is routed
                    // through onFailure.
                    String res = response.body().string();
                    ResponseBean responseBean = ParseJson.getReply(new Gson(), response, res, ResponseBean.class);
                    if (responseBean == null || responseBean.getStatusCode() != 0) {
                        onFailure(call, new IOException(res));
                        return;
                    }
                    // Written on the OkHttp thread. mHandler reads it only after the 1500 ms
                    // delayed success message arrives.
                    lasterVersion = responseBean.getResult().toString();
                    L.i( "===" + lasterVersion);
                    mHandler.sendEmptyMessageDelayed(CODE_HANLDER_GET_SUCCEED, 1500);
                }else{
                    // A non-2xx reply posts only the fail code. The loading tip is closed by its
                    // own 1200 ms message from getCurrentVersion.
                    mHandler.sendEmptyMessageDelayed(CODE_HANLDER_GET_FAIL, 1500);
                }
            }
        });
    }
    /**
     * 版本详情
     */
    private long versionInf(String version) {
        // Splits on a literal dot (the regex needs the escape) and packs three numeric parts as
        // major·1,000,000 + minor·1000 + patch. For example, "1.12.03" gives 1,000,000 + 12,000 +
        // 3 = 1,012,003. Minor and patch must stay below 1000 to keep the order. Fewer than three
        // parts throws ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        String[] vinf = version.split("\\.");
        //1.12.03
        int big = Integer.parseInt(vinf[0])*1000*1000;
        int middle = Integer.parseInt(vinf[1])*1000;
        int small = Integer.parseInt(vinf[2]);
        return big+middle+small;
    }

    /**
     * 当前是否是最新版
     * @return
     */
    private boolean isLasterVersion(){
        long lasterV = versionInf(lasterVersion);
        long currentV = versionInf(getcurrentVersion());
        L.i( "\u6700\u65b0\u7248\u672c\uff1a" + lasterV);
        L.i( "\u5f53\u524d\u7248\u672c\uff1a" + currentV);
        // Example: server "1.00.05" gives 1,000,005 and installed "1.00.03" gives 1,000,003. The
        // difference is negative, so this returns false and the update dialog is shown.
        if((currentV - lasterV) >=0){
            return true;
        }else return false;
    }

    //文件下载管理类
    public void downloadApk(String url) throws PackageManager.NameNotFoundException {
        // Deletes any earlier Downloads/Xz.apk first, because the request below targets that same
        // public-directory name.
        File apkPath = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "Xz.apk");
        FileUtils.deleteLocal(apkPath);
        Uri uri = Uri.parse(url);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Wi-Fi and mobile data are both allowed, including while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);
        // 设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's file extension. MimeTypeMap returns null for an
        // unknown extension.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        // 在通知栏中显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"Xz.apk");
        request.setTitle("");
        request.setVisibleInDownloadsUi(true);
        // The download runs in the system DownloadManager service. The returned id is not kept, so
        // this activity does not track progress.
        downloadManager.enqueue(request);
    }

    /**
     * 8.0安装授权
     *
     * @param context
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isHasInstallPermissionWithO(Context context) {
        // A null context yields false. canRequestPackageInstalls exists only from API 26, hence
        // @RequiresApi.
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * 8.0安装授权
     *
     * @param context
     */
    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        //注意这个是8.0新API
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        ((Activity) context).startActivityForResult(intent, 1);
    }
}
