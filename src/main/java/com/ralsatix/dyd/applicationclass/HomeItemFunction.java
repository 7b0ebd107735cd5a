/*
 * A home page item of type 1 that holds a list of Function entries, each filled by Gson and
 * carrying a comma-separated string of key|value settings. Each settings getter parses that string
 * on its first call into a map and typed fields, then returns the cached values. The string must
 * be set before the first such getter is called, and because the parsed flag is never cleared, a
 * later setFunctionUrl leaves the parsed values unchanged.
 */
package com.ralsatix.dyd.applicationclass;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 首页 类型1 Item
 */
public class HomeItemFunction extends HomeItem {

    /**
     * Starts empty rather than null, so callers can iterate over it or add to it without a null
     * check.
     */
    public ArrayList<Function> mmFunctionsData = new ArrayList<>();

    @Override
    public int getItemType() {
        return 1;
    }

    public static class Function implements Serializable {

        @SerializedName("f_id")
        private int id;
        /**
         * 以逗号分隔的 key|value 参数（url、needLogin、needShare、share*）
         */
        @SerializedName("f_gnurl")
        private String functionUrl;
        @SerializedName("f_gnnr")
        private String content;
        @SerializedName("f_tpurl")
        private String iconUrl;
        @SerializedName("f_cjsj")
        private String createDate;
        @SerializedName("f_sfxs")
        private int status;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getFunctionUrl() {
            return functionUrl;
        }

        public void setFunctionUrl(String functionUrl) {
            this.functionUrl = functionUrl;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "Function{" +
                    "id=" + id +
                    ", functionUrl='" + functionUrl + '\'' +
                    ", content='" + content + '\'' +
                    ", iconUrl='" + iconUrl + '\'' +
                    ", createDate='" + createDate + '\'' +
                    ", status=" + status +
                    '}';

        }

        /**
         * Set only at the end of extractParams; if parsing throws, it stays false and the next
         * getter parses again.
         */
        private boolean mExtracted = false;

        /**
         * False when the key is missing or its value does not parse to the integer 1.
         */
        public boolean isNeedLogin() {
            if (!mExtracted) {
                extractParams();
            }
            return needLogin;
        }

        public boolean isNeedShare() {
            if (!mExtracted) {
                extractParams();
            }
            return needShare;
        }

        /**
         * Returns null when no key matches url, ignoring case.
         */
        public String getUrl() {
            if (!mExtracted) {
                extractParams();
            }
            return url;
        }

        public String getShareTiltle() {
            if (!mExtracted) {
                extractParams();
            }
            return shareTitle;
        }

        public String getShareContent() {
            if (!mExtracted) {
                extractParams();
            }
            return shareContent;
        }

        public String getShareImageUrl() {
            if (!mExtracted) {
                extractParams();
            }
            return shareImageUrl;
        }

        public String getShareLinkUrl() {
            if (!mExtracted) {
                extractParams();
            }
            return shareLinkUrl;
        }

        private String url;
        private Map<String, String> urlMap;
        private boolean needLogin;
        private boolean needShare;
        private String shareTitle;
        private String shareContent;
        private String shareImageUrl;
        private String shareLinkUrl;

        /**
         * Splits on commas, then splits each piece on the pipe and keeps only pieces with exactly
         * two parts; keys are trimmed, and values are trimmed when copied into the fields. For
         * "url|a/b, needLogin|1,x,share|" the map gets url→"a/b" and needLogin→"1": x has no pipe,
         * and "share|" yields one part because split drops trailing empty strings. A null settings
         * string throws NullPointerException.
         */
        private void extractParams() {
            String[] pairs = getFunctionUrl().split(",");
            urlMap = new HashMap<>();
            for (int i = 0; i < pairs.length; i++) {
                String[] parts = null;
                String pair = pairs[i];
                if (pair.contains("|")) {
                    // The pipe is escaped because split takes a regular expression, in which a
                    // bare pipe matches the empty string.
                    parts = pair.split("\\|");
                }
                if (parts != null && parts.length == 2) {
                    // A repeated key keeps its last value.
                    urlMap.put(parts[0].trim(), parts[1]);
                }
            }
            // Keys that differ only in case are separate map entries and all match here, so which
            // value ends up in a field depends on HashMap iteration order.
            Iterator<String> it = urlMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (key.equalsIgnoreCase("url")) {
                    url = urlMap.get(key).trim();
                }
                // After trimming, "1" and "01" both parse to 1 and set the flag; "true" gives -1
                // and leaves it false.
                if (key.equalsIgnoreCase("needLogin") && parseStr2Int(urlMap.get(key).trim()) == 1) {
                    needLogin = true;
                }
                if (key.equalsIgnoreCase("needShare") && parseStr2Int(urlMap.get(key).trim()) == 1) {
                    needShare = true;
                }
                if (key.equalsIgnoreCase("shareTitle")) {
                    shareTitle = urlMap.get(key).trim();
                }
                if (key.equalsIgnoreCase("shareContent")) {
                    shareContent = urlMap.get(key).trim();
                }
                if (key.equalsIgnoreCase("shareImageUrl")) {
                    shareImageUrl = urlMap.get(key).trim();
                }
                if (key.equalsIgnoreCase("shareLinkUrl")) {
                    shareLinkUrl = urlMap.get(key).trim();
                }
            }
            mExtracted = true;
        }

        /**
         * Returns -1 for any string that Integer.parseInt rejects, which the callers treat as not
         * 1.
         */
        private int parseStr2Int(String data) {
            int i = -1;
            try {
                i = Integer.parseInt(data);
            } catch (NumberFormatException e) {
                // not a number, keep -1
            }
            return i;
        }
    }
}
