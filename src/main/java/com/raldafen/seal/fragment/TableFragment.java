/*
 * Drives a form that requests the use of a seal, with text fields, a seal picker and a yes/no
 * "taken out" picker (both opened in ListActivity), start and end time pickers, and a grid of
 * attached images. On submit the required fields are checked and copied into the m* fields, and a
 * new attempt number is taken. With images, a worker thread compresses any file over 200 KB and
 * uploads each one. mHandler collects the returned URLs into the comma-joined mImgSrcList and
 * calls uploadMsg once the count matches selectList. Without images uploadMsg runs at once. A
 * successful submit (message 2) resets the form through initUi and opens OrderInfoActivity with
 * the returned order.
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
import android.text.InputType;
import android.text.method.DigitsKeyListener;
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
import okhttp3.Response;

public class TableFragment extends BaseFragment {

    private Toolbar toolbar;
    private EditText Filename, Filecopies, UseTimes,UnitUser,outAddress,add_content;
    private EditText isOut;
    private EditText UseStartTime, UseEndTime, Sealname;
    /**
     * Tappable rows that open the pickers; the Address row is visible only while isOUT is "1".
     */
    private LinearLayout SealList, StartTime, EndTime, Out,Address;
    private ShimmerButton btnNext;
    private TimePickerView pvTime;
    private Intent intent;
    private PopupWindow pop;
    /**
     * Which field the shared time picker fills: 1 is UseStartTime and 2 is UseEndTime. getTimer
     * sets it just before showing the picker.
     */
    private int selectType;
    private GridImageAdapter adapter;
    private RecyclerView mRecyclerView;
    /**
     * Passed to the adapter as its maximum and to the gallery as the maximum for one pick.
     */
    private int maxSelectNum = 30;
    /**
     * The very list the adapter renders, because setList receives this instance. onActivityResult
     * appends to it and initUi clears it. Its size is the number of upload replies the handler
     * waits for.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private Bundle bundle;
    /**
     * List positions of the last chosen seal and out flag, sent back to ListActivity as "select"
     * and "select1" so it can show the current choice.
     */
    private int Pos,outPos=0;
    /**
     * SealId stays "" until a seal is picked, and submit is refused while it is empty. isOUT
     * starts as "2", the id of the first entry of the out picker. The m* strings are copied from
     * the fields at submit time, so uploadMsg sends those values even when it runs later, after
     * the uploads.
     */
    private String token,SealId="",isOUT="2",mFilename,mFilecopies,mUseTimes,madd_content,mImgSrcList="",mUseStartTime,mUseEndTime,mUnitUser,moutAddress;
    /**
     * Reused by both the seal list and the out picker; each one clears it before filling it.
     */
    private List<Type> typeList = new ArrayList<>();
    private static final int CODE_HANLDER_DISS = 203;
    /**
     * URLs received so far in the current attempt; its size is compared with selectList.size().
     */
    private List<String> imgList= new ArrayList<>();
    // The number of the latest submit attempt; each upload reply carries the attempt it belongs to.
    private int attempt;
    /**
     * Loading dialog, created anew for each submit. CODE_HANLDER_DISS dismisses whichever dialog
     * is current.
     */
    private QMUITipDialog tipDialog;
    /**
     * All network callbacks post here, because OkHttp calls back off the UI thread. This Handler
     * uses the looper of the thread that creates the fragment. Message codes: 1 is the seal list,
     * 2 the submit result, 3 one image upload, 10 a failed request or a reply that is no bean
     * (it also closes the loading dialog), and CODE_HANLDER_DISS closes the loading dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Status 0 with at least one seal opens ListActivity (request 1) with one Type per
            // seal, whose id is the seal id as text and whose name is the storage name. Status 0
            // with no seals gives a toast, and any other status shows the server's description.
            if (msg.what == 1) {
                ResponseSealListBean sealListBean = (ResponseSealListBean) msg.getData()
                        .getSerializable("result");
                if(sealListBean.getStatusCode()==0){
                    List<SealBean> sealBeanList=sealListBean.getResult();
                    typeList.clear();
                    if(sealBeanList.size()>0){
                        for (SealBean seal : sealBeanList) {
                            typeList.add(new Type(seal.getId()+"",seal.getStorageName()));
                        }
                        intent = new Intent(getContext(), ListActivity.class);
                        bundle = new Bundle();
                        TypeListBean data = new TypeListBean("请选择印章", typeList);
                        // The previous choice, so the list can mark it.
                        bundle.putSerializable("select", Pos);
                        bundle.putSerializable("typeList", data);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    }else{
                        ToastUtils.showToast(getContext(),"暂无印章，请联系管理员！");
                    }
                }else{
                    ToastUtils.showToast(getContext(),sealListBean.getResultDesc());
                }



            }
            // On success the dialog closes and the form is cleared before OrderInfoActivity opens
            // with the result string as the lend order. On failure the collected URLs are dropped.
            if (msg.what == 2) {
                ResponseBean responseBean = (ResponseBean) msg.getData()
                        .getSerializable("result");
                if (responseBean.getStatusCode() == 0) {

                    mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
                    // initUi also resets SealId, isOUT and the images, so the next application
                    // starts empty.
                    initUi();
                    Apply apply=new Apply();
                    apply.setLendOrder((String) responseBean.getResult());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("apply",apply);
                    Intent intent= new Intent(getContext(),OrderInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }else{
                    mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
                    ToastUtils.showToast(getContext(),responseBean.getResultDesc());
                    imgList.clear();
                    mImgSrcList="";
                }

            }
            // A reply of an earlier attempt, come late, is dropped.
            if (msg.what == 3 && msg.arg1 == attempt) {
                ResponseBean responseBean = (ResponseBean) msg.getData()
                        .getSerializable("result");
                if (responseBean.getStatusCode() == 0) {

                    String url= (String) responseBean.getResult();
                    // URLs are appended in the order their replies arrive, which need not match
                    // the order of selectList.
                    imgList.add(url);
                    mImgSrcList+=url+",";
                    // Example with three images: after the third reply mImgSrcList is "a,b,c,",
                    // and the substring up to lastIndexOf(",") leaves "a,b,c". uploadMsg then
                    // sends it.
                    if(selectList.size()==imgList.size()){
                        mImgSrcList=mImgSrcList.substring(0,mImgSrcList.lastIndexOf(","));
                        Log.e("","==mImgSrcList:"+mImgSrcList);
                        uploadMsg();
                    }

                }else{
                    // A refused upload ends the attempt: the dialog closes with the server's
                    // message.
                    mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
                    ToastUtils.showToast(getContext(),responseBean.getResultDesc());
                }


            }
            //网络请求失败
            if (msg.what == 10) {
                // Besides failed requests, code 10 also arrives from replies that ParseJson could
                // not turn into a bean.
                mHandler.sendEmptyMessage(CODE_HANLDER_DISS);
                ToastUtils.showToast(getContext(),"连接超时");
            }
            if (msg.what == CODE_HANLDER_DISS) {
                L.i("关闭提示：");
                // tipDialog is null until the first submit, and code 10 can come from the seal
                // list request before any dialog exists.
                if (tipDialog!=null){
                    tipDialog.dismiss();
                }
            }

        }
    };

    /**
     * Returns the form to its starting state after a successful submit. Setting the view cache to
     * zero before the notify keeps the grid from keeping item views of the cleared list.
     */
    private void initUi() {
        mRecyclerView.setItemViewCacheSize(0);
        selectList.clear();
        adapter.notifyDataSetChanged();
        imgList.clear();
        mImgSrcList="";
        Filename.setText("");
        Filecopies.setText("");
        UseTimes.setText("");
        UnitUser.setText("");
        outAddress.setText("");
        add_content.setText("");
        isOut.setText("");
        UseStartTime.setText("");
        UseEndTime.setText("");
        Sealname.setText("");
        SealId="";
        isOUT="2";
        Address.setVisibility(View.GONE);
        // Installed only here, so until the first successful submit UseTimes keeps whatever input
        // settings the layout gives it.
        UseTimes.setKeyListener(new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                // 62 accepted characters: the 10 digits and the 26 letters in both cases.
                return  "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
            }

            @Override
            public int getInputType() {
                // The text input class asks for a full keyboard instead of the numeric one a
                // DigitsKeyListener would request.
                return InputType.TYPE_CLASS_TEXT;
            }
        });
    }

    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {

        @Override
        public void onAddPicClick() {

            // Asked on every tap. requestEach emits one Permission per requested permission, here
            // just the single storage write permission.
            RxPermissions rxPermissions = new RxPermissions(getActivity());
            rxPermissions
                    .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) {
                            if (permission.granted) {
                                showPop();
                            } else {
                                Toast.makeText(getActivity(),
                                        "拒绝", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
        }
    };

    @Override
    protected int setLayoutId() {
        // Layout resource this fragment's views come from.
        return R.layout.fragment_table;
    }

    /**
     * Binds the views, then reads the token. initWidget must run last because it installs
     * listeners on the views bound here.
     */
    @Override
    protected void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recycler);
        // Read once here. A missing key gives null, and that null is passed on to SealList and
        // Apply.
        token = SharePreUtils.getString(getActivity(), "token", null);
        Filename = view.findViewById(R.id.Filename);
        Filecopies = view.findViewById(R.id.Filecopies);
        UseTimes = view.findViewById(R.id.UseTimes);
        UnitUser = view.findViewById(R.id.UnitUser);
        outAddress = view.findViewById(R.id.outAddress);
        add_content = view.findViewById(R.id.add_content);
        isOut = view.findViewById(R.id.isOut);
        UseStartTime = view.findViewById(R.id.UseStartTime);
        UseEndTime = view.findViewById(R.id.UseEndTime);
        Sealname = view.findViewById(R.id.Sealname);
        SealList = view.findViewById(R.id.SealList);
        StartTime = view.findViewById(R.id.StartTime);
        EndTime = view.findViewById(R.id.EndTime);
        Out = view.findViewById(R.id.Out);
        Address = view.findViewById(R.id.Address);
        btnNext = view.findViewById(R.id.btnNext);
        initWidget();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initWidget() {
        //时间选择器
        pvTime = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                switch (selectType) {
                    // Any other selectType value leaves both fields unchanged.
                    case 1:
                        UseStartTime.setText(getTime(date));
                        break;
                    case 2:
                        UseEndTime.setText(getTime(date));
                        break;
                }
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .build();

        // Three-column vertical grid for the thumbnails.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        adapter = new GridImageAdapter(getContext(), onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // pictureToVideo gives 1, 2 or 3 for the cases below; any other value opens
                // nothing.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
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

        // The field and its surrounding row both open the seal list; the time fields and rows are
        // paired the same way below.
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

        // Rebuilds the two choices on every tap: id "2" first and id "1" second, each with its
        // label. The result returns as request 2.
        Out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeList.clear();
                typeList.add(new Type("2", "否"));
                typeList.add(new Type("1", "是"));
                intent = new Intent(getContext(), ListActivity.class);
                bundle = new Bundle();
                TypeListBean data = new TypeListBean("是否外带", typeList);
                bundle.putSerializable("select1", outPos);
                bundle.putSerializable("lx", 1);
                bundle.putSerializable("typeList", data);
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Holds the file handed to uploadImg for each index, either the compressed copy or
                // the original.
                File[] photoFile = new File[60];
                mFilename = Filename.getText().toString();
                mFilecopies = Filecopies.getText().toString();
                mUseTimes = UseTimes.getText().toString();
                mUseStartTime = UseStartTime.getText().toString();
                mUseEndTime = UseEndTime.getText().toString();
                mUnitUser = UnitUser.getText().toString();
                moutAddress = outAddress.getText().toString();
                madd_content = add_content.getText().toString();
                // Every field except outAddress is required, even when the out flag is "1". SealId
                // blank means no seal was picked.
                if (mFilename.equals("")||mFilecopies.equals("")||mUseTimes.equals("")||mUseStartTime.equals("")
                        ||mUseEndTime.equals("")||mUnitUser.equals("")||madd_content.equals("")||SealId.equals("")) {
                    ToastUtils.showToast(getContext(), "请输入完整申请信息！");
                } else {
                    // Each attempt collects its upload URLs from empty.
                    imgList.clear();
                    mImgSrcList="";
                    // The final copy lets the worker thread tag each upload. Example: attempt 1
                    // fails and the user taps again, so attempt becomes 2. A late reply tagged 1
                    // then fails the arg1 check in the handler and is ignored.
                    final int sent = ++attempt;
                    if (selectList.size() > 0) {
                        tipDialog = new QMUITipDialog.Builder(getContext())
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                .setTipWord("正在提交申请...")
                                .create();
                        tipDialog.show();
                        // Fetched on the UI thread for the Compressor used on the worker thread.
                        final Context context = getContext();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Each upload starts as soon as its file is ready, so replies can
                                // arrive while later files are still being compressed.
                                for (int i = 0; i < selectList.size(); i++) {
                                    File file = new File(selectList.get(i).getPath());
                                    // Integer division floors the size. 205,823 bytes gives 200
                                    // and is sent as is, while 205,824 bytes gives 201 and is
                                    // compressed.
                                    int file_size = (int) (file.length() / 1024);  //将b转化为Kb
                                    //如果大于200kb，进行压缩
                                    if (file_size > 200) {
                                        File newFile = null;
                                        try {
                                            // Compression happens on this worker thread, as it takes
                                            // long, before each upload is queued. If it throws, the
                                            // file is uploaded as is.
                                            newFile = new Compressor(context)
                                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                    .compressToFile(file);
                                            Log.e("压缩后：",(int) (newFile.length()/1024)+"");
                                            photoFile[i] = newFile;
                                            uploadImg(newFile, sent);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            photoFile[i] = new File(selectList.get(i).getPath());
                                            uploadImg(new File(selectList.get(i).getPath()), sent);
                                        }
                                    } else {
                                        photoFile[i] = new File(selectList.get(i).getPath());
                                        uploadImg(new File(selectList.get(i).getPath()), sent);
                                    }
                                }
                            }
                        }).start();


                    } else {
                        // With no images, mImgSrcList stays "" (cleared above) and the application
                        // is sent directly.
                        tipDialog = new QMUITipDialog.Builder(getContext())
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                .setTipWord("正在提交申请...")
                                .create();
                        tipDialog.show();
                        uploadMsg();
                    }
                }
            }
        });
    }

    private String getTime(Date date) {//可根据需要自行截取数据显示
        // A new formatter on every call, using the default locale and time zone, with a 24-hour
        // pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Requests the seal list with the token and "1". A parsed reply goes to mHandler as code 1,
     * while a failure or a reply ParseJson rejects becomes code 10. The callback runs off the UI
     * thread, so nothing here touches views.
     */
    private void getSealList() {

        OkHttpUtils.getInstance().SealList(token, "1", new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the string is kept for both logging and
                // parsing.
                String data = response.body().string();
                Log.e("", "成功:" + data);
                ResponseSealListBean reg = ParseJson.getReply(new Gson(), response, data, ResponseSealListBean.class);
                if (reg == null) {
                    // A reply that cannot be parsed follows the same path as a network failure.
                    onFailure(call, new IOException(data));
                    return;
                }
                //用于在组件间传递的消息实体--Message类
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", reg);
                message.what = 1;
                message.setData(bundle);
                //将服务器返回的信息通过消息机制传递给mHandler处理
                mHandler.sendMessage(message);
            }
        });
    }


    /**
     * Hides the soft keyboard first so it does not cover the picker. It needs getView() to be
     * non-null, which holds while the fragment's view exists.
     */
    private void getTimer(int type) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        selectType = type;
        pvTime.show();
    }

    /**
     * Opens the gallery from the activity for images only, with a camera tile, square crop,
     * compression and 160 by 160 thumbnails. The result comes back as CHOOSE_REQUEST.
     */
    private void showAlbum() {
        PictureSelector.create(getActivity())
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(true)
                .compress(true)
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)
                .rotateEnabled(false)// 是否可旋转图片
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Opens a bottom sheet with album, camera and cancel choices and dims the window to half
     * opacity while it is shown. The dismiss listener brings opacity back to 1, whichever way the
     * sheet closes.
     */
    private void showPop() {
        View bottomView = View.inflate(getActivity(), R.layout.layout_bottom_dialog, null);
        TextView mAlbum = (TextView) bottomView.findViewById(R.id.tv_album);
        TextView mCamera = (TextView) bottomView.findViewById(R.id.tv_camera);
        TextView mCancel = (TextView) bottomView.findViewById(R.id.tv_cancel);

        pop = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set and outside touches enabled, a tap outside the sheet closes it.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//点击外部关闭
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        pop.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel matches no case; every choice, cancel included, closes the sheet
                // afterwards.
                switch (v.getId()) {
                    case R.id.tv_album:
                        // Started from the fragment; onActivityResult handles CHOOSE_REQUEST and
                        // adds the picks to the grid.
                        PictureSelector.create(TableFragment.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                                .minSelectNum(1)// 最小选择数量
                                .imageSpanCount(4)// 每行显示个数
                                .selectionMode(PictureConfig.MULTIPLE)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                    case R.id.tv_camera:
                        //单独拍照
                        PictureSelector.create(TableFragment.this)
                                .openCamera(PictureMimeType.ofImage())
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;

                }
                closePopupWindow();
            }
        };
        mAlbum.setOnClickListener(onItemClickListener);
        mCamera.setOnClickListener(onItemClickListener);
        mCancel.setOnClickListener(onItemClickListener);
    }

    /**
     * Clears pop after dismissing it, so further calls do nothing until showPop runs again.
     */
    public void closePopupWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so every field keeps its previous value.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // This local list shadows the field, which is why the next lines use this. New
                // picks are appended, so images from earlier picks remain.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                this.selectList.addAll(selectList);
                adapter.setList(this.selectList);
                adapter.notifyDataSetChanged();
            }
            // Seal choice: the name is shown, and the id and list position are kept for submit and
            // for the next opening of the list.
            if (requestCode == 1) {
                Type type = (Type) data.getExtras().getSerializable("type");
                Sealname.setText(type.getName());
                SealId = type.getId();
                Pos = type.getPos();
            }
            // Out choice: id "1" shows the Address row and any other id hides it.
            if (requestCode == 2) {
                Type type = (Type) data.getExtras().getSerializable("type");
                if (type != null) {
                    isOut.setText(type.getName());
                    isOUT=type.getId();
                    if(isOUT.equals("1")){
                        Address.setVisibility(View.VISIBLE);
                    }else{
                        Address.setVisibility(View.GONE);
                    }
                    outPos = type.getPos();
                }

            }

        }
    }



    /**
     * One call per file. The success path posts code 3 even if the status is non-zero, and the
     * handler then closes the dialog with the server's message. A failure posts code 10.
     */
    private void uploadImg(File file, final int sent) {
        // An IOException thrown while building the upload is reported as code 10, the same as a
        // failed request.
        try {
            OkHttpUtils.getInstance().uploadImage(file, new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("", "失败:" + e.getMessage());
                    mHandler.sendEmptyMessage(10);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String data = response.body().string();
                    Log.e("", "成功:" + data);
                    ResponseBean reg = ParseJson.getReply(new Gson(), response, data, ResponseBean.class);
                    if (reg == null) {
                        onFailure(call, new IOException(data));
                        return;
                    }
                    //用于在组件间传递的消息实体--Message类
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result", reg);
                    message.what = 3;
                    // Ties the reply to the attempt that sent it; the handler compares it with the
                    // current attempt.
                    message.arg1 = sent;
                    message.setData(bundle);
                    //将服务器返回的信息通过消息机制传递给mHandler处理
                    mHandler.sendMessage(message);

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(10);
        }
    }

    /**
     * Sends the values copied at submit together with isOUT and mImgSrcList, which is "" when
     * there are no images. A parsed reply goes to mHandler as code 2, and a failure or an
     * unparseable reply becomes code 10.
     */
    private void uploadMsg() {

        OkHttpUtils.getInstance().Apply(token, mFilename,mFilecopies, mUseTimes, madd_content, SealId,mUseStartTime,mUseEndTime,moutAddress,mUnitUser, isOUT,mImgSrcList, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                Log.e("", "成功:" + data);
                ResponseBean reg = ParseJson.getReply(new Gson(), response, data, ResponseBean.class);
                if (reg == null) {
                    // Reported as code 10, which closes the dialog and shows a toast.
                    onFailure(call, new IOException(data));
                    return;
                }
                //用于在组件间传递的消息实体--Message类
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", reg);
                message.what = 2;
                message.setData(bundle);
                //将服务器返回的信息通过消息机制传递给mHandler处理
                mHandler.sendMessage(message);

            }
        });
    }


}
