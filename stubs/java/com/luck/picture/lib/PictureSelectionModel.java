/*
 * Stand-in for PictureSelector's PictureSelectionModel (the real library is not served for support 28):
 * only the members this app calls. The gallery is the system's image picker (ACTION_GET_CONTENT, image/*);
 * the camera is the system's camera app (ACTION_IMAGE_CAPTURE). Options that belong to the real library's
 * own picker screen (preview, crop, compress, grid) have no such screen here and are accepted unchanged.
 */
package com.luck.picture.lib;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.permissions.Permission;
import com.luck.picture.lib.permissions.RxPermissions;

import io.reactivex.functions.Consumer;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final boolean camera;
    private int maxSelectNum = 9;
    private int selectionMode = PictureConfig.MULTIPLE;

    PictureSelectionModel(PictureSelector selector, boolean camera) {
        this.selector = selector;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean enable) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        return this;
    }

    public PictureSelectionModel compress(boolean enable) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean enable) {
        return this;
    }

    /** Starts the picker; its answer comes to onActivityResult with requestCode. Nothing starts when no more may be picked. */
    public void forResult(final int requestCode) {
        PictureSelector.pendingCameraUri = null;
        if (camera) {
            PictureSelector.pendingMax = 1;
            Activity activity = selector.getActivity();
            if (activity instanceof FragmentActivity) {
                // The app's manifest declares CAMERA, so the capture intent needs it granted at run time.
                new RxPermissions((FragmentActivity) activity).requestEach(Manifest.permission.CAMERA)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) {
                                if (permission.granted) {
                                    startCamera(requestCode);
                                }
                            }
                        });
            } else {
                startCamera(requestCode);
            }
            return;
        }
        int max = selectionMode == PictureConfig.SINGLE ? 1 : maxSelectNum;
        if (max <= 0) {
            return;
        }
        PictureSelector.pendingMax = max;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        selector.startForResult(intent, requestCode);
    }

    private void startCamera(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo into a new media entry; without one it returns only a thumbnail.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri output = null;
        try {
            output = selector.getActivity().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            // No storage to write to (or no right to): the thumbnail is used instead.
        }
        if (output != null) {
            PictureSelector.pendingCameraUri = output;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        selector.startForResult(intent, requestCode);
    }
}
