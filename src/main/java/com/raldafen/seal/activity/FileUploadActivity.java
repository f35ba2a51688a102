/*
 * Shows one lend order fetched from the server and lets the user pick pictures and archive them to
 * that order. The order id comes from the Serializable "apply" extra and the token from shared
 * preferences; every request goes through OkHttpUtils, whose callbacks post their results to
 * mHandler as Messages. The handler updates the views on the main thread and drives the next step.
 * Pressing the upload button uploads each picture in selectList. The returned paths are gathered
 * into fileList and mImgSrcList, then submitted in one archive request, after which the order is
 * fetched again. selectList, fileList, mImgSrcList and attempt are shared by the click handler, a
 * worker thread and mHandler.
 */
package com.raldafen.seal.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.Permission;
import com.luck.picture.lib.permissions.RxPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.squareup.picasso.Picasso;
import com.raldafen.seal.R;
import com.raldafen.seal.adapter.ContractProcessAdapter;
import com.raldafen.seal.adapter.ListImageAdapter;
import com.raldafen.seal.bean.Apply;
import com.raldafen.seal.bean.ContractProcessBean;
import com.raldafen.seal.bean.ImgSource;
import com.raldafen.seal.bean.LendOrderInfo;
import com.raldafen.seal.bean.ResponseBean;
import com.raldafen.seal.bean.ResponseOrderBean;
import com.raldafen.seal.utils.L;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.ParseJson;
import com.raldafen.seal.utils.SharePreUtils;
import com.raldafen.seal.utils.ToastUtils;
import com.raldafen.seal.view.FullyGridLayoutManager;
import com.raldafen.seal.view.MyListView;

import id.zelory.compressor.Compressor;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Implements View.OnClickListener so that onClick can serve btnUpload, the only view that
 * registers this activity as its listener.
 */
public class FileUploadActivity extends BaseActivity implements View.OnClickListener{
    private Toolbar toolbar;

    private EditText Filename;
    private EditText Filecopies;
    private EditText UseTimes;
    private EditText UseStartTime;
    private EditText UseEndTime;
    private EditText UnitUser;
    private EditText outAddress;
    private EditText isOut;
    private EditText add_content;
    private EditText Sealname;
    private ImageView mIcon_jd;
    private TextView TitleName;
    private TextView OrderId;
    private TextView mStatus;

    private String token;

    private Apply apply;
    private Bundle bundle;
    private Intent intent;

    /**
     * URLs of the order's own images, refilled by UpdateData on every fetch and shown through
     * imageListAdapter, which holds this same list instance.
     */
    private List<String> imgList = new ArrayList<>();
    /**
     * Has two roles: during an archive attempt it collects the paths returned by the uploads, and
     * on an archived order it holds the archived image URLs shown by imageListAdapter1. During an
     * attempt, its size reaching selectList's size is what triggers the submit.
     */
    private List<String> fileList = new ArrayList<>();
    // The number of the latest archive attempt; each upload reply carries the attempt it belongs to.
    private int attempt;
    private Button btnUpload;
    private MyListView mimageList;
    private MyListView archiveImgList;
    private String url;
    private ListImageAdapter imageListAdapter;
    private ListImageAdapter imageListAdapter1;

    /**
     * Cap on the total number of picked pictures. The album picker allows maxSelectNum minus
     * selectList.size() more, so with 12 already picked it offers 18.
     */
    private int maxSelectNum = 30;
    /**
     * Pictures picked so far. onActivityResult appends to it, and the grid adapter shares this
     * same instance.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecyclerView rvMyRecycler;
    private GridImageAdapter adapter;
    private PopupWindow pop;
    private View view = null;

    List<ContractProcessBean.DataBean> dataBeanList = new ArrayList<>();
    ContractProcessAdapter contractProcessAdapter;
    private LendOrderInfo orderInfo;
    private QMUITipDialog tipDialog;
    private boolean isPrepared;
    private static final int CODE_HANLDER_DISS = 0x0cb;

    private LinearLayout fileUpload;
    private LinearLayout FileCount;
    private LinearLayout SealTime;
    private LinearLayout Uint;
    private LinearLayout OutAddress;
    private LinearLayout Start;
    private LinearLayout End;
    private LinearLayout ApplyMes;
    private LinearLayout Images;
    private LinearLayout ArchiveImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before onResume, which starts the first fetch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_upload);

        // Defaults to null when no token is stored; the value is passed unchanged to every
        // request.
        token = SharePreUtils.getString(this, "token", null);

        // The starting Intent must carry extras holding a Serializable Apply under "apply". Its
        // getLendOrder() names the order for both the fetch and the archive submit.
        apply = (Apply) getIntent().getExtras().getSerializable("apply");
        // The views and adapters must exist before the first fetch in onResume reaches UpdateData,
        // which writes to them.
        initView();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fileUpload = findViewById(R.id.fileUpload);
        FileCount = findViewById(R.id.FileCount);
        SealTime = findViewById(R.id.SealTime);
        Uint = findViewById(R.id.Uint);
        OutAddress = findViewById(R.id.OutAddress);
        Start = findViewById(R.id.Start);
        End = findViewById(R.id.End);
        ApplyMes = findViewById(R.id.ApplyMes);
        Images = findViewById(R.id.Images);
        OrderId = findViewById(R.id.OrderId);
        TitleName = findViewById(R.id.TitleName);
        mStatus = findViewById(R.id.mStatus);
        mIcon_jd = findViewById(R.id.mIcon_jd);
        Filename = findViewById(R.id.Filename);
        Filecopies = findViewById(R.id.Filecopies);
        UseTimes = findViewById(R.id.UseTimes);
        UnitUser = findViewById(R.id.UnitUser);
        outAddress = findViewById(R.id.outAddress);
        add_content = findViewById(R.id.add_content);
        isOut = findViewById(R.id.isOut);
        UseStartTime = findViewById(R.id.UseStartTime);
        UseEndTime = findViewById(R.id.UseEndTime);
        Sealname = findViewById(R.id.Sealname);
        ArchiveImg = findViewById(R.id.ArchiveImg);

        btnUpload = (Button) findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);

        // Lays out the picked pictures three to a row, scrolling vertically.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(FileUploadActivity.this, 3, GridLayoutManager
                .VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);

        // onAddPicClickListener is an instance field initializer, so it is already set when
        // onCreate runs. The adapter calls it when the add tile is tapped.
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        // The adapter gets the same list instance, so additions in onActivityResult show up after
        // notifyDataSetChanged.
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {

                // position indexes selectList, so an empty list means there is nothing to preview.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    // Only the three cases below open a preview; any other media type does
                    // nothing.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(FileUploadActivity.this).externalPicturePreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(FileUploadActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(FileUploadActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });

        // Both list adapters wrap lists that are later cleared and refilled in place, so
        // notifyDataSetChanged is enough to refresh them.
        imageListAdapter = new ListImageAdapter(this, imgList);
        mimageList = (MyListView) findViewById(R.id.imageList);
        mimageList.setAdapter(imageListAdapter);

        imageListAdapter1 = new ListImageAdapter(this, fileList);
        archiveImgList = (MyListView) findViewById(R.id.archiveImgList);
        archiveImgList.setAdapter(imageListAdapter1);
    }

    private void getFileInfo() {
        // Uses the order id from the "apply" extra; the reply is handled as message code 1.
        OkHttpUtils.getInstance().GetLendOrderInfo(token, apply.getLendOrder(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into res, which is logged and parsed, and becomes the
                // failure message if it is no bean.
                String res = response.body().string();
                Log.e("", "成功:" + res);
                ResponseOrderBean responseBean = ParseJson.getReply(new Gson(), response, res, ResponseOrderBean.class);
                // A null from ParseJson.getReply is routed through onFailure, so the user sees the
                // same toast as for a lost connection.
                if (responseBean == null) {
                    onFailure(call, new IOException(res));
                    return;
                }
                // The bean travels in a Bundle under "result", because this callback cannot touch
                // the views directly.
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", responseBean);
                message.what = 1;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Loads url into mIcon_jd only when it is set and not empty; otherwise the image view keeps
     * what it had.
     */
    private void showFace() {
        if (url != null && !url.equals("")) {
            Picasso.with(this).load(url).into(mIcon_jd);
        }
    }

    /**
     * Network callbacks run off the main thread, so every result is posted here as a Message. This
     * Handler is created with the activity on the main thread, so the view updates below run on
     * the UI thread. Codes: 1 is order info, 2 is the archive submit result, 3 is one image
     * upload, 10 is a connection failure or a reply that is no bean (it also dismisses the loading
     * dialog), and CODE_HANLDER_DISS dismisses the loading dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ResponseOrderBean responseBean = (ResponseOrderBean) msg.getData().getSerializable("result");
                // A status of 0 stores the order and redraws the page. Any other status leaves the
                // previous content and toasts the server's description.
                if (responseBean.getStatusCode() == 0) {
                    orderInfo = responseBean.getResult();
                    UpdateData();
                } else {
                    ToastUtils.showToast(FileUploadActivity.this, responseBean.getResultDesc());
                }
            }
            // On success the dialog is dismissed and the order is fetched again, so the page shows
            // the archived state. On failure the dialog is dismissed too, and both lists and
            // mImgSrcList are reset, so the next attempt starts accumulating from empty.
            if (msg.what == 2) {
                ResponseBean responseBean = (ResponseBean) msg.getData().getSerializable("result");
                if (responseBean.getStatusCode() == 0) {
                    // The dismissal is queued as its own message rather than done inline, so the
                    // dialog closes when that message is handled. The refetch then reaches
                    // UpdateData with archive 1, which hides the upload area and shows the
                    // archived images.
                    mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
                    getFileInfo();
                } else {
                    mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
                    ToastUtils.showToast(FileUploadActivity.this, responseBean.getResultDesc());
                    imgList.clear();
                    imageListAdapter.notifyDataSetChanged();
                    fileList.clear();
                    mImgSrcList = "";
                }
            }

            // Each successful upload adds its returned path to fileList and to mImgSrcList with a
            // trailing comma. Only when fileList reaches the size of selectList is the last comma
            // cut off and the archive submitted. For example, "a" then "b" builds "a,b,", which is
            // sent as "a,b". Responses arrive in completion order, not selection order. A non-zero
            // status dismisses the dialog with the server's message. A reply of an earlier attempt,
            // come late, is dropped.
            if (msg.what == 3 && msg.arg1 == attempt) {
                ResponseBean responseBean = (ResponseBean) msg.getData().getSerializable("result");
                if (responseBean.getStatusCode() == 0) {
                    // The upload reply's result is cast to a String, so the server must return the
                    // stored path there.
                    String img = (String) responseBean.getResult();
                    fileList.add(img);
                    mImgSrcList += img + ",";
                    // 所有图片都上传完成后提交归档
                    if (selectList.size() == fileList.size()) {
                        mImgSrcList = mImgSrcList.substring(0, mImgSrcList.lastIndexOf(","));
                        Log.e("", "==mImgSrcList:" + mImgSrcList);
                        uploadMsg();
                    }
                } else {
                    // This path is never added, so fileList stays short of selectList for this
                    // attempt and the submit never fires. A new press starts a fresh attempt,
                    // whose number makes any late replies of this one fall through.
                    mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
                    ToastUtils.showToast(FileUploadActivity.this, responseBean.getResultDesc());
                }
            }
            // Failures from any request, including a reply that could not be parsed, post this
            // code and get the same toast.
            if (msg.what == 10) {
                mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
                ToastUtils.showToast(FileUploadActivity.this, "连接超时");
            }
            if (msg.what == CODE_HANLDER_DISS) {
                L.i("关闭提示：");
                // tipDialog exists only after the first upload press, but a failed fetch also
                // posts this code, so the null check keeps that case from failing.
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            }
        }

    };

    /**
     * This runs after every fetch, including the one from onResume, so the lists are cleared
     * before refilling. Without that, entries would be repeated. fileList is cleared only when it
     * is refilled with the archived images, so upload paths gathered so far survive a fetch.
     */
    private void UpdateData() {
        // imgList is cleared here and refilled at the end of this method from getLendOrderImgSou.
        dataBeanList.clear();
        imgList.clear();

        // 1 means archived and 2 not archived; any other value leaves the status text and the
        // section visibility as they were.
        switch (orderInfo.getArchive()){
            case 1:
                mStatus.setText("已归档");
                mStatus.setTextColor(getResources().getColor(R.color.c_pass));
                fileUpload.setVisibility(View.GONE);
                btnUpload.setVisibility(View.GONE);
                ArchiveImg.setVisibility(View.VISIBLE);
                // The archived URLs replace whatever the list held, so a refetch after a submit
                // shows the server's copy rather than the paths gathered during the upload.
                fileList.clear();
                for (ImgSource imgSource : orderInfo.getArchiveImgs()){
                    fileList.add(imgSource.getImgUrl());
                }
                imageListAdapter1.notifyDataSetChanged();
                break;
            case 2:
                mStatus.setText("未归档");
                mStatus.setTextColor(getResources().getColor(R.color.c_cx));
                ArchiveImg.setVisibility(View.GONE);
                break;
        }

        OrderId.setText(orderInfo.getLendOrder());
        TitleName.setText(orderInfo.getEmployName());
        Filename.setText(orderInfo.getFileName());
        // The row is hidden when the count is 0 or less, yet its text is still filled either way.
        if (orderInfo.getFileCount()>0) {
            FileCount.setVisibility(View.VISIBLE);
            Filecopies.setText("" + orderInfo.getFileCount());
        }else {
            FileCount.setVisibility(View.GONE);
            Filecopies.setText("" + orderInfo.getFileCount());
        }
        if (orderInfo.getEmployCount() > 0){
            SealTime.setVisibility(View.VISIBLE);
            UseTimes.setText(""+orderInfo.getEmployCount());
        }else {
            SealTime.setVisibility(View.GONE);
        }

        // The address row is hidden for both null and empty text. The merchant, description and
        // time rows below are hidden only for null, so an empty string still shows an empty row.
        if (orderInfo.getEmployAddress() != null && !orderInfo.getEmployAddress().equals("")){
            OutAddress.setVisibility(View.VISIBLE);
            outAddress.setText(orderInfo.getEmployAddress());
        }else {
            OutAddress.setVisibility(View.GONE);
        }
        if (orderInfo.getEmployMerchants() != null){
            Uint.setVisibility(View.VISIBLE);
            UnitUser.setText(orderInfo.getEmployMerchants());
        }else {
            Uint.setVisibility(View.GONE);
        }
        if (orderInfo.getEmployDesc() != null){
            ApplyMes.setVisibility(View.VISIBLE);
            add_content.setText(orderInfo.getEmployDesc());
        }else {
            ApplyMes.setVisibility(View.GONE);
        }
        // Only 1 shows as yes; every other value shows as no.
        if (orderInfo.getIsGo() == 1) {
            isOut.setText("是");
        } else {
            isOut.setText("否");
        }

        if (orderInfo.getEmployBeginTime() != null){
            Start.setVisibility(View.VISIBLE);
            UseStartTime.setText(orderInfo.getEmployBeginTime());
        }else {
            Start.setVisibility(View.GONE);
        }
        if (orderInfo.getEmployEndTime() != null){
            End.setVisibility(View.VISIBLE);
            UseEndTime.setText(orderInfo.getEmployEndTime());
        }else {
            End.setVisibility(View.GONE);
        }


        Sealname.setText(orderInfo.getStorageName());

        for (ImgSource imgSource : orderInfo.getLendOrderImgSou()) {
            imgList.add(imgSource.getImgUrl());
        }
        imageListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // Each return to the foreground fetches the order again, including the return from the
        // picture selector or camera. UpdateData clears its lists first, so repeated fetches do
        // not stack entries.
        super.onResume();
        getFileInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUpload:
                // When isFastClick() reports true the press is dropped, so a double tap does not
                // start two attempts.
                if (isFastClick()) {
                    return;
                }

                File[] files = new File[60];
                if (selectList.size() > 0) {
                    // Each attempt collects its upload paths from empty.
                    fileList.clear();
                    mImgSrcList = "";
                    // The counter is bumped on the main thread before the worker starts. The final
                    // copy is what the worker and each upload callback carry, so replies can be
                    // matched to this attempt.
                    final int sent = ++attempt;
                    // The dialog stays up until a CODE_HANLDER_DISS message after the archive
                    // submit, or after a failed or refused upload or submit.
                    tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("正在归档...").create();
                    // The dialog is created and shown on the main thread, before any upload reply
                    // can try to dismiss it.
                    tipDialog.show();
                    // One upload request is started per selected image, all without waiting. Their
                    // responses come back independently through message 3. Compressing many large
                    // pictures takes long, so the loop runs on a worker thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The loop reads selectList from the worker thread while the handler
                            // may already be processing replies of earlier images.
                            for (int i = 0; i < selectList.size(); i++) {
                                File file = new File(selectList.get(i).getPath());
                                // The size is whole kilobytes from integer division. 205,823 bytes
                                // gives 200 and is sent as is, while 205,824 bytes gives 201 and is
                                // compressed to JPEG first. A picture that cannot be compressed is
                                // sent as is.
                                int file_size = (int) (file.length() / 1024);
                                // 大于200KB的图片先压缩再上传
                                if (file_size > 200) {
                                    try {
                                        // compressToFile returns a new JPEG file, and that file is
                                        // uploaded in place of the picked one.
                                        File f = new Compressor(FileUploadActivity.this)
                                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                .compressToFile(file);
                                        int file_size1 = (int) (f.length() / 1024);
                                        Log.e("压缩后：", file_size1 + "");
                                        files[i] = f;
                                        uploadImg(f, sent);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        files[i] = new File(selectList.get(i).getPath());
                                        uploadImg(new File(selectList.get(i).getPath()), sent);
                                    }
                                } else {
                                    files[i] = new File(selectList.get(i).getPath());
                                    uploadImg(new File(selectList.get(i).getPath()), sent);
                                }
                            }
                        }
                    }).start();

                } else {
                    ToastUtils.showToast(FileUploadActivity.this, "请选择归档图片！");
                }

                break;
        }
    }

    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter
            .onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Asks for storage write access before opening the chooser; requestEach emits one
            // Permission for the single permission requested.
            RxPermissions rxPermissions = new RxPermissions(FileUploadActivity.this);
            rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) {
                            // Granted opens the album/camera/cancel popup; denied shows a short
                            // toast and nothing else.
                            if (permission.granted) {
                                showPop();
                            } else {
                                Toast.makeText(FileUploadActivity.this, "拒绝", Toast
                                        .LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    };

    /**
     * Builds a bottom popup with album, camera and cancel entries, and dims the window to half
     * opacity while it is shown. poponDismissListener restores full opacity on any dismissal,
     * whether by a button or by a touch outside.
     */
    private void showPop() {
        View view = View.inflate(this, R.layout.layout_bottom_dialog, null);
        TextView btn_album = view.findViewById(R.id.tv_album);
        TextView btn_camera = view.findViewById(R.id.tv_camera);
        TextView btn_cancel = view.findViewById(R.id.tv_cancel);
        // 创建弹出窗口  
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);// 设置外部可触摸
        pop.setFocusable(true);// 设置弹出窗口可获取焦点

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dimming is done on the activity window's own attributes, so it stays until the dismiss
        // listener resets alpha to 1.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        // 添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度  
        pop.setOnDismissListener(new poponDismissListener());

        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_album:
                        // Limits the album to the remaining room: with 30 as the cap and 25
                        // already picked, at most 5 more can be chosen, and at least 1.
                        PictureSelector.create(FileUploadActivity.this).openGallery(PictureMimeType
                                .ofImage()) // 图片
                                .maxSelectNum(maxSelectNum - selectList.size())// 最大图片选择数量
                                .minSelectNum(1)// 最小选择数量
                                .imageSpanCount(4)// 每行显示个数
                                .selectionMode(PictureConfig.MULTIPLE)// 多选
                                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code

                        break;
                    case R.id.tv_camera:
                        // The camera returns with the same request code, so onActivityResult
                        // handles its picture the same way as an album pick.
                        PictureSelector.create(FileUploadActivity.this)
                                .openCamera(PictureMimeType.ofImage())
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                    case R.id.tv_cancel:
                        break;
                }
                // Every choice closes the popup, cancel included, and the dismissal brings the
                // window's opacity back.
                closePopupWindow();
            }
        };

        btn_album.setOnClickListener(listener);
        btn_camera.setOnClickListener(listener);
        btn_cancel.setOnClickListener(listener);

    }

    /**
     * Dismisses only a popup that is showing, then drops the reference, so a second call does
     * nothing.
     */
    public void closePopupWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    /**  
     * 弹出窗口关闭的事件，将背景透明度改回来  
     */  
    class poponDismissListener implements PopupWindow.OnDismissListener{

        @Override
        public void onDismiss() {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1f;
            getWindow().setAttributes(params);
        }
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            selectList.addAll(result);

            // setList gets the same selectList instance again; notifyDataSetChanged is what
            // redraws the grid.
            adapter.setList(selectList);
            adapter.notifyDataSetChanged();
        }
    }

    private void getUserImg() {
        // Fetches with the stored token; failures post code 10 and a parsed reply is posted as
        // code 11.
        OkHttpUtils.getInstance().GetFaceImg(token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.e("", "成功:" + res);
                ResponseBean responseBean = ParseJson.getReply(new Gson(), response, res, ResponseBean.class);
                if (responseBean == null) {
                    onFailure(call, new IOException(res));
                    return;
                }
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", responseBean);
                message.what = 11;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * An IOException from building the request and a network failure are logged and posted to
     * the handler as code 10, like a reply that is no bean.
     */
    private void uploadImg(File file, final int sent) {
        // Called on the worker thread started in onClick. sent is copied into arg1 of the reply
        // message so the handler can match the reply to the current attempt.
        try {
            OkHttpUtils.getInstance().uploadImage(file, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("", "失败:" + e.getMessage());
                    mHandler.sendEmptyMessage(10);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = response.body().string();
                    Log.e("", "成功:" + res);
                    // The same parsing rule as the other requests applies: a null bean is routed
                    // through onFailure, and so to code 10.
                    ResponseBean responseBean = ParseJson.getReply(new Gson(), response, res, ResponseBean.class);
                    if (responseBean == null) {
                        onFailure(call, new IOException(res));
                        return;
                    }
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result", responseBean);
                    message.what = 3;
                    message.arg1 = sent;
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(10);
        }
    }

    /**
     * Comma-joined upload paths built in handler case 3. It is reset to empty at each new attempt
     * and after a refused submit, and read by uploadMsg.
     */
    private String mImgSrcList = "";

    /**
     * Submits the order id with the joined paths; the reply comes back as code 2 and failures as
     * code 10. Its only caller is handler case 3 on the main thread, once replies for every picked
     * picture have arrived.
     */
    private void uploadMsg() {
        OkHttpUtils.getInstance().ArchiveUpload(token, apply.getLendOrder(), mImgSrcList, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.e("", "成功:" + res);
                ResponseBean responseBean = ParseJson.getReply(new Gson(), response, res, ResponseBean.class);
                if (responseBean == null) {
                    onFailure(call, new IOException(res));
                    return;
                }
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", responseBean);
                message.what = 2;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

}
