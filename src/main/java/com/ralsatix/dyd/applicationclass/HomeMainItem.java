/*
 * Home list item that reports view type 2 through getItemType.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 首页 主店铺与合作店铺之间的分隔 Item
 */
public class HomeMainItem extends HomeItem {

    @Override
    public int getItemType() {
        return 2;
    }
}
