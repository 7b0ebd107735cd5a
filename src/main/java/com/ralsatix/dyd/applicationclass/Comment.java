/*
 * Holds one goods comment as thirteen fields, seven strings, two floats, two ints and two String
 * arrays, with plain accessors, and moves it between Android components as a Parcel. writeToParcel
 * and the private Parcel constructor walk the fields in the same order, so a field added or moved
 * in one must be matched in the other, or every value after it is read from the wrong slot.
 */
package com.ralsatix.dyd.applicationclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * 商品评论信息
 */
public class Comment implements Parcelable{

    private String f_yhzh;
    private float f_pjjg;
    private float f_pjshsj;
    private String f_pjnr;
    private String[] f_pjtpurl;
    private String[]f_pjtpurlsmall;
    private String f_pjsj;
    private String f_pjxgsj;
    private int f_shsfhfpj;
    private String f_shpjhfnr;
    private String f_shpjhfsj;
    private int f_sfkxg;
    private String f_kxgsj;

    public String getF_yhzh() {
        return f_yhzh;
    }

    public void setF_yhzh(String f_yhzh) {
        this.f_yhzh = f_yhzh;
    }

    public float getF_pjjg() {
        return f_pjjg;
    }

    public void setF_pjjg(float f_pjjg) {
        this.f_pjjg = f_pjjg;
    }

    public float getF_pjshsj() {
        return f_pjshsj;
    }

    public void setF_pjshsj(float f_pjshsj) {
        this.f_pjshsj = f_pjshsj;
    }

    public String getF_pjnr() {
        return f_pjnr;
    }

    public void setF_pjnr(String f_pjnr) {
        this.f_pjnr = f_pjnr;
    }

    public String getF_pjsj() {
        return f_pjsj;
    }

    public void setF_pjsj(String f_pjsj) {
        this.f_pjsj = f_pjsj;
    }

    public String getF_pjxgsj() {
        return f_pjxgsj;
    }

    public void setF_pjxgsj(String f_pjxgsj) {
        this.f_pjxgsj = f_pjxgsj;
    }

    public int getF_shsfhfpj() {
        return f_shsfhfpj;
    }

    public void setF_shsfhfpj(int f_shsfhfpj) {
        this.f_shsfhfpj = f_shsfhfpj;
    }

    public String getF_shpjhfnr() {
        return f_shpjhfnr;
    }

    public void setF_shpjhfnr(String f_shpjhfnr) {
        this.f_shpjhfnr = f_shpjhfnr;
    }

    public String getF_shpjhfsj() {
        return f_shpjhfsj;
    }

    public void setF_shpjhfsj(String f_shpjhfsj) {
        this.f_shpjhfsj = f_shpjhfsj;
    }

    public int getF_sfkxg() {
        return f_sfkxg;
    }

    public void setF_sfkxg(int f_sfkxg) {
        this.f_sfkxg = f_sfkxg;
    }

    public String getF_kxgsj() {
        return f_kxgsj;
    }

    public void setF_kxgsj(String f_kxgsj) {
        this.f_kxgsj = f_kxgsj;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements show up in this
     * comment.
     */
    public String[] getF_pjtpurl() {
        return f_pjtpurl;
    }

    /**
     * Keeps the caller's array by reference, without copying it.
     */
    public void setF_pjtpurl(String[] f_pjtpurl) {
        this.f_pjtpurl = f_pjtpurl;
    }

    public String[] getF_pjtpurlsmall() {
        return f_pjtpurlsmall;
    }

    public void setF_pjtpurlsmall(String[] f_pjtpurlsmall) {
        this.f_pjtpurlsmall = f_pjtpurlsmall;
    }

    /**
     * A picture array that is absent shows as null.
     */
    @Override
    public String toString() {
        // Arrays.toString prints the elements of each array rather than the array's identity.
        return "ShopComment{" +
                ", f_yhzh ='" + f_yhzh + '\'' +
                ", f_pjjg =" + f_pjjg + '\'' +
                ", f_pjshsj =" + f_pjshsj + '\'' +
                ", f_pjnr ='" + f_pjnr + '\'' +
                ", f_pjtpurl =" + Arrays.toString(f_pjtpurl)  + '\'' +
                ", f_pjtpurlsmall =" + Arrays.toString(f_pjtpurlsmall)  + '\'' +
                ", f_pjsj =" + f_pjsj + '\'' +
                ", f_pjxgsj =" + f_pjxgsj + '\'' +
                ", f_shsfhfpj =" + f_shsfhfpj + '\'' +
                ", f_shpjhfnr =" + f_shpjhfnr + '\'' +
                ", f_shpjhfsj =" + f_shpjhfsj + '\'' +
                ", f_sfkxg =" + f_sfkxg + '\'' +
                ", f_kxgsj =" + f_kxgsj + '\'' +
                '}';
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both picture arrays travel, an absent one as absent.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is string, two floats, string, two arrays, two strings, int, two
        // strings, int and string.
        dest.writeString(f_yhzh);
        dest.writeFloat(f_pjjg);
        dest.writeFloat(f_pjshsj);
        dest.writeString(f_pjnr);
        // writeStringArray stores the length ahead of the elements, and createStringArray reads it
        // back to size the new array.
        dest.writeStringArray(f_pjtpurl);
        dest.writeStringArray(f_pjtpurlsmall);

        dest.writeString(f_pjsj);
        dest.writeString(f_pjxgsj);
        dest.writeInt(f_shsfhfpj);
        dest.writeString(f_shpjhfnr);
        dest.writeString(f_shpjhfsj);
        dest.writeInt(f_sfkxg);
        dest.writeString(f_kxgsj);
    }

    /**
     * This is the only constructor and it is private, so code outside the class cannot call new
     * Comment and must get instances from CREATOR. Each read must match the type and place of its
     * write.
     */
    private Comment(Parcel in) {
        f_yhzh = in.readString();
        f_pjjg = in.readFloat();
        f_pjshsj = in.readFloat();
        f_pjnr = in.readString();
        f_pjtpurl = in.createStringArray();
        f_pjtpurlsmall = in.createStringArray();

        f_pjsj = in.readString();
        f_pjxgsj = in.readString();
        f_shsfhfpj = in.readInt();
        f_shpjhfnr = in.readString();
        f_shpjhfsj = in.readString();
        f_sfkxg = in.readInt();
        f_kxgsj = in.readString();
    }

    /**
     * Required by Parcelable; newArray returns an array of nulls of the given size.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
