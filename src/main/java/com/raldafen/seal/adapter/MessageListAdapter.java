/*
 * Binds message summaries to RecyclerView rows. Each row shows the text and the name, an icon
 * chosen by the message code, and a count badge on that icon. A whole-row click and a long click
 * hand the bound Message to listeners that callers set beforehand; with no listener set, the
 * gesture does nothing.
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
import com.raldafen.seal.bean.Message;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {
    private Context mContext;
    private List<Message> mList;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public MessageListAdapter(Context context, List<Message> datas) {
        mContext = context;
        mList = datas;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemLongClickListener {
        void onClick(Message mMessage);
    }

    public interface OnItemClickListener {
        void onClick(Message mMessage);
    }

    @Override
    public MessageListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_messages_list, parent, false);
        return new MessageListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageListAdapter.ViewHolder holder, int position) {
        final Message mMessage = mList.get(position);
        holder.tvMessage.setText(mMessage.getMessage());
        holder.tvMessageName.setText(mMessage.getMessageName());
        // Codes 1 to 6 each pick their own icon and set the badge to the message count; any other
        // code leaves the icon and badge as they are in this holder.
        switch (mMessage.getMessageCode()) {
            case 1:
                holder.tvMessageIcon.setImageResource(R.mipmap.msg_sq);
                // Every case applies the same offset (-5, -5) with the flag false before setting
                // the count, so only the icon differs between cases.
                holder.badge.setGravityOffset(-5,-5,false).setBadgeNumber(mMessage.getMessageCount());
                break;
            case 2:
                holder.tvMessageIcon.setImageResource(R.mipmap.msg_sp);
                holder.badge.setGravityOffset(-5,-5,false).setBadgeNumber(mMessage.getMessageCount());
                break;
            case 3:
                holder.tvMessageIcon.setImageResource(R.mipmap.msg_xt);
                holder.badge.setGravityOffset(-5,-5,false).setBadgeNumber(mMessage.getMessageCount());
                break;
            case 4:
                holder.tvMessageIcon.setImageResource(R.mipmap.msg_cs);
                holder.badge.setGravityOffset(-5,-5,false).setBadgeNumber(mMessage.getMessageCount());
                break;
            case 5:
                holder.tvMessageIcon.setImageResource(R.mipmap.msg_tx);
                holder.badge.setGravityOffset(-5,-5,false).setBadgeNumber(mMessage.getMessageCount());
                break;
            case 6:
                holder.tvMessageIcon.setImageResource(R.mipmap.msg_gd);
                holder.badge.setGravityOffset(-5,-5,false).setBadgeNumber(mMessage.getMessageCount());
                break;
        }
        // The Message is captured per binding, so a recycled row reports the item it currently
        // shows.
        holder.all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(mMessage);
                }
            }
        });
        // Returning true consumes the long press, so it does not also fire the ordinary click
        // listener.
        holder.all.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onClick(mMessage);
                }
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
        TextView tvMessage, tvMessageName;
        ImageView tvMessageIcon;
        Badge badge;

        ViewHolder(View itemView) {
            super(itemView);
            all = (RelativeLayout) itemView.findViewById(R.id.all);
            tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
            tvMessageName = (TextView) itemView.findViewById(R.id.tvMessageName);
            tvMessageIcon = (ImageView) itemView.findViewById(R.id.tvMessageIcon);
            // One badge view is made per holder and bound to the icon once, then reused by every
            // binding of that holder.
            badge = new QBadgeView(mContext)
                    .bindTarget(itemView.findViewById(R.id.tvMessageIcon));
        }
    }
}
