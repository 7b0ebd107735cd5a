/*
 * Read-only goods entry for display: id, name, image, current and original price and an activity
 * flag, offered both as the raw int and as a boolean.
 */
package com.ralsatix.dyd.applicationclass.entity;

/**
 * 首页展示的商品
 */
public class BaseGoodsVO {
    private String goodsId;
    private String goodsName;
    private String goodsImg;
    /* 现价 */
    private float onSalePrice;
    /* 原价 */
    private float originalPrice;
    /* 是否活动商品 1：是 */
    private int isActivity;

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public float getOnSalePrice() {
        return onSalePrice;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public int getIsActivity() {
        return isActivity;
    }

    /**
     * Only the value 1 counts as an activity item; 0, 2 or any other value gives false.
     */
    public boolean isActivity() {
        return isActivity == 1;
    }
}
