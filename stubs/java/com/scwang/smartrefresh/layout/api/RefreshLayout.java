/* Stand-in for SmartRefreshLayout 1.0's RefreshLayout (the real library is not served for support 28): only the members this app calls. */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener);

    /** Load-more is enabled until this is called with false. */
    RefreshLayout setEnableLoadmore(boolean enable);

    RefreshHeader getRefreshHeader();

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();
}
