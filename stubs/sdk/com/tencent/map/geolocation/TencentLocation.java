// Stands in for Tencent's location result (com.tencent.map.geolocation.TencentLocation).
package com.tencent.map.geolocation;

import java.util.List;

/**
 * Fewer getters than Tencent's: no getAccuracy.
 */
public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    String getName();

    String getProvince();

    String getCity();

    String getDistrict();

    String getCityCode();

    List<TencentPoi> getPoiList();
}
