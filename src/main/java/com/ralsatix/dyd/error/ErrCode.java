package com.ralsatix.dyd.error;

/**
 * Server codes and location codes share one int space and reuse values, so a code only has meaning
 * within its own group. For example, -1 means both common failure and location forbidden.
 */
public interface ErrCode {
    /**
     * 后台返回代码
     */
    int ERR_SERVER_SUCCESS = 1;//ok

    int ERR_SERVER_COMMON_FAILED = -1;//通用失败

    int ERR_SERVER_SOLD_OUT = -101;//商品已售罄！

    int ERR_SERVER_BUY_COUNT = -102;//属性“BuyNumber”必须在“”和“”之间。

    int ERR_SERVER_GOODS_IN_SHOP = -103;//商品不属于该商家

    int ERR_SERVER_NO_NEW_USER = -104;//您不是首单用户

    int ERR_SERVER_OUT_OF_LIMIT = -105;//超过限定数量

    int ERR_SERVER_INTERVAL_TOO_SHORT = -3;//提交间隔过短

    int ERR_SERVER_TIME_OUT = -4;

    int ERR_MISS_PARAMETERS = -5;

    int ERR_SERVER_INVALIDATE_SIGNATURE = -6;//签名验证错误：1.缺少参数 2.参数类型 3.签名值错误

    int ERR_SERVER_SHOW_TOAST = -901;// 后台提示错误，无需特殊处理

    int ERR_SERVER_SHOW_CONFIRM_DIALOG = -902;// 后台提示错误，无需特殊处理

    int ERR_SERVER_VERSION_OLD = -903;// 版本太老，请升级

    int ERR_SERVER_REMOVE_LOGIN = -904;//your token is unavailable

    int ERR_SERVER_RELOGIN = -905;//need login again

    int ERR_SERVER_EXIT = -906;//exit app

    int ERR_SERVER_CLEAR_CART = -907;//clear shopping cart

    int ERR_SERVER_CLEAR_IMAGE_CACHE = -908;//clear image cache

    int ERR_SERVER_CLEAR_WEB_CACHE = -909;//clear web cache

    int ERR_SERVER_REFRESH_HOME_PAGE = -910;//refresh home page


    /**
     * Location相关错误码
     */
    int ERR_LOCATION_COM = 0;//location success

    /**
     * Same value as ERR_SERVER_COMMON_FAILED, so a switch over server codes cannot tell the two
     * apart.
     */
    int ERR_LOCATION_FORBITTEN = -1;//location is forbitten

    int ERR_LOCATION_GEO_EMPTY = -2;//location success but the geo is empty


}
