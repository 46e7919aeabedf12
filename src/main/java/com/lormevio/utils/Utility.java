/*
 * Keeps string values in one private preferences file, gives the current city with a fixed
 * fallback and passes the network check on to the push utility.
 */
package com.lormevio.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * String preferences, the current city and the network state.
 */
public final class Utility {
    private static final String SP_NAME = "lormevio_funds";
    private static final String SP_CITY_CODE = "SP_CITY_CODE";
    /** The city used until another is stored under SP_CITY_CODE. */
    private static final String DEFAULT_CITY_CODE = "110100";

    public static String getSpData(Context context, String key) {
        // A missing key reads as an empty string, never null.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setSpData(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getCityCode(Context context) {
        String cityCode = getSpData(context, SP_CITY_CODE);
        // An empty stored value falls back too, so storing "" resets to the default city.
        return TextUtils.isEmpty(cityCode) ? DEFAULT_CITY_CODE : cityCode;
    }

    public static boolean isNetworkConnected(Context context) {
        return com.lormevio.push.utils.Utility.isNetworkConnected(context);
    }
}
