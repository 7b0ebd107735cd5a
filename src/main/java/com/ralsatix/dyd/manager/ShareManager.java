/*
 * Parses a comma-separated list of key|value pairs into a ShareVO that describes a web page and
 * how it may be shared. Keys are matched case-insensitively and values are trimmed. needLogin and
 * needShare are switched on only when their value parses to the integer 1. One lazily created
 * instance is shared through a double-checked getInstance.
 */
package com.ralsatix.dyd.manager;

import com.dianyadian.lib.base.utils.StringUtil;
import com.ralsatix.dyd.applicationclass.entity.ShareVO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShareManager {
    private static ShareManager instance;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    public ShareVO parseUrlParams(String parseUrl) {
        ShareVO shareVO;
        // Null or blank input yields null rather than an empty ShareVO, so callers must check
        // before use.
        if (StringUtil.isNullorBlank(parseUrl)) {
            shareVO = null;
        } else {
            shareVO = new ShareVO();
            String[] pairs = parseUrl.split(",");
            Map<String, String> urlMap = new HashMap<String, String>();
            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                String[] parts = null;
                // Pairs that do not split into exactly two parts are skipped. "a|b|c" gives three
                // parts, and "url|" gives one because split drops the trailing empty string.
                if (pair.contains("|")) {
                    parts = pair.split("\\|");
                }
                if (parts != null && parts.length == 2) {
                    // Only the key is trimmed here. A repeated key keeps its last value, but keys
                    // differing only in case, such as "URL" and "url", are both kept, and HashMap
                    // iteration order decides which one is applied last.
                    urlMap.put(parts[0].trim(), parts[1]);
                }
            }
            Iterator<String> it = urlMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (key.equalsIgnoreCase("url")) {
                    shareVO.setWebUrl(urlMap.get(key).trim());
                }

                // Values like "0", "true" or non-numbers, which parse to -1, leave the flag
                // untouched.
                if (key.equalsIgnoreCase("needLogin") && parseStr2Int(urlMap.get(key).trim()) == 1) {
                    shareVO.setNeedLogin(true);
                }
                if (key.equalsIgnoreCase("needShare") && parseStr2Int(urlMap.get(key).trim()) == 1) {
                    shareVO.setNeedShare(true);
                }
                if (key.equalsIgnoreCase("shareTitle")) {
                    shareVO.setShareTitle(urlMap.get(key).trim());
                }
                if (key.equalsIgnoreCase("shareContent")) {
                    shareVO.setShareContent(urlMap.get(key).trim());
                }
                if (key.equalsIgnoreCase("shareImageUrl")) {
                    shareVO.setShareImageUrl(urlMap.get(key).trim());
                }
                if (key.equalsIgnoreCase("shareLinkUrl")) {
                    shareVO.setShareLinkUrl(urlMap.get(key).trim());
                }

            }
        }

        return shareVO;
    }

    private int parseStr2Int(String data) {
        // -1 marks unparsable input; because it never equals 1, bad text never enables a flag.
        int i = -1;
        try {
            i = Integer.parseInt(data);
        } catch (NumberFormatException e) {

        }
        return i;
    }

}
