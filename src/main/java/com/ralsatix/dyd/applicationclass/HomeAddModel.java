/*
 * A read-only home carousel ad: login requirement, target URL and picture.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 首页轮播广告
 */
public class HomeAddModel {
    /* "1"：打开前需要登录 */
    private String needLogin;
    /**
     * The address opened when the ad is tapped.
     */
    private String url;
    /* 图片地址 */
    private String pic;

    public String getNeedLogin() {
        return needLogin;
    }

    public String getUrl() {
        return url;
    }

    public String getPic() {
        return pic;
    }
}
