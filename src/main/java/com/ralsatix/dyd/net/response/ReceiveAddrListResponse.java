/*
 * Carries the member's delivery addresses, and getData returns the ReceiveAddrResponse list read
 * from the answer's data field.
 */
package com.ralsatix.dyd.net.response;

import com.ralsatix.dyd.net.http.BaseResponse;

import java.util.List;

/**
 * 会员的收货地址列表（/User/ReceiverList）
 */
public class ReceiveAddrListResponse extends BaseResponse {
    private List<ReceiveAddrResponse> data;

    @Override
    public List<ReceiveAddrResponse> getData() {
        return data;
    }
}
