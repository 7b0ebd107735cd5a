// Stands in for Tencent's location SDK (com.tencent.map.geolocation.TencentLocationManager):
// requests go on to Android's LocationManager (sdkstub.StubLocator) and each fix comes back on the
// main looper as a TencentLocation with its address from android.location.Geocoder. The city
// code is the address's postal code, the only area code Android's Address holds; there is no POI
// list.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkstub.StubLocator;

import static sdkstub.StubGeocoder.text;

public class TencentLocationManager {

    public static final int COORDINATE_TYPE_GCJ02 = 1;

    /** The error the app reads as "not allowed to locate". */
    private static final int ERROR_NOT_ALLOWED = 2;

    private static TencentLocationManager sInstance;

    private final Context mContext;
    private final Map<TencentLocationListener, StubLocator> mRequests = new HashMap<>();

    private TencentLocationManager(Context context) {
        mContext = context;
    }

    /** One per application, like Tencent's; a new Robolectric application gets a new one. */
    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new TencentLocationManager(app);
        }
        return sInstance;
    }

    /** Android's fixes are handed on as they come (WGS-84), whatever the type asked for. */
    public void setCoordinateType(int coordinateType) {
    }

    /** Fixes come every request interval until removeUpdates; returns 0 (started). */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        StubLocator locator = new StubLocator(mContext, true, request.getInterval(), 0, false,
                new StubLocator.Callback() {
                    @Override
                    public void onFix(Location location, Address address) {
                        listener.onLocationChanged(new Fix(location, address), 0, "OK");
                    }

                    @Override
                    public void onNotAllowed(String reason) {
                        listener.onLocationChanged(new Fix(new Location(""), null), ERROR_NOT_ALLOWED, reason);
                    }
                });
        mRequests.put(listener, locator);
        locator.start();
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        StubLocator locator = mRequests.remove(listener);
        if (locator != null) {
            locator.stop();
        }
    }

    private static class Fix implements TencentLocation {
        private final Location mLocation;
        private final Address mAddress;

        /** address may be null (not found). */
        Fix(Location location, Address address) {
            mLocation = location;
            mAddress = address;
        }

        @Override
        public double getLatitude() {
            return mLocation.getLatitude();
        }

        @Override
        public double getLongitude() {
            return mLocation.getLongitude();
        }

        @Override
        public String getName() {
            return mAddress == null ? "" : text(mAddress.getFeatureName());
        }

        @Override
        public String getProvince() {
            return mAddress == null ? "" : text(mAddress.getAdminArea());
        }

        @Override
        public String getCity() {
            return mAddress == null ? "" : text(mAddress.getLocality());
        }

        @Override
        public String getDistrict() {
            return mAddress == null ? "" : text(mAddress.getSubLocality());
        }

        @Override
        public String getCityCode() {
            return mAddress == null ? "" : text(mAddress.getPostalCode());
        }

        @Override
        public List<TencentPoi> getPoiList() {
            return Collections.emptyList();
        }
    }
}
