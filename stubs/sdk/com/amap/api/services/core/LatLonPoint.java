// Stands in for AMap's search coordinate (com.amap.api.services.core.LatLonPoint).
package com.amap.api.services.core;

/**
 * No setters, unlike AMap's, which has setLatitude.
 */
public class LatLonPoint {

    private final double mLatitude;
    private final double mLongitude;

    public LatLonPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
