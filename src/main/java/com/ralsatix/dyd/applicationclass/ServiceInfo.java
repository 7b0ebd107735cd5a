/*
 * Read-only holder of customer service phone, QQ and WeChat contacts; with no setters, the fields
 * stay null until assigned directly.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 客服信息（/User/GetKh）
 */
public class ServiceInfo {
    private String phone;
    private String kfQQ;
    private String kfweixin;

    public String getPhone() {
        return phone;
    }

    public String getKfQQ() {
        return kfQQ;
    }

    public String getKfweixin() {
        return kfweixin;
    }
}
