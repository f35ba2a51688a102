package com.raldafen.seal;

import static com.raldafen.seal.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.raldafen.seal.activity.*;
import com.raldafen.seal.utils.OkHttpUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 7: the message centre and its six screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MessagesTest {
  static final String CC = "13800000003";

  /** Files an application as the applicant (as ApplyActivity would) and returns its lendOrder. */
  static String apply(String token, String fileName) throws Exception {
    return call(cb -> OkHttpUtils.getInstance().Apply(token, fileName, "1", "1", "测试", "1", "", "", "", "", "2", "", cb))
        .replaceAll(".*\"result\":\"([^\"]+)\".*", "$1");
  }

  static String unique(String p) {
    return p + System.nanoTime();
  }

  static RecyclerView list(Activity a) {
    return (RecyclerView) a.findViewById(R.id.recyclerView);
  }

  static View row(RecyclerView rv, int i) {
    return rv.findViewHolderForAdapterPosition(i).itemView;
  }

  static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  /** Opens the screen, waits for its first page, taps the first row and returns the started screen. */
  static String openFirst(Class<? extends Activity> screen, String fileName, int nameId) throws Exception {
    Activity a = Robolectric.buildActivity(screen).setup().get();
    waitUntil(() -> list(a).getAdapter().getItemCount() > 0 && list(a).findViewHolderForAdapterPosition(0) != null);
    View first = row(list(a), 0);
    assertEquals(fileName, text(first, nameId));
    first.performClick();
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals(fileName, ((com.raldafen.seal.bean.Apply) i.getSerializableExtra("apply")).getFileName());
    return i.getComponent().getClassName();
  }

  static int badge(RecyclerView rv, int i) throws Exception {
    RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
    Field f = h.getClass().getDeclaredField("badge");
    f.setAccessible(true);
    Object badge = f.get(h);
    Field n = badge.getClass().getDeclaredField("mNumber");
    n.setAccessible(true);
    return n.getInt(badge);
  }

  @Test
  public void messageCentreCountsAndRefreshOnReturn() throws Exception {
    String applicant = login(APPLICANT, PASSWORD);
    login(APPROVER, PASSWORD);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    click(main, R.id.tab_message);
    RecyclerView rv = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerView);
    waitUntil(() -> rv.findViewHolderForAdapterPosition(5) != null && badge(rv, 2) > 0);
    String[] names = {"申请", "审批", "系统", "抄送", "提醒", "归档"};
    int[] before = new int[6];
    for (int i = 0; i < 6; i++) {
      assertEquals(names[i], text(row(rv, i), R.id.tvMessageName));
      before[i] = badge(rv, i);
    }
    assertEquals(R.mipmap.msg_sp,
        shadowOf(((ImageView) row(rv, 1).findViewById(R.id.tvMessageIcon)).getDrawable()).getCreatedFromResId());
    assertEquals(before[2], before[4]);

    apply(applicant, unique("待审"));
    row(rv, 1).performClick();
    Intent sent = shadowOf(main).getNextStartedActivity();
    assertEquals(MessageApproveActivity.class.getName(), sent.getComponent().getClassName());
    shadowOf(main).receiveResult(sent, 3, new Intent().putExtra("result", "1"));
    waitUntil(() -> badge(rv, 1) == before[1] + 1 && badge(rv, 4) == before[4] + 1);
    assertEquals(before[4] + 1, badge(rv, 2));
    assertEquals(before[0], badge(rv, 0));
  }

  @Test
  public void applyMessagesOpenOrderDetails() throws Exception {
    String name = unique("申请");
    apply(login(APPLICANT, PASSWORD), name);
    assertEquals(OrderInfoActivity.class.getName(), openFirst(MessageApplyActivity.class, name, R.id.tvContract));
  }

  @Test
  public void approveMessagesOpenApproval() throws Exception {
    String name = unique("审批");
    apply(login(APPLICANT, PASSWORD), name);
    login(APPROVER, PASSWORD);
    assertEquals(OrderApproveActivity.class.getName(), openFirst(MessageApproveActivity.class, name, R.id.tvContract));
  }

  @Test
  public void copyMessagesOpenOrderDetails() throws Exception {
    String name = unique("抄送");
    apply(login(APPLICANT, PASSWORD), name);
    login(CC, PASSWORD);
    assertEquals(OrderInfoActivity.class.getName(), openFirst(MessageCopyActivity.class, name, R.id.tvContract));
  }

  @Test
  public void archiveMessagesOpenUpload() throws Exception {
    String name = unique("归档");
    String lendOrder = apply(login(APPLICANT, PASSWORD), name);
    String approver = login(APPROVER, PASSWORD);
    call(cb -> OkHttpUtils.getInstance().Agree(approver, lendOrder, cb));
    login(APPLICANT, PASSWORD);
    assertEquals(FileUploadActivity.class.getName(), openFirst(MessageFileActivity.class, name, R.id.tvFilename));
  }

  /** Reminders come newest first, five a page; loading more appends the next page; refresh restarts. */
  @Test
  public void remindersNewestFirstWithPaging() throws Exception {
    checkReminders(MessageRemindActivity.class);
  }

  @Test
  public void systemMessagesLoadTheReminderList() throws Exception {
    checkReminders(MessageSystemActivity.class);
  }

  static void checkReminders(Class<? extends Activity> screen) throws Exception {
    String applicant = login(APPLICANT, PASSWORD);
    String[] names = new String[6];
    for (int i = 0; i < 6; i++) apply(applicant, names[i] = unique("提醒"));
    login(APPROVER, PASSWORD);
    Activity a = Robolectric.buildActivity(screen).setup().get();
    RecyclerView rv = list(a);
    waitUntil(() -> rv.getAdapter().getItemCount() == 5);
    waitUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
    assertEquals("审批提醒", text(row(rv, 0), R.id.tvTitle));
    assertTrue(text(row(rv, 0), R.id.tvMessage).contains(names[5]));
    assertEquals(View.GONE, a.findViewById(R.id.noData).getVisibility());
    RefreshLayout layout = (RefreshLayout) a.findViewById(R.id.refreshLayout);
    ((OnRefreshLoadmoreListener) a).onLoadmore(layout);
    waitUntil(() -> rv.getAdapter().getItemCount() > 5 && rv.findViewHolderForAdapterPosition(5) != null);
    assertTrue(text(row(rv, 5), R.id.tvMessage).contains(names[0]));
    ((OnRefreshLoadmoreListener) a).onRefresh(layout);
    waitUntil(() -> rv.getAdapter().getItemCount() == 5);
  }
}
