// Stands in for the WeChat SDK's share message (com.tencent.mm.sdk.modelmsg.WXMediaMessage).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    /** What a message carries (a web page ...). */
    public interface IMediaObject {
    }

    public String title;
    public String description;

    /** The stand-in sends no share (see WXAPIFactory), so the message keeps neither object nor picture. */
    public WXMediaMessage(IMediaObject mediaObject) {
    }

    public void setThumbImage(Bitmap thumbImage) {
    }
}
