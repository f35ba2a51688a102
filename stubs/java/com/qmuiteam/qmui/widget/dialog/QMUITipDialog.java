/* Stand-in for QMUI's QMUITipDialog (the real library is not served for support 28): only the members this app calls. */
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A centred dark box with an icon (a spinner while loading) and a tip word. It never dismisses
 * itself; Back cancels it, a touch outside does not.
 */
public class QMUITipDialog extends Dialog {

    public QMUITipDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private static final int ICON_TYPE_NOTHING = 0;
        public static final int ICON_TYPE_LOADING = 1;
        public static final int ICON_TYPE_SUCCESS = 2;
        public static final int ICON_TYPE_FAIL = 3;
        public static final int ICON_TYPE_INFO = 4;

        private final Context mContext;
        private int mIconType = ICON_TYPE_NOTHING;
        private CharSequence mTipWord;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setIconType(int iconType) {
            mIconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            mTipWord = tipWord;
            return this;
        }

        public QMUITipDialog create() {
            QMUITipDialog dialog = new QMUITipDialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            float density = mContext.getResources().getDisplayMetrics().density;
            int pad = (int) (20 * density);
            LinearLayout box = new LinearLayout(mContext);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setMinimumWidth((int) (120 * density));
            box.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xE6000000);
            bg.setCornerRadius(12 * density);
            box.setBackground(bg);

            // The library draws its own loading view and image icons; this stub uses a platform
            // ProgressBar for loading and a text glyph for success, fail and info.
            View icon = null;
            if (mIconType == ICON_TYPE_LOADING) {
                icon = new ProgressBar(mContext);
            } else if (mIconType != ICON_TYPE_NOTHING) {
                TextView glyph = new TextView(mContext);
                glyph.setText(mIconType == ICON_TYPE_SUCCESS ? "\u2714" : mIconType == ICON_TYPE_FAIL ? "\u2716" : "!");
                glyph.setTextColor(Color.WHITE);
                glyph.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                glyph.setGravity(Gravity.CENTER);
                icon = glyph;
            }
            if (icon != null) {
                box.addView(icon);
            }
            if (mTipWord != null && mTipWord.length() > 0) {
                TextView tip = new TextView(mContext);
                tip.setText(mTipWord);
                tip.setTextColor(Color.WHITE);
                tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tip.setGravity(Gravity.CENTER);
                if (icon != null) {
                    tip.setPadding(0, (int) (12 * density), 0, 0);
                }
                box.addView(tip);
            }
            dialog.setContentView(box);
            return dialog;
        }
    }
}
