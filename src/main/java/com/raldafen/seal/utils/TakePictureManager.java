/*
 * Lets an activity get an image from the gallery or the camera, optionally crop it, and receive
 * the result as a file in the app's cache directory. A start method checks the needed permission
 * and then launches the picker or the camera. The host activity must forward its
 * onRequestPermissionsResult and onActivityResult calls here; they continue the flow, copy gallery
 * images into the cache, and start the system crop when setTailor has been called. Per-pick state
 * lives in the fields isCamera, cameraFile, sourceFile and cropFile, so only one pick should run
 * at a time. Outcomes reach the listener through success or fail on the UI thread.
 */
package com.raldafen.seal.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照/相册选图, 可裁剪; 结果是复制到应用缓存目录下的文件
 */
public class TakePictureManager {
    //权限被拒绝
    public static final int ERROR_PERMISSION_DENIED = 1;
    //读取图片失败
    public static final int ERROR_READ_FILE = 2;

    /**
     * Must match a FileProvider authority the app declares, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.raldafen.seal.fileprovider";
    /**
     * Request codes for this class; both result methods ignore any other code, so the host may
     * forward every result here.
     */
    private static final int CODE_ALBUM = 0x3101;
    private static final int CODE_CAMERA = 0x3102;
    private static final int CODE_CROP = 0x3103;
    private static final int CODE_PERMISSION_ALBUM = 0x3104;
    private static final int CODE_PERMISSION_CAMERA = 0x3105;

    private Activity mActivity;
    private takePictureCallBackListener mListener;
    /**
     * Set by setTailor and never cleared, so cropping stays on for the rest of this manager's
     * life.
     */
    private boolean isTailor = false;
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;
    /**
     * Reported to the listener on success; set at start, before any permission prompt, so the
     * later callback knows the source.
     */
    private boolean isCamera;
    /**
     * Target file given to the camera app; it stays empty if the camera wrote nothing.
     */
    private File cameraFile;
    /**
     * Image to crop or deliver: either the camera file or the gallery copy.
     */
    private File sourceFile;
    /**
     * Crop output, set only by startCrop, which must have run before a crop result arrives.
     */
    private File cropFile;

    public TakePictureManager(Activity activity) {
        this.mActivity = activity;
    }

    //设置裁剪比例和输出大小
    public void setTailor(int aspectX, int aspectY, int outputX, int outputY) {
        // Values go straight into the crop intent extras; for example 1, 1, 300, 300 asks for a
        // square 300 by 300 result.
        this.isTailor = true;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
    }

    public void setTakePictureCallBackListener(takePictureCallBackListener listener) {
        this.mListener = listener;
    }

    //相册
    public void startTakeWayByAlbum() {
        isCamera = false;
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (hasPermissions(permissions)) {
            openAlbum();
        } else {
            // Flow resumes in onRequestPermissionsResult, which calls openAlbum once the
            // permission is granted.
            ActivityCompat.requestPermissions(mActivity, permissions, CODE_PERMISSION_ALBUM);
        }
    }

    //相机
    public void startTakeWayByCarema() {
        isCamera = true;
        String[] permissions = {Manifest.permission.CAMERA};
        if (hasPermissions(permissions)) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(mActivity, permissions, CODE_PERMISSION_CAMERA);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != CODE_PERMISSION_ALBUM && requestCode != CODE_PERMISSION_CAMERA) {
            return;
        }
        List<String> denied = new ArrayList<>();
        // A permission with no matching grant entry counts as denied.
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty permissions array, which Android delivers when the request is interrupted,
        // fails with an empty denied list; otherwise the request code chooses album or camera.
        if (permissions.length == 0 || !denied.isEmpty()) {
            fail(ERROR_PERMISSION_DENIED, denied);
        } else if (requestCode == CODE_PERMISSION_ALBUM) {
            openAlbum();
        } else {
            openCamera();
        }
    }

    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CODE_ALBUM && requestCode != CODE_CAMERA && requestCode != CODE_CROP) {
            return;
        }
        // Checked before the RESULT_OK test, so even a cancelled crop ends in success with the
        // uncropped source.
        if (requestCode == CODE_CROP) {
            //裁剪没有结果时用原图
            if (resultCode == Activity.RESULT_OK && cropFile.length() > 0) {
                success(cropFile);
            } else {
                success(sourceFile);
            }
            return;
        }
        // A cancelled camera or gallery pick reaches neither success nor fail.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == CODE_CAMERA) {
            // The camera can report OK without writing anything, so an empty file counts as a read
            // error.
            if (cameraFile.length() == 0) {
                fail(ERROR_READ_FILE, new ArrayList<String>());
                return;
            }
            sourceFile = cameraFile;
        } else {
            if (data == null || data.getData() == null) {
                fail(ERROR_READ_FILE, new ArrayList<String>());
                return;
            }
            try {
                // Copies the picked content so the listener gets a file in the cache rather than a
                // content URI.
                sourceFile = copyToCache(data.getData());
            } catch (IOException e) {
                fail(ERROR_READ_FILE, new ArrayList<String>());
                return;
            }
        }
        // startCrop runs only when tailoring is on; if no crop app exists it returns false and the
        // uncropped file is delivered at once.
        if (!isTailor || !startCrop()) {
            success(sourceFile);
        }
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Falls back to ACTION_GET_CONTENT when no app handles ACTION_PICK for images.
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }
        mActivity.startActivityForResult(intent, CODE_ALBUM);
    }

    private void openCamera() {
        // A new timestamped file per shot; the camera writes into it through the FileProvider URI.
        cameraFile = newCacheFile("camera");
        Uri uri = FileProvider.getUriForFile(mActivity, AUTHORITY, cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mActivity.startActivityForResult(intent, CODE_CAMERA);
    }

    //系统裁剪; 没有裁剪程序时返回 false
    private boolean startCrop() {
        cropFile = newCacheFile("crop");
        Uri input = FileProvider.getUriForFile(mActivity, AUTHORITY, sourceFile);
        Uri output = FileProvider.getUriForFile(mActivity, AUTHORITY, cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // Asks for the result in the output file instead of as data in the returned intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Putting both URIs in ClipData lets the grant flags cover the output URI too, not just
        // the data URI.
        ClipData clipData = ClipData.newRawUri(null, input);
        clipData.addItem(new ClipData.Item(output));
        intent.setClipData(clipData);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Checked after the intent is built, so a missing crop app makes the caller deliver the
        // uncropped image instead.
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            return false;
        }
        mActivity.startActivityForResult(intent, CODE_CROP);
        return true;
    }

    private File copyToCache(Uri uri) throws IOException {
        File file = newCacheFile("album");
        // A null stream becomes an IOException, so the caller's single catch reports
        // ERROR_READ_FILE.
        InputStream in = mActivity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            // Streams in 8 KiB chunks rather than loading the whole image into memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Both streams are closed even when reading or writing throws.
            in.close();
            out.close();
        }
        return file;
    }

    private File newCacheFile(String prefix) {
        // Names look like album_<millis>.jpg inside getCacheDir, and the prefix tells the source
        // apart.
        return new File(mActivity.getCacheDir(), prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            // All permissions must be granted; one missing permission makes the caller request the
            // whole array.
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void success(final File file) {
        // Posted through runOnUiThread so listeners can touch views; mListener is read when the
        // runnable runs, not when it is queued.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    // Uri.fromFile gives a file: scheme URI for the cache file.
                    mListener.successful(isCamera, file, Uri.fromFile(file));
                }
            }
        });
    }

    private void fail(final int errorCode, final List<String> deniedPermissions) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.failed(errorCode, deniedPermissions);
                }
            }
        });
    }

    /**
     * successful gets the source flag, the file and its URI; failed gets an ERROR_ code and the
     * denied permissions, an empty list for read errors.
     */
    public interface takePictureCallBackListener {
        void successful(boolean isCamera, File outFile, Uri filePath);

        void failed(int errorCode, List<String> deniedPermissions);
    }
}
