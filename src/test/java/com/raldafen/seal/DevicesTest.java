package com.raldafen.seal;

import static com.raldafen.seal.MessagesTest.CC;
import static com.raldafen.seal.TestSupport.APPLICANT;
import static com.raldafen.seal.TestSupport.APPROVER;
import static com.raldafen.seal.TestSupport.PASSWORD;
import static com.raldafen.seal.TestSupport.answering;
import static com.raldafen.seal.TestSupport.call;
import static com.raldafen.seal.TestSupport.click;
import static com.raldafen.seal.TestSupport.find;
import static com.raldafen.seal.TestSupport.fragment;
import static com.raldafen.seal.TestSupport.idle;
import static com.raldafen.seal.TestSupport.login;
import static com.raldafen.seal.TestSupport.newUser;
import static com.raldafen.seal.TestSupport.next;
import static com.raldafen.seal.TestSupport.pull;
import static com.raldafen.seal.TestSupport.row;
import static com.raldafen.seal.TestSupport.server;
import static com.raldafen.seal.TestSupport.started;
import static com.raldafen.seal.TestSupport.texts;
import static com.raldafen.seal.TestSupport.type;
import static com.raldafen.seal.TestSupport.waitForStart;
import static com.raldafen.seal.TestSupport.waitForToast;
import static com.raldafen.seal.TestSupport.waitLater;
import static com.raldafen.seal.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import com.raldafen.seal.activity.DeviceActivity;
import com.raldafen.seal.activity.UserAddActivity;
import com.raldafen.seal.fragment.BaseFragment;
import com.raldafen.seal.fragment.MiddleFragement;
import com.raldafen.seal.fragment.MineFragment;
import com.raldafen.seal.fragment.RightFragment;
import com.raldafen.seal.utils.OkHttpUtils;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My devices, unlock, device users, unlock log. Device 1 (ZJM0001): admin 张三, 李四, 王五 (disabled). */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
  /** My first device (device 1), opened as a user does: its row in the main screen's 我的 tab. */
  static ActivityController<DeviceActivity> open() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    row(myDevices(main), 0).performClick();
    return Robolectric.buildActivity(DeviceActivity.class, waitForStart(main, DeviceActivity.class)).setup();
  }

  /** The row that shows this text, or null. */
  static View rowWith(RecyclerView rv, String text) {
    for (int i = 0; i < rv.getAdapter().getItemCount(); i++) if (texts(row(rv, i)).contains(text)) return row(rv, i);
    return null;
  }

  static RecyclerView users(DeviceActivity a) throws Exception {
    RecyclerView rv = fragment(a, MiddleFragement.class).getView().findViewById(R.id.recyclerView);
    waitUntil(() -> rv.getAdapter().getItemCount() > 0);
    return rv;
  }

  /** A new user bound to device 1 by its admin. */
  static String newDeviceUser(String adminToken) throws Exception {
    String mobile = newUser();
    call(cb -> OkHttpUtils.getInstance().addUser(adminToken, mobile, "123456", "1", "用户" + mobile.substring(7), cb));
    return mobile;
  }

  /** My devices on the main screen's third tab, once loaded. */
  static RecyclerView myDevices(MainActivity main) throws Exception {
    click(main, R.id.tab_mine);
    RecyclerView rv = fragment(main, MineFragment.class).getView().findViewById(R.id.recyclerView);
    waitUntil(() -> rv.getAdapter().getItemCount() > 0);
    return rv;
  }

  @Test
  public void myDevicesListAndOpen() throws Exception {
    login(APPLICANT, PASSWORD);
    RecyclerView mine = myDevices(Robolectric.buildActivity(MainActivity.class).setup().get());
    assertEquals(2, mine.getAdapter().getItemCount());
    assertEquals("总部印章柜|ZJM0001|启用中|", texts(row(mine, 0)));
    DeviceActivity d = open().get();
    assertEquals("总部印章柜|", texts(d.findViewById(R.id.Title)));
    TabLayout tabs = (TabLayout) d.findViewById(R.id.tablayout);
    assertEquals(3, tabs.getTabCount());
    assertEquals("记录", tabs.getTabAt(2).getText().toString());

    login(CC, PASSWORD);
    View disabled = row(myDevices(Robolectric.buildActivity(MainActivity.class).setup().get()), 0);
    assertTrue(texts(disabled).contains("已被禁用"));
    assertFalse(disabled.isEnabled()); // a disabled device's row takes no tap
  }

  /** An unlock answers 开锁成功 and shows up on top of the log after a pull-down. */
  @Test
  public void unlockIsLogged() throws Exception {
    login(APPLICANT, PASSWORD);
    DeviceActivity a = open().get();
    ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1); // pages 0 and 2 stay attached
    RightFragment log = fragment(a, RightFragment.class);
    RecyclerView rv = log.getView().findViewById(R.id.logrecyclerView);
    waitUntil(() -> rv.getAdapter().getItemCount() > 0);
    int before = rv.getAdapter().getItemCount();
    click(a, R.id.cbSwitch);
    waitForToast("开锁成功");
    pull(log.getView(), false);
    waitUntil(() -> rv.getAdapter().getItemCount() == before + 1);
    assertFalse(((SwipeRefreshLayout) log.getView().findViewById(R.id.logrefreshLayout)).isRefreshing());
    assertTrue(texts(row(rv, 0)).startsWith(APPLICANT + "|线上开锁|张三通过APP开锁|"));
  }

  /** Log rows: phone, online/offline, description, date and time (the seed has an offline unlock by 李四). */
  @Test
  public void unlockLogRows() throws Exception {
    login(APPLICANT, PASSWORD);
    DeviceActivity a = open().get();
    ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(2);
    RecyclerView rv = fragment(a, RightFragment.class).getView().findViewById(R.id.logrecyclerView);
    waitUntil(() -> rv.getAdapter().getItemCount() > 0);
    String offline = texts(rowWith(rv, "线下开锁"));
    assertTrue(offline, offline.matches("13800000002\\|线下开锁\\|李四密码开锁\\|\\d{4}-\\d\\d-\\d\\d  \\d\\d：\\d\\d：\\d\\d\\| \\d\\d：\\d\\d：\\d\\d\\|"));
    assertNotNull(rowWith(rv, "线上开锁"));
  }

  @Test
  public void deviceUsersListAndRefresh() throws Exception {
    String token = login(APPLICANT, PASSWORD);
    DeviceActivity a = open().get();
    RecyclerView rv = users(a);
    assertFalse(((Switch) rowWith(rv, "李四").findViewById(R.id.tvProhibit)).isChecked());
    assertTrue(((Switch) rowWith(rv, "王五").findViewById(R.id.tvProhibit)).isChecked());
    assertNotNull(rowWith(rv, "13800000003"));
    int before = rv.getAdapter().getItemCount();
    String mobile = newDeviceUser(token);
    pull(fragment(a, MiddleFragement.class).getView(), false);
    waitUntil(() -> rv.getAdapter().getItemCount() == before + 1);
    assertNotNull(rowWith(rv, mobile));
  }

  @Test
  public void addUserChecksFieldsThenAdds() throws Exception {
    String mobile = newUser();
    login(APPLICANT, PASSWORD);
    ActivityController<DeviceActivity> c = open();
    DeviceActivity a = c.get();
    users(a);
    click(a, R.id.addUser);
    UserAddActivity add = next(a, UserAddActivity.class);
    click(add, R.id.btnNext);
    assertEquals("用户名不能为空", getTextOfLatestToast());
    type(add, R.id.userNewName, "新用户" + mobile.substring(7));
    click(add, R.id.btnNext);
    assertEquals("手机号码不能为空", getTextOfLatestToast());
    type(add, R.id.Mobile, mobile);
    click(add, R.id.btnNext);
    assertEquals("设备密码不能为空", getTextOfLatestToast());
    type(add, R.id.Pwd, "000000");
    click(add, R.id.btnNext);
    waitForToast("添加失败：设备密码错误");
    type(add, R.id.Pwd, "123456");
    click(add, R.id.btnNext);
    waitForToast("添加成功！");
    assertEquals(MainActivity.class.getName(), started(add));
    c.pause().resume();
    RecyclerView rv = users(a);
    waitUntil(() -> rowWith(rv, mobile) != null);
  }

  /** The switch shows checked for a disabled user; toggling it disables, and the user is refused at unlock. */
  @Test
  public void enableAndDisableDeviceUser() throws Exception {
    login(APPROVER, PASSWORD);
    DeviceActivity lisi = open().get(); // 李四 has the device open while its admin disables him
    RecyclerView seen = users(lisi);
    waitLater(() -> shown(seen, "王五") != null);
    shown(seen, "王五").findViewById(R.id.tvProhibit).performClick(); // 李四 is no admin: refused
    waitForToast("启用失败");
    waitLater(() -> ((Switch) shown(seen, "王五").findViewById(R.id.tvProhibit)).isChecked());
    login(APPLICANT, PASSWORD);
    RecyclerView list = users(open().get());
    Switch s = (Switch) rowWith(list, "李四").findViewById(R.id.tvProhibit);
    assertFalse(s.isChecked());
    s.performClick();
    waitForToast("禁用成功");
    assertTrue(((Switch) rowWith(list, "李四").findViewById(R.id.tvProhibit)).isChecked()); // bound again

    login(APPROVER, PASSWORD);
    click(lisi, R.id.cbSwitch);
    waitForToast("您已被禁止使用该设备，请联系管理员");

    login(APPLICANT, PASSWORD);
    s = (Switch) rowWith(users(open().get()), "李四").findViewById(R.id.tvProhibit);
    assertTrue(s.isChecked());
    s.performClick();
    waitForToast("启用成功");
  }

  /** In an outage (an error page) the device screen says 连接超时, stops refreshing, and a switch shows what the server kept. */
  @Test
  public void outageIsReported() throws Exception {
    login(APPLICANT, PASSWORD);
    DeviceActivity a = open().get();
    RecyclerView rv = users(a);
    ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1); // pages 0 and 2 stay attached
    waitLater(() -> shown(rv, "王五") != null);
    HttpServer down = answering(502, "<html>Bad Gateway</html>");
    try {
      outage(() -> click(a, R.id.cbSwitch));
      for (Class<? extends BaseFragment> page : List.of(MiddleFragement.class, RightFragment.class)) {
        View root = fragment(a, page).getView();
        outage(() -> pull(root, false));
        assertFalse(find(root, SwipeRefreshLayout.class, null).isRefreshing());
      }
      for (String user : new String[] {"李四", "王五"}) { // disable, enable
        boolean kept = ((Switch) shown(rv, user).findViewById(R.id.tvProhibit)).isChecked();
        outage(() -> shown(rv, user).findViewById(R.id.tvProhibit).performClick());
        waitLater(() -> ((Switch) shown(rv, user).findViewById(R.id.tvProhibit)).isChecked() == kept);
      }
      outage(() -> longPressMenu(rv, "13800000003", 0, "确定要删除此用户吗"));
      click(a, R.id.addUser);
      UserAddActivity add = next(a, UserAddActivity.class);
      type(add, R.id.userNewName, "新用户", R.id.Mobile, "13800000003", R.id.Pwd, "123456");
      outage(() -> click(add, R.id.btnNext));
    } finally {
      down.stop(0);
      server();
    }
  }

  /** A reply that comes after the user has left the device screen is dropped (no toast or start on a gone screen). */
  @Test
  public void replyAfterLeavingIsDropped() throws Exception {
    login(APPLICANT, PASSWORD);
    ActivityController<DeviceActivity> c = open();
    RecyclerView rv = users(c.get());
    CountDownLatch leave = new CountDownLatch(1);
    HttpServer slow = answeringAfter(leave, "{\"statusCode\":0,\"resultDesc\":\"删除成功\"}");
    try {
      longPressMenu(rv, "13800000003", 0, "确定要删除此用户吗");
      c.pause().stop().destroy();
      leave.countDown();
      for (long end = System.currentTimeMillis() + 15000; shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(20)) {
        assertTrue("no reply", System.currentTimeMillis() < end);
      }
      idle();
    } finally {
      slow.stop(0);
      server();
    }
  }

  /** Points the app at a server that answers every request with this body once the latch is open. */
  private static HttpServer answeringAfter(CountDownLatch open, String body) throws IOException {
    return answering(ex -> {
      try {
        open.await();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      byte[] b = body.getBytes("UTF-8");
      ex.sendResponseHeaders(200, b.length);
      ex.getResponseBody().write(b);
      ex.close();
    });
  }

  /** Does this with a fresh toast record and waits for the outage toast. */
  private static void outage(Runnable step) throws Exception {
    ShadowToast.reset();
    step.run();
    waitForToast("连接超时");
  }

  /** The row that the list shows on screen with this text (not a fresh bind), or null. */
  private static View shown(RecyclerView rv, String text) {
    for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
    return null;
  }

  /** Long press on the user's row, pick the action sheet's item, check the question and confirm. */
  static void longPressMenu(RecyclerView rv, String mobile, int item, String question) {
    rowWith(rv, mobile).performLongClick();
    find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null)
        .performItemClick(null, item, item);
    Dialog confirm = ShadowDialog.getLatestDialog();
    assertEquals(question + "|", texts(confirm.findViewById(R.id.delete_content)));
    confirm.findViewById(R.id.tv_exit).performClick();
  }

  /** Delete a user and hand the admin role over (and back), through long press, action sheet and confirm dialog. */
  @Test
  public void deleteUserAndTransferAdmin() throws Exception {
    String token = login(APPLICANT, PASSWORD);
    String gone = newDeviceUser(token), heir = newDeviceUser(token);
    DeviceActivity a = open().get();
    RecyclerView rv = users(a);
    waitUntil(() -> rowWith(rv, heir) != null);
    longPressMenu(rv, gone, 0, "确定要删除此用户吗");
    waitForToast("删除成功");
    assertEquals(MainActivity.class.getName(), started(a));
    longPressMenu(rv, heir, 1, "确定要转让管理员权限给此用户吗");
    waitForToast("转让成功");
    longPressMenu(rv, heir, 0, "确定要删除此用户吗");
    waitForToast("删除失败");

    login(heir, PASSWORD);
    RecyclerView rv2 = users(open().get());
    assertNull(rowWith(rv2, gone));
    longPressMenu(rv2, APPLICANT, 1, "确定要转让管理员权限给此用户吗");
    waitForToast("转让成功");
  }
}
