package com.huawei.android.pushagent;

import android.content.Context;

/**
 * Stand-in for Huawei's push SDK, which can't be had here: it keeps what was asked of it.
 */
public class PushManager {
    public static Context sTokenRequestedBy;
    public static boolean sReceiveNormalMsg;

    public static void requestToken(Context context) {
        sTokenRequestedBy = context;
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        sReceiveNormalMsg = enable;
    }
}
