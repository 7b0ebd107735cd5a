// Stands in for AMap's street number (com.amap.api.services.geocoder.StreetNumber).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * No getDirection or getDistance, unlike AMap's StreetNumber.
 */
public class StreetNumber {

    private final String mStreet;
    private final String mNumber;
    private final LatLonPoint mLatLonPoint;

    StreetNumber(String street, String number, LatLonPoint latLonPoint) {
        mStreet = street;
        mNumber = number;
        mLatLonPoint = latLonPoint;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getNumber() {
        return mNumber;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }
}
