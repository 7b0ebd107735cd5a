/*
 * Carries the customer-service details, and getData returns the ServiceInfo read from the answer's
 * data field.
 */
package com.ralsatix.dyd.net.response;

import com.ralsatix.dyd.applicationclass.ServiceInfo;
import com.ralsatix.dyd.net.http.BaseResponse;

/**
 * 客服信息
 */
public class GetServiceInfoResponse extends BaseResponse {
    private ServiceInfo data;

    @Override
    public ServiceInfo getData() {
        return data;
    }
}
