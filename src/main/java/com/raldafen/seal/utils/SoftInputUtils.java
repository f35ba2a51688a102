/*
 * Shows, hides and probes the soft keyboard through InputMethodManager. showSoftInput toggles, so
 * calling it while the keyboard is up hides it.
 */
package com.raldafen.seal.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtils {
    /**
     * 打开软键盘
     */
    public static void showSoftInput(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 关闭软键盘
     */
    public static void hideSoftInput(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean isShowKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow returns true only when the keyboard was showing and got hidden,
        // so its result doubles as the visibility test.
        boolean isOpen = imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (isOpen) {//原本已打开则重新打开
            imm.showSoftInput(v, 0);
            return true;
        }
        return false;
    }

}
