/*
 * Holds order form input (receiver and address, payment mode, amounts, coupons, wallet use and a
 * voice note) and turns it into request parameter maps. getOrderParams and getPreorderParams read
 * the same fields but put them under different key names and include different entries.
 * remain2Decimal rounds the wallet amount in both maps and the pickup-adjusted total in
 * getOrderParams. The object moves between Android components as a Parcelable: writeToParcel and
 * the private Parcel constructor must handle the same fields in the same order, and CREATOR
 * rebuilds instances from that stream.
 */
package com.ralsatix.dyd.applicationclass;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianyadian.lib.base.utils.StringUtil;
import com.ralsatix.dyd.DydApplication;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 填写订单参数类
 *
 */
public class OrderConfirmInfo implements Parcelable {
    private String shopid; // 商家ID
    private String userid; // 用户ID
    private String rname; // 收货人姓名
    private String rmobile; // 收货人手机号码
    /**
     * Neither parameter map sends this; it only travels through the Parcel and shows in toString.
     */
    private int addressIndex;
    private String rstate; // 收货人所在省份
    private String rcity; // 收货人所在城市
    private String rdistrict; // 收货人所在区域	
    private String raddress; // 收货地址	
    private int paymode; // 支付方式 0-客户预约;1-微信支付;2-支付宝支付
    private double postage; // 运费
    private double amount; // 总金额
    /**
     * Parceled and kept, but neither parameter map nor toString reads it.
     */
    private double amountAfterDis; // 运费+商品总应支付金额。即折扣后
    private String memo; // 订单备注
    private String goodsJson; // 商品信息列表JSON字符串
    private double longitude; // 经度	
    private double latitude; // 纬度	
    private String coupons; // 订单使用优惠券串
    private double couponAmount; // 优惠券总金额
    /**
     * Only the value 1 sends walletAmount as yezfje; any other value sends 0.
     */
    private int useWallet; // 是否使用钱包 1是
    /**
     * Neither map reads this field: both send DydApplication.sPushClientId under the key imei
     * instead. The field is also not written to the Parcel.
     */
    private String imei; // 推送服务ID
    /**
     * Sent as sfzt by getOrderParams only, where the value 1 also drops the postage. It is not
     * written to the Parcel, so it reads 0 after a round trip.
     */
    private int isSelfPickUp; // 是否上门自提 0否1是
    private boolean hasAudioFile; // 是否有语音文件
    /**
     * Only toString shows this; neither map sends it and it is not parceled.
     */
    private String audioFilePath; // 语音文件本地路径
    private double walletAmount; // 使用余额金额(输入)
    private boolean isAllowUseWallet; // 是否允许使用余额
    private boolean isAllowPickUp; // 是否允许上门自提
    private boolean isSetWalletPass; // 是否设置过钱包密码
    private int audioTime; // 语音消息时长（秒）
    private double realNeedPayAmout; // 实际需要支付的金额
    private double userWalletBalance; // 用户钱包余额
    /**
     * Starts as an empty string rather than null, so both maps send it empty until setYezfmm is
     * called.
     */
    private String yezfmm = ""; // 支付密码
    private boolean voiceSwitch; // 用户语音功能开关
    private boolean hasCoupon; // 用户是否有可用优惠券
    private double amountUseCoupon; // 使用优惠券金额
    private boolean isNewUser; // 是否新用户
    /**
     * Sent only when hasAudioFile is true and the url has text; it is not parceled.
     */
    private String soundurl; // 语音url
    private double spyhje; // 商品优惠金额
    private boolean isPresellOrder; // 是否为预售订单
    
    public OrderConfirmInfo() {
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so adding, removing or moving a field on one side only makes every later value be
     * read into the wrong field. memo, imei, isSelfPickUp, hasAudioFile, audioFilePath and
     * soundurl are not in the stream and keep their defaults.
     */
    private OrderConfirmInfo(Parcel in) {
        shopid = in.readString();
        userid = in.readString();
        rname = in.readString();
        rmobile = in.readString();
        addressIndex = in.readInt();
        rstate = in.readString();
        rcity = in.readString();
        rdistrict = in.readString();
        raddress = in.readString();
        paymode = in.readInt();
        postage = in.readDouble();
        amount = in.readDouble();
        amountAfterDis = in.readDouble();
        goodsJson = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        coupons = in.readString();
        couponAmount = in.readDouble();
        useWallet = in.readInt();
        walletAmount = in.readDouble();
        // Booleans travel as ints: writeToParcel writes 1 for true and 0 for false, and only 1
        // reads back as true.
        isAllowUseWallet = in.readInt() == 1;
        isAllowPickUp = in.readInt() == 1;
        isSetWalletPass = in.readInt() == 1;
        audioTime = in.readInt();
        realNeedPayAmout = in.readDouble();
        userWalletBalance = in.readDouble();
        yezfmm = in.readString();
        voiceSwitch = in.readInt() == 1;
        hasCoupon = in.readInt() == 1;
        amountUseCoupon = in.readDouble();
        isNewUser = in.readInt() == 1;
        spyhje = in.readDouble();
        isPresellOrder = in.readInt() == 1;
    }
    
    public String getShopid() {
        return shopid;
    }
    
    public void setShopid(String shopid) {
        this.shopid = shopid;
    }
    
    public String getUserid() {
        return userid;
    }
    
    public void setUserid(String userid) {
        this.userid = userid;
    }
    
    public int getAddressIndex() {
        return addressIndex;
    }
    
    public void setAddressIndex(int addressIndex) {
        this.addressIndex = addressIndex;
    }
    
    public String getRname() {
        return rname;
    }
    
    public void setRname(String rname) {
        this.rname = rname;
    }
    
    public String getRmobile() {
        return rmobile;
    }
    
    public void setRmobile(String rmobile) {
        this.rmobile = rmobile;
    }
    
    public String getRstate() {
        return rstate;
    }
    
    public void setRstate(String rstate) {
        this.rstate = rstate;
    }
    
    public String getRcity() {
        return rcity;
    }
    
    public void setRcity(String rcity) {
        this.rcity = rcity;
    }
    
    public String getRdistrict() {
        return rdistrict;
    }
    
    public void setRdistrict(String rdistrict) {
        this.rdistrict = rdistrict;
    }
    
    public String getRaddress() {
        return raddress;
    }
    
    public void setRaddress(String raddress) {
        this.raddress = raddress;
    }
    
    public int getPaymode() {
        return paymode;
    }
    
    public void setPaymode(int paymode) {
        this.paymode = paymode;
    }
    
    public double getPostage() {
        return postage;
    }
    
    public void setPostage(double postage) {
        this.postage = postage;
    }
    
    public double getAmount() {
        return amount;
    }
    
    public void setAmount(double amount) {
        this.amount = amount;
    }
    
    public String getMemo() {
        return memo;
    }
    
    public void setMemo(String memo) {
        this.memo = memo;
    }
    
    public double getLongitude() {
        return longitude;
    }
    
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    
    public double getLatitude() {
        return latitude;
    }
    
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    
    public String getCoupons() {
        return coupons;
    }
    
    public void setCoupons(String coupons) {
        this.coupons = coupons;
    }
    
    public double getCouponAmount() {
        return couponAmount;
    }
    
    public void setCouponAmount(double couponAmount) {
        this.couponAmount = couponAmount;
    }
    
    public int getUseWallet() {
        return useWallet;
    }
    
    public void setUseWallet(int useWallet) {
        this.useWallet = useWallet;
    }
    
    public int getIsSelfPickUp() {
        return isSelfPickUp;
    }
    
    public void setIsSelfPickUp(int isSelfPickUp) {
        this.isSelfPickUp = isSelfPickUp;
    }
    
    public boolean isHasAudioFile() {
        return hasAudioFile;
    }

    public void setHasAudioFile(boolean sendAudio) {
        this.hasAudioFile = sendAudio;
    }
    
    public String getAudioFilePath() {
        return audioFilePath;
    }
    
    public void setAudioFilePath(String audioFilePath) {
        this.audioFilePath = audioFilePath;
    }
    
    public double getAmountAfterDis() {
        return amountAfterDis;
    }
    
    public void setAmountAfterDis(double amountAfterDis) {
        this.amountAfterDis = amountAfterDis;
    }
    
    public String getGoodsJson() {
        return goodsJson;
    }
    
    public void setGoodsJson(String goodsJson) {
        this.goodsJson = goodsJson;
    }
    
    public String getImei() {
        return imei;
    }
    
    public void setImei(String imei) {
        this.imei = imei;
    }
    
    public double getWalletAmount() {
        return walletAmount;
    }
    
    public void setWalletAmount(double walletAmount) {
        this.walletAmount = walletAmount;
    }
    
    public boolean isAllowUseWallet() {
        return isAllowUseWallet;
    }
    
    public void setAllowUseWallet(boolean isAllowUseWallet) {
        this.isAllowUseWallet = isAllowUseWallet;
    }
    
    public boolean isAllowPickUp() {
        return isAllowPickUp;
    }
    
    public void setAllowPickUp(boolean isAllowPickUp) {
        this.isAllowPickUp = isAllowPickUp;
    }
    
    public boolean isSetWalletPass() {
        return isSetWalletPass;
    }
    
    public void setSetWalletPass(boolean isSetWalletPass) {
        this.isSetWalletPass = isSetWalletPass;
    }
    
    public int getAudioTime() {
        return audioTime;
    }
    
    public void setAudioTime(int audioTime) {
        this.audioTime = audioTime;
    }
    
    public double getRealNeedPayAmout() {
        return realNeedPayAmout;
    }
    
    public void setRealNeedPayAmout(double realNeedPayAmout) {
        this.realNeedPayAmout = realNeedPayAmout;
    }
    
    public double getUserWalletBalance() {
        return userWalletBalance;
    }
    
    public void setUserWalletBalance(double userWalletBalance) {
        this.userWalletBalance = userWalletBalance;
    }
    
    public String getYezfmm() {
        return yezfmm;
    }
    
    public void setYezfmm(String yezfmm) {
        this.yezfmm = yezfmm;
    }
    
    public boolean isNewUser() {
        return isNewUser;
    }
    
    public void setNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }
    
    public boolean getVoiceSwitch() {
        return voiceSwitch;
    }
    
    public void setVoiceSwitch(boolean voiceSwitch) {
        this.voiceSwitch = voiceSwitch;
    }
    
    public boolean isHasCoupon() {
        return hasCoupon;
    }
    
    public void setHasCoupon(boolean hasCoupon) {
        this.hasCoupon = hasCoupon;
    }
    
    public double getAmountUseCoupon() {
        return amountUseCoupon;
    }
    
    public void setAmountUseCoupon(double amountUseCoupon) {
        this.amountUseCoupon = amountUseCoupon;
    }
    
    public String getSoundurl() {
        return soundurl;
    }
    
    public void setSoundurl(String soundurl) {
        this.soundurl = soundurl;
    }
    
    public double getSpyhje() {
        return spyhje;
    }
    
    public void setSpyhje(double spyhje) {
        this.spyhje = spyhje;
    }
    
    public boolean isPresellOrder() {
        return isPresellOrder;
    }
    
    public void setPresellOrder(boolean isPresellOrder) {
        this.isPresellOrder = isPresellOrder;
    }
    
    @Override
    public String toString() {
        // Lists only some of the fields and prints hasAudioFile under the label sendAudio.
        // amountAfterDis, imei, walletAmount, yezfmm, audioTime, soundurl, realNeedPayAmout,
        // amountUseCoupon and the allow, coupon and new-user flags are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("shopid=").append(shopid)
                .append(",userid=").append(userid)
                .append(",addressIndex=").append(addressIndex)
                .append(",rname=").append(rname)
                .append(",rmobile=").append(rmobile)
                .append(",rstate=").append(rstate)
                .append(",rcity=").append(rcity)
                .append(",rdistrict=").append(rdistrict)
                .append(",raddress=").append(raddress)
                .append(",paymode=").append(paymode)
                .append(",postage=").append(postage)
                .append(",amount=").append(amount)
                .append(",memo=").append(memo)
                .append(",goods=").append(goodsJson)
                .append(",longitude=").append(longitude)
                .append(",latitude=").append(latitude)
                .append(",coupons=").append(coupons)
                .append(",couponAmount=").append(couponAmount)
                .append(",useWallet=").append(useWallet)
                .append(",isSelfPickUp=").append(isSelfPickUp)
                .append(",sendAudio=").append(hasAudioFile)
                .append(",audioFilePath=").append(audioFilePath)
                .append(",userWalletBalance=").append(userWalletBalance)
                .append(", voiceSwitch=").append(voiceSwitch)
                .append(", spyhje=").append(spyhje)
                .append(", isPresellOrder=").append(isPresellOrder);
        return sb.toString();
    }

    /**
     * Builds the map for placing an order. rname and raddress must be non-null before this call,
     * since trim is called on them, and only those two values are trimmed. The imei entry comes
     * from DydApplication.sPushClientId, not from the imei field.
     */
    public Map<String, Object> getOrderParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("shopid", shopid); // 商家ID
        params.put("userid", userid); // 用户ID
        params.put("rname", rname.trim()); // 收货人姓名
        params.put("rmobile", rmobile); // 收货人手机号码
        params.put("rstate", rstate); // 收货人所在省份
        params.put("rcity", rcity); // 收货人所在城市
        params.put("rdistrict", rdistrict); // 收货人所在区域
        params.put("raddress", raddress.trim()); // 收货地址
        params.put("paymode", paymode); // 支付方式 0-客户预约;1-微信支付;2-支付宝支付
        params.put("goods", goodsJson); // 商品信息列表JSON字符串
        params.put("longitude", longitude); // 经度
        params.put("latitude", latitude); // 纬度
        params.put("coupons", coupons); // 订单使用优惠券串
        params.put("imei", DydApplication.sPushClientId); // 推送服务ID
        params.put("sfzt", isSelfPickUp); // 是否上门自提 0否1是
        params.put("yezfmm", yezfmm); // 支付密码
        
        // Without a voice note, the typed memo is sent, or an empty string when
        // StringUtil.isNullorBlank is true for it. With a voice note, memo is sent empty and
        // soundurl and soundtime are added only when soundurl has text, so a voice order with no
        // url sends neither key.
        if (!hasAudioFile) {
            params.put("memo", StringUtil.isNullorBlank(memo) ? "" : memo); // 订单备注
        } else {
            params.put("memo", "");
            if (!StringUtil.isNullorBlank(soundurl)) {
                params.put("soundurl", soundurl);
                params.put("soundtime", audioTime);
            }
        }
        
        // Only the value 1 means self pickup; postage is then sent as 0 and taken off the amount
        // sent. Example: amount 30.00 with postage 5.00 sends amount 25.0; the field keeps 30.00.
        if (isSelfPickUp == 1) {
            // 如果是自提，那么运费传为0和订单总金额减掉运费
            params.put("postage", 0);
            // Example: amount 30.456 with postage 5.0 gives 25.456, which is sent as 25.46; the
            // result of the subtraction is rounded because double arithmetic can leave digits past
            // the second place.
            params.put("amount", remain2Decimal(amount - postage)); // 总金额
        } else {
            // This branch puts a Double for postage, while the pickup branch puts Integer 0, so
            // code reading the map sees different boxed types for the same key.
            params.put("postage", postage); // 运费
            params.put("amount", amount); // 总金额
        }
        
        // Only useWallet 1 sends walletAmount, rounded to two places (10.456 becomes 10.46); any
        // other value sends Integer 0, whatever walletAmount holds.
        if (useWallet == 1) {
            params.put("yezfje", remain2Decimal(walletAmount));
        } else {
            params.put("yezfje", 0);
        }
        
        return params;
    }

    /**
     * Builds the other parameter map from the same fields, with the receiver and memo under the
     * keys shrxm, shrsj, shrsf, shrcs, shrdq, shrdz and ddbz. Unlike getOrderParams, it sends no
     * coupons, postage, amount or pickup flag. rname and raddress must again be non-null because
     * of trim.
     */
    public Map<String, Object> getPreorderParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("shopid", shopid); // 商家ID
        params.put("userid", userid); // 用户ID
        params.put("shrxm", rname.trim()); // 收货人姓名
        params.put("shrsj", rmobile); // 收货人手机号码
        params.put("shrsf", rstate); // 收货人所在省份
        params.put("shrcs", rcity); // 收货人所在城市
        params.put("shrdq", rdistrict); // 收货人所在区域
        params.put("shrdz", raddress.trim()); // 收货地址
        params.put("paymode", paymode); // 支付方式 0-客户预约;1-微信支付;2-支付宝支付
        params.put("goods", goodsJson); // 商品信息列表JSON字符串
        params.put("longitude", longitude); // 经度
        params.put("latitude", latitude); // 纬度
        params.put("imei", DydApplication.sPushClientId); // 推送服务ID
        params.put("yezfmm", yezfmm); // 支付密码
        
        // soundurl is added only with a voice note and a url that has text, but soundtime below is
        // sent in every case, as 0 when audioTime was never set.
        if (!hasAudioFile) {
            params.put("ddbz", StringUtil.isNullorBlank(memo) ? "" : memo); // 订单备注
        } else {
            params.put("ddbz", "");
            if (!StringUtil.isNullorBlank(soundurl)) {
                params.put("soundurl", soundurl);
            }
        }
        params.put("soundtime", audioTime);
        // Same wallet rule as in getOrderParams: only 1 sends the rounded walletAmount, any other
        // value sends Integer 0.
        if (useWallet == 1) {
            params.put("yezfje", remain2Decimal(walletAmount));
        } else {
            params.put("yezfje", 0);
        }
        
        return params;
    }

    /**
     * 保留两位小数
     */
    private double remain2Decimal(double data) {
        // new BigDecimal(double) takes the exact binary value, and HALF_UP rounds that value. So
        // 10.456 becomes 10.46 and 10.454 becomes 10.45, but a number written as x.xx5 can round
        // down when its double lies just below the half.
        BigDecimal bd = new BigDecimal(data);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }
    
    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are written into the Parcel.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is what the private constructor reads back, so any change must be made
        // on both sides together.
        dest.writeString(shopid);
        dest.writeString(userid);
        dest.writeString(rname);
        dest.writeString(rmobile);
        dest.writeInt(addressIndex);
        dest.writeString(rstate);
        dest.writeString(rcity);
        dest.writeString(rdistrict);
        dest.writeString(raddress);
        dest.writeInt(paymode);
        dest.writeDouble(postage);
        dest.writeDouble(amount);
        dest.writeDouble(amountAfterDis);
        dest.writeString(goodsJson);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(coupons);
        dest.writeDouble(couponAmount);
        dest.writeInt(useWallet);
        dest.writeDouble(walletAmount);
        dest.writeInt(isAllowUseWallet ? 1 : 0);
        dest.writeInt(isAllowPickUp ? 1 : 0);
        dest.writeInt(isSetWalletPass ? 1 : 0);
        dest.writeInt(audioTime);
        dest.writeDouble(realNeedPayAmout);
        dest.writeDouble(userWalletBalance);
        dest.writeString(yezfmm);
        dest.writeInt(voiceSwitch ? 1 : 0);
        dest.writeInt(hasCoupon ? 1 : 0);
        dest.writeDouble(amountUseCoupon);
        dest.writeInt(isNewUser ? 1 : 0);
        dest.writeDouble(spyhje);
        dest.writeInt(isPresellOrder ? 1 : 0);
    }
    
    /**
     * Android finds this public static field by the name CREATOR to rebuild instances.
     * createFromParcel passes the stream to the private constructor, and newArray supplies typed
     * arrays of the requested size.
     */
    public static final Parcelable.Creator<OrderConfirmInfo> CREATOR = new Parcelable.Creator<OrderConfirmInfo>() {
        @Override
        public OrderConfirmInfo createFromParcel(Parcel source) {
            return new OrderConfirmInfo(source);
        }
        
        @Override
        public OrderConfirmInfo[] newArray(int size) {
            return new OrderConfirmInfo[size];
        }
    };

}
