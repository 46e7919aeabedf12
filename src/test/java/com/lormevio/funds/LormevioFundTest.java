package com.lormevio.funds;


import com.google.gson.JsonObject;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.UpgradInfo;
import com.lormevio.nets.AppStart;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.push.LormevioPushManager;
import com.lormevio.stubs.FundServer;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LormevioFundTest {
    private final LormevioFund mApp = (LormevioFund) RuntimeEnvironment.getApplication();

    /** Answers every request on the fund server's port with the body. */
    private static HttpServer serve(String body) throws Exception {
        // Stops any FundServer an earlier startFund left running, so the port can be bound again
        // here.
        Servers.stopFund();
        // The port comes from Config.BASE_URL. A backlog of 0 lets HttpServer use the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
                URI.create(Config.BASE_URL).getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so bodies with Chinese
            // text are sent whole.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void theStartSeedsTheEntriesOnceAndOpensOnePushChannel() {
        // The app's first onCreate has already run when the test starts, so the first-entry flag
        // and the banner list are already in preferences.
        assertEquals("true", Utility.getSpData(mApp, AppStart.IS_FIRST_ENTRY_CACHED));
        assertTrue(Utility.getSpData(mApp, AppStart.BANNER_LIST).startsWith("[{"));
        // The entry list is overwritten and onCreate is run again. Finding "[]" afterwards shows
        // that a second start does not reseed the entries.
        Utility.setSpData(mApp, AppStart.ENTRY_LIST, "[]");
        // Clearing the id proves that this onCreate call registered Xiaomi push again.
        MiPushClient.sAppId = null;
        mApp.onCreate();
        assertEquals("[]", Utility.getSpData(mApp, AppStart.ENTRY_LIST));
        assertEquals(BuildConfig.XIAOMI_APPID, MiPushClient.sAppId);

        LormevioPushManager push = LormevioPushManager.getInstance(mApp);
        push.setLongtailPkg(false);
        MiPushClient.sAppId = null;
        // The manufacturer picks the SDK. "Xiaomi" registers with MiPushClient, "HUAWEI" requests
        // a token and enables normal messages, and "Google" falls through to initializing Getui.
        ShadowBuild.setManufacturer("Xiaomi");
        push.startPush();
        assertEquals(BuildConfig.XIAOMI_APPID, MiPushClient.sAppId);
        ShadowBuild.setManufacturer("HUAWEI");
        push.startPush();
        // assertSame checks that the application instance itself was passed, not just an equal
        // context.
        assertSame(mApp, com.huawei.android.pushagent.PushManager.sTokenRequestedBy);
        assertTrue(com.huawei.android.pushagent.PushManager.sReceiveNormalMsg);
        ShadowBuild.setManufacturer("Google");
        push.startPush();
        assertSame(mApp, com.igexin.sdk.PushManager.sInitializedWith);
    }

    @Test
    public void theStartRequestStoresTheUpgradeAndTheContactNumbers() throws Exception {
        JsonObject data = FundServer.load();
        // Version 1.6.0, type 2 and the config content reach the app through /app/start, which
        // returns the app, config and qqlist objects.
        data.getAsJsonObject("app").addProperty("version", "1.6.0");
        data.getAsJsonObject("app").addProperty("type", 2);
        data.getAsJsonObject("config").addProperty("content", "请升级");
        Servers.startFund(data);
        // A one-element array lets the lambda set the result, since a captured local must be
        // effectively final.
        UpgradInfo[] given = new UpgradInfo[1];
        AppStart.doStartTask(mApp, info -> given[0] = info);
        Servers.waitFor(() -> given[0] != null);
        assertEquals("1.6.0", Utility.getSpData(mApp, AppStart.UPGRADE_VERSION));
        assertEquals("2", Utility.getSpData(mApp, AppStart.UPGRADE_TYPE));
        // The upgrade content is stored as an empty string, yet the callback's UpgradInfo carries
        // "请升级". The content reaches only the callback.
        assertEquals("", Utility.getSpData(mApp, AppStart.UPGRADE_CONTENT));
        assertEquals("请升级", given[0].getmContent());
        // The QQ numbers from the data file are stored joined, each followed by a comma, including
        // the last.
        assertEquals("800012345,800067890,", Utility.getSpData(mApp, AppStart.SP_CONTACT_QQ));
    }

    @Test
    public void badRepliesStillCallBackAndAStartWithoutResultsIsOnlyLogged() throws Exception {
        // An HTML body that cannot be parsed as JSON still calls back, with code -1, the friendly
        // error text and a null result.
        HttpServer server = serve("<html>busy</html>");
        RequestMsg[] got = new RequestMsg[1];
        OkhttpUtils.postRequest(mApp, Config.URL_ACCOUNT_LIST, null, msg -> got[0] = msg);
        Servers.waitFor(() -> got[0] != null);
        assertEquals(-1, got[0].getCode());
        assertEquals(mApp.getString(R.string.gjj_friendly_error_toast), got[0].getDesc());
        assertNull(got[0].getResult());
        // stop(0) closes at once, so the next serve call can bind the same port.
        server.stop(0);

        server = serve("{\"code\":0,\"desc\":\"维护中\"}");
        // A reply with code 0 and no results must not reach the callback, which throws if called.
        // The test only waits for a log line under the "AppStart" tag.
        AppStart.doStartTask(mApp, info -> { throw new AssertionError("called back"); });
        Servers.waitFor(() -> !ShadowLog.getLogsForTag("AppStart").isEmpty());
        server.stop(0);

        got[0] = null;
        // The server is stopped by now, so this request cannot connect, and it still calls back
        // with code -1 and no result.
        OkhttpUtils.postRequest(mApp, Config.URL_ACCOUNT_LIST, null, msg -> got[0] = msg);
        Servers.waitFor(() -> got[0] != null);
        assertEquals(-1, got[0].getCode());
        assertNull(got[0].getResult());
    }
}
