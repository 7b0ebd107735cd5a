/*
 * Holds one catalog node with number, name, parent number, image name, goods count and a sort
 * index read from JSON key catenum. Instances sort by that index, count as equal by number, name
 * and parent number, and move between Android components as a Parcel whose write order and read
 * order must match.
 */
package com.ralsatix.dyd.applicationclass;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CatalogBase implements Comparable<CatalogBase>, Parcelable {

	/* 栏目序号 */
	protected String lmxh;
	/* 栏目名称 */
	protected String lmmc;
	/* 上级栏目序号 */
	protected String sjlmxh;
	/* 栏目图片名称 */
	protected String lmtpmc;
	/* 商品数量 */
	protected int spsl;
	
	@SerializedName("catenum")
	protected int mSortIndex;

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

	public String getSjlmxh() {
		return sjlmxh;
	}

	public void setSjlmxh(String sjlmxh) {
		this.sjlmxh = sjlmxh;
	}

	public String getLmtpmc() {
		return lmtpmc;
	}

	public void setLmtpmc(String lmtpmc) {
		this.lmtpmc = lmtpmc;
	}

	public int getSpsl() {
		return spsl;
	}

	public void setSpsl(int spsl) {
		this.spsl = spsl;
	}

	public int getSortIndex() {
		return mSortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.mSortIndex = sortIndex;
	}

	public CatalogBase() {

	}
	
	/**
	 * Copies every field but the sort index, so the target keeps its own place when sorted. A null
	 * catalog throws NullPointerException at the first getter.
	 */
	public void copyFrom(CatalogBase catalog) {
		setSpsl(catalog.getSpsl());
		setSjlmxh(catalog.getSjlmxh());
		setLmmc(catalog.getLmmc());
		setLmtpmc(catalog.getLmtpmc());
		setLmxh(catalog.getLmxh());
	}

	@Override
	public int compareTo(CatalogBase o) {
		// Ascending by sort index: indexes 3 and 7 give -4, so this one comes first. Ordering
		// ignores the fields equals checks, so two unequal catalogs can still compare as 0.
		return this.getSortIndex() - o.getSortIndex();
	}

	@Override
	public String toString() {
		return "CatalogBase{" + "lmxh='" + lmxh + '\'' + ", lmmc='" + lmmc + '\''
				+ ", sjlmxh='" + sjlmxh + '\'' + ", lmtpmc='" + lmtpmc + '\''
				+ ", spsl=" + spsl + ", mSortIndex=" + mSortIndex + '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here, four strings and then spsl and the sort index, must match the Parcel
	 * constructor or every later value is read into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.lmxh);
		dest.writeString(this.lmmc);
		dest.writeString(this.sjlmxh);
		dest.writeString(this.lmtpmc);
		dest.writeInt(this.spsl);
		dest.writeInt(this.mSortIndex);
	}

	private CatalogBase(Parcel in) {
		this.lmxh = in.readString();
		this.lmmc = in.readString();
		this.sjlmxh = in.readString();
		this.lmtpmc = in.readString();
		this.spsl = in.readInt();
		this.mSortIndex = in.readInt();
	}

	/**
	 * Rebuilds instances through the private Parcel constructor; newArray returns an array of
	 * nulls of the given size.
	 */
	public static final Creator<CatalogBase> CREATOR = new Creator<CatalogBase>() {
		public CatalogBase createFromParcel(Parcel source) {
			return new CatalogBase(source);
		}

		public CatalogBase[] newArray(int size) {
			return new CatalogBase[size];
		}
	};

	/**
	 * Two null values in the same field count as equal; spsl and the sort index are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof CatalogBase))
			return false;

		CatalogBase catalogBase = (CatalogBase) o;

		if (lmmc != null ? !lmmc.equals(catalogBase.lmmc)
				: catalogBase.lmmc != null)
			return false;
		if (lmxh != null ? !lmxh.equals(catalogBase.lmxh)
				: catalogBase.lmxh != null)
			return false;
		if (sjlmxh != null ? !sjlmxh.equals(catalogBase.sjlmxh)
				: catalogBase.sjlmxh != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals checks, with a null as 0, so equal catalogs
		// always get equal hashes.
		int result = lmxh != null ? lmxh.hashCode() : 0;
		result = 31 * result + (lmmc != null ? lmmc.hashCode() : 0);
		result = 31 * result + (sjlmxh != null ? sjlmxh.hashCode() : 0);
		return result;
	}
}
