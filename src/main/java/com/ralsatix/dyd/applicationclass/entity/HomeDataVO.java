/*
 * Holds the home screen payload as Gson maps it from JSON: banners, menu functions, the main shop
 * block, the tenant shop list and the ad list. Each field is bound to its JSON key by
 * @SerializedName, and the getters and setters read and write the fields with no checks or
 * copying.
 */
package com.ralsatix.dyd.applicationclass.entity;

import com.google.gson.annotations.SerializedName;
import com.ralsatix.dyd.applicationclass.HomeItemBanner;
import com.ralsatix.dyd.applicationclass.HomeItemFunction;

import java.util.List;

public class HomeDataVO {
    @SerializedName("appHomeActivity")
    public List<HomeItemBanner.HomeBanner> homeBanners;
    @SerializedName("homeMenuList")
    public List<HomeItemFunction.Function> functions;
    @SerializedName("mainShop")
    public HomeMainDataVO mainDataVO;
    @SerializedName("listTenantShop")
    private List<CooperationShopVO> shopList;

    @SerializedName("advertData")
    private List<HomeAdVO> adList;

    /**
     * A key missing from the response leaves its field null, so callers must handle null from any
     * getter.
     */
    public List<HomeItemBanner.HomeBanner> getHomeBanners() {
        return homeBanners;
    }

    public void setHomeBanners(List<HomeItemBanner.HomeBanner> homeBanners) {
        this.homeBanners = homeBanners;
    }

    public List<HomeItemFunction.Function> getFunctions() {
        return functions;
    }

    public void setFunctions(List<HomeItemFunction.Function> functions) {
        this.functions = functions;
    }

    public HomeMainDataVO getMainDataVO() {
        return mainDataVO;
    }

    public void setMainDataVO(HomeMainDataVO mainDataVO) {
        this.mainDataVO = mainDataVO;
    }

    public List<CooperationShopVO> getShopList() {
        return shopList;
    }

    public void setShopList(List<CooperationShopVO> shopList) {
        this.shopList = shopList;
    }

    public List<HomeAdVO> getAdList() {
        return adList;
    }

    public void setAdList(List<HomeAdVO> adList) {
        this.adList = adList;
    }
}
