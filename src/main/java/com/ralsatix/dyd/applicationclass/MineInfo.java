/*
 * Read-only holder for the mine page's account data: identity strings, avatar address, balances,
 * points and several counts and flags, each exposed by a getter. With no constructor or setters,
 * every field keeps its Java default (null or 0) until something assigns it directly.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 我的页面数据（/Common/FGetUserAmountInfo）
 */
public class MineInfo {
    /* 用户账号 */
    private String yhzh;
    /* 用户手机 */
    private String yhsj;
    /* 用户姓名 */
    private String yhxm;
    /* 头像地址 */
    private String txurl;
    /* 是否可修改邀请码 */
    private int sfkxgyqm;
    /* 邀请人姓名 */
    private String byqyhxm;
    /* 现金券数量 */
    private double xjqcount;
    /* 钱包余额 */
    private double yhye;
    /* 剩余积分 */
    private double syjf;
    /* 新优惠券数 */
    private int xyhq;
    /* 新积分数 */
    private int xjf;
    /* 未读消息数 */
    private int xmsg;
    /* 是否有版本更新 */
    private int bbgx;

    public String getYhzh() {
        return yhzh;
    }

    public String getYhsj() {
        return yhsj;
    }

    public String getYhxm() {
        return yhxm;
    }

    public String getTxurl() {
        return txurl;
    }

    /**
     * Plain int flag; nothing here gives any value a special meaning.
     */
    public int getSfkxgyqm() {
        return sfkxgyqm;
    }

    public String getByqyhxm() {
        return byqyhxm;
    }

    /**
     * The coupon count is typed double, so a caller that shows it as a whole number must convert
     * it.
     */
    public double getXjqcount() {
        return xjqcount;
    }

    public double getYhye() {
        return yhye;
    }

    public double getSyjf() {
        return syjf;
    }

    /**
     * This and the next two counts are ints, and an unset field also reads as 0, so 0 cannot tell
     * "none" from "missing".
     */
    public int getXyhq() {
        return xyhq;
    }

    public int getXjf() {
        return xjf;
    }

    public int getXmsg() {
        return xmsg;
    }

    public int getBbgx() {
        return bbgx;
    }
}
