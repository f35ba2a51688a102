/* Stand-in for SmartRefreshLayout 1.0's ClassicsHeader (the real library is not served for support 28): only the members this app calls. */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A progress icon and the last-update time, built in code. SmartRefreshLayout takes it out of its
 * children and hands it out through getRefreshHeader(); its own spinner shows the refresh.
 */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    private final ImageView mProgressView;
    private final TextView mLastUpdateText;
    private Date mLastTime;
    private DateFormat mFormat = new SimpleDateFormat("M-d HH:mm", Locale.getDefault());

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(size / 8, Color.GRAY);
        ring.setSize(size, size);
        mProgressView = new ImageView(context);
        mProgressView.setImageDrawable(ring);
        addView(mProgressView, new LayoutParams(size, size));
        mLastUpdateText = new TextView(context);
        mLastUpdateText.setTextColor(Color.GRAY);
        mLastUpdateText.setPadding(size / 2, 0, 0, 0);
        addView(mLastUpdateText);
    }

    public ClassicsHeader setLastUpdateTime(Date time) {
        mLastTime = time;
        updateText();
        return this;
    }

    public ClassicsHeader setTimeFormat(DateFormat format) {
        mFormat = format;
        updateText();
        return this;
    }

    /** The header is not drawn by the layout, so the style changes nothing here. */
    public ClassicsHeader setSpinnerStyle(SpinnerStyle style) {
        return this;
    }

    public ImageView getProgressView() {
        return mProgressView;
    }

    private void updateText() {
        mLastUpdateText.setText(mLastTime == null ? "" : mFormat.format(mLastTime));
    }
}
