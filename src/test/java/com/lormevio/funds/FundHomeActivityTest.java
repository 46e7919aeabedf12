/*
 * Checks the home screen against the fund server: tab clicks move the pager and recolour texts and
 * icons, the account name follows the default account switched in AccountListActivity, and an
 * upgrade in the start reply shows a dialog whose confirm button opens the download address.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.stubs.FundServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FundHomeActivityTest {

    @Before
    public void setUp() throws Exception {
        Servers.startFund(FundServer.load());
    }

    /**
     * Samples one pixel at half the width and three quarters of the height; for a 48 by 48 icon
     * that is pixel 24, 36.
     */
    private static int iconColor(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() * 3 / 4);
    }

    @Test
    public void tabsShowTheirPagesAndTheHomePageFollowsTheDefaultAccount() throws Exception {
        FundHomeActivity home = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.gjj_pager);
        TextView name = home.findViewById(R.id.main_account_name);
        Servers.waitFor(() -> "张三".contentEquals(name.getText()));

        int[] tabs = {R.id.gjj_home_layout, R.id.gjj_payment_layout, R.id.gjj_mine_layout};
        int[] texts = {R.id.gjj_home_text, R.id.gjj_payment_text, R.id.gjj_mine_text};
        int[] images = {R.id.gjj_home_img, R.id.gjj_payment_img, R.id.gjj_mine_img};
        int blue = ContextCompat.getColor(home, R.color.gjj_text_blue);
        int primary = ContextCompat.getColor(home, R.color.gjj_text_primary);
        // The home tab is selected at start, so its icon pixel gives the selected colour that
        // every icon is compared against.
        int selected = iconColor((ImageView) home.findViewById(R.id.gjj_home_img));
        // Tabs go 2, 1, 0 so each click changes the page, including the last one back to home.
        for (int tab : new int[]{2, 1, 0}) {
            home.findViewById(tabs[tab]).performClick();
            // An always-true condition lets queued work on the main thread run before the checks.
            Servers.waitFor(() -> true);
            assertEquals(tab, pager.getCurrentItem());
            for (int i = 0; i < 3; i++) {
                assertEquals(i == tab ? blue : primary, ((TextView) home.findViewById(texts[i])).getCurrentTextColor());
                // Only the tab just clicked shows the selected icon colour; the other two must
                // differ from it.
                assertEquals(i == tab, iconColor((ImageView) home.findViewById(images[i])) == selected);
            }
        }

        AccountListActivity accounts = Robolectric.buildActivity(AccountListActivity.class).setup().get();
        ListView list = accounts.findViewById(R.id.account_list);
        Servers.waitFor(() -> list.getChildCount() > 1);
        // Making the second account default is seen by the home screen opened earlier, whose name
        // text changes to that account.
        list.getChildAt(1).findViewById(R.id.gjj_list_parent).performClick();
        Servers.waitFor(() -> "李四".contentEquals(name.getText()));
    }

    @Test
    public void anUpgradeInTheStartReplyShowsTheDialog() throws Exception {
        JsonObject data = FundServer.load();
        JsonObject app = data.getAsJsonObject("app");
        // Type 1 with a content text and a url in the app object is the start reply that makes the
        // home screen show an upgrade dialog.
        app.addProperty("type", 1);
        app.addProperty("content", "新版本 1.6.0");
        app.addProperty("url", "http://funds-api.example/funds-1.6.0.apk");
        Servers.startFund(data);
        FundHomeActivity home = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
        Servers.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本 1.6.0", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming opens an ACTION_VIEW intent whose data is the url from the reply.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Servers.waitFor(() -> true);
        Intent upgrade = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertEquals("http://funds-api.example/funds-1.6.0.apk", upgrade.getDataString());
    }
}
