/*
 * Home list item that reports view type 99 through getItemType.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 首页 附近没有店铺 Item
 */
public class HomeItemNoShop extends HomeItem {

    @Override
    public int getItemType() {
        return 99;
    }
}
