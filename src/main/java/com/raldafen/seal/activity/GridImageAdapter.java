/*
 * Feeds a RecyclerView grid from a list of LocalMedia. getItemCount adds one extra position while
 * the list is below selectMax, and getItemViewType marks the position equal to the list size as
 * that add cell. onBindViewHolder shows either the add button or a Glide thumbnail with its delete
 * button. Clicks on the add cell go to the onAddPicClickListener given to the constructor, and
 * clicks on a picture go to the optional OnItemClickListener. Until setList is called, the
 * internal empty list shows only the add cell.
 */
package com.raldafen.seal.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.entity.LocalMedia;
import com.raldafen.seal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the picked pictures, each with a delete button, followed by an add cell while fewer
 * than selectMax pictures are picked. The list is the caller's own: deletes remove from it and
 * the caller's later changes show after notifyDataSetChanged.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    /**
     * TYPE_CAMERA is the view type of the add cell; TYPE_PICTURE is the view type of a picked
     * picture.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * The picture limit. It also decides whether the add cell is shown.
     */
    private int selectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;

    /**
     * 点击添加图片跳转
     */
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public GridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    /**
     * The new limit takes effect the next time the RecyclerView asks for the item count, so the
     * caller has to notify the adapter.
     */
    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /**
     * The reference is kept as it is. A delete here changes the caller's list, and a list changed
     * by the caller changes what this adapter shows.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: with selectMax 9 and 3 pictures there are 4 items, and position 3 is the add
        // cell. With 9 pictures there are 9 items and no add cell.
        if (list.size() < selectMax) {
            return list.size() + 1;
        } else {
            return list.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size exists only while the list is below selectMax, so at
        // the limit every position is a picture.
        if (position == list.size()) {
            return TYPE_CAMERA;
        } else {
            return TYPE_PICTURE;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Both view types use the same layout; onBindViewHolder picks which child views are
        // visible.
        View view = mInflater.inflate(R.layout.gv_filter_image, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            // Recycled holders may come from the other view type, so each branch sets all three
            // visibilities again.
            viewHolder.mImg.setVisibility(View.GONE);
            viewHolder.mDel.setVisibility(View.GONE);
            viewHolder.mAdd.setVisibility(View.VISIBLE);
            viewHolder.mAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAddPicClickListener != null) {
                        mOnAddPicClickListener.onAddPicClick();
                    }
                }
            });
        } else {
            viewHolder.mAdd.setVisibility(View.GONE);
            viewHolder.mImg.setVisibility(View.VISIBLE);
            viewHolder.mDel.setVisibility(View.VISIBLE);
            viewHolder.mDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, since earlier deletes shift the rows.
                    int index = viewHolder.getAdapterPosition();
                    // The check skips clicks on a holder that is being removed or rebound, whose
                    // position is no longer valid.
                    if (index != RecyclerView.NO_POSITION && index < list.size()) {
                        list.remove(index);
                        // notifyDataSetChanged rebinds every cell. This also brings the add cell
                        // back when a delete drops the list below selectMax.
                        notifyDataSetChanged();
                    }
                }
            });
            // The thumbnail is the picked file itself, the same file the callers upload.
            LocalMedia media = list.get(position);
            String path = media.getPath();
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.color_f6);
            Glide.with(viewHolder.itemView.getContext())
                    .load(path)
                    .apply(options)
                    .into(viewHolder.mImg);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = viewHolder.getAdapterPosition();
                    // The item listener is optional; a picture click without one does nothing.
                    if (mItemClickListener != null && index != RecyclerView.NO_POSITION) {
                        mItemClickListener.onItemClick(index, v);
                    }
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        TextView mDel;
        TextView mAdd;

        public ViewHolder(View view) {
            super(view);
            mImg = (ImageView) view.findViewById(R.id.gv_image);
            mDel = (TextView) view.findViewById(R.id.gv_del);
            mAdd = (TextView) view.findViewById(R.id.gv_add);
        }
    }
}
