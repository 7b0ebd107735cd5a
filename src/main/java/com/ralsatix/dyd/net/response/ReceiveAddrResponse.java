/*
 * Plain holder for one address record of nine values with a getter and setter for each.
 * OrderAmountResponse nests one as its shdz field, and OrderDataResponse keeps separate fields
 * with the same recipient names.
 */
package com.ralsatix.dyd.net.response;

public class ReceiveAddrResponse {
    /**
     * dzxh is an int, so an unset index reads as 0; callers cannot tell a missing value from a
     * real 0.
     */
    private int dzxh;//地址序号
    private String shrxm;//收货人姓名
    private String shrsj;//收货人手机
    private String shrsf;//收货人省份
    private String shrcs;//收货人城市
    private String shrdq;//收货人地区
    private String shrdz;//收货人地址
    /**
     * Because mrzffs defaults to 0, an object whose value was never set reads as the first code
     * listed above rather than as unknown.
     */
    private int mrzffs;//默认支付方式（0、钱包/微信，1、钱包/支付宝）
    private String yhzh;//用户账号

    public String getYhzh() {
        return yhzh;
    }

    public void setYhzh(String yhzh) {
        this.yhzh = yhzh;
    }

    public int getDzxh() {
        return dzxh;
    }

    public void setDzxh(int dzxh) {
        this.dzxh = dzxh;
    }


    public String getShrxm() {
        return shrxm;
    }

    public void setShrxm(String shrxm) {
        this.shrxm = shrxm;
    }

    public String getShrsj() {
        return shrsj;
    }

    public void setShrsj(String shrsj) {
        this.shrsj = shrsj;
    }

    public String getShrsf() {
        return shrsf;
    }

    public void setShrsf(String shrsf) {
        this.shrsf = shrsf;
    }

    public String getShrcs() {
        return shrcs;
    }

    public void setShrcs(String shrcs) {
        this.shrcs = shrcs;
    }

    public String getShrdq() {
        return shrdq;
    }

    public void setShrdq(String shrdq) {
        this.shrdq = shrdq;
    }

    public String getShrdz() {
        return shrdz;
    }

    public void setShrdz(String shrdz) {
        this.shrdz = shrdz;
    }

    public int getMrzffs() {
        return mrzffs;
    }

    public void setMrzffs(int mrzffs) {
        this.mrzffs = mrzffs;
    }

    @Override
    public String toString() {
        // toString labels its output ReceiveAddrObject, not the class name, and prints yhzh first,
        // ahead of the declaration order; search logs for that label, not for ReceiveAddrResponse.
        return "ReceiveAddrObject{" +
                "yhzh=" + yhzh +
                ", dzxh=" + dzxh +
                ", shrxm=" + shrxm +
                ", shrsj=" + shrsj +
                ", shrsf=" + shrsf +
                ", shrcs=" + shrcs +
                ", shrdq=" + shrdq +
                ", shrdz=" + shrdz +
                ", mrzffs=" + mrzffs +
                '}';
    }
}
