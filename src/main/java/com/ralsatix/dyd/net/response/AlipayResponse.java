/*
 * Holds the Alipay payment parameters, and getData returns the order string taken from the
 * answer's data field.
 */
package com.ralsatix.dyd.net.response;

import com.ralsatix.dyd.net.http.BaseResponse;

/**
 * 支付宝支付参数（/Alipay/GetAliPayData），data 为交给 PayTask 的订单信息
 */
public class AlipayResponse extends BaseResponse {
    private String data;

    @Override
    public String getData() {
        return data;
    }
}
