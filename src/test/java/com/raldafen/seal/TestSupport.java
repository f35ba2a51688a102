package com.raldafen.seal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.raldafen.seal.activity.LoginPwdActivity;
import com.raldafen.seal.server.SealServer;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.SharePreUtils;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared set-up of the tests: the server stand-in, logging in through the app, waiting for replies. */
public final class TestSupport {
  public static final String APPLICANT = "13800000001";
  public static final String APPROVER = "13800000002";
  public static final String PASSWORD = "123456";
  private static SealServer server;

  private TestSupport() {}

  /** Starts the server stand-in once per class loader and points the app at it. */
  public static synchronized SealServer server() throws Exception {
    if (server == null) {
      server = SealServer.start(0);
    }
    OkHttpUtils.url_global = server.url();
    OkHttpUtils.url_apk = server.url() + "images/xz.apk";
    return server;
  }

  public static Context context() {
    return RuntimeEnvironment.getApplication();
  }

  /** Logs in with a password through LoginPwdActivity, as a user does; returns the token. */
  public static String login(String mobile, String password) throws Exception {
    server();
    SharePreUtils.putString(context(), "token", null);
    SharePreUtils.putBoolean(context(), "isConfirm", true);
    LoginPwdActivity a = Robolectric.buildActivity(LoginPwdActivity.class).setup().get();
    ((EditText) a.findViewById(R.id.login_et_name)).setText(mobile);
    ((EditText) a.findViewById(R.id.login_et_password)).setText(password);
    a.findViewById(R.id.btn_login).performClick();
    waitUntil(() -> SharePreUtils.getString(context(), "token", null) != null);
    return SharePreUtils.getString(context(), "token", null);
  }

  /** Sends a request with the app's OkHttpUtils and waits for the reply's body. */
  public static String call(Consumer<Callback> request) throws Exception {
    AtomicReference<String> body = new AtomicReference<>();
    request.accept(new Callback() {
      @Override public void onFailure(Call c, IOException e) { body.set(""); }
      @Override public void onResponse(Call c, Response r) throws IOException { body.set(r.body().string()); }
    });
    waitUntil(() -> body.get() != null);
    return body.get();
  }

  /** Registers a new user (password PASSWORD), with the code from the server's SMS log. */
  public static String newUser() throws Exception {
    SealServer server = server();
    String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);
    call(cb -> OkHttpUtils.getInstance().getCode(mobile, cb));
    String code = server.smsCode(mobile);
    String reply = call(cb -> OkHttpUtils.getInstance().register(null, mobile, PASSWORD, PASSWORD, code, cb));
    assertTrue(reply, reply.contains("\"statusCode\":0"));
    return mobile;
  }

  /** Runs the main looper until the condition holds (OkHttp replies arrive on other threads). */
  public static void waitUntil(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 15000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) return;
      assertTrue("timed out waiting", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  /** Like waitUntil, but moves the main looper's clock on too, so the app's delayed messages run. */
  public static void waitLater(Callable<Boolean> condition) throws Exception {
    waitUntil(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return condition.call();
    });
  }

  /** Waits until a toast with this text was shown. */
  public static void waitForToast(String text) throws Exception {
    waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  /** Clicks a view and runs the main looper. */
  public static void click(Activity a, int id) {
    View v = a.findViewById(id);
    v.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The activity that the given one started last, or null. */
  public static String started(Activity a) {
    Intent i = shadowOf(a).getNextStartedActivity();
    return i == null ? null : i.getComponent().getClassName();
  }
}
