package com.raldafen.seal.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 在 ScrollView 中显示全部条目的网格布局. ScrollView 以 UNSPECIFIED 测量 wrap_content 的
 * RecyclerView 时, GridLayoutManager 的 auto-measure 会布局并测量每个子项,
 * RecyclerView 的高度即为全部行的高度, 所以这里不需要再重写 onMeasure
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
