package com.ralsatix.dyd.util.filter;

import com.ralsatix.dyd.applicationclass.ShopGoods;

/**
 * Picks the goods of a shop's cart that are to be removed.
 */
public interface ShopCartFilter {

    boolean accecpt(ShopGoods shopGoods);
}
