/*
 * Wraps one ShopGoods as a goods-list row of type ITEM_TYPE_GOODS.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 商品
 */
public class GoodsListItemGoods implements GoodsListItem {

    /**
     * Public and mutable, so the wrapped goods can be read or swapped directly.
     */
    public ShopGoods goods;

    public GoodsListItemGoods(ShopGoods goods) {
        this.goods = goods;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_GOODS;
    }
}
