/*
 * Callbacks a host provides for payment, order tab click state, and location refresh.
 */
package com.ralsatix.dyd.func;

public interface OnInteractionListener {
	void requestPayment(PaymentInfo paymentInfo, int type);
	void resetClickOrderTabFlag();
	boolean isClickOrderTab();

	void requestNewLocation();
}
