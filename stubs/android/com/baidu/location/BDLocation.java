package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix, which can't be had here: a latitude and a longitude.
 */
public class BDLocation {
    private double mLatitude;
    private double mLongitude;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }
}
