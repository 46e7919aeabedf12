/*
 * Reads the ANDROID_ID value from the secure settings through the context's content resolver.
 */
package com.lormevio.push.utils;

import android.content.Context;
import android.provider.Settings;

public final class DeviceId {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
