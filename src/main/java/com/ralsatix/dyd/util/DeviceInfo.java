package com.ralsatix.dyd.util;

import java.util.Map;

/**
 * The device fields that go with every request (see DydApplication.getDeviceInfo).
 */
public class DeviceInfo {
    public int appVersionCode;
    public String deviceId;
    public String deviceInfo;
    public String userToken;

    public void toParams(Map<String, Object> params) {
        params.put("appversioncode", appVersionCode);
        params.put("deviceid", deviceId);
        params.put("deviceinfo", deviceInfo);
        params.put("token", userToken);
    }
}
