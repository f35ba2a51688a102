/*
 * Loads the DejaVuSans font from the app's assets and applies it to the given TextView, creating a
 * new Typeface on every call.
 */
package com.raldafen.seal.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 工具类
 */
public class UtilTools {
    //设置字体
    public static void setFont(Context context, TextView textView) {
        Typeface fontType = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
        textView.setTypeface(fontType);
    }
}
