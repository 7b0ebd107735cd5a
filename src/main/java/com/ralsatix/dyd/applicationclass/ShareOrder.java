/*
 * Mutable bean for one shared order post: user name, shop text, message and image list, each with
 * a plain getter and setter.
 */
package com.ralsatix.dyd.applicationclass;

import java.util.List;

/**
 * 晒单
 */
public class ShareOrder {
    private String userName;
    /* 购买时间与店铺描述 */
    private String shopName;
    private String shareMessage;
    /**
     * The setter stores the caller's list reference, so later changes to that list show through
     * getShareImageList.
     */
    private List<String> shareImageList;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public List<String> getShareImageList() {
        return shareImageList;
    }

    public void setShareImageList(List<String> shareImageList) {
        this.shareImageList = shareImageList;
    }
}
