package com.lormevio.funds;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lormevio.fundsbgjj";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "gjj_xiaomi";
    public static final int VERSION_CODE = 17;
    public static final String VERSION_NAME = "1.5.0";

    public static final boolean LORMEVIO_DEBUG = false;
    public static final String QQZ_APP_ID = "YOUR_QQZ_APP_ID";
    public static final String QQZ_APP_SECRET = "YOUR_QQZ_APP_SECRET";
    public static final String WB_APP_ID = "YOUR_WB_APP_ID";
    public static final String WB_APP_SECRET = "YOUR_WB_APP_SECRET";
    public static final boolean CONFIG_LONG_TAIL = true;
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    public static final String XIAOMI_APPID = "YOUR_XIAOMI_APPID";
    public static final String XIAOMI_APPKEY = "YOUR_XIAOMI_APPKEY";
}
