/*
 * Keeps small pieces of app state in a private shared preferences file named "data.cache". This
 * covers the logged-in member, the update download id and version, the cached API host, the splash
 * ad, and guide and page-visit flags. initContext must be called before any other method, because
 * every read and write goes through the static context it sets. Objects are stored as Gson JSON
 * strings and read back with Gson, and each write commits synchronously. getCachedHostAPI uses the
 * cached host, its save time and its expiry to choose the API base URL, and it asks MsgUtil for a
 * refresh when the cache is empty or stale.
 */
package com.ralsatix.dyd.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.applicationclass.AppVersionModel;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.applicationclass.SearchInput;
import com.ralsatix.dyd.applicationclass.SplashAd;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.util.loadblance.HostItem;
import com.ralsatix.dyd.util.loadblance.MsgUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 关于本地化小功能的类 <br>
 */
public class PreferenceUtil {
	private static final String KEY_CACHED_HOST_ITEM = "key_cache_host_item";
	private static final String KEY_LAST_UPDATE_HOST_TIME = "key_last_update_host_time";
	// 是否点击过邀请标签
	private static final String KEY_INVITATION = "key_invitation";
	// 最后一次进入优惠券页面的时间
	private static final String KEY_LAST_COUPON_PAGE_ENTER_IN = "key_last_coupon_page_enter_in";
	// 上一次检测HOST的时间
	private static final String KEY_LAST_HOST_CHECK = "key_last_host_check";
	// 本地登陆用户信息的键
	private static final String KEY_LOGIN_MEMBER_INFO = "key_login_member_info";
	// 本地上次提示下载apk的版本
	private static String KEY_LAST_DOWNLOAD_VERSION = "key_last_download_version";
	// 下载的apkId
	private static final String KEY_DOWNLOAD_APK_ID = "key_download_apk_id";
	// 缓存闪屏广告
	private static String KEY_SPLASH_AD = "key_splash_ad";

	// 浮动用户引导
	private static final String KEY_USER_FLOAT_GUIDE = "key_user_float_guide";

	// 缓存上一次运行的版本号
	private static final String KEY_LAST_RUN_VERSION = "key_last_run_version";

	// 下载状态
	private static final String KEY_DOWNLOADING = "key_downloading";
	// 上下文对象
	private static Context sContext;

	/**
	 * Time of the last empty-cache report; -1 lets the first empty read report at once.
	 */
	private static long sLastEmptyTime = -1L;

	public static void initContext(Context context) {
		sContext = context;
	}

	/**
	 * -1 means no version has been saved yet, which lets callers tell a first run apart.
	 */
	public static int getLastRunVersion() {
		return getSharedPreference().getInt(KEY_LAST_RUN_VERSION, -1);
	}
	
	public static void saveCurrentRunVersion(int currentVersionCode) {
		getEditor().putInt(KEY_LAST_RUN_VERSION, currentVersionCode).commit();
	}
	
	private static SharedPreferences getSharedPreference() {
		return sContext.getSharedPreferences("data.cache", Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getEditor() {
		return getSharedPreference().edit();
	}

	public static List<SearchInput> loadHistoryInput() {
		List<SearchInput> inputs = new ArrayList<SearchInput>();
		inputs.add(new SearchInput("dddd", 0L));
		inputs.add(new SearchInput("333", 0L));
		inputs.add(new SearchInput("qqwwafsdf", 0L));
		inputs.add(new SearchInput("asdgafdfgadfb", 0L));
		return inputs;
	}

	/**
	 * 保存当前登陆用户的信息到本地
	 * 
	 * @param member
	 */
	public static void saveMemberInfo(Member member) {
		// A null member is stored as an empty string, which clears the saved login.
		if (member == null) {
			getEditor().putString(KEY_LOGIN_MEMBER_INFO, "").commit();
		} else {
			getEditor().putString(KEY_LOGIN_MEMBER_INFO, new Gson().toJson(member)).commit();
		}
	}

	/**
	 * 获取当前登陆用户的信息
	 */
	public static Member getMemberInfo() {
		Member member = null;
		try {
			// Stored JSON that fails to parse is swallowed, and null is returned.
			String json = getSharedPreference().getString(KEY_LOGIN_MEMBER_INFO, null);
			member = new Gson().fromJson(json, Member.class);
		} catch (JsonSyntaxException e) {
		}
		return member;
	}

	@SuppressWarnings("unused")
	private static boolean checkTokenValid(Member member) {
		Boolean isTokenValid = Boolean.FALSE;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		try {
			Date currentDate = calendar.getTime();
			Date tokenExpireDate = dateFormat.parse(member.getExpireDate());
			if (!currentDate.after(tokenExpireDate)) {
				isTokenValid = Boolean.TRUE;
			}
		} catch (ParseException e) {
		}
		return isTokenValid;
	}

	/**
	 * 双精度double除1结果是否为0，为0则将其转换成long
	 */
	public static String doubleTrans(double d) {
		// Whole values print without a fraction, e.g. 12.0 gives "12" while 12.5 stays "12.5".
		if (d % 1.0 == 0) {
			return String.valueOf((long) d);
		}
		return String.valueOf(d);
	}

	/**
	 * 用于下载的list key value: 下载的id值
	 */
	public static void saveLastDownloadApkId(long id) {
		getEditor().putLong(KEY_DOWNLOAD_APK_ID, id).commit();
	}

	/**
	 * 获取上一次下载得apk的id值
	 * 
	 * @return 没有的情况下返回-1，获取id值可直接从DownloadManager拿上一个下载的apk信息
	 */
	public static long getLastDownloadApkId() {
		// -1 means DownloadUtil has not yet enqueued any download.
		return getSharedPreference().getLong(KEY_DOWNLOAD_APK_ID, -1);
	}

	/**
	 * 保存最后一次点击下载更新的AppVersionModel对象，用于提示最后一次点击下载的版本更新信息
	 */
	public static void saveLastDownloadAppVersion(AppVersionModel appVersionModel) {
		getEditor().putString(KEY_LAST_DOWNLOAD_VERSION, new Gson().toJson(appVersionModel)).commit();
	}

	/**
	 * 用于提示最后一次点击下载的版本更新信息
	 * 
	 * @return 获取最后一次点击下载更新的AppVersionModel对象
	 */
	public static AppVersionModel getLastDownloadAppVersion() {
		String lastDownloadAppVersionJson = getSharedPreference().getString(KEY_LAST_DOWNLOAD_VERSION, "");
		return new Gson().fromJson(lastDownloadAppVersionJson, AppVersionModel.class);
	}

	/**
	 * 保存当前下载更新的状态
	 * 
	 * @param downloading
	 */
	public void saveDownloading(boolean downloading) {
		getEditor().putBoolean(KEY_DOWNLOADING, downloading).commit();
	}

	public static long getLastCouponPageEnterIn() {
		return getSharedPreference().getLong(KEY_LAST_COUPON_PAGE_ENTER_IN, -1);
	}

	public static void saveLastCouponPageEnterIn(long time) {
		getEditor().putLong(KEY_LAST_COUPON_PAGE_ENTER_IN, time).commit();
	}

	public static boolean isClickedInvitationTab() {
		return getSharedPreference().getBoolean(KEY_INVITATION, false);
	}

	public static void saveClickedInvitationTab() {
		getEditor().putBoolean(KEY_INVITATION, true).commit();
	}

	public static long getLastHostCheckTime() {
		return getSharedPreference().getLong(KEY_LAST_HOST_CHECK, -1);
	}

	public static void saveLastHostCheckTime() {
		getEditor().putLong(KEY_LAST_HOST_CHECK, System.currentTimeMillis()).commit();
	}

	public static HostItem getCachedHost() {
		String hostItemJson = getSharedPreference().getString(KEY_CACHED_HOST_ITEM, "");
		Gson gson = new Gson();
		return gson.fromJson(hostItemJson, HostItem.class);
	}

	public static void saveCachedHost(HostItem hostItem) {
		Gson gson = new Gson();
		getEditor().putString(KEY_CACHED_HOST_ITEM, gson.toJson(hostItem)).commit();
	}

	public static long getLastUpdateHostCacheTime() {
		return getSharedPreference().getLong(KEY_LAST_UPDATE_HOST_TIME, -1);
	}

	public static void saveLastUpdateHostCacheTime() {
		getEditor().putLong(KEY_LAST_UPDATE_HOST_TIME, System.currentTimeMillis()).commit();
	}

	/**
	 * 获取缓存的可用API地址，如果本地没有缓存会给出默认的API
	 */
	public static String getCachedHostAPI() {
		String apiUrl;
		HostItem hostItem = getCachedHost();
		// A missing cached object and a blank host are handled the same way: refresh, report, and
		// use the default address.
		if (hostItem == null || TextUtils.isEmpty(hostItem.host)) {
			// 限制上报频率，1.5秒内最多上报一次
			if (System.currentTimeMillis() - sLastEmptyTime > 1500) {
				sLastEmptyTime = System.currentTimeMillis();
				sendUpdateCacheHostMsg(true);
				StatisticsUtil.reportError(sContext, "host cache empty");
				XXLog.e("getCachedHostAPI", "host cache empty");
			}
			// Falls back to the configured default URL so callers always receive an address.
			apiUrl = Configuration.APPURL;
		} else {
			// expired is in seconds and is added to the save time in milliseconds. For example,
			// expired 600 saved at time T turns stale after T + 600000 ms; a refresh is then
			// requested, but the old host is still returned. The save time comes from
			// saveLastUpdateHostCacheTime, so it has to be written together with saveCachedHost.
			// Without it the time reads -1 and the host counts as stale at once.
			if (hostItem.expired * 1000L + getLastUpdateHostCacheTime() < System.currentTimeMillis()) {
				XXLog.d("getCachedHostAPI", "expired");
				sendUpdateCacheHostMsg(true);
			}
			apiUrl = hostItem.host;
		}
		return apiUrl;
	}

	/**
	 * 发送一个更新HOST缓存的消息
	 */
	private static void sendUpdateCacheHostMsg(boolean init) {
		MsgUtil.sendUpdateCacheHostMsg(sContext, init);
	}

	/**
	 * 保存闪屏广告
	 */
	public static void saveSplashAd(SplashAd splashAd) {
		String json = JsonUtil.toJson(splashAd);
		getEditor().putString(KEY_SPLASH_AD, json).commit();
	}

	/**
	 * 获取缓存的闪屏广告数据
	 */
	public static SplashAd getCachedSplashAd() {
		String json = getSharedPreference().getString(KEY_SPLASH_AD, "");
		return JsonUtil.fromJson(json, SplashAd.class);
	}

	/**
	 * 是否要显示用户引导
	 */
	public static boolean shouldShowFloatUserGuide() {
		// Only the version code that already saw the guide is stored, so the guide shows again
		// after every version change.
		int userGuideVersion = getSharedPreference().getInt(KEY_USER_FLOAT_GUIDE, -1);
		int apkVersionCode = PublicUtil.getCurrentAppVersion(DydApplication.getDydApplicationContext());
		return userGuideVersion != apkVersionCode;
	}

	/**
	 * 记录当前版本已显示过用户引导
	 */
	public static void saveFloatUserGuideShown() {
		int apkVersionCode = PublicUtil.getCurrentAppVersion(DydApplication.getDydApplicationContext());
		getEditor().putInt(KEY_USER_FLOAT_GUIDE, apkVersionCode).commit();
	}
}
