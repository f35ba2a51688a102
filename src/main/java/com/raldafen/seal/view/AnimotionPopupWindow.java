/*
 * A full-screen popup with a dimmed backdrop and a panel pinned to the bottom, holding one row per
 * given string and then a fixed 取消 row set apart by an 8 dp gap. Tapping any row or the backdrop
 * dismisses it. Only item rows report their index to the registered listener, and they do so after
 * dismissing. show() anchors the window to the activity's decor view and slides the panel up.
 */
package com.raldafen.seal.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 从底部弹出的选择列表, 最后一项为取消; 点击任意一项后关闭
 */
public class AnimotionPopupWindow extends PopupWindow {
    /**
     * Used after construction as the anchor in show(), for density in dp() and as the context of
     * every row.
     */
    private Activity mActivity;
    private LinearLayout mContent;
    private AnimotionPopupWindowOnClickListener mListener;

    public AnimotionPopupWindow(Activity activity, List<String> items) {
        super(activity);
        this.mActivity = activity;

        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(0x66000000);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mContent = new LinearLayout(activity);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundColor(0xFFEEEEEE);
        // Clickable so that taps on the panel between rows are consumed here instead of falling
        // through to the backdrop's dismiss listener.
        mContent.setClickable(true);
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so each row's listener reports its own index, from 0 to
            // items.size() - 1.
            final int position = i;
            TextView item = createItem(items.get(i));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onPopWindowClickListener(position);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
            // A one-pixel top margin lets the grey panel background show as a divider line between
            // the white rows.
            if (i > 0) {
                params.topMargin = 1;
            }
            mContent.addView(item, params);
        }
        // Not counted in the positions: the cancel row only dismisses, so with an empty list the
        // panel holds just this row.
        TextView cancel = createItem("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
        cancelParams.topMargin = dp(8);
        mContent.addView(cancel, cancelParams);

        root.addView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A transparent window background leaves the backdrop colour visible; being focusable lets
        // the window take key events, so the back key can dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void show() {
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Y moves from one full panel height below to its resting place over 250 ms. The animation
        // starts after showAtLocation so the panel is already attached. Dismissal has no
        // animation.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(250);
        mContent.startAnimation(animation);
    }

    public void setAnimotionPopupWindowOnClickListener(AnimotionPopupWindowOnClickListener listener) {
        this.mListener = listener;
    }

    private TextView createItem(String text) {
        TextView item = new TextView(mActivity);
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(0xFF333333);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundColor(Color.WHITE);
        return item;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mActivity.getResources().getDisplayMetrics());
    }

    public interface AnimotionPopupWindowOnClickListener {
        void onPopWindowClickListener(int position);
    }
}
