package com.ralsatix.dyd.applicationclass;

/**
 * 消息中心的一条消息（/User/NewsList）
 */
public class MessageCenter {
    /* 消息ID */
    private String xxid;
    /* 消息标题 */
    private String xxbt;
    /* 消息内容 */
    private String xxnr;
    /* 发送时间 yyyy-MM-dd HH:mm:ss */
    private String fssj;
    /* 消息状态 0：未读 1：已读 */
    private int xxzt;
    /*
     * 参数类型，决定点击后打开哪里，与推送的 ACT 相同：0 消息列表，1 订单详情，2 现金券，3 网页，
     * 4 钱包余额，5 评价详情
     */
    private int cslx;
    /* 参数值：订单号、网页地址等 */
    private String csz;

    public String getId() {
        return xxid;
    }

    public String getXxbt() {
        return xxbt;
    }

    public String getXxnr() {
        return xxnr;
    }

    public String getFssj() {
        return fssj;
    }

    public int getXxzt() {
        return xxzt;
    }

    public void setXxzt(int xxzt) {
        this.xxzt = xxzt;
    }

    public int getCslx() {
        return cslx;
    }

    public String getCsz() {
        return csz;
    }
}
