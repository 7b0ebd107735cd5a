package com.ralsatix.dyd.net.request;

import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.config.API;
import com.ralsatix.dyd.net.http.BaseRequest;

/**
 * 首页数据请求，带上当前逻辑位置的经纬度
 */
public class HomeDataReq extends BaseRequest {

    public HomeDataReq() {
        // A pull to refresh can come before the first location; the server then finds no shop.
        if (DydApplication.sAppLogicLocation != null) {
            add("longitude", DydApplication.sAppLogicLocation.getLongitude());
            add("latitude", DydApplication.sAppLogicLocation.getLatitude());
        }
    }

    /**
     * The path only: CustomRequest puts the cached host in front of it, and signs with it.
     */
    @Override
    public String getUrl() {
        return API.Server.HOME_DATA;
    }
}
