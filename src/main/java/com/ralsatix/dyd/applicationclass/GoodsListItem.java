/*
 * Tags the rows of a goods list with one of five int type constants, which each implementing class
 * returns from getItemType.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 商品列表Item
 */
public interface GoodsListItem {

    int ITEM_TYPE_GOODS = 1814;
    int ITEM_TYPE_CATALOG = 1572;
    int ITEM_TYPE_SELL_OUT = 1573;
    int ITEM_TYPE_PROGRESS = 3386;
    int ITEM_TYPE_NO_GOODS = 2457;

    /**
     * 列表项类型
     *
     * @return ITEM_TYPE_* 之一
     */
    int getItemType();
}
