/*
 * Minimal holder of one order id awaiting payment, kept in a public field.
 */
package com.ralsatix.dyd.func;

/**
 * 待支付的订单(或充值单)
 */
public class PaymentInfo {
    public String orderId;
}
