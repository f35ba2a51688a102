/*
 * Validates phone number format against one precompiled pattern.
 */
package com.raldafen.seal.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexUtils {
    //手机号: 1 开头的 11 位数字
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean isPhonenumber(String phone) {
        // matches requires the whole string to fit: 11 digits starting with 1 pass, 10 digits
        // fail, and a null phone throws.
        return PHONE.matcher(phone).matches();
    }
}
