/*
 * Binds log entries to RecyclerView rows, showing the user's mobile number, the creation timestamp
 * split into a date text and a time text, an online or offline unlock label and the description.
 */
package com.raldafen.seal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldafen.seal.R;
import com.raldafen.seal.bean.Device;
import com.raldafen.seal.bean.LogBean;

import java.util.List;

public class LogListAdapter extends RecyclerView.Adapter<LogListAdapter.ViewHolder> {
    private Context mContext;
    private List<LogBean> mList;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private String token;

    public LogListAdapter(Context context, List<LogBean> datas) {
        mContext = context;
        mList = datas;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public interface OnItemLongClickListener {
        void onClick(Device mDevice);
    }

    public interface OnItemClickListener {
        void onClick(Device mDevice);
    }

    @Override
    public LogListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_locklog_list, parent, false);
        return new LogListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LogListAdapter.ViewHolder holder, final int position) {
        final LogBean mLogBean = mList.get(position);
        holder.userMobile.setText(mLogBean.getUserMobile());
        String temp = mLogBean.getCreateTime();
        // The raw time is expected in the form yyyy-MM-ddTHH:mm:ss.000+0000; "T" becomes two
        // spaces and the zone suffix is dropped, giving "yyyy-MM-dd  HH:mm:ss", which goes into
        // the date field whole.
        String date = temp.replace("T","  ").replace(".000+0000","");
        // After the same cleanup, characters 11 to 19 are one of the two spaces plus HH:mm:ss. Any
        // string shorter than 20 characters at this point makes substring throw.
        String time = temp.replace("T","  ").replace(".000+0000","").substring(11,20);
        holder.createDate.setText(date);
        holder.createTime.setText(time);
        
        // Type 1 is labelled as an online unlock; every other value, including 0, as an offline
        // unlock.
        if (mLogBean.getOnlineType() == 1){
            holder.onlineType.setText("线上开锁");
        }else {
            holder.onlineType.setText("线下开锁");
        }
        holder.description.setText(mLogBean.getDescription());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the row's text views, looked up once when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView userMobile,onlineType,description,createTime,createDate;
        LinearLayout all;
        ViewHolder(View itemView) {
            super(itemView);
            userMobile = (TextView) itemView.findViewById(R.id.userMobile);
            onlineType = (TextView) itemView.findViewById(R.id.onlineType);
            description = (TextView) itemView.findViewById(R.id.description);
            createTime= (TextView) itemView.findViewById(R.id.createTime);
            createDate = (TextView) itemView.findViewById(R.id.createDate);
        }
    }
}
