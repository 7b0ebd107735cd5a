/*
 * A Parcelable with no fields: writeToParcel writes nothing and the creator reads nothing, so a
 * parcel round trip just yields a new empty instance.
 */
package com.ralsatix.dyd.applicationclass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 店铺的热销商品（ShopModel.sp）
 */
public class HomeHotGoods implements Parcelable {

    public HomeHotGoods() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * newArray gives an array of nulls sized for the framework to fill.
     */
    public static final Parcelable.Creator<HomeHotGoods> CREATOR = new Parcelable.Creator<HomeHotGoods>() {
        @Override
        public HomeHotGoods createFromParcel(Parcel source) {
            return new HomeHotGoods();
        }

        @Override
        public HomeHotGoods[] newArray(int size) {
            return new HomeHotGoods[size];
        }
    };
}
