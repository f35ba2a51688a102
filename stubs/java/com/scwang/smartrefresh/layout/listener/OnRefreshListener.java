/* Stand-in for SmartRefreshLayout 1.0's OnRefreshListener (the real library is not served for support 28): only the members this app calls. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
