/*
 * Serializable read-only holder of a cooperation shop's id, name and image, so it can be put into
 * Intent extras or Bundles.
 */
package com.ralsatix.dyd.applicationclass.entity;

import java.io.Serializable;

/**
 * 首页的合作店铺
 */
public class CooperationShopVO implements Serializable {
    private String shopId;
    private String shopName;
    private String shopImg;

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopImg() {
        return shopImg;
    }
}
