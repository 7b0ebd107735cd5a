/*
 * Maps order status names to numeric codes. For example, getStatusCode("TRADE_FINISHED") gives
 * 300, and an unknown name throws IllegalArgumentException.
 */
package com.ralsatix.dyd.util;

public enum OrderStatusEnum {
	TRADE_CLOSED(-100), WAIT_SELLER_ACCEPT(0), WAIT_BUYER_PAY(1), WAIT_SELLER_SEND_GOODS(100), WAIT_BUYER_CONFIRM_GOODS(
			201), TRADE_BUYER_CONFIRM(200), TRADE_FINISHED(300);

	private int statusCode;

	private OrderStatusEnum(int status) {
		this.statusCode = status;
	}

	public static int getStatusCode(String orderStatus) {
		return OrderStatusEnum.valueOf(orderStatus).statusCode;
	}

}
