// Stands in for Tencent's reverse geocoding result
// (com.tencent.tencentmap.mapsdk.search.ReGeocoderResult): the addresses near a point.
package com.tencent.tencentmap.mapsdk.search;

import java.util.ArrayList;

public class ReGeocoderResult {

    public ArrayList<ReGeocoderAddress> addresslist = new ArrayList<>();

    public static class ReGeocoderAddress {
        public String name;
        public String adcode;
        public String type;
    }
}
