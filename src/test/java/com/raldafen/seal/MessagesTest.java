/*
 * Robolectric tests of the message centre on the main screen's second tab and of the six list
 * screens its entries start. Each test places orders through the TestSupport helpers and then logs
 * in as the account whose messages it reads, before it builds any activity. The static helpers
 * entries, counts, open and openFirst walk from a fresh main screen to a list and then to the
 * screen its first row starts. failedRequests and errorPages drive failing pulls on a list that is
 * already showing, and OrdersTest reuses both of them. checkReminders serves both the reminder
 * entry and the system entry, because the two are expected to show the same reminder list.
 */
package com.raldafen.seal;

import static com.raldafen.seal.TestSupport.APPLICANT;
import static com.raldafen.seal.TestSupport.APPROVER;
import static com.raldafen.seal.TestSupport.PASSWORD;
import static com.raldafen.seal.TestSupport.click;
import static com.raldafen.seal.TestSupport.fragment;
import static com.raldafen.seal.TestSupport.inOutages;
import static com.raldafen.seal.TestSupport.login;
import static com.raldafen.seal.TestSupport.next;
import static com.raldafen.seal.TestSupport.offline;
import static com.raldafen.seal.TestSupport.order;
import static com.raldafen.seal.TestSupport.passedOrders;
import static com.raldafen.seal.TestSupport.pull;
import static com.raldafen.seal.TestSupport.pullFails;
import static com.raldafen.seal.TestSupport.row;
import static com.raldafen.seal.TestSupport.text;
import static com.raldafen.seal.TestSupport.waitForStart;
import static com.raldafen.seal.TestSupport.waitForToast;
import static com.raldafen.seal.TestSupport.waitLater;
import static com.raldafen.seal.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import com.raldafen.seal.activity.FileUploadActivity;
import com.raldafen.seal.activity.MessageApplyActivity;
import com.raldafen.seal.activity.MessageApproveActivity;
import com.raldafen.seal.activity.MessageCopyActivity;
import com.raldafen.seal.activity.MessageFileActivity;
import com.raldafen.seal.activity.MessageRemindActivity;
import com.raldafen.seal.activity.MessageSystemActivity;
import com.raldafen.seal.activity.OrderApproveActivity;
import com.raldafen.seal.activity.OrderInfoActivity;
import com.raldafen.seal.bean.Apply;
import com.raldafen.seal.bean.Message;
import com.raldafen.seal.TestSupport.Steps;
import com.raldafen.seal.fragment.MessageFragment;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The message centre and its six screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MessagesTest {
  /**
   * The copied user's account; tests log it in with PASSWORD to read the 抄送 list.
   */
  static final String CC = "13800000003";

  static String unique(String p) {
    // Appends the nanosecond clock so each order name differs from names made elsewhere in the
    // run, e.g. unique("审批") gives 审批 followed by the clock reading; a test can then spot its own
    // row among older orders.
    return p + System.nanoTime();
  }

  /** The entries of the message centre, the main screen's second tab. */
  static RecyclerView entries(MainActivity main) {
    // The tab is clicked first, so MessageFragment has a view before the list is looked up in it.
    click(main, R.id.tab_message);
    return fragment(main, MessageFragment.class).getView().findViewById(R.id.recyclerView);
  }

  /** The counts of the centre's six Message rows (the badges show them). */
  @SuppressWarnings("unchecked")
  static int[] counts(MainActivity main) throws Exception {
    // The counts are read by reflection from the fragment's private list. The indexes follow the
    // row order checked in messageCentreCountsAndRefreshOnReturn: 0 申请, 1 审批, 2 系统, 3 抄送, 4 提醒, 5
    // 归档.
    Field rows = MessageFragment.class.getDeclaredField("messageList");
    rows.setAccessible(true);
    return ((List<Message>) rows.get(fragment(main, MessageFragment.class))).stream()
        .mapToInt(Message::getMessageCount).toArray();
  }

  /** Taps an entry of the message centre and opens the list screen it starts. */
  static <T extends Activity> T open(int entry, Class<T> screen) throws Exception {
    // A fresh main screen is built on each call, so the centre loads for whichever user logged in
    // last.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    row(entries(main), entry).performClick();
    return next(main, screen);
  }

  /** Opens the list from its entry, waits for its first page, taps the first row and returns the started screen. */
  static String openFirst(int entry, Class<? extends Activity> screen, String fileName, int nameId) throws Exception {
    Activity a = open(entry, screen);
    RecyclerView rv = a.findViewById(R.id.recyclerView);
    // The page arrives asynchronously, so the test waits until the adapter holds rows before it
    // reads row 0.
    waitUntil(() -> rv.getAdapter().getItemCount() > 0);
    View first = row(rv, 0);
    assertEquals(fileName, text(first, nameId));
    first.performClick();
    // The row's click starts the next screen; its Apply extra must carry the same file name that
    // the row shows.
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals(fileName, ((Apply) i.getSerializableExtra("apply")).getFileName());
    // The class name is returned, so each caller can assert which screen that kind of message
    // leads to.
    return i.getComponent().getClassName();
  }

  @Test
  public void messageCentreCountsAndRefreshOnReturn() throws Exception {
    String applicant = login(APPLICANT, PASSWORD);
    login(APPROVER, PASSWORD);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    RecyclerView rv = entries(main);
    // A non-zero 系统 count is the sign that the counts have arrived. The approver needs pending
    // orders from earlier steps for this to happen.
    waitUntil(() -> counts(main)[2] > 0);
    String[] names = {"申请", "审批", "系统", "抄送", "提醒", "归档"};
    for (int i = 0; i < 6; i++) assertEquals(names[i], text(row(rv, i), R.id.tvMessageName));
    // The 审批 row is expected to show the msg_sp icon, checked through the resource its drawable
    // was created from.
    assertEquals(R.mipmap.msg_sp,
        shadowOf(((ImageView) row(rv, 1).findViewById(R.id.tvMessageIcon)).getDrawable()).getCreatedFromResId());
    int[] before = counts(main);
    // 系统 and 提醒 are expected to count the same items, which the assertion after the return relies
    // on.
    assertEquals(before[2], before[4]);

    // A new pending order should add one approval and one reminder to the approver, but only once
    // the centre reloads.
    order(applicant, unique("待审"), "");
    row(rv, 1).performClick();
    Intent sent = waitForStart(main, MessageApproveActivity.class);
    // Feeds back a result of "1" as if the approval list had finished. The wait below expects this
    // return to make the centre fetch its counts again.
    shadowOf(main).receiveResult(sent, 3, new Intent().putExtra("result", "1"));
    // With before = {a, b, s, c, r, f}, the reload must show b+1 and r+1.
    waitUntil(() -> counts(main)[1] == before[1] + 1 && counts(main)[4] == before[4] + 1);
    // The 系统 count must then be r+1 too, and the approver's 申请 count stays at a.
    assertEquals(before[4] + 1, counts(main)[2]);
    assertEquals(before[0], counts(main)[0]);
  }

  @Test
  public void applyMessagesOpenOrderDetails() throws Exception {
    String name = unique("申请");
    order(login(APPLICANT, PASSWORD), name, "");
    assertEquals(OrderInfoActivity.class.getName(), openFirst(0, MessageApplyActivity.class, name, R.id.tvContract));
  }

  @Test
  public void approveMessagesOpenApproval() throws Exception {
    String name = unique("审批");
    order(login(APPLICANT, PASSWORD), name, "");
    login(APPROVER, PASSWORD);
    assertEquals(OrderApproveActivity.class.getName(),
        openFirst(1, MessageApproveActivity.class, name, R.id.tvContract));
  }

  @Test
  public void copyMessagesOpenOrderDetails() throws Exception {
    String name = unique("抄送");
    order(login(APPLICANT, PASSWORD), name, "");
    login(CC, PASSWORD);
    assertEquals(OrderInfoActivity.class.getName(), openFirst(3, MessageCopyActivity.class, name, R.id.tvContract));
  }

  @Test
  public void archiveMessagesOpenUpload() throws Exception {
    String name = unique("归档");
    // Six or more orders are not needed here; passedOrders makes approved orders, and those are
    // what the 归档 list shows.
    passedOrders(name);
    assertEquals(FileUploadActivity.class.getName(), openFirst(5, MessageFileActivity.class, name, R.id.tvFilename));
  }

  /** Reminders come newest first, five a page; a pull up appends the next page; a pull down restarts. */
  @Test
  public void remindersNewestFirstWithPaging() throws Exception {
    // Entry 4 is 提醒.
    checkReminders(4, MessageRemindActivity.class);
  }

  @Test
  public void systemMessagesLoadTheReminderList() throws Exception {
    // Entry 2 (系统) is expected to load the same reminder list as entry 4.
    checkReminders(2, MessageSystemActivity.class);
  }

  /**
   * On a list that shows its first page: a load more without a connection says 连接超时 and the next
   * one asks for the same page (its row 5 names sixth); a refresh without one says 连接超时 and leaves
   * no row of the list it cleared on the screen.
   */
  static void failedRequests(Activity a, String sixth, int nameId) throws Exception {
    RecyclerView rv = a.findViewById(R.id.recyclerView);
    View layout = a.findViewById(R.id.refreshLayout);
    waitUntil(() -> rv.getAdapter().getItemCount() > 0);
    // The row count of the first page, before any load more.
    int first = rv.getAdapter().getItemCount();
    // A pull up that fails without a connection must end in 连接超时.
    offline(() -> pullFails(layout, true));
    // Pulled again while online, the list should fetch the page that failed, adding rows past the
    // first page.
    pull(layout, true);
    waitUntil(() -> rv.getAdapter().getItemCount() > first);
    // Lists come newest first, five to a page, so row 5 is the first row of page two. With six
    // items that row is the oldest one, the one passed as sixth.
    assertTrue(text(row(rv, 5), nameId).contains(sixth));
    waitLater(() -> rv.getChildCount() > 0);
    offline(() -> {
      pullFails(layout, false);
      // After a failed refresh, the rows it cleared must not stay drawn.
      waitLater(() -> rv.getChildCount() == 0);
    });
  }

  /** Each outage in place of a list's reply to a pull down says 连接超时, and nothing crashes. */
  static void errorPages(Activity a) throws Exception {
    // inOutages runs the steps once for each outage it simulates.
    inOutages(() -> pullFails(a.findViewById(R.id.refreshLayout), false));
  }

  @Test
  public void messageListsAfterAFailedLoadMoreOrRefresh() throws Exception {
    // Six of each kind, so that every list needs a second page of five.
    String[] passed = new String[6], pending = new String[6];
    for (int i = 0; i < 6; i++) passed[i] = unique("归档");
    passedOrders(passed);
    String applicant = login(APPLICANT, PASSWORD);
    for (int i = 0; i < 6; i++) order(applicant, pending[i] = unique("失败"), "");
    // pending[0] is the oldest of the six, so it lands in row 5.
    failedRequests(open(0, MessageApplyActivity.class), pending[0], R.id.tvContract);
    failedRequests(open(5, MessageFileActivity.class), passed[0], R.id.tvFilename);
    // The approver reads the approval, reminder and system lists; the copied user reads the copy
    // list.
    login(APPROVER, PASSWORD);
    failedRequests(open(1, MessageApproveActivity.class), pending[0], R.id.tvContract);
    failedRequests(open(4, MessageRemindActivity.class), pending[0], R.id.tvMessage);
    failedRequests(open(2, MessageSystemActivity.class), pending[0], R.id.tvMessage);
    login(CC, PASSWORD);
    failedRequests(open(3, MessageCopyActivity.class), pending[0], R.id.tvContract);
  }

  @Test
  public void messageCentreAndListsTakeAnOutageAsAFailure() throws Exception {
    login(APPROVER, PASSWORD);
    Steps opening = () -> {
      // The toast shadow is reset, so a 连接超时 left over from an earlier step cannot satisfy the
      // wait.
      ShadowToast.reset();
      // Building the main screen loads the message counts, and that is the request that fails
      // here.
      Robolectric.buildActivity(MainActivity.class).setup();
      waitForToast("连接超时");
    };
    inOutages(opening);
    // Losing the connection altogether must give the same toast as an outage.
    offline(opening);
    errorPages(open(0, MessageApplyActivity.class));
    errorPages(open(1, MessageApproveActivity.class));
    errorPages(open(2, MessageSystemActivity.class));
    errorPages(open(3, MessageCopyActivity.class));
    errorPages(open(4, MessageRemindActivity.class));
    errorPages(open(5, MessageFileActivity.class));
  }

  static void checkReminders(int entry, Class<? extends Activity> screen) throws Exception {
    String applicant = login(APPLICANT, PASSWORD);
    String[] names = new String[6];
    // Six orders, so the reminders fill one page of five and spill into a second.
    for (int i = 0; i < 6; i++) order(applicant, names[i] = unique("提醒"), "");
    login(APPROVER, PASSWORD);
    Activity a = open(entry, screen);
    RecyclerView rv = a.findViewById(R.id.recyclerView);
    waitUntil(() -> rv.getAdapter().getItemCount() == 5);
    assertEquals("审批提醒", text(row(rv, 0), R.id.tvTitle));
    // Newest first: the last order placed, names[5], heads the list.
    assertTrue(text(row(rv, 0), R.id.tvMessage).contains(names[5]));
    // The empty-list view must stay hidden once rows arrive.
    assertEquals(View.GONE, a.findViewById(R.id.noData).getVisibility());
    pull(a.findViewById(R.id.refreshLayout), true);
    waitUntil(() -> rv.getAdapter().getItemCount() > 5);
    // The page that is appended starts with the oldest order, names[0].
    assertTrue(text(row(rv, 5), R.id.tvMessage).contains(names[0]));
    pull(a.findViewById(R.id.refreshLayout), false);
    // A pull down drops the appended page and shows only the first five again.
    waitUntil(() -> rv.getAdapter().getItemCount() == 5);
  }
}
