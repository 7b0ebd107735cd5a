/*
 * Plain holder for the values of one order, with a getter and setter per field and no base class
 * or logic of its own. Most times are kept as raw Strings, amounts as doubles, and several codes
 * and flags as ints, and a list of GoodsResponse is kept as oid. OrderDetailResponse wraps one
 * instance as its data.
 */
package com.ralsatix.dyd.net.response;

import java.util.List;

public class OrderDataResponse {
    /**
     * tid is a String, so it is compared with equals rather than ==.
     */
    private String tid;
    /**
     * Times here and below are held as Strings with no parsing, so their format is whatever was
     * stored, and ordering them with compareTo is lexical rather than chronological unless that
     * format sorts the same way.
     */
    private String cjsj;//创建时间
    private String shzh;//商户账号
    private String shmc;//商户名称
    private String yhzh;//用户账号
    /**
     * These six recipient fields share their names with fields of ReceiveAddrResponse but are
     * separate copies here; nothing links them to that type.
     */
    private String shrxm;//收货人姓名
    private String shrsj;
    private String shrsf;
    private String shrcs;
    private String shrdq;
    private String shrdz;
    /**
     * fkfs and fkzt are plain ints, so an unset value reads as 0 and cannot be told apart from a
     * real code of 0.
     */
    private int fkfs;
    private String qrshsj;
    private String tjddsj;//订单提交时间
    private String sdjdsj;//接单时间
    private String sdfhsj;//商家发货时间
    private double yf;
    private double zje;//支付金额
    private double yfje;//运费金额
    private String ddbz;
    /**
     * ddzt is an int while state is a String; both are kept independently and nothing here keeps
     * them consistent.
     */
    private int ddzt;
    private String state;//订单状态
    private String jdsj;
    private String shygsj;
    private String shygxm;
    private String shsj;//送货时间
    /**
     * Because pjjg is an int with default 0, an order with no rating set reads the same as code 0
     * in the comment above; pair it with pjnr or pjsj when that difference matters.
     */
    private int pjjg;//评价结果（0,好评;1,中评;2,差评）
    private String pjnr;//评价内容
    private String pjsj;//评价时间
    /**
     * qrsh is an int, not a boolean, so callers test it against a number; unset it reads as 0.
     */
    private int qrsh;//是否确认收货
    /**
     * yhqxfje, couponsnum and ordercoupons are three separate doubles; nothing in this class
     * derives one from another, so each must be set on its own.
     */
    private double yhqxfje;
    private double qbdq;//钱包抵扣金额
    private double couponsnum;//优惠券消费金额
    /**
     * ddzsl is a boxed Integer, unlike the other counts, so it is null when never set; assigning
     * it to an int auto-unboxes it and throws NullPointerException on null, while toString prints
     * null.
     */
    private Integer ddzsl;//订单总数量
    private String fksj;//付款时间
    private String ddqxsj;//订单取消时间
    private int fkzt;//付款状态
    private String sqqxsj;//申请取消时间
    private double ddje;//订单金额
    private double spje;//商品金额
    /**
     * ddspzsl and sfys are ints, so unset values read as 0.
     */
    private int ddspzsl;//订单商品至少数量
    private int sfys;//是否允许配送员查看
    private String kdyxm;//快递员姓名
    private String kdydh;//快递员联系方式
    private String ydjssj;//预计送达时间
    private String mjxx;//骑手500m开始短信息
    private String yjfhsj;//预计发货时间
    /**
     * oid stays null until setOid is called, so check for null before iterating; each entry is a
     * GoodsResponse.
     */
    private List<GoodsResponse> oid;
    private double ordercoupons; //使用的优惠券金额

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getCjsj() {
        return cjsj;
    }

    public void setCjsj(String cjsj) {
        this.cjsj = cjsj;
    }

    public String getShzh() {
        return shzh;
    }

    public void setShzh(String shzh) {
        this.shzh = shzh;
    }

    public String getShmc() {
        return shmc;
    }

    public void setShmc(String shmc) {
        this.shmc = shmc;
    }

    public String getYhzh() {
        return yhzh;
    }

    public void setYhzh(String yhzh) {
        this.yhzh = yhzh;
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

    public int getFkfs() {
        return fkfs;
    }

    public void setFkfs(int fkfs) {
        this.fkfs = fkfs;
    }

    public String getQrshsj() {
        return qrshsj;
    }

    public void setQrshsj(String qrshsj) {
        this.qrshsj = qrshsj;
    }

    public String getTjddsj() {
        return tjddsj;
    }

    public void setTjddsj(String tjddsj) {
        this.tjddsj = tjddsj;
    }

    public String getSdjdsj() {
        return sdjdsj;
    }

    public void setSdjdsj(String sdjdsj) {
        this.sdjdsj = sdjdsj;
    }

    public String getSdfhsj() {
        return sdfhsj;
    }

    public void setSdfhsj(String sdfhsj) {
        this.sdfhsj = sdfhsj;
    }

    public double getYf() {
        return yf;
    }

    public void setYf(double yf) {
        this.yf = yf;
    }

    public double getZje() {
        return zje;
    }

    public void setZje(double zje) {
        this.zje = zje;
    }

    public double getYfje() {
        return yfje;
    }

    public void setYfje(double yfje) {
        this.yfje = yfje;
    }

    public String getDdbz() {
        return ddbz;
    }

    public void setDdbz(String ddbz) {
        this.ddbz = ddbz;
    }

    public int getDdzt() {
        return ddzt;
    }

    public void setDdzt(int ddzt) {
        this.ddzt = ddzt;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getJdsj() {
        return jdsj;
    }

    public void setJdsj(String jdsj) {
        this.jdsj = jdsj;
    }

    public String getShygsj() {
        return shygsj;
    }

    public void setShygsj(String shygsj) {
        this.shygsj = shygsj;
    }

    public String getShygxm() {
        return shygxm;
    }

    public void setShygxm(String shygxm) {
        this.shygxm = shygxm;
    }

    public String getShsj() {
        return shsj;
    }

    public void setShsj(String shsj) {
        this.shsj = shsj;
    }

    public int getPjjg() {
        return pjjg;
    }

    public void setPjjg(int pjjg) {
        this.pjjg = pjjg;
    }

    public String getPjnr() {
        return pjnr;
    }

    public void setPjnr(String pjnr) {
        this.pjnr = pjnr;
    }

    public String getPjsj() {
        return pjsj;
    }

    public void setPjsj(String pjsj) {
        this.pjsj = pjsj;
    }

    public int getQrsh() {
        return qrsh;
    }

    public void setQrsh(int qrsh) {
        this.qrsh = qrsh;
    }

    public double getCouponsnum() {
        return couponsnum;
    }

    public void setCouponsnum(double couponsnum) {
        this.couponsnum = couponsnum;
    }

    public Integer getDdzsl() {
        return ddzsl;
    }

    public void setDdzsl(Integer ddzsl) {
        this.ddzsl = ddzsl;
    }

    /**
     * The ordercoupons accessors are written on one line each but behave like the other getters
     * and setters.
     */
    public double getOrdercoupons() { return ordercoupons; }

    public void setOrdercoupons(double ordercoupons) { this.ordercoupons = ordercoupons; }

    public List<GoodsResponse> getOid() {
        return oid;
    }

    public void setOid(List<GoodsResponse> oid) {
        this.oid = oid;
    }

    public double getYhqxfje() {
        return yhqxfje;
    }

    public void setYhqxfje(double yhqxfje) {
        this.yhqxfje = yhqxfje;
    }

    public double getQbdq() {
        return qbdq;
    }

    public void setQbdq(double qbdq) {
        this.qbdq = qbdq;
    }

    public String getFksj() {
        return fksj;
    }

    public void setFksj(String fksj) {
        this.fksj = fksj;
    }

    public String getDdqxsj() {
        return ddqxsj;
    }

    public void setDdqxsj(String ddqxsj) {
        this.ddqxsj = ddqxsj;
    }

    public int getFkzt() {
        return fkzt;
    }

    public void setFkzt(int fkzt) {
        this.fkzt = fkzt;
    }

    public String getSqqxsj() {
        return sqqxsj;
    }

    public void setSqqxsj(String sqqxsj) {
        this.sqqxsj = sqqxsj;
    }

    public double getDdje() {
        return ddje;
    }

    public void setDdje(double ddje) {
        this.ddje = ddje;
    }

    public double getSpje() {
        return spje;
    }

    public void setSpje(double spje) {
        this.spje = spje;
    }

    public int getDdspzsl() {
        return ddspzsl;
    }

    public void setDdspzsl(int ddspzsl) {
        this.ddspzsl = ddspzsl;
    }

    public int getSfys() {
        return sfys;
    }

    public void setSfys(int sfys) {
        this.sfys = sfys;
    }

    public String getKdyxm() {
        return kdyxm;
    }

    public void setKdyxm(String kdyxm) {
        this.kdyxm = kdyxm;
    }

    public String getKdydh() {
        return kdydh;
    }

    public void setKdydh(String kdydh) {
        this.kdydh = kdydh;
    }

    public String getYdjssj() {
        return ydjssj;
    }

    public void setYdjssj(String ydjssj) {
        this.ydjssj = ydjssj;
    }

    public String getMjxx() {
        return mjxx;
    }

    public void setMjxx(String mjxx) {
        this.mjxx = mjxx;
    }

    public String getYjfhsj() {
        return yjfhsj;
    }

    public void setYjfhsj(String yjfhsj) {
        this.yjfhsj = yjfhsj;
    }

    /**
     * toString lists most fields but leaves out fkzt, spje, ddspzsl and oid, so log output of this
     * object does not show them; null Strings and a null ddzsl print as null.
     */
    @Override
    public String toString() {
        return "OrderDataResponse{" +
                "tid=" + tid +
                ", cjsj=" + cjsj +
                ", shzh=" + shzh +
                ", shmc=" + shmc +
                ", yhzh=" + yhzh +
                ", shrxm=" + shrxm +
                ", shrsj=" + shrsj +
                ", shrsf=" + shrsf +
                ", shrcs=" + shrcs +
                ", shrdq=" + shrdq +
                ", shrdz=" + shrdz +
                ", fkfs=" + fkfs +
                ", qrshsj=" + qrshsj +
                ", tjddsj=" + tjddsj +
                ", sdjdsj=" + sdjdsj +
                ", sdfhsj=" + sdfhsj +
                ", yf=" + yf +
                ", zje=" + zje +
                ", yfje=" + yfje +
                ", ddbz=" + ddbz +
                ", ddzt=" + ddzt +
                ", state=" + state +
                ", jdsj=" + jdsj +
                ", shygsj=" + shygsj +
                ", shygxm=" + shygxm +
                ", shsj=" + shsj +
                ", pjjg=" + pjjg +
                ", pjnr=" + pjnr +
                ", pjsj=" + pjsj +
                ", qrsh=" + qrsh +
                ", yhqxfje=" + yhqxfje +
                ", qbdq=" + qbdq +
                ", couponsnum=" + couponsnum +
                ", ddzsl=" + ddzsl +
                ", fksj=" + fksj +
                ", ddqxsj=" + ddqxsj +
                ", sqqxsj=" + sqqxsj +
                ", ddje=" + ddje +
                ", ordercoupons=" + ordercoupons +
                ", sfys=" + sfys +
                ", kdyxm=" + kdyxm +
                ", kdydh=" + kdydh +
                ", ydjssj=" + ydjssj +
                ", mjxx=" + mjxx +
                ", yjfhsj=" + yjfhsj +
                '}';
    }
}
