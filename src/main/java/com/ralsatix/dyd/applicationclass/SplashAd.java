/*
 * Holds a splash ad's image URL and display window, filled by Gson from the kssj, jssj and tp
 * keys.
 */
package com.ralsatix.dyd.applicationclass;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SplashAd {
    @SerializedName("kssj")
    private Date mBeginDate;

    @SerializedName("jssj")
    private Date mEndDate;

    @SerializedName("tp")
    private String mAdImageUrl;

    public Date getBeginDate() {
        return mBeginDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public String getAdImageUrl() {
        return mAdImageUrl;
    }

    /**
     * True only strictly between the two dates; a null date gives false, and a current time equal
     * to mBeginDate.getTime() is excluded.
     */
    public boolean shouldShowCurrentTime() {
        return mBeginDate != null
                && mEndDate != null
                && System.currentTimeMillis() > mBeginDate.getTime()
                && System.currentTimeMillis() < mEndDate.getTime();
    }
}
