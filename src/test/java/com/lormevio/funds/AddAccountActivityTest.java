/*
 * Drives the add-account screen end to end: page titles, a city picked in GjjOrgsChooseActivity,
 * empty, duplicate and new submissions on both pages, and the account list built from the intent
 * the screen opens.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.stubs.FundServer;
import com.lormevio.ui.LormevioSwitchTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddAccountActivityTest {

    /**
     * Fills both fields of one page and taps its submit button.
     */
    private static void submit(View page, String account, String password) {
        ((EditText) page.findViewById(R.id.add_account)).setText(account);
        ((EditText) page.findViewById(R.id.add_password)).setText(password);
        page.findViewById(R.id.add_submit).performClick();
    }

    @Test
    public void picksACityAndAddsAccountsOnBothPages() throws Exception {
        Servers.startFund(FundServer.load());
        ActivityController<AddAccountActivity> controller = Robolectric.buildActivity(AddAccountActivity.class,
                AddAccountActivity.getIntent(RuntimeEnvironment.getApplication())).setup();
        AddAccountActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        LormevioSwitchTitle titles = activity.findViewById(R.id.topswitch);
        assertEquals("社保", ((TextView) titles.getChildAt(1)).getText().toString());
        // Tapping the second title moves the pager, and LormevioSwitchTitle then marks that title
        // selected.
        titles.getChildAt(1).performClick();
        Servers.waitFor(() -> pager.getCurrentItem() == 1);
        assertTrue(titles.getChildAt(1).isSelected());

        // Brought back by an intent that names no city, it still has one to compare the pick with.
        controller.newIntent(AddAccountActivity.getIntent(RuntimeEnvironment.getApplication()));
        activity.findViewById(R.id.gjj_account_loc).performClick();
        // The city row starts the chooser for a result; the test builds the chooser from that same
        // intent and feeds its result back by hand.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        GjjOrgsChooseActivity chooser = Robolectric.buildActivity(GjjOrgsChooseActivity.class, pick.intent).setup().get();
        ListView orgs = chooser.findViewById(R.id.orgs_list);
        Servers.waitFor(() -> orgs.getChildCount() == 3);
        // Picking the second of the three organisations finishes the chooser and sets the location
        // text.
        orgs.performItemClick(orgs.getChildAt(1), 1, 1);
        assertTrue(chooser.isFinishing());
        shadowOf(activity).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("上海", ((TextView) activity.findViewById(R.id.gjj_account_loc)).getText().toString());

        View[] pages = new View[2];
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Each page fragment is indexed by its ARG_BUSINESS_TYPE argument, 0 or 1, not by the
            // fragment manager's order.
            pages[page.getArguments().getInt("ARG_BUSINESS_TYPE")] = page.getView();
        }
        // Empty fields are rejected on the client with a toast, before any request.
        submit(pages[1], "", "");
        assertEquals(activity.getString(R.string.gjj_add_account_empty), ShadowToast.getTextOfLatestToast());
        // The first account is one the data already holds, so the server refuses it.
        submit(pages[0], "110100123456", "secret");
        Servers.waitFor(() -> "该账户已绑定".equals(ShadowToast.getTextOfLatestToast()));
        // A new account finishes the screen and opens AccountListActivity; that intent is kept for
        // the list built below.
        submit(pages[0], "310100777777", "secret");
        Servers.waitFor(activity::isFinishing);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountListActivity.class.getName(), opened.getComponent().getClassName());
        submit(pages[1], "310100888888", "secret");
        Servers.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);

        AccountListActivity accounts = Robolectric.buildActivity(AccountListActivity.class, opened).setup().get();
        ListView list = accounts.findViewById(R.id.account_list);
        // Three accounts were there before and two were added, so five adapter rows are expected.
        Servers.waitFor(() -> list.getAdapter().getCount() == 5);
        // Rows 2 and 3 are the two new accounts, both bound under the city picked above.
        for (int i = 2; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(i == 2 ? "310100777777" : "310100888888",
                    ((TextView) row.findViewById(R.id.account_name)).getText().toString());
            assertEquals("上海公积金", ((TextView) row.findViewById(R.id.account_locname)).getText().toString());
        }
    }
}
