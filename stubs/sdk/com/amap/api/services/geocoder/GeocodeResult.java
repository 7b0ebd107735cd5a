// Stands in for AMap's geocoding result (com.amap.api.services.geocoder.GeocodeResult).
package com.amap.api.services.geocoder;

import java.util.List;

/**
 * No getGeocodeQuery, unlike AMap's GeocodeResult.
 */
public class GeocodeResult {

    private final List<GeocodeAddress> mGeocodeAddressList;

    GeocodeResult(List<GeocodeAddress> geocodeAddressList) {
        mGeocodeAddressList = geocodeAddressList;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return mGeocodeAddressList;
    }
}
