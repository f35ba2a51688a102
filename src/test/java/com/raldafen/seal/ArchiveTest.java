package com.raldafen.seal;

import static com.raldafen.seal.ApplyTest.clickLater;
import static com.raldafen.seal.ApplyTest.fragment;
import static com.raldafen.seal.ApplyTest.waitForStart;
import static com.raldafen.seal.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.ListView;
import com.google.gson.*;
import com.luck.picture.lib.photoview.PhotoView;
import com.raldafen.seal.activity.*;
import com.raldafen.seal.fragment.*;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import okhttp3.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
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
    for (int i = 0; i < 6; i++) approvedOrder("分页" + i);
    post("lendOrder/archiveImgs", token, "lendOrder", approvedOrder("已归档行"), "archiveImgs", "x.png");
    FragmentActivity a = Robolectric.buildActivity(FileActivity.class).setup().get();
    FileaFragment todo = (FileaFragment) fragment(a, FileaFragment.class);
    RecyclerView rv = todo.getView().findViewById(R.id.recyclerView);
    waitUntil(() -> rv.getAdapter().getItemCount() == 5);
    RefreshLayout layout = todo.getView().findViewById(R.id.refreshLayout);
    todo.onLoadmore(layout);
    waitUntil(() -> rv.getAdapter().getItemCount() > 5);
    todo.onRefresh(layout);
    waitUntil(() -> rv.getAdapter().getItemCount() == 5);
    assertEquals("分页5", firstRowName(todo.getView()));
    assertEquals("已归档行", firstRowName(fragment(a, FilebFragment.class).getView()));
  }

  @Test
  public void uploadArchivePhotosThenViewThemFullSize() throws Exception {
    approvedOrder("待归档");
    FileUploadActivity a = open(Robolectric.buildActivity(FileActivity.class).setup().get(), FileaFragment.class, "未归档");
    assertEquals(View.VISIBLE, a.findViewById(R.id.End).getVisibility()); // an end time without a start time
    clickLater(a.findViewById(R.id.btnUpload));
    TestSupport.waitForToast("请选择归档图片！");
    ApplyTest.pickPhoto(a, a.getWindow().getDecorView());
    clickLater(a.findViewById(R.id.btnUpload));
    waitUntil(() -> "已归档".equals(ApplyTest.text(a, R.id.mStatus)));
    assertEquals(View.GONE, a.findViewById(R.id.btnUpload).getVisibility());
    FragmentActivity files = Robolectric.buildActivity(FileActivity.class).setup().get();
    assertNotEquals("待归档", firstRowName(fragment(files, FileaFragment.class).getView()));
    assertEquals("待归档", firstRowName(fragment(files, FilebFragment.class).getView()));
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
  private static FileUploadActivity open(FragmentActivity files, Class<?> tab, String status) throws Exception {
    View list = fragment(files, tab).getView();
    waitUntil(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount() > 0);
    ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.all).performClick();
    Intent i = waitForStart(files, FileUploadActivity.class);
    FileUploadActivity a = Robolectric.buildActivity(FileUploadActivity.class, i).setup().get();
    waitUntil(() -> status.equals(ApplyTest.text(a, R.id.mStatus)));
    return a;
  }

  private static String firstRowName(View list) throws Exception {
    RecyclerView rv = list.findViewById(R.id.recyclerView);
    waitUntil(() -> rv.getChildCount() > 0);
    return ApplyTest.text(rv.getChildAt(0), R.id.tvFilename);
  }

  /** A seal order of the applicant, approved by the seeded approver, made through the server's API. */
  private String approvedOrder(String fileName) throws Exception {
    String order = post("lendOrder/insert", token, "fileName", fileName, "fileCount", "1", "employCount", "1",
        "employDesc", "归档", "storageId", "1", "employEndTime", "2025-02-01 18:00:00").get("result").getAsString();
    String approver = post("loginPassword", null, "mobile", TestSupport.APPROVER, "password", TestSupport.PASSWORD)
        .getAsJsonObject("result").get("token").getAsString();
    post("lendOrder/tongGuoSH", approver, "lendOrder", order);
    return order;
  }

  private static JsonObject post(String path, String token, String... kv) throws Exception {
    FormBody.Builder form = new FormBody.Builder();
    for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
    Request.Builder r = new Request.Builder().url(TestSupport.server().url() + "fourth-api/" + path).post(form.build());
    try (Response res = new OkHttpClient().newCall((token == null ? r : r.header("token", token)).build()).execute()) {
      JsonObject o = new JsonParser().parse(res.body().string()).getAsJsonObject();
      assertEquals(o.toString(), 0, o.get("statusCode").getAsInt());
      return o;
    }
  }
}
