// Stands in for Tencent's location request (com.tencent.map.geolocation.TencentLocationRequest).
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    /** Tencent's default interval between fixes. */
    private static final long DEFAULT_INTERVAL = 10 * 1000;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /** The stand-in always looks up the address, whatever the level. */
    public TencentLocationRequest setRequestLevel(int requestLevel) {
        return this;
    }

    public long getInterval() {
        return DEFAULT_INTERVAL;
    }
}
