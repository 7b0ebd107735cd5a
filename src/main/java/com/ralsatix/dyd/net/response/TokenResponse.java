/*
 * Holds the login answer: the member name, the token and the expiry text, each returned unchanged
 * by its getter.
 */
package com.ralsatix.dyd.net.response;

/**
 * 登录返回的令牌
 */
public class TokenResponse {
    /* 会员名称(手机号) */
    private String hymc;
    private String token;
    /* 过期时间 yyyy-MM-dd HH:mm:ss */
    private String expires;

    public String getHymc() {
        return hymc;
    }

    public String getToken() {
        return token;
    }

    public String getExpires() {
        return expires;
    }
}
