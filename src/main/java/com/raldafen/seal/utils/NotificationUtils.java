/*
 * Reports whether the user currently allows notifications for this app, through the support
 * library's NotificationManagerCompat.
 */
package com.raldafen.seal.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationUtils {
    public static boolean checkNotifySetting(Context context) {
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        return managerCompat.areNotificationsEnabled();
    }
}
