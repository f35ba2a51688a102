/* Stand-in for SmartRefreshLayout 1.0 (the real library is not served for support 28): only the members this app calls. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * Pull down to refresh (SwipeRefreshLayout's spinner); pull up, or scroll, past the end of the
 * content to load more. XML children: an optional ClassicsHeader, which is taken out and returned
 * by getRefreshHeader(), then exactly one content view (e.g. a RecyclerView).
 * Load-more fires at most once per gesture and not again until finishLoadmore().
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private RefreshHeader mRefreshHeader;
    private OnRefreshLoadmoreListener mListener;
    private boolean mEnableLoadmore = true;
    private boolean mLoading;
    private boolean mFiredInGesture;
    private float mDownY;
    private final int mTouchSlop;
    private View mContent;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeader = new ClassicsHeader(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                removeViewAt(i);
                mRefreshHeader = (RefreshHeader) child;
            }
        }
        // Child 0 is SwipeRefreshLayout's own spinner; the next one is the content it scrolls.
        if (getChildCount() > 1) {
            mContent = getChildAt(1);
        }
        if (mContent instanceof RecyclerView) {
            ((RecyclerView) mContent).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadmore();
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mFiredInGesture = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull up at the end of the content, also when it is shorter than this view.
                if (mDownY - ev.getY() > mTouchSlop && mContent != null && !mContent.canScrollVertically(1)) {
                    loadmore();
                }
                break;
        }
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.dispatchTouchEvent(ev);
        // A pull released past the threshold has just started a refresh: tell the listener now,
        // rather than when the spinner's animation ends.
        if (!wasRefreshing && isRefreshing() && mListener != null) {
            mListener.onRefresh(this);
        }
        return handled;
    }

    private void loadmore() {
        if (mFiredInGesture || mLoading || !mEnableLoadmore || mListener == null || isRefreshing()) {
            return;
        }
        mFiredInGesture = true;
        mLoading = true;
        mListener.onLoadmore(this);
    }

    @Override
    public RefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
        return this;
    }

    @Override
    public RefreshHeader getRefreshHeader() {
        return mRefreshHeader;
    }

    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        mLoading = false;
        return this;
    }
}
