/*
 * Holds the shop data carried by a V3 response: a list of ShopGoods, a list of CashStrategy
 * entries and one POSInfo, each filled from JSON by Gson through the @SerializedName keys. All
 * three classes implement Parcelable in the same way. writeToParcel writes the fields in a fixed
 * order, and a private constructor, reached through the class's CREATOR, reads them back in that
 * same order, so adding or reordering a field means changing both sides together. The outer parcel
 * nests the inner ones through ShopGoods.CREATOR, CashStrategy.CREATOR and the POSInfo class
 * loader. CashStrategy entries sort by their amount limit, and ShopModel can build itself from the
 * POSInfo part.
 */
package com.ralsatix.dyd.applicationclass;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * V3接口附带的店铺信息
 */
public class ShopModeV3 implements Parcelable {
    /**
     * 商品推荐列表
     */
    @SerializedName("recommendedGoods")
    private List<ShopGoods> mRecommendedGoods = new ArrayList<>();

    /**
     * 瞄钱策略列表
     */
    @SerializedName("decCashActivitys")
    private List<CashStrategy> mCashStrategies = new ArrayList<>();

    /**
     * 兼容数据
     */
    @SerializedName("shopInfo")
    private POSInfo mPOSInfo;

    public ShopModeV3() {
    }

    public List<ShopGoods> getRecommendedGoods() {
        return mRecommendedGoods;
    }

    public void setRecommendedGoods(List<ShopGoods> recommendedGoods) {
        mRecommendedGoods = recommendedGoods;
    }

    public List<CashStrategy> getCashStrategies() {
        return mCashStrategies;
    }

    public void setCashStrategies(List<CashStrategy> cashStrategies) {
        mCashStrategies = cashStrategies;
    }

    public POSInfo getPOSInfo() {
        return mPOSInfo;
    }

    public void setPOSInfo(POSInfo posInfo) {
        mPOSInfo = posInfo;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written by writeToParcel is a file descriptor; the nested
        // objects are not asked.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two lists go first, in this order, and ShopModeV3(Parcel) must read them back in the
        // same order; writeTypedList stores the list size followed by each element's own
        // writeToParcel output.
        dest.writeTypedList(mRecommendedGoods);
        dest.writeTypedList(mCashStrategies);
        // writeParcelable records the concrete class name with the data, so a null mPOSInfo is
        // written as a null marker and comes back as null on the reading side.
        dest.writeParcelable(mPOSInfo, 0);
    }

    /**
     * Field initializers run before this body, so mRecommendedGoods and mCashStrategies are
     * already empty ArrayLists that readTypedList fills in place; each read mirrors one write in
     * writeToParcel.
     */
    private ShopModeV3(Parcel in) {
        in.readTypedList(mRecommendedGoods, ShopGoods.CREATOR);
        in.readTypedList(mCashStrategies, CashStrategy.CREATOR);
        // POSInfo's class loader is passed so the class name stored by writeParcelable can be
        // resolved back to POSInfo.
        mPOSInfo = in.readParcelable(POSInfo.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild a ShopModeV3 from a Parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<ShopModeV3> CREATOR = new Parcelable.Creator<ShopModeV3>() {
        @Override
        public ShopModeV3 createFromParcel(Parcel source) {
            return new ShopModeV3(source);
        }

        @Override
        public ShopModeV3[] newArray(int size) {
            return new ShopModeV3[size];
        }
    };

    /**
     * 瞄钱策略
     */
    public static class CashStrategy implements Parcelable, Comparable {
        /**
         * 瞄钱策略ID
         */
        @SerializedName("ID")
        private int mId;

        /**
         * 店铺主键
         */
        @SerializedName("shzh")
        private String mAccountId;

        /**
         * 满赠金额
         */
        @SerializedName("Amount")
        private float mAmountLimt;

        /**
         * 赠送金额
         */
        @SerializedName("DisCountAmount")
        private float mReduceAmount;

        /**
         * 活动描述
         */
        @SerializedName("Title")
        private String mTitle;

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            mId = id;
        }

        public String getAccountId() {
            return mAccountId;
        }

        public void setAccountId(String accountId) {
            mAccountId = accountId;
        }

        public float getAmountLimt() {
            return mAmountLimt;
        }

        public void setAmountLimt(float amountLimt) {
            mAmountLimt = amountLimt;
        }

        public float getReduceAmount() {
            return mReduceAmount;
        }

        public void setReduceAmount(float reduceAmount) {
            mReduceAmount = reduceAmount;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes five values in the order id, account id, amount limit, reduce amount, title;
            // CashStrategy(Parcel) reads them in exactly this order, so a change to one side needs
            // the same change to the other.
            dest.writeInt(mId);
            dest.writeString(mAccountId);
            dest.writeFloat(mAmountLimt);
            dest.writeFloat(mReduceAmount);
            dest.writeString(mTitle);
        }

        public CashStrategy() {
        }

        /**
         * Called only through CREATOR, including when ShopModeV3(Parcel) runs readTypedList;
         * readString gives back null for a string written as null, so a null mAccountId or mTitle
         * round-trips as null.
         */
        private CashStrategy(Parcel in) {
            mId = in.readInt();
            mAccountId = in.readString();
            mAmountLimt = in.readFloat();
            mReduceAmount = in.readFloat();
            mTitle = in.readString();
        }

        public static final Parcelable.Creator<CashStrategy> CREATOR = new Parcelable.Creator<CashStrategy>() {
            @Override
            public CashStrategy createFromParcel(Parcel source) {
                return new CashStrategy(source);
            }

            @Override
            public CashStrategy[] newArray(int size) {
                return new CashStrategy[size];
            }
        };

        /**
         * Comparable is used raw, so the argument arrives as Object and is type-checked first.
         * Float.compare orders by mAmountLimt: limits 100, 50 and 200 sort to 50, 100, 200. Equal
         * limits compare as 0 whatever the id or title, and a NaN limit sorts after every number.
         */
        @Override
        public int compareTo(Object another) {
            // Ascending by amount limit; other types sort before this one
            if (another instanceof CashStrategy) {
                return Float.compare(mAmountLimt, ((CashStrategy) another).getAmountLimt());
            }
            // Because instanceof is false for null, a null argument also lands here and gets 1
            // instead of throwing.
            return 1;
        }
    }

    /**
     * 店铺信息，兼容数据
     */
    public static class POSInfo implements Parcelable {
        @SerializedName("shzh")
        private String mAccountId;
        @SerializedName("shmc")
        private String mAccountName;
        @SerializedName("sjgg")
        private String mAnnouncement;
        @SerializedName("lxsj")
        private String mPhoneNumber;
        @SerializedName("shdz")
        private String mAddress;
        @SerializedName("yyzt")
        private int mBizStatus;
        @SerializedName("yykssj")
        private String mOnBizDate;
        @SerializedName("yyjssj")
        private String mOffBizDate;
        @SerializedName("yf")
        private float mPostage;
        /**
         * ShopModel(ShopModeV3) copies this value into ShopModel's meby.
         */
        @SerializedName("meby")
        private float mOffPostageOverLimit;
        @SerializedName("ddzs")
        private int mOrderAmount;
        @SerializedName("star")
        private float mStarsCount;
        @SerializedName("qsje")
        private float mLeastMoney;
        /**
         * Has a getter but no setter, so in the code shown it is set only by Gson or by
         * POSInfo(Parcel).
         */
        @SerializedName("sfxsgnq")
        private int mHasFunction;

        public String getAccountId() {
            return mAccountId;
        }

        public void setAccountId(String accountId) {
            mAccountId = accountId;
        }

        public String getAccountName() {
            return mAccountName;
        }

        public void setAccountName(String accountName) {
            mAccountName = accountName;
        }

        public String getAnnouncement() {
            return mAnnouncement;
        }

        public void setAnnouncement(String announcement) {
            mAnnouncement = announcement;
        }

        public String getPhoneNumber() {
            return mPhoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            mPhoneNumber = phoneNumber;
        }

        public String getAddress() {
            return mAddress;
        }

        public void setAddress(String address) {
            mAddress = address;
        }

        public int getBizStatus() {
            return mBizStatus;
        }

        public void setBizStatus(int bizStatus) {
            mBizStatus = bizStatus;
        }

        public String getOnBizDate() {
            return mOnBizDate;
        }

        public void setOnBizDate(String onBizDate) {
            mOnBizDate = onBizDate;
        }

        public String getOffBizDate() {
            return mOffBizDate;
        }

        public void setOffBizDate(String offBizDate) {
            mOffBizDate = offBizDate;
        }

        public float getPostage() {
            return mPostage;
        }

        public void setPostage(float postage) {
            mPostage = postage;
        }

        public float getOffPostageOverLimit() {
            return mOffPostageOverLimit;
        }

        public void setOffPostageOverLimit(float offPostageOverLimit) {
            mOffPostageOverLimit = offPostageOverLimit;
        }

        public int getOrderAmount() {
            return mOrderAmount;
        }

        public void setOrderAmount(int orderAmount) {
            mOrderAmount = orderAmount;
        }

        public float getStarsCount() {
            return mStarsCount;
        }

        public void setStarsCount(float starsCount) {
            mStarsCount = starsCount;
        }

        public float getLeastMoney() {
            return mLeastMoney;
        }

        public void setLeastMoney(float leastMoney) {
            mLeastMoney = leastMoney;
        }

        public int getHasFunction() {
            return mHasFunction;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes fourteen values in field declaration order. POSInfo(Parcel) reads them in the
            // same sequence with matching types (String, int or float), and a mismatch at any
            // position would shift every later read.
            dest.writeString(mAccountId);
            dest.writeString(mAccountName);
            dest.writeString(mAnnouncement);
            dest.writeString(mPhoneNumber);
            dest.writeString(mAddress);
            dest.writeInt(mBizStatus);
            dest.writeString(mOnBizDate);
            dest.writeString(mOffBizDate);
            dest.writeFloat(mPostage);
            dest.writeFloat(mOffPostageOverLimit);
            dest.writeInt(mOrderAmount);
            dest.writeFloat(mStarsCount);
            dest.writeFloat(mLeastMoney);
            dest.writeInt(mHasFunction);
        }

        public POSInfo() {
        }

        /**
         * Mirrors writeToParcel value for value; it runs through CREATOR when ShopModeV3(Parcel)
         * calls readParcelable for mPOSInfo.
         */
        private POSInfo(Parcel in) {
            mAccountId = in.readString();
            mAccountName = in.readString();
            mAnnouncement = in.readString();
            mPhoneNumber = in.readString();
            mAddress = in.readString();
            mBizStatus = in.readInt();
            mOnBizDate = in.readString();
            mOffBizDate = in.readString();
            mPostage = in.readFloat();
            mOffPostageOverLimit = in.readFloat();
            mOrderAmount = in.readInt();
            mStarsCount = in.readFloat();
            mLeastMoney = in.readFloat();
            mHasFunction = in.readInt();
        }

        /**
         * readParcelable in ShopModeV3(Parcel) reaches this creator through the class name stored
         * in the parcel.
         */
        public static final Parcelable.Creator<POSInfo> CREATOR = new Parcelable.Creator<POSInfo>() {
            @Override
            public POSInfo createFromParcel(Parcel source) {
                return new POSInfo(source);
            }

            @Override
            public POSInfo[] newArray(int size) {
                return new POSInfo[size];
            }
        };
    }
}
