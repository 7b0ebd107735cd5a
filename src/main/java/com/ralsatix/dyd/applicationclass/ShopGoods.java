/*
 * Describes a shop product and can be passed between Android components as a Parcelable. An
 * instance is filled through setters, from an ItemDetail by the second constructor, from a Parcel
 * through CREATOR, or by copying another instance with updateFromSrc. Identity for equals and
 * hashCode rests on four stored fields: sptm, spid, isActivity and lmxh. The getters for sptm and
 * spid fall back on each other, but equals, hashCode and toString use the stored values, not those
 * fallbacks.
 */
package com.ralsatix.dyd.applicationclass;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianyadian.lib.base.utils.StringUtil;

public class ShopGoods implements Parcelable {
    private String spid;    //商品Id
    private String hdxh;    //活动型号
    private String sptm;    //商品条码
    private String spmc;    //商品名称
    private String ggxh;    //规格型号
    private String jldw;    //计量单位
    private String sptp;    //商品图片
    private String sptpxgsj; //上次更新图片时间
    private float original_lsj;    //原零售价
    private float lsj;    //零售价
    private float spxl;    //商品销量
    /**
     * The ItemDetail constructor stores only 1 or 0 here, but setIsActivity, the Parcel
     * constructor and updateFromSrc take any int.
     */
    private int isActivity;    //是否活动 ：1：活动商品
    private float hdzsl;    //活动总数量
    private float mrxgsl;    //每日限购数量
    private float spsl;    //商品数量
    private String sfmg; // 是否买赠促销
    /**
     * Copied by updateFromSrc and through the Parcel but never taken from ItemDetail, so a
     * ShopGoods built from one starts at 0.
     */
    private int selectedCount;
    private int goodstate;
    private String statemsg;
    private boolean isPreorderGood;

    private String lmmc; //type的名字
    private String lmxh; // typeId

    /**
     * Travels through the Parcel as an int, and only 1 reads back as true, so any other value
     * gives false.
     */
    private boolean isPoisonData;//传过来的selectodCount是不是有毒
    private String spfbt; // 商品附标题，主要显示活动信息
    private int sfys;
    private int sftj;
    private int sfzg;// 是否已购

    private String url; // 扫一扫获取的商品链接
    private float ylsj; //原零售价

    public ShopGoods() {
    }

    /**
     * Copies only part of ItemDetail; hdxh, spxl, spsl, sfmg, selectedCount, lmmc, isPoisonData,
     * isPreorderGood, sfys, sftj, sfzg, url and ylsj keep their defaults. A null itemDetail throws
     * NullPointerException at the first call.
     */
    public ShopGoods(ItemDetail itemDetail) {
        this.spid = itemDetail.getSpid();
        this.sptm = itemDetail.getSptm();
        this.lmxh = itemDetail.getLmxh();
        this.spmc = itemDetail.getSpmc();
        this.ggxh = itemDetail.getGgxh();
        this.jldw = itemDetail.getJldw();
        this.sptp = itemDetail.getSptp();
        this.sptpxgsj = itemDetail.getSptpxgsj();
        // The casts narrow both prices to float, so values with more digits than a float can hold
        // are rounded.
        this.original_lsj = (float)itemDetail.getOriginal_lsj();
        this.lsj = (float) itemDetail.getLsj();
        // Calling equals on the literal keeps a null result from getIsActivity from throwing; "1"
        // gives 1, and null, "0" or any other text gives 0.
        this.isActivity = "1".equals(itemDetail.getIsActivity()) ? 1 : 0;
        this.hdzsl = itemDetail.getHdzsl();
        this.mrxgsl = itemDetail.getMrxgsl();

        this.goodstate = itemDetail.getGoodstate();
        this.statemsg = itemDetail.getStatemsg();
        this.spfbt = itemDetail.getSpfbt();
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them; Parcel data carries no field
     * names, so adding, removing or reordering a field in one method but not the other shifts
     * every later value into the wrong field.
     */
    private ShopGoods(Parcel in) {
        spid = in.readString();
        hdxh = in.readString();
        sptm = in.readString();
        spmc = in.readString();
        ggxh = in.readString();
        jldw = in.readString();
        sptp = in.readString();
        sptpxgsj = in.readString();
        original_lsj = in.readFloat();
        lsj = in.readFloat();
        spxl = in.readFloat();
        isActivity = in.readInt();
        hdzsl = in.readFloat();
        mrxgsl = in.readFloat();
        spsl = in.readFloat();
        sfmg = in.readString();
        selectedCount = in.readInt();
        lmmc = in.readString();
        lmxh = in.readString();
        isPoisonData = in.readInt() == 1;

        goodstate = in.readInt();
        statemsg = in.readString();
        isPreorderGood = in.readInt() == 1;


        spfbt = in.readString();
        sfys = in.readInt();
        sftj = in.readInt();
        sfzg = in.readInt();
        url = in.readString();
        ylsj = in.readFloat();
    }

    public String getHdxh() {
        return hdxh;
    }

    public void setHdxh(String hdxh) {
        this.hdxh = hdxh;
    }

    public String getSptm() {
        // Returns spid instead when StringUtil.isNullorBlank(sptm) is true; for example, if that
        // holds and spid is "A", the result is "A". The fallback goes one step only, so spid is
        // returned as stored even if it is unset too.
        return StringUtil.isNullorBlank(sptm) ? spid : sptm;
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

    public String getGgxh() {
        return ggxh;
    }

    public void setGgxh(String ggxh) {
        this.ggxh = ggxh;
    }

    public String getJldw() {
        return jldw;
    }

    public void setJldw(String jldw) {
        this.jldw = jldw;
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

    public float getOriginal_lsj() {
        return original_lsj;
    }

    public void setOriginal_lsj(float original_lsj) {
        this.original_lsj = original_lsj;
    }

    public float getLsj() {
        return lsj;
    }

    public void setLsj(float lsj) {
        this.lsj = lsj;
    }

    public float getSpxl() {
        return spxl;
    }

    public void setSpxl(float spxl) {
        this.spxl = spxl;
    }

    public int getIsActivity() {
        return isActivity;
    }

    public void setIsActivity(int isActivity) {
        this.isActivity = isActivity;
    }

    public float getHdzsl() {
        return hdzsl;
    }

    public void setHdzsl(float hdzsl) {
        this.hdzsl = hdzsl;
    }

    public float getMrxgsl() {
        return mrxgsl;
    }

    public void setMrxgsl(float mrxgsl) {
        this.mrxgsl = mrxgsl;
    }

    public float getSpsl() {
        return spsl;
    }

    public void setSpsl(float spsl) {
        this.spsl = spsl;
    }

    public String getSfmg() {
        return sfmg;
    }

    public void setSfmg(String sfmg) {
        this.sfmg = sfmg;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    /**
     * Returns the same static CREATOR that Android uses to rebuild instances from a Parcel.
     */
    public static Creator<ShopGoods> getCreator() {
        return CREATOR;
    }

    public String getLmxh() {
        return lmxh;
    }

    public void setLmxh(String lmxh) {
        this.lmxh = lmxh;
    }

    public void setLmmc(String lmmc) {
        this.lmmc = lmmc;
    }

    public String getLmmc() {
        return lmmc;
    }

    public boolean isPoisonData() {
        return isPoisonData;
    }

    public void setPoisonData(boolean isPoisonData) {
        this.isPoisonData = isPoisonData;
    }

    public int getGoodstate() {
        return goodstate;
    }

    public void setGoodstate(int goodstate) {
        this.goodstate = goodstate;
    }

    public String getStatemsg() {
        // Never returns null: a null statemsg comes back as an empty string.
        return  statemsg == null ? "" : statemsg;
    }

    public void setStatemsg(String statemsg) {
        this.statemsg = statemsg;
    }

    public boolean isPreorderGood() {
        return isPreorderGood;
    }

    public void setPreorderGood(boolean preorderGood) {
        isPreorderGood = preorderGood;
    }

    public String getSpid() {
        // Mirrors getSptm by returning sptm when the check holds for spid. When exactly one of the
        // two is set, getSpid and getSptm both return that one value.
        return StringUtil.isNullorBlank(spid) ? sptm : spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

    public String getSpfbt() {
        return spfbt;
    }

    public void setSpfbt(String spfbt) {
        this.spfbt = spfbt;
    }

    public int getSfys() {
        return sfys;
    }

    public void setSfys(int sfys) {
        this.sfys = sfys;
    }

    public int getSftj() {
        return sftj;
    }

    public void setSftj(int sftj) {
        this.sftj = sftj;
    }

    public int getSfzg() {
        return sfzg;
    }

    public void setSfzg(int sfzg) {
        this.sfzg = sfzg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getYlsj() {
        return ylsj;
    }

    public void setYlsj(float ylsj) {
        this.ylsj = ylsj;
    }

    /**
     * Parcelable needs a public static field named CREATOR; this one forwards to the private
     * Parcel constructor, and newArray returns an array whose slots all start null.
     */
    public static final Creator<ShopGoods> CREATOR = new Creator<ShopGoods>() {
        @Override
        public ShopGoods createFromParcel(Parcel source) {
            return new ShopGoods(source);
        }

        @Override
        public ShopGoods[] newArray(int size) {
            return new ShopGoods[size];
        }
    };

    @Override
    public String toString() {
        // Prints the stored fields rather than the getter fallbacks, so an unset sptm shows its
        // stored value here even when getSptm returns spid.
        return "ShopGoods{" +
                "spid=" + spid +
                "hdxh=" + hdxh +
                ", sptm='" + sptm + '\'' +
                ", spmc='" + spmc + '\'' +
                ", ggxh='" + ggxh + '\'' +
                ", jldw='" + jldw + '\'' +
                ", sptp='" + sptp + '\'' +
                ", sptpxgsj='" + sptpxgsj + '\'' +
                ", original_lsj=" + original_lsj +
                ", lsj=" + lsj +
                ", spxl=" + spxl +
                ", isActivity=" + isActivity +
                ", hdzsl=" + hdzsl +
                ", mrxgsl=" + mrxgsl +
                ", spsl=" + spsl +
                ", sfmg='" + sfmg + '\'' +
                ", goodstate=" + goodstate +
                ", statemsg='" + statemsg + '\'' +
                ", lmxh='" + lmxh + '\'' +
                ", lmmc='" + lmmc + '\'' +
                ", lmmc='" + lmmc + '\'' +
                ", selectedCount=" + selectedCount +
                ", isPoisonData=" + isPoisonData +
                ", spfbt=" + spfbt +
                ", sfys=" + sfys +
                ", sftj=" + sftj +
                ", sfzg=" + sfzg +
                ", url=" + url +
                ", ylsj=" + ylsj +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // With instanceof, subclasses can compare equal to a ShopGoods, while a null argument
        // fails the test and returns false.
        if (!(o instanceof ShopGoods)) return false;

        ShopGoods shopGoods = (ShopGoods) o;

        // Compares the stored spid and sptm, not the getter fallbacks: a good with spid "A" and
        // sptm null is not equal to one with spid null and sptm "A", although getSpid returns "A"
        // for both. Prices, counts and every other field are ignored.
        if (isActivity != shopGoods.isActivity) return false;
        if (lmxh != null ? !lmxh.equals(shopGoods.lmxh) : shopGoods.lmxh != null) return false;
        if (spid != null ? !spid.equals(shopGoods.spid) : shopGoods.spid != null) return false;
        return !(sptm != null ? !sptm.equals(shopGoods.sptm) : shopGoods.sptm != null);

    }

    /**
     * Over the fields that equals compares, each of which may be null, so equal goods hash alike.
     */
    @Override
    public int hashCode() {
        // Worked case: with all three strings null and isActivity 1, the steps give 0, then 0,
        // then 31*0+1 = 1, then 31*1+0 = 31. Changing spid, sptm, isActivity or lmxh after an
        // instance is put into a HashSet or used as a HashMap key leaves it under its old hash,
        // where lookups no longer find it.
        int result = sptm != null ? sptm.hashCode() : 0;
        result = 31 * result + (spid != null ? spid.hashCode() : 0);
        result = 31 * result + isActivity;
        result = 31 * result + (lmxh != null ? lmxh.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order and value types must match the Parcel constructor read for read;
        // booleans go out as 1 or 0.
        dest.writeString(spid);
        dest.writeString(hdxh);
        dest.writeString(sptm);
        dest.writeString(spmc);
        dest.writeString(ggxh);
        dest.writeString(jldw);
        dest.writeString(sptp);
        dest.writeString(sptpxgsj);
        dest.writeFloat(original_lsj);
        dest.writeFloat(lsj);
        dest.writeFloat(spxl);
        dest.writeInt(isActivity);
        dest.writeFloat(hdzsl);
        dest.writeFloat(mrxgsl);
        dest.writeFloat(spsl);
        dest.writeString(sfmg);
        dest.writeInt(selectedCount);
        dest.writeString(lmmc);
        dest.writeString(lmxh);
        dest.writeInt(isPoisonData ? 1 : 0);

        dest.writeInt(goodstate);
        dest.writeString(statemsg);
        dest.writeInt(isPreorderGood ? 1 : 0);

        dest.writeString(spfbt);
        dest.writeInt(sfys);
        dest.writeInt(sftj);
        dest.writeInt(sfzg);
        dest.writeString(url);
        dest.writeFloat(ylsj);
    }

    /**
     * Copies every field of shopGoods except lmxh, which keeps this object's own value; because
     * equals compares lmxh, the two end up equal only if their lmxh already matched. A null
     * shopGoods throws NullPointerException, and the copied spid, sptm and isActivity change this
     * object's hashCode.
     */
    public void updateFromSrc(ShopGoods shopGoods) {
        spid = shopGoods.spid;
        hdxh = shopGoods.hdxh;
        sptm = shopGoods.sptm;
        spmc = shopGoods.spmc;
        ggxh = shopGoods.ggxh;
        jldw = shopGoods.jldw;
        sptp = shopGoods.sptp;
        sptpxgsj = shopGoods.sptpxgsj;
        original_lsj = shopGoods.original_lsj;
        lsj = shopGoods.lsj;
        spxl = shopGoods.spxl;
        isActivity = shopGoods.isActivity;
        hdzsl = shopGoods.hdzsl;
        mrxgsl = shopGoods.mrxgsl;
        spsl = shopGoods.spsl;
        sfmg = shopGoods.sfmg;
        selectedCount = shopGoods.selectedCount;
        lmmc = shopGoods.lmmc;
        isPoisonData = shopGoods.isPoisonData;

        goodstate = shopGoods.goodstate;
        // Copies through getStatemsg, so a null statemsg in the source becomes an empty string
        // here rather than null.
        statemsg = shopGoods.getStatemsg();
        isPreorderGood = shopGoods.isPreorderGood;

        spfbt = shopGoods.spfbt;
        sfys = shopGoods.sfys;
        sftj = shopGoods.sftj;
        sfzg = shopGoods.sfzg;
        url = shopGoods.url;
        ylsj = shopGoods.ylsj;
    }
}
