/*
 * A located place that serves both as an ORMLite row of table xx_location, keyed by address, and
 * as a Parcelable passed between Android components. The three-argument constructor sets
 * coordinates and address and stamps updateDate with the current time, while region and code
 * fields are public and assigned directly. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, with updateDate sent as a long where -1 stands for null.
 * Coordinates and address have getters only, so after construction they change only through
 * ORMLite or parceling.
 */
package com.ralsatix.dyd.applicationclass;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 定位结果，也是本地保存的最近定位（以地址为主键）
 */
@DatabaseTable(tableName = "xx_location")
public class XXLocation implements Parcelable {

    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;
    /**
     * The address is the primary key, so two locations with the same address text map to one row.
     */
    @DatabaseField(id = true)
    private String address;

    /* 省 */
    @DatabaseField
    public String province;
    /* 市 */
    @DatabaseField
    public String city;
    /* 区 */
    @DatabaseField
    public String district;
    /* 街道门牌等细节 */
    @DatabaseField
    public String detail;
    /* 服务端的地区编码(GetAreaCode 返回的 dqbm) */
    @DatabaseField
    public String cityCode;
    /* 定位服务给出的地区编码 */
    @DatabaseField
    public String originCityCode;
    /* 最近一次使用的时间，最近定位按它排序 */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date updateDate;

    /**
     * ORMLite builds rows through this constructor.
     */
    public XXLocation() {
    }

    public XXLocation(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        // Each newly built location counts as just used; the ORMLite constructor instead leaves
        // updateDate null until a row is read.
        this.updateDate = new Date();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(address);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(detail);
        dest.writeString(cityCode);
        dest.writeString(originCityCode);
        // writeLong cannot take null, so a missing date is written as -1; a date of 1700 ms writes
        // 1700 and reads back as new Date(1700).
        dest.writeLong(updateDate == null ? -1L : updateDate.getTime());
    }

    /**
     * Private, so only CREATOR builds from a parcel; reads must follow writeToParcel exactly,
     * since swapping two writeString calls would, for example, swap city and district.
     */
    private XXLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        address = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        detail = in.readString();
        cityCode = in.readString();
        originCityCode = in.readString();
        long time = in.readLong();
        // Reverses the -1 encoding, so a location parceled without a date comes back with
        // updateDate null.
        updateDate = time == -1L ? null : new Date(time);
    }

    /**
     * Android looks up this static field by name to rebuild XXLocation objects from a parcel.
     */
    public static final Parcelable.Creator<XXLocation> CREATOR = new Parcelable.Creator<XXLocation>() {
        @Override
        public XXLocation createFromParcel(Parcel source) {
            return new XXLocation(source);
        }

        @Override
        public XXLocation[] newArray(int size) {
            return new XXLocation[size];
        }
    };

    @Override
    public String toString() {
        // Includes every field, detail and both codes among them; a null updateDate prints as
        // "null".
        return "XXLocation{" + "latitude=" + latitude + ", longitude=" + longitude
                + ", address='" + address + '\'' + ", province='" + province + '\''
                + ", city='" + city + '\'' + ", district='" + district + '\''
                + ", detail='" + detail + '\'' + ", cityCode='" + cityCode + '\''
                + ", originCityCode='" + originCityCode + '\'' + ", updateDate=" + updateDate + '}';
    }
}
