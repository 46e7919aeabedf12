/*
 * Starts the fund and chat servers, opens one activity under Robolectric, prints the text of its
 * window and any showing dialog, then draws the window into a PNG file.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lormevio.stubs.FundServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, not a test: Robolectric is the host. It starts the stand-in servers, opens the
 * launcher activity (or the one that -Dscreen names), prints the texts on the screen and writes
 * a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = LormevioFund.class)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Servers.startFund(FundServer.load());
        Servers.startChat();
        // -Dscreen takes a simple class name in com.lormevio.funds; a name that is not found ends
        // the run with ClassNotFoundException.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(
                "com.lormevio.funds." + System.getProperty("screen", "FundHomeActivity"));
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Waits three seconds of wall-clock time, so replies that arrive after setup have reached
        // the screen.
        long settle = System.currentTimeMillis() + 3000;
        Servers.waitFor(() -> System.currentTimeMillis() > settle);
        System.out.println("---- " + screen.getSimpleName() + " ----\n" + Servers.screen(activity.getWindow()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and only when it is still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog ----\n" + Servers.screen(dialog.getWindow()));
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality argument 100 has no effect; the target folder must
        // already exist or the FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }
}
