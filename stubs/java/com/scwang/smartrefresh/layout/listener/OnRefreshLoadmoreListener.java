/* Stand-in for SmartRefreshLayout 1.0's OnRefreshLoadmoreListener (the real library is not served for support 28): only the members this app calls. */
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadmoreListener extends OnRefreshListener, OnLoadmoreListener {
}
