package com.raldafen.seal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldafen.seal.activity.LoginPwdActivity;
import com.raldafen.seal.bean.ResponseBean;
import com.raldafen.seal.server.SealServer;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.SharePreUtils;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared set-up of the tests: the server stand-in, logging in through the app, waiting for replies, views. */
public final class TestSupport {
  public static final String APPLICANT = "13800000001";
  public static final String APPROVER = "13800000002";
  public static final String PASSWORD = "123456";
  private static SealServer server;

  private TestSupport() {}

  /** A request sent with the app's OkHttpUtils. */
  public interface Send {
    void to(Callback cb) throws Exception;
  }

  /** Starts the server stand-in once per class loader and points the app at it. */
  public static synchronized SealServer server() throws Exception {
    if (server == null) {
      server = SealServer.start(0);
    }
    pointAt(server);
    return server;
  }

  /** Starts a second server from a copy of the seed changed by edit and points the app at it; stop it, then server(). */
  public static SealServer serverWithSeed(Consumer<JsonObject> edit) throws Exception {
    server();
    String text = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8");
    JsonObject seed = new JsonParser().parse(text).getAsJsonObject();
    edit.accept(seed);
    File tmp = File.createTempFile("seed", ".json");
    tmp.deleteOnExit();
    Files.write(tmp.toPath(), seed.toString().getBytes("UTF-8"));
    System.setProperty("seal.seed", tmp.getPath());
    try {
      SealServer s = SealServer.start(0);
      pointAt(s);
      return s;
    } finally {
      System.clearProperty("seal.seed");
    }
  }

  /**
   * Points the app at a server that answers every request with this HTTP status and body, as in an
   * outage (an error page, an empty body); stop it, then server().
   */
  public static HttpServer answering(int status, String body) throws IOException {
    return answering(ex -> {
      byte[] b = body.getBytes("UTF-8");
      ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
      ex.getResponseBody().write(b);
      ex.close();
    });
  }

  /** Points the app at a server that answers every request with this handler; stop it, then server(). */
  public static HttpServer answering(HttpHandler handler) throws IOException {
    HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    s.setExecutor(Executors.newCachedThreadPool());
    s.createContext("/", handler);
    s.start();
    OkHttpUtils.url_global = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
    return s;
  }

  /** The replies of an outage: an error page, an empty body, a page that is no JSON. */
  public static final String[][] OUTAGES = {{"502", "<html>Bad Gateway</html>"}, {"200", ""}, {"200", "<html>维护中</html>"}};

  /** Test steps. */
  public interface Steps {
    void run() throws Exception;
  }

  /** Runs the steps once with the app pointed at each outage reply, then points it back at the stand-in. */
  public static void inOutages(Steps steps) throws Exception {
    for (String[] outage : OUTAGES) {
      HttpServer down = answering(Integer.parseInt(outage[0]), outage[1]);
      try {
        steps.run();
      } finally {
        down.stop(0);
        server();
      }
    }
  }

  /** Runs the steps with the app pointed where no server listens, then points it back at the stand-in. */
  public static void offline(Steps steps) throws Exception {
    OkHttpUtils.url_global = "http://127.0.0.1:1/";
    try {
      steps.run();
    } finally {
      server();
    }
  }

  private static void pointAt(SealServer s) {
    OkHttpUtils.url_global = s.url();
    OkHttpUtils.url_apk = s.url() + "images/xz.apk";
  }

  public static Context context() {
    return RuntimeEnvironment.getApplication();
  }

  /** Logs in with a password through LoginPwdActivity, as a user does, where the app points; returns the token. */
  public static String login(String mobile, String password) throws Exception {
    if (server == null) server();
    SharePreUtils.putString(context(), "token", null);
    SharePreUtils.putBoolean(context(), "isConfirm", true);
    LoginPwdActivity a = Robolectric.buildActivity(LoginPwdActivity.class).setup().get();
    type(a, R.id.login_et_name, mobile, R.id.login_et_password, password);
    a.findViewById(R.id.btn_login).performClick();
    waitUntil(() -> SharePreUtils.getString(context(), "token", null) != null);
    return SharePreUtils.getString(context(), "token", null);
  }

  /** Sends a request with the app's OkHttpUtils and waits for the reply's body. */
  public static String call(Send request) throws Exception {
    AtomicReference<String> body = new AtomicReference<>();
    request.to(new Callback() {
      @Override public void onFailure(Call c, IOException e) { body.set(""); }
      @Override public void onResponse(Call c, Response r) throws IOException { body.set(r.body().string()); }
    });
    waitUntil(() -> body.get() != null);
    return body.get();
  }

  /** The result of a reply whose result is a string (an order number, an upload's URL). */
  public static String result(Send request) throws Exception {
    return (String) new Gson().fromJson(call(request), ResponseBean.class).getResult();
  }

  /** A pending seal order of this token's user, made with the app's own request (the forms are tested elsewhere). */
  public static String order(String token, String fileName, String imgs) throws Exception {
    return result(cb -> OkHttpUtils.getInstance().Apply(token, fileName, "1", "2", "测试事由", "1", "",
        "2025-01-03 18:00:00", "", "某某公司", "2", imgs, cb));
  }

  /** Seal orders filed by the applicant and passed by the approver; the applicant is logged in after. */
  public static String[] passedOrders(String... fileNames) throws Exception {
    String applicant = login(APPLICANT, PASSWORD);
    String[] orders = new String[fileNames.length];
    for (int i = 0; i < orders.length; i++) orders[i] = order(applicant, fileNames[i], "");
    String approver = login(APPROVER, PASSWORD);
    for (String o : orders) call(cb -> OkHttpUtils.getInstance().Agree(approver, o, cb));
    login(APPLICANT, PASSWORD);
    return orders;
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
      idle();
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

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Clicks a view and runs the main looper. */
  public static void click(Activity a, int id) {
    a.findViewById(id).performClick();
    idle();
  }

  /** BaseActivity.isFastClick drops a tap within 2 s (wall clock) of the previous one. */
  public static void clickLater(View v) throws InterruptedException {
    Thread.sleep(2100);
    v.performClick();
  }

  /**
   * A finger drag on the refresh layout in root, as a user pulls: up (load more) or down (refresh),
   * through the list until it can scroll no further and then a layout's height beyond.
   */
  public static void pull(View root, boolean up) {
    SwipeRefreshLayout layout = find(root, SwipeRefreshLayout.class, null);
    RecyclerView list = find(layout, RecyclerView.class, null);
    float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f, step = (up ? -1 : 1) * layout.getHeight() / 4f;
    long t = SystemClock.uptimeMillis(), at = t;
    layout.dispatchTouchEvent(MotionEvent.obtain(t, at, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int beyond = 0; beyond < 4; ) {
      if (!list.canScrollVertically(up ? 1 : -1)) beyond++;
      y += step;
      layout.dispatchTouchEvent(MotionEvent.obtain(t, at += 50, MotionEvent.ACTION_MOVE, x, y, 0));
    }
    layout.dispatchTouchEvent(MotionEvent.obtain(t, at + 50, MotionEvent.ACTION_UP, x, y, 0));
    idle();
  }

  /** A pull (see pull) that fails: it says 连接超时. */
  public static void pullFails(View root, boolean up) throws Exception {
    ShadowToast.reset();
    pull(root, up);
    waitForToast("连接超时");
  }

  /** The activity that the given one started last, or null. */
  public static String started(Activity a) {
    Intent i = shadowOf(a).getNextStartedActivity();
    return i == null ? null : i.getComponent().getClassName();
  }

  /** The next activity of this class that the app starts (others started meanwhile are passed over). */
  public static Intent waitForStart(Activity a, Class<?> cls) throws Exception {
    Intent[] i = new Intent[1];
    waitUntil(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null
        && i[0].getComponent() != null && cls.getName().equals(i[0].getComponent().getClassName()));
    return i[0];
  }

  /** Builds the screen of this class that the given one starts, with the intent it was given. */
  public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
    return Robolectric.buildActivity(screen, waitForStart(from, screen)).setup().get();
  }

  public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
    for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
    throw new AssertionError(cls);
  }

  /** Row pos of a list as its adapter binds it (rows out of sight are not laid out). */
  @SuppressWarnings("unchecked")
  public static View row(RecyclerView rv, int pos) {
    RecyclerView.Adapter<RecyclerView.ViewHolder> ad = rv.getAdapter();
    RecyclerView.ViewHolder vh = ad.createViewHolder(rv, ad.getItemViewType(pos));
    ad.bindViewHolder(vh, pos);
    return vh.itemView;
  }

  /** The texts of the views with these ids in the first row of the list in root, once it has one. */
  public static String top(View root, int... ids) throws Exception {
    RecyclerView rv = find(root, RecyclerView.class, null);
    waitUntil(() -> rv.getAdapter().getItemCount() > 0);
    return text(row(rv, 0), ids);
  }

  /** The first view of this type (with this text, if given) in v, v included. */
  public static <T extends View> T find(View v, Class<T> type, String text) {
    if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
      return type.cast(v);
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      T t = find(((ViewGroup) v).getChildAt(i), type, text);
      if (t != null) return t;
    }
    return null;
  }

  /** The texts of the views with these ids in an activity or a view, joined. */
  public static String text(Object in, int... ids) {
    View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
    StringBuilder b = new StringBuilder();
    for (int id : ids) b.append(((TextView) root.findViewById(id)).getText());
    return b.toString();
  }

  /** Every text shown in v, in order, each followed by |. */
  public static String texts(View v) {
    if (v instanceof TextView) return ((TextView) v).getText() + "|";
    StringBuilder b = new StringBuilder();
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      b.append(texts(((ViewGroup) v).getChildAt(i)));
    }
    return b.toString();
  }

  /** Types into the fields with these ids in an activity or a view: id, text, id, text... */
  public static void type(Object in, Object... idsAndTexts) {
    View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
    for (int i = 0; i < idsAndTexts.length; i += 2) {
      ((EditText) root.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
    }
  }
}
