package com.ralsatix.dyd.util;

import android.net.Uri;

import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.util.loadblance.HostItem;

import java.net.URL;
import java.util.HashMap;

public class UrlUtil {
	private static final String TAG = UrlUtil.class.getSimpleName();

	public static String addParam(String source, String paramName, String value) {
		String output = source;
		// A fragment ("#...") is not sent, so the parameter goes before it.
		String fragment = "";
		try {
			URL url = new URL(source);
			String query = url.getQuery();
			if (url.getRef() != null) {
				fragment = source.substring(source.indexOf('#'));
				output = source.substring(0, source.indexOf('#'));
			}

			if (query != null) {
				String[] queryVars = query.split("&");
				boolean contain = false;
				if (null != paramName) {
					for (String var : queryVars) {
						// Only the text before the first "=" counts as the name.
						if (var.split("=")[0].equals(paramName)) {
							contain = true;
							break;
						}
					}
					if (!contain) {
						output += "&" + paramName + "=" + value;
					}
				}

			} else {
				output += "?" + paramName + "=" + value;
			}
		} catch (Exception e) {
			// invalid url: return the source unchanged
		}

		return output + fragment;
	}

	public static HashMap<String, String> extractParams(String formatedUrl) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			String[] strings = formatedUrl.split(",");
			if (null != strings && strings.length != 0 && formatedUrl.contains("|")) {
				for (String keyValue : strings) {
					// A part without "|" throws here. Pairs already parsed are kept, and later
					// ones are dropped.
					String[] kvp = keyValue.split("\\|");
					data.put(kvp[0], kvp[1]);
				}
			}
		} catch (Exception e) {
			XXLog.e(TAG, "extractParams", e);
		}

		// If nothing was parsed, the whole input is kept under the key "url".
		if (data.isEmpty()) {
			data.put("url", formatedUrl);
		}

		return data;
	}

	/**
	 * Whether url is on the server that the app's calls go to (the configured host or the one that
	 * host balancing gave): only a page there is given the user's token.
	 */
	public static boolean isAppServer(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		HostItem cached = PreferenceUtil.getCachedHost();
		return host != null && (host.equalsIgnoreCase(Uri.parse(Configuration.APPURL).getHost())
				|| cached != null && cached.host != null && host.equalsIgnoreCase(Uri.parse(cached.host).getHost()));
	}
}
