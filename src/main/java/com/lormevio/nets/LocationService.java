/*
 * Provides a one-shot location fix for the branch list. It can ask for fine-location permission,
 * then reports the device's last known fix as a BDLocation. The callback arrives later on the main
 * thread, with false when there is no permission or no fix. No updates are requested, so a device
 * with no cached fix gets none.
 */
package com.lormevio.nets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.baidu.location.BDLocation;

/**
 * Gets one location fix, the device's last known one, for the branch list.
 */
public class LocationService {
    /**
     * The request code that the activity's onRequestPermissionsResult receives from
     * checkPermission.
     */
    public static final int REQUEST_PERMISSION = 100;
    private static final String PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

    private final Context mContext;
    private final ILocationService mCallback;

    private LocationService(Context context, ILocationService callback) {
        mContext = context;
        mCallback = callback;
    }

    public static LocationService getInstance(Context context, ILocationService callback) {
        // Each call builds a new service; no state is shared between instances.
        return new LocationService(context, callback);
    }

    /** Asks for the location permission, with request code 100, when it is not granted. */
    public void checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{PERMISSION}, REQUEST_PERMISSION);
        }
    }

    /** Calls back on the main thread, with no location and false when there is no fix or no permission. */
    public void startLocation() {
        // Posted even when called on the main thread, so the callback always comes after
        // startLocation has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Location fix = lastKnownLocation();
                BDLocation location = null;
                if (fix != null) {
                    location = new BDLocation();
                    location.setLatitude(fix.getLatitude());
                    location.setLongitude(fix.getLongitude());
                }
                // isLocationSuccess is true exactly when location is non-null, and only latitude
                // and longitude are set on it.
                mCallback.LocationCallback(location, fix != null);
            }
        });
    }

    private Location lastKnownLocation() {
        // Without the permission no provider is asked, and the result is no fix.
        if (ContextCompat.checkSelfPermission(mContext, PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are asked. The first non-null fix in the order getProviders
        // returns is used, and the fixes' ages are not compared.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    public interface ILocationService {
        void LocationCallback(BDLocation location, boolean isLocationSuccess);
    }
}
