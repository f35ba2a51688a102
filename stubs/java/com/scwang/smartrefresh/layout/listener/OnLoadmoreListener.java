/* Stand-in for SmartRefreshLayout 1.0's OnLoadmoreListener (the real library is not served for support 28): only the members this app calls. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
