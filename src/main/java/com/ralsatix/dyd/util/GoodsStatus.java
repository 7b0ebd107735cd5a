/*
 * Integer codes for an item's sale state, from 0 for normal to 4 for ended.
 */
package com.ralsatix.dyd.util;

public interface GoodsStatus {
	public static final int ITEM_NORMAL = 0;
	public static final int ITEM_OUT_OF_SELL = 1;
	public static final int ITEM_HAS_BOUGHT = 2;
	public static final int ITEM_NOT_BEGIN = 3;
	public static final int ITEM_HAS_ENDED = 4;
}
