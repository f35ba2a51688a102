package com.raldafen.seal;

import static com.raldafen.seal.TestSupport.call;
import static com.raldafen.seal.TestSupport.clickLater;
import static com.raldafen.seal.TestSupport.fragment;
import static com.raldafen.seal.TestSupport.next;
import static com.raldafen.seal.TestSupport.passedOrders;
import static com.raldafen.seal.TestSupport.pull;
import static com.raldafen.seal.TestSupport.row;
import static com.raldafen.seal.TestSupport.server;
import static com.raldafen.seal.TestSupport.text;
import static com.raldafen.seal.TestSupport.top;
import static com.raldafen.seal.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 6: archive photos of what was stamped. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
  private String token;

  @Before
  public void setUp() throws Exception {
    token = ApplyTest.applicant();
  }

  @Test
  public void listsRefreshAndPage() throws Exception {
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
    assertEquals("分页5", top(todo, R.id.tvFilename));
    assertEquals("已归档行", top(fragment(a, FilebFragment.class).getView(), R.id.tvFilename));
  }

  @Test
  public void listsAfterAFailedRequestAnErrorPageOrAnEmptyReply() throws Exception {
    HttpServer page = TestSupport.answering(502, "<html><body>502 Bad Gateway</body></html>");
    HttpServer empty = TestSupport.answering(200, "");
    HttpServer pages = TestSupport.answering(200, OrdersTest.PAGES);
    try {
      FragmentActivity a = Robolectric.buildActivity(FileActivity.class).setup().get();
      for (int i = 0; i < 2; i++) {
        View v = OrdersTest.tab(a, i).getView();
        OrdersTest.failedRequests(v, pages);
        OrdersTest.refreshGets(v, page);
        OrdersTest.refreshGets(v, empty);
      }
    } finally {
      page.stop(0);
      empty.stop(0);
      pages.stop(0);
      server();
    }
  }

  @Test
  public void uploadArchivePhotosThenViewThemFullSize() throws Exception {
    passedOrders("待归档");
    FileUploadActivity a = open(Robolectric.buildActivity(FileActivity.class).setup().get(), FileaFragment.class,
        "未归档");
    assertEquals(View.VISIBLE, a.findViewById(R.id.End).getVisibility()); // an end time without a start time
    clickLater(a.findViewById(R.id.btnUpload));
    TestSupport.waitForToast("请选择归档图片！");
    ApplyTest.pickPhoto(a, a.getWindow().getDecorView());
    clickLater(a.findViewById(R.id.btnUpload));
    waitUntil(() -> "已归档".equals(text(a, R.id.mStatus)));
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
    assertEquals(400, ((PhotoView) full).getDrawable().getIntrinsicWidth());
  }

  // ---- helpers ----

  /** Taps the first row of this tab and opens the FileUploadActivity it starts, once it shows the status. */
  private static FileUploadActivity open(FragmentActivity files, Class<? extends Fragment> tab, String status)
      throws Exception {
    RecyclerView rv = fragment(files, tab).getView().findViewById(R.id.recyclerView);
    waitUntil(() -> rv.getAdapter().getItemCount() > 0);
    row(rv, 0).findViewById(R.id.all).performClick();
    FileUploadActivity a = next(files, FileUploadActivity.class);
    waitUntil(() -> status.equals(text(a, R.id.mStatus)));
    return a;
  }
}
