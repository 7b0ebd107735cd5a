// Stands in for AMap's reverse geocoding answer (com.amap.api.services.geocoder.RegeocodeAddress),
// filled from an android.location.Address. The formatted address starts with province, city and
// district, as AMap's does.
package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.LatLonPoint;

import static sdkstub.StubGeocoder.text;

public class RegeocodeAddress {

    private final String mProvince;
    private final String mCity;
    private final String mDistrict;
    private final StreetNumber mStreetNumber;
    private final String mFormatAddress;

    /** point: where the number is when the address has no coordinates of its own. */
    RegeocodeAddress(Address address, LatLonPoint point) {
        mProvince = text(address.getAdminArea());
        mCity = text(address.getLocality());
        mDistrict = text(address.getSubLocality());
        mStreetNumber = new StreetNumber(text(address.getThoroughfare()), text(address.getSubThoroughfare()),
                address.hasLatitude() && address.hasLongitude()
                        ? new LatLonPoint(address.getLatitude(), address.getLongitude()) : point);
        mFormatAddress = mProvince + mCity + mDistrict + mStreetNumber.getStreet() + mStreetNumber.getNumber()
                + text(address.getPremises());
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

    public StreetNumber getStreetNumber() {
        return mStreetNumber;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }
}
