/*
 * Holds three strings for one comment picture, a large picture path and URI and a small picture
 * URI, with plain accessors and no checks.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 功能：评论图片
 */
public class CommentPicModel {

    private String bigPicPath;
    private String bigPicUri;
    private String smallPicUri;


    public void setBigPicPath(String bigPicPath) {
        this.bigPicPath = bigPicPath;
    }

    public String getBigPicPath() {
        return bigPicPath;
    }

    public void setBigPicUri(String bigPicUri) {
        this.bigPicUri = bigPicUri;
    }

    public String getBigPicUri() {
        return bigPicUri;
    }

    public void setSmallPicUri(String smallPicUri) {
        this.smallPicUri = smallPicUri;
    }

    public String getSmallPicUri() {
        return smallPicUri;
    }

    @Override
    public String toString() {
        // A field that was never set prints as the word null.
        return "CommentPicModel { " +
                "bigPicPath = " + bigPicPath +
                "bigPicUri = " + bigPicUri +
                "smallPicUri = " + smallPicUri +

                "}";
    }
}
