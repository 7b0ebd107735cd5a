// Stands in for AMap's geocoding match (com.amap.api.services.geocoder.GeocodeAddress), filled
// from an android.location.Address. Android has no township or neighbourhood: those are "". The
// formatted address starts with province, city and district, as AMap's does.
package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.LatLonPoint;

import static sdkstub.StubGeocoder.text;

public class GeocodeAddress {

    private final LatLonPoint mLatLonPoint;
    private final String mProvince;
    private final String mCity;
    private final String mDistrict;
    private final String mBuilding;
    private final String mFormatAddress;

    GeocodeAddress(Address address) {
        mLatLonPoint = new LatLonPoint(address.getLatitude(), address.getLongitude());
        mProvince = text(address.getAdminArea());
        mCity = text(address.getLocality());
        mDistrict = text(address.getSubLocality());
        mBuilding = text(address.getPremises());
        mFormatAddress = mProvince + mCity + mDistrict + text(address.getThoroughfare())
                + text(address.getSubThoroughfare()) + mBuilding;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getTownship() {
        return "";
    }

    public String getBuilding() {
        return mBuilding;
    }

    public String getNeighborhood() {
        return "";
    }
}
