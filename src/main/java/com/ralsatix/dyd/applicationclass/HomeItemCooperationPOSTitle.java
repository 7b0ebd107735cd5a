/*
 * Home list item that reports view type 5 through getItemType.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 首页 合作店铺标题 Item
 */
public class HomeItemCooperationPOSTitle extends HomeItem {

    @Override
    public int getItemType() {
        return 5;
    }
}
