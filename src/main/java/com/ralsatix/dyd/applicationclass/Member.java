/*
 * Holds user account and session data, including a token, with plain getters and setters. Gson
 * reads and writes refreshHomePage under the JSON key homerefresh because of its SerializedName
 * annotation. That value works as a one-shot flag: setHomeRefresh or the JSON sets it,
 * shouldRefreshHomePage is true only while it equals 1, and setHomePageRefreshedAfterLogin puts it
 * back to 0 so later checks return false.
 */
package com.ralsatix.dyd.applicationclass;

import com.google.gson.annotations.SerializedName;

/**
 * 用户信息
 *
 */
public class Member {
    private String phoneNumber;
    private String token;
    private String username;
    private String headPicURL;
    private String expireDate;
    private int isSetSecurityQuestion;
    private int isSetWalletPassword;
    /**
     * These two fields are public and have no getter or setter, so they are read and written
     * directly as fields.
     */
    public String invitePage; // 我要告诉朋友 h5
    public String myInvitedFriendsPage; // 我邀请的好友 h5
    // [0:默认值不刷新, 1:刷新，登录成功后刷新首页]
    @SerializedName("homerefresh")
    private int refreshHomePage = 0;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIsSetSecurityQuestion() {
        return isSetSecurityQuestion;
    }

    public void setIsSetSecurityQuestion(int isSetSecurityQuestion) {
        this.isSetSecurityQuestion = isSetSecurityQuestion;
    }

    public int getIsSetWalletPassword() {
        return isSetWalletPassword;
    }

    public void setIsSetWalletPassword(int isSetWalletPassword) {
        this.isSetWalletPassword = isSetWalletPassword;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadPicURL() {
        return headPicURL;
    }

    public void setHeadPicURL(String headPicURL) {
        this.headPicURL = headPicURL;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
    
    /**
     * Stores any int without checking it; only exactly 1 makes shouldRefreshHomePage true, so 2 or
     * -1 behave like 0.
     */
    public void setHomeRefresh(int val) {
        refreshHomePage = val;
    }
    
    public boolean shouldRefreshHomePage() {
        return 1 == refreshHomePage;
    }

    /**
     * Without this reset, shouldRefreshHomePage keeps returning true for as long as the flag stays
     * at 1.
     */
    public void setHomePageRefreshedAfterLogin() {
        refreshHomePage = 0;
    }
    
	@Override
	public String toString() {
        // Prints the raw refresh value rather than the result of shouldRefreshHomePage, along with
        // both public page fields.
        return "Member{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", token='" + token + '\'' +
                ", username='" + username + '\'' +
                ", headPicURL='" + headPicURL + '\'' +
                ", expireDate='" + expireDate + '\'' +
                ", isSetSecurityQuestion=" + isSetSecurityQuestion +
                ", isSetWalletPassword=" + isSetWalletPassword +
                ", invitePage='" + invitePage + '\'' +
                ", myInvitedFriendsPage='" + myInvitedFriendsPage + '\'' +
                ", refreshHomePage=" + refreshHomePage +
                '}';
    }
}
