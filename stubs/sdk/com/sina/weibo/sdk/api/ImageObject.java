// Stands in for Sina Weibo's image share object (com.sina.weibo.sdk.api.ImageObject).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    /** Nothing is shared to Weibo here (see WeiboShareSDK): the picture is not kept. */
    public void setImageObject(Bitmap image) {
    }
}
