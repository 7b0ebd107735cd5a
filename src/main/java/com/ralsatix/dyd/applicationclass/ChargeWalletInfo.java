/*
 * Holds the amount and IMEI of a wallet top-up and turns them into request parameters.
 */
package com.ralsatix.dyd.applicationclass;

import java.util.HashMap;
import java.util.Map;

/**
 * 钱包充值请求的内容
 */
public class ChargeWalletInfo {
    /* 充值金额 */
    private String totalFee;
    private String imei;

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * 请求参数：total_fee、imei
     */
    public Map<String, Object> toMap() {
        // A new map is built on each call; a field that was never set is put in as a null value.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("total_fee", totalFee);
        map.put("imei", imei);
        return map;
    }
}
