// Stands in for Tencent's geocoding search (com.tencent.tencentmap.mapsdk.search.GeocoderSearch):
// blocking look-ups, as Tencent's are (the app calls them off the main thread), handed on to
// android.location.Geocoder. A failed look-up throws, and so does searchFromLocationName for an
// address not found; searchFromLocation gives an empty list for a point with none. The area code is
// the address's postal code and the type is "", as Android's Address holds nothing closer.
package com.tencent.tencentmap.mapsdk.search;

import android.content.Context;
import android.location.Address;

import com.tencent.tencentmap.mapsdk.map.GeoPoint;

import java.util.Collections;
import java.util.List;

import sdkstub.StubGeocoder;

import static sdkstub.StubGeocoder.text;

public class GeocoderSearch {

    private static final int MAX_RESULTS = 10;

    private final Context mContext;

    public GeocoderSearch(Context context) {
        mContext = context.getApplicationContext();
    }

    public GeocoderResult searchFromLocationName(String address) throws Exception {
        Address found = StubGeocoder.first(StubGeocoder.fromLocationName(mContext, address, 1));
        if (found == null || !found.hasLatitude() || !found.hasLongitude()) {
            throw new Exception("address not found: " + address);
        }
        GeocoderResult result = new GeocoderResult();
        result.point = new GeoPoint((int) (found.getLatitude() * 1E6), (int) (found.getLongitude() * 1E6));
        result.province = text(found.getAdminArea());
        result.city = text(found.getLocality());
        result.district = text(found.getSubLocality());
        result.name = text(found.getFeatureName());
        return result;
    }

    public ReGeocoderResult searchFromLocation(GeoPoint point) throws Exception {
        List<Address> addresses = StubGeocoder.fromLocation(mContext, point.getLatitudeE6() / 1E6,
                point.getLongitudeE6() / 1E6, MAX_RESULTS);
        ReGeocoderResult result = new ReGeocoderResult();
        for (Address address : addresses == null ? Collections.<Address>emptyList() : addresses) {
            ReGeocoderResult.ReGeocoderAddress item = new ReGeocoderResult.ReGeocoderAddress();
            item.name = text(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName());
            item.adcode = text(address.getPostalCode());
            item.type = "";
            result.addresslist.add(item);
        }
        return result;
    }
}
