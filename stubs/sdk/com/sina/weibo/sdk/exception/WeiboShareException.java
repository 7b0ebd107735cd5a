// Stands in for Sina Weibo's share error (com.sina.weibo.sdk.exception.WeiboShareException),
// unchecked as Weibo's is. The stand-in never throws it.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends RuntimeException {
}
