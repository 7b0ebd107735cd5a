/*
 * Plain holder for one home page payload: five public lists for banners, functions, main shops,
 * cooperation shops and ads. It has no constructor or setters, so whoever builds it assigns the
 * lists directly, and toString prints all five.
 */
package com.ralsatix.dyd.applicationclass;

import java.util.List;

/**
 * V3 首页数据（/Home/AppHome 的 data）
 */
public class HomePage {
    public List<HomeItemBanner.HomeBanner> homeBanners;
    public List<HomeItemFunction.Function> functions;
    public List<ShopModel> mainPoses;
    public List<HomeItemCooperationPOS.CooperationPos> cooperationPoses;
    public List<HomeItemAd.Advertisement> advertisements;

    @Override
    public String toString() {
        // String concatenation calls each list's toString, and a null list prints as "null" rather
        // than throwing.
        return "HomePage{" + "homeBanners=" + homeBanners + ", functions=" + functions
                + ", mainPoses=" + mainPoses + ", cooperationPoses=" + cooperationPoses
                + ", advertisements=" + advertisements + '}';
    }
}
