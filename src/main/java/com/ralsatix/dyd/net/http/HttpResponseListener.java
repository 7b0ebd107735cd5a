package com.ralsatix.dyd.net.http;

/**
 * Hears the stages of a request sent through BaseHttpLoader. status: 0 started, 1 success (data
 * is the response's data), 2 failure (data is the message), 3 unreadable reply, 4 no network
 * (data is the message). tag is the one the handler was made with.
 */
public interface HttpResponseListener {

    void onResponse(int status, Object data, int tag);
}
