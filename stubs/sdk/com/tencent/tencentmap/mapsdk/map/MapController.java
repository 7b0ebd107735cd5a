// Stands in for Tencent's map controller (com.tencent.tencentmap.mapsdk.map.MapController): it
// moves the plain stand-in MapView's centre.
package com.tencent.tencentmap.mapsdk.map;

public class MapController {

    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    /** A plain view has no zoom. */
    public void setZoom(int zoom) {
    }

    /** No animation on a plain view: the centre moves at once. */
    public void animateTo(GeoPoint point) {
        mMapView.mCenter = point;
    }

    public void setCenter(GeoPoint point) {
        mMapView.mCenter = point;
    }
}
