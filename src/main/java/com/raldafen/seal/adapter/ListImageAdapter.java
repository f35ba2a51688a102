/*
 * Shows a flat list of image URLs three to a row in a list-style adapter, with each row inflating
 * a layout that holds three PhotoViews filled by Glide. getCount turns the image count into a row
 * count, and getView maps each row back to image indexes and hides the slots past the end of the
 * list. Tapping a slot starts a worker thread that fetches the full bitmap. The thread stores it
 * in the shared field myBitmap and posts a message to mHandler. The handler then reads that field
 * and opens a full-screen dialog for it.
 */
package com.raldafen.seal.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.photoview.PhotoView;
import com.raldafen.seal.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ListImageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<String> list = new ArrayList<>();
    private OnItemClickListener mItemClickListener;
    private List<String> showlist = new ArrayList<>();
    /**
     * Row count cached by the last getCount call; nothing else in the adapter reads it.
     */
    private int sumCount;  //总数
    /**
     * Handed from the worker threads in the click listeners to mHandler; the last finished
     * download wins.
     */
    private Bitmap myBitmap = null;

    public ListImageAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Rounds the image count up to whole rows of three, e.g. 7 images gives 7 % 3 = 1, so
        // floor(7 / 3.0) + 1 = 3 rows, while 6 images gives 6 / 3 = 2 rows.
        int count = list.size();
        if (count % 3 == 0) {
            sumCount = count / 3;

        } else {
            sumCount = (int) Math.floor(count/3.0) + 1;
        }
        return sumCount;
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the row index, matching what getCount counts.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so the lookups are not
        // repeated.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();

        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_image1, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // Index of the row's first image in the flat list, e.g. row 2 starts at image 6.
        int tempPosition = position * 3;
        // Only one image is left for this row (e.g. 7 images, row 2: 6 + 1 == 7), so the second
        // and third slots are hidden.
        if (tempPosition + 1 == list.size()) {
            viewHolder.mImg1.setVisibility(View.GONE);
            viewHolder.mImg2.setVisibility(View.GONE);
            fillValue(0, list.get(tempPosition), viewHolder);

        } else if (tempPosition + 2 == list.size()) {
            // Visibility is set in every branch because a recycled row may have had slots hidden
            // by an earlier, shorter last row.
            viewHolder.mImg1.setVisibility(View.VISIBLE);
            viewHolder.mImg2.setVisibility(View.GONE);
            fillValue(0, list.get(tempPosition), viewHolder);
            fillValue(1, list.get(tempPosition+1), viewHolder);

        } else {
            // Taken whenever the row does not end the list with one or two images, so three
            // indexes from tempPosition are read.
            viewHolder.mImg1.setVisibility(View.VISIBLE);
            viewHolder.mImg2.setVisibility(View.VISIBLE);
            fillValue(0, list.get(tempPosition), viewHolder);
            fillValue(1, list.get(tempPosition + 1), viewHolder);
            fillValue(2, list.get(tempPosition + 2), viewHolder);
        }
        //添加点击事件
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same index the first slot was filled from, so the dialog shows the image that
                // was tapped.
                final int Position = position * 3;
                // Glide's submit().get() blocks until the bitmap is ready, so the load runs on a
                // new thread rather than the one handling the click.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            myBitmap = Glide.with(context)
                                    .asBitmap()
                                    .load(list.get(Position))
                                    .submit()
                                    .get();
                            // what = 1 is the only code mHandler acts on; it then reads myBitmap,
                            // which this thread set just before.
                            Message msg = new Message();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        } catch (ExecutionException e) {
                            // A failed or interrupted load is only printed, and no message is
                            // sent, so no dialog appears.
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });
        viewHolder.mImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second slot of the row, image index position * 3 + 1.
                final int Position = position * 3 + 1;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            myBitmap = Glide.with(context)
                                    .asBitmap()
                                    .load(list.get(Position))
                                    .submit()
                                    .get();
                            Message msg = new Message();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        viewHolder.mImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Third slot of the row, image index position * 3 + 2.
                final int Position = position * 3 + 2;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            myBitmap = Glide.with(context)
                                    .asBitmap()
                                    .load(list.get(Position))
                                    .submit()
                                    .get();
                            Message msg = new Message();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        return convertView;
    }

    /**
     * Slot 0, 1 or 2 selects mImg, mImg1 or mImg2; any other slot value loads nothing. Images are
     * center-cropped to fill the view, and a color placeholder shows while they load.
     */
    private void fillValue(int position, String imageUrl, ViewHolder holder) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.color.color_f6)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        switch (position) {
            case 0:
                Glide.with(context)
                        .load(imageUrl)
                        .apply(options)
                        .into(holder.mImg);
                break;
            case 1:
                Glide.with(context)
                        .load(imageUrl)
                        .apply(options)
                        .into(holder.mImg1);
                break;
            case 2:
                Glide.with(context)
                        .load(imageUrl)
                        .apply(options)
                        .into(holder.mImg2);
                break;
        }

    }

    /**
     * Created with the adapter, so messages run on the looper of the thread that built the
     * adapter, not on the worker threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                bigImageLoader(myBitmap);
            }
        }
    };

    /**
     * Each call builds a new dialog around a fresh PhotoView, so several quick taps can open
     * several dialogs.
     */
    private void bigImageLoader(Bitmap bitmap){//显示大图
        final Dialog dialog = new Dialog(context);
        PhotoView photoview = new PhotoView(context);
        photoview.setImageBitmap(bitmap);
        dialog.setContentView(photoview);
        //一下一行代码是去除默认的白色背景
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // Tapping the enlarged image cancels its own dialog.
        photoview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Caches the three slot views of one inflated row so getView can refill them on reuse.
     */
    public static class ViewHolder {
        PhotoView mImg, mImg1, mImg2;

        ViewHolder(View view) {
            mImg = (PhotoView) view.findViewById(R.id.fiv);
            mImg1 = (PhotoView) view.findViewById(R.id.fiv1);
            mImg2 = (PhotoView) view.findViewById(R.id.fiv2);
        }
    }


    public interface OnItemClickListener {
        //点击回调
        void onItemClick(int id, View item);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
