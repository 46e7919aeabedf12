/*
 * Gathers device helpers for push: checks of the maker name in Build.MANUFACTURER, ignoring case,
 * a connectivity check and an auto-cancelling notification builder.
 */
package com.lormevio.push.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public final class Utility {

    /** Xiaomi's devices run MIUI. */
    public static boolean isOsMiui(Context context) {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Huawei's devices run EMUI. */
    public static boolean isOsEmui(Context context) {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, which counts as not
        // connected, as does a network that exists but is still connecting.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A notification that opens the given intent when tapped, and then goes away. */
    public static Notification getNotification(Context context, PendingIntent intent, String title, String text) {
        // The small icon is the platform's stock chat icon, so no app resource is needed.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();
    }
}
