/*
 * Runs the account list screen against the fund server loaded with its usual data. The first test
 * walks default switching, the add entry, swiping and deleting to empty; the second covers an
 * account missing its number and a refresh with no network.
 */
package com.lormevio.funds;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.stubs.FundServer;
import com.lormevio.ui.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountListActivityTest {
    private AccountListActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        Servers.startFund(FundServer.load());
        mActivity = Robolectric.buildActivity(AccountListActivity.class).setup().get();
        mList = mActivity.findViewById(R.id.account_list);
        // The three rows must be laid out before any test reads getChildAt.
        Servers.waitFor(() -> mList.getAdapter().getCount() == 3);
    }

    private TextView name(int row) {
        return mList.getChildAt(row).findViewById(R.id.account_name);
    }

    private boolean isDefault(int row) {
        // The default account shows its name in white, so the text colour tells which row is
        // default.
        return name(row).getCurrentTextColor() == ContextCompat.getColor(mActivity, R.color.gjj_white);
    }

    /**
     * Sends down, one move at the midpoint and up over 100 ms; for 280 to 40 the up is 240 pixels
     * left of the down, a left swipe.
     */
    private void swipe(View row, float fromX, float toX) {
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private void deleteRow(int row) throws Exception {
        View view = mList.getChildAt(row);
        swipe(view, 280, 40);
        // A positive scroll shows the row opened and its delete area is visible before it is
        // tapped.
        assertTrue(view.getScrollX() > 0);
        view.findViewById(R.id.item_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void setsTheDefaultAccountDeletesAccountsAndOpensTheAddScreen() throws Exception {
        assertEquals("张三", name(0).getText().toString());
        assertTrue(isDefault(0));
        assertEquals("8000元", ((TextView) mList.getChildAt(1).findViewById(R.id.account_balance)).getText().toString());

        // Tapping the account that is already default only shows a toast.
        mList.getChildAt(0).findViewById(R.id.gjj_list_parent).performClick();
        assertEquals("已经是默认账户!", ShadowToast.getTextOfLatestToast());
        mList.getChildAt(1).findViewById(R.id.gjj_list_parent).performClick();
        Servers.waitFor(() -> isDefault(1) && !isDefault(0));
        // A fresh activity reloads from the server, so the second row being white there shows the
        // change was stored.
        AccountListActivity reopened = Robolectric.buildActivity(AccountListActivity.class).setup().get();
        ListView list = reopened.findViewById(R.id.account_list);
        Servers.waitFor(() -> list.getChildCount() > 1);
        assertEquals(ContextCompat.getColor(mActivity, R.color.gjj_white),
                ((TextView) list.getChildAt(1).findViewById(R.id.account_name)).getCurrentTextColor());

        // The third row comes from the adapter rather than a laid-out child, and its tap opens
        // AddAccountActivity.
        mList.getAdapter().getView(2, null, mList).findViewById(R.id.gjj_list_parent).performClick();
        assertEquals(AddAccountActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        // A swipe back closes the row again.
        swipe(mList.getChildAt(0), 40, 280);
        assertEquals(0, mList.getChildAt(0).getScrollX());

        // After both deletes the list has no accounts, so the activity finishes, shows the
        // no-account toast and opens FundHomeActivity.
        deleteRow(0);
        Servers.waitFor(() -> mList.getAdapter().getCount() == 2 && "李四".contentEquals(name(0).getText()));
        deleteRow(0);
        Servers.waitFor(mActivity::isFinishing);
        assertEquals("您当前没有绑定账户~", ShadowToast.getTextOfLatestToast());
        assertEquals(FundHomeActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectsAnAccountWithoutANumberAndStopsTheSpinnerWithoutANetwork() throws Exception {
        JsonObject data = FundServer.load();
        // Restarting with the second account's caccount removed makes the refreshed row carry no
        // account number, so switching to it fails with a toast.
        data.getAsJsonArray("accounts").get(1).getAsJsonObject().remove("caccount");
        Servers.startFund(data);
        RefreshLayout refresh = mActivity.findViewById(R.id.refresh_layout);
        refresh.autoRefresh();
        Servers.waitFor(() -> !refresh.isRefreshing());
        mList.getChildAt(1).findViewById(R.id.gjj_list_parent).performClick();
        assertEquals("切换账户失败，数据异常！", ShadowToast.getTextOfLatestToast());

        // With no active network the refresh is refused and the spinner stops at once, which is
        // why both asserts run without waiting.
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refresh.autoRefresh();
        assertEquals(mActivity.getString(R.string.gjj_network_not_connected), ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
    }
}
