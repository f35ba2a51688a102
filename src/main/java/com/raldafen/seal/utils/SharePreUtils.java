/*
 * Typed get and put helpers over one private preferences file named config. Every call looks the
 * file up by name, and each getter returns def when the key is absent.
 */
package com.raldafen.seal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreUtils {
    /**
     * All keys share this one file, so reading a key with a different type than it was stored with
     * throws ClassCastException.
     */
    private static final String SP_NAME = "config";
    public static void putInt(Context context,String key,int value){
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit();
        editor.putInt(key,value);
        // apply updates memory at once and writes to disk in the background, so a get right after
        // a put already sees the value.
        editor.apply();
    }
    public static void putString(Context context,String key,String value){
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit();
        editor.putString(key,value);
        editor.apply();
    }
    public static String getString(Context context,String key,String def){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
        return sp.getString(key,def);
    }
    public static void putBoolean(Context context,String key,boolean value){
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit();
        editor.putBoolean(key,value);
        editor.apply();
    }
    public static boolean getBoolean(Context context,String key,boolean def){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
        return sp.getBoolean(key,def);
    }
    public static int getInt(Context context,String key,int def){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
        return sp.getInt(key,def);
    }
}
