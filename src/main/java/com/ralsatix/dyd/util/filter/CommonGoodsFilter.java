package com.ralsatix.dyd.util.filter;

import com.ralsatix.dyd.applicationclass.ShopGoods;

/**
 * Accepts the ordinary (not pre-sale) goods, which an ordinary order has taken out of the cart.
 */
public class CommonGoodsFilter implements ShopCartFilter {

    @Override
    public boolean accecpt(ShopGoods shopGoods) {
        return !shopGoods.isPreorderGood();
    }
}
