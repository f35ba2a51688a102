/*
 * Gives fragments a fixed creation sequence: onCreateView inflates the layout from setLayoutId,
 * passes the root to initView, then calls initData before returning the view. Subclasses must
 * supply the layout id and the view lookup, while initData is optional and empty by default.
 */
package com.raldafen.seal.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * fragment 基类: 加载 setLayoutId() 的布局, 再依次调用 initView 和 initData
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(setLayoutId(), container, false);
        initView(view);
        // Runs after initView so data setup can use the views already found; both run again
        // whenever the fragment's view is recreated.
        initData();
        return view;
    }

    protected abstract int setLayoutId();

    protected abstract void initView(View root);

    protected void initData() {
    }
}
