/*
 * Stand-in for PictureSelector 2.2.x (the real library is not served for support 28): only the members
 * this app calls. The picking itself is done by the system (gallery or camera app), started from the
 * Activity or Fragment given to create() with the caller's request code; obtainMultipleResult copies the
 * picked content into the app's cache so that every LocalMedia path is a real, readable file.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private static final String TAG = "PictureSelector";

    static Context appContext;
    /** Most items the running pick may return (maxSelectNum of the last forResult). */
    static int pendingMax = Integer.MAX_VALUE;
    /** Where the camera was told to write its photo (null when it returns a thumbnail instead). */
    static Uri pendingCameraUri;

    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    /**
     * The mimeType argument is ignored here, so the system picker decides which media it offers;
     * in the library it limits the pick to images, video or audio.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, false);
    }

    /**
     * Also ignores mimeType, unlike the library, where it chooses between taking a photo and
     * recording a video.
     */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, true);
    }

    Activity getActivity() {
        return activity;
    }

    /** The result goes to onActivityResult of the object given to create(). */
    void startForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** The picked items as cached copies; an empty list when nothing came back. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        Bitmap thumbnail = null;
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                thumbnail = (Bitmap) data.getExtras().get("data");
            }
        }
        if (uris.isEmpty() && pendingCameraUri != null) {
            uris.add(pendingCameraUri);
        }
        pendingCameraUri = null;
        List<LocalMedia> result = new ArrayList<>();
        // Unlike the library, which reads the picked list from the result Intent alone, this stub
        // needs create() to have run in this process first; otherwise appContext is null and the
        // result is empty.
        if (appContext == null) {
            return result;
        }
        File dir = new File(appContext.getCacheDir(), "picture_selector");
        dir.mkdirs();
        for (int i = 0; i < uris.size() && result.size() < pendingMax; i++) {
            LocalMedia media = copy(appContext.getContentResolver(), uris.get(i), dir, i);
            if (media != null) {
                result.add(media);
            }
        }
        if (result.isEmpty() && thumbnail != null) {
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 95, out);
                result.add(new LocalMedia(file.getAbsolutePath(), "image/jpeg"));
            } catch (IOException e) {
                Log.e(TAG, "cannot save the camera picture", e);
            }
        }
        return result;
    }

    private static LocalMedia copy(ContentResolver resolver, Uri uri, File dir, int index) {
        String type = resolver.getType(uri);
        if (type == null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        if (type == null) {
            type = "image/jpeg";
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index + "." + (ext == null ? "jpg" : ext));
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            write(in, file);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "cannot copy " + uri, e);
            file.delete();
            return null;
        }
        return new LocalMedia(file.getAbsolutePath(), type);
    }

    private static void write(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    /** Full-screen, swipeable view of the images, opened at position; a tap closes it. */
    public void externalPicturePreview(int position, final List<LocalMedia> medias) {
        // The library opens its own preview activity; this stub shows a full-screen Dialog
        // instead, and its pages cannot be pinch-zoomed because PhotoView here is a plain
        // ImageView.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return medias.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int pos) {
                PhotoView view = new PhotoView(container.getContext());
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setImageBitmap(decode(medias.get(pos).getPath(), dm.widthPixels, dm.heightPixels));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int pos, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(position);
        dialog.setContentView(pager);
        dialog.show();
    }

    private static Bitmap decode(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return decode(path, opts);
    }

    private static Bitmap decode(String path, BitmapFactory.Options opts) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + path, e);
            return null;
        }
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    private void view(String path, String type) {
        // The library plays the media in its own screens; this stub hands the file to whichever
        // installed app handles ACTION_VIEW for the given type.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        activity.startActivity(intent);
    }
}
