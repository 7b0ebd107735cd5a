package com.ralsatix.dyd.net.request;

import com.ralsatix.dyd.net.http.BaseRequest;

/**
 * 会员的收货地址列表请求（需登录，token 由 AuthUtil 加上）
 */
public class ReceiveAddrReq extends BaseRequest {

    private static final String RECEIVER_LIST_API = "/User/ReceiverList";

    /**
     * The path only: CustomRequest puts the cached host in front of it, and signs with it.
     */
    @Override
    public String getUrl() {
        return RECEIVER_LIST_API;
    }
}
