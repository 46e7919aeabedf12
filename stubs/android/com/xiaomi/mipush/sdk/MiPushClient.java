package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi's push SDK, which can't be had here: it keeps the registered app id and key.
 */
public class MiPushClient {
    public static String sAppId;
    public static String sAppKey;

    public static void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
    }
}
