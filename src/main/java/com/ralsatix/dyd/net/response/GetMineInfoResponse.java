/*
 * Carries the personal page's data, and getData returns the MineInfo read from the answer's data
 * field.
 */
package com.ralsatix.dyd.net.response;

import com.ralsatix.dyd.applicationclass.MineInfo;
import com.ralsatix.dyd.net.http.BaseResponse;

/**
 * 我的页面数据
 */
public class GetMineInfoResponse extends BaseResponse {
    private MineInfo data;

    @Override
    public MineInfo getData() {
        return data;
    }
}
