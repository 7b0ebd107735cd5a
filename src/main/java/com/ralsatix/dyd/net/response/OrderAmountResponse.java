/*
 * Plain holder for one set of order values, nesting a ReceiveAddrResponse, a list of
 * CouponResponse and a PayMethodResponse alongside flags and double amounts. It has no base class
 * and does no arithmetic, so any relation between the amounts is kept by whoever fills and reads
 * it.
 */
package com.ralsatix.dyd.net.response;

import java.util.List;

public class OrderAmountResponse {
    private ReceiveAddrResponse shdz;
    /**
     * The accessors drop the is prefix (isAllowUseWallet and setAllowUseWallet), so the field name
     * and the bean property name differ; keep both in mind when matching names to outside keys.
     */
    private boolean isAllowUseWallet;//是否允许使用钱包抵扣
    private double ddje;
    private double yhqje;//优惠券金额
    private String mrxjqbh;//默认优惠券编号
    private double qbje;//钱包抵扣金额
    private double spyhje;//商品优惠金额
    /**
     * The nested shdz object also has a field named mrzffs; the two are separate values and
     * nothing in this class keeps them equal.
     */
    private int mrzffs;//默认支付方式
    private boolean sfxyh;//是否新用户
    private double yf;//运费
    private boolean sfyxzt;//是否部分商品售罄
    /**
     * As with isAllowUseWallet, the setter here is setSetWalletPass, so the field name and the
     * accessor-derived name differ.
     */
    private boolean isSetWalletPass;
    private double yhqbye;//优惠券余额
    /**
     * This field name starts with an upper-case letter, unlike every other field here, while its
     * accessors use VoicemailSwitch in mixed case; a lookup by field name must use the exact
     * capital V.
     */
    private boolean VoicemailSwitch;//是否留言
    private boolean isshowxjq;
    /**
     * xjq stays null until setXjq is called, so callers should check it for null before iterating.
     */
    private List<CouponResponse> xjq;
    private PayMethodResponse zffs;
    private String soldoutsptm;

    public ReceiveAddrResponse getShdz() {
        return shdz;
    }

    public void setShdz(ReceiveAddrResponse shdz) {
        this.shdz = shdz;
    }

    public List<CouponResponse> getXjq() {
        return xjq;
    }

    public void setXjq(List<CouponResponse> xjq) {
        this.xjq = xjq;
    }

    public PayMethodResponse getZffs() {
        return zffs;
    }

    public void setZffs(PayMethodResponse zffs) {
        this.zffs = zffs;
    }

    public boolean isAllowUseWallet() {
        return isAllowUseWallet;
    }

    public void setAllowUseWallet(boolean allowUseWallet) {
        isAllowUseWallet = allowUseWallet;
    }

    public double getDdje() {
        return ddje;
    }

    public void setDdje(double ddje) {
        this.ddje = ddje;
    }

    public double getYhqje() {
        return yhqje;
    }

    public void setYhqje(double yhqje) {
        this.yhqje = yhqje;
    }

    public String getMrxjqbh() {
        return mrxjqbh;
    }

    public void setMrxjqbh(String mrxjqbh) {
        this.mrxjqbh = mrxjqbh;
    }

    public double getQbje() {
        return qbje;
    }

    public void setQbje(double qbje) {
        this.qbje = qbje;
    }

    public int getMrzffs() {
        return mrzffs;
    }

    public void setMrzffs(int mrzffs) {
        this.mrzffs = mrzffs;
    }


    public boolean isSfxyh() {
        return sfxyh;
    }

    public void setSfxyh(boolean sfxyh) {
        this.sfxyh = sfxyh;
    }

    public double getYf() {
        return yf;
    }

    public void setYf(double yf) {
        this.yf = yf;
    }

    /**
     * Boolean getters in this class mix prefixes: getSfyxzt, getVoicemailSwitch and getIsshowxjq
     * use get, while isSfxyh, isAllowUseWallet and isSetWalletPass use is.
     */
    public boolean getSfyxzt() {
        return sfyxzt;
    }

    public void setSfyxzt(boolean sfyxzt) {
        this.sfyxzt = sfyxzt;
    }

    public double getSpyhje() {
        return spyhje;
    }

    public void setSpyhje(double spyhje) {
        this.spyhje = spyhje;
    }

    public boolean isSetWalletPass() {
        return isSetWalletPass;
    }

    public void setSetWalletPass(boolean setWalletPass) {
        isSetWalletPass = setWalletPass;
    }

    public double getYhqbye() {
        return yhqbye;
    }

    public void setYhqbye(double yhqbye) {
        this.yhqbye = yhqbye;
    }

    public boolean getVoicemailSwitch() {
        return VoicemailSwitch;
    }

    public void setVoicemailSwitch(boolean voicemailSwitch) {
        VoicemailSwitch = voicemailSwitch;
    }

    public boolean getIsshowxjq() {
        return isshowxjq;
    }

    public void setIsshowxjq(boolean isshowxjq) {
        this.isshowxjq = isshowxjq;
    }

    public String getSoldoutsptm() {
        return soldoutsptm;
    }

    public void setSoldoutsptm(String soldoutsptm) {
        this.soldoutsptm = soldoutsptm;
    }

    @Override
    public String toString() {
        // toString leaves out xjq and zffs, so logged output shows neither the coupon list nor the
        // nested PayMethodResponse, while shdz is printed through its own toString.
        return "OrderAmountResponse {" +
                "  shdz=" + shdz +
                ", isAllowUseWallet=" + isAllowUseWallet +
                ", ddje=" + ddje +
                ", yhqje=" + yhqje +
                ", mrxjqbh=" + mrxjqbh +
                ", qbje=" + qbje +
                ", spyhje=" + spyhje +
                ", mrzffs=" + mrzffs +
                ", sfxyh=" + sfxyh +
                ", yf=" + yf +
                ", sfyxzt=" + sfyxzt +
                ", isSetWalletPass=" + isSetWalletPass +
                ", yhqbye=" + yhqbye +
                ", VoicemailSwitch=" + VoicemailSwitch +
                ", isshowxjq=" + isshowxjq +
                ", soldoutsptm=" + soldoutsptm +
                '}';
    }
}
