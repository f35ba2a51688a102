/* Stand-in for SmartRefreshLayout 1.0's RefreshHeader (the real library is not served for support 28): only the members this app calls. */
package com.scwang.smartrefresh.layout.api;

/** Marks the header view of a refresh layout. */
public interface RefreshHeader {
}
