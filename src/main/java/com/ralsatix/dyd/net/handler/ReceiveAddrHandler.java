package com.ralsatix.dyd.net.handler;

import com.ralsatix.dyd.net.http.BaseHttpHandler;
import com.ralsatix.dyd.net.http.HttpResponseListener;
import com.ralsatix.dyd.net.response.ReceiveAddrListResponse;

/**
 * Decodes the receive-address list into ReceiveAddrListResponse; on success the listener gets
 * the List of ReceiveAddrResponse.
 */
public class ReceiveAddrHandler extends BaseHttpHandler {

    public ReceiveAddrHandler(HttpResponseListener listener, int tag) {
        super(listener, tag);
    }

    @Override
    public Class<?> getResponseClazz() {
        return ReceiveAddrListResponse.class;
    }
}
