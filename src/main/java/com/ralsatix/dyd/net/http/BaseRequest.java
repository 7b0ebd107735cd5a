/*
 * Holds the parameter map for one API call and adds the parameters shared by every call before
 * signing. addCommonParamsAndSign adds device type, screen size and density, the city code when a
 * location is known, and device info. It then calls AuthUtil.signature with the map and the URL
 * path, so parameters added later through add are not present at signing time. Subclasses supply
 * the full URL.
 */
package com.ralsatix.dyd.net.http;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.DisplayUtil;
import com.ralsatix.dyd.util.XXLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest {
    private final static String TAG = BaseRequest.class.getSimpleName();
    protected Map<String, Object> params = new HashMap<String, Object>();

    public abstract String getUrl();

    public void addCommonParamsAndSign() {
        params.put("deviceType", "3");

        Point outSize = new Point();
        Display display = DisplayUtil.getScreenInfo();
        display.getSize(outSize);
        params.put("width", outSize.x);
        params.put("height", outSize.y);

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        params.put("density", outMetrics.density);

        // dqbm is added only when an application location has been set.
        if (DydApplication.sAppLogicLocation != null) {
            params.put("dqbm", DydApplication.sAppLogicLocation.cityCode);
        }

        DydApplication.getDeviceInfo().toParams(params);

        AuthUtil.signature(params, getApiPath());

    }

    public void add(String param, Object paramValue) {
        params.put(param, paramValue);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Replacing the map discards any common parameters already added to the old one.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * 获取接口得path
     */
    private String getApiPath() {
        String path = "";
        try {
            URL url = new URL(getUrl());
            path = url.getPath().replaceFirst("/", "");
        } catch (MalformedURLException e) {
            XXLog.e(TAG, "getApiPath", e);
        }
        return path;
    }
}
