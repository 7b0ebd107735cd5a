/*
 * Turns server result codes from ErrCode into app-wide reactions. A caller-supplied CodeHandler
 * gets the first chance at each code. Only codes it declines reach the shared switch, which posts
 * cart, cache or home-refresh events, clears the stored member, opens login, shows the server
 * message or closes every activity. handleErrResponse is a simpler path that only toasts the
 * message from a response.
 */
package com.ralsatix.dyd.error;

import android.app.Activity;
import android.content.Context;

import com.dianyadian.lib.base.activity.ActivityManager;
import com.dianyadian.lib.base.logger.XXLog;
import com.google.gson.JsonObject;
import com.ralsatix.dyd.events.ClearAppCartEvent;
import com.ralsatix.dyd.events.ClearAppImageCacheEvent;
import com.ralsatix.dyd.events.ClearAppWebCacheEvent;
import com.ralsatix.dyd.events.RefreshHomeEvent;
import com.ralsatix.dyd.util.EventBusUtil;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.LoginUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;

public class ServiceErrCodeHandler {
    /**
     * Implemented by screens; return true when the code is fully handled so the common switch is
     * skipped, or false to let it run.
     */
    public interface CodeHandler {
        boolean handlerServerCode(int code, JsonObject data, String api);
    }

    /**
     * Always returns true after toasting the message that JsonUtil.getMsg extracts from data.
     */
    public static boolean handleErrResponse(Context context, JsonObject data) {
        JsonUtil.getCode(data);
        String msg = JsonUtil.getMsg(data);
        ToastUtil.showMessage(context, msg);
        return true;
    }

    public static void onHandleServerCode(Activity act, CodeHandler handler, int code, JsonObject data,
                                          String api) {
        // The tag is the concrete Activity's simple class name, so logs show which screen got the
        // code; act must be non-null or this line throws.
        String TAG = act.getClass().getSimpleName();
        if (!handler.handlerServerCode(code, data, api)) {
            //common code handler
            String msg = "";
            try {
                msg = JsonUtil.getMsg(data);
            } catch (Exception e) {
                XXLog.e(TAG, "JsonUtil.getMsg", e);
            }
            switch (code) {
                case ErrCode.ERR_SERVER_CLEAR_CART:
                    EventBusUtil.postEvent(new ClearAppCartEvent());
                    break;
                case ErrCode.ERR_SERVER_CLEAR_IMAGE_CACHE:
                    EventBusUtil.postEvent(new ClearAppImageCacheEvent());
                    break;
                case ErrCode.ERR_SERVER_CLEAR_WEB_CACHE:
                    EventBusUtil.postEvent(new ClearAppWebCacheEvent());
                    break;
                // An old-version code is accepted here and does nothing; it is not reported as
                // unsupported the way the default case is.
                case ErrCode.ERR_SERVER_VERSION_OLD:
                    break;
                case ErrCode.ERR_SERVER_INVALIDATE_SIGNATURE:
                    ToastUtil.showMessage(act, msg);
                    XXLog.e(TAG, api + "->" + msg);
                    break;
                // -904 only drops the saved member info, while -905 also sends the user to the
                // login screen.
                case ErrCode.ERR_SERVER_REMOVE_LOGIN:
                    PreferenceUtil.saveMemberInfo(null);
                    break;
                case ErrCode.ERR_SERVER_RELOGIN:
                    PreferenceUtil.saveMemberInfo(null);
                    LoginUtil.gotoLogin(act);
                    break;
                // -1 and -901 share one branch that just shows the server message.
                case ErrCode.ERR_SERVER_COMMON_FAILED:
                case ErrCode.ERR_SERVER_SHOW_TOAST:
                    ToastUtil.showMessage(act, msg);
                    break;
                case ErrCode.ERR_SERVER_EXIT:
                    ActivityManager.getInstance().finishAllActivities();
                    break;
                case ErrCode.ERR_SERVER_REFRESH_HOME_PAGE:
                    EventBusUtil.postEvent(new RefreshHomeEvent());
                    break;
                // Any other code, such as -101 or even ERR_SERVER_SUCCESS, is logged and reported.
                // For example, code -101 for api X gives "code -101 for API X is not support
                // now!".
                default:
                    XXLog.e(TAG, api + "->" + msg);
                    StatisticsUtil.reportError(act, String.format("code %s for API %s is not support now!",
                            code, api));
            }
        }
    }
}
