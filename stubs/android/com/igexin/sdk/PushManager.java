package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for Getui's push SDK, which can't be had here: it keeps the context it was started with.
 */
public class PushManager {
    private static final PushManager sInstance = new PushManager();
    public static Context sInitializedWith;

    public static PushManager getInstance() {
        return sInstance;
    }

    public void initialize(Context context) {
        sInitializedWith = context;
    }
}
