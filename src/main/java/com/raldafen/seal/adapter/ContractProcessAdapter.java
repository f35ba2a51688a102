/*
 * Shows ContractProcessBean.DataBean steps as rows through BaseQuickAdapter, which calls convert
 * for each item it binds. Each row shows the title, name and time, hides its connector line if it
 * is the last item, and colours a state label by the step's state code. upData swaps the backing
 * list and removeAll empties it in place. Neither one notifies the adapter, so callers must
 * refresh it afterwards.
 */
package com.raldafen.seal.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.raldafen.seal.R;
import com.raldafen.seal.bean.ContractProcessBean;

import java.util.List;

public class ContractProcessAdapter extends BaseQuickAdapter<ContractProcessBean.DataBean, BaseViewHolder> {

    public void upData(List<ContractProcessBean.DataBean> mData) {
        this.mData = mData;
    }

    /**
     * Removes items from the end backwards so every index stays valid while the list shrinks. A
     * null or empty list is left as it is. The list object itself is kept, so anything else
     * holding it also sees it emptied.
     */
    public void removeAll() {
        if (mData != null && mData.size() > 0) {
            for (int i = mData.size() - 1; i >= 0; i--) {
                mData.remove(i);
            }
        }

    }

    public ContractProcessAdapter(int layoutResId, List<ContractProcessBean.DataBean> data) {
        super(layoutResId, data);
    }

    public ContractProcessAdapter(List<ContractProcessBean.DataBean> data) {
        super(data);
    }

    public ContractProcessAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContractProcessBean.DataBean item) {
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_time, item.getTime());
        // The last row drops the connector line; in a five-item list that is position 4. Every
        // other row sets the line visible again because rows are recycled.
        if (helper.getPosition() == mData.size() - 1) {
            helper.getView(R.id.view_line_color).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.view_line_color).setVisibility(View.VISIBLE);
        }

        // State "3" shows a green pass label and "4" a red reject label. "5" swaps the tv_num
        // image and clears the label. Any other state shows a grey pending label.
        if (item.getState().equals("3")) {
            helper.setText(R.id.tv_state, "通过")
                    .setTextColor(R.id.tv_state, mContext.getResources().getColor(R.color.app_color_green));
        } else if (item.getState().equals("4")) {
            helper.setText(R.id.tv_state, "驳回")
                    .setTextColor(R.id.tv_state, mContext.getResources().getColor(R.color.red0));
        } else if (item.getState().equals("5")) {
            helper.setImageResource(R.id.tv_num, R.mipmap.m_sp);
            helper.setText(R.id.tv_state, "")
                    .setTextColor(R.id.tv_state, mContext.getResources().getColor(R.color.gray0));
        } else {
            helper.setText(R.id.tv_state, "待审批")
                    .setTextColor(R.id.tv_state, mContext.getResources().getColor(R.color.gray0));
        }


    }
}
