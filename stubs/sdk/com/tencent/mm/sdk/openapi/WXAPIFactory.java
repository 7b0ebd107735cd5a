// Stands in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). There is no WeChat and
// no network: the API says WeChat is installed, and a PayReq sent with sendReq is answered, on the
// main looper, with a PayResp to the handler last given to handleIntent (where WeChat's answer
// would arrive): errCode -2, cancelled by the user, so nothing is ever paid. Only test code may
// set sPaidForTest, to have it answer 0 (paid). Any other request (a share) is not sent: sendReq
// answers false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    /** For tests only: answer payments as paid. */
    public static volatile boolean sPaidForTest = false;

    private static final int ERR_USER_CANCEL = -2;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private IWXAPIEventHandler mHandler;

            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            /** No intent ever carries a WeChat answer here; the handler is kept for sendReq's. */
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                mHandler = handler;
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                final IWXAPIEventHandler handler = mHandler;
                if (!(req instanceof PayReq) || handler == null) {
                    return false;
                }
                final PayResp resp = new PayResp();
                resp.errCode = sPaidForTest ? 0 : ERR_USER_CANCEL;
                new Handler(Looper.getMainLooper()).post(() -> handler.onResp(resp));
                return true;
            }
        };
    }
}
