package com.ralsatix.dyd.activity;

import android.content.Intent;

import com.dianyadian.lib.base.activity.BaseFragmentActivity;
import com.ralsatix.dyd.DydApplication;

/**
 * Base of the map address pickers (AMap and Tencent): a fragment activity, as the AMap map is a
 * fragment, that finds a place by the typed address or by its coordinates.
 */
public abstract class BaseMapActivity extends BaseFragmentActivity {

    /** Moves the map to the place found for the typed address. */
    public abstract void locationByAddress(String address);

    /** Looks up the address at the given point. */
    public abstract void locationByLatLng(double latitude, double longitude);

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // As in BaseActivity: going back lands in the app when MainActivity is not running.
        if (!DydApplication.sMainActivityOn) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
