/*
 * Routes push traffic from Baidu, Xiaomi, JPush and Getui into the app. The init methods start one
 * service; the JPush, Xiaomi and Getui inits also stop the other two of those three. Bind and
 * registration callbacks pass the device id to updateDeviceType, which stores it in
 * DydApplication.sPushClientId and, when a member is logged in, posts it to the server with the
 * device's push type. Notification clicks and pass-through data carry a JSON payload to
 * handlPushActions, which opens the screen chosen by its ACT code. Baidu start-up is retried every
 * five seconds by a static Handler until handleBaiduPushBind cancels the retries.
 */
package com.ralsatix.dyd.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.activity.CashCouponActivity;
import com.ralsatix.dyd.activity.CommentListActivity;
import com.ralsatix.dyd.activity.HtmlPageLoaderActivity;
import com.ralsatix.dyd.activity.MessageCenterActivity;
import com.ralsatix.dyd.activity.MyBalanceActivity;
import com.ralsatix.dyd.activity.OrderDetailActivity;
import com.ralsatix.dyd.config.Configuration;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XXPushMessageHandler {
    private static final String TAG = XXPushMessageHandler.class.getSimpleName();
    /**
     * Used as both the request path and the Volley tag, so cancelAll in the bind handlers can drop
     * a queued device-id update before a newer one is sent.
     */
    private static final String USER_UPDATE_DEVICETYPE_API_PATH = "/User/UpdateDevicetype";
    private static final int MSG_INIT_BAIDU_PUSH = 1814;
    private static boolean sInit = false;
    /**
     * Counts Baidu retries made by the handler. Nothing in this class resets it, so later
     * initBaiduPush calls retry only while no client id is set.
     */
    private static int sTrialCount = 0;

    /**
     * ACT codes read from the push JSON. handlPushActions maps each one to a screen and ignores
     * any other value.
     */
    private static final int ACT_SHOW_MESSAGE_LIST = 0;
    private static final int ACT_SHOW_ORDER_STATE = 1;
    private static final int ACT_SHOW_COUPON_LIST = 2;
    private static final int ACT_SHOW_HTML_PAGE = 3;
    private static final int ACT_SHOW_BALANCE_INFO = 4;
    private static final int ACT_SHOW_EVALUATE_DETAIL = 5;

    /**
     * Created without a Looper argument, so it runs on the Looper of the thread that loads this
     * class. Every retry runs there.
     */
    private static Handler sBaiduPushInitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INIT_BAIDU_PUSH:
                    // Clears any duplicate so that at most one retry message stays queued.
                    removeMessages(MSG_INIT_BAIDU_PUSH);
                    XXLog.d(TAG, String.format("Init baidu push..count: %s", sTrialCount));
                    // retry until bound, at least three times
                    if (TextUtils.isEmpty(DydApplication.sPushClientId)
                            || sTrialCount <= 2) {
                        // Example: initBaiduPush at 0s, then retries at 5s, 10s and 15s with
                        // counts 0, 1 and 2. At 20s the count is 3, so a set client id ends the
                        // loop, while an empty one keeps it going every five seconds.
                        PushManager.startWork(
                                DydApplication.getDydApplicationContext(),
                                0,
                                "YOUR_BAIDU_PUSH_API_KEY");
                        sendEmptyMessageDelayed(MSG_INIT_BAIDU_PUSH, 5 * 1000);
                        sTrialCount += 1;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stops the pending Baidu retries and drops any queued update before reporting the new id. The
     * Xiaomi handler below leaves the retry Handler untouched.
     */
    public static void handleBaiduPushBind(Context context, String deviceId) {
        XXLog.d(TAG, String.format("deviceId: %s", deviceId));
        sBaiduPushInitHandler.removeMessages(MSG_INIT_BAIDU_PUSH);
        DydApplication.getRequestQueue().cancelAll(USER_UPDATE_DEVICETYPE_API_PATH);
        updateDeviceType(context, deviceId);
    }

    public static void handleMiPushBind(Context context, String deviceId) {
        XXLog.d(TAG, String.format("deviceId: %s", deviceId));
        DydApplication.getRequestQueue().cancelAll(USER_UPDATE_DEVICETYPE_API_PATH);
        updateDeviceType(context, deviceId);
    }

    /**
     * Logs the click, then acts on the custom content. The description becomes the title if the
     * payload opens an HTML page.
     */
    public static void handleBadiPushClicked(Context context, String title, String description, String customContentString) {
        String notifyString = "onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        XXLog.d(TAG, notifyString);
        handlPushActions(context, customContentString, description);
        logContent(context, notifyString);
    }

    public static void handleMIPushClicked(Context context, String title, String description, String customContentString) {
        String notifyString = "onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        XXLog.d(TAG, notifyString);
        handlPushActions(context, customContentString, description);
        logContent(context, notifyString);
    }

    /**
     * Dispatches a JPush broadcast by its action. Registration and connection changes report the
     * id, opened notifications run the payload, and the other actions are only logged.
     */
    public static void handlJPushMessage(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        XXLog.i(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // A new registration id is reported straight away. updateDeviceType also stores it as
            // the client id.
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            XXLog.i(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            //send the Registration Id to your server...
            updateDeviceType(context, regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            XXLog.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            XXLog.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            XXLog.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            XXLog.d(TAG, "[MyReceiver] 用户点击打开了通知");
            //open the activity we need here
            String customer_content = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String title = bundle.getString(JPushInterface.EXTRA_ALERT);
            // Only an opened notification with extra JSON is acted on. The alert text is used as
            // the page title.
            if (!TextUtils.isEmpty(customer_content)) {
                XXLog.d(TAG, "customer_content=" + customer_content + "---title=" + title);
                handlPushActions(context, customer_content, title);
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            XXLog.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            XXLog.i(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            String registrationID = JPushInterface.getRegistrationID(context.getApplicationContext());
            XXLog.i(TAG, "[MyReceiver]" + intent.getAction() + "\t registrationID:: " + registrationID);
            // Reports even when the id is null but the connection is up. In that case
            // updateDeviceType stores null and clears all shown notifications, because the id is
            // blank.
            if (registrationID != null || connected) {
                updateDeviceType(context, registrationID);
            }
        } else {
            XXLog.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }


    public static void handleGetuiPushMessage(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The integer "action" extra selects the branch. An action not listed below is ignored.
        XXLog.d(TAG, "getui action=" + bundle.getInt("action"));

        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                if (payload != null) {
                    // Decodes the payload with the platform default charset. An empty title is
                    // passed, so an HTML page opened from it has no title.
                    String data = new String(payload);
                    XXLog.d(TAG, "getuipush data:" + data);
                    handlPushActions(context, data, "");
                }

                break;


            case 10002:
                // 获取ClientID(CID)
                String deviceId = bundle.getString("clientid");
                com.dianyadian.lib.base.logger.XXLog.d(TAG, "deviceId: " + deviceId);
                // The client id takes the same path as the other vendors' ids.
                updateDeviceType(context, deviceId);
                break;

            default:
                break;
        }

    }

    /**
     * Parses the payload as a JSON object, reads the integer ACT and, for order, HTML and
     * evaluation screens, the string PARAMS. It then starts the matching activity. For example,
     * {"ACT":1,"PARAMS":"123"} opens OrderDetailActivity with orderNo "123". A missing key or bad
     * JSON throws JSONException, which is logged, and an empty payload does nothing.
     */
    private static void handlPushActions(Context context, String customContentString, String pageTitle) {
        XXLog.i("deviceId:", "customContentString:" + customContentString + ";pageTitle:" + pageTitle);
        if (!TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject customJson = new JSONObject(customContentString);
                int action = customJson.getInt("ACT");

                switch (action) {
                    case ACT_SHOW_MESSAGE_LIST: {
                        Intent actionIntent = new Intent(context, MessageCenterActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a receiver or
                        // application context, which is not an Activity.
                        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(actionIntent);
                    }
                    break;
                    case ACT_SHOW_ORDER_STATE: {
                        Intent actionIntent = new Intent(context, OrderDetailActivity.class);
                        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        actionIntent.putExtra("orderNo", customJson.getString("PARAMS"));

                        context.startActivity(actionIntent);
                    }
                    break;
                    case ACT_SHOW_COUPON_LIST: {
                        Intent actionIntent = new Intent(context, CashCouponActivity.class);
                        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(actionIntent);
                    }
                    break;
                    case ACT_SHOW_HTML_PAGE: {
                        Intent actionIntent = new Intent(context, HtmlPageLoaderActivity.class);
                        // PARAMS is passed as the page URL as received.
                        actionIntent.putExtra("url", customJson.getString("PARAMS"));
                        actionIntent.putExtra("title", pageTitle);
                        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(actionIntent);
                    }
                    break;
                    case ACT_SHOW_BALANCE_INFO: {
                        Intent actionIntent = new Intent(context, MyBalanceActivity.class);
                        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(actionIntent);
                    }
                    break;
                    case ACT_SHOW_EVALUATE_DETAIL: {
                        Intent actionIntent = new Intent(context, CommentListActivity.class);
                        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        actionIntent.putExtra("tid", customJson.getString("PARAMS"));
                        context.startActivity(actionIntent);
                    }
                    break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                XXLog.e(TAG, "push", e);
            }
        }
    }


    private static void logContent(Context context, String content) {
        XXLog.i(TAG, content);
    }

    /**
     * Builds a log string of every extra, one "key, value" line each.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id and the connection flag are read with their own typed getters,
            // int and boolean. Every other key is read as a String.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
            } else {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Stores the id before the login check, so it is kept even when no request is sent.
     */
    public static void updateDeviceType(Context context, final String deviceId) {
    	DydApplication.sPushClientId = deviceId;
    	
    	// With no logged-in member, the method returns here: no request is made and no
    	// notifications are cleared.
    	if (PreferenceUtil.getMemberInfo() == null) {
    		XXLog.w(TAG, "User IS NOT  LOGIN!! OMIT THIS REQUEST!!");
    		return;
    	}

        RequestQueue queue = DydApplication.getRequestQueue();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("serial", deviceId);
        // Sends the push vendor type next to the id, so the server knows which service the serial
        // belongs to.
        params.put("clientorigin", DeviceUtil.getDevicePushType());

        // The parameters pass through AuthUtil.convertAuth before sending. On success sInit is
        // set, and failures are only logged.
        CustomRequest request = new CustomRequest(USER_UPDATE_DEVICETYPE_API_PATH, AuthUtil.convertAuth(params), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                XXLog.i("deviceId:", response);
                sInit = true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                XXLog.e(TAG, "USER_UPDATE_DEVICETYPE_API_PATH", error);
            }
        });

        // The tag lets the bind handlers cancel this request if a newer id arrives while it is
        // queued.
        request.setTag(USER_UPDATE_DEVICETYPE_API_PATH);
        queue.add(request);

        // clear all exists messages if deviceId is null or blank.
        if (StringUtil.isNullorBlank(deviceId)) {
            // A null or blank id still goes to the server first. Shown notifications are then
            // cleared for the current push type.
            clearAllExistsMessages();
        }
    }

    /**
     * Clears shown notifications for the active vendor. Baidu clears them through the system
     * NotificationManager, JPush and Xiaomi through their own SDKs, and other types clear nothing.
     */
    private static void clearAllExistsMessages() {
        switch (DeviceUtil.getDevicePushType()) {

            case Configuration.PUSH_TYPE_BAIDU: {
                NotificationManager manager = (NotificationManager) DydApplication.getDydApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // cancelAll removes every notification this app has posted, not only the ones from
                // Baidu.
                manager.cancelAll();
                XXLog.d(TAG, "Clear BaiduPush Messages!!");
            }
            break;
            case Configuration.PUSH_TYPE_JPUSH:
                JPushInterface.clearAllNotifications(DydApplication.getDydApplicationContext());
                XXLog.d(TAG, "Clear JPush Messages!!");
                break;
            case Configuration.PUSH_TYPE_MI:

                XXLog.d(TAG, "Clear MiPush Messages!!");
                MiPushClient.clearNotification(DydApplication.getDydApplicationContext());
                break;
        }
    }

    /**
     * Removes any queued retry so the count-driven retry loop starts only once per call. Then it
     * starts Baidu push and schedules the first check five seconds later.
     */
    public static void initBaiduPush() {

        sBaiduPushInitHandler.removeMessages(MSG_INIT_BAIDU_PUSH);
        PushManager.startWork(DydApplication.getDydApplicationContext(),
                0, "YOUR_BAIDU_PUSH_API_KEY");

        sBaiduPushInitHandler.sendEmptyMessageDelayed(MSG_INIT_BAIDU_PUSH,
                5 * 1000);
    }

    /**
     * Initialises Getui and turns it on if it is off, then stops JPush and Xiaomi.
     */
    public static void initGetuiPush() {

        // 初始化个推push
        com.igexin.sdk.PushManager.getInstance().initialize(DydApplication.getDydApplicationContext());
        if (!com.igexin.sdk.PushManager.getInstance().isPushTurnedOn(DydApplication.getDydApplicationContext())) {
            com.igexin.sdk.PushManager.getInstance().turnOnPush(DydApplication.getDydApplicationContext());
        }

        // The stops run in order inside one try. If the first stop throws, the second is skipped
        // and the exception is only logged.
        try {

            stopJPUsh();

            stopMiPush();

        } catch (Exception e) {
            com.dianyadian.lib.base.logger.XXLog.e(TAG, "initGetuiPush stop other pushs", e);
        }
    }

    /**
     * Routes Xiaomi SDK logs to XXLog, checks the manifest and registers with the app id and key
     * from resources. Registration happens only in the main process. It then stops JPush and
     * Getui.
     */
    public static void initMiPush() {
        Context context = DydApplication.getDydApplicationContext();
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                XXLog.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                XXLog.d(TAG, content);
            }
        };
        Logger.setLogger(context, newLogger);

        MiPushClient.checkManifest(context);
        // Registering from a secondary process is skipped, so only one registration comes from the
        // main process.
        if (miPushShouldInit(context)) {
            MiPushClient.registerPush(context, context.getString(R.string.app_id_mi_push), context.getString(R.string.app_key_mi_push));
        }

        // stop the other push services.
        try {

            stopJPUsh();

            stopGetuiPush();

        } catch (Exception e) {
            com.dianyadian.lib.base.logger.XXLog.e(TAG, "initMiPush stop other pushs!!", e);
        }
    }


    /**
     * Returns true only if a running process has both this pid and a name equal to the package
     * name, which is the default name of the app's main process. A secondary process such as
     * "pkg:push" gives false.
     */
    private static boolean miPushShouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        boolean result = false;
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * If JPush already has a registration id, it is reported at once. Otherwise JPush is
     * initialised and resumed if stopped, and the id arrives later through ACTION_REGISTRATION_ID.
     * Getui and Xiaomi are then stopped.
     */
    public static void initJPush() {
        XXLog.i(TAG, "init PUSH_TYPE_JPUSH");
        JPushInterface.setDebugMode(false);
        String registrationID = JPushInterface.getRegistrationID(DydApplication.getDydApplicationContext());
        if (!StringUtil.isNullorBlank(registrationID)) {
        	DydApplication.sPushClientId = registrationID;
            XXLog.d(TAG, "deviceId: " + registrationID);
            //send the Registration Id to your server...
            updateDeviceType(DydApplication.getDydApplicationContext(), registrationID);
        } else {
            Context applicationContext = DydApplication.getDydApplicationContext();
            JPushInterface.init(applicationContext);
            boolean pushStopped = JPushInterface.isPushStopped(applicationContext);
            if (pushStopped) {
                JPushInterface.resumePush(applicationContext);
            }
        }

        XXLog.i(TAG, "init PUSH_TYPE_JPUSH");
        // stop the other push services.
        try {

            stopGetuiPush();

            stopMiPush();

        } catch (Exception e) {
            com.dianyadian.lib.base.logger.XXLog.e(TAG, "initJPush stop other push.", e);
        }
    }

    /**
     * Each stop helper turns off one vendor using the application context.
     */
    private static void stopMiPush() {
        MiPushClient.unregisterPush(DydApplication.getDydApplicationContext());
    }

    private static void stopJPUsh() {
        JPushInterface.stopPush(DydApplication.getDydApplicationContext());
    }

    private static void stopGetuiPush() {
        com.igexin.sdk.PushManager.getInstance().turnOffPush(DydApplication.getDydApplicationContext());
    }
}
