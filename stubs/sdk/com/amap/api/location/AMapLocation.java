// Stands in for AMap's location result (com.amap.api.location.AMapLocation): an Android fix with
// the address parts that android.location.Geocoder gave for it. The area code is the address's
// postal code, the only area code Android's Address holds.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

import com.amap.api.location.core.AMapLocException;

import static sdkstub.StubGeocoder.text;

public class AMapLocation extends Location {

    private final AMapLocException mException;
    private final String mProvince;
    private final String mCity;
    private final String mDistrict;
    private final String mStreet;
    private final String mPoiName;
    private final String mAdCode;

    /** address may be null (not found); exception has code 0 for a good fix. */
    AMapLocation(Location location, Address address, AMapLocException exception) {
        super(location);
        mException = exception;
        mProvince = address == null ? "" : text(address.getAdminArea());
        mCity = address == null ? "" : text(address.getLocality());
        mDistrict = address == null ? "" : text(address.getSubLocality());
        mStreet = address == null ? "" : text(address.getThoroughfare());
        mPoiName = address == null ? "" : text(address.getFeatureName());
        mAdCode = address == null ? "" : text(address.getPostalCode());
    }

    public AMapLocException getAMapException() {
        return mException;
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

    public String getStreet() {
        return mStreet;
    }

    public String getPoiName() {
        return mPoiName;
    }

    public String getAdCode() {
        return mAdCode;
    }
}
