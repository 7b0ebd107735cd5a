/*
 * Owns a Volley request queue and sends BaseRequest objects as CustomRequest instances, with the
 * given handler receiving both success and error callbacks. Connectivity is checked first:
 * offline, the handler gets its network-error callback and nothing is queued. Online, onStart
 * fires before the request is added to the queue.
 */
package com.ralsatix.dyd.net.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.NetworkTypeUtil;
import com.ralsatix.dyd.util.XXLog;

public class BaseHttpLoader {
    protected final String TAG = this.getClass().getSimpleName();
    private RequestQueue mReqQueue;
    private Context mContext;

    protected BaseHttpLoader(Context context) {
        mContext = context;
        // Each loader instance creates its own queue from the context passed in.
        mReqQueue = Volley.newRequestQueue(context);
    }

    public RequestQueue getReqQueue() {
        return mReqQueue;
    }

    protected void setPostRequest(BaseRequest req, BaseHttpHandler handler) {
        XXLog.d(TAG, "request url---> " + req.getUrl());
        if (!NetworkTypeUtil.isNetworkConnected(mContext)) { // 没有网络

            handler.onNetWorkErrorResponse();
        } else {
            handler.onStart();
            // Parameters go through AuthUtil.convertAuth before sending, and the handler is passed
            // as both the response and the error listener.
            Request<String> stringRequest = new CustomRequest(req.getUrl(),
                    AuthUtil.convertAuth(req.getParams()), handler, handler);

            mReqQueue.add(stringRequest);
        }
    }

}
