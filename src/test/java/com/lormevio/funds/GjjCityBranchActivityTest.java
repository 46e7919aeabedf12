package com.lormevio.funds;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lormevio.data.GjjLocData;
import com.lormevio.stubs.FundServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GjjCityBranchActivityTest {
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Servers.startFund(FundServer.load());
    }

    private String branchNames() throws Exception {
        GjjCityBranchActivity activity = Robolectric.buildActivity(GjjCityBranchActivity.class).setup().get();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        // Servers.waitFor idles the main looper and starts any requested push service until the
        // count is 3. If the server never delivers three branches, this throws AssertionError
        // after 10 seconds.
        Servers.waitFor(() -> adapter.getCount() == 3);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(((GjjLocData) adapter.getItem(i)).getName()).append(' ');
        }
        // Each name is followed by a space, so trim drops the one left after the last name.
        return names.toString().trim();
    }

    @Test
    public void showsTheCityBranchesNearestFirst() throws Exception {
        // Only this test grants the permission and sets a fix. The next test leaves both unset,
        // which is what keeps the server's order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.929);
        here.setLongitude(116.417);
        // This fix lies nearer the expected first branch. FundServer sorts by the great-circle
        // distance from the clatitude/clongitude form fields.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        assertEquals("东城管理部 朝阳管理部 西城管理部", branchNames());
    }

    @Test
    public void withoutALocationTheServerOrderStays() throws Exception {
        assertEquals("朝阳管理部 西城管理部 东城管理部", branchNames());
    }

    @Test
    public void withTheNetworkOffOnlyTheToastShows() throws Exception {
        // A null active network makes the connectivity manager report that no network is up.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GjjCityBranchActivity activity = Robolectric.buildActivity(GjjCityBranchActivity.class).setup().get();
        // The condition only turns true after a full second, so the looper keeps running that
        // long. Any late request result would have reached the list before the assertions.
        long end = System.currentTimeMillis() + 1000;
        Servers.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(mApp.getString(R.string.gjj_network_not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        // The activity still asks for a permission with request code 100 when the network is down.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
