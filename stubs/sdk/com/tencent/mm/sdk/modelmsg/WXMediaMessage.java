// Stands in for the WeChat SDK's share message (com.tencent.mm.sdk.modelmsg.WXMediaMessage).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    /** What a message carries (a web page ...). */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    private final IMediaObject mMediaObject;
    private Bitmap mThumbImage;

    public WXMediaMessage(IMediaObject mediaObject) {
        mMediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap thumbImage) {
        mThumbImage = thumbImage;
    }
}
