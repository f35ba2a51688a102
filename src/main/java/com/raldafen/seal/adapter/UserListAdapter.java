/*
 * Shows a list of devices as rows with a name, a mobile number and a switch, and turns that switch
 * into a server call that disables or enables the device. onBindViewHolder fills each row from
 * mList and attaches a switch listener that calls OkHttpUtils.alterProhibit with the token and the
 * device's ids. Each network callback packs its outcome into a message for mHandler, which updates
 * the device in mList or binds the row again, and shows a toast. The row position captured at bind
 * time travels in each message, so mList must keep its order and size until replies arrive.
 */
package com.raldafen.seal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raldafen.seal.R;
import com.raldafen.seal.bean.Device;
import com.raldafen.seal.bean.ResponseBean;
import com.raldafen.seal.utils.OkHttpUtils;
import com.raldafen.seal.utils.ParseJson;
import com.raldafen.seal.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {
    /**
     * Used to obtain the inflater and as the context of every toast shown by mHandler.
     */
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Held by reference, not copied: mHandler calls setProhibit on its devices, and message arg1
     * values index into it.
     */
    private List<Device> mList;
    /**
     * Sent as the first argument of every alterProhibit call made from a row's switch.
     */
    private String token;

    private LayoutInflater inflater;

    /**
     * mHandler is a field initializer, so it is created before this body runs, on the thread
     * calling the constructor; that thread needs a Looper.
     */
    public UserListAdapter(Context mContext, List<Device> mList, String token) {
        this.mContext = mContext;
        this.mList = mList;
        this.token = token;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnItemClickListener(UserListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * May be left null; the long-click handler checks for null before calling it.
     */
    public void setOnItemLongClickListener(UserListAdapter.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onClick(Device device);
    }

    /**
     * Has the same onClick(Device) shape as OnItemClickListener; only the adapter decides which
     * gesture feeds which.
     */
    public interface OnItemLongClickListener {
        void onClick(Device device);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false lets the row use the parent's layout params while RecyclerView
        // does the attaching itself.
        View view = inflater.inflate(R.layout.item_user_list, parent, false);
        return new UserListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Final so the switch and long-click listeners below can capture this device and read its
        // id and equipment id when they fire.
        final Device mDeviceInfo = mList.get(position);

        holder.tvUserName.setText(mDeviceInfo.getUserNewName());

        // The second text view carries the mobile number, not a numeric id.
        holder.tvUserId.setText(mDeviceInfo.getMobile());

        // Detach the listener of a recycled holder so setting the state does not call the API
        holder.tvProhibit.setOnCheckedChangeListener(null);
        // Only prohibit == 2 (disabled, what checking sends) shows as checked.
        if (mDeviceInfo.getProhibit() == 2) {
            holder.tvProhibit.setChecked(true);
        } else {
            holder.tvProhibit.setChecked(false);
        }

        // Example: a device with prohibit 1 binds unchecked; the user checks it, "2" is sent; on
        // statusCode 0 mHandler sets prohibit to 2, otherwise it rebinds and the switch drops back
        // to unchecked.
        holder.tvProhibit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    Log.e("", "调用禁用接口");
                    // Arguments in order: token, device id, requested state "2", equipment id, all
                    // as strings; the result reaches the UI only through mHandler.
                    OkHttpUtils.getInstance().alterProhibit(token, String.valueOf(mDeviceInfo.getId()), "2", String.valueOf(mDeviceInfo.getEquipmentId()), new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // arg1 names the row to bind again, as the server kept its state.
                            mHandler.obtainMessage(10, position, 0).sendToTarget();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body can be read only once, so its text is kept for both the log
                            // and the parser.
                            String json = response.body().string();
                            Log.e("", "禁用:" + json);
                            ResponseBean responseBean = ParseJson.getReply(new Gson(), response, json, ResponseBean.class);
                            if (responseBean == null) {
                                // An unparseable reply takes the same path as a network error, so
                                // the row is rebound and the timeout toast appears.
                                onFailure(call, new IOException(json));
                                return;
                            }
                            // Uses a pooled message; the bundle carries the parsed reply under the
                            // key "result" for mHandler to read back.
                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("result", responseBean);
                            msg.what = 1;
                            // The position from this bind, not the holder's current one, is what
                            // mHandler uses to find the device.
                            msg.arg1 = position;
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    });
                } else {
                    Log.e("", "调用启用接口");
                    // Same call as the disable branch, with requested state "1".
                    OkHttpUtils.getInstance().alterProhibit(token, String.valueOf(mDeviceInfo.getId()), "1", String.valueOf(mDeviceInfo.getEquipmentId()), new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // arg1 names the row to bind again, as the server kept its state.
                            mHandler.obtainMessage(10, position, 0).sendToTarget();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String json = response.body().string();
                            Log.e("", "启用:" + json);
                            ResponseBean responseBean = ParseJson.getReply(new Gson(), response, json, ResponseBean.class);
                            if (responseBean == null) {
                                onFailure(call, new IOException(json));
                                return;
                            }
                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("result", responseBean);
                            // what 2 makes mHandler store prohibit 1 on success.
                            msg.what = 2;
                            msg.arg1 = position;
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    });
                }
            }
        });

        holder.tvTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Returning true consumes the long press even when no listener is set, so no click is
        // delivered after it.
        holder.all.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onClick(mDeviceInfo);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binding a recycled row does no view
     * searches.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout all;
        TextView tvUserName;
        TextView tvUserId;
        TextView tvProhibitName;
        Switch tvProhibit;
        Button tvTransfer;

        ViewHolder(View view) {
            super(view);
            all = (LinearLayout) view.findViewById(R.id.all);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            tvUserId = (TextView) view.findViewById(R.id.tvUserId);
            tvProhibitName = (TextView) view.findViewById(R.id.tvProhibitName);
            tvProhibit = (Switch) view.findViewById(R.id.tvProhibit);
            tvTransfer = (Button) view.findViewById(R.id.tvTransfer);
        }
    }

    /**
     * Created with no Looper argument, so it runs handleMessage on the thread that built the
     * adapter, where touching views and mList is expected.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ResponseBean responseBean;
            // what 1 disable, 2 enable, 3 transfer, 4 delete, going by the toast texts, 10 a failed
            // request. statusCode 0 counts as success and keeps the new prohibit in row arg1's
            // device, so a rebind shows it; any other value is a failure and binds row arg1 again,
            // so its switch shows the state the server kept. Unknown codes are ignored.
            switch (msg.what) {
                case 1:
                    // Messages 1 and 2 always come from the onResponse paths above, which always
                    // attach a non-null bean under "result".
                    responseBean = (ResponseBean) msg.getData().getSerializable("result");
                    if (responseBean.getStatusCode() == 0) {
                        // Only the model changes here: the switch already shows the new state, and
                        // a rebind would just repeat it.
                        mList.get(msg.arg1).setProhibit(2);
                        ToastUtils.showToast(mContext, "禁用成功");
                    } else {
                        // Rebinding reruns onBindViewHolder, which sets the switch from the
                        // unchanged prohibit value with its listener detached.
                        notifyItemChanged(msg.arg1);
                        ToastUtils.showToast(mContext, "禁用失败");
                    }
                    break;
                case 2:
                    responseBean = (ResponseBean) msg.getData().getSerializable("result");
                    if (responseBean.getStatusCode() == 0) {
                        mList.get(msg.arg1).setProhibit(1);
                        ToastUtils.showToast(mContext, "启用成功");
                    } else {
                        notifyItemChanged(msg.arg1);
                        ToastUtils.showToast(mContext, "启用失败");
                    }
                    break;
                case 10:
                    // A failed request carries no bundle; only arg1 is read, to restore the row's
                    // switch.
                    notifyItemChanged(msg.arg1);
                    ToastUtils.showToast(mContext, "连接超时");
                    break;
                case 3:
                    responseBean = (ResponseBean) msg.getData().getSerializable("result");
                    // Transfer and delete results only produce a toast; no row or device is
                    // changed.
                    if (responseBean.getStatusCode() == 0) {
                        ToastUtils.showToast(mContext, "转让成功");
                    } else {
                        ToastUtils.showToast(mContext, "转让失败");
                    }
                    break;
                case 4:
                    responseBean = (ResponseBean) msg.getData().getSerializable("result");
                    if (responseBean.getStatusCode() == 0) {
                        ToastUtils.showToast(mContext, "删除成功");
                    } else {
                        ToastUtils.showToast(mContext, "删除失败");
                    }
                    break;
            }
        }
    };
}
