/*
 * Carries the home screen's content, and getData returns the HomeDataVO taken from the answer's
 * data field.
 */
package com.ralsatix.dyd.net.response;

import com.ralsatix.dyd.applicationclass.entity.HomeDataVO;
import com.ralsatix.dyd.net.http.BaseResponse;

/**
 * 首页数据（/Home/AppHome）
 */
public class HomeDataResp extends BaseResponse {
    private HomeDataVO data;

    @Override
    public HomeDataVO getData() {
        return data;
    }
}
