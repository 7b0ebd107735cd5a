/*
 * Groups the app's string constants into nested interfaces: cache key names, keys for passing data
 * between screens, local deep-link patterns and intent actions, and server endpoint paths.
 * Interface fields are implicitly public static final, so every value here is a compile-time
 * constant. Server paths start with a slash and carry no host, so a caller must prefix a base
 * address before requesting them.
 */
package com.ralsatix.dyd.config;

public interface API {

    /**
     * These values name stored entries, so changing one means data saved under the old name can no
     * longer be found by it.
     */
    interface CacheKey {
        /**
         * 每次保存手机号，缓存中增加该key，KEY的值为手机号码，在注册成功后，移除该KEY
         */
        String KEY_OBTAIN_AUDIO_TEL = "ValidateCodeDisplayPhone";
        String SHOW_REDEEM_FUNCTION = "ShowRedeemFunction";

        String KEY_INVITING_PAGE = "Invitecallback";
        String KEY_INVITED_PAGES = "Invitecallbackforfriends";
        String CUSTOMER_QQ = "customerQQ";
    }

    /**
     * Keys for handing values between components; each value must stay unique within the
     * interface, or two payloads would overwrite each other.
     */
    interface DataKey {
        /**
         * 缓存的key的list
         */
        String KEY_CACHE_KEY_LIST = "key_cache_key_list";

        String KEY_CART_GOODS = "key_cart_goods";

        String KEY_ORDER_MODEL = "key_order_model";

        String KEY_SHOP_MODEL = "key_shop_model";

        String KEY_SHOP_GOODS = "key_shop_goods";

        String KEY_COUPON_LIST = "key_coupon_list";
        String KEY_SHOP_INFO = "key_shop_infromation";

        String KEY_UPDATE_SELF = "key_update_self";

        /**
         * 是否是点亮活动商品
         */
        String KEY_IS_PRE_ORDER = "key_is_pre_order";

        String KEY_CATALOG_MODEL = "key_catalog_model";
        String KEY_CATALOG_BASE = "key_catalog_base";
        String KEY_CHANGE_LOCATION = "key_change_location";

    }

    interface Local {

        String KEY_LOCAL_API = "api";

        /**
         * html5 点击跳转本地
         */
        String ACTION_CATEGORY = "com.ralsatix.dyd.config.HTML5";
        /**
         * html5  调取本地的Activity
         */
        String ACTION_ACTIVITY = "com.ralsatix.dyd.config.ACTION_ACTIVITY";

        /**商品列表*/
        String ACT_FMT_GOODS_LIST = "dyd://native-app/goodslist/%s/%s";
        /**商品详情*/
        String ACT_FMT_ITEM_DETAIL = "dyd://native-app/goodsdetails/%s/%s/%s";
        /**商品详情(从点亮跳转过去的,详情回退按钮返回点亮列表)*/
        String ACT_FMT_ITEM_DETAIL_RETURN_2_LIST = "dyd://native-app/goodsdetails-returnlist/%s/%s/%s";

        /**点亮列表*/
        String ACT_FMT_PRESALE_LIST = "dyd://native-app/presalelist/%s/";
        /**点亮商品详情*/
        String ACT_FMT_PRESALE_DETAIL = "dyd://native-app/presalelist/%s/%s/";
        /**直供合作商列表 */
        String ACT_FMT_DIRECT_LIST = "dyd://native-app/direct/%s/";
        /**直供合作商详情 */
        String ACT_FMT_DIRECT_DETAIL = "dyd://native-app/ddeteail/%s/%s/";
        String ACT_TO_LOGIN = "dyd://native-app/login";

        /**
         * PKG_NEWER equals the package that UpgradeContentProvider hard-codes to build its
         * authority, so the two must change together.
         */
        String KEY_PKG_NEWER = "key_pkg_newer";
        String PKG_NEWER = "com.dianyadian.consumer";
        String PKG_OLDER = "com.brivevel.dyd.shz.activity";

    }

    /**
     * Each path here begins with "/", so it appends directly to a base address that has no
     * trailing slash.
     */
    interface Server {

        /* 系统配置信息接口(SystemSetInfo) */
        String SYSTEM_SETTING = "/Common/FGetSystemConfig";
        String GETAREACODE = "/Common/GetAreaCode";

        /**
         * Each entry is scheme, host and optional port with no trailing slash. Appending a path
         * such as HOME_DATA therefore gives a full URL with exactly one slash between them.
         */
        String[] IP_ARRAY = {"http://192.168.17.201:8003",
                             "http://192.168.17.215:8303",
                             "http://192.168.17.205:8003",
                             "http://192.168.17.223:80",
                             "http://192.168.17.59:80",
                             "http://api.example",
        };

        String GET_SHOP_DETAIL = "/Shop/GetShopDetails";
        String API_GET_ALL_CATALOG2_2 = "/Goods/ListVersionTwoPointTwo";

        /**
         * Both constants hold the same path, so the initial goods load and the by-catalog load hit
         * one endpoint and differ only in the parameters the caller sends.
         */
        String API_GET_GOODS_INIT = "/Goods/ManyCategoryGoodList";
        String API_GET_GOODS_BY_CATALOGs = "/Goods/ManyCategoryGoodList";

        /**
         * 查询指定sptm商品详情地址
         */
        public static final String SEARCH_GOOD_DETAIL_API = "/Goods/SearchShopGoodsForSptm";
        /**
         * 查询预售商品详情
         */
        public static final String SEARCH_ADVANCE_SELL_GOOD_DETAIL_API = "/Goods/DetailPreSaleGood";

        /**
         * 直供商品列表
         */
        String API_GET_DIRECT_SUPPLY_GOODS = "/Goods/ListDirectSupplyGoods";
        /**
         * 直供商品详情
         */
        String API_GET_DIRECT_GOODS_DETAIL = "/Goods/DirectSupplyGoodsDetail";
        /**
         * 统计
         */
        String PERFORMANCE_MULTIPLEREQUEST = "/Performance/MultipleRequest";
        /**
         * 判断用户并获取邀新相关信息(新人)
         */
        String AMOUNTINFO_API_PATH = "/Common/FGetUserAmountInfo";

        String SUBMIT_ORDER_DETAIL_API = "/Order/FSubmitOrderDetails";
        String API_IS_NEW_USER = "/Common/FJudgeUserIsNew";
        String HOME_DATA = "/Home/AppHome";
        String Home_GetAppAdvert = "/Home/GetAppAdvert";
        String SHOP_SHOPVISITLOG = "/Shop/ShopVisitLog";

        String API_CHECK_WECHAT_ORDER_PAYMENT_STATUS = "/Order/CheckWeChatOrderPaymentStatus";
    }
}
