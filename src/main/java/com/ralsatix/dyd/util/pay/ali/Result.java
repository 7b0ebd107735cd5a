package com.ralsatix.dyd.util.pay.ali;

import java.util.HashMap;
import java.util.Map;

/**
 * The answer of Alipay's PayTask.pay, a string such as
 * "resultStatus={9000};memo={...};result={...}". Call parseResult, then read the parts.
 */
public class Result {

    /**
     * What each resultStatus means, for the user.
     */
    public static final Map<String, String> sResultStatus = new HashMap<>();

    static {
        sResultStatus.put("9000", "支付成功");
        sResultStatus.put("8000", "正在处理中");
        sResultStatus.put("4000", "订单支付失败");
        sResultStatus.put("5000", "重复请求");
        sResultStatus.put("6001", "用户中途取消");
        sResultStatus.put("6002", "网络连接出错");
        sResultStatus.put("6004", "支付结果未知");
    }

    private final String mRawResult;
    private String mResultStatus;
    private String mResult;

    public Result(String rawResult) {
        mRawResult = rawResult;
    }

    /**
     * Reads resultStatus and result out of the raw string; a part that is missing stays null.
     */
    public void parseResult() {
        for (String field : mRawResult.split(";")) {
            if (field.startsWith("resultStatus")) {
                mResultStatus = valueOf(field, "resultStatus");
            } else if (field.startsWith("result")) {
                mResult = valueOf(field, "result");
            }
        }
    }

    /**
     * The text between "key={" and the last "}" of the field.
     */
    private static String valueOf(String field, String key) {
        return field.substring(key.length() + 2, field.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return mResultStatus;
    }

    public String getResult() {
        return mResult;
    }
}
