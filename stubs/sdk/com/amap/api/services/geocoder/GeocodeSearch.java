// Stands in for AMap's geocoding search (com.amap.api.services.geocoder.GeocodeSearch): the
// look-ups go to android.location.Geocoder on a background thread and the results reach the
// listener on the main thread. rCode 0 is success; a failed look-up answers ERROR_IO.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

import sdkstub.StubGeocoder;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    /** AMap's code for a failed network or I/O request. */
    private static final int ERROR_IO = 27;
    private static final int MAX_RESULTS = 10;

    private final Context mContext;
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    /** The query's city, when given, is put before the address to keep the search in that city. */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        final String name = TextUtils.isEmpty(query.getCity()) || query.getLocationName().contains(query.getCity())
                ? query.getLocationName() : query.getCity() + query.getLocationName();
        StubGeocoder.async(() -> StubGeocoder.fromLocationName(mContext, name, MAX_RESULTS), addresses -> {
            if (addresses == null) {
                mListener.onGeocodeSearched(null, ERROR_IO);
                return;
            }
            List<GeocodeAddress> found = new ArrayList<>();
            for (Address address : addresses) {
                if (address.hasLatitude() && address.hasLongitude()) {
                    found.add(new GeocodeAddress(address));
                }
            }
            mListener.onGeocodeSearched(new GeocodeResult(found), 0);
        });
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final LatLonPoint point = query.getPoint();
        StubGeocoder.async(
                () -> StubGeocoder.fromLocation(mContext, point.getLatitude(), point.getLongitude(), 1),
                addresses -> {
                    if (addresses == null) {
                        mListener.onRegeocodeSearched(null, ERROR_IO);
                        return;
                    }
                    Address address = StubGeocoder.first(addresses);
                    mListener.onRegeocodeSearched(
                            new RegeocodeResult(address == null ? null : new RegeocodeAddress(address, point)), 0);
                });
    }
}
