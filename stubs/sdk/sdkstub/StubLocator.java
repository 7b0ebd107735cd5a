// Not a vendor SDK: the locating part shared by the AMap and Tencent location stand-ins. It asks
// Android's LocationManager (the network provider, and GPS when asked) for fixes on the main
// looper, starts with the newest last known fix, looks up each fix's address through
// StubGeocoder, and hands fix and address to the stand-in on the main thread.
package sdkstub;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class StubLocator implements LocationListener {

    public interface Callback {
        /** address is null when the look-up failed. */
        void onFix(Location location, Address address);

        /** The app may not locate (no location permission). */
        void onNotAllowed(String reason);
    }

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final boolean mUseGps;
    private final long mInterval;
    private final float mMinDistance;
    private final boolean mOnce;
    private final Callback mCallback;
    private boolean mActive;
    private boolean mFixed;

    /** once: one fix only, then the request ends by itself. */
    public StubLocator(Context context, boolean useGps, long interval, float minDistance, boolean once,
                       Callback callback) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mUseGps = useGps;
        mInterval = interval;
        mMinDistance = minDistance;
        mOnce = once;
        mCallback = callback;
    }

    public void start() {
        mActive = true;
        Location last = null;
        try {
            for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if ((provider.equals(LocationManager.GPS_PROVIDER) && !mUseGps)
                        || !mLocationManager.getAllProviders().contains(provider)) {
                    continue;
                }
                mLocationManager.requestLocationUpdates(provider, mInterval, mMinDistance, this, Looper.getMainLooper());
                Location known = mLocationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        } catch (final SecurityException e) {
            stop();
            new Handler(Looper.getMainLooper()).post(() -> mCallback.onNotAllowed(e.getMessage()));
            return;
        }
        if (last != null) {
            final Location fix = last;
            new Handler(Looper.getMainLooper()).post(() -> onLocationChanged(fix));
        }
    }

    public void stop() {
        mActive = false;
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (!mActive || (mOnce && mFixed)) {
            return;
        }
        mFixed = true;
        if (mOnce) {
            mLocationManager.removeUpdates(this);
        }
        StubGeocoder.async(
                () -> StubGeocoder.fromLocation(mContext, location.getLatitude(), location.getLongitude(), 1),
                addresses -> {
                    if (mActive) {
                        mCallback.onFix(location, StubGeocoder.first(addresses));
                    }
                });
    }

    // Abstract before API 30, so they are written out for older phones.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
