/*
 * Formats prices as text in three ways: dropping trailing zeros, forcing two decimals, or choosing
 * between the fen and yuan units for small amounts.
 */
package com.ralsatix.dyd.util;

import android.util.Pair;

import java.text.DecimalFormat;

public class PriceUtil {
	
	/**
	 * 处理商品价格，除去小数点后无意义的0
	 */
	public static String formatPrice(double price) {
		DecimalFormat decimalFormat = new DecimalFormat("##0.##");
		return decimalFormat.format(price);
	}

	public static String formatPriceM2(double price) {
		DecimalFormat df = new DecimalFormat("#0.00");
		return df.format(price);
	}
	
	public static String format(Object price) {
		DecimalFormat format = null;
		if (price instanceof Integer) {
			// Integers get "#.00", so 5 prints as "5.00" and 0 as ".00", with no leading zero.
			format = new DecimalFormat("#.00");
		} else if (price instanceof Float || price instanceof Double) {
			format = new DecimalFormat("##0.00");
		} else {
			return price.toString();
		}
		return format.format(price);
	}

	public static Pair<String, String> adjustPriceUnit(float price) {
		// The cast truncates, e.g. 0.09 gives 9 and is shown as "9" fen; 0.10 gives 10 and is
		// shown as "0.1" yuan.
		int priceIn100 = (int) (price * 100);

		if (priceIn100 < 10) {
			return new Pair<String, String>(String.valueOf(priceIn100), "分");
		} else {
			return new Pair<String, String>(PriceUtil.formatPrice(price), "元");
		}
	}
}
