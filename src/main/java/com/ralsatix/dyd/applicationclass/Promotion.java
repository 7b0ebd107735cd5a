/*
 * Parcelable type with no fields: writeToParcel writes nothing and CREATOR returns a new empty
 * instance, so a parcel round trip always gives back an empty object.
 */
package com.ralsatix.dyd.applicationclass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 店铺的商家活动（ShopModel.hd）
 */
public class Promotion implements Parcelable {

    public Promotion() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android finds this static CREATOR by name when unparceling; createFromParcel reads nothing,
     * which matches the empty writeToParcel.
     */
    public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel source) {
            return new Promotion();
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
}
