package com.ralsatix.dyd.activity;

import android.content.Context;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * Gets one fix from Tencent's location SDK for the Tencent map picker: start asks for fixes,
 * keeps the first one, stops locating and runs the given callback.
 */
public class TencentLocationHelper implements TencentLocationListener {
    private static final String TAG = TencentLocationHelper.class.getSimpleName();

    private final Context mContext;
    private final TencentLocationManager mLocationManager;
    private TencentLocation mLastLocation;
    private boolean mStarted;
    private Runnable mOnLocated;

    public TencentLocationHelper(Context context) {
        mContext = context;
        mLocationManager = TencentLocationManager.getInstance(context);
    }

    /** The last good fix, or null before the first one. */
    public TencentLocation getLastLocation() {
        return mLastLocation;
    }

    /** True while locating. */
    public boolean isStarted() {
        return mStarted;
    }

    public void start(Runnable onLocated) {
        mOnLocated = onLocated;
        mStarted = true;
        mLocationManager.requestLocationUpdates(TencentLocationRequest.create(), this);
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        mLocationManager.removeUpdates(this);
        mStarted = false;
        if (error == 0) {
            XXLog.d(TAG, "located: " + location.getLatitude() + ", " + location.getLongitude());
            mLastLocation = location;
            mOnLocated.run();
        } else {
            XXLog.w(TAG, "location failed: " + error + ", " + reason);
            ToastUtil.showMessage(mContext, R.string.tip_location_failed);
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }
}
