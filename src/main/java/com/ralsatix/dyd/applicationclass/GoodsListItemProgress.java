/*
 * A goods list row with no data, whose type is ITEM_TYPE_PROGRESS.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 加载进度Item
 */
public class GoodsListItemProgress implements GoodsListItem {

    @Override
    public int getItemType() {
        return ITEM_TYPE_PROGRESS;
    }

}
