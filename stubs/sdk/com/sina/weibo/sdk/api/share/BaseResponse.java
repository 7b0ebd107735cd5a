// Stands in for Sina Weibo's share response (com.sina.weibo.sdk.api.share.BaseResponse):
// errCode 0 ok, 1 cancelled, 2 failed.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
}
