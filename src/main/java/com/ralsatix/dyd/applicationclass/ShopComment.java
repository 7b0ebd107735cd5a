/*
 * Read-only holder of one shop review: reviewer, star rating, text, image addresses, times and the
 * merchant's reply, exposed through getters only.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 店铺评论（/Shop/GetRateList）
 */
public class ShopComment {
    /* 用户账号 */
    private String yhzh;
    /* 评价星级 */
    private float pjjg;
    /* 评价内容 */
    private String pjnr;
    /* 评价图片 */
    private String[] pjtpurl;
    /* 评价时间 */
    private String pjsj;
    /* 评价修改时间 */
    private String pjxgsj;
    /* 商家是否回复评价 1：已回复 */
    private int shsfhfpj;
    /* 商家回复内容 */
    private String shpjhfnr;

    public String getYhzh() {
        return yhzh;
    }

    public float getPjjg() {
        return pjjg;
    }

    public String getPjnr() {
        return pjnr;
    }

    /**
     * Returns the internal array itself, so a caller writing into it changes this review's images.
     */
    public String[] getPjtpurl() {
        return pjtpurl;
    }

    public String getPjsj() {
        return pjsj;
    }

    public String getPjxgsj() {
        return pjxgsj;
    }

    public int getShsfhfpj() {
        return shsfhfpj;
    }

    public String getShpjhfnr() {
        return shpjhfnr;
    }
}
