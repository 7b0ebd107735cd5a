/*
 * Serializable read-only ad entry: image, action address and the image's pixel width and height.
 */
package com.ralsatix.dyd.applicationclass.entity;

import java.io.Serializable;

/**
 * 首页广告
 */
public class HomeAdVO implements Serializable {
    private String adImg;
    /* 点击后交给 IntentManager 处理的地址 */
    private String actionUrl;
    /* 图片的宽高，用来按比例计算显示高度 */
    private int width;
    private int height;

    public String getAdImg() {
        return adImg;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    /**
     * A caller keeping the aspect ratio scales height by display width over image width, e.g.
     * 750x300 shown 1080 wide gives 1080*300/750 = 432.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
