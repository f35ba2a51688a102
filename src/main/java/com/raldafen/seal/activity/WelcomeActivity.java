/*
 * Splash screen. It runs a shimmer on the title and a combined bounce-and-scale animation, then
 * after one second decides where to go. With no stored token it opens LoginActivity. Otherwise it
 * requests the head image with the token; failure, status 997 or a non-2xx reply lead to login,
 * and other replies lead to MainActivity, caching the image string under "icon" when one is
 * returned. All navigation runs through mHandler codes 101–105, so background callbacks act on the
 * main thread.
 */
package com.raldafen.seal.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.raldafen.seal.MainActivity;
import com.raldafen.seal.R;
import com.raldafen.seal.bean.ResponseBean;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.ParseJson;
import com.raldafen.seal.utils.SharePreUtils;
import com.raldafen.seal.utils.ToastUtils;
import com.raldafen.seal.utils.UtilTools;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WelcomeActivity extends AppCompatActivity{

    /**
     * Static flag that is true between onResume and onPause, readable from other classes without a
     * reference to this activity.
     */
    public static boolean isForeground = false;
    //最新版本
    private String lasterVersion = "1.00.00";
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 101 is the routing decision: a missing token opens login, while a present token
            // starts the head-image request.
            if(msg.what == 101){
                if(SharePreUtils.getString(WelcomeActivity.this,"token",null) == null){
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                }else{
                    getHeadImg();
                }
            }
            // Code 102 shows a toast, then falls through to the same routing as 101.
            if(msg.what == 102){
                ToastUtils.showToast(WelcomeActivity.this, "\u68c0\u6d4b\u7248\u672c\u5931\u8d25");
                mHandler.sendEmptyMessage(101);
            }
            if(msg.what == 103){
                //跳转登录
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                finish();
            }
            // Code 104 carries the image string in the "result" entry of the message Bundle and
            // saves it as "icon" before opening MainActivity.
            if(msg.what == 104){
                //保存头像并进入主页
                String str = (String) msg.getData().getSerializable("result");
                SharePreUtils.putString(WelcomeActivity.this, "icon", str);
                Intent i = new Intent();
                i.setClass(WelcomeActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
            // Code 105 opens MainActivity without touching the saved icon.
            if(msg.what == 105){
                Intent i = new Intent();
                i.setClass(WelcomeActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initView();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        //文字闪光效果
        Shimmer shimmer = new Shimmer();
        ShimmerTextView shimmerTextView = (ShimmerTextView) findViewById(R.id.shimmer_login);
        UtilTools.setFont(this, shimmerTextView);
        shimmer.start(shimmerTextView);

        //欢迎页面属性动画
        RelativeLayout RLwel = (RelativeLayout) findViewById(R.id.all);
        //ofFloat() 计算每一时刻的属性值并赋给目标视图
        ValueAnimator animator = ObjectAnimator.ofFloat(RLwel, "translationY", 0f, 100f);
        // The layout moves 0→100 px down with a bounce, while scaleX and scaleY grow from 0 to
        // 1.5. The AnimatorSet's duration of 3000 ms applies to all three animations together.
        animator.setDuration(3000);
        animator.setInterpolator(new BounceInterpolator());//设置插值器

        ValueAnimator animator2 = ObjectAnimator.ofFloat(RLwel, "scaleX", 0f,1.5f);
        animator2.setDuration(3000);
        ValueAnimator animator3 = ObjectAnimator.ofFloat(RLwel, "scaleY", 0f,1.5f);
        animator3.setDuration(3000);

        //组合动画
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(3000);
        animatorSet.playTogether(animator, animator2, animator3);
        animatorSet.start();

        // Routing starts after 1 s, while the 3 s animation is still running.
        mHandler.sendEmptyMessageDelayed(101, 1000);
    }

    private void getHeadImg() {
        // A token is always present here, because code 101 calls this only when one is stored.
        String token = SharePreUtils.getString(WelcomeActivity.this, "token", null);
        try{
            OkHttpUtils.getInstance().GetFaceImg(token, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //连接超时验证错误请重新登录
                    mHandler.sendEmptyMessage(103);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.isSuccessful()){
                        String res = response.body().string();
                        ResponseBean responseBean = ParseJson.getReply(new Gson(), response, res, ResponseBean.class);
                        if (responseBean == null) {
                            onFailure(call, new IOException(res));
                            return;
                        }
                        // Status 997 sends the user to login after 1 s. Status 0 with a non-null
                        // result sends code 104, and the cast to String requires the result to be
                        // a string.
                        if (responseBean.getStatusCode() == 997) {
                            //token失效请重新登录
                            mHandler.sendEmptyMessageDelayed(103, 1000);
                        }else if((responseBean.getStatusCode() == 0) && (responseBean.getResult() != null)){
                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("result", (String) responseBean.getResult());
                            msg.what = 104;
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }else{
                            // Any other status, or status 0 with a null result, still enters
                            // MainActivity through code 105.
                            mHandler.sendEmptyMessage(105);
                        }
                    }else{
                        mHandler.sendEmptyMessage(103);
                    }
                }
            });
        }catch (Exception e){
            // This catch covers only exceptions thrown while building or enqueuing the request.
            // Exceptions inside the callbacks run on another thread and are not caught here.
            mHandler.sendEmptyMessage(103);
        }
    }
}
