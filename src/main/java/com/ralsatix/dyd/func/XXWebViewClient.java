/*
 * Intercepts navigation in the app's WebViews: links whose scheme is not dyd load normally, while
 * dyd links are consumed and routed to login, to a share or to an in-app screen through an
 * ACTION_VIEW intent limited to this package. A share builds a ShareContent and passes it through
 * withImage, which uses a supplied bitmap, skips the image or loads imageUrl before calling back.
 * The WeChat paths wrap the link as a web page message with a 100-pixel thumbnail, and the Weibo
 * path sends text with an optional full image. Each request gets a transaction string made from
 * the share source flag and the current time.
 */
package com.ralsatix.dyd.func;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralsatix.dyd.activity.LoginActivity;
import com.ralsatix.dyd.config.API;
import com.ralsatix.dyd.util.EventBusUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WebViewClient of the app's web pages. http(s) pages load in the view; dyd:// links open the
 * app's own screens: the login link (API.Local.ACT_TO_LOGIN), the share links
 * dyd://native-app/fenxiangweixin|fenxiangfriend|fenxiangsina?title=&content=&imageUrl=&url=
 * (WeChat friends, WeChat moments, Sina Weibo), and any other dyd://native-app/... link.
 * The share methods are also used directly by the screens' own share buttons.
 */
public class XXWebViewClient extends WebViewClient {
    private static final String TAG = XXWebViewClient.class.getSimpleName();

    private static final String SCHEME = "dyd";
    /* 分享到微信好友 */
    private static final String SHARE_TO_WEIXIN = "fenxiangweixin";
    /* 分享到微信朋友圈 */
    private static final String SHARE_TO_FRIEND = "fenxiangfriend";
    /* 分享到新浪微博 */
    private static final String SHARE_TO_SINA = "fenxiangsina";
    /* 微信缩略图边长 */
    private static final int THUMB_SIZE = 100;

    private final Activity mActivity;
    /* 分享来源：1 网页(邀请好友)，2 商品详情 */
    private final int mShareFlag;
    /**
     * Null unless set; while null, login links open LoginActivity directly.
     */
    private OnLogStateAction mOnLogStateAction;

    /**
     * shareFlag ends up in every transaction string, marking which screen started the share.
     */
    public XXWebViewClient(Activity activity, int shareFlag) {
        mActivity = activity;
        mShareFlag = shareFlag;
    }

    /**
     * Called instead of opening LoginActivity when a page asks for login.
     */
    public void setOnLogStateAction(OnLogStateAction onLogStateAction) {
        mOnLogStateAction = onLogStateAction;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        XXLog.d(TAG, "shouldOverrideUrlLoading: " + url);
        Uri uri = Uri.parse(url);
        // Returning false lets the WebView load http(s) and any other non-dyd link itself; a link
        // without a scheme gives null, which equalsIgnoreCase treats as no match.
        if (!SCHEME.equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        // Checked on the raw string before any segment parsing, so a login link is handled as
        // login whatever its last segment is.
        if (url.startsWith(API.Local.ACT_TO_LOGIN)) {
            if (mOnLogStateAction != null) {
                mOnLogStateAction.onLogAction();
            } else {
                mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
            }
            // Returning true tells the WebView the link was handled and must not be loaded.
            return true;
        }
        String to = uri.getLastPathSegment();
        if (SHARE_TO_WEIXIN.equals(to) || SHARE_TO_FRIEND.equals(to) || SHARE_TO_SINA.equals(to)) {
            ShareContent content = new ShareContent();
            // getQueryParameter returns the decoded value, or null when the parameter is absent,
            // so missing fields stay null.
            content.title = uri.getQueryParameter("title");
            content.weixinText = uri.getQueryParameter("content");
            // The one content text feeds both the WeChat description and the Weibo text.
            content.contentTxt = content.weixinText;
            content.imageUrl = uri.getQueryParameter("imageUrl");
            content.contentUrl = uri.getQueryParameter("url");
            if (SHARE_TO_WEIXIN.equals(to)) {
                sendWechatFriends(content);
            } else if (SHARE_TO_FRIEND.equals(to)) {
                sendWechatTimeline(content);
            } else {
                // Only fenxiangsina can reach this branch after the check above.
                sendWeibo(content);
            }
            return true;
        }
        // The app's own screens (goods list, goods detail ...) answer these links.
        try {
            // Limiting the package keeps the intent from resolving to other apps; with no matching
            // screen startActivity throws, and the catch logs it.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(mActivity.getPackageName());
            mActivity.startActivity(intent);
        } catch (Exception e) {
            XXLog.e(TAG, "no screen for " + url, e);
        }
        // Still true after a failure, so an unmatched dyd link is never handed to the WebView to
        // load.
        return true;
    }

    public void sendWechatFriends(ShareContent content) {
        // The session scene sends to a single chat; sendWechatTimeline uses the timeline scene
        // instead.
        sendWechat(content, SendMessageToWX.Req.WXSceneSession);
    }

    public void sendWechatTimeline(ShareContent content) {
        sendWechat(content, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void sendWechat(final ShareContent content, final int scene) {
        // The same key string both creates the API object and registers the app.
        String appKey = mActivity.getString(R.string.wechat_app_key);
        final IWXAPI api = WXAPIFactory.createWXAPI(mActivity, appKey);
        // When WeChat is not installed the user gets a toast and no image is loaded.
        if (!api.isWXAppInstalled()) {
            ToastUtil.showMessage(mActivity, R.string.tip_wx_not_install);
            return;
        }
        api.registerApp(appKey);
        // The request is built inside the callback because the image may arrive later from
        // ImageLoader; content and scene are final so the callback can use them.
        withImage(content, new OnImageReady() {
            @Override
            public void onImageReady(Bitmap image) {
                WXWebpageObject webpage = new WXWebpageObject();
                // A link without a url parameter leaves contentUrl null, and that null is passed
                // through unchanged.
                webpage.webpageUrl = content.contentUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = content.title;
                msg.description = content.weixinText;
                if (image != null) {
                    // Scales to 100x100 whatever the aspect ratio, so a 400x200 image is squashed;
                    // the true flag asks for filtering.
                    msg.setThumbImage(Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true));
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = transaction();
                req.message = msg;
                req.scene = scene;
                api.sendReq(req);
            }
        });
    }

    /**
     * The Weibo result comes back to MainActivity, which registered the app and handles the
     * response intent.
     */
    public void sendWeibo(final ShareContent content) {
        final IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(mActivity,
                mActivity.getString(R.string.sina_wibo_appkey));
        // When the Weibo app is missing the user gets the share-failed toast and no request is
        // sent.
        if (!api.isWeiboAppInstalled()) {
            ToastUtil.showMessage(mActivity, R.string.tip_share_2_weibo_failed);
            return;
        }
        api.registerApp();
        withImage(content, new OnImageReady() {
            @Override
            public void onImageReady(Bitmap image) {
                WeiboMultiMessage msg = new WeiboMultiMessage();
                TextObject text = new TextObject();
                // With a url, the text is content, a space, then the url, e.g. "Hi" and "u" give
                // "Hi u"; without one it is the content alone.
                text.text = content.contentUrl == null ? content.contentTxt
                        : content.contentTxt + " " + content.contentUrl;
                msg.textObject = text;
                if (image != null) {
                    ImageObject imageObject = new ImageObject();
                    // The bitmap is attached at full size, unlike the scaled WeChat thumbnail.
                    imageObject.setImageObject(image);
                    msg.imageObject = imageObject;
                }
                SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
                req.transaction = transaction();
                req.multiMessage = msg;
                api.sendRequest(mActivity, req);
            }
        });
    }

    private String transaction() {
        // Flag 2 at 123456 ms gives "share2_123456", so two shares differ as long as their times
        // differ.
        return "share" + mShareFlag + "_" + System.currentTimeMillis();
    }

    /**
     * Hands on the bitmap that comes with the content, else loads imageUrl. An image link that
     * cannot be loaded is announced on the event bus (the invite page shows a tip) and the content
     * goes out without an image.
     */
    private void withImage(final ShareContent content, final OnImageReady ready) {
        // A ready bitmap is used at once, and a blank imageUrl with no bitmap means no image
        // (null); in both cases the callback runs before this method returns.
        if (content.imageBitmap != null || StringUtil.isNullorBlank(content.imageUrl)) {
            ready.onImageReady(content.imageBitmap);
            return;
        }
        // The image loads asynchronously, so the share request goes out only after this method has
        // returned.
        ImageLoader.getInstance().loadImage(content.imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The loaded bitmap goes on at full size; each share path scales or attaches it
                // itself.
                ready.onImageReady(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                XXLog.w(TAG, "share image failed: " + imageUri);
                EventBusUtil.postEvent(new ShareImageInvalidEvent(imageUri));
                ready.onImageReady(null);
            }
        });
    }

    /**
     * Lets withImage hand the bitmap to either share path once it is known.
     */
    private interface OnImageReady {
        void onImageReady(Bitmap image);
    }

    /**
     * A page asked for login (API.Local.ACT_TO_LOGIN).
     */
    public interface OnLogStateAction {
        void onLogAction();
    }

    /**
     * 分享的内容
     */
    public static class ShareContent {
        /**
         * Used only as the WeChat message title; the Weibo text leaves it out.
         */
        public String title;
        /* 微信消息的描述 */
        public String weixinText;
        /* 微博的文字 */
        public String contentTxt;
        /**
         * Loaded only when imageBitmap is null and this value is not blank.
         */
        public String imageUrl;
        /* 已有的图片，有它时不再加载 imageUrl */
        public Bitmap imageBitmap;
        /* 分享的链接 */
        public String contentUrl;
        /* 分享目标：fenxiangweixin、fenxiangfriend、fenxiangsina */
        public String to;
    }

    /**
     * Posted when the share image link cannot be loaded.
     */
    public static class ShareImageInvalidEvent {
        /**
         * The image address that failed, so listeners can tell which share image was bad.
         */
        public final String imageUrl;

        public ShareImageInvalidEvent(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
