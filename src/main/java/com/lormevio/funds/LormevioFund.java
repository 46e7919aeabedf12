/*
 * Holds, as the application, one event bus and one HTTP client for the whole process, reached
 * through static getters. On start it seeds the cached entry info and configures and starts the
 * push manager.
 */
package com.lormevio.funds;

import android.app.Application;

import com.lormevio.nets.AppStart;
import com.lormevio.push.LormevioPushManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;

import java.util.concurrent.TimeUnit;

/**
 * The application: holds the event bus and the HTTP client, seeds the cached entries and opens
 * the push channel.
 */
public class LormevioFund extends Application {
    public static final boolean GLOBAL_DEBUG = BuildConfig.LORMEVIO_DEBUG;

    /**
     * Created when the class loads, so getEventBus works even before onCreate.
     */
    private static Bus sEventBus = new Bus();
    private static final OkHttpClient sOkHttpClient = new OkHttpClient();

    static {
        // Both timeouts are 30 * 1000 ms, that is 30 seconds, set once for every request that uses
        // this client.
        sOkHttpClient.setConnectTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        sOkHttpClient.setReadTimeout(30 * 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before push starts, on every process start.
        AppStart.initEntryInfo(this);
        LormevioPushManager pushManager = LormevioPushManager.getInstance(this);
        pushManager.setPushDebug(BuildConfig.LORMEVIO_DEBUG);
        pushManager.setXiaomiPushKey(BuildConfig.XIAOMI_APPID, BuildConfig.XIAOMI_APPKEY);
        pushManager.setLongtailPkg(BuildConfig.CONFIG_LONG_TAIL);
        // The debug flag, keys and package settings are applied first, so they are in place when
        // push starts.
        pushManager.startPush();
    }

    public static Bus getEventBus() {
        return sEventBus;
    }

    public static OkHttpClient getsOkHttpClient() {
        return sOkHttpClient;
    }
}
