/*
 * Extends BaseResponse with one OrderDataResponse payload. toString calls data.toString()
 * directly, so it throws NullPointerException while data is null, and it does not include
 * BaseResponse's fields.
 */
package com.ralsatix.dyd.net.response;

import com.ralsatix.dyd.net.http.BaseResponse;

public class OrderDetailResponse extends BaseResponse {
    private OrderDataResponse data;

    public OrderDataResponse getData() {
        return data;
    }

    public void setData(OrderDataResponse data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "OrderDetailResponse{" +
                "data=" + data.toString() +
                '}';
    }
}
