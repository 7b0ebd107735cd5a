/*
 * Receives the Volley outcome of one request and reports it to an HttpResponseListener as a
 * numeric status, a payload and the caller's tag. Status 0 marks the start and 1 carries the
 * parsed data on success. Status 2 carries a message when the server reports failure or Volley
 * reports an error, and 3 when the body cannot be handled. Status 4 means no network was available
 * before sending. Subclasses choose the class the JSON body is parsed into, and messages come from
 * the application context's string resources.
 */
package com.ralsatix.dyd.net.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dianyadian.consumer.R;
import com.google.gson.Gson;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.util.PublicUtil;
import com.ralsatix.dyd.util.XXLog;

public abstract class BaseHttpHandler implements Response.Listener<String>,
        Response.ErrorListener {

    private static final String TAG = "BaseHttpHandler";
    /**
     * Echoed back unchanged on every callback so one listener can tell several requests apart.
     */
    protected int mTag;
    protected HttpResponseListener mListener;
    private Context mContext;
    private Gson gson = new Gson();

    public BaseHttpHandler(HttpResponseListener listener, int tag) {
        super();
        this.mListener = listener;
        this.mTag = tag;
        mContext = DydApplication.getDydApplicationContext();
    }

    protected void onStart() {
        if (mListener != null) {
            mListener.onResponse(0, null,
                    mTag);
        }
    }

    @Override
    public void onResponse(String response) {
        XXLog.d(TAG, TAG + "  onResponse---->" + response);

        if (mListener != null) {
            try {
                // The cast needs getResponseClazz to return a BaseResponse subtype. Gson returns
                // null for an empty body, so an empty or mismatched body ends in the catch block
                // with status 3.
                BaseResponse resp = (BaseResponse) gson.fromJson(response,
                        this.getResponseClazz());
                if (resp.isSuccess()) {
                    mListener.onResponse(
                            1,
                            resp.getData(), mTag);
                } else {
                    mListener.onResponse(2,
                            resp.getMsg(), mTag);
                }
            } catch (Exception e) {
                if (mListener != null) {
                    // An exception thrown by the listener's own status 1 or 2 callback is also
                    // caught here, so that listener then receives a second callback with status 3.
                    mListener.onResponse(3,
                            mContext.getResources().getString(
                                    R.string.tip_server_invalidate_data), mTag);
                }

                if (e != null) {
                    XXLog.e(TAG, e.getMessage());
                }

            }
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error != null)
            XXLog.d(TAG, TAG + "  onErrorResponse---->" + error.getMessage());

        if (mListener != null) {
            String msg = "";
            if (error instanceof AuthFailureError) {
                // no message for authentication failures
            } else if (error instanceof NoConnectionError) {
                // checked before NetworkError, which it extends
                msg += mContext.getResources().getString(
                        R.string.tip_net_error);
            } else if (error instanceof NetworkError) {
                // Network errors other than a missing connection share the busy message with
                // timeouts.
                msg += mContext.getResources().getString(
                        R.string.tip_server_on_busy);
            } else if (error instanceof ParseError) {
                msg += mContext.getResources().getString(
                        R.string.tip_server_invalidate_data);
            } else if (error instanceof TimeoutError) {
                msg += mContext.getResources().getString(
                        R.string.tip_server_on_busy);
            }

            // Other error types, such as ServerError, leave the message empty. The raw Volley
            // message is appended only when PublicUtil.isTestApp returns true.
            mListener.onResponse(2, msg
                    + (PublicUtil.isTestApp(mContext) ? error.getMessage() : ""), mTag);
        }

    }

    /**
     * Called by the loader instead of sending when there is no connection; onStart is not called
     * in that case.
     */
    public void onNetWorkErrorResponse() {
        if (mListener != null) {
            mListener.onResponse(
                    4,
                    DydApplication.getDydApplicationContext().getResources()
                            .getString(R.string.tip_net_error), mTag);
        }
    }

    /**
     * The returned class must extend BaseResponse, because onResponse casts the parsed object to
     * it.
     */
    public abstract Class<?> getResponseClazz();
}
