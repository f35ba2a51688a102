/*
 * Shows a single-choice list of types where the item at selectedPosition gets a checked icon and
 * the others a white one. Tapping a row stamps its index into the Type, reports it to the click
 * listener and records it as the selected position. The check mark only moves once rows are
 * rebound, because neither tapping nor setSelectedPosition notifies the adapter.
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
import com.raldafen.seal.bean.Type;

import java.util.List;

public class TypeListAdapter extends RecyclerView.Adapter<TypeListAdapter.ViewHolder> {
    private Context mContext;
    private List<Type> mList;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Starts at 0, so the first row shows as selected until told otherwise.
     */
    private int selectedPosition = 0;// 选中的位置

    public TypeListAdapter(Context context, List<Type> datas) {
        mContext = context;
        mList = datas;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the new index without refreshing rows; callers must notify the adapter for the check
     * mark to move.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface OnItemLongClickListener {
        void onClick(Type mType);
    }

    public interface OnItemClickListener {
        void onClick(Type mType);
    }

    @Override
    public TypeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_listviewcheck, parent, false);
        return new TypeListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TypeListAdapter.ViewHolder holder, final int position) {
        final Type type = mList.get(position);
        // Both branches set the image because a recycled holder may still show the check from
        // another row.
        if (selectedPosition == position) {
            holder.id_press.setImageResource(R.mipmap.login_rempass_press);
        } else {
            holder.id_press.setImageResource(R.color.white);
        }
        holder.id_label.setText(type.getName());
        holder.id_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap neither reports the type nor changes the selection.
                if (onItemClickListener != null) {
                    // The index goes into the Type so the listener, which receives only the Type,
                    // can tell which row was tapped.
                    type.setPos(position);
                    onItemClickListener.onClick(type);
                    // Updated after the callback, so while the listener runs, selectedPosition
                    // still holds the previous choice.
                    selectedPosition = position;
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView id_label;
        ImageView id_press;
        RelativeLayout id_confirm;

        ViewHolder(View itemView) {
            super(itemView);
            id_label = (TextView) itemView.findViewById(R.id.id_label);
            id_confirm = (RelativeLayout) itemView.findViewById(R.id.id_confirm);
            id_press = (ImageView) itemView.findViewById(R.id.id_press);
        }
    }
}
