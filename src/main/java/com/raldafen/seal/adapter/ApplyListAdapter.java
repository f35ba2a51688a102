/*
 * Shows a list of Apply records as RecyclerView rows inflated from item_apply_list. The type fixed
 * at construction decides which fields and sections each row shows. Each bind reads the record at
 * the position and fills in the time, storage name and file name. It then branches on the type: 0
 * shows the description, 1 shows a status label taken from the check result, and any other value
 * shows only the employ name. Click and long click on the row's root layout go to optional
 * listeners along with the bound record. The listener fields are read only when the click happens,
 * so they can be set before or after binding.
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

public class ApplyListAdapter extends RecyclerView.Adapter<ApplyListAdapter.ViewHolder> {
    private Context mContext;
    private List<Apply> mList;
    /**
     * Display mode fixed at construction. onBindViewHolder treats 0 and 1 specially and handles
     * every other value the same way.
     */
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
     * The list is kept by reference, not copied, so changes to it show only after the caller
     * notifies the adapter. The inflater is fetched once here from the context.
     */
    public ApplyListAdapter(Context context, List<Apply> list, int type) {
        this.mContext = context;
        this.mList = list;
        this.mType = type;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ApplyListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = inflater.inflate(R.layout.item_apply_list, parent, false);
        return new ViewHolder(view);
    }

    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Apply mApply = mList.get(position);
        holder.tvTime.setText(mApply.getEmployTime());
        holder.tvSealName.setText(mApply.getStorageName());
        // Type 0 puts the file name in the user-name slot, shows the employ description and hides
        // the ht and status sections.
        if (mType == 0) {
            holder.tvHt.setVisibility(View.GONE);
            holder.tvUserName.setText(mApply.getFileName());
            holder.tvLayoutStatus.setVisibility(View.GONE);
            holder.tvEmployDesc.setText(mApply.getEmployDesc());
        } else if (mType == 1) {
            // Type 1 titles the row with the employ name plus a fixed suffix. It also shows a
            // status label in place of the sy section.
            holder.tvUserName.setText(mApply.getEmployName() + "的用章");
            String checkResult = mApply.getCheckResult();
            String temp = "";
            // Maps the check result to a label: "2" gives pending, "3" gives approved and "4"
            // gives rejected. Any other code leaves temp empty, which clears any text left in
            // tvStatus from an earlier row.
            switch (checkResult) {
                case "2":
                    temp = "待审批";
                    break;
                case "3":
                    temp = "审批通过";
                    break;
                case "4":
                    temp = "已驳回";
                    break;
                default:
                    break;
            }
            holder.tvSy.setVisibility(View.GONE);
            holder.tvStatus.setText(temp);
        } else {
            // Other types show the bare employ name and hide both the status and sy sections.
            holder.tvUserName.setText(mApply.getEmployName());
            holder.tvLayoutStatus.setVisibility(View.GONE);
            holder.tvSy.setVisibility(View.GONE);
        }

        // Set after the branch, so every type shows the file name in tvContract.
        holder.tvContract.setText(mApply.getFileName());

        // The record is captured per bind. Rebinding a recycled holder replaces this listener, so
        // a click always reports the record currently on screen.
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
                // Returned even when no long-click listener is set.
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
     * Looks up each row view once when the row is inflated, so binds avoid repeated searches. The
     * casts require the layout ids to have these widget types.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout all;
        TextView tvUserName;
        TextView tvContract;
        TextView tvStatus;
        TextView tvSealName;
        TextView tvTime;
        LinearLayout tvLayoutStatus;
        TextView tvEmployDesc;
        LinearLayout tvSy;
        LinearLayout tvHt;

        ViewHolder(View view) {
            super(view);
            all = (RelativeLayout) view.findViewById(R.id.all);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            tvContract = (TextView) view.findViewById(R.id.tvContract);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            tvSealName = (TextView) view.findViewById(R.id.tvSealName);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvLayoutStatus = (LinearLayout) view.findViewById(R.id.tvLayoutStatus);
            tvEmployDesc = (TextView) view.findViewById(R.id.tvEmployDesc);
            tvSy = (LinearLayout) view.findViewById(R.id.tvSy);
            tvHt = (LinearLayout) view.findViewById(R.id.tvHt);
        }
    }

    public interface OnItemClickListener {
        void onClick(Apply as);
    }

    /**
     * Has the same shape as OnItemClickListener but is fired by a long press on the row.
     */
    public interface OnItemLongClickListener {
        void onClick(Apply as);
    }
}
