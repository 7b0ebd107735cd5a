// Stands in for AMap's location SDK (com.amap.api.location.LocationManagerProxy): requests go on to
// Android's LocationManager (sdkstub.StubLocator) and each fix comes back on the main looper as
// an AMapLocation with its address from android.location.Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.amap.api.location.core.AMapLocException;

import java.util.HashMap;
import java.util.Map;

import sdkstub.StubLocator;

public class LocationManagerProxy {

    /** The code the app reads as "not allowed to locate". */
    private static final int ERROR_NOT_ALLOWED = 33;

    private static LocationManagerProxy sInstance;

    private final Context mContext;
    private final Map<AMapLocationListener, StubLocator> mRequests = new HashMap<>();
    private boolean mGpsEnable;

    private LocationManagerProxy(Context context) {
        mContext = context;
    }

    /** One per application, like AMap's; a new Robolectric application gets a new one. */
    public static synchronized LocationManagerProxy getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new LocationManagerProxy(app);
        }
        return sInstance;
    }

    public void setGpsEnable(boolean enable) {
        mGpsEnable = enable;
    }

    /**
     * The provider ("lbs", AMap's network location) maps to Android's network provider, plus GPS
     * when enabled. minTime -1 asks for a single fix.
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        removeUpdates(listener);
        StubLocator locator = new StubLocator(mContext, mGpsEnable, Math.max(minTime, 0), minDistance,
                minTime == -1, new StubLocator.Callback() {
                    @Override
                    public void onFix(Location location, Address address) {
                        listener.onLocationChanged(new AMapLocation(location, address,
                                new AMapLocException(0, "success")));
                    }

                    @Override
                    public void onNotAllowed(String reason) {
                        listener.onLocationChanged(new AMapLocation(new Location(""), null,
                                new AMapLocException(ERROR_NOT_ALLOWED, reason)));
                    }
                });
        mRequests.put(listener, locator);
        locator.start();
    }

    public void removeUpdates(AMapLocationListener listener) {
        StubLocator locator = mRequests.remove(listener);
        if (locator != null) {
            locator.stop();
        }
    }
}
