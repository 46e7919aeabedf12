package com.lormevio.funds;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.push.service.CyPushService;
import com.lormevio.stubs.ChatServer;
import com.lormevio.stubs.FundServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in servers on the ports that the build's settings name, and the host's part:
 * running the main looper until the network has answered, and starting the services asked for.
 */
public final class Servers {
    private static FundServer sFund;
    private static ChatServer sChat;

    public static void startFund(JsonObject data) throws Exception {
        stopFund();
        sFund = new FundServer(URI.create(System.getProperty("lormevio.server")).getPort(), data);
    }

    public static void stopFund() {
        if (sFund != null) {
            sFund.stop();
            sFund = null;
        }
    }

    /** Also gives the device an id, as a real one has: the chat names the user by it. */
    public static ChatServer startChat() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        if (sChat == null) {
            sChat = new ChatServer(URI.create(System.getProperty("lormevio.chat")).getPort());
            sChat.start();
        }
        return sChat;
    }

    /** Runs the main looper, and starts the services asked for, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent().getClassName().equals(CyPushService.class.getName())) {
                Robolectric.buildService(CyPushService.class, service).create().startCommand(0, 1);
            }
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The texts shown in a view tree, in order. */
    private static void texts(View view, List<String> out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts that a window (a screen's or a dialog's) shows, a line each. */
    public static String screen(Window window) {
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        texts(window.getDecorView(), out);
        return String.join("\n", out);
    }
}
