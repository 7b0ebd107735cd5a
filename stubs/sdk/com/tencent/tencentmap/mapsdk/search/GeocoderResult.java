// Stands in for Tencent's geocoding result (com.tencent.tencentmap.mapsdk.search.GeocoderResult).
package com.tencent.tencentmap.mapsdk.search;

import com.tencent.tencentmap.mapsdk.map.GeoPoint;

public class GeocoderResult {
    public GeoPoint point;
    public String province;
    public String city;
    public String district;
    public String name;
}
