package com.ralsatix.dyd.util.download;

/**
 * Callbacks of a FinalHttp request, all made on the main thread: onStart first, then onLoading
 * while data arrives, then either onSuccess or onFailure. Override the ones needed.
 */
public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    /**
     * current of count bytes are done; count is always above 0.
     */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /**
     * errorNo is the HTTP status when the server refused the request (e.g. 416 when a resumed
     * file is already complete), 0 when there was no answer.
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
