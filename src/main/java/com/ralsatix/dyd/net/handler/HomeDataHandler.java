/*
 * Handler for the home data request: it only tells BaseHttpHandler to parse the JSON body as
 * HomeDataResp and inherits all status reporting.
 */
package com.ralsatix.dyd.net.handler;

import com.ralsatix.dyd.net.http.BaseHttpHandler;
import com.ralsatix.dyd.net.http.HttpResponseListener;
import com.ralsatix.dyd.net.response.HomeDataResp;

public class HomeDataHandler extends BaseHttpHandler {

    public HomeDataHandler(HttpResponseListener listener, int tag) {
        super(listener, tag);
    }

    @Override
    public Class<?> getResponseClazz() {
        return HomeDataResp.class;
    }
}
