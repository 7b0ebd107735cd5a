/*
 * Adds the shared authentication fields to a request's parameter map and signs it. convertAuth
 * puts the stored member's token (empty when no member is stored), app id, version, timestamp and
 * app secret into the map. signature then adds the method name, hashes the sorted key:value string
 * with MD5 into dydsign and removes appsecret. The secret is therefore covered by the hash only if
 * convertAuth filled the map first, and it is not left in the map afterwards.
 */
package com.ralsatix.dyd.util;

import com.dianyadian.lib.base.utils.MD5Code;
import com.dianyadian.lib.base.utils.StringUtil;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.applicationclass.Member;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class AuthUtil {

    private static final String TAG = AuthUtil.class.getSimpleName();
    /**
     * Keys with this prefix stay in the map but are left out of the signed string.
     */
    private static final String OMIT_PREFIX = "_";

    /**
     * 返回当前加密相关字段
     */
    public static Map<String, Object> convertAuth(Map<String, Object> params) {

        Member member;
        String token = "";
        member = PreferenceUtil.getMemberInfo();
        if(member != null) {
            token = member.getToken();
        }
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("token", token);
        params.put("appid", "Customer");
        params.put("version", "3.0");
        params.put("dydtimestamp", DydApplication.getLocalTimeClock());
        params.put("appsecret", "APP_SECRET_PLACEHOLDER");
        XXLog.d(TAG, params.keySet().toString());
        return params;

    }

    public static void signature(Map<String, Object> params, String api) {
        params.put("dydmethodname", api);

        // Sorting the keys makes the string independent of map order: a map holding b=2 and a=1
        // contributes "a:1,b:2".
        SortedSet<String> keys = new TreeSet<>(params.keySet());
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (key.startsWith(OMIT_PREFIX)) {
                continue;
            }

            Object obj = params.get(key);
            // lmxhs must hold a List<String>; it is signed as one comma-joined value, e.g.
            // "lmxhs:x,y".
            if ("lmxhs".equals(key)) {
                @SuppressWarnings("unchecked") List<String> lmxhs = (List<String>) obj;
                obj = StringUtil.join(",", lmxhs.toArray(new String[lmxhs.size()]));
            } else if (null == obj) {
                obj = "";
            }
            sb.append(key).append(":").append(obj).append(",");

        }

        if (sb.length() > 0 && sb.toString().endsWith(",")) {
            sb.deleteCharAt(sb.length() - 1);
        }
        String preparedString = sb.toString();

        String md5ofStr = MD5Code.getMD5(preparedString).toLowerCase();
        XXLog.d(TAG, String.format("md5: %s ", md5ofStr));
        params.put("dydsign", md5ofStr);
        params.remove("appsecret");
    }
}
