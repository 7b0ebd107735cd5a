// Stands in for Tencent's point of interest (com.tencent.map.geolocation.TencentPoi).
package com.tencent.map.geolocation;

public interface TencentPoi {
    String getName();
}
