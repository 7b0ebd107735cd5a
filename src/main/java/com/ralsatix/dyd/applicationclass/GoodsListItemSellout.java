/*
 * A sold-out notice row of the goods list, of type ITEM_TYPE_SELL_OUT, carrying the text it shows.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 售罄提示
 */
public class GoodsListItemSellout implements GoodsListItem {

    private String message;

    /**
     * The message is fixed at construction and has no setter.
     */
    public GoodsListItemSellout(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_SELL_OUT;
    }
}
