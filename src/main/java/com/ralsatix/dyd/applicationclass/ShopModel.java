/*
 * Carries one shop's details in plain fields with getters and setters, and moves them between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor handle 31
 * values in the same fixed order, ending with the sp and hd lists and then syxjq. CREATOR is the
 * route by which Android calls that constructor. A second constructor builds a partial instance
 * from a ShopModeV3, taking only three values from its POSInfo. The sp and hd lists start empty
 * and are handed out and replaced by reference through their getters and setters.
 */
package com.ralsatix.dyd.applicationclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShopModel implements Parcelable {
    /**
     * Leaves every String null, every number 0, and sp and hd as empty lists.
     */
    public ShopModel() {
    }

    /**
     * Although sp and hd are declared further down, their initializers run before this body, so
     * readTypedList fills existing empty lists and not null ones. Every read here must match the
     * type and position of the corresponding write in writeToParcel.
     */
    private ShopModel(Parcel in) {
        shzh = in.readString();
        shmc = in.readString();
        shsf = in.readString();
        shcs = in.readString();
        shdq = in.readString();
        shdz = in.readString();
        lxsj = in.readString();
        yyzt = in.readInt();
        yykssj = in.readString();
        yyjssj = in.readString();
        sjgg = in.readString();
        psfw = in.readInt();
        yf = in.readFloat();
        meby = in.readFloat();
        mmtp = in.readString();
        mmxtp = in.readString();
        mmtpxgsj = in.readString();
        jl = in.readString();
        ddzs = in.readString();
        ddzs1 = in.readString();
        qsje = in.readFloat();
        outRange = in.readInt();
        star = in.readFloat();
        hpl = in.readString();
        sfxsq = in.readInt();
        sfxsh = in.readInt();
        yyhfsj = in.readString();
        pjpssj = in.readInt();
        // HomeHotGoods.CREATOR and Promotion.CREATOR rebuild each element, so those classes must
        // read exactly what their own writeToParcel wrote, or every value after this point is
        // misread.
        in.readTypedList(sp, HomeHotGoods.CREATOR);
        in.readTypedList(hd, Promotion.CREATOR);
        syxjq = in.readInt();
    }

    /**
     * Requires a non-null shopModeV3 whose getPOSInfo() is non-null; otherwise the first getter
     * call throws NullPointerException. Only shzh, shmc and meby are copied, with meby taken from
     * getOffPostageOverLimit(). All other fields keep their defaults, and the V3 recommended goods
     * and cash strategies are not carried into sp or hd.
     */
    public ShopModel( ShopModeV3 shopModeV3 ){
        ShopModeV3.POSInfo posInfo = shopModeV3.getPOSInfo();
        shzh = posInfo.getAccountId();
        shmc = posInfo.getAccountName();
        meby = posInfo.getOffPostageOverLimit();
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the format that ShopModel(Parcel) reads back, so a new field needs a write
        // and a read at the same position in both.
        dest.writeString(shzh);
        dest.writeString(shmc);
        dest.writeString(shsf);
        dest.writeString(shcs);
        dest.writeString(shdq);
        dest.writeString(shdz);
        dest.writeString(lxsj);
        dest.writeInt(yyzt);
        dest.writeString(yykssj);
        dest.writeString(yyjssj);
        dest.writeString(sjgg);
        dest.writeInt(psfw);
        dest.writeFloat(yf);
        dest.writeFloat(meby);
        dest.writeString(mmtp);
        dest.writeString(mmxtp);
        dest.writeString(mmtpxgsj);
        dest.writeString(jl);
        dest.writeString(ddzs);
        dest.writeString(ddzs1);
        dest.writeFloat(qsje);
        dest.writeInt(outRange);
        dest.writeFloat(star);
        dest.writeString(hpl);
        dest.writeInt(sfxsq);
        dest.writeInt(sfxsh);
        dest.writeString(yyhfsj);
        dest.writeInt(pjpssj);
        // writeTypedList stores each list's size followed by each element's writeToParcel output,
        // which readTypedList in the Parcel constructor expects at the same place.
        dest.writeTypedList(sp);
        dest.writeTypedList(hd);
        dest.writeInt(syxjq);
    }

	/*店铺账号*/

    private String shzh;
    /*店铺名称*/
    private String shmc;
    /*店铺省份*/
    private String shsf;
    /*店铺城市*/
    private String shcs;
    /*店铺地区*/
    private String shdq;
    /*店铺地址*/
    private String shdz;
    /*联系电话*/
    private String lxsj;
    /*营业状态*/
    private int yyzt;
    /*营业时间从开始*/
    private String yykssj;
    /*营业时间到结束*/
    private String yyjssj;
    /*商家公告*/
    private String sjgg;
    /*配送范围*/
    private int psfw;
    /*运费*/
    private float yf;
    public float getYf() {
		return yf;
	}

	public void setYf(int yf) {
		this.yf = yf;
	}

	/*满额包邮*/
    private float meby;
    /*店铺小头像*/
    private String mmtp;
    /*店铺大头像*/
    private String mmxtp;
    /*店铺大图片修改时间*/
    private String mmtpxgsj;
    /*超过多少距离(配送距离)*/
    private String jl;
    /**
     * When the object was built from a ShopModeV3, this returns the POSInfo's
     * getOffPostageOverLimit() value.
     */
    public float getMeby() {
		return meby;
	}

	public void setMeby(int meby) {
		this.meby = meby;
	}
    /*今日订单总数*/
    private String ddzs;
    /*本月订单总数*/
    private String ddzs1;
    /*起送额度*/
    private float qsje;
    /*超出*/
    private int outRange;
    /*店铺评分*/
    private float star;
    /*好评率*/
    private String hpl;
    /*是否显示觅钱*/
    private int sfxsq;
    //是否显示商户
    private int sfxsh;
    //营业恢复时间
    private String yyhfsj;
    //营业暂停时间
    private int pjpssj;
    //商品集合
    private ArrayList<HomeHotGoods> sp = new ArrayList<HomeHotGoods>();
    //商家活动集合
    private ArrayList<Promotion> hd = new ArrayList<Promotion>();
    /**
     * 有没有瞄钱，展示ticket
     */
    private int syxjq;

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

    public String getShsf() {
        return shsf;
    }

    public void setShsf(String shsf) {
        this.shsf = shsf;
    }

    public String getShcs() {
        return shcs;
    }

    public void setShcs(String shcs) {
        this.shcs = shcs;
    }

    public String getShdq() {
        return shdq;
    }

    public void setShdq(String shdq) {
        this.shdq = shdq;
    }

    public String getShdz() {
        return shdz;
    }

    public void setShdz(String shdz) {
        this.shdz = shdz;
    }

    public String getLxsj() {
        return lxsj;
    }

    public void setLxsj(String lxsj) {
        this.lxsj = lxsj;
    }

    public int getYyzt() {
        return yyzt;
    }

    public void setYyzt(int yyzt) {
        this.yyzt = yyzt;
    }

    public String getYykssj() {
        return yykssj;
    }

    public void setYykssj(String yykssj) {
        this.yykssj = yykssj;
    }

    public String getYyjssj() {
        return yyjssj;
    }

    public void setYyjssj(String yyjssj) {
        this.yyjssj = yyjssj;
    }

    public String getSjgg() {
        return sjgg;
    }

    public void setSjgg(String sjgg) {
        this.sjgg = sjgg;
    }

    public int getPsfw() {
        return psfw;
    }

    public void setPsfw(int psfw) {
        this.psfw = psfw;
    }

    public String getMmtp() {
        return mmtp;
    }

    public void setMmtp(String mmtp) {
        this.mmtp = mmtp;
    }

    public String getMmxtp() {
        return mmxtp;
    }

    public void setMmxtp(String mmxtp) {
        this.mmxtp = mmxtp;
    }

    public String getMmtpxgsj() {
        return mmtpxgsj;
    }

    public void setMmtpxgsj(String mmtpxgsj) {
        this.mmtpxgsj = mmtpxgsj;
    }

    public String getJl() {
        return jl;
    }

    public void setJl(String jl) {
        this.jl = jl;
    }

    public String getDdzs() {
        return ddzs;
    }

    public void setDdzs(String ddzs) {
        this.ddzs = ddzs;
    }

    public String getDdzs1() {
        return ddzs1;
    }

    public void setDdzs1(String ddzs1) {
        this.ddzs1 = ddzs1;
    }

    public float getQsje() {
        return qsje;
    }

    public void setQsje(float qsje) {
        this.qsje = qsje;
    }

    public int getOutRange() {
        return outRange;
    }

    public void setOutRange(int outRange) {
        this.outRange = outRange;
    }

    public float getStar() {
        return star;
    }

    public void setStar(float star) {
        this.star = star;
    }

    public String getHpl() {
        return hpl;
    }

    public void setHpl(String hpl) {
        this.hpl = hpl;
    }

    public int getSfxsq() {
        return sfxsq;
    }

    public void setSfxsq(int sfxsq) {
        this.sfxsq = sfxsq;
    }

    public int getSfxsh() {
        return sfxsh;
    }

    public void setSfxsh(int sfxsh) {
        this.sfxsh = sfxsh;
    }

    public String getYyhfsj() {
        return yyhfsj;
    }

    public void setYyhfsj(String yyhfsj) {
        this.yyhfsj = yyhfsj;
    }

    public int getPjpssj() {
        return pjpssj;
    }

    public void setPjpssj(int pjpssj) {
        this.pjpssj = pjpssj;
    }

    /**
     * Returns the field itself, not a copy, so changes made through it are what writeToParcel
     * later writes.
     */
    public ArrayList<HomeHotGoods> getSp() {
        return sp;
    }

    /**
     * Replaces the list object, so the caller's list becomes the one that is parcelled and
     * returned by getSp.
     */
    public void setSp(ArrayList<HomeHotGoods> sp) {
        this.sp = sp;
    }

    public ArrayList<Promotion> getHd() {
        return hd;
    }

    public void setHd(ArrayList<Promotion> hd) {
        this.hd = hd;
    }

    public int getSyxjq() {
        return syxjq;
    }

    public void setSyxjq(int syxjq) {
        this.syxjq = syxjq;
    }

    /**
     * Android looks up this static field by name to rebuild a ShopModel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<ShopModel> CREATOR = new Parcelable.Creator<ShopModel>() {
        @Override
        public ShopModel createFromParcel(Parcel source) {
            return new ShopModel(source);
        }

        @Override
        public ShopModel[] newArray(int size) {
            return new ShopModel[size];
        }
    };
}
