/*
 * Wraps two analytics SDKs: page, event and error calls go to MobclickAgent, while startService
 * configures StatConfig and the monitor and exception reports go to StatService. Each page start
 * pairs onPageStart with onResume and each page end pairs onPageEnd with onPause, so callers
 * should make a matching onPageEnd call for every onPageStart. Overloads that take an int resolve
 * a string resource first and then do the same as the String form. Both reportError overloads send
 * the same error to both SDKs.
 */
package com.ralsatix.dyd.util;

import android.content.Context;

import com.tencent.stat.StatAppMonitor;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class StatisticsUtil {

	private static final String TAG = StatisticsUtil.class.getSimpleName();

	/**
	 * The page name is recorded before the session resume, and onPageEnd keeps the same order for
	 * the pause.
	 */
	public static void onPageStart(Context activity, String pageName) {
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(activity);
	}

	/**
	 * The int is a string resource id. Its text becomes the page name, so it should match the name
	 * passed to the ending call.
	 */
	public static void onPageStart(Context activity, int pageNameId) {
		MobclickAgent.onPageStart(activity.getResources().getString(pageNameId));
		MobclickAgent.onResume(activity);
	}

	public static void onPageEnd(Context activity, String pageName) {
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(activity);
	}

	public static void onPageEnd(Context activity, int pageNameId) {
		MobclickAgent.onPageEnd(activity.getResources().getString(pageNameId));
		MobclickAgent.onPause(activity);
	}

	public static void onEvent(Context activity, String eventName) {
		MobclickAgent.onEvent(activity, eventName);
	}

	public static void onEvent(Context activity, int eventNameId) {
		MobclickAgent.onEvent(activity, activity.getResources().getString(eventNameId));
	}

	/**
	 * eventValues is passed on unchanged as the event's key/value attributes.
	 */
	public static void onEvent(Context activity, int eventNameId, Map<String, String> eventValues) {
		MobclickAgent.onEvent(activity, activity.getResources().getString(eventNameId), eventValues);
	}	public static void startService(Context appContext, boolean debugEnable) {

		// Turns on automatic Java exception capture and native crash reporting before the send
		// period and strategy are chosen.
		StatConfig.setAutoExceptionCaught(true);
		StatConfig.initNativeCrashReport(appContext, null);

		// 上报周期：一天
		StatConfig.setSendPeriodMinutes(24 * 60);

		// With debug on, each record is sent at once. Otherwise records are batched and sent on
		// the one-day period set above.
		if (debugEnable) {
			// 调试时，使用实时发送
			StatConfig.setDebugEnable(true);
			StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);

		} else {
			// 发布时，使用批量发送
			StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD);
		}

	}

	/**
	 * Copies the interface name, duration, status code and request and response sizes from the
	 * monitor into a StatAppMonitor. It then remaps the result type and reports it.
	 */
	public static void reportAppMonitorStat(Context cxt, ApiMonitor monitor) {

		StatAppMonitor statAppMonitor = new StatAppMonitor(monitor.getInterfaceName());
		statAppMonitor.setMillisecondsConsume(monitor.getDuration());
		statAppMonitor.setReturnCode(monitor.getStatusCode());
		statAppMonitor.setReqSize(monitor.getReqSize());
		statAppMonitor.setRespSize(monitor.getRespSize());

		// The monitor's codes are renumbered for the SDK: 1 becomes 0, 0 becomes 2, and any other
		// value (for example -1 or 5) becomes 1.
		if (monitor.getResultType() == 1) {
			statAppMonitor.setResultType(0);
		} else if (monitor.getResultType() == 0) {
			statAppMonitor.setResultType(2);
		} else {
			statAppMonitor.setResultType(1);
		}
		StatService.reportAppMonitorStat(cxt, statAppMonitor);

	}

	/**
	 * The same Throwable is sent to both SDKs, as a reported error to one and as an exception to
	 * the other.
	 */
	public static void reportError(Context context, Throwable e) {
		MobclickAgent.reportError(context, e);
		StatService.reportException(context, e);
	}

	public static void reportError(Context context, String error) {
		MobclickAgent.reportError(context, error);
		StatService.reportError(context, error);
	}
}
