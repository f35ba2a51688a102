/*
 * Collects a seal-use application form and sends it to the server. Text fields are typed in, while
 * the seal and the "taken out" choice come back from ListActivity through onActivityResult; the
 * times come from a picker and the pictures from PictureSelector. On submit, each picture is
 * uploaded first, compressed on a worker thread when large, and mHandler gathers the returned
 * addresses into imgList and mImgSrcList. Only when every picture has an address does uploadMsg
 * send the form, and a successful reply resets the form and opens OrderInfoActivity. The attempt
 * counter ties upload replies to the submit that sent them.
 */
package com.raldafen.seal.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.Permission;
import com.luck.picture.lib.permissions.RxPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.romainpiel.shimmer.ShimmerButton;
import com.raldafen.seal.R;
import com.raldafen.seal.bean.Apply;
import com.raldafen.seal.bean.ResponseBean;
import com.raldafen.seal.bean.ResponseSealListBean;
import com.raldafen.seal.bean.SealBean;
import com.raldafen.seal.bean.Type;
import com.raldafen.seal.bean.TypeListBean;
import com.raldafen.seal.utils.L;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.ParseJson;
import com.raldafen.seal.utils.SharePreUtils;
import com.raldafen.seal.utils.ToastUtils;
import com.raldafen.seal.view.FullyGridLayoutManager;

import id.zelory.compressor.Compressor;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Form state lives in fields because it is shared between view listeners, worker threads, network
 * callbacks and the main-thread handler.
 */
public class ApplyActivity extends BaseActivity {
    /**
     * Form inputs; their text is copied into the m-prefixed strings only when submit is pressed.
     */
    private EditText Filename, Filecopies, UseTimes, UseStartTime, UseEndTime, UnitUser, outAddress, add_content, Sealname, isOut;
    /**
     * Row containers; tapping a row opens the same chooser as tapping its field.
     */
    private LinearLayout SealList, StartTime, EndTime, Out, Address;
    private GridImageAdapter adapter;
    private RecyclerView mRecyclerView;
    /**
     * Upper bound on pictures, given to the adapter; the album picker asks only for what is left
     * under it.
     */
    private int maxSelectNum = 30;
    /**
     * The picked media, shared by reference with the adapter through setList, the preview handler,
     * the upload loop and the completion check in mHandler.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private Toolbar toolbar;
    private String token;
    /**
     * Which field the time picker fills: 1 for start, 2 for end; set by getTimer just before the
     * picker shows.
     */
    private int selectType = 0;
    private TimePickerView pvTime;
    /**
     * SealId stays empty until a seal is chosen, and submit refuses while it is empty; isOUT
     * starts as "2", the id of the 否 choice in the Out list.
     */
    private String SealId = "", isOUT = "2";
    /**
     * Reused by both choosers and cleared before each fill, so one list never carries entries of
     * the other.
     */
    private List<Type> typeList = new ArrayList<>();
    private Intent intent;
    private Bundle bundle;
    /**
     * Snapshot of the fields taken at submit time; uploadMsg sends these values, not the live
     * field text.
     */
    private String mFilename, mFilecopies, mUseTimes, mUseStartTime, mUseEndTime, mUnitUser, moutAddress, madd_content;
    /**
     * Server addresses of uploaded pictures for the current attempt; its size is compared with
     * selectList to know when all uploads are done.
     */
    private List<String> imgList = new ArrayList<>();
    /**
     * The same addresses joined with commas, the form the Apply request carries.
     */
    private String mImgSrcList = "";
    // The number of the latest submit attempt; each upload reply carries the attempt it belongs to.
    private int attempt;
    private ShimmerButton btnNext;
    /**
     * The loading dialog of the latest request; it is closed through the CODE_HANLDER_DISS
     * message.
     */
    private QMUITipDialog tipDialog;
    /**
     * The picture-source popup, set to null once closed.
     */
    private PopupWindow pop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
        initView();
    }

    /**
     * 初始化控件，添加监听
     */
    private void initWidget() {
        //时间选择器
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                    // Values other than 1 and 2 leave both fields untouched.
                    switch (selectType) {
                        case 1:
                            UseStartTime.setText(getTime(date));
                            break;
                        case 2:
                            UseEndTime.setText(getTime(date));
                            break;
                        default:
                            break;
                    }
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).build();
        // Three pictures per row.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        // onAddPicClickListener is a field initializer, so it is already set when initWidget runs
        // from onCreate.
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        // The adapter holds the same list object, so later additions to selectList show after
        // notifyDataSetChanged.
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Guards against a click arriving while the list is empty.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    int mediaType = PictureMimeType.pictureToVideo(media.getPictureType());
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(ApplyActivity.this).externalPicturePreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(ApplyActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(ApplyActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });

        // The field and its row both open the seal list, which is fetched fresh from the server on
        // every tap.
        Sealname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSealList();
            }
        });
        SealList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSealList();
            }
        });
        // Start-time row and field both set selectType to 1.
        StartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTimer(1);
            }
        });
        UseStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTimer(1);
            }
        });
        // End-time row and field both set selectType to 2.
        EndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTimer(2);
            }
        });
        UseEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTimer(2);
            }
        });
        Out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fixed two-entry list whose ids "2" and "1" become isOUT; request code 2 routes
                // the choice to the matching branch of onActivityResult.
                typeList.clear();
                typeList.add(new Type("2", "否"));
                typeList.add(new Type("1", "是"));
                intent = new Intent(ApplyActivity.this, ListActivity.class);
                bundle = new Bundle();
                TypeListBean typeListBean = new TypeListBean("是否外带", typeList);
                bundle.putSerializable("typeList", typeListBean);
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
            }
        });
        //提交
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick comes from BaseActivity; when it reports true, the click is dropped.
                if (isFastClick()) {
                    return;
                }
                // Keeps the file sent for each picture at the same index as in selectList.
                final File[] files = new File[60];
                // Copies all fields now, so uploadMsg later sends what was on screen at this
                // moment.
                mFilename = Filename.getText().toString();
                mFilecopies = Filecopies.getText().toString();
                mUseTimes = UseTimes.getText().toString();
                mUseStartTime = UseStartTime.getText().toString();
                mUseEndTime = UseEndTime.getText().toString();
                mUnitUser = UnitUser.getText().toString();
                moutAddress = outAddress.getText().toString();
                madd_content = add_content.getText().toString();
                // Every field here must be non-empty, and a seal must be chosen; outAddress and
                // the out choice are not checked at this point.
                if (!(mFilename.equals("") || mFilecopies.equals("") || mUseTimes.equals("") || mUseStartTime.equals("") || mUseEndTime.equals("") || mUnitUser.equals("") || madd_content.equals("") || SealId.equals(""))) {
                    // Each attempt collects its upload addresses from empty, so a retry after a
                    // failed upload counts only its own replies.
                    imgList.clear();
                    mImgSrcList = "";
                    // The new attempt number is captured as a final local so that the worker
                    // thread and every upload callback tag their replies with it.
                    final int sent = ++attempt;
                    // With pictures, the form is sent only after the uploads; without them, it is
                    // sent at once with an empty mImgSrcList.
                    if (selectList.size() > 0) {
                        tipDialog = new QMUITipDialog.Builder(ApplyActivity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                .setTipWord("正在提交申请...")
                                .create();
                        tipDialog.show();

                        // Compressing many large pictures takes long, so it runs on a worker
                        // thread; the upload replies still reach the handler as code 3.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Replies are matched by count, not by position, so imgList holds
                                // addresses in the order the replies arrive.
                                for (int j = 0; j < selectList.size(); j++) {
                                    //大于200kb的图片先压缩再上传
                                    File file = new File(selectList.get(j).getPath());
                                    // Size is whole kilobytes, using integer division. For example,
                                    // 250000 bytes gives 244, which is compressed first, while 204800
                                    // bytes gives exactly 200, which is sent as is because the test
                                    // is strictly greater than 200. A picture that cannot be
                                    // compressed is sent as is.
                                    int size = (int) (file.length() / 1024);
                                    if (size > 200) {
                                        try {
                                            // Compressor writes a JPEG copy; the original file is
                                            // left in place.
                                            File compressedImageFile = new Compressor(ApplyActivity.this).setCompressFormat(Bitmap.CompressFormat.JPEG).compressToFile(file);
                                            Log.e("压缩后：", "" + (int) (compressedImageFile.length() / 1024));
                                            files[j] = compressedImageFile;
                                            uploadImg(compressedImageFile, sent);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // On a compression error the original file is recorded
                                            // and uploaded instead.
                                            files[j] = new File(selectList.get(j).getPath());
                                            uploadImg(new File(selectList.get(j).getPath()), sent);
                                        }
                                    } else {
                                        files[j] = new File(selectList.get(j).getPath());
                                        uploadImg(new File(selectList.get(j).getPath()), sent);
                                    }
                                }
                            }
                        }).start();
                    } else {
                        tipDialog = new QMUITipDialog.Builder(ApplyActivity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                .setTipWord("正在提交申请...")
                                .create();
                        tipDialog.show();
                        // No pictures, so mImgSrcList is still the empty string cleared above.
                        uploadMsg();
                    }
                } else {
                    // Any empty required field or a missing seal stops here, and nothing is sent.
                    ToastUtils.showToast(ApplyActivity.this, "请输入完整申请信息！");
                }

            }
        });
    }

    /**
     * Network callbacks run off the main thread. They hand their decoded beans to this handler,
     * which was created on the main thread, so all view and dialog work happens there. The codes
     * used are 1 for the seal list, 2 for the submit result, 3 for an image upload, 10 for a
     * failed request or a reply that is no bean, and CODE_HANLDER_DISS to close the loading
     * dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1 carries the seal list fetched by getSealList.
            if (msg.what == 1) {
                //成功获取服务端数据
                Bundle data = msg.getData();
                ResponseSealListBean result = (ResponseSealListBean) data.getSerializable("result");
                // A status code of 0 means success; any other code shows the server's description.
                if (result.getStatusCode() == 0) {
                    List<SealBean> list = result.getResult();
                    typeList.clear();
                    // Each seal becomes a Type whose id is the seal id as text and whose name is
                    // its storage name; request code 1 routes the pick back to onActivityResult.
                    if (list.size() > 0) {
                        for (SealBean sealBean : list) {
                            typeList.add(new Type("" + sealBean.getId(), sealBean.getStorageName()));
                        }
                        intent = new Intent(ApplyActivity.this, ListActivity.class);
                        bundle = new Bundle();
                        TypeListBean typeListBean = new TypeListBean("请选择印章", typeList);
                        bundle.putSerializable("typeList", typeListBean);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    } else {
                        // An empty list opens no chooser and only shows a message.
                        ToastUtils.showToast(ApplyActivity.this, "暂无印章，请联系管理员！");
                    }
                } else {
                    ToastUtils.showToast(ApplyActivity.this, result.getResultDesc());
                }
            }
            //提交申请单
            if (msg.what == 2) {
                Bundle data = msg.getData();
                ResponseBean result = (ResponseBean) data.getSerializable("result");
                // Code 2 carries the result of uploadMsg.
                if (result.getStatusCode() == 0) {
                    mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
                    // The form is reset before OrderInfoActivity opens, so returning here shows an
                    // empty form, with SealId and isOUT back at their initial values.
                    initUi();//重新初始化
                    Apply apply = new Apply();
                    // On success, the reply's result is read as a String and passed on as the lend
                    // order of the new Apply.
                    apply.setLendOrder((String) result.getResult());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("apply", apply);//需要传递到下一部的Apply对象实例
                    Intent intent = new Intent(ApplyActivity.this, OrderInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // On a rejected submit, the collected addresses are dropped so the next
                    // attempt starts from empty; the selected pictures and fields stay.
                    mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
                    ToastUtils.showToast(ApplyActivity.this, result.getResultDesc());
                    imgList.clear();//清空该次存储的所有图片地址
                    mImgSrcList = "";
                }
            }
            //上传图片到服务器; a reply of an earlier attempt, come late, is dropped
            if (msg.what == 3 && msg.arg1 == attempt) {
                //成功获取服务端数据
                Bundle data = msg.getData();
                // Code 3 is one picture's upload reply for the current attempt.
                ResponseBean result = (ResponseBean) data.getSerializable("result");
                if (result.getStatusCode() == 0) {
                    // The reply's result is read as the picture's server address.
                    String res = (String) result.getResult();
                    imgList.add(res);
                    mImgSrcList += res + ",";
                    // Submission waits until every selected image has a successful upload reply.
                    // For example, with 3 images the third reply brings the count to 3, strips the
                    // trailing comma and calls uploadMsg. A failed, undecodable or non-zero-status
                    // upload never adds an entry, so the form is not sent for that attempt; it
                    // closes the loading dialog with a message instead.
                    if (selectList.size() == imgList.size()) {
                        // Strips only the final comma; for example, "a,b," becomes "a,b".
                        mImgSrcList = mImgSrcList.substring(0, mImgSrcList.lastIndexOf(","));//去掉最后的逗号
                        Log.e("", "==mImgSrcList:" + mImgSrcList);
                        uploadMsg();
                    }
                } else {
                    // A rejected upload closes the dialog; later replies of the same attempt can
                    // still arrive, but the count can no longer reach the size of selectList.
                    mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
                    ToastUtils.showToast(ApplyActivity.this, result.getResultDesc());
                }
            }

            // Code 10 carries no attempt number, so any failure, including one from an earlier
            // attempt, closes the current dialog.
            if (msg.what == 10) {//连接超时
                mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
                ToastUtils.showToast(ApplyActivity.this, "连接超时");
            }
            // tipDialog is null when the only request so far was the seal list, which shows no
            // dialog.
            if (msg.what == CODE_HANLDER_DISS) {
                L.i("关闭提示：");
                if (null != tipDialog) {
                    tipDialog.dismiss();
                }
            }
        }
    };

    // 打开时间选择器
    private void getTimer(int type) {
        // Closes the soft keyboard a text field may have opened, so it does not stay up over the
        // picker.
        hideKeyBoard();
        selectType = type;
        pvTime.show();
    }

    /**
     * 获取印章列表
     */
    private void getSealList() {
        // The token comes from shared preferences and may be null if none is stored.
        OkHttpUtils.getInstance().SealList(token, "1", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the string is kept and passed to ParseJson.
                String json = response.body().string();
                Log.e("", "成功:" + json);
                Gson gson = new Gson();
                // When ParseJson.getReply returns null, the reply is treated as a failure, with
                // the raw JSON as the exception message, and the handler gets code 10.
                ResponseSealListBean result = ParseJson.getReply(gson, response, json, ResponseSealListBean.class);
                if (result == null) {
                    onFailure(call, new IOException(json));
                    return;
                }
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", result);
                message.what = 1;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    //  时间转字符串
    @SuppressLint("SimpleDateFormat")
    private String getTime(Date date) {
        // The picker fills this text, so both time fields hold date and time in this 24-hour
        // pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    //  隐藏键盘
    private void hideKeyBoard() {
        // Hides the keyboard from the window's decor view, whichever field has focus.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Binds every view before initWidget, which attaches listeners to them and would fail on
     * unbound fields.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(this, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView = findViewById(R.id.recycler);
        token = SharePreUtils.getString(this, "token", null);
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
        SealList = findViewById(R.id.SealList);
        StartTime = findViewById(R.id.StartTime);
        EndTime = findViewById(R.id.EndTime);
        Out = findViewById(R.id.Out);
        Address = findViewById(R.id.Address);
        btnNext = findViewById(R.id.btnNext);
        initWidget();
    }

    /**
     * 初始化界面，清除缓存
     */
    private void initUi() {
        // Clears the form after a successful submit so that returning to this screen shows no old
        // data.
        mRecyclerView.setItemViewCacheSize(0);
        selectList.clear();
        adapter.notifyDataSetChanged();
        imgList.clear();
        mImgSrcList = "";
        Filename.setText("");
        Filecopies.setText("");
        UseTimes.setText("");
        UnitUser.setText("");
        outAddress.setText("");
        add_content.setText("");
        // The out-choice text, SealId, isOUT and the hidden address row are reset together so that
        // they stay consistent.
        isOut.setText("");
        UseStartTime.setText("");
        UseEndTime.setText("");
        Sealname.setText("");
        SealId = "";
        isOUT = "2";
        Address.setVisibility(View.GONE);
    }

    /**
     * Opening a picture source first asks for storage write permission; the popup shows only if it
     * is granted.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {

            RxPermissions rxPermissions = new RxPermissions(ApplyActivity.this);
            rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) {
                            if (permission.granted) {
                                // 用户已经同意该权限
                                showPop();
                            } else {
                                // 用户拒绝了该权限
                                Toast.makeText(ApplyActivity.this, "拒绝", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        }
    };

    /**
     * 查看相册
     */
    private void showAlbum() {
        // Opens the gallery with the full maxSelectNum cap, one-to-one cropping and compression,
        // and returns through CHOOSE_REQUEST.
        PictureSelector.create(ApplyActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 放大效果 默认true
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .rotateEnabled(false) // 裁剪是否可旋转图片
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * Code for closing the loading dialog; its value is kept apart from the codes 1, 2, 3 and 10.
     */
    private final static int CODE_HANLDER_DISS = 203;

    private void showPop() {
        // Bottom sheet offering album, camera or cancel.
        View bottomView = View.inflate(this, R.layout.layout_bottom_dialog, null);
        TextView mAlbum = bottomView.findViewById(R.id.tv_album);
        TextView mCamera = bottomView.findViewById(R.id.tv_camera);
        TextView mCancle = bottomView.findViewById(R.id.tv_cancel);
        pop = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // Dims the screen to half opacity while the popup is shown; the dismiss listener restores
        // full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        //设置动画
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        //在底部显示
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Camera and album both return through CHOOSE_REQUEST; cancel matches no case and only
        // closes the popup.
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_camera:
                        PictureSelector.create(ApplyActivity.this)
                                .openCamera(PictureMimeType.ofImage()).forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                    case R.id.tv_album:
                        //选择相册
                        PictureSelector.create(ApplyActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(maxSelectNum - selectList.size())
                                .minSelectNum(1)// 最小选择数量
                                .imageSpanCount(4)// 每行显示个数
                                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.SINGLE
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                }

                closePopupWindow();
            }
        };

        mAlbum.setOnClickListener(itemsOnClick);
        mCamera.setOnClickListener(itemsOnClick);
        mCancle.setOnClickListener(itemsOnClick);
    }

    /**
     * 关闭popupWindow
     */
    public void closePopupWindow() {
        // Clearing pop after dismissing makes a second call do nothing.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                // New picks are appended, so repeated picks add up in the grid.
                selectList.addAll(localMediaList);
                adapter.setList(selectList);
                adapter.notifyDataSetChanged();
            }
            // The seal chooser returns a Type; its id is what the Apply request sends as the seal.
            if (requestCode == 1) {//选择印章
                Bundle bundle = data.getExtras();
                Type selectType = (Type) bundle.getSerializable("type");
                Sealname.setText(selectType.getName());
                SealId = selectType.getId();
            }
            if (requestCode == 2) {//选择是否外带
                Bundle bundle = data.getExtras();
                Type selectType = (Type) bundle.getSerializable("type");
                isOut.setText(selectType.getName());
                isOUT = selectType.getId();
                // Only "1" shows the address row; any other id hides it.
                if (isOUT.equals("1")) {
                    Address.setVisibility(View.VISIBLE);
                } else {
                    Address.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sends one file and tags its reply with the attempt number sent, so mHandler can drop replies
     * of older attempts.
     */
    private void uploadImg(File Fileimg, final int sent) {
        try {
            OkHttpUtils.getInstance().uploadImage(Fileimg, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("", "失败:" + e.getMessage());
                    // Failures are not tagged with the attempt, unlike successful replies.
                    mHandler.sendEmptyMessage(10);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String json = response.body().string();
                    Log.e("", "成功:" + json);
                    Gson gson = new Gson();
                    ResponseBean result = ParseJson.getReply(gson, response, json, ResponseBean.class);
                    if (result == null) {
                        onFailure(call, new IOException(json));
                        return;
                    }
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result", result);
                    message.what = 3;
                    message.arg1 = sent;
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            });
        } catch (IOException e) {
            // If the upload cannot be started, the handler gets code 10 as for a failed request.
            e.printStackTrace();
            mHandler.sendEmptyMessage(10);
        }

    }

    //上传申请信息到服务器
    private void uploadMsg() {
        // Sends the snapshot strings, the chosen seal, isOUT and the joined picture addresses in
        // the order OkHttpUtils.Apply takes them.
        OkHttpUtils.getInstance().Apply(token, mFilename, mFilecopies, mUseTimes, madd_content, SealId, mUseStartTime, mUseEndTime, moutAddress, mUnitUser, isOUT, mImgSrcList, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.e("", "成功:" + json);
                Gson gson = new Gson();
                ResponseBean result = ParseJson.getReply(gson, response, json, ResponseBean.class);
                if (result == null) {
                    onFailure(call, new IOException(json));
                    return;
                }
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", result);
                // Code 2 routes the decoded reply to the submit branch of mHandler.
                message.what = 2;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

}
