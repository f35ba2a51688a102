/*
 * Robolectric tests of the 'my applications' and 'my approvals' tabbed lists, the record list, and
 * the two detail screens with their recall, approve and reject actions. A test places orders as
 * APPLICANT and then logs in as APPROVER or the copied user, because each list shows what the
 * logged-in account sees. Helpers open a screen from the home page or with the extras a list would
 * pass, select a tab and take its fragment from the pager's adapter, and count adapter changes so
 * that a reply adding nothing can still be waited on. Some tests point OkHttpUtils.url_global at a
 * local HttpServer or at a port that is expected to refuse, and they call server() in a finally
 * block afterwards.
 */
package com.raldafen.seal;

import static com.raldafen.seal.TestSupport.APPLICANT;
import static com.raldafen.seal.TestSupport.APPROVER;
import static com.raldafen.seal.TestSupport.PASSWORD;
import static com.raldafen.seal.TestSupport.answering;
import static com.raldafen.seal.TestSupport.click;
import static com.raldafen.seal.TestSupport.context;
import static com.raldafen.seal.TestSupport.find;
import static com.raldafen.seal.TestSupport.idle;
import static com.raldafen.seal.TestSupport.inOutages;
import static com.raldafen.seal.TestSupport.login;
import static com.raldafen.seal.TestSupport.next;
import static com.raldafen.seal.TestSupport.offline;
import static com.raldafen.seal.TestSupport.order;
import static com.raldafen.seal.TestSupport.pull;
import static com.raldafen.seal.TestSupport.pullFails;
import static com.raldafen.seal.TestSupport.result;
import static com.raldafen.seal.TestSupport.row;
import static com.raldafen.seal.TestSupport.server;
import static com.raldafen.seal.TestSupport.text;
import static com.raldafen.seal.TestSupport.top;
import static com.raldafen.seal.TestSupport.waitForToast;
import static com.raldafen.seal.TestSupport.waitLater;
import static com.raldafen.seal.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import com.luck.picture.lib.photoview.PhotoView;
import com.raldafen.seal.activity.ApplyFragmentActivity;
import com.raldafen.seal.activity.ApplyRecordActivity;
import com.raldafen.seal.activity.MyApplyActivity;
import com.raldafen.seal.activity.MyApproveActivity;
import com.raldafen.seal.activity.OrderApproveActivity;
import com.raldafen.seal.activity.OrderInfoActivity;
import com.raldafen.seal.adapter.MyTabFragmentAdapter;
import com.raldafen.seal.bean.Apply;
import com.raldafen.seal.utils.OkHttpUtils;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My applications and approvals, details, recall, approve, reject. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
  /** A list reply: 6 applications in 2 pages of 5, and 5 rows whichever page is asked. */
  static final String PAGES = "{\"statusCode\":0,\"result\":{\"total\":6,\"pages\":2,\"list\":["
      + String.join(",", Collections.nCopies(5, "{\"lendOrder\":\"LO1\",\"fileName\":\"合同\",\"checkResult\":\"2\"}"))
      + "]}}";
  /**
   * Base64 image data; the records test writes it to the cache dir and uploads it as the order's
   * photo.
   */
  private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

  /** Opens a screen with the home page's button, as a user does. */
  private static <T extends Activity> T open(int button, Class<T> screen) throws Exception {
    // A fresh home screen is built each time, so its buttons act for the current login.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    click(main, button);
    return next(main, screen);
  }

  static Fragment tab(Activity a, int i) {
    ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(i).select();
    // idle runs the pending main-looper work of the tab switch before the fragment is read through
    // the pager's MyTabFragmentAdapter.
    idle();
    return ((MyTabFragmentAdapter) ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter()).getItem(i);
  }

  private static <T extends Activity> T build(Class<T> screen) {
    return Robolectric.buildActivity(screen).setup().get();
  }

  private static RecyclerView list(View root) {
    // Accepts either a fragment view that is itself the list or a root that contains
    // R.id.recyclerView, so the helpers below work on both.
    return root instanceof RecyclerView ? (RecyclerView) root : root.findViewById(R.id.recyclerView);
  }

  private static int rows(View root) {
    return list(root).getAdapter().getItemCount();
  }

  /** Counts the list's data changes, so a reply that adds nothing is still seen. */
  private static AtomicInteger changes(View root) {
    // Only onChanged is overridden, so only whole-set change notifications are counted, not
    // item-range ones.
    AtomicInteger n = new AtomicInteger();
    list(root).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override public void onChanged() {
        n.incrementAndGet();
      }
    });
    return n;
  }

  /** A detail screen opened with the extras the lists give it, before its details arrive. */
  private static <T extends Activity> T opening(Class<T> screen, String no) {
    // Only the order number is set on the Apply. The screen is returned at once, without waiting
    // for its details, so the failure tests can watch its first request fail.
    Apply apply = new Apply();
    apply.setLendOrder(no);
    return Robolectric.buildActivity(screen, new Intent(context(), screen).putExtra("apply", apply)
        .putExtra("show", 0)).setup().get();
  }

  /** A detail screen opened with the extras the lists give it. */
  private static <T extends Activity> T detail(Class<T> screen, String no) throws Exception {
    T a = opening(screen, no);
    // The order number appearing in OrderId marks that the details have loaded.
    waitUntil(() -> no.equals(text(a, R.id.OrderId)));
    return a;
  }

  /**
   * The list in v shows the rows of the server at pages; a load-more that cannot connect says 连接超时
   * and asks its page again next time, and so does a refresh, which empties the screen's list too;
   * each outage in place of a refresh's reply says 连接超时. The app points at pages after.
   */
  static void failedRequests(View v, HttpServer pages) throws Exception {
    // The base URL of the local pages server, which answers every list request with PAGES.
    String up = "http://127.0.0.1:" + pages.getAddress().getPort() + "/";
    // The tab must show its first page from the real server before any failure is staged.
    waitLater(() -> list(v).getChildCount() > 0);
    offline(() -> pullFails(v, true));
    OkHttpUtils.url_global = up;
    // Pulled up against pages, the list adds five rows to the first page's five, giving the 10
    // awaited below.
    pull(v, true);
    waitUntil(() -> rows(v) == 10);
    offline(() -> {
      pullFails(v, false);
      // A failed refresh must leave no rows of the cleared list drawn.
      waitLater(() -> list(v).getChildCount() == 0);
    });
    inOutages(() -> pullFails(v, false));
    // Set again last, so that the next call, for the next tab, starts from a list served by pages.
    OkHttpUtils.url_global = up;
  }

  /** Types a reason into the reject dialog and confirms. */
  private static void confirm(Dialog dialog, String reason) {
    // The reason is typed into the dialog's edit box, and then 确定 is pressed; an empty reason is
    // for the app to refuse.
    View root = dialog.getWindow().getDecorView();
    find(root, EditText.class, null).setText(reason);
    find(root, Button.class, "确定").performClick();
  }

  private static Dialog reject(Activity a) {
    click(a, R.id.btnReject);
    // The dialog shown by the reject button is taken to be the latest one the shadow saw.
    return ShadowDialog.getLatestDialog();
  }

  @Test
  public void myApplicationsByStatePageRefreshAndEmpty() throws Exception {
    String token = login(APPLICANT, PASSWORD);
    // Six orders make two pages of five for the all tab.
    for (int i = 0; i < 6; i++) order(token, "分页" + i, "");
    MyApplyActivity a = open(R.id.btnMyApply, MyApplyActivity.class);
    Fragment all = tab(a, 0);
    View v = all.getView();
    waitUntil(() -> rows(v) == 5);
    // Newest first, so the last order made, 分页5, is on top.
    assertEquals("分页5", top(v, R.id.tvContract));
    AtomicInteger changed = changes(v);
    int before;
    // Each pass waits for a data change, not for a row count, because a page past the end adds no
    // rows. The loop ends on the first pass whose reply leaves the count unchanged, and no pass
    // may add more than five rows.
    do { // pull up page by page until a page past the end adds nothing
      before = rows(v);
      int seen = changed.get();
      pull(all.getView(), true);
      waitUntil(() -> changed.get() > seen);
      assertTrue(rows(v) - before <= 5);
    } while (rows(v) > before);
    // A pull down is expected to restart from the first page of five.
    pull(all.getView(), false);
    waitUntil(() -> rows(v) == 5);
    assertEquals("分页5", top(tab(a, 1).getView(), R.id.tvContract));
    Fragment returned = tab(a, 5); // nothing moves an order to 已归还
    AtomicInteger seen = changes(returned.getView());
    // The empty tab is refreshed and the reply awaited through the change counter, since a row
    // count of 0 proves nothing before the reply arrives.
    pull(returned.getView(), false);
    waitUntil(() -> seen.get() > 0);
    assertEquals(0, rows(returned.getView()));
    assertEquals(View.VISIBLE, returned.getView().findViewById(R.id.noData).getVisibility());
  }

  @Test
  public void listsAfterAFailedRequestAnErrorPageOrAnEmptyReply() throws Exception {
    login(APPROVER, PASSWORD);
    // A local server that answers 200 with PAGES, for failedRequests to point the app at.
    HttpServer pages = answering(200, PAGES);
    try {
      for (Activity a : new Activity[] {build(MyApplyActivity.class), build(MyApproveActivity.class)}) {
        // Every tab of both screens goes through the same failing sequence.
        int n = ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getCount();
        for (int i = 0; i < n; i++) failedRequests(tab(a, i).getView(), pages);
      }
    } finally {
      // In the finally block the local server is stopped and server() is called, even when an
      // assertion fails midway.
      pages.stop(0);
      server();
    }
  }

  @Test
  public void recordsOpenDetailsWithPhotoFullSizeAndFlow() throws Exception {
    String token = login(APPLICANT, PASSWORD);
    File png = new File(context().getCacheDir(), "p.png");
    // The decoded bytes are written as the file to upload.
    Files.write(png.toPath(), Base64.getDecoder().decode(PNG));
    // The upload's result, taken through the callback, is passed as order's third argument, where
    // other tests pass an empty string.
    String no = order(token, "详情合同", result(cb -> OkHttpUtils.getInstance().uploadImage(png, cb)));
    ApplyRecordActivity records = open(R.id.btnSeal, ApplyRecordActivity.class);
    View root = records.getWindow().getDecorView();
    assertEquals("详情合同", top(root, R.id.tvContract));
    row(list(root), 0).findViewById(R.id.all).performClick();
    OrderInfoActivity info = next(records, OrderInfoActivity.class);
    waitUntil(() -> "待审核".equals(text(info, R.id.mStatus)));
    // The detail fields, joined in this order, must match the order as placed, starting with its
    // number.
    assertEquals(no + "张三详情合同12某某公司测试事由否公章1号印章柜", text(info, R.id.OrderId, R.id.TitleName,
        R.id.Filename, R.id.Filecopies, R.id.UseTimes, R.id.UnitUser, R.id.add_content, R.id.isOut,
        R.id.Sealname, R.id.Cabinetname));
    // With 否 shown for going out, the out-address row is expected to stay hidden.
    assertEquals(View.GONE, info.findViewById(R.id.OutAddress).getVisibility());
    View flow = info.findViewById(R.id.rv_myRecycler);
    // The flow lists the approver row and the copy row.
    assertEquals(2, rows(flow));
    assertEquals("审批人李四待审批", text(row(list(flow), 0), R.id.tv_title, R.id.tv_name, R.id.tv_state));
    assertEquals("抄送人王五", text(row(list(flow), 1), R.id.tv_title, R.id.tv_name));
    ListView photos = info.findViewById(R.id.imageList);
    assertEquals(1, photos.getAdapter().getCount());
    // The row is built with a null convertView, and clicking its image is expected to open a
    // full-size view in a dialog.
    photos.getAdapter().getView(0, null, photos).findViewById(R.id.fiv).performClick();
    waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    PhotoView big = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PhotoView.class, null);
    // The dialog's PhotoView must hold a decoded bitmap of the width the test expects for PNG.
    assertEquals(1, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
  }

  @Test
  public void recordsAfterAFailedRequestOrAnOutage() throws Exception {
    String token = login(APPLICANT, PASSWORD);
    String[] names = new String[6];
    for (int i = 0; i < 6; i++) order(token, names[i] = "记录" + System.nanoTime(), "");
    ApplyRecordActivity records = open(R.id.btnSeal, ApplyRecordActivity.class);
    // names[0] is the oldest of the six and so row 5 of the record list, as
    // MessagesTest.failedRequests expects.
    MessagesTest.failedRequests(records, names[0], R.id.tvContract);
    MessagesTest.errorPages(records);
  }

  @Test
  public void recallAndApplyAgain() throws Exception {
    String token = login(APPLICANT, PASSWORD);
    OrderInfoActivity a = detail(OrderInfoActivity.class, order(token, "撤销合同", ""));
    // Cancelling a pending order should toast success and turn the status to 撤销.
    click(a, R.id.btnCancel);
    waitForToast("撤销成功！");
    waitUntil(() -> "撤销".equals(text(a, R.id.mStatus)));
    // After a cancel, neither the cancel button nor the apply-again button is offered.
    assertEquals(View.GONE, a.findViewById(R.id.btnCancel).getVisibility());
    assertEquals(View.GONE, a.findViewById(R.id.btnRecall).getVisibility());
    OrderInfoActivity b = detail(OrderInfoActivity.class, order(token, "再申请合同", ""));
    // Apply again opens the application form and finishes the detail screen.
    click(b, R.id.btnRecall);
    next(b, ApplyFragmentActivity.class);
    assertTrue(b.isFinishing());
  }

  @Test
  public void myApprovalsPageRefreshAndOpen() throws Exception {
    String token = login(APPLICANT, PASSWORD);
    for (int i = 0; i < 6; i++) order(token, "待批" + i, "");
    login(APPROVER, PASSWORD);
    MyApproveActivity a = open(R.id.btnMyApprove, MyApproveActivity.class);
    Fragment pending = tab(a, 0);
    View v = pending.getView();
    waitUntil(() -> rows(v) == 5);
    // The top row joins the applicant's name, the 的用章 label, the status and the newest order name.
    assertEquals("张三的用章待审批待批5", top(v, R.id.tvUserName, R.id.tvStatus, R.id.tvContract));
    pull(pending.getView(), true);
    waitUntil(() -> rows(v) > 5);
    pull(pending.getView(), false);
    waitUntil(() -> rows(v) == 5);
    row(list(v), 0).findViewById(R.id.all).performClick();
    // The list passes show = 0 to the approval screen, the same extra that opening gives.
    assertEquals(0, next(a, OrderApproveActivity.class).getIntent().getExtras().getSerializable("show"));
  }

  @Test
  public void approveMovesToPassedForBothSides() throws Exception {
    String no = order(login(APPLICANT, PASSWORD), "通过合同", "");
    login(APPROVER, PASSWORD);
    OrderApproveActivity o = detail(OrderApproveActivity.class, no);
    click(o, R.id.btnAgree);
    waitForToast("通过成功！");
    waitUntil(() -> "审批通过".equals(text(o, R.id.mStatus)));
    assertEquals(View.GONE, o.findViewById(R.id.btnAgree).getVisibility());
    // For the approver the order moves to tab 1 with status 审批通过.
    assertEquals("通过合同审批通过", top(tab(build(MyApproveActivity.class), 1).getView(), R.id.tvContract, R.id.tvStatus));
    login(APPLICANT, PASSWORD);
    // For the applicant it appears in tab 2.
    assertEquals("通过合同", top(tab(build(MyApplyActivity.class), 2).getView(), R.id.tvContract));
  }

  @Test
  public void rejectNeedsAReasonAndMovesToRejected() throws Exception {
    String no = order(login(APPLICANT, PASSWORD), "驳回合同", "");
    login(APPROVER, PASSWORD);
    OrderApproveActivity o = detail(OrderApproveActivity.class, no);
    Dialog dialog = reject(o);
    // An empty reason must be refused with a toast, and the dialog must stay open.
    confirm(dialog, "");
    waitForToast("请输入驳回理由");
    assertTrue(dialog.isShowing());
    confirm(dialog, "资料不全");
    waitForToast("驳回成功！");
    waitUntil(() -> "被驳回".equals(text(o, R.id.mStatus)));
    // A reject that succeeds closes the dialog.
    assertTrue(!dialog.isShowing());
    // The rejected order shows in the approver's tab 2 as 已驳回, and in the applicant's tab 3.
    assertEquals("驳回合同已驳回", top(tab(build(MyApproveActivity.class), 2).getView(), R.id.tvContract, R.id.tvStatus));
    login(APPLICANT, PASSWORD);
    assertEquals("驳回合同", top(tab(build(MyApplyActivity.class), 3).getView(), R.id.tvContract));
  }

  @Test
  public void detailsThatFailCloseTheLoadingTip() throws Exception {
    String no = order(login(APPLICANT, PASSWORD), "故障合同", "");
    login(APPROVER, PASSWORD);
    // An outage's error page, an empty body, a page that is no JSON: the failure toast, no crash.
    for (Class<? extends Activity> screen : Arrays.asList(OrderInfoActivity.class, OrderApproveActivity.class)) {
      inOutages(() -> {
        ShadowToast.reset();
        // Each simulated outage on the first details request must end with the toast and with the
        // loading dialog closed.
        opening(screen, no);
        waitForToast("连接超时");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
      });
    }
    for (Class<? extends Activity> screen : Arrays.asList(OrderInfoActivity.class, OrderApproveActivity.class)) {
      ShadowToast.reset();
      // An unknown number gets the server's 申请单不存在 message, and the loading dialog still closes.
      opening(screen, "NO-SUCH-ORDER");
      waitForToast("申请单不存在");
      assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
    // The details never came (no connection); once it is back the approver can still reject.
    OkHttpUtils.url_global = "http://127.0.0.1:1/";
    OrderApproveActivity o;
    try {
      ShadowToast.reset();
      o = opening(OrderApproveActivity.class, no);
      waitForToast("连接超时");
    } finally {
      // server() is called in the finally block, before the reject needs a working connection.
      server();
    }
    // The details never loaded, yet the reject still goes through; it relies on the order number
    // passed in the Apply extra.
    confirm(reject(o), "资料不全");
    waitForToast("驳回成功！");
    waitUntil(() -> "被驳回".equals(text(o, R.id.mStatus)));
  }

  @Test
  public void serverRefusesUsersWhoAreNotPendingApprovers() throws Exception {
    String no = order(login(APPLICANT, PASSWORD), "抄送合同", "");
    login("13800000003", PASSWORD);
    MyApproveActivity a = open(R.id.btnMyApprove, MyApproveActivity.class);
    // Tab 3 lists the orders copied to this user.
    View copied = tab(a, 3).getView();
    assertEquals("张三抄送合同", top(copied, R.id.tvUserName, R.id.tvContract));
    row(list(copied), 0).findViewById(R.id.all).performClick();
    OrderApproveActivity o = next(a, OrderApproveActivity.class);
    waitUntil(() -> no.equals(text(o, R.id.OrderId)));
    click(o, R.id.btnAgree); // a pending order shows the buttons to a copied user too
    // The server refuses an approve from a user who is not the pending approver, and the app shows
    // its message.
    waitForToast("您不是该申请的审批人");
    ShadowToast.reset();
    confirm(reject(o), "不同意");
    waitForToast("您不是该申请的审批人");
    // After both refusals the order is still pending.
    assertEquals("待审核", text(o, R.id.mStatus));
  }
}
