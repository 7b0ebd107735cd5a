/*
 * Callback pair for a payment's outcome: success carries the order id, failure nothing.
 */
package com.ralsatix.dyd.func;

/**
 * 支付结果回调
 */
public interface Payable {
    void onPaidSuccess(String orderId);

    void onPaidFailed();
}
