package com.ralsatix.dyd.util.loadblance;

import android.content.Context;
import android.os.Handler;

import com.ralsatix.dyd.DydApplication;

/**
 * Hands requests to refresh the cached API host to DydApplication.loadHostAction, on the main
 * thread and after the caller's own work (such as the request that failed) has finished.
 */
public class MsgUtil {

    private static Handler sHandler;

    /**
     * init forces a new host even while the cached one is still fresh.
     */
    public static synchronized void sendUpdateCacheHostMsg(Context context, final boolean init) {
        if (sHandler == null) {
            sHandler = new Handler(context.getMainLooper());
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                DydApplication.loadHostAction(init);
            }
        });
    }
}
