/*
 * Robolectric tests of the archive flow: the two tabs of FileActivity (FileaFragment with orders
 * still to archive, FilebFragment with archived ones) and the FileUploadActivity a row opens,
 * where photos are picked and uploaded. Each test logs the applicant in first and seeds orders
 * through TestSupport and direct OkHttpUtils calls with the kept token. Tests that point the app
 * at their own HttpServer stop it and call server() in a finally block, so later tests talk to the
 * regular test server again.
 */
package com.raldafen.seal;

import static com.raldafen.seal.TestSupport.APPLICANT;
import static com.raldafen.seal.TestSupport.APPROVER;
import static com.raldafen.seal.TestSupport.PASSWORD;
import static com.raldafen.seal.TestSupport.call;
import static com.raldafen.seal.TestSupport.clickLater;
import static com.raldafen.seal.TestSupport.fragment;
import static com.raldafen.seal.TestSupport.idle;
import static com.raldafen.seal.TestSupport.login;
import static com.raldafen.seal.TestSupport.next;
import static com.raldafen.seal.TestSupport.order;
import static com.raldafen.seal.TestSupport.passedOrders;
import static com.raldafen.seal.TestSupport.pull;
import static com.raldafen.seal.TestSupport.row;
import static com.raldafen.seal.TestSupport.server;
import static com.raldafen.seal.TestSupport.text;
import static com.raldafen.seal.TestSupport.top;
import static com.raldafen.seal.TestSupport.waitForStart;
import static com.raldafen.seal.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.luck.picture.lib.photoview.PhotoView;
import com.raldafen.seal.activity.FileActivity;
import com.raldafen.seal.activity.FileUploadActivity;
import com.raldafen.seal.fragment.FileaFragment;
import com.raldafen.seal.fragment.FilebFragment;
import com.raldafen.seal.utils.OkHttpUtils;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Archive photos of what was stamped. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
  /**
   * The applicant's token, used for direct OkHttpUtils calls that change orders behind the
   * screens.
   */
  private String token;

  @Before
  public void setUp() throws Exception {
    token = ApplyTest.applicant();
  }

  @Test
  public void listsRefreshAndPage() throws Exception {
    // Seven approved orders; the last is archived at once so it lands in the archived tab, leaving
    // six to archive.
    String[] orders = passedOrders("分页0", "分页1", "分页2", "分页3", "分页4", "分页5", "已归档行");
    call(cb -> OkHttpUtils.getInstance().ArchiveUpload(token, orders[6], "x.png", cb));
    FragmentActivity a = Robolectric.buildActivity(FileActivity.class).setup().get();
    View todo = fragment(a, FileaFragment.class).getView();
    RecyclerView rv = todo.findViewById(R.id.recyclerView);
    waitUntil(() -> rv.getAdapter().getItemCount() == 5);
    pull(todo, true);
    waitUntil(() -> rv.getAdapter().getItemCount() > 5);
    pull(todo, false);
    waitUntil(() -> rv.getAdapter().getItemCount() == 5);
    // The newest order to archive, 分页5, stays at the top after the refresh.
    assertEquals("分页5", top(todo, R.id.tvFilename));
    assertEquals("已归档行", top(fragment(a, FilebFragment.class).getView(), R.id.tvFilename));
  }

  @Test
  public void listsAfterAFailedRequestAnErrorPageOrAnEmptyReply() throws Exception {
    // A server that answers 200 with OrdersTest.PAGES; the same failure checks then run on tab 0
    // and tab 1.
    HttpServer pages = TestSupport.answering(200, OrdersTest.PAGES);
    try {
      FragmentActivity a = Robolectric.buildActivity(FileActivity.class).setup().get();
      for (int i = 0; i < 2; i++) OrdersTest.failedRequests(OrdersTest.tab(a, i).getView(), pages);
    } finally {
      pages.stop(0);
      server();
    }
  }

  @Test
  public void uploadArchivePhotosThenViewThemFullSize() throws Exception {
    passedOrders("待归档");
    // open taps the top row, the order just created, and waits until its screen shows 未归档.
    FileUploadActivity a = open(Robolectric.buildActivity(FileActivity.class).setup().get(), FileaFragment.class,
        "未归档");
    assertEquals(View.VISIBLE, a.findViewById(R.id.End).getVisibility()); // an end time without a start time
    // With no picture picked, the upload is refused with a toast.
    clickLater(a.findViewById(R.id.btnUpload));
    TestSupport.waitForToast("请选择归档图片！");
    ApplyTest.pickPhoto(a, a.getWindow().getDecorView());
    clickLater(a.findViewById(R.id.btnUpload));
    waitUntil(() -> "已归档".equals(text(a, R.id.mStatus)));
    // Once archived, the upload button is hidden, and the order moves from the to-archive tab to
    // the top of the archived one.
    assertEquals(View.GONE, a.findViewById(R.id.btnUpload).getVisibility());
    FragmentActivity files = Robolectric.buildActivity(FileActivity.class).setup().get();
    assertNotEquals("待归档", top(fragment(files, FileaFragment.class).getView(), R.id.tvFilename));
    assertEquals("待归档", top(fragment(files, FilebFragment.class).getView(), R.id.tvFilename));
    // from the 已归档 row: the photo, full size on a tap
    ListView photos = open(files, FilebFragment.class, "已归档").findViewById(R.id.archiveImgList);
    waitUntil(() -> photos.getChildCount() == 1);
    photos.getChildAt(0).findViewById(R.id.fiv).performClick();
    waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    View full = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    // 400 is the width of the square picture pickPhoto generates, shown full size in a PhotoView
    // dialog.
    assertEquals(400, ((PhotoView) full).getDrawable().getIntrinsicWidth());
  }

  @Test
  public void failedUploadsAndRefusalsEndTheAttemptWithAMessageThenTheArchiveGoesThrough() throws Exception {
    // An order with a picture URL is approved by the approver, so it waits to be archived; the
    // applicant then logs in again.
    String elsewhere = order(token, "别处已归档", OkHttpUtils.url_global + "files/avatar-13800000001.png");
    String approver = login(APPROVER, PASSWORD);
    call(cb -> OkHttpUtils.getInstance().Agree(approver, elsewhere, cb));
    login(APPLICANT, PASSWORD);
    FileUploadActivity a = open(Robolectric.buildActivity(FileActivity.class).setup().get(), FileaFragment.class, "未归档");
    // The order is archived through the API after the screen loaded it as 未归档, so the screen's own
    // upload is refused by the server.
    call(cb -> OkHttpUtils.getInstance().ArchiveUpload(token, elsewhere, "x.png", cb));
    ApplyTest.pickPhoto(a, a.getWindow().getDecorView());
    ApplyTest.failsWith(a.findViewById(R.id.btnUpload), "该申请已归档");
    ListView photos = a.findViewById(R.id.imageList); // the order's own photos: no row left that its adapter lacks
    // After the refusal, the list's row count still matches its adapter.
    assertEquals(photos.getAdapter().getCount(), photos.getCount());
    passedOrders("归档重试");
    FileUploadActivity b = open(Robolectric.buildActivity(FileActivity.class).setup().get(), FileaFragment.class, "未归档");
    // The shared failure sequence covers an empty file refused, a timeout while offline and an
    // error page during two uploads. After it, an upload whose picture cannot be compressed still
    // archives the order.
    ApplyTest.uploadFailures(b, b.getWindow().getDecorView(), b.findViewById(R.id.btnUpload));
    File blocked = ApplyTest.blockCompressor(); // the retry's picture can't be compressed: it goes as it is
    try {
      clickLater(b.findViewById(R.id.btnUpload));
      waitUntil(() -> "已归档".equals(text(b, R.id.mStatus)));
    } finally {
      blocked.delete();
    }
  }

  @Test
  public void theArchiveGoesOutWhenTheScreenResumesDuringTheUploads() throws Exception {
    passedOrders("上传中恢复");
    FragmentActivity files = Robolectric.buildActivity(FileActivity.class).setup().get();
    RecyclerView rv = fragment(files, FileaFragment.class).getView().findViewById(R.id.recyclerView);
    waitUntil(() -> rv.getAdapter().getItemCount() > 0);
    row(rv, 0).findViewById(R.id.all).performClick();
    ActivityController<FileUploadActivity> c =
        Robolectric.buildActivity(FileUploadActivity.class, waitForStart(files, FileUploadActivity.class)).setup();
    FileUploadActivity a = c.get();
    waitUntil(() -> "未归档".equals(text(a, R.id.mStatus)));
    ApplyTest.pickPhoto(a, a.getWindow().getDecorView());
    ApplyTest.pickPhoto(a, a.getWindow().getDecorView());
    // sent counts uploads that reached the holding server, and answer lets it reply to one upload
    // per permit.
    Semaphore sent = new Semaphore(0), answer = new Semaphore(0);
    HttpServer slow = holding(sent, answer);
    try {
      clickLater(a.findViewById(R.id.btnUpload));
      // Both uploads are in flight before the app is pointed back at the regular server, so the
      // fetch on resume goes there while the held uploads wait.
      assertTrue(sent.tryAcquire(2, 30, TimeUnit.SECONDS));
      TestSupport.server();
      answer.release(); // one upload is in
      Thread.sleep(500);
      idle();
      // Pausing and resuming make the screen fetch the order again between the first and second
      // upload replies.
      c.pause().resume(); // the order is fetched again while the other upload is on its way
      Thread.sleep(500);
      idle();
      answer.release();
      waitUntil(() -> "已归档".equals(text(a, R.id.mStatus)));
    } finally {
      // The extra permits free any handler still blocked in acquire.
      answer.release(2);
      slow.stop(0);
      TestSupport.server();
    }
  }

  // ---- helpers ----

  /**
   * Points the app at a server that counts each upload in sent and answers it once answer gives a
   * permit; stop it, then server().
   */
  private static HttpServer holding(Semaphore sent, Semaphore answer) throws IOException {
    return TestSupport.answering(ex -> {
      // The body is read in full before the upload is counted, so sent only counts requests the
      // server has fully received.
      ex.getRequestBody().readAllBytes();
      sent.release();
      answer.acquireUninterruptibly();
      // nanoTime gives each upload a different file name in the reply.
      byte[] b = ("{\"statusCode\":0,\"resultDesc\":\"成功\",\"result\":\"" + System.nanoTime() + ".jpg\"}").getBytes("UTF-8");
      ex.sendResponseHeaders(200, b.length);
      ex.getResponseBody().write(b);
      ex.close();
    });
  }

  /** Taps the first row of this tab and opens the FileUploadActivity it starts, once it shows the status. */
  private static FileUploadActivity open(FragmentActivity files, Class<? extends Fragment> tab, String status)
      throws Exception {
    RecyclerView rv = fragment(files, tab).getView().findViewById(R.id.recyclerView);
    // Waits for the list to load before tapping; next then returns the FileUploadActivity the tap
    // started.
    waitUntil(() -> rv.getAdapter().getItemCount() > 0);
    row(rv, 0).findViewById(R.id.all).performClick();
    FileUploadActivity a = next(files, FileUploadActivity.class);
    waitUntil(() -> status.equals(text(a, R.id.mStatus)));
    return a;
  }
}
