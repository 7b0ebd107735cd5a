/*
 * Collects app-wide constants: client identity values, response JSON keys and codes, order status
 * codes, wallet, pickup, payment and push type codes. A static initializer fills a map from each
 * order status code to a string resource ID. APPURL is read from a string resource through the
 * application context when the class loads, so that context must exist before any member of this
 * class is first used.
 */
package com.ralsatix.dyd.config;

import android.widget.RelativeLayout;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.DydApplication;

import java.util.HashMap;
import java.util.Map;

public class Configuration {

    /**
     * 是否显示简介页
     */
    public static final boolean SHOW_INTRO_PAGE = false;

    public static final String PLATFORM_FLAG = "android";

    /**
     * Not final, so it can be reassigned at runtime, and every later reader sees the new host.
     */
    public static String APPURL = DydApplication.getDydApplicationContext().getString(R.string.host);

    public static final String APPID = "Customer";

    public static final String APPSECRET = "YOUR_APP_SECRET";

    public static final String STATE = "android";

    public static final String VERSION = "3.0";

    /************************************************ 系统常量配置 *********************************************/
    /**
     * 设备类型:android-3
     */
    public static final String DEVICE_TYPE = "3";

    /**
     * 默认图片地址
     */
    public static final String IMAGEURL = "";

    public static final int LINESIZE = 10;

    /**
     * 短信发送渠道
     */
    public static final int RESEND_SMS_CHANNEL = 1;
    /**
     * SEND_SMS_CHANNEL is 0 for the first send and RESEND_SMS_CHANNEL is 1 for a resend; a request
     * sends one of them to pick the channel.
     */
    public static final int SEND_SMS_CHANNEL = 0;

    /************************************************ 订单状态 *********************************************/
    /**
     * 订单取消
     */
    public static final int TRADE_CANCEL = -100;

    /**
     * 待卖家受理
     */
    public static final int TRADE_WAIT_ACCEPT = 0;

    /**
     * 待买家付款
     */
    public static final int TRADE_WAIT_PAYMENT = 1;

    /**
     * 待卖家发货
     */
    public static final int TRADE_WAIT_SEND_GOODS = 100;

    /**
     * 待买家收货
     */
    public static final int TRADE_WAIT_RECEIVE_GOODS = 200;

    /**
     * 待买家评论
     */
    public static final int TRADE_WAIT_COMMENT = 350;

    /**
     * 订单完成
     */
    public static final int TRADE_FINISHED = 300;

    /**
     * 订单退款-赔款
     */
    public static final int TRADE_REFUND = -50;

    /************************************************ 服务器返回 *********************************************/
    /**
     * 相应string的key
     */
    public static final String RESP_MSG_KEY = "msg";
    /**
     * 响应data数据
     */
    public static final String RESP_DATA_KEY = "data";

    /**
     * 返回码key
     */
    public static final String RESP_CODE_KEY = "code";

    /**
     * 服务器请求响应值
     */
    public static final int RESP_CODE_OK = 1;
    /**
     * Compare a response's "code" field against these values: 1 means success and -120 a wrong
     * invite code.
     */
    public static final int RESP_INVITE_CODE_WRONG = -120;

    /**
     * 不使用余额
     */
    public static final int NOT_USE_WALLET = 0;
    /**
     * 使用余额
     */
    public static final int USE_WALLET = 1;

    /**
     * 不上门自取
     */
    public static final int NOT_SELF_PICK_UP = 0;
    /**
     * 上门自取
     */
    public static final int SELF_PICK_UP = 1;

    /************************************************ 付款方式 *********************************************/
    public static final int PAY_TYPE_COD = 0;
    /**
     * COD is 0, Alipay 1 and WeChat 2, so these ints must match the payment type values the server
     * expects.
     */
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WEIXIN = 2;

    /**
     * Final fixes only the reference; the HashMap itself stays mutable. Its values are resource
     * IDs, so resolve them with getString.
     */
    public static final Map<Integer, Integer> orderStatus = new HashMap<Integer, Integer>();
    public static final String MI_APP_ID = "YOUR_MI_APP_ID";
    public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";
    public static final int PUSH_TYPE_JPUSH = 1;
    public static final int PUSH_TYPE_BAIDU = 0;
    public static final int PUSH_TYPE_MI = 2;
    public static final int PUSH_TYPE_GE_TUI = 3;
    /**
     * The default is an alias for JPush's value 1, not a separate push type.
     */
    public static final int PUSH_TYPE_DEFAULT = PUSH_TYPE_JPUSH;

    static {
        // TRADE_CANCEL and TRADE_REFUND both map to trade_closed, so the text alone can't tell
        // them apart. A code not put here, such as 42, makes get return null.
        orderStatus.put(TRADE_CANCEL, R.string.trade_closed);
        orderStatus.put(TRADE_WAIT_ACCEPT, R.string.wait_seller_accept);
        orderStatus.put(TRADE_WAIT_PAYMENT, R.string.wait_buyer_pay);
        orderStatus.put(TRADE_WAIT_SEND_GOODS, R.string.wait_seller_send_goods);
        orderStatus.put(TRADE_WAIT_RECEIVE_GOODS, R.string.wait_buyer_confirm_goods);
        // TRADE_WAIT_COMMENT is 350, above TRADE_FINISHED at 300, so numeric order is not
        // lifecycle order and range checks on status would place it wrongly.
        orderStatus.put(TRADE_WAIT_COMMENT, R.string.trade_buyer_confirm);
        orderStatus.put(TRADE_FINISHED, R.string.trade_finished);
        orderStatus.put(TRADE_REFUND, R.string.trade_closed);
    }

    /**
     * A single shared instance, so any change made to it through one view affects every view that
     * uses it.
     */
    public static final RelativeLayout.LayoutParams RLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
}
