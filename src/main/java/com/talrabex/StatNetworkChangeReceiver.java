/*
 * Checks Wi-Fi first and then mobile data, and starts the matching StatTasks upload; if neither is
 * connected, nothing is sent.
 */
package com.talrabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class StatNetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Wi-Fi wins when both are up, so the upload that also flushes pending actions runs
        // instead of the mobile one.
        if (wifiInfo != null && wifiInfo.isConnected()) {

            StatTasks.uploadAll(context);

        } else if (mobileInfo != null && mobileInfo.isConnected()) {

            StatTasks.uploadOnConnect(context);

        }

    }
}
