package com.ralsatix.dyd.util.loadblance;

import android.content.Context;
import android.os.Handler;

import com.ralsatix.dyd.DydApplication;

/**
 * Hands requests to refresh the cached API host to DydApplication.loadHostAction, on the main
 * thread and after the caller's own work (such as the request that failed) has finished.
 */
public class MsgUtil {

    /**
     * init forces a new host even while the cached one is still fresh.
     */
    public static void sendUpdateCacheHostMsg(Context context, final boolean init) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DydApplication.loadHostAction(init);
            }
        });
    }
}
