/*
 * Binds reminder entries to RecyclerView rows with a title, a message and the creation time shown
 * unformatted. Whole-row click and long-click events pass the bound reminder to listeners, which
 * are optional.
 */
package com.raldafen.seal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldafen.seal.R;
import com.raldafen.seal.bean.ResponseRemindBean;

import java.util.List;

public class RemindListAdapter extends RecyclerView.Adapter<RemindListAdapter.ViewHolder> {
    private Context mContext;
    private List<ResponseRemindBean.Remind> mList;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private int mType;

    /**
     * The type is stored in mType, but the binding code never reads it.
     */
    public RemindListAdapter(Context context, List<ResponseRemindBean.Remind> datas,int type) {
        mContext = context;
        mList = datas;
        mType = type;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemLongClickListener {
        void onClick(ResponseRemindBean.Remind remind);
    }

    public interface OnItemClickListener {
        void onClick(ResponseRemindBean.Remind remind);
    }

    @Override
    public RemindListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_remind_list, parent, false);
        return new RemindListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RemindListAdapter.ViewHolder holder, int position) {
        final ResponseRemindBean.Remind remind = mList.get(position);
        holder.tvTitle.setText(remind.getTitle());
        holder.tvMessage.setText(remind.getMsg());
        // The creation time is displayed exactly as received, with no parsing or reformatting.
        holder.tvTime.setText(remind.getCreateTime());

        // Looks up the listener at click time, so one set after binding still receives clicks.
        holder.all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(remind);
                }
            }
        });
        holder.all.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onClick(remind);
                }
                // Returning true marks the long press as handled, so the short-click listener is
                // not called for it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout all;
        TextView tvTitle,tvTime,tvMessage;

        ViewHolder(View itemView) {
            super(itemView);
            all = (RelativeLayout) itemView.findViewById(R.id.all);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }
    }
}
