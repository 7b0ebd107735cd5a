package com.ralsatix.dyd.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.brivevel.dyd.shz.activity.wxapi.WXPayEntryActivity;
import com.dianyadian.lib.base.utils.StringUtil;
import com.dianyadian.lib.base.utils.Utils;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.applicationclass.type.EUriType;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PublicUtil {

    private static final String TAG = PublicUtil.class.getSimpleName();

    /**
     * URL-encodes value in the given charset, as a field of an
     * application/x-www-form-urlencoded body: "a b&c" gives "a+b%26c".
     */
    public static String urlEncode(String value, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, charset);
    }

    /**
     * Total size in bytes of the files in the folder and its sub-folders.
     */
    public static long folderSize(File folder) {
        long size = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? folderSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * Text for a TextView: null becomes "", and full-width letters, digits and signs (and the
     * full-width space) become their half-width forms, so that mixed text wraps evenly.
     */
    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] > '\uFF00' && chars[i] < '\uFF5F') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /**
     * Goods names for a list row: the Chinese brackets 【】 and ！ become [ ] and !, 『』 are
     * dropped, and the result is trimmed. null becomes "".
     */
    public static String stringFilter(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("【", "[").replace("】", "]").replace("！", "!")
                .replaceAll("[『』]", "").trim();
    }

    public static String getAppVersionName() {
        Context context = DydApplication.getDydApplicationContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            XXLog.e(TAG, "getAppVersionName", e);
            return "";
        }
    }

    public static int getCurrentAppVersion(Context context) {
        return Utils.getVersionCode(context);
    }

    /**
     * How an action URI is opened: a "key|value" list (url|..., needLogin|1, ...) is a web page
     * with parameters, an http(s) address a plain web page, any other URI with a scheme (dyd://,
     * tel: ...) an action for the system; the rest is unknown.
     */
    public static EUriType getUriType(String uri) {
        if (StringUtil.isNullorBlank(uri)) {
            return EUriType.URI_TYPE_UNKNOWN;
        }
        String trimmed = uri.trim();
        String lower = trimmed.toLowerCase();
        if (trimmed.contains("|")) {
            return EUriType.URI_TYPE_WEB_PARAMS;
        }
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return EUriType.URI_TYPE_WEB_NORMAL;
        }
        if (Uri.parse(trimmed).getScheme() != null) {
            return EUriType.URI_TYPE_ACTION;
        }
        return EUriType.URI_TYPE_UNKNOWN;
    }

    /**
     * The screen that pays through WeChat; the caller adds the order extras.
     */
    public static Intent getWechatPayActivityIntent(Context context) {
        return new Intent(context, WXPayEntryActivity.class);
    }

    public static boolean isOnWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True while the chosen location is not the one the device is at (see
     * DydApplication.sIsRemoteLocation).
     */
    public static boolean isRemoteLocation() {
        return DydApplication.sIsRemoteLocation;
    }

    /**
     * A test build is a debuggable one; it shows the test entries (server picker, API link test).
     */
    public static boolean isTestApp(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void printBundle(Bundle bundle) {
        if (bundle == null) {
            XXLog.d(TAG, "bundle: null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append("\nkey:").append(key).append(", value:").append(bundle.get(key));
        }
        XXLog.d(TAG, "bundle:" + sb);
    }
}
