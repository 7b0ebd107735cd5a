/*
 * Holds one cash coupon: Gson fills most fields from the short JSON keys in their SerializedName
 * annotations, and the expiry and selection flags carry no such annotation. Every field has a
 * plain getter and setter with no checks, so dates stay as strings and the Y/N and 0/1 codes are
 * never validated here. toString prints all twelve fields, the two flags included.
 */
package com.ralsatix.dyd.applicationclass;

import com.google.gson.annotations.SerializedName;

/**
 * 代金券model
 */
public class CashCoupon {

	/**
	 * 代金券编号
	 */
	@SerializedName("yhqbh")
	private String cashCouponCode;
	/**
	 * 代金券面额
	 */
	@SerializedName("je")
	private double amount;
	/**
	 * 生效开始日期
	 */
	@SerializedName("yxkssj")
	private String validFromDate;
	/**
	 * 生效结束日期
	 */
	@SerializedName("yxjssj")
	private String validToDate;
	/**
	 * 是否有效 Y/N
	 */
	@SerializedName("sfyx")
	private String enabled;
	/**
	 * 录入时间
	 */
	@SerializedName("lrsj")
	private String lrsj;
	/**
	 * 状态 0未生成 1已生成
	 */
	@SerializedName("zt")
	private int zt;

	/**
	 * 使用该代金券最低金额
	 */
	@SerializedName("qyje")
	private double qyje;
	/**
	 * 代金券类型（Y三方）
	 */
	@SerializedName("type")
	private String type;

	/**
	 * 优惠券是否过期
	 */
	private boolean isExpire;

	/**
	 * 是否被选择
	 */
	private boolean isSelected;

	/**
	 * 商户id 值为null时 适用于所有商家
	 */
	@SerializedName("shzh")
	private String shopId;

	public String getLrsj() {
		return lrsj;
	}

	public void setLrsj(String lrsj) {
		this.lrsj = lrsj;
	}

	/**
	 * Nothing in this class derives the flag from validToDate; it holds only what setExpire last
	 * stored, false by default.
	 */
	public boolean isExpire() {
		return isExpire;
	}

	public void setExpire(boolean isExpire) {
		this.isExpire = isExpire;
	}

	public int getZt() {
		return zt;
	}

	public void setZt(int zt) {
		this.zt = zt;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getCashCouponCode() {
		return cashCouponCode;
	}

	public void setCashCouponCode(String cashCouponCode) {
		this.cashCouponCode = cashCouponCode;
	}

	/**
	 * The face value and the minimum spend are doubles, so any sum or comparison made with them is
	 * done in floating point.
	 */
	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getValidFromDate() {
		return validFromDate;
	}

	public void setValidFromDate(String validFromDate) {
		this.validFromDate = validFromDate;
	}

	public String getValidToDate() {
		return validToDate;
	}

	public void setValidToDate(String validToDate) {
		this.validToDate = validToDate;
	}

	/**
	 * Starts false on every new instance and changes only through setSelected.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public double getQyje() {
		return qyje;
	}

	public void setQyje(double qyje) {
		this.qyje = qyje;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopId() {
		return shopId;
	}

	@Override
	public String toString() {
		return "CashCoupon{" + "cashCouponCode='" + cashCouponCode + '\''
				+ ", amount=" + amount + ", validFromDate='" + validFromDate
				+ '\'' + ", validToDate='" + validToDate + '\'' + ", enabled='"
				+ enabled + '\'' + ", lrsj='" + lrsj + '\'' + ", zt=" + zt
				+ ", qyje=" + qyje + ", type='" + type + '\'' + ", isExpire="
				+ isExpire + ", isSelected=" + isSelected + ", shopId="
				+ shopId + '}';
	}

}
