/*
 * Shows Device records as RecyclerView rows inflated from item_devices_list, with the name, the
 * code and a status taken from the prohibit value. A prohibit value of 2 greys the row, hides the
 * next arrow and disables the root layout. Any other value marks the row as in use and enables it
 * again. Click and long click on the root go to optional listeners along with the bound device,
 * and the listener fields are read at click time.
 */
package com.raldafen.seal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldafen.seal.R;
import com.raldafen.seal.bean.Device;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {
    private Context mContext;
    private List<Device> mList;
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
     * The list is kept by reference, so changes to it show only after the adapter is notified. The
     * inflater is fetched once from the context.
     */
    public DeviceListAdapter(Context context, List<Device> list) {
        this.mContext = context;
        this.mList = list;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public DeviceListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_devices_list, parent, false);
        return new ViewHolder(view);
    }

    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Device mDeviceInfo = mList.get(position);
        holder.tvDevicesName.setText(mDeviceInfo.getEquipmentNewName());
        mDeviceInfo.getCreateTime().substring(0, 10);
        holder.tvDevicesCode.setText(mDeviceInfo.getEquipmentCode());
        // Only the value 2 counts as disabled. For example, 0, 1 or 3 all show the in-use label in
        // black.
        if (mDeviceInfo.getProhibit()==2) {
            holder.ivNext.setVisibility(View.INVISIBLE);
            holder.tvDevicesStutas.setText("已被禁用");
            holder.tvDevicesStutas.setTextColor(mContext.getResources().getColor(R.color.side_bar));
            holder.tvDevicesName.setTextColor(mContext.getResources().getColor(R.color.side_bar));
            // A disabled view does not perform clicks, so this row's click and long-click
            // listeners below will not be triggered.
            holder.all.setEnabled(false);
        } else {
            // Every property the disabled branch changes is reset here, because a recycled holder
            // may come from a disabled row.
            holder.ivNext.setVisibility(View.VISIBLE);
            holder.tvDevicesStutas.setText("启用中");
            holder.tvDevicesStutas.setTextColor(mContext.getResources().getColor(R.color.black0));
            holder.tvDevicesName.setTextColor(mContext.getResources().getColor(R.color.black0));
            holder.all.setEnabled(true);

        }
        // Rebinding replaces this listener, so a click always reports the device currently shown
        // in the holder.
        holder.all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemClickListener) {
                    onItemClickListener.onClick(mDeviceInfo);
                }
            }
        });
        holder.all.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //默认返回false      分发事件至onClick()，返回true则不会分发
                if (null != onItemLongClickListener) {
                    onItemLongClickListener.onClick(mDeviceInfo);
                }
                // Returned whether or not a long-click listener is set.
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
     * Looks up the row's views once when the row is inflated. The casts require the layout ids to
     * have these widget types.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout all;
        TextView tvDevicesStutas;
        TextView tvDevicesName;
        ImageView tvDevicesIcon;
        ImageView ivNext;
        TextView tvDevicesCode;

        ViewHolder(View view) {
            super(view);
            all = (RelativeLayout) view.findViewById(R.id.all);
            tvDevicesStutas = (TextView) view.findViewById(R.id.tvDevicesStutas);
            tvDevicesName = (TextView) view.findViewById(R.id.tvDevicesName);
            tvDevicesCode = (TextView) view.findViewById(R.id.tvDevicesCode);
            tvDevicesIcon = (ImageView) view.findViewById(R.id.tvDevicesIcon);
            ivNext = (ImageView) view.findViewById(R.id.ivNext);
        }
    }


    public interface OnItemClickListener {
        void onClick(Device seal);
    }

    /**
     * Has the same shape as OnItemClickListener but is fired by a long press.
     */
    public interface OnItemLongClickListener {
        void onClick(Device seal);
    }
}
