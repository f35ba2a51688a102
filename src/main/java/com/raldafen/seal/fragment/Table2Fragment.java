/*
 * Runs a form for asking to use a seal: the user picks a file type from a server list, sets start
 * and end times, chooses the out option and adds pictures before submitting. On submit, each
 * picture is compressed when large and uploaded one by one on a worker thread. Every upload reply
 * is posted to mHandler on the main thread, which gathers the returned paths into a comma list and
 * calls uploadMsg once it holds one path per selected picture. A successful submit clears the form
 * and opens OrderInfoActivity with the order number from the reply. The shared state (selectList,
 * imgList, mImgSrcList, attempt and tipDialog) is changed by the handler on the main thread, while
 * the worker thread only reads selectList.
 */
package com.raldafen.seal.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.Permission;
import com.luck.picture.lib.permissions.RxPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.romainpiel.shimmer.ShimmerButton;
import com.raldafen.seal.R;
import com.raldafen.seal.activity.GridImageAdapter;
import com.raldafen.seal.activity.ListActivity;
import com.raldafen.seal.activity.OrderInfoActivity;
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
import okhttp3.Callback;
import okhttp3.Response;

public class Table2Fragment extends BaseFragment{

    /**
     * Form inputs; their text is copied into the m-prefixed strings only when the submit button is
     * pressed.
     */
    private EditText Filename,Filecopies,add_content;
    private EditText outAddress,Sealname,UnitUser,UseStartTime,UseEndTime,UseTimes,isOut;
    /**
     * Snapshots of the inputs taken at submit time; uploadMsg sends these strings instead of
     * reading the views, so it can run later, from the handler, after the uploads finish.
     */
    private String mFilename,mFilecopies,madd_content,moutAddress,mUnitUser,mUseStartTime,mUseEndTime,mUseTimes;
    private LinearLayout Out;
    private LinearLayout Address;
    private ShimmerButton btnNext;
    private Toolbar toolbar;
    private TextView tvStart;
    private LinearLayout StartLayout,EndLayout;
    private LinearLayout StartTime,EndTime;
    private LinearLayout FileList;
    private TimePickerView pvTime;
    private RadioGroup radioGroup1;
    private RadioButton radio0,radio1;


    private GridImageAdapter adapter;
    /**
     * Passed both to the grid adapter and to each gallery pick as the most pictures one pick may
     * return.
     */
    private int maxSelectNum = 30;
    private RecyclerView mRecyclerView;
    private PopupWindow pop;
    /**
     * Selected media, shared by reference with the grid adapter through setList; its size is the
     * number of upload replies needed before the form is sent.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Which time field the picker fills: getTimer sets 1 for start or 2 for end just before
     * showing it; any other value makes the picker callback write nothing.
     */
    private int selectType=0;
    private QMUITipDialog tipDialog;
    /**
     * token is read from preferences in initView and is null if none is stored. FileId stays empty
     * until a file type is chosen, which the submit check tests. isOUT becomes "1" or "0" from the
     * radio group and is sent as "2" if no choice was made.
     */
    private String token,FileId="",SealId,isOUT="2";
    /**
     * Rebuilt from every file-list reply and handed to ListActivity as its choices.
     */
    private List<Type> typeList=new ArrayList<>();
    /**
     * Server paths returned for the current attempt, in the order the replies arrive, which need
     * not match the order of selectList.
     */
    private List<String> imgList = new ArrayList<>();
    // The number of the latest submit attempt; each upload reply carries the attempt it belongs to.
    private int attempt;
    /**
     * The paths joined with commas; the trailing comma is cut off just before uploadMsg runs.
     */
    private String mImgSrcList="";



    @Override
    protected int setLayoutId() {
        // Layout resource for this fragment's view.
        return R.layout.fragment_table2;
    }

    @Override
    protected void initView(View parentView) {


        // Views must be bound before initWidget runs, because it wires listeners onto
        // mRecyclerView, radioGroup1 and the time fields.
        mRecyclerView = (RecyclerView) parentView.findViewById(R.id.recycler);
        token = SharePreUtils.getString(getActivity(), "token", null);
        Filename=(EditText)parentView.findViewById(R.id.Filename);
        Filecopies=(EditText)parentView.findViewById(R.id.Filecopies);
        outAddress=(EditText)parentView.findViewById(R.id.outAddress);
        Sealname=(EditText)parentView.findViewById(R.id.Sealname);
        FileList=(LinearLayout)parentView.findViewById(R.id.FileList);

        Out=(LinearLayout)parentView.findViewById(R.id.Out);
        Address=(LinearLayout)parentView.findViewById(R.id.Address);
        btnNext=(ShimmerButton)parentView.findViewById(R.id.btnNext);
        tvStart=(TextView)parentView.findViewById(R.id.tvStart);
        StartLayout=(LinearLayout)parentView.findViewById(R.id.StartLayout);
        EndLayout=(LinearLayout)parentView.findViewById(R.id.EndLayout);
        UseStartTime=(EditText)parentView.findViewById(R.id.UseStartTime);
        UseEndTime=(EditText)parentView.findViewById(R.id.UseEndTime);
        StartTime=(LinearLayout)parentView.findViewById(R.id.StartTime);
        EndTime=(LinearLayout)parentView.findViewById(R.id.EndTime);
        add_content=(EditText)parentView.findViewById(R.id.add_content);
        radioGroup1=(RadioGroup)parentView.findViewById(R.id.radioGroup1);
        radio0=(RadioButton)parentView.findViewById(R.id.radio0);
        radio1=(RadioButton)parentView.findViewById(R.id.radio1);

        initWidget();
    }
    private void initUi(){
        //首先设置清空可回收View的内部缓存
        mRecyclerView.setItemViewCacheSize(0);

        // Empties the shared list and tells the adapter, so the picture grid shows no items after
        // a successful submit.
        selectList.clear();
        adapter.notifyDataSetChanged();

        // Drops the gathered paths so the next attempt starts from none.
        imgList.clear();
        mImgSrcList="";

        Filename.setText("");
        Filecopies.setText("");
        outAddress.setText("");
        UseStartTime.setText("");
        UseEndTime.setText("");
        Sealname.setText("");
        add_content.setText("");
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }



    /**
     * Formats with a new SimpleDateFormat each call as four-digit year, month, day, then 24-hour
     * time with seconds, separated by dashes and colons.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    private void getTimer(int type){
        //隐藏键盘
        InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the root view's window token so the picker is not
        // covered; getView() must be non-null, which holds while the fragment's view exists.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        selectType = type;
        pvTime.show();
    }

    /**
     * Builds the time picker, sets up the three-column picture grid and attaches all click and
     * check listeners; it depends on the views bound in initView.
     */
    private void initWidget() {
        //时间选择器
        pvTime = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // selectType decides which field the chosen date goes into; a pick made while it
                // is still 0 changes nothing.
                switch (selectType){
                    case 1:
                        UseStartTime.setText(getTime(date));
                        break;
                    case 2:
                        UseEndTime.setText(getTime(date));
                        break;
                }

            }
        })
                .setType(new boolean[]{true, true, true, true, true, false}) // 显示年月日时分，不显示秒
                .build();

        {
            // Three columns, vertical; FullyGridLayoutManager is used here in place of a plain
            // grid manager.
            FullyGridLayoutManager manager = new FullyGridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(manager);

            // onAddPicClickListener is a field set when the fragment is constructed, so it is
            // already non-null by the time this runs.
            adapter = new GridImageAdapter(getContext(), onAddPicClickListener);
            adapter.setList(selectList);
            adapter.setSelectMax(maxSelectNum);
            mRecyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // The guard skips the lookup when nothing is selected; otherwise position
                    // indexes selectList directly, since the adapter holds the same list.
                    if (selectList.size() > 0) {
                        LocalMedia media = selectList.get(position);
                        String pictureType = media.getPictureType();
                        // Maps the stored picture type to 1, 2 or 3, which picks image, video or
                        // audio preview; other values do nothing.
                        int mediaType = PictureMimeType.pictureToVideo(pictureType);
                        switch (mediaType) {
                            case 1:
                                // 预览图片
                                PictureSelector.create(getActivity()).externalPicturePreview(position, selectList);
                                break;
                            case 2:
                                // 预览视频
                                PictureSelector.create(getActivity()).externalPictureVideo(media.getPath());
                                break;
                            case 3:
                                // 预览音频
                                PictureSelector.create(getActivity()).externalPictureAudio(media.getPath());
                                break;
                        }
                    }
                }
            });

            // Keeps isOUT and the address row in step with the radio choice.
            radioGroup1.setOnCheckedChangeListener(radiogpchange);

            // Both the file name field and its row fetch the list again on every tap; the
            // ListActivity launch happens later, in the handler, when the reply arrives.
            Filename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getFileList();
                }
            });
            FileList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getFileList();
                }
            });


            // The row and the field both open the picker for the start time, so either tap works.
            StartTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //开始的时候点击事件
                    getTimer(1);
                }
            });
            UseStartTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //开始的时候点击事件
                    getTimer(1);
                }
            });


            // The same pairing for the end time, using selectType 2.
            EndTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //记录选中类型
                    getTimer(2);
                }
            });
            UseEndTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //记录选中类型
                    getTimer(2);
                }
            });
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File[] file= new File[60];
                    //判断是否能够提交，uploadMsg()
                    {
                        // The text is copied now so uploadMsg, which may run after every upload
                        // reply arrives, sends what was on screen at this moment.
                        mFilename=Filename.getText().toString();
                        mFilecopies=Filecopies.getText().toString();
                        moutAddress=outAddress.getText().toString();
                        mUseStartTime=UseStartTime.getText().toString();
                        mUseEndTime=UseEndTime.getText().toString();
                        madd_content=add_content.getText().toString();
                        // A file type must be chosen (FileId set, SealId set), a file name and
                        // content entered, and at least one picture selected; copies, times and
                        // address are not checked here.
                        if(mFilename.equals("") || FileId.equals("") || madd_content.equals("") || SealId.equals("") || selectList.size()<=0){
                            ToastUtils.showToast(getContext(),"请输入完整申请信息！");
                            return;
                        }
                    }
                    // Each attempt collects its upload paths from empty.
                    imgList.clear();
                    mImgSrcList="";
                    // The prefix increment makes the first attempt 1, so a reply tagged with an
                    // earlier attempt number never equals the current one.
                    final int sent = ++attempt;
                    if(selectList.size()>0){
                        // The loading dialog is made anew for each attempt; it is closed only by a
                        // CODE_HANLDER_DISS message to the handler.
                        tipDialog = new QMUITipDialog.Builder(getContext())
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                .setTipWord("正在提交申请...")
                                .create();
                        tipDialog.show();
                        // The context is read on the main thread and handed to the worker, which
                        // needs it for Compressor.
                        final Context context = getContext();
                        // Each image is compressed if needed and then uploaded on its own, on a
                        // worker thread, as compressing takes long. uploadMsg is not called here;
                        // the handler calls it after the last upload reply.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for(int i=0;i<selectList.size();i++){
                                    // The worker reads selectList by index; the uploads run one
                                    // after another, but their replies can come back in any order.
                                    File actualFile = new File(selectList.get(i).getPath());
                                    // Size in whole kilobytes using integer division. 250000 bytes
                                    // gives 244 and is compressed. 204800 bytes gives exactly 200
                                    // and is uploaded as it is, like a picture that cannot be
                                    // compressed.
                                    int size= (int)(actualFile.length()/1024);
                                    if(size>200){
                                        try {
                                            // Compresses to JPEG; the compressed copy, not the
                                            // original, is uploaded.
                                            File actual= new Compressor(context)
                                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                    .compressToFile(actualFile);
                                            // Logs the compressed size in whole kilobytes to
                                            // compare with the size before.
                                            Log.e("压缩后：",""+(int)(actual.length()/1024));
                                            file[i]=actual;
                                            uploadImg(actual, sent);
                                        } catch (IOException e) {
                                            // If compression throws, the original file is uploaded
                                            // instead, so this picture still gets a reply.
                                            e.printStackTrace();
                                            file[i]=new File(selectList.get(i).getPath());
                                            uploadImg(new File(selectList.get(i).getPath()), sent);
                                        }
                                    }
                                    else {
                                        file[i]=new File(selectList.get(i).getPath());
                                        uploadImg(new File(selectList.get(i).getPath()), sent);
                                    }
                                }
                            }
                        }).start();
                    }else{
                        // Shows the same loading dialog and sends the form straight away with an
                        // empty path list.
                        tipDialog = new QMUITipDialog.Builder(getContext())
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                .setTipWord("正在提交申请...")
                                .create();
                        tipDialog.show();
                        uploadMsg();
                    }




                }
            });
        }
    }

    //获取文件列表
    private void getFileList(){
        // Network failures post code 10; a reply is posted as code 1 only when it parses into a
        // ResponseSealListBean.
        OkHttpUtils.getInstance().FileList(token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //发送消息
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the string is kept and used both for the log
                // and for parsing.
                String result = response.body().string();
                Log.e("", "getFileList成功:" + result);
                Gson gson = new Gson();
                // A null bean is handled as a failure by calling onFailure, which posts code 10
                // and closes any open dialog.
                ResponseSealListBean resultBean = ParseJson.getReply(gson, response, result, ResponseSealListBean.class);
                if (resultBean == null) {
                    onFailure(call, new IOException(result));
                    return;
                }
                // The bean is sent through the message bundle, since this callback is not on the
                // main thread and may not touch views.
                Message message = Message.obtain();
                Bundle data = new Bundle();
                data.putSerializable("result", resultBean);
                message.what = 1;
                message.setData(data);
                mHandler.sendMessage(message);
            }
        });
    }

    //选择文件
    private int Pos;

    /**
     * Filled by the handler for the ListActivity launch and kept in fields between uses.
     */
    private Bundle bundle;
    private Intent intent;


    /**
     * Storage access is asked for on each add tap; requestEach emits once for the single
     * permission, and only a grant opens the bottom popup.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener
            = new GridImageAdapter.onAddPicClickListener() {


        @Override
        public void onAddPicClick() {
            RxPermissions rxPermission = new RxPermissions(getActivity());
            rxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) {
                            // A denial shows a short toast and opens nothing.
                            if (permission.granted) {
                                showPop();
                            } else {
                                Toast.makeText(getActivity(), "拒绝", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        }
    };

    private void showAlbum() {

        PictureSelector.create(getActivity())
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(true)
                .compress(true)
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)
                .rotateEnabled(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Shows the album, camera and cancel choices as a popup at the bottom of the activity window,
     * dimming the window while it is open.
     */
    private void showPop() {
        View bottomView = View.inflate(getActivity(), R.layout.layout_bottom_dialog, null);
        TextView mAlbum = (TextView) bottomView.findViewById(R.id.tv_album);
        TextView mCamera = (TextView) bottomView.findViewById(R.id.tv_camera);
        TextView mCancel = (TextView) bottomView.findViewById(R.id.tv_cancel);

        // Full width and as tall as its content.
        pop = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and touchable outside, on a transparent background, so a tap outside closes
        // it.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        // Dims the whole activity window to half alpha; the dismiss listener puts it back to 1.0
        // however the popup is closed.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        // Anchored to the decor view so it sits at the bottom of the screen, whatever view is on
        // top.
        pop.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);


        // One listener serves all three choices; each tap, cancel included, closes the popup after
        // any selector has started.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Gallery picks allow 1 up to maxSelectNum images; the camera returns through the
                // same CHOOSE_REQUEST code, so both paths end in the same append.
                if (id == R.id.tv_album) {
                    // The selector is created with the fragment, not the activity, so CHOOSE_REQUEST
                    // returns to this fragment's onActivityResult.
                    PictureSelector.create(Table2Fragment.this)
                            .openGallery(PictureMimeType.ofImage())
                            .maxSelectNum(maxSelectNum)
                            .minSelectNum(1)
                            .imageSpanCount(4)
                            .selectionMode(PictureConfig.MULTIPLE)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                } else if (id == R.id.tv_camera) {
                    PictureSelector.create(Table2Fragment.this)
                            .openCamera(PictureMimeType.ofImage())
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
                // Closes the popup after any choice, so the dim is lifted by the dismiss listener.
                closePopupWindow();
            }
        };
        mAlbum.setOnClickListener(listener);
        mCamera.setOnClickListener(listener);
        mCancel.setOnClickListener(listener);
    }

    /**
     * pop is set to null after dismiss, so a second call finds nothing and does nothing.
     */
    public void closePopupWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    /**
     * Handles three request codes: picture picks, the file list (1) and code 2; any result other
     * than RESULT_OK is ignored for all of them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> newPic = PictureSelector.obtainMultipleResult(data);
                // New picks are appended, so several picks add up in the grid rather than
                // replacing it.
                selectList.addAll(newPic);
                adapter.setList(selectList);
                adapter.notifyDataSetChanged();
            }

            // Code 1 comes from the ListActivity launched by the handler; the chosen Type gives
            // the file name and id and the seal name and id.
            if (requestCode == 1) {
                Bundle bundle = data.getExtras();
                Type temp= (Type) bundle.getSerializable("type");
                Filename.setText(temp.getName());
                FileId = temp.getId();
                Sealname.setText(temp.getStorageName());

                // SealId is needed by the submit check and by uploadMsg.
                SealId = temp.getStorageId();

                //用回去读取position
                Pos = temp.getPos();
            }

            // For code 2, the Type id becomes isOUT, and "1" shows the address row as the radio
            // group does.
            if (requestCode == 2) {
                Bundle bundle = data.getExtras();
                Type temp= (Type) bundle.getSerializable("type");
                isOut.setText(temp.getName());
                isOUT=temp.getId();

                if(isOUT.equals("1")) {
                    Address.setVisibility(View.VISIBLE);
                }else{
                    Address.setVisibility(View.GONE);
                }

            }


        }
    }

    /*
     * 用印信息图片上传
     * */

    private void uploadImg(File file, final int sent) {
        // Called from the worker thread once per picture; the reply is tagged with sent in arg1 so
        // the handler can match it to its attempt.
        try {
            OkHttpUtils.getInstance().uploadImage(file,new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("", "失败:" + e.getMessage());
                    // Any failed upload posts code 10, which closes the dialog and shows a timeout
                    // toast; the other uploads keep running.
                    mHandler.sendEmptyMessage(10);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Log.e("", "上传成功:" + result);
                    Gson gson = new Gson();
                    // A reply that does not parse into a ResponseBean is sent to onFailure and
                    // becomes code 10.
                    ResponseBean resultBean = ParseJson.getReply(gson, response, result, ResponseBean.class);
                    if (resultBean == null) {
                        onFailure(call, new IOException(result));
                        return;
                    }
                    Message message = Message.obtain();
                    Bundle data = new Bundle();
                    data.putSerializable("result", resultBean);

                    message.what = 3;
                    // arg1 carries the attempt number; the handler accepts only replies whose
                    // number equals the current attempt.
                    message.arg1 = sent;
                    message.setData(data);
                    mHandler.sendMessage(message);
                }
            });
        }catch (IOException e){
            e.printStackTrace();
            mHandler.sendEmptyMessage(10);
        }
    }
    /**
     * Sends the application with the submit-time snapshots and mImgSrcList; its reply arrives as
     * code 2 and a failure as code 10.
     */
    private void uploadMsg(){
         // The arguments go in a fixed order: token, file and seal ids, out flag, address, copies,
         // start and end times, content and the joined paths.
         OkHttpUtils.getInstance().ApplyFile(token,FileId,SealId,isOUT,moutAddress,mFilecopies,mUseStartTime,mUseEndTime,madd_content,mImgSrcList, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.e("", "成功:" + result);
                Gson gson = new Gson();
                ResponseBean resultBean = ParseJson.getReply(gson, response, result, ResponseBean.class);
                if (resultBean == null) {
                    onFailure(call, new IOException(result));
                    return;
                }
                Message message = Message.obtain();
                Bundle data = new Bundle();
                data.putSerializable("result", resultBean);
                message.what = 2;
                message.setData(data);
                mHandler.sendMessage(message);
            }

        });
    }


    /**
     * Posted as a message rather than dismissing at once, so the dialog closes on a later pass of
     * the main loop.
     */
    private static final int CODE_HANLDER_DISS=203;
    /**
     * OkHttp callbacks run off the main thread, so they post results here to update views and
     * start activities. Codes: 1 is the file list, 2 is the submit result, 3 is one image upload,
     * 10 is a network failure or a reply that is no bean (it also closes the tip dialog), and
     * CODE_HANLDER_DISS closes the tip dialog. The handler is created without a looper, so it
     * uses the looper of the thread that constructs the fragment.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1: the file list. A status of 0 turns each SealBean into a Type and opens
            // ListActivity for request 1; an empty list gives a toast instead.
            if(msg.what==1 ){
                Bundle data = msg.getData();
                ResponseSealListBean resultBean = (ResponseSealListBean) data
                        .getSerializable("result");
                // Any non-zero status shows the server's description and opens nothing.
                if (resultBean.getStatusCode() == 0) {
                    List<SealBean> templist=resultBean.getResult();
                    typeList.clear();

                    // typeList is cleared before the size check, so an empty reply also leaves it
                    // empty.
                    if(templist.size()>0) {
                        for (SealBean item : templist) {
                            // Ids are turned into strings by adding them to "", which is how
                            // onActivityResult reads them back for FileId and SealId.
                            typeList.add(new Type(""+item.getId(),item.getFileName(), ""+item.getStorageId(), item.getStorageName()));
                        }
                        intent = new Intent(getContext(), ListActivity.class);
                        bundle = new Bundle();
                        TypeListBean bean = new TypeListBean("请选择文件类型", typeList);
                        // The last chosen position is sent under "select" together with the
                        // choices.
                        bundle.putSerializable("select", Pos);
                        bundle.putSerializable("typeList", bean);
                        intent.putExtras(bundle);
                        // Request code 1 ties the result to the branch in onActivityResult that
                        // fills the file fields.
                        startActivityForResult(intent, 1);
                    }else{
                        ToastUtils.showToast(getContext(),"暂无文件类型，请联系管理员！");
                    }
                }
                else {
                    ToastUtils.showToast(getContext(),resultBean.getResultDesc());
                }
            }

            if(msg.what==2){
                Bundle data = msg.getData();
                ResponseBean resultBean = (ResponseBean)data
                        .getSerializable("result");


                // Code 2: the submit result. A status of 0 closes the dialog, clears the form and
                // opens the order page.
                if(resultBean.getStatusCode()==0){
                    mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
                    //重置界面
                    initUi();
                    // The result is cast to a String and sent on as the lend order number of a new
                    // Apply.
                    String Num=(String) resultBean.getResult();
                    Apply apply = new Apply();
                    apply.setLendOrder(Num);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("apply", apply);
                    Intent intent = new Intent(getContext(), OrderInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }else{
                    // On a refused submit the selected pictures stay in the grid and only the
                    // gathered paths are dropped, so the next press uploads them all again.
                    mHandler.sendEmptyMessage(CODE_HANLDER_DISS);

                    ToastUtils.showToast(getContext(),resultBean.getResultDesc());
                    //清空图片列表,重新选择图片
                    imgList.clear();
                    // Clearing here matches the clear at the start of each attempt.
                    mImgSrcList="";
                }

            }

            /*
             * 获取图片src; a reply of an earlier attempt, come late, is dropped
             * */
            if (msg.what == 3 && msg.arg1 == attempt) {
                // Code 3: one upload reply of the current attempt.
                Bundle data = msg.getData();
                ResponseBean resultBean = (ResponseBean) data
                        .getSerializable("result");

                // A status of 0 carries the stored path of one picture as a String in the result.
                if (resultBean.getStatusCode() == 0) {
                    String src = (String) resultBean.getResult();
                    //将获取到的图片地址添加到list
                    imgList.add(src);
                    // Example with two pictures whose replies give p1 then p2: after p1 the list
                    // is "p1," and sizes 1 and 2 differ, so it waits; after p2 it is "p1,p2," and
                    // sizes match.
                    mImgSrcList+=src+",";

                    // Sending waits until there is one path per selected picture; counting works
                    // because every picture of the attempt gets one upload.
                    if (selectList.size() == imgList.size()) {
                        // Cuts from the last comma on, so "p1,p2," becomes "p1,p2"; the list is
                        // never empty here, as at least one path was just added.
                        mImgSrcList = mImgSrcList.substring(0, mImgSrcList.lastIndexOf(","));
                        Log.e("", "==mImgSrcList:" + mImgSrcList);

                        //上传信息
                        uploadMsg();
                    }
                }else{
                    // A refused upload ends the attempt: the dialog closes with the server's
                    // message.
                    mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
                    ToastUtils.showToast(getContext(),resultBean.getResultDesc());
                }
            }

            // Code 10 comes from every kind of failure: network errors, replies that do not parse
            // and upload exceptions; it closes the dialog and shows the same timeout toast.
            if(msg.what==10){
                mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
                ToastUtils.showToast(getContext(),"连接超时");
            }

            // Closes the dialog if one was made; tipDialog stays set, so a later message closes
            // the same dialog again without harm.
            if(msg.what==CODE_HANLDER_DISS){
                L.i("关闭提示：");
                if(tipDialog!=null){
                    tipDialog.dismiss();
                }
            }

        }
    };

    /**
     * Keeps isOUT and the address row in step: radio0 gives "1" and shows the row, radio1 gives
     * "0" and hides it.
     */
    private RadioGroup.OnCheckedChangeListener radiogpchange=new RadioGroup.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int radioid) {
            // Checks which group fired, though only radioGroup1 uses this listener.
            if(radioGroup==radioGroup1) {
                if (radioid == radio0.getId()) {
                    isOUT="1";

                    Address.setVisibility(View.VISIBLE);
                }
                else if(radioid == radio1.getId()){
                    isOUT="0";
                    Address.setVisibility(View.GONE);
                }

            }
        }
    };

}
