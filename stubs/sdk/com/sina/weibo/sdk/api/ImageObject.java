// Stands in for Sina Weibo's image share object (com.sina.weibo.sdk.api.ImageObject).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    private Bitmap mImage;

    public void setImageObject(Bitmap image) {
        mImage = image;
    }
}
