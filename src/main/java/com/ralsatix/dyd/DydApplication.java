/*
 * Holds app-wide state for the consumer app as static fields and helpers on the Application
 * object. onCreate stores the context and sets up preferences, the image loader, the error handler
 * and the event bus. Server-supplied settings are read through searchConfigByKey, and each getter
 * turns a missing or unparsable value into a default. Network calls share one lazily built Volley
 * queue: loadHostAction asks the balancing endpoint for a host and stores it in preferences, and
 * loadSplashAd fetches the launch advert and posts it as an event. Per-shop carts live in an
 * in-memory map that expires after a server-configured lifetime, and the event handlers prune or
 * clear them after orders.
 */
package com.ralsatix.dyd;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.frontia.FrontiaApplication;
import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.config.BaseLibConfig;
import com.dianyadian.lib.base.logger.XXLog;
import com.dianyadian.lib.base.utils.ContextProvider;
import com.dianyadian.lib.base.utils.ObjectUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.applicationclass.ServerConfig;
import com.ralsatix.dyd.applicationclass.ShopGoods;
import com.ralsatix.dyd.applicationclass.SplashAd;
import com.ralsatix.dyd.applicationclass.XXLocation;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.error.ErrorHandler;
import com.ralsatix.dyd.events.ClearAppCartEvent;
import com.ralsatix.dyd.events.ClearAppImageCacheEvent;
import com.ralsatix.dyd.events.ClearAppWebCacheEvent;
import com.ralsatix.dyd.events.CreateCommonOrderSuccessEvent;
import com.ralsatix.dyd.events.CreatePreOrderSuccessEvent;
import com.ralsatix.dyd.events.RefreshHomeEvent;
import com.ralsatix.dyd.events.SplashAdLoadedEvent;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.DeviceInfo;
import com.ralsatix.dyd.util.DeviceUtil;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.PublicUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.filter.CommonGoodsFilter;
import com.ralsatix.dyd.util.filter.PreSaleGoodsFilter;
import com.ralsatix.dyd.util.filter.ShopCartFilter;
import com.ralsatix.dyd.util.loadblance.HostItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Every member except the lifecycle overrides, the event handlers and clearCacheByFilter is
 * static, so other code reaches them without an instance; the instance receives the lifecycle
 * calls and bus events.
 */
public class DydApplication extends FrontiaApplication {

    /**
     * Location sent in the host-balancing request; while it is null, loadHostAction returns
     * without asking the server.
     */
    public static XXLocation sAppLogicLocation = null;
    public static String sMobileDeviceCityCode = "";
    public static String cust_service_phone = null;
    public static String sPushClientId = null;
    /**
     * Server settings as key/value rows; searchConfigByKey returns the first row whose f_key
     * matches, so with duplicate keys the earlier row wins.
     */
    public static List<ServerConfig> sConfigs = new ArrayList<>();
    /* use to prevent multi load host in on time */
    public static volatile boolean mIsLoading = false;

    public static boolean sIsRemoteLocation;
    /**
     * Endpoint path for the host-balancing call made by loadHostAction.
     */
    private static final String API_UPDATE_HOST = "/Performance/RedirectHost";
    private static final String TAG = "DydApplication";

    /**
     * Backing map for cache and getCachedValue; since it is private and nothing in this class
     * removes or expires entries, they stay for the life of the process.
     */
    private final static Map<String, Object> sShortCachedData = new LinkedHashMap<>();
    /**
     * One hour, 3,600,000 ms; getCachedCartValidateLifeTime never returns less than this.
     */
    private final static long S_CACHE_VALIDATE_DURATIONS = TimeUnit.HOURS.toMillis(1);

    /**
     * One cart per shop, keyed by the shop's account id; getCachedCartInMemory creates entries on
     * demand and empties expired ones.
     */
    private static Map<String, CacheCartEntry> sCartInfoCache = new LinkedHashMap<>();
    /**
     * Lets loadSplashAd skip adding a second request while one is in flight; both request
     * callbacks reset it.
     */
    private static boolean sIsLoadingSplashAd = false;
    /**
     * Last server time received, with -1 meaning none yet.
     */
    private static long sLastServerTime = -1;
    /**
     * Local clock reading taken when sLastServerTime last changed; getLocalTimeClock adds the
     * local time elapsed since then.
     */
    private static long sLastLocalResponseTime = -1;
    public static boolean sMainActivityOn = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: the static getters and request callbacks fetch the context through
        // getDydApplicationContext, which returns null until this runs.
        sContext = this;
        // Preferences are read by getDeviceInfo, loadHostAction and the event handlers, so they
        // are set up before the bus registration lets any handler run.
        PreferenceUtil.initContext(this);
        initImageLoader(getApplicationContext());

        //初始化百度demo
        FrontiaApplication.initFrontiaApplication(this);
        initErrorHandler();
        // Registers the onEvent handlers below: EventBus runs the cart ones on the main thread,
        // where the carts are read and changed, and the others off it.
        EventBus.getDefault().register(this);
        BaseLibConfig.init(this, false);
        ContextProvider.init(this);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Pairs with the register call in onCreate so this instance stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
        // 100 MB, that is 104,857,600 bytes, for the disk image cache.
        int diskCashSize = 100 * 1024 * 1024;

        // Loader threads run at NORM_PRIORITY - 2, which is 3, below the UI thread; LIFO order
        // loads the most recently requested image first; disk files are named by the MD5 of the
        // image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCacheSizePercentage(50)
                .diskCacheSize(diskCashSize)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache())
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        // Turns off the image library's own log output.
        L.writeLogs(false);
    }

    private static Context sContext;

    public static Context getDydApplicationContext() {
        // Null until onCreate has run.
        return sContext;
    }

    private void initErrorHandler() {
        ErrorHandler errorHandler = ErrorHandler.getInstance();
        errorHandler.init(this);
    }


    /**
     * Reads MapUser as an integer: 0 when the row is missing, and also 0 when its value does not
     * parse, for example "abc", in which case the failure is logged and reported.
     */
    public static int getServerMapUser() {
        ServerConfig serverConfig = searchConfigByKey("MapUser");
        int mapType = 0;
        if (serverConfig != null) {
            String value = serverConfig.f_value;
            try {
                mapType = Integer.valueOf(value);
            } catch (Exception ex) {
                XXLog.e("getServerMapUser", "NumberFormatException", ex);
                StatisticsUtil.reportError(getDydApplicationContext(), ex);
            }
        }
        return mapType;
    }

    private static final String KEY_OBTAIN_AUDIO_TEL = "ValidateCodeDisplayPhone";

    /**
     * Like the other string getters here, this returns the raw value, or an empty string when the
     * key is absent, so callers must treat "" as not configured.
     */
    public static String getServerAudioPhone() {
        ServerConfig serverConfig = searchConfigByKey(KEY_OBTAIN_AUDIO_TEL);
        return serverConfig == null ? "" : serverConfig.f_value;
    }

    private static final String KEY_AGREEMENT_PAGE = "RegisterHelpUrl";

    public static String getAgreementPage() {
        ServerConfig serverConfig = searchConfigByKey(KEY_AGREEMENT_PAGE);
        return serverConfig == null ? "" : serverConfig.f_value;
    }


    private static final String KEY_INVITED_PAGES = "Invitecallbackforfriends";

    public static String getInvitedPage() {
        ServerConfig serverConfig = searchConfigByKey(KEY_INVITED_PAGES);
        return serverConfig == null ? "" : serverConfig.f_value;
    }

    private static final String KEY_INVITING_PAGE = "Invitecallback";

    public static String getInvitingPage() {
        ServerConfig serverConfig = searchConfigByKey(KEY_INVITING_PAGE);
        return serverConfig == null ? "" : serverConfig.f_value;
    }

    private static final String KEY_CUST_SERVICE_PHONE = "customerPhone";
    private static final String KEY_CUST_SERVICE_QQ = "customerQQ";

    public static String getCustomerServicePhone() {
        ServerConfig serverConfig = searchConfigByKey(KEY_CUST_SERVICE_PHONE);
        return serverConfig == null ? "" : serverConfig.f_value;
    }

    public static String getCustomerServiceQQ() {
        ServerConfig serverConfig = searchConfigByKey(KEY_CUST_SERVICE_QQ);
        return serverConfig == null ? "" : serverConfig.f_value;
    }

    private static final String KEY_CUST_SERVICE_WEIXIN = "customerWX";

    public static String getCustomerServiceWeiChat() {
        ServerConfig serverConfig = searchConfigByKey(KEY_CUST_SERVICE_WEIXIN);
        return serverConfig == null ? "" : serverConfig.f_value;
    }

    private static final String KEY_ORDER_EXPIRE_TIME = "ArefundTotalTimes";

    public static String getPayExpireTime() {
        ServerConfig serverConfig = searchConfigByKey(KEY_ORDER_EXPIRE_TIME);
        // Unlike the other string getters, this falls back to a bundled string resource instead of
        // an empty string.
        return serverConfig == null ? sContext.getString(R.string.defalut_order_expire_time) : serverConfig.f_value;
    }

    private static final String KEY_SEND_COUPON = "RedEnvelopesSwitch";

    /**
     * Returns 0 unless the row exists and parses as an integer; a value of "1" returns 1.
     */
    public static int getSendCouponSwitch() {
        ServerConfig serverConfig = searchConfigByKey(KEY_SEND_COUPON);
        int switchOn = 0;
        if (serverConfig != null) {
            try {
                switchOn = Integer.parseInt(serverConfig.f_value);
            } catch (Exception ex) {
                StatisticsUtil.reportError(getDydApplicationContext(), ex);
                XXLog.e(TAG, "getSendCouponSwitch", ex);
            }
        }
        return switchOn;
    }

    private static final String KEY_GOODS_LIST_PAGE_SIZE = "GetShopGooDsNum";

    /**
     * Page size for goods lists: 10 when the row is missing or fails to parse; any parsed value,
     * including 0 or a negative, is returned unchanged.
     */
    public static int getGoodsListPageSize() {
        ServerConfig serverConfig = searchConfigByKey(KEY_GOODS_LIST_PAGE_SIZE);
        int pageSize = 10;
        if (serverConfig != null) {
            try {
                pageSize = Integer.parseInt(serverConfig.f_value);
            } catch (Exception ex) {
                StatisticsUtil.reportError(getDydApplicationContext(), ex);
                XXLog.e(TAG, "getGoodsListPageSize", ex);
            }
        }
        return pageSize;
    }


    /**
     * Linear scan of sConfigs that returns null when no row matches. key must be non-null because
     * it is the receiver of equals, while a row with a null f_key simply never matches.
     */
    private static ServerConfig searchConfigByKey(String key) {
        ServerConfig cfg = null;
        for (ServerConfig config : sConfigs) {
            if (key.equals(config.f_key)) {
                cfg = config;
                break;
            }
        }
        return cfg;
    }

    /**
     * 返回邀请奖励配置结果
     */
    private static final String KEY_INIVATE_AWARD = "InvitationCodeReward";

    public static String getInviteAward() {
        ServerConfig serverConfig = searchConfigByKey(KEY_INIVATE_AWARD);
        return serverConfig == null ? "" : serverConfig.f_value;
    }

    /**
     * 展示优惠券
     */
    private static final String KEY_REDEEM_COUPON = "ShowRedeemFunction";

    public static String getRedeemCoupon() {
        ServerConfig serverConfig = searchConfigByKey(KEY_REDEEM_COUPON);
        return serverConfig == null ? "" : serverConfig.f_value;
    }


    /**
     * 展示入驻
     */
    private static final String KEY_JOIN_HOTLINE = "JoinHotline";

    public static String getJoinHotLine() {
        ServerConfig serverConfig = searchConfigByKey(KEY_JOIN_HOTLINE);
        return serverConfig == null ? "" : serverConfig.f_value;
    }

    /**
     * 过滤其他地区数据
     */
    private static final String KEY_FILTER_DATA = "IsOpenAreaSearchFunction";

    /**
     * True only when the row exists and its value is anything other than "1". A missing row gives
     * false, "1" gives false, and "0" gives true.
     */
    public static boolean shouldFilterRemoteLocation() {
        ServerConfig serverConfig = searchConfigByKey(KEY_FILTER_DATA);
        return serverConfig == null ? false : "1".equals(serverConfig.f_value) ? false : true;
    }

    //device info...

    private static DeviceInfo sDeviceInfo;

    /**
     * Builds the version, device id and description once and keeps them. The token is re-read from
     * preferences on every call, so a login or logout is reflected; it is an empty string when no
     * member is stored.
     */
    public static DeviceInfo getDeviceInfo() {
        if (sDeviceInfo == null) {
            sDeviceInfo = new DeviceInfo();
            sDeviceInfo.appVersionCode = PublicUtil.getCurrentAppVersion(getDydApplicationContext());
            sDeviceInfo.deviceId = DeviceUtil.id();
            sDeviceInfo.deviceInfo = DeviceUtil.getDeviceDescription();
        }
        Member member = PreferenceUtil.getMemberInfo();
        sDeviceInfo.userToken = member == null ? "" : member.getToken();
        return sDeviceInfo;
    }

    // request form balance center...

    /**
     * 全局 Volley RequestQueue
     */
    private static RequestQueue sRequestQueue;

    /**
     * Synchronized so that concurrent first calls share one queue instead of each creating its
     * own.
     */
    public synchronized static RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(getDydApplicationContext());
        }
        return sRequestQueue;
    }

    /**
     * Two guards stop overlapping loads. Synchronized serializes callers, and mIsLoading stays
     * true after this method returns until a Volley callback clears it, so calls made while a
     * response is pending are ignored. Every path that sends no request resets the flag itself.
     */
    public static synchronized void loadHostAction(boolean init) {
        if (mIsLoading) {
            XXLog.w(TAG, " now is loading ,this request will be ignored!!");
            return;
        } else {
            mIsLoading = true;
        }
        // Starts true, so with no cached host a request is always made when a location is set.
        boolean isUpdate = true;
        HostItem hostItem = PreferenceUtil.getCachedHost();

        if (hostItem != null) {
            //check host Cache is valid.
            long now = System.currentTimeMillis();
            long lastCheckTime = PreferenceUtil.getLastHostCheckTime();
            // frequency is in seconds: with frequency 300 and a last check at 1,000,000 ms, the
            // cache counts as stale once now passes 1,300,000 ms.
            if (hostItem.frequency * 1000L + lastCheckTime < now) {
                isUpdate = true;
            } else {
                isUpdate = false;
            }
        } else {
            XXLog.w(TAG, "cache host is empty!!");
        }

        if (sAppLogicLocation == null) {
            XXLog.d(TAG, "location is null ignore this request update!!");
            mIsLoading = false;
            return;
        }
        // init forces a request even when the cached host is still fresh.
        if (isUpdate || init) {
            XXLog.d(TAG, "prepare params for LB. ");
            final Map<String, Object> params = new HashMap<>();
            params.put("province", sAppLogicLocation.province);
            params.put("city", sAppLogicLocation.city);
            params.put("area", sAppLogicLocation.district);
            params.put("dqbm", sAppLogicLocation.cityCode);
            params.put("longitude", sAppLogicLocation.getLongitude());
            params.put("latitude", sAppLogicLocation.getLatitude());
            // Because the check time is recorded before sending, a failed non-initial request is
            // not retried until another frequency interval passes, as long as a cached host
            // exists. The initial call leaves the time alone, so only a successful response writes
            // it.
            if (!init) {
                PreferenceUtil.saveLastHostCheckTime();
            }
            CustomRequest request = new CustomRequest(API_UPDATE_HOST, AuthUtil.convertAuth(params), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    XXLog.d(TAG, "API_UPDATE_HOST::-> " + response);
                    try {
                        JSONObject root = new JSONObject(response);
                        int code = root.getInt("code");
                        if (ErrCode.ERR_SERVER_SUCCESS == code) {
                            Gson gson = new Gson();
                            HostItem hostItem = gson.fromJson(root.getString("response"), HostItem.class);
                            if (!ObjectUtil.isNull(hostItem)) {
                                // Strips one trailing slash before storing, so "abc/" is saved as
                                // "abc".
                                if (hostItem.host.endsWith("/")) {
                                    hostItem.host = hostItem.host.substring(0, hostItem.host.length() - 1);
                                }
                                PreferenceUtil.saveCachedHost(hostItem);
                                PreferenceUtil.saveLastHostCheckTime();
                                PreferenceUtil.saveLastUpdateHostCacheTime();
                            }
                        } else {
                            XXLog.w(TAG, "API_UPDATE_HOST" + root.getString("msg"));
                        }
                    } catch (Exception ex) {
                        XXLog.e(TAG, "API_UPDATE_HOST", ex);
                        StatisticsUtil.reportError(getDydApplicationContext(), ex);
                    } finally {
                        // Cleared in finally so that a malformed body or a non-success code still
                        // releases the guard.
                        mIsLoading = false;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    XXLog.e(TAG, "API_UPDATE_HOST", volleyError);
                    StatisticsUtil.reportError(getDydApplicationContext(), volleyError);
                    // The error path must clear the flag too, or no later call would ever load a
                    // host.
                    mIsLoading = false;
                }
            });
            getRequestQueue().add(request);
        } else {
            // cached host is still valid, nothing to load
            mIsLoading = false;
        }
    }

    // Simple in-memory key/value cache
    public static void cache(String key, Object value) {
        // Overwrites any earlier value for the key; the value is stored as the reference passed
        // in.
        sShortCachedData.put(key, value);
    }

    public static Object getCachedValue(String key) {
        // Returns null both for an absent key and for a key stored with null.
        if (sShortCachedData.containsKey(key)) {
            return sShortCachedData.get(key);
        }
        return null;
    }

    private final static String KEY_CART_VALIDATE_TIMEOUT = "client_cart_validate_timeout";

    /**
     * Lifetime in ms of an in-memory cart: the configured seconds times 1000, never below one
     * hour. "7200" gives 7,200,000 ms, and "600" gives 600,000, which is raised to 3,600,000. A
     * missing row throws inside the try and, like an unparsable value, leaves -1, which also
     * yields one hour.
     */
    private static long getCachedCartValidateLifeTime() {
        long value = -1;
        try {
            ServerConfig config = searchConfigByKey(KEY_CART_VALIDATE_TIMEOUT);
            value = Long.parseLong(config.f_value) * 1000;
        } catch (NumberFormatException ex) {
            XXLog.e(TAG, "getCachedCartValidateLifeTime", ex);
        } catch (Exception ex) {
            com.ralsatix.dyd.util.XXLog.e(TAG, "getCachedCartValidateLifeTime:: " + ex);
        }

        return Math.max(value, S_CACHE_VALIDATE_DURATIONS);
    }

    private static final String KEY_PUSH_CONFIG = "AndroidPhonePushType";

    /**
     * Returns 1 when the row is missing or its value does not parse.
     */
    public static int getServerPushConfig() {
        int pushConfig = 1;
        try {
            ServerConfig config = searchConfigByKey(KEY_PUSH_CONFIG);
            if (config != null) {
                pushConfig = Integer.parseInt(config.f_value);
            }
        } catch (Exception ex) {
            XXLog.e(TAG, "getServerPushConfig", ex);
        }
        return pushConfig;
    }

    /**
     * True while no more than the lifetime has passed since lastUpdateTime. The lifetime is
     * recomputed on each call, so a config change also applies to carts already cached.
     */
    private static boolean validateCacheTimeOut(long lastUpdateTime) {
        return System.currentTimeMillis() - lastUpdateTime
                <= getCachedCartValidateLifeTime();
    }


    /**
     * 购物车相关内存缓存
     */
    public static void updateShopCart(String posAccountId, ShopGoods shopGoods) {
        // Goes through getCachedCartInMemory, so an expired cart is emptied before the change is
        // applied. Goods are matched with ShopGoods.equals, and a null shopGoods empties the cart
        // without touching its timestamp.
        CacheCartEntry cacheCartEntry = getCachedCartInMemory(posAccountId);
        List<ShopGoods> goods = cacheCartEntry.mGoodsList;
        if (shopGoods == null) {
            goods.clear();
        } else {
            //处理商品列表
            if (goods.contains(shopGoods)) {
                ShopGoods cachedGoods = goods.get(goods.indexOf(shopGoods));
                int selectedCount = shopGoods.getSelectedCount();
                // A count of 0 takes the item out of the list rather than keeping it at 0.
                // Otherwise only the count on the cached instance changes and the passed object is
                // not stored.
                if (selectedCount == 0) {
                    goods.remove(cachedGoods);
                } else {
                    cachedGoods.setSelectedCount(selectedCount);
                }
            } else {
                // New goods are stored as the passed instance itself, so later changes the caller
                // makes to it show in the cart.
                goods.add(shopGoods);
            }
            // Expiry counts from the last change, so a cart that keeps being edited does not
            // expire.
            cacheCartEntry.mLastUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns the live entry and never null. For an unknown shop it creates and registers an empty
     * entry; for a known one past its lifetime it clears the goods and restarts the clock, so even
     * reading an expired cart resets it.
     */
    private static CacheCartEntry getCachedCartInMemory(String posAccountId) {
        CacheCartEntry cacheCartEntry;
        if (sCartInfoCache.containsKey(posAccountId)) {
            cacheCartEntry = sCartInfoCache.get(posAccountId);
            boolean isCacheValid = validateCacheTimeOut(cacheCartEntry.mLastUpdateTime);
            if (!isCacheValid) {
                cacheCartEntry.mGoodsList.clear();
                cacheCartEntry.mLastUpdateTime = System.currentTimeMillis();
            }
        } else {
            cacheCartEntry = new CacheCartEntry();
            cacheCartEntry.mLastUpdateTime = System.currentTimeMillis();
            sCartInfoCache.put(posAccountId, cacheCartEntry);
        }
        return cacheCartEntry;
    }

    /**
     * The returned list is the cached list itself, not a copy, so edits by the caller change the
     * cache.
     */
    public static List<ShopGoods> getCachedCart(String posAccountId) {
        CacheCartEntry cart = getCachedCartInMemory(posAccountId);
        return cart.mGoodsList;
    }

    /****  SplashAd ****/
    public static void loadSplashAd() {
        // 避免加载的时候频繁请求
        if (!sIsLoadingSplashAd) {
            // Set before queuing so that a second call during the request is ignored; the response
            // and error callbacks both reset it.
            sIsLoadingSplashAd = true;
            RequestQueue queue = getRequestQueue();
            queue.add(getSplashAdRequest());
        }

    }

    /**
     * Builds the advert request with empty auth params. On a success code the parsed SplashAd is
     * posted as SplashAdLoadedEvent for subscribers; on other codes the message is logged and
     * reported, and parse failures are caught.
     */
    private static CustomRequest getSplashAdRequest() {

        Map<String, Object> params = new HashMap<>();
        CustomRequest request = new CustomRequest("/Home/GetAppAdvert", AuthUtil.convertAuth(params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseJsonString) {
                        // Reset first so that a parse failure below cannot leave later loads
                        // blocked.
                        sIsLoadingSplashAd = false;
                        JsonParser parser = new JsonParser();
                        try {
                            JsonElement responseJson = parser.parse(responseJsonString);
                            JsonObject jsonObject = responseJson.getAsJsonObject();
                            int code = JsonUtil.getCode(jsonObject);
                            if (code == ErrCode.ERR_SERVER_SUCCESS) {
                                SplashAd splashAd = JsonUtil.parseJson2ModelByDataKey(jsonObject, SplashAd.class);
                                SplashAdLoadedEvent event = new SplashAdLoadedEvent(splashAd);
                                EventBus.getDefault().post(event);
                            } else {
                                String message = JsonUtil.getMsg(jsonObject);
                                String logInfo = "/Home/GetAppAdvert" + " -> " + message;
                                XXLog.w(TAG, logInfo);
                                StatisticsUtil.reportError(getDydApplicationContext(), logInfo);
                            }
                        } catch (Exception ex) {
                            XXLog.e(TAG, "getSplashAdRequest", ex);
                            StatisticsUtil.reportError(getDydApplicationContext(), ex);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                sIsLoadingSplashAd = false;
                XXLog.e(TAG, "getSplashAdRequest", volleyError);
                StatisticsUtil.reportError(getDydApplicationContext(), volleyError);
            }
        });
        // Tagging by path lets the queue cancel this request with cancelAll on the same tag.
        request.setTag("/Home/GetAppAdvert");
        return request;
    }

    /**
     * Anchors the server clock by recording the local time at which a new server time arrives. A
     * repeated value keeps the earlier anchor, so elapsed time keeps counting from when that value
     * was first seen.
     */
    public static void updateLocalTimeClock(long lastServerTime) {
        if (lastServerTime != sLastServerTime) {
            sLastServerTime = lastServerTime;
            sLastLocalResponseTime = System.currentTimeMillis();
        }
    }

    public static long getsLastServerTime() {
        return sLastServerTime;
    }


    /**
     * Estimates current server time as the last server time plus the local time elapsed since it
     * arrived: server 5,000 received at local 100,000 gives 8,000 at local 103,000. Before any
     * update both fields are -1, so the result equals the local clock.
     */
    public static long getLocalTimeClock() {
        return sLastServerTime + (System.currentTimeMillis() - sLastLocalResponseTime);
    }

    /**
     * Runs on the main thread, as every other use of the carts, and drops pre-sale goods from
     * that shop's cart.
     */
    public void onEventMainThread(CreatePreOrderSuccessEvent preOrderSuccessEvent) {
        XXLog.d(TAG, "onEventMainThread: " + preOrderSuccessEvent);
        String posId = preOrderSuccessEvent.getPosId();
        clearCacheByFilter(posId, new PreSaleGoodsFilter());
    }

    /**
     * After an ordinary order, drops the goods that CommonGoodsFilter accepts from that shop's
     * cart.
     */
    public void onEventMainThread(CreateCommonOrderSuccessEvent commonOrderSuccessEvent) {
        XXLog.d(TAG, "onEventMainThread: " + commonOrderSuccessEvent);
        String posId = commonOrderSuccessEvent.getPosId();
        clearCacheByFilter(posId, new CommonGoodsFilter());
    }

    public void onEventMainThread(ClearAppCartEvent event) {
        // Removes every shop's entry, not just its goods, so the next read creates fresh entries.
        sCartInfoCache.clear();
    }

    public void onEventBackgroundThread(RefreshHomeEvent event) {
        // Sets the home-refresh flag on the stored member and saves it back; nothing happens when
        // no member is stored.
        Member member = PreferenceUtil.getMemberInfo();
        if (member != null) {
            member.setHomeRefresh(1);
            PreferenceUtil.saveMemberInfo(member);
        }
    }

    public void onEventBackgroundThread(ClearAppImageCacheEvent event) {
        try {
            ImageLoader loader = ImageLoader.getInstance();
            loader.clearDiskCache();
            loader.clearMemoryCache();
        } catch (Exception ex) {
            StatisticsUtil.reportError(this, ex);
            XXLog.d(TAG, "ClearAppImageCacheEvent");
        }
    }

    public void onEventBackgroundThread(ClearAppWebCacheEvent event) {
        try {
            // Deletes the two WebView cache databases by name from the app's database directory.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception ex) {
            StatisticsUtil.reportError(this, ex);
            XXLog.d(TAG, "ClearAppWebCacheEvent");
        }
    }

    /**
     * Acts only on an existing entry and skips both the expiry check and the timestamp update.
     * Removal goes through the iterator, because removing from the list directly while iterating
     * would throw ConcurrentModificationException.
     */
    private void clearCacheByFilter(String posId, ShopCartFilter shopCartFilter) {
        CacheCartEntry cacheCartEntry = sCartInfoCache.get(posId);
        if (cacheCartEntry == null) {
            return;
        }
        Iterator<ShopGoods> iterator = cacheCartEntry.mGoodsList.iterator();
        while (iterator.hasNext()) {
            ShopGoods shopGoods = iterator.next();
            // When accecpt returns true, the goods are removed.
            if (shopCartFilter.accecpt(shopGoods)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only the in-memory image cache is released; the disk cache and the carts stay.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Goods list and last-change time of one shop's cart. getCachedCartInMemory sets
     * mLastUpdateTime right after creating an entry, so the expiry check never sees -1.
     */
    private static final class CacheCartEntry {
        List<ShopGoods> mGoodsList = new ArrayList<>();
        long mLastUpdateTime = -1;
    }

}
