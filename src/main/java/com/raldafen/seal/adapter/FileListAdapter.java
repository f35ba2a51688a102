/*
 * Shows Apply records as RecyclerView rows inflated from item_file_list. Each row has the file
 * name and two labelled lines: the requested use time and the seal return time. Each bind puts a
 * fixed label in front of the raw time string, so a time T is shown as the label followed by T.
 * Click and long click on the root layout go to optional listeners along with the bound record,
 * and the listener fields are read at click time.
 */
package com.raldafen.seal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldafen.seal.R;
import com.raldafen.seal.bean.Apply;

import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {
    private Context mContext;
    private List<Apply> mList;
    private int mType;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private LayoutInflater inflater;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * The list is kept by reference, so the adapter must be notified after it changes. The
     * inflater is fetched once from the context.
     */
    public FileListAdapter(Context context, List<Apply> list, int type) {
        this.mContext = context;
        this.mList = list;
        this.mType = type;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public FileListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_file_list, parent, false);
        return new ViewHolder(view);
    }

    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Apply mApply = mList.get(position);
        holder.tvFilename.setText(mApply.getFileName());
        // String concatenation turns a null time into the text "null" rather than throwing. The
        // same applies to the return time below.
        holder.tvMessage1.setText("申请使用时间:"+mApply.getEmployTime());
        holder.tvMessage2.setText("印章归还时间:"+mApply.getLendEndTime());
        // The record is captured per bind, and rebinding replaces the listener, so a click reports
        // the record currently shown.
        holder.all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemClickListener) {
                    onItemClickListener.onClick(mApply);
                }
            }
        });

        holder.all.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //默认返回false      分发事件至onClick()，返回true则不会分发
                if (null != onItemLongClickListener) {
                    onItemLongClickListener.onClick(mApply);
                }
                // The long press is consumed even if no listener is set.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        // The list must be non-null because its size is read on every layout pass.
        return mList.size();
    }

    /**
     * Only the root and the three text views are looked up. The three LinearLayout fields stay
     * null, so bind code must not use them without looking them up first.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout all;
        TextView tvFilename;
        TextView tvMessage1;
        TextView tvMessage2;
        LinearLayout tvLayoutStatus;
        LinearLayout tvSy;
        LinearLayout tvHt;

        ViewHolder(View view) {
            super(view);
            all = (RelativeLayout) view.findViewById(R.id.all);
            tvFilename = (TextView) view.findViewById(R.id.tvFilename);
            tvMessage1 = (TextView) view.findViewById(R.id.tvMessage1);
            tvMessage2 = (TextView) view.findViewById(R.id.tvMessage2);

        }
    }

    public interface OnItemClickListener {
        void onClick(Apply as);
    }

    /**
     * Has the same shape as OnItemClickListener but is fired by a long press.
     */
    public interface OnItemLongClickListener {
        void onClick(Apply as);
    }
}
