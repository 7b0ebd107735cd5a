package com.ralsatix.dyd.util.filter;

import com.ralsatix.dyd.applicationclass.ShopGoods;

/**
 * Accepts the pre-sale goods, which a pre-sale order has taken out of the cart.
 */
public class PreSaleGoodsFilter implements ShopCartFilter {

    @Override
    public boolean accecpt(ShopGoods shopGoods) {
        return shopGoods.isPreorderGood();
    }
}
