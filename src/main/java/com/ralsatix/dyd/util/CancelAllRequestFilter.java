package com.ralsatix.dyd.util;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Matches every request, so RequestQueue.cancelAll with it cancels all that are queued.
 */
public class CancelAllRequestFilter implements RequestQueue.RequestFilter {

    @Override
    public boolean apply(Request<?> request) {
        return true;
    }
}
