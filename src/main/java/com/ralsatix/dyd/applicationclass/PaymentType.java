/*
 * Mutable list entry for one payment choice: the pay type code and the name string resource are
 * fixed by the constructor, and only the checked flag can change afterwards.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 支付方式列表项：payType 0 货到付款，1 支付宝，2 微信
 */
public class PaymentType {
    private int payType;
    /* 支付方式名称的字符串资源 */
    private int nameResId;
    private boolean checked;

    public PaymentType(int payType, int nameResId, boolean checked) {
        this.payType = payType;
        this.nameResId = nameResId;
        this.checked = checked;
    }

    public int getPayType() {
        return payType;
    }

    public int getNameResId() {
        return nameResId;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Nothing here unchecks the other entries, so single selection across a list is up to the
     * caller.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
