/*
 * Serializable mutable bundle of a web page address, two flags for whether the page needs login
 * and sharing, and the share title, text, image and link. Every field has a getter and setter, so
 * a sender fills it, puts it in an Intent and the receiver reads it back; both flags default to
 * false.
 */
package com.ralsatix.dyd.applicationclass.entity;

import java.io.Serializable;

/**
 * 网页的地址与分享内容，随 Intent 传给 HtmlPageLoaderActivity
 */
public class ShareVO implements Serializable {
    private String webUrl;
    /**
     * False by default, so a page counts as needing login only after setNeedLogin(true).
     */
    private boolean needLogin;
    private boolean needShare;
    private String shareTitle;
    private String shareContent;
    /**
     * Kept apart from webUrl, so the link shared can differ from the page that is loaded.
     */
    private String shareImageUrl;
    private String shareLinkUrl;

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public boolean isNeedShare() {
        return needShare;
    }

    public void setNeedShare(boolean needShare) {
        this.needShare = needShare;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public String getShareLinkUrl() {
        return shareLinkUrl;
    }

    public void setShareLinkUrl(String shareLinkUrl) {
        this.shareLinkUrl = shareLinkUrl;
    }
}
