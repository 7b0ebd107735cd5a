/*
 * A home list item of type 3 wrapping one cooperation shop.
 */
package com.ralsatix.dyd.applicationclass;

import com.ralsatix.dyd.applicationclass.entity.CooperationShopVO;

/**
 * 首页 合作店铺 Item（两个一行）
 */
public class HomeItemCooperationPOS extends HomeItem {

    private CooperationPos mData;

    @Override
    public int getItemType() {
        // In ShopListAdapterV3, type 3 gets the fixed half-screen width and the tap that opens the
        // shop.
        return 3;
    }

    public CooperationPos getData() {
        return mData;
    }

    public void setData(CooperationPos data) {
        mData = data;
    }

    /**
     * Adds nothing to CooperationShopVO.
     */
    public static class CooperationPos extends CooperationShopVO {
    }
}
