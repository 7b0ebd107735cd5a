// Stands in for AMap's geocoding query (com.amap.api.services.geocoder.GeocodeQuery): an address
// and the city to search in.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    private final String mLocationName;
    private final String mCity;

    public GeocodeQuery(String locationName, String city) {
        mLocationName = locationName;
        mCity = city;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public String getCity() {
        return mCity;
    }
}
