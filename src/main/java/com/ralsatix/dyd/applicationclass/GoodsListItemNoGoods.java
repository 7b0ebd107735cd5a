/*
 * A goods list row with no data, whose type is ITEM_TYPE_NO_GOODS.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 无商品
 */
public class GoodsListItemNoGoods implements GoodsListItem {

    @Override
    public int getItemType() {
        return ITEM_TYPE_NO_GOODS;
    }
}
