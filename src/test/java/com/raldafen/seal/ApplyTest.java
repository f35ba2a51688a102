package com.raldafen.seal;

import static com.raldafen.seal.TestSupport.APPLICANT;
import static com.raldafen.seal.TestSupport.APPROVER;
import static com.raldafen.seal.TestSupport.PASSWORD;
import static com.raldafen.seal.TestSupport.clickLater;
import static com.raldafen.seal.TestSupport.context;
import static com.raldafen.seal.TestSupport.find;
import static com.raldafen.seal.TestSupport.fragment;
import static com.raldafen.seal.TestSupport.idle;
import static com.raldafen.seal.TestSupport.login;
import static com.raldafen.seal.TestSupport.next;
import static com.raldafen.seal.TestSupport.serverWithSeed;
import static com.raldafen.seal.TestSupport.text;
import static com.raldafen.seal.TestSupport.type;
import static com.raldafen.seal.TestSupport.waitForStart;
import static com.raldafen.seal.TestSupport.waitForToast;
import static com.raldafen.seal.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.raldafen.seal.activity.ApplyActivity;
import com.raldafen.seal.activity.ApplyFragmentActivity;
import com.raldafen.seal.activity.ListActivity;
import com.raldafen.seal.activity.MyApplyActivity;
import com.raldafen.seal.activity.MyApproveActivity;
import com.raldafen.seal.activity.OrderApproveActivity;
import com.raldafen.seal.activity.OrderInfoActivity;
import com.raldafen.seal.bean.Apply;
import com.raldafen.seal.fragment.ApplyaFragment;
import com.raldafen.seal.fragment.ApplyfFragment;
import com.raldafen.seal.fragment.PendingaFragement;
import com.raldafen.seal.fragment.Table2Fragment;
import com.raldafen.seal.fragment.TableFragment;
import com.raldafen.seal.server.SealServer;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.ProgressListener;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Applying to use a seal or borrow a file, through the app's forms. */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
  static final String INCOMPLETE = "请输入完整申请信息！";

  @Before
  public void setUp() throws Exception {
    applicant();
  }

  @Test
  public void sealApplicationInTabs() throws Exception {
    FragmentActivity a = Robolectric.buildActivity(ApplyFragmentActivity.class).setup().get();
    View f = fragment(a, TableFragment.class).getView();
    fillSealForm(f);
    f.findViewById(R.id.SealList).performClick();
    String seal = choose(a, 1);
    f.findViewById(R.id.Out).performClick();
    assertEquals("是", choose(a, 1));
    assertEquals(View.VISIBLE, f.findViewById(R.id.Address).getVisibility());
    type(f, R.id.outAddress, "外地");
    pickPhoto(a, f);
    f.findViewById(R.id.btnNext).performClick();
    OrderInfoActivity info = openOrder(waitForStart(a, OrderInfoActivity.class));
    assertEquals("", text(f, R.id.Filename));
    assertEquals(seal, text(info, R.id.Sealname));
    assertEquals("是", text(info, R.id.isOut));
    assertEquals("外地", text(info, R.id.outAddress));
    // the picked PNG was over 200 KB, so what reached the server is Compressor's JPEG
    assertTrue(((String) images(info).getItem(0)).endsWith(".jpg"));
    // the emptied form forgets the seal and the carry-out choice: a second submit needs a seal again
    assertEquals(View.GONE, f.findViewById(R.id.Address).getVisibility());
    fillSealForm(f);
    ShadowToast.reset();
    f.findViewById(R.id.btnNext).performClick();
    waitForToast(INCOMPLETE);
  }

  @Test
  public void fileApplication() throws Exception {
    FragmentActivity a = Robolectric.buildActivity(ApplyFragmentActivity.class).setup().get();
    View f = fragment(a, Table2Fragment.class).getView();
    f.findViewById(R.id.FileList).performClick();
    String file = choose(a, 1);
    String seal = text(f, R.id.Sealname);
    type(f, R.id.Filecopies, "4");
    f.findViewById(R.id.radio0).performClick();
    type(f, R.id.outAddress, "银行");
    pickTime(f, R.id.StartTime);
    pickTime(f, R.id.EndTime);
    type(f, R.id.add_content, "开户");
    pickPhoto(a, f);
    f.findViewById(R.id.btnNext).performClick();
    OrderInfoActivity info = openOrder(waitForStart(a, OrderInfoActivity.class));
    assertEquals(file, text(info, R.id.Filename));
    assertEquals(seal, text(info, R.id.Sealname));
    assertEquals("4", text(info, R.id.Filecopies));
    assertEquals("银行", text(info, R.id.outAddress));
    assertEquals(1, images(info).getCount());
  }

  @Test
  public void standAloneApplicationFromHomeReachesApplicantAndApproverLists() throws Exception {
    MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
    m.findViewById(R.id.btnLend).performClick();
    ApplyActivity a = next(m, ApplyActivity.class);
    View f = a.getWindow().getDecorView();
    fillSealForm(f);
    f.findViewById(R.id.SealList).performClick();
    choose(a, 0);
    clickLater(f.findViewById(R.id.btnNext));
    OrderInfoActivity info = openOrder(waitForStart(a, OrderInfoActivity.class));
    assertEquals("否", text(info, R.id.isOut));
    assertEquals(0, images(info).getCount());
    fillSealForm(f);
    ShadowToast.reset();
    clickLater(f.findViewById(R.id.btnNext));
    waitForToast(INCOMPLETE);
    String order = text(info, R.id.OrderId);
    FragmentActivity mine = Robolectric.buildActivity(MyApplyActivity.class).setup().get();
    assertEquals(order, firstRow(mine, ApplyfFragment.class, OrderInfoActivity.class));
    assertEquals(order, firstRow(mine, ApplyaFragment.class, OrderInfoActivity.class));
    login(APPROVER, PASSWORD);
    FragmentActivity approve = Robolectric.buildActivity(MyApproveActivity.class).setup().get();
    assertEquals(order, firstRow(approve, PendingaFragement.class, OrderApproveActivity.class));
  }

  @Test
  public void incompleteFormsAreRefused() throws Exception {
    FragmentActivity a = Robolectric.buildActivity(ApplyFragmentActivity.class).setup().get();
    View seal = fragment(a, TableFragment.class).getView();
    fillSealForm(seal); // no seal chosen
    seal.findViewById(R.id.btnNext).performClick();
    waitForToast(INCOMPLETE);
    View file = fragment(a, Table2Fragment.class).getView();
    file.findViewById(R.id.FileList).performClick();
    choose(a, 0);
    type(file, R.id.add_content, "无图"); // a file application needs a photo
    ShadowToast.reset();
    file.findViewById(R.id.btnNext).performClick();
    waitForToast(INCOMPLETE);
    ShadowToast.reset();
    clickLater(Robolectric.buildActivity(ApplyActivity.class).setup().get().findViewById(R.id.btnNext));
    waitForToast(INCOMPLETE);
  }

  @Test
  public void emptyCataloguesGiveTheAppsMessage() throws Exception {
    SealServer empty = serverWithSeed(seed -> {
      for (String k : new String[] {"storages", "files", "bindings", "unlocks", "orders"}) seed.add(k, new JsonArray());
    });
    try {
      login(APPLICANT, PASSWORD);
      FragmentActivity a = Robolectric.buildActivity(ApplyFragmentActivity.class).setup().get();
      fragment(a, TableFragment.class).getView().findViewById(R.id.SealList).performClick();
      waitForToast("暂无印章，请联系管理员！");
      fragment(a, Table2Fragment.class).getView().findViewById(R.id.FileList).performClick();
      waitForToast("暂无文件类型，请联系管理员！");
      ShadowToast.reset();
      Robolectric.buildActivity(ApplyActivity.class).setup().get().findViewById(R.id.SealList).performClick();
      waitForToast("暂无印章，请联系管理员！");
    } finally {
      empty.stop();
      TestSupport.server();
    }
  }

  @Test
  public void failedUploadsAndSubmitsEndTheAttemptThenARetryGoesThrough() throws Exception {
    FragmentActivity tabs = Robolectric.buildActivity(ApplyFragmentActivity.class).setup().get();
    View seal = fragment(tabs, TableFragment.class).getView();
    fillSealForm(seal);
    seal.findViewById(R.id.SealList).performClick();
    choose(tabs, 0);
    failThenRetry(tabs, seal);
    View file = fragment(tabs, Table2Fragment.class).getView();
    file.findViewById(R.id.FileList).performClick();
    choose(tabs, 0);
    type(file, R.id.add_content, "重试");
    failThenRetry(tabs, file);
    ApplyActivity a = Robolectric.buildActivity(ApplyActivity.class).setup().get();
    View form = a.getWindow().getDecorView();
    fillSealForm(form);
    form.findViewById(R.id.SealList).performClick();
    choose(a, 0);
    form.findViewById(R.id.Out).performClick();
    assertEquals("是", choose(a, 1));
    failThenRetry(a, form);
    // the emptied form forgets the carry-out choice too: an order filled again goes out with 否
    fillSealForm(form);
    form.findViewById(R.id.SealList).performClick();
    choose(a, 0);
    clickLater(form.findViewById(R.id.btnNext));
    assertEquals("否", text(openOrder(waitForStart(a, OrderInfoActivity.class)), R.id.isOut));
    // OkHttpUtils.postFile passes over a missing file, and with none at all fails through its callback
    File one = File.createTempFile("one", ".png");
    Files.write(one.toPath(), new byte[] {1, 2, 3});
    ProgressListener quiet = (progress, total, done) -> {};
    assertTrue(TestSupport.call(cb -> OkHttpUtils.getInstance().postFile(quiet, cb, null, one)).contains("\"statusCode\":0"));
    assertEquals("", TestSupport.call(cb -> OkHttpUtils.getInstance().postFile(quiet, cb)));
  }

  // ---- helpers (ArchiveTest uses some) ----

  /**
   * Failed uploads and a failed submit end the attempt with a message; the retry, whose picture
   * can't be compressed, opens the order with the picture as it was.
   */
  private static void failThenRetry(Activity a, View form) throws Exception {
    View submit = form.findViewById(R.id.btnNext);
    uploadFailures(a, form, submit);
    File blocked = blockCompressor();
    try {
      tap(submit);
      OrderInfoActivity info = openOrder(waitForStart(a, OrderInfoActivity.class));
      assertTrue(((String) images(info).getItem(0)).endsWith(".png"));
    } finally {
      blocked.delete();
    }
  }

  /**
   * The refused empty picture ends the attempt with the server's message; it is removed, and with
   * a photo instead, no server ends the attempt with the timeout message. With a second photo, an
   * error page for one upload does too, and the other's reply, come after that, counts in no retry:
   * the retry's submit (an error page again) sends the retry's own uploads alone.
   */
  static void uploadFailures(Activity a, View form, View submit) throws Exception {
    pick(a, form, File.createTempFile("empty", ".png"));
    failsWith(submit, "上传文件为空");
    ((RecyclerView) form.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.gv_del).performClick();
    idle();
    pickPhoto(a, form);
    TestSupport.offline(() -> failsWith(submit, "连接超时"));
    pickPhoto(a, form);
    List<String> submits = new CopyOnWriteArrayList<>();
    HttpServer down = lateSecondUpload(submits);
    try {
      failsWith(submit, "连接超时");
      failsWith(submit, "连接超时");
      assertEquals(1, submits.size());
      assertTrue(submits.get(0), submits.get(0).contains("new.jpg") && !submits.get(0).contains("stale.jpg"));
    } finally {
      down.stop(0);
      TestSupport.server();
    }
  }

  /** Taps submit; waits for this message, with the loading dialog gone. */
  static void failsWith(View submit, String toast) throws Exception {
    ShadowToast.reset();
    tap(submit);
    waitForToast(toast);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  /** Taps v: an activity's own button drops a tap within 2 s of the previous one (isFastClick), a tab's doesn't. */
  private static void tap(View v) throws InterruptedException {
    if (v.getContext() instanceof ApplyFragmentActivity) v.performClick();
    else clickLater(v);
  }

  /** A file where Compressor writes its output, so that compressing fails; delete it after. */
  static File blockCompressor() throws IOException {
    File dir = new File(context().getCacheDir(), "images");
    File[] old = dir.listFiles();
    for (int i = 0; old != null && i < old.length; i++) old[i].delete();
    dir.delete();
    assertTrue(dir.createNewFile());
    return dir;
  }

  /**
   * Points the app at a server that answers the first upload with an error page once the second is
   * in, the second with stale.jpg a second later, later ones with new.jpg once that is out, and
   * anything else with an error page, keeping its body in submits; stop it, then server().
   */
  private static HttpServer lateSecondUpload(List<String> submits) throws IOException {
    AtomicInteger uploads = new AtomicInteger();
    CountDownLatch firstTwo = new CountDownLatch(2), stale = new CountDownLatch(1);
    return TestSupport.answering(ex -> {
      String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
      int n = ex.getRequestURI().getPath().endsWith("/tool/upload") ? uploads.incrementAndGet() : 0;
      if (n == 1 || n == 2) firstTwo.countDown();
      try {
        if (n == 1) firstTwo.await(15, TimeUnit.SECONDS);
        if (n == 2) Thread.sleep(1000);
        if (n > 2 && stale.await(15, TimeUnit.SECONDS)) Thread.sleep(300);
      } catch (InterruptedException e) {
        throw new IOException(e);
      }
      if (n == 0) submits.add(body);
      byte[] b = (n < 2 ? "<html>Bad Gateway</html>"
          : "{\"statusCode\":0,\"resultDesc\":\"成功\",\"result\":\"" + (n == 2 ? "stale" : "new") + ".jpg\"}").getBytes("UTF-8");
      ex.sendResponseHeaders(n < 2 ? 502 : 200, b.length);
      ex.getResponseBody().write(b);
      ex.close();
      if (n == 2) stale.countDown();
    });
  }

  /** Logs the applicant in and grants what the picker asks for; returns the token. */
  static String applicant() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    return login(APPLICANT, PASSWORD);
  }

  private static void fillSealForm(View f) {
    type(f, R.id.Filename, "用印文件");
    type(f, R.id.Filecopies, "2");
    type(f, R.id.UseTimes, "3");
    type(f, R.id.UnitUser, "对方单位");
    type(f, R.id.add_content, "签合同");
    pickTime(f, R.id.StartTime);
    pickTime(f, R.id.EndTime);
  }

  private static OrderInfoActivity openOrder(Intent i) throws Exception {
    OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, i).setup().get();
    waitUntil(() -> lendOrder(i).equals(text(info, R.id.OrderId)));
    return info;
  }

  private static ListAdapter images(Activity a) {
    return ((ListView) a.findViewById(R.id.imageList)).getAdapter();
  }

  private static String lendOrder(Intent i) {
    return ((Apply) i.getSerializableExtra("apply")).getLendOrder();
  }

  /** Taps the first row of this tab's list; returns the order of the screen it opens. */
  private static String firstRow(FragmentActivity a, Class<? extends Fragment> tab, Class<?> opens) throws Exception {
    RecyclerView rv = fragment(a, tab).getView().findViewById(R.id.recyclerView);
    waitUntil(() -> rv.getChildCount() > 0);
    rv.getChildAt(0).findViewById(R.id.all).performClick();
    return lendOrder(waitForStart(a, opens));
  }

  /** Opens the time picker from this row and confirms the date it shows. */
  static void pickTime(View root, int id) {
    root.findViewById(id).performClick();
    idle();
    find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "确定").performClick();
    idle();
  }

  /** Waits for the ListActivity the screen opens, taps a row there and hands its result back; returns the row's label. */
  static String choose(Activity a, int row) throws Exception {
    Intent started = waitForStart(a, ListActivity.class);
    ListActivity list = Robolectric.buildActivity(ListActivity.class, started).setup().get();
    View item = ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(row);
    item.findViewById(R.id.id_confirm).performClick();
    shadowOf(a).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    idle();
    return text(item, R.id.id_label);
  }

  /** Adds one picture over 200 KB through the grid's add cell, the album button and the system picker. */
  static void pickPhoto(Activity a, View root) throws Exception {
    BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
    Random r = new Random();
    for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) img.setRGB(x, y, r.nextInt());
    File png = File.createTempFile("big", ".png");
    ImageIO.write(img, "png", png);
    assertTrue(png.length() > 200 * 1024);
    pick(a, root, png);
  }

  /** Adds this file through the grid's add cell, the album button and the system picker. */
  private static void pick(Activity a, View root, File f) throws Exception {
    RecyclerView grid = root.findViewById(R.id.recycler);
    grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.gv_add).performClick();
    idle();
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
        .findViewById(R.id.tv_album).performClick();
    Intent pick;
    do {
      pick = shadowOf(a).getNextStartedActivityForResult().intent;
    } while (!Intent.ACTION_GET_CONTENT.equals(pick.getAction()));
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    idle();
  }
}
