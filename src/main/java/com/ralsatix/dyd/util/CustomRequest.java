/*
 * Sends a form-encoded request through Volley with device, screen and location fields added and
 * signed, and reports the timing and size of each call. The constructor rewrites the host, fills
 * params, signs them last and starts the clock. getBody then encodes the same map and records its
 * byte size, and parseNetworkResponse unzips gzip bodies and records the HTTP status.
 * deliverResponse and deliverError pass both values into statistics, and a failure also asks for
 * the cached host address to be refreshed. The caller's params map is changed in place.
 */
package com.ralsatix.dyd.util;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.dianyadian.lib.base.utils.ObjectUtil;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.error.ErrCode;
import com.ralsatix.dyd.util.loadblance.MsgUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * 使用volley 的post http 请求
 */

public class CustomRequest extends StringRequest {

    private static final String TAG = CustomRequest.class.getSimpleName();
    private Map<String, Object> params;
    /**
     * Set at the end of construction; statistics measures duration from here, so queue time and
     * retries are included.
     */
    private long startTime = 0L;
    /**
     * Byte length of the last body built by getBody, reported by statistics.
     */
    private long reqSize = 0L;
    /**
     * Replaced by the HTTP status only when a non-empty body is parsed; otherwise this initial
     * value is reported.
     */
    private int statusCode = 6000;


    private static final String PROTOCOL_CHARSET = "utf-8";


    public CustomRequest(int method, String url, Map<String, Object> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, getRealHostApi(url), listener, errorListener);
        // Uses a 15-second initial timeout, one retry and Volley's default backoff multiplier.
        setRetryPolicy(new DefaultRetryPolicy(15000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.params = params;
        // params must not be null: it is dereferenced here, and every field below is written into
        // the caller's map.
        XXLog.d(TAG, String.format("CustomRequestparams:%s", params.toString()));
        this.params.put("deviceType", "3");
        Point pt = new Point();
        Display dis = DisplayUtil.getScreenInfo();
        dis.getSize(pt);
        this.params.put("width", pt.x);
        this.params.put("height", pt.y);

        DisplayMetrics metricst = new DisplayMetrics();
        dis.getMetrics(metricst);
        this.params.put("density", metricst.density);
        params.put("pkg", DydApplication.getDydApplicationContext().getPackageName());
        // Callers that put key_change_location suppress the city code; the city code is also
        // skipped when no logic location is set.
        if (!params.containsKey("key_change_location") && DydApplication.sAppLogicLocation != null) {
            this.params.put("dqbm", DydApplication.sAppLogicLocation.cityCode);
        }
        //在这签名，这里的api 是相对路径
        DydApplication.getDeviceInfo().toParams(this.params);
        // Signing comes after all other fields, so device info and screen data are covered, while
        // anything put into params later would go out unsigned. The signed name is the path of the
        // host-rewritten URL.
        AuthUtil.signature(params, getApiPath());
        startTime = System.currentTimeMillis();
    }


    /**
     * 得到url path部分,如果有异常返回空字符串
     */
    private String getApiPath() {
        String apiPath;
        try {
            URL url = new URL(getUrl());
            // Only the first slash is removed, so the path "/order/list" becomes "order/list".
            apiPath = url.getPath().replaceFirst("/", "");
        } catch (MalformedURLException e) {
            XXLog.e(TAG, "getApiPath", e);
            apiPath = "";
        }
        return apiPath;
    }

    public CustomRequest(String url, Map<String, Object> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        this(Method.POST, PreferenceUtil.getCachedHostAPI() + url, params, listener, errorListener);

    }

    private static String getRealHostApi(String url) {
        // Swaps the configured base URL for the cached host; a URL without it passes through
        // unchanged.
        return url.replace(Configuration.APPURL, PreferenceUtil.getCachedHostAPI());
    }


    /**
     * Returns the raw POST body to be sent.
     */
    @Override
    public byte[] getBody() {
        if (params == null) {
            return null;
        }
        // Pairs follow the map's iteration order, not the sorted order used for signing. Values
        // are URL-encoded but keys are not, a null value gives "key=", and the trailing "&" is
        // kept.
        Iterator iterator = params.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        @SuppressWarnings("unchecked") Map.Entry<String, Object> entry;
        while (iterator.hasNext()) {
            //noinspection unchecked
            entry = (Map.Entry<String, Object>) iterator.next();

            if (entry.getKey().equals("lmxhs")) {
                @SuppressWarnings("unchecked") List<String> lmxhs = (List<String>) entry.getValue();
                // Each list item becomes its own field, e.g. [x,y] gives "lmxhs=x&lmxhs=y&", while
                // the signature used the joined "x,y".
                for (String lmxh : lmxhs) {
                    sb.append("lmxhs").append("=").append(encodeUTF8Value(lmxh)).append("&");
                }
                continue;
            }
            sb.append(entry.getKey()).append("=").append(ObjectUtil.isNull(entry.getValue()) ? "" : encodeUTF8Value(entry.getValue().toString())).append
                    ("&");
        }

        byte[] bytes = sb.toString().getBytes();
        reqSize = bytes.length;
        return bytes;
    }


    /**
     * Subclasses must implement this to parse the raw network response
     * and return an appropriate response type. This method will be
     * called from a worker thread.  The response will not be delivered
     * if you return null.
     *
     * @param response Response from the network
     * @return The parsed response, or null in the case of an error
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        XXLog.d(TAG, "parseNetworkResponse() ");
        Response result;

        String body = getRealString(response.data);

        // An empty body, including one that failed to decode, becomes a ParseError and leaves
        // statusCode untouched.
        if (TextUtils.isEmpty(body)) {
            result = Response.error(new ParseError());
        } else {
            statusCode = response.statusCode;
            result = Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        }

        return result;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        XXLog.d(TAG, "getHeaders() ");
        Map<String, String> headers = super.getHeaders();

        // Volley's base getHeaders returns an empty map that can't be modified, so a new map is
        // created before the header is added.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }

        headers.put("Accept-Encoding", "gzip");

        return headers;
    }

    private int getShort(byte[] data) {

        // Joins two bytes big-endian: 0x1f and 0x8b give (0x1f<<8)|0x8b = 0x1f8b. A negative first
        // byte sign-extends and gives a negative value.
        return (data[0] << 8) | (data[1] & 0xff);

    }


    private String getRealString(byte[] data) {
        // data must hold at least two bytes, because these reads sit outside the try.
        byte[] head = new byte[2];
        head[0] = data[0];
        head[1] = data[1];
        int head_int = getShort(head);

        // gzip 头部的两个字节,必须为这个数.

        boolean isGZip = (head_int == 0x1f8b);

        StringBuilder sb = new StringBuilder();
        try {
            ByteArrayInputStream iputStream = new ByteArrayInputStream(data);
            InputStream in;

            if (isGZip) {
                XXLog.d(TAG, "GZIPInputStream");
                in = new GZIPInputStream(iputStream);
            } else {
                XXLog.d(TAG, "ByteArrayInputStream");
                in = iputStream;
            }

            // readLine drops line breaks, so a multi-line body comes back joined into one line;
            // the reader uses the default charset. On any exception the text read so far is
            // returned.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in), 1000);
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();

    }

    @Override
    public void deliverError(VolleyError error) {

        // The failure is recorded first, with result type -1 and a response size of zero.
        statistics(false, null);

        //请求失败时通知更新缓存的服务器地址.
        MsgUtil.sendUpdateCacheHostMsg(DydApplication.getDydApplicationContext(), false);
        super.deliverError(error);
    }


    @Override
    protected void deliverResponse(String response) {

        statistics(true, response);

        super.deliverResponse(response);
    }


    private void statistics(boolean isSuccess, String response) {
        Long endTime = System.currentTimeMillis();
        try {
            ApiMonitor bean;
            long reseSize = 0L;
            int resultType = 1;
            String path = null;
            URL url = null;
            long duration = endTime - startTime;
            url = new URL(getUrl());
            path = url.getPath();

            if (isSuccess) {
                reseSize = response.getBytes(PROTOCOL_CHARSET).length;
                JSONObject json = new JSONObject(response);
                // Result type is 1 when the JSON "code" equals ERR_SERVER_SUCCESS and 0 otherwise.
                // A body that is not JSON or has no code throws, and the catch below then drops
                // the whole report.
                resultType = ErrCode.ERR_SERVER_SUCCESS == json.getInt("code") ? 1 : 0;

            } else {
                resultType = -1;
                reseSize = 0L;
            }

            bean = new ApiMonitor(path, reqSize, resultType, statusCode, reseSize, duration);

            StatisticsUtil.reportAppMonitorStat(DydApplication.getDydApplicationContext(), bean);

        } catch (Exception e) {
            XXLog.e(TAG, "string to byte error: ", e);
        }
    }

    /**
     * 对属性的值进行UTF-8编码
     */
    private String encodeUTF8Value(String value) {
        // Returns null when the encoding is rejected, and getBody then appends the text "null".
        String result = null;
        try {
            result = PublicUtil.urlEncode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
