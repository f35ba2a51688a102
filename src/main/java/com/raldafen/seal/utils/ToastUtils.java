/*
 * Shows short toasts, plain or with an icon, and can be called from any thread. Both public
 * methods wrap their work in a Runnable and hand it to runOnMain, which runs it at once on the
 * main thread or posts it to the main looper. The icon toast builds its own horizontal layout,
 * sized through dp.
 */
package com.raldafen.seal.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 吐司工具类, 可在子线程调用
 */
public class ToastUtils {
    public static void showToast(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //带图标的吐司
    public static void showPhotoToast(final Context context, final int drawableRes, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // 12 dp of padding goes on every side of the layout, and the text gets half of it
                // (6 dp) on its left only, as the gap after the icon.
                int padding = dp(context, 12);
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.setPadding(padding, padding, padding, padding);
                // Black at alpha 0xCC gives a mostly opaque dark backdrop for the white text.
                layout.setBackgroundColor(0xCC000000);

                ImageView icon = new ImageView(context);
                icon.setImageResource(drawableRes);
                int size = dp(context, 24);
                layout.addView(icon, new LinearLayout.LayoutParams(size, size));

                TextView text = new TextView(context);
                text.setText(msg);
                text.setTextColor(Color.WHITE);
                text.setPadding(padding / 2, 0, 0, 0);
                layout.addView(text);

                Toast toast = new Toast(context);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(layout);
                toast.show();
            }
        });
    }

    /**
     * On the main thread the runnable runs synchronously, so the toast is shown before the caller
     * returns; from any other thread it is posted and shown later.
     */
    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * applyDimension scales by screen density and the cast truncates: 24 dp at density 1.5 gives
     * 36 px, while at 1.33 it gives 31.92, kept as 31.
     */
    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
