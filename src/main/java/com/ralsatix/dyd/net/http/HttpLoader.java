/*
 * Process-wide loader whose API methods pass a prepared request and its handler to
 * BaseHttpLoader's shared send logic. The context from the first getInstance call creates the
 * Volley queue, and contexts passed later are ignored.
 */
package com.ralsatix.dyd.net.http;

import android.content.Context;

public class HttpLoader extends BaseHttpLoader implements IHttpLoader {
    private static HttpLoader instance;

    private HttpLoader(Context context) {
        super(context);
    }

    public static HttpLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpLoader.class) {
                if (instance == null) {
                    instance = new HttpLoader(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void getHomeData(BaseRequest req, BaseHttpHandler handler) {
        setPostRequest(req, handler);
    }

    @Override
    public void checkUpdate(BaseRequest req, BaseHttpHandler handler) {
    }

    @Override
    public void getReceiveAddress(BaseRequest req, BaseHttpHandler handler) {
        setPostRequest(req, handler);
    }
}
