/*
 * Carries the values for one item's detail view as plain fields, each with a getter and a setter,
 * plus a toString that prints them all. No method checks, converts or derives a value: every
 * setter stores what it is given and every getter hands it back. Meanings such as the sale flag,
 * the reservation state or the link between the two prices are therefore kept only by the code
 * that fills and reads the object. Until set, numeric fields read as 0 and the String fields and
 * the image list read as null.
 */
package com.ralsatix.dyd.applicationclass;

import java.util.List;

/**
 * 商品详情页
 *
 */
public class ItemDetail {
    // 栏目序号
    private String lmxh;
    // 栏目名称
    private String lmmc;
    // 品牌编码
    private String ppbm;
    // 商品条码
    private String sptm;
    // 商品名称
    private String spmc;
    // 商品单位
    private String spzj;
    // 商品规格型号
    private String ggxh;
    // 零售价
    private double lsj;
    // 商品图片
    private String sptp;
    // 商品图片修改时间
    private String sptpxgsj;
    // 商品描述
    private String spms;
    // 商品副图
    private List<String> spft;
    
    // 原零售价
    private double original_lsj;
    // 是否活动商品
    private String isActivity;
    // 活动最大销量
    private int hdzsl;
    // 每日限购数量
    private int mrxgsl;
    
    // 分享标题
    private String sharetitle;
    // 分享内容
    private String sharecontent;
    // 分享地址
    private String shareurl;
    // 商品ID
    private String spid;
    // 预约倒计时
    private int yydrs;
    // 1-已预约  0-未预约
    private int ysfs;
    // 开始时间
    private String kssj;
    // 结束时间
    private String jssj;
    // 发货时间
    private String fhsj;
    // 商品库存量
    private int spkcl;
    // 兑换总数量
    private int dhzsl;
    // 计量单位
    private String jldw;
    
    // 商品可售标志 0为不可售，其他为可售
    private int goodstate;
    // 商品提示
    private String statemsg;
    
    // 商品副标题
    private String spfbt;
    
    /**
     * Returns null until setLmxh is called; the same holds for every String field in this class,
     * since none of them has an initializer.
     */
    public String getLmxh() {
        return lmxh;
    }
    
    public void setLmxh(String lmxh) {
        this.lmxh = lmxh;
    }
    
    public String getLmmc() {
        return lmmc;
    }
    
    public void setLmmc(String lmmc) {
        this.lmmc = lmmc;
    }
    
    public String getPpbm() {
        return ppbm;
    }
    
    public void setPpbm(String ppbm) {
        this.ppbm = ppbm;
    }
    
    public String getSptm() {
        return sptm;
    }
    
    public void setSptm(String sptm) {
        this.sptm = sptm;
    }
    
    public String getSpmc() {
        return spmc;
    }
    
    public void setSpmc(String spmc) {
        this.spmc = spmc;
    }
    
    public String getSpzj() {
        return spzj;
    }
    
    public void setSpzj(String spzj) {
        this.spzj = spzj;
    }
    
    public String getGgxh() {
        return ggxh;
    }
    
    public void setGgxh(String ggxh) {
        this.ggxh = ggxh;
    }
    
    /**
     * The price is a double, so decimal amounts are held as binary approximations; it reads 0.0 if
     * never set, which looks the same as a real zero price.
     */
    public double getLsj() {
        return lsj;
    }
    
    public void setLsj(double lsj) {
        this.lsj = lsj;
    }
    
    public String getSptp() {
        return sptp;
    }
    
    public void setSptp(String sptp) {
        this.sptp = sptp;
    }
    
    public String getSptpxgsj() {
        return sptpxgsj;
    }
    
    public void setSptpxgsj(String sptpxgsj) {
        this.sptpxgsj = sptpxgsj;
    }
    
    public String getSpms() {
        return spms;
    }
    
    public void setSpms(String spms) {
        this.spms = spms;
    }
    
    /**
     * Returns the stored list itself, not a copy, so adding to or removing from the result changes
     * this object's list; it is null when no list was set.
     */
    public List<String> getSpft() {
        return spft;
    }
    
    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getSpft and toString.
     */
    public void setSpft(List<String> spft) {
        this.spft = spft;
    }
    
    /**
     * Independent of lsj: nothing here compares the two prices or fills one from the other.
     */
    public double getOriginal_lsj() {
        return original_lsj;
    }
    
    public void setOriginal_lsj(double original_lsj) {
        this.original_lsj = original_lsj;
    }
    
    /**
     * Kept as a String rather than a boolean and returned unchanged, null when it was never set.
     */
    public String getIsActivity() {
        return isActivity;
    }
    
    public void setIsActivity(String isActivity) {
        this.isActivity = isActivity;
    }
    
    public int getHdzsl() {
        return hdzsl;
    }
    
    public void setHdzsl(int hdzsl) {
        this.hdzsl = hdzsl;
    }
    
    public int getMrxgsl() {
        return mrxgsl;
    }
    
    public void setMrxgsl(int mrxgsl) {
        this.mrxgsl = mrxgsl;
    }
    
    public String getSharetitle() {
        return sharetitle;
    }
    
    public void setSharetitle(String sharetitle) {
        this.sharetitle = sharetitle;
    }
    
    public String getSharecontent() {
        return sharecontent;
    }
    
    public void setSharecontent(String sharecontent) {
        this.sharecontent = sharecontent;
    }
    
    public String getShareurl() {
        return shareurl;
    }
    
    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }
    
    public String getSpid() {
        return spid;
    }
    
    public void setSpid(String spid) {
        this.spid = spid;
    }
    
    public int getYydrs() {
        return yydrs;
    }
    
    public void setYydrs(int yydrs) {
        this.yydrs = yydrs;
    }
    
    /**
     * An object that never had this set returns 0, which the field comment counts as not reserved.
     */
    public int getYsfs() {
        return ysfs;
    }
    
    public void setYsfs(int ysfs) {
        this.ysfs = ysfs;
    }
    
    /**
     * Start and end times are plain strings; nothing here parses them or checks that kssj comes
     * before jssj.
     */
    public String getKssj() {
        return kssj;
    }
    
    public void setKssj(String kssj) {
        this.kssj = kssj;
    }
    
    public String getJssj() {
        return jssj;
    }
    
    public void setJssj(String jssj) {
        this.jssj = jssj;
    }
    
    public int getSpkcl() {
        return spkcl;
    }
    
    public void setSpkcl(int spkcl) {
        this.spkcl = spkcl;
    }
    
    public int getDhzsl() {
        return dhzsl;
    }
    
    public void setDhzsl(int dhzsl) {
        this.dhzsl = dhzsl;
    }
    
    public String getFhsj() {
        return fhsj;
    }
    
    public void setFhsj(String fhsj) {
        this.fhsj = fhsj;
    }
    
    public String getJldw() {
        return jldw;
    }
    
    public void setJldw(String jldw) {
        this.jldw = jldw;
    }
    
    /**
     * Left unset, this returns 0, which the field comment treats as not for sale, so an unfilled
     * detail object reads as unsellable.
     */
    public int getGoodstate() {
        return goodstate;
    }
    
    public void setGoodstate(int goodstate) {
        this.goodstate = goodstate;
    }
    
    public String getStatemsg() {
        return statemsg;
    }
    
    public void setStatemsg(String statemsg) {
        this.statemsg = statemsg;
    }
    
    public String getSpfbt() {
        return spfbt;
    }
    
    public void setSpfbt(String spfbt) {
        this.spfbt = spfbt;
    }
    
    @Override
    public String toString() {
        // Joins every field into one line, with String fields inside single quotes and numbers and
        // the list unquoted; null prints as the text null, and spft prints through the list's own
        // toString.
        return "ItemDetail{" +
                "lmxh='" + lmxh + '\'' +
                ", lmmc='" + lmmc + '\'' +
                ", ppbm='" + ppbm + '\'' +
                ", sptm='" + sptm + '\'' +
                ", spmc='" + spmc + '\'' +
                ", spzj='" + spzj + '\'' +
                ", ggxh='" + ggxh + '\'' +
                ", lsj=" + lsj +
                ", sptp='" + sptp + '\'' +
                ", sptpxgsj='" + sptpxgsj + '\'' +
                ", spms='" + spms + '\'' +
                ", original_lsj=" + original_lsj +
                ", spft=" + spft +
                ", isActivity='" + isActivity + '\'' +
                ", hdzsl=" + hdzsl +
                ", mrxgsl=" + mrxgsl +
                ", sharetitle='" + sharetitle + '\'' +
                ", sharecontent='" + sharecontent + '\'' +
                ", shareurl='" + shareurl + '\'' +
                ", spid='" + spid + '\'' +
                ", yydrs=" + yydrs +
                ", ysfs=" + ysfs +
                ", kssj='" + kssj + '\'' +
                ", jssj='" + jssj + '\'' +
                ", fhsj='" + fhsj + '\'' +
                ", spkcl=" + spkcl +
                ", dhzsl=" + dhzsl +
                ", jldw='" + jldw + '\'' +
                ", goodstate=" + goodstate +
                ", statemsg='" + statemsg + '\'' +
                ", spfbt='" + spfbt + '\'' +
                '}';
    }
}
