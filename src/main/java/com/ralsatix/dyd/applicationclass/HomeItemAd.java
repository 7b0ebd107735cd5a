/*
 * A home list item of type 4 holding one advertisement, which the home adapter hands to its ad
 * view.
 */
package com.ralsatix.dyd.applicationclass;

import com.ralsatix.dyd.applicationclass.entity.HomeAdVO;

/**
 * 首页 广告 Item
 */
public class HomeItemAd extends HomeItem {

    private Advertisement mData;

    @Override
    public int getItemType() {
        // Must match case 4 in ShopListAdapterV3, which creates the ad view and casts to this
        // class.
        return 4;
    }

    public Advertisement getData() {
        return mData;
    }

    public void setData(Advertisement data) {
        mData = data;
    }

    /**
     * Adds nothing to HomeAdVO.
     */
    public static class Advertisement extends HomeAdVO {
    }
}
