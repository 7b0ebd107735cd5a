/*
 * A home list item of type 0 holding the carousel pictures together with their click targets.
 */
package com.ralsatix.dyd.applicationclass;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页 轮播图 Item
 */
public class HomeItemBanner extends HomeItem {

    /**
     * Starts empty and not null, so an item with no banners can still be handed to the banner
     * code.
     */
    public ArrayList<HomeBanner> mHomeBanners = new ArrayList<>();

    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Serializable because, as the HomeItem comment notes, the home items are stored in a Bundle.
     */
    public static class HomeBanner implements Serializable {
        private String image;
        /* 点击后交给 IntentManager 处理的地址 */
        private String actionUrl;

        /**
         * Returns the image field despite the getter's spelling.
         */
        public String getIamge() {
            return image;
        }

        public String getActionUrl() {
            return actionUrl;
        }
    }
}
