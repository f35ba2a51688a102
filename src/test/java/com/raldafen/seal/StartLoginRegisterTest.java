/*
 * Drives the app's welcome, SMS-code login, password login, register, terms and avatar screens
 * under Robolectric, against the test server that TestSupport.server() starts and points
 * OkHttpUtils at. Each test builds an activity, types into its fields, clicks, and then runs the
 * main looper until a toast or a started activity appears. inOutages reruns steps against an error
 * page, an empty body and a non-JSON page, then points the app back at the server. Shared
 * preferences written through SharePreUtils (token, icon, isConfirm) carry state between steps, so
 * tests set what they rely on.
 */
package com.raldafen.seal;

import static com.raldafen.seal.TestSupport.APPLICANT;
import static com.raldafen.seal.TestSupport.PASSWORD;
import static com.raldafen.seal.TestSupport.inOutages;
import static com.raldafen.seal.TestSupport.context;
import static com.raldafen.seal.TestSupport.server;
import static com.raldafen.seal.TestSupport.started;
import static com.raldafen.seal.TestSupport.type;
import static com.raldafen.seal.TestSupport.waitLater;
import static com.raldafen.seal.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.raldafen.seal.activity.LoginActivity;
import com.raldafen.seal.activity.LoginPwdActivity;
import com.raldafen.seal.activity.RegisterActivity;
import com.raldafen.seal.activity.SecretActivity;
import com.raldafen.seal.activity.StartActivity;
import com.raldafen.seal.activity.StatementActivity;
import com.raldafen.seal.activity.WebViewActivity;
import com.raldafen.seal.activity.WelcomeActivity;
import com.raldafen.seal.utils.SharePreUtils;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start-up, SMS-code and password login, register, terms pages, avatar pick. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginRegisterTest {
  /** A 2x1 PNG: the round avatar made from it is 1x1. */
  private static final byte[] PNG = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 2, 0,
      0, 0, 1, 8, 2, 0, 0, 0, 123, 64, -24, -35, 0, 0, 0, 13, 73, 68, 65, 84, 120, -38, 99, 48, 78, -101, 9, 68, 0, 7,
      -103, 2, 101, -80, 94, 127, -105, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

  /** Clicks and waits for a toast (plain or with icon) with this text. */
  private static void clickForToast(Activity a, int id, String text) throws Exception {
    // Clearing first means an earlier toast with the same text cannot satisfy the wait. The wait
    // ends only on a toast raised after this click, or fails at waitUntil's 15 s limit.
    ShadowToast.reset();
    a.findViewById(id).performClick();
    waitUntil(() -> {
      Toast t = ShadowToast.getLatestToast();
      if (t == null) return false;
      // A toast whose view is a ViewGroup is read from its second child, cast to TextView. Any
      // other toast is read from ShadowToast's recorded text.
      String s = t.getView() instanceof ViewGroup
          ? ((TextView) ((ViewGroup) t.getView()).getChildAt(1)).getText().toString()
          : ShadowToast.getTextOfLatestToast();
      return text.equals(s);
    });
  }

  /** Taps the avatar and chooses the album in the popup. */
  private static void pickAlbum(Activity a) {
    a.findViewById(R.id.llCamera).performClick();
    // The popup is taken as the latest one the application shadow recorded, so it must be the one
    // the avatar click just showed.
    PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
    ((ViewGroup) ((ViewGroup) pop.getContentView()).getChildAt(0)).getChildAt(0).performClick();
  }

  /**
   * Stores the token, builds the splash, advances the looper clock until the splash finishes, and
   * returns the class name of the activity it started.
   */
  private static String welcomeGoesTo(String token) throws Exception {
    SharePreUtils.putString(context(), "token", token);
    while (shadowOf((android.app.Application) context()).getNextStartedActivity() != null) continue;
    WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    // waitLater moves the looper clock on, so a delayed transition on the splash runs without real
    // waiting.
    waitLater(w::isFinishing);
    return TestSupport.started(w);
  }

  @Test
  public void startUpRoutesByToken() throws Exception {
    server();
    // No token and an unknown token both send the user to login.
    assertEquals(LoginActivity.class.getName(), welcomeGoesTo(null));
    assertEquals(LoginActivity.class.getName(), welcomeGoesTo("expired"));
    String token = TestSupport.login(APPLICANT, PASSWORD);
    // Clearing the icon lets the next assertion show that start-up with a valid token wrote it
    // again.
    SharePreUtils.putString(context(), "icon", null);
    assertEquals(MainActivity.class.getName(), welcomeGoesTo(token));
    // The stored avatar is the server's base URL plus a file named after the applicant's number.
    assertEquals(server().url() + "files/avatar-13800000001.png", SharePreUtils.getString(context(), "icon", null));
    // The avatar request meets an outage: log in again, no crash and no hang on the splash.
    inOutages(() -> assertEquals(LoginActivity.class.getName(), welcomeGoesTo(token)));
  }

  @Test
  public void smsCodeLogin() throws Exception {
    LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
    type(a, R.id.login_et_name, APPLICANT);
    // The number is valid here, so the refusal comes from the agreement box not yet being ticked.
    clickForToast(a, R.id.getCode, "请先阅读《免责协议》和《隐私政策》！");
    // Ticking the box persists isConfirm, which the next line checks.
    a.findViewById(R.id.confrim_xz).performClick();
    assertTrue(SharePreUtils.getBoolean(a, "isConfirm", false));
    // Ten digits, one short of APPLICANT's eleven, so the number check fails.
    type(a, R.id.login_et_name, "1380000000");
    clickForToast(a, R.id.getCode, "请输入正确的手机号码！");
    type(a, R.id.login_et_password, "");
    clickForToast(a, R.id.btn_login, "请输入正确手机号和验证码！");

    server();
    type(a, R.id.login_et_name, APPLICANT);
    clickForToast(a, R.id.getCode, "短信发送成功！");
    // One second of looper time moves the resend countdown to 59 s. The button stays unclickable
    // while it runs.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("59s后重新发送", ((TextView) a.findViewById(R.id.getCode)).getText().toString());
    assertFalse(a.findViewById(R.id.getCode).isClickable());
    String code = server().smsCode(APPLICANT);
    // Picks a six-digit code that surely differs from the real one: 000001 when the real code is
    // 000000, otherwise 000000.
    type(a, R.id.login_et_password, code.equals("000000") ? "000001" : "000000");
    clickForToast(a, R.id.btn_login, "验证码错误");
    // Each of the three outage replies must end in these failure toasts rather than a crash or a
    // hang.
    inOutages(() -> {
      clickForToast(a, R.id.getCode, "短信发送失败！");
      clickForToast(a, R.id.btn_login, "连接服务器失败");
    });
    type(a, R.id.login_et_password, code);
    clickForToast(a, R.id.btn_login, "登录成功！");
    assertEquals("张三", SharePreUtils.getString(a, "trueName", null));
    assertNotNull(SharePreUtils.getString(a, "token", null));
    assertEquals(MainActivity.class.getName(), started(a));
    // The avatar URL is stored by a later reply, so it is waited for, not asserted at once.
    waitUntil(() -> SharePreUtils.getString(a, "icon", null) != null);
  }

  @Test
  public void passwordLoginFromLoginLink() throws Exception {
    server();
    // Setting isConfirm in advance keeps the agreement refusal out of the way on the password
    // screen.
    SharePreUtils.putBoolean(context(), "isConfirm", true);
    LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
    l.findViewById(R.id.login_password).performClick();
    Intent i = shadowOf(l).getNextStartedActivity();
    assertEquals(LoginPwdActivity.class.getName(), i.getComponent().getClassName());
    // The password screen is built from the intent the link produced, as the app would start it.
    LoginPwdActivity a = Robolectric.buildActivity(LoginPwdActivity.class, i).setup().get();
    type(a, R.id.login_et_name, APPLICANT);
    type(a, R.id.login_et_password, "wrong");
    clickForToast(a, R.id.btn_login, "手机号或密码错误");
    inOutages(() -> clickForToast(a, R.id.btn_login, "连接服务器失败"));
    type(a, R.id.login_et_password, PASSWORD);
    clickForToast(a, R.id.btn_login, "登录成功！");
    assertNotNull(SharePreUtils.getString(a, "token", null));
    assertEquals(MainActivity.class.getName(), started(a));
  }

  @Test
  public void registerThenLogIn() throws Exception {
    server();
    StartActivity s = Robolectric.buildActivity(StartActivity.class).setup().get();
    s.findViewById(R.id.btn_register).performClick();
    Intent i = shadowOf(s).getNextStartedActivity();
    RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
    // "139" plus the low eight digits of nanoTime, zero-padded, gives an 11-digit number. For
    // example, a nanoTime ending in 00012345 gives 13900012345.
    String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);
    type(a, R.id.register_et_name, "139");
    clickForToast(a, R.id.getCode, "请输入正确的手机号码！");
    type(a, R.id.register_et_name, mobile);
    clickForToast(a, R.id.getCode, "短信发送成功！");
    EditText codeField = (EditText) a.findViewById(R.id.register_et_email);
    // Once a code is sent, the code field must be enabled and accept typed input.
    assertTrue(codeField.isEnabled() && codeField.getInputType() != InputType.TYPE_NULL);
    String code = server().smsCode(mobile);
    codeField.setText(code);
    type(a, R.id.register_et_password, "pw1234");
    // The repeated password differs by one character, which drives the mismatch toast below.
    type(a, R.id.register_et_password_again, "pw12345");
    // With both faults present, the agreement toast comes first, showing that it is checked before
    // the passwords.
    clickForToast(a, R.id.btn_register, "请先阅读《免责协议》和《隐私政策》！");
    a.findViewById(R.id.confrim_xz).performClick();
    clickForToast(a, R.id.btn_register, "两次输入密码不一致哦！");
    type(a, R.id.register_et_password_again, "pw1234");
    codeField.setText(code.equals("000000") ? "000001" : "000000");
    clickForToast(a, R.id.btn_register, "验证码错误");
    codeField.setText(code);
    inOutages(() -> {
      clickForToast(a, R.id.getCode, "短信发送失败！");
      // Here a failing register shows a different failure text than login does.
      clickForToast(a, R.id.btn_register, "连接超时");
    });
    clickForToast(a, R.id.btn_register, "注册成功！");
    assertEquals(LoginActivity.class.getName(), started(a));
    // After success the register screen starts login and finishes itself.
    assertTrue(a.isFinishing());
    // The new account can then log in with the password it registered.
    assertNotNull(TestSupport.login(mobile, "pw1234"));
  }

  @Test
  public void termsAndPrivacyPages() throws Exception {
    // Each row holds a screen, then the class its terms link opens, then the class its privacy
    // link opens. Both login screens open WebViewActivity for both links.
    Class<?>[][] cases = {
      {LoginActivity.class, WebViewActivity.class, WebViewActivity.class},
      {LoginPwdActivity.class, WebViewActivity.class, WebViewActivity.class},
      {RegisterActivity.class, StatementActivity.class, SecretActivity.class}};
    for (Class<?>[] c : cases) {
      Activity a = Robolectric.buildActivity(c[0].asSubclass(Activity.class)).setup().get();
      // The same two link ids are used on all three screens.
      int[] links = {R.id.login_terms, R.id.login_secret};
      for (int k = 0; k < 2; k++) {
        a.findViewById(links[k]).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c[k + 1].getName(), i.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(c[k + 1].asSubclass(Activity.class), i).setup().get();
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        context().getAssets().open(url.substring("file:///android_asset/".length())).close();
        assertTrue(((TextView) page.findViewById(R.id.Title)).getText().toString().startsWith("《"));
      }
    }
  }

  @Test
  public void avatarFromAlbumAndCameraShownRound() throws Exception {
    RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    // With both permissions granted, either popup choice starts its picker directly.
    shadowOf(a.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    ImageView bg = (ImageView) a.findViewById(R.id.ivCameraBg);
    for (int way = 0; way < 2; way++) {
      a.findViewById(R.id.llCamera).performClick();
      PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
      assertTrue(pop.isShowing());
      // The popup's first child holds the choices: index 0 is the album and index 1 is the camera,
      // matched by way.
      ViewGroup items = (ViewGroup) ((ViewGroup) pop.getContentView()).getChildAt(0);
      items.getChildAt(way).performClick();
      Intent pick = shadowOf(a).getNextStartedActivity();
      Intent data = new Intent();
      if (way == 0) {
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The album reply is a content URI whose stream the resolver shadow serves from the PNG
        // bytes.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PNG));
        data.setData(uri);
      } else {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
        Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output URI must lie under /cache/. The PNG is written to the cache file
        // with the URI's last path segment, where the app reads the photo back.
        assertEquals("/cache/", out.getPath().substring(0, 7));
        try (OutputStream o = new FileOutputStream(new File(a.getCacheDir(), out.getLastPathSegment()))) {
          o.write(PNG);
        }
      }
      // Clearing the drawable means the wait below passes only on the image loaded from this
      // result.
      bg.setImageDrawable(null);
      shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
      // Picasso batches its replies with a delay on the looper clock.
      waitLater(() -> bg.getDrawable() instanceof BitmapDrawable);
      Bitmap b = ((BitmapDrawable) bg.getDrawable()).getBitmap();
      assertEquals(1, b.getWidth());
      assertEquals(1, b.getHeight());
      // Once a picture is shown, ivNull is hidden and the background is fully opaque.
      assertEquals(View.INVISIBLE, a.findViewById(R.id.ivNull).getVisibility());
      assertEquals(1f, bg.getAlpha(), 0f);
    }
    // The permission answer and the album's reach a screen rebuilt after the app's process was
    // killed behind them: it has no picture manager, and they are dropped.
    shadowOf(a.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    pickAlbum(a);
    // The request code of the permission prompt raised by the denied album pick is kept, to be
    // replayed later.
    int asked = shadowOf(a).getLastRequestedPermission().requestCode;
    shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    pickAlbum(a);
    // With permission granted, the album picker starts; its request code is kept as well.
    int album = shadowOf(a).getNextStartedActivityForResult().requestCode;
    // A freshly built screen, not the one that asked, receives both replies.
    RegisterActivity rebuilt = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    rebuilt.onRequestPermissionsResult(asked, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {0});
    shadowOf(rebuilt).callOnActivityResult(album, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    // ivNull stays visible, so neither reply put a picture on the rebuilt screen.
    assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.ivNull).getVisibility());
  }
}
