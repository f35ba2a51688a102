/*
 * Wraps android.util.Log so that info, debug and error messages are written only while isLog is
 * true. Each level has one overload taking a caller tag and one that uses the fixed TAG.
 */
package com.raldafen.seal.utils;

import android.util.Log;

public class L {
    private static final String TAG = "smarthomeLog";

    /**
     * Nothing in this class changes the flag, so logging stays on.
     */
    private static boolean isLog = true;

    public static void i(String tag, String content) {
        if (isLog) {
            Log.i(tag, content);
        }
    }

    public static void i(String content) {
        if (isLog) {
            Log.i(TAG, content);
        }
    }

    public static void d(String tag, String content) {
        if (isLog) {
            Log.d(tag, content);
        }
    }

    public static void d(String content) {
        if (isLog) {
            Log.d(TAG, content);
        }
    }

    public static void e(String tag, String content) {
        if (isLog) {
            Log.e(tag, content);
        }
    }

    public static void e(String content) {
        if (isLog) {
            Log.e(TAG, content);
        }
    }
}
