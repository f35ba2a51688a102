/*
 * Exercises the main screen, the user's page and the settings screens under Robolectric against
 * the app's server, through TestSupport helpers for login, clicks, typing and waiting on toasts
 * and dialogs. Several tests swap the server (answering, serverWithSeed) or a URL, and they call
 * server() in finally so later tests get the seeded one back. Shared static state (the saved
 * token, OkHttpUtils.url_global, ShadowToast, ShadowSystemProperties, Build.VERSION.SDK_INT) is
 * reset or restored wherever a test changes it. Outage cases run a step through inOutages or
 * offline and expect a failure toast or dialog, not a crash.
 */
package com.raldafen.seal;

import static com.raldafen.seal.TestSupport.answering;
import static com.raldafen.seal.TestSupport.click;
import static com.raldafen.seal.TestSupport.clickLater;
import static com.raldafen.seal.TestSupport.context;
import static com.raldafen.seal.TestSupport.find;
import static com.raldafen.seal.TestSupport.idle;
import static com.raldafen.seal.TestSupport.inOutages;
import static com.raldafen.seal.TestSupport.login;
import static com.raldafen.seal.TestSupport.newUser;
import static com.raldafen.seal.TestSupport.offline;
import static com.raldafen.seal.TestSupport.server;
import static com.raldafen.seal.TestSupport.serverWithSeed;
import static com.raldafen.seal.TestSupport.started;
import static com.raldafen.seal.TestSupport.text;
import static com.raldafen.seal.TestSupport.type;
import static com.raldafen.seal.TestSupport.waitForToast;
import static com.raldafen.seal.TestSupport.waitLater;
import static com.raldafen.seal.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.raldafen.seal.activity.ApplyActivity;
import com.raldafen.seal.activity.ApplyFragmentActivity;
import com.raldafen.seal.activity.ApplyRecordActivity;
import com.raldafen.seal.activity.ChangePasswordActivity;
import com.raldafen.seal.activity.FileActivity;
import com.raldafen.seal.activity.ForgetPasswordActivity;
import com.raldafen.seal.activity.LoginActivity;
import com.raldafen.seal.activity.MyApplyActivity;
import com.raldafen.seal.activity.MyApproveActivity;
import com.raldafen.seal.activity.SealTakeActivity;
import com.raldafen.seal.activity.SettingActivity;
import com.raldafen.seal.activity.WelcomeActivity;
import com.raldafen.seal.TestSupport.Steps;
import com.raldafen.seal.server.SealServer;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.SharePreUtils;
import com.sun.net.httpserver.HttpServer;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen, the user's page and the settings (password, version, log out, network). */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

  @Test
  public void mainScreenTabsHomeButtonsAndBackTwice() throws Exception {
    // The login is saved first, and the welcome screen is then expected to go on to MainActivity.
    login(TestSupport.APPLICANT, TestSupport.PASSWORD);
    Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    waitLater(() -> MainActivity.class.getName().equals(started(welcome)));
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ViewPager pager = main.findViewById(R.id.mViewPager);
    click(main, R.id.tab_mine);
    assertEquals(2, pager.getCurrentItem());
    // >>> 24 takes the alpha byte of the ARGB colour: 0xFF333333 gives 255 (opaque), and the
    // unsigned shift keeps it from turning into -1. The home label's 0 means it is fully
    // transparent while 我的 is selected.
    assertEquals(255, ((TextView) main.findViewById(R.id.tv_mine_press)).getCurrentTextColor() >>> 24);
    assertEquals(0, ((TextView) main.findViewById(R.id.tv_home_press)).getCurrentTextColor() >>> 24);
    click(main, R.id.tab_message);
    assertEquals(1, pager.getCurrentItem());
    View messages = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
    // The message list of the seed shows 6 rows.
    assertEquals(6, ((RecyclerView) messages.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    click(main, R.id.tab_home);
    assertEquals(0, pager.getCurrentItem());
    // The banner's first child is its inner ViewPager, which has 3 pages.
    ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_guide_content)).getChildAt(0);
    assertEquals(3, banner.getAdapter().getCount());

    // buttons[i] must open screens[i], so both arrays keep the same length and order.
    int[] buttons = {R.id.btnMyApply, R.id.btnMyApprove, R.id.btnApply, R.id.btnSeal, R.id.btnFile, R.id.btnLend};
    Class<?>[] screens = {MyApplyActivity.class, MyApproveActivity.class, ApplyFragmentActivity.class,
        ApplyRecordActivity.class, FileActivity.class, ApplyActivity.class};
    for (int i = 0; i < buttons.length; i++) {
      click(main, buttons[i]);
      // getNextStartedActivity removes the intent from the shadow's queue, so each click is
      // checked against its own start.
      Intent next = shadowOf(main).getNextStartedActivity();
      assertEquals(screens[i].getName(), next.getComponent().getClassName());
      // Building each screen from its intent checks that it starts up without finishing itself at
      // once.
      Activity opened = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
      assertFalse(opened.isFinishing());
    }

    // The first press only shows the warning and records exitTime.
    main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    // With exitTime pushed back 2100 ms, the second press is more than 2 s after the first, so it
    // warns again. The third press comes right after it and closes the screen.
    main.exitTime -= 2100; // the first press was 2.1 s ago
    main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertFalse("a press after 2 s only warns again", main.isFinishing());
    main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(main.isFinishing());
    // The three-tab host wires its pager too.
    ViewPager take = Robolectric.buildActivity(SealTakeActivity.class).setup().get().findViewById(R.id.mViewPager);
    assertEquals(3, take.getAdapter().getCount());
  }

  @Test
  public void minePageShowsTheSavedUserAndOpensSettings() throws Exception {
    login(TestSupport.APPLICANT, TestSupport.PASSWORD);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    click(main, R.id.tab_mine);
    // These are the seeded profile values for APPLICANT.
    assertEquals("张三", text(main, R.id.tvTrueName));
    assertEquals(TestSupport.APPLICANT, text(main, R.id.tvMobile));
    assertEquals("总部", text(main, R.id.tvMechanismName));
    // The avatar arrives asynchronously, so the test waits for a drawable instead of asserting at
    // once.
    waitLater(() -> ((ImageView) main.findViewById(R.id.mIcon)).getDrawable() != null);
    click(main, R.id.llSetting);
    assertEquals(SettingActivity.class.getName(), started(main));
    // An outage in place of the device list: the failure toast, no crash.
    Steps opening = () -> {
      // A fresh MainActivity each time makes the device list load again under each kind of
      // failure.
      MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
      // The toast record is cleared so that waitForToast cannot match a toast left from an earlier
      // step.
      ShadowToast.reset();
      click(again, R.id.tab_mine);
      waitForToast("连接超时");
    };
    // The same steps run once with failing server replies and once with no connection.
    inOutages(opening);
    offline(opening);
  }

  @Test
  public void changePasswordThenLogInWithTheNewOne() throws Exception {
    // A fresh account is used so that changing its password leaves the shared seeded users alone.
    String mobile = newUser();
    login(mobile, TestSupport.PASSWORD);
    SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    click(setting, R.id.OVChangePassword);
    assertEquals(ChangePasswordActivity.class.getName(), started(setting));
    ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    click(a, R.id.btnNext);
    // Local checks toast synchronously, so plain asserts are used; replies from the server need
    // waitForToast.
    assertEquals("请输入完整信息！", ShadowToast.getTextOfLatestToast());
    // The mismatch between new and confirmed password is caught locally, before the wrong old
    // password 999999 ever reaches the server.
    type(a, R.id.oldPwd, "999999", R.id.newPwd, "654321", R.id.confirmPwd, "654320");
    click(a, R.id.btnNext);
    assertEquals("两次输入密码不一致哦！", ShadowToast.getTextOfLatestToast());
    type(a, R.id.confirmPwd, "654321");
    click(a, R.id.btnNext);
    // Now the local checks pass, and the server rejects 999999.
    waitForToast("原密码错误");
    type(a, R.id.oldPwd, TestSupport.PASSWORD);
    click(a, R.id.btnNext);
    waitForToast("修改密码成功");
    // A successful change clears the fields.
    assertEquals("", text(a, R.id.newPwd));
    // An outage's error page, an empty body, a page that is no JSON: the failure toast, no crash.
    type(a, R.id.oldPwd, "654321", R.id.newPwd, "111111", R.id.confirmPwd, "111111");
    inOutages(() -> {
      ShadowToast.reset();
      click(a, R.id.btnNext);
      waitForToast("连接超时");
    });
    // The token is cleared so that login really signs in again. Success with 654321 shows the
    // change persisted and none of the outage attempts switched it to 111111.
    SharePreUtils.putString(context(), "token", null);
    assertNotNull(login(mobile, "654321"));
  }

  @Test
  public void resetForgottenPasswordThenLogInWithIt() throws Exception {
    String mobile = newUser();
    // The forgotten-password path starts from the change screen's 忘记 button, with no login needed.
    ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    click(change, R.id.btnForget);
    assertEquals(ForgetPasswordActivity.class.getName(), started(change));
    ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
    // A 5-digit number is rejected locally before any request is sent.
    type(a, R.id.forget_et_mobile, "12345");
    click(a, R.id.getCode);
    assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
    type(a, R.id.forget_et_mobile, mobile);
    click(a, R.id.getCode);
    waitForToast("短信发送成功！");
    // The test server records the code it sent, and the test reads it back.
    String code = server().smsCode(mobile);
    click(a, R.id.btnNext);
    assertEquals("请输入完整信息！", ShadowToast.getTextOfLatestToast());
    // This picks a code that surely differs from the real one, so the server must answer 验证码错误.
    type(a, R.id.forget_et_code, code.equals("000000") ? "111111" : "000000",
        R.id.forget_et_password, "777777", R.id.forget_et_password_again, "777778");
    click(a, R.id.btnNext);
    assertEquals("两次输入密码不一致哦！", ShadowToast.getTextOfLatestToast());
    type(a, R.id.forget_et_password_again, "777777");
    click(a, R.id.btnNext);
    waitForToast("验证码错误");
    // An outage's error page, an empty body, a page that is no JSON: the failure toasts, no crash.
    inOutages(() -> {
      ShadowToast.reset();
      click(a, R.id.getCode);
      waitForToast("短信发送失败！");
      click(a, R.id.btnNext);
      waitForToast("连接超时");
    });
    type(a, R.id.forget_et_code, code);
    click(a, R.id.btnNext);
    waitForToast("密码重置成功！");
    // A successful reset closes the screen, and the new password then logs in.
    assertTrue(a.isFinishing());
    assertNotNull(login(mobile, "777777"));
  }

  @Test
  public void versionCheckSaysLatestOrOffersTheDownload() throws Exception {
    // With the seeded server the version check reports the app as current.
    server();
    SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
    clickLater(a.findViewById(R.id.OVUpdate));
    waitLater(() -> dialogShows("已是最新版本"));
    // The seed's APP_BAN_BEN_CODE is raised to 1.0.1, so the check offers an update.
    SealServer newer = serverWithSeed(seed -> seed.getAsJsonObject("config").addProperty("APP_BAN_BEN_CODE", "1.0.1"));
    try {
      clickLater(a.findViewById(R.id.OVUpdate));
      waitLater(() -> dialogShows("是否更新到最新版本"));
      // Confirming the dialog starts the download; idle runs the queued work so the
      // DownloadManager request is enqueued before it is read.
      find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "确定").performClick();
      idle();
      DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
      assertEquals(OkHttpUtils.url_apk, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    } finally {
      newer.stop();
      server();
    }
    // After the download the app asks to allow installs from unknown sources.
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(a).getNextStartedActivity().getAction());
  }

  @Test
  public void versionCheckFailures() throws Exception {
    server();
    SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
    ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The active network is kept so it can be put back after the no-network case.
    NetworkInfo active = cm.getActiveNetworkInfo();
    // With no active network, the check fails locally with 网络未连接 and sends no request.
    shadowOf(cm).setActiveNetworkInfo(null);
    clickLater(a.findViewById(R.id.OVUpdate));
    waitLater(() -> dialogShows("网络未连接！检测失败..."));
    shadowOf(cm).setActiveNetworkInfo(active);
    offline(() -> {
      clickLater(a.findViewById(R.id.OVUpdate));
      waitLater(() -> dialogShows("获取最新版本失败，请重试！"));
    });
    // An empty body, a page that is no JSON, the server's error reply: the same failure tip, no crash.
    for (String body : new String[] {"", "<html>维护中</html>", "{\"statusCode\":500,\"resultDesc\":\"服务器内部错误\"}"}) {
      HttpServer down = answering(200, body);
      try {
        clickLater(a.findViewById(R.id.OVUpdate));
        waitLater(() -> dialogShows("获取最新版本失败，请重试！"));
      } finally {
        down.stop(0);
        server();
      }
    }
  }

  @Test
  public void leavingSettingsLeavesNothingBehind() throws Exception {
    server();
    // The ro.build.version.emui override drives SettingActivity into its branch that registers
    // exactly one content observer on navigationbar_is_min.
    ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_3.1");
    try {
      ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
      Uri navigation = Settings.System.getUriFor("navigationbar_is_min");
      assertEquals(1, shadowOf(c.get().getContentResolver()).getContentObservers(navigation).size());
      // Port 1 on loopback refuses the connection, so the check fails quickly.
      OkHttpUtils.url_global = "http://127.0.0.1:1/";
      clickLater(c.get().findViewById(R.id.OVUpdate));
      Dialog checking = ShadowDialog.getLatestDialog();
      waitUntil(() -> !checking.isShowing()); // the check failed; its tip is due 2 s later
      c.pause().stop().destroy();
      // Five seconds of looper time runs well past the tip's 2 s delay, so a tip still pending
      // would show.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
      // The latest dialog is still the checking one, so no tip appeared on the destroyed screen.
      assertSame("no tip on the closed screen", checking, ShadowDialog.getLatestDialog());
      // Destroying the screen must unregister the observer.
      assertEquals(0, shadowOf(c.get().getContentResolver()).getContentObservers(navigation).size());
    } finally {
      // The override is static and would leak into later tests, so it is reset here; server() then
      // restores the usual server.
      ShadowSystemProperties.reset();
      server();
    }
  }

  @Test
  public void logOutRemovesTheTokenAndOpensLogin() throws Exception {
    login(TestSupport.APPLICANT, TestSupport.PASSWORD);
    SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
    click(a, R.id.login_out);
    // Logging out deletes the saved token.
    assertNull(SharePreUtils.getString(context(), "token", null));
    assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
    assertEquals(LoginActivity.class.getName(), started(a));
    assertTrue(a.isFinishing());
  }

  @Test
  public void lostConnectionIsReported() throws Exception {
    login(TestSupport.APPLICANT, TestSupport.PASSWORD);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Robolectric's default networks count as connected, so the first broadcast must show no
    // toast.
    ShadowToast.reset();
    main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    idle();
    assertNull("no warning while connected", ShadowToast.getTextOfLatestToast());
    // Wifi and mobile are both marked disconnected.
    for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
      shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
          type, 0, true, NetworkInfo.State.DISCONNECTED));
    }
    main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    idle();
    assertEquals("WIFI已断开,移动数据已断开", ShadowToast.getTextOfLatestToast());
    // A wifi-only device has no mobile network info; an older one (API < 21) reports wifi and mobile apart.
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    ShadowToast.reset();
    main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    idle();
    assertEquals("WIFI已断开,移动数据已断开", ShadowToast.getTextOfLatestToast());
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    // SDK_INT is a static shared by every test, so it is saved here and restored in finally.
    int sdk = Build.VERSION.SDK_INT;
    // Any value below 21 sends the receiver down its older path that checks wifi and mobile
    // separately; 19 does that.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
    try {
      main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      idle();
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
    // Wifi was set connected before the broadcast; mobile is still null and reads as disconnected.
    assertEquals("WIFI已连接,移动数据已断开", ShadowToast.getTextOfLatestToast());
  }

  // ---- helpers ----

  private static boolean dialogShows(String text) {
    // This is true only when the latest dialog is showing and find locates a TextView in it for
    // this text; null or closed dialogs give false.
    Dialog d = ShadowDialog.getLatestDialog();
    return d != null && d.isShowing() && find(d.getWindow().getDecorView(), TextView.class, text) != null;
  }
}
