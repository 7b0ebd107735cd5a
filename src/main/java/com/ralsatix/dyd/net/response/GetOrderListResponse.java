/*
 * Carries one page of the order list, and getData returns the OrderInfo entries read from the
 * answer's data field.
 */
package com.ralsatix.dyd.net.response;

import com.ralsatix.dyd.applicationclass.OrderInfo;
import com.ralsatix.dyd.net.http.BaseResponse;

import java.util.List;

/**
 * 订单列表一页
 */
public class GetOrderListResponse extends BaseResponse {
    private List<OrderInfo> data;

    @Override
    public List<OrderInfo> getData() {
        return data;
    }
}
