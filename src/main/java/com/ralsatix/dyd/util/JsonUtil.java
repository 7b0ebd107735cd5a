/*
 * Wraps one shared Gson instance, which formats dates as year-month-day hour:minute:second. It
 * reads server replies shaped as an object with code, msg, servertime and data fields, and it
 * serializes models. parseStringtoJSON turns a reply string into an object. getCode reads the code
 * and also syncs the local clock, and isReqeustSuccess judges that code. parseJson2ModelByDataKey
 * maps only the data field onto a model.
 */
package com.ralsatix.dyd.util;

import com.dianyadian.consumer.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ralsatix.dyd.DydApplication;

import java.lang.reflect.Type;

/**
 * Json,Javabean转换工具
 */
public class JsonUtil {
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /**
     * 获取msg.value的值
     */
    public static String getMsg(JsonObject jsonObject) {
        // Returns an empty string when the object is JSON null or has no msg field.
        String msg = "";
        if (!jsonObject.isJsonNull()) {
            JsonElement msgEle = jsonObject.get("msg");
            if (msgEle != null && !msgEle.isJsonNull()) {
                msg = msgEle.getAsString();
                if (msg == null) {
                    msg = DydApplication.getDydApplicationContext().getString(R.string.tip_server_msg_emtpy);
                }
            }
        }

        return msg;
    }

    public static int getCode(JsonObject jsObject) {

        // Needs both the servertime and code fields. Each call also pushes the server time to the
        // application clock before the code is returned.
        long servertime = jsObject.get("servertime").getAsLong();
        DydApplication.updateLocalTimeClock(servertime);

        return jsObject.get("code").getAsInt();
    }

    public static <T> T parseJson2ModelByDataKey(JsonObject jsObject, Class<T> classOfT) {
        return GSON.fromJson(jsObject.get("data"), classOfT);
    }

    public static <T> T parseJson2ModelByDataKey(JsonObject jsObject, Type typeOfT) {
        return GSON.fromJson(jsObject.get("data"), typeOfT);
    }

    public static <T> T parseJson2Model(JsonElement jsOject, Class<T> classOfT) {
        return GSON.fromJson(jsOject, classOfT);
    }

    public static <T> T parseJson2Model(JsonElement jsOject, Type typeOfT) {
        return GSON.fromJson(jsOject, typeOfT);
    }

    public static JsonObject parseStringtoJSON(String org) {
        JsonParser parser = new JsonParser();
        // Throws when the text is not a JSON object, for example a top-level array.
        return parser.parse(org).getAsJsonObject();
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public static void addApi2Json(JsonObject json, String apiName) {
        json.add("api", new JsonPrimitive(apiName));
    }

    /**
     * Any positive code counts as success; zero and negative codes are failures.
     */
    public static boolean isReqeustSuccess(int code) {
        return code > 0;
    }
}
