/*
 * Operations a loader offers; each takes a request with its URL and parameters plus the handler
 * that receives the result.
 */
package com.ralsatix.dyd.net.http;

public interface IHttpLoader {

    public void getHomeData(BaseRequest req, BaseHttpHandler handler);

    public void checkUpdate(BaseRequest req, BaseHttpHandler handler);

    public void getReceiveAddress(BaseRequest req, BaseHttpHandler handler);
}
