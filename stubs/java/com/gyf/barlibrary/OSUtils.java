/* Stand-in for ImmersionBar's OSUtils (com.gyf.barlibrary; the real library is not served for support 28): only the members this app calls. */
package com.gyf.barlibrary;

import java.lang.reflect.Method;

public class OSUtils {

    /** True on Huawei EMUI 3.1, read from the system property ro.build.version.emui. */
    public static boolean isEMUI3_1() {
        String emui;
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            emui = (String) get.invoke(null, "ro.build.version.emui", "");
        } catch (Exception e) {
            emui = "";
        }
        return emui.contains("EmotionUI_3.1") || emui.contains("EmotionUI 3.1");
    }
}
