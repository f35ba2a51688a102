/*
 * Reacts to a broadcast by reading wifi and mobile-data connectivity from ConnectivityManager and
 * showing a short toast about it. Below Lollipop it reports all four combinations of the two
 * states; from Lollipop on it shows a toast only when both are disconnected. Each onReceive call
 * queries the system afresh and keeps no state between calls.
 */
package com.raldafen.seal.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The split is on the running device's API level, so the same broadcast gives a full
        // status toast on older devices but stays silent on newer ones unless everything is down.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A device without wifi or without mobile data has no NetworkInfo of that type (null).
            boolean wifi = wifiNetInfo != null && wifiNetInfo.isConnected();
            boolean mobile = mobileNetInfo != null && mobileNetInfo.isConnected();
            // Each of the four wifi/mobile combinations maps to its own message; for example wifi
            // connected and mobile off takes the second branch.
            if (wifi && mobile) {
                Toast.makeText(context, "WIFI已连接,移动数据已连接", Toast.LENGTH_SHORT).show();
            } else if (wifi && !mobile) {
                Toast.makeText(context, "WIFI已连接,移动数据已断开", Toast.LENGTH_SHORT).show();

            } else if (!wifi && mobile) {
                Toast.makeText(context, "WIFI已断开,移动数据已连接", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(context, "WIFI已断开,移动数据已断开", Toast.LENGTH_SHORT).show();
            }
        }else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Either lookup can return null on a device lacking that network type, so the check
            // below treats null the same as not connected.
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Only the fully disconnected state is reported here; a missing type (null) counts as
            // disconnected
            if ((wifiNetInfo == null || !wifiNetInfo.isConnected()) && (mobileNetInfo == null || !mobileNetInfo.isConnected())) {
                Toast.makeText(context, "WIFI已断开,移动数据已断开", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
