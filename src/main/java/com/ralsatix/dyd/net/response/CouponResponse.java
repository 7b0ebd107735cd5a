/*
 * Carries eight values for one record and implements Android's Parcelable, so an instance can be
 * put into an Intent or Bundle and rebuilt on the other side. writeToParcel writes the fields in a
 * fixed order, and CREATOR hands the Parcel to the private constructor, which reads them back in
 * exactly that order.
 */
package com.ralsatix.dyd.net.response;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponResponse implements Parcelable {
	private String yhqbh;
	private double je;
	private String yxkssj;
	private String yxjssj;
	private String sfyx;
	/**
	 * isChecked travels through the parcel as an int: true is written as 1 and false as 0, and on
	 * reading any value other than 1 becomes false.
	 */
	private boolean isChecked;
	private double qyje; //起用金额
	private int type;

	public CouponResponse() {
	}

	public String getYhqbh() {
		return yhqbh;
	}
	public void setYhqbh(String yhqbh) {
		this.yhqbh = yhqbh;
	}
	public double getJe() {
		return je;
	}
	public void setJe(double je) {
		this.je = je;
	}
	public String getYxkssj() {
		return yxkssj;
	}
	public void setYxkssj(String yxkssj) {
		this.yxkssj = yxkssj;
	}
	public String getYxjssj() {
		return yxjssj;
	}
	public void setYxjssj(String yxjssj) {
		this.yxjssj = yxjssj;
	}
	public String getSfyx() {
		return sfyx;
	}
	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public double getQyje() {
		return qyje;
	}
	public void setQyje(double qyje) {
		this.qyje = qyje;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the private constructor field for
		// field; adding a field on one side only shifts every later read, for example reading a
		// double where a String was written.
		dest.writeString(yhqbh);
		dest.writeDouble(je);
		dest.writeString(yxkssj);
		dest.writeString(yxjssj);
		dest.writeString(sfyx);
		dest.writeInt(isChecked ? 1 : 0);
		dest.writeDouble(qyje);
		dest.writeInt(type);
	}

	/**
	 * Android looks up this static CREATOR by name to rebuild instances; newArray returns an array
	 * of the requested size with every slot null.
	 */
	public static final Parcelable.Creator<CouponResponse> CREATOR = new Creator<CouponResponse>() {

		@Override
		public CouponResponse createFromParcel(Parcel source) {
			return new CouponResponse(source);
		}

		@Override
		public CouponResponse[] newArray(int size) {
			return new CouponResponse[size];
		}
	};

	private CouponResponse(Parcel in) {
		yhqbh = in.readString();
		je = in.readDouble();
		yxkssj = in.readString();
		yxjssj = in.readString();
		sfyx = in.readString();
		isChecked = in.readInt() == 1;
		qyje = in.readDouble();
		type = in.readInt();
	}
}
