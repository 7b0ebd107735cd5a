// Stands in for Tencent's map view (com.tencent.tencentmap.mapsdk.map.MapView): a plain View that
// draws no map and keeps the centre its controller sets.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    volatile GeoPoint mCenter = new GeoPoint(0, 0);
    private final MapController mController = new MapController(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return mController;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    /** A plain view has no zoom buttons to show. */
    public void setBuiltInZoomControls(boolean show) {
    }

    // The map's life-cycle calls: nothing to start or free in a plain view.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
