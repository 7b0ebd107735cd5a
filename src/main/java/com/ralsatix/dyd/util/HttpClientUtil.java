/*
 * Sends a multipart/form-data POST over HttpURLConnection as one blocking call: text fields first,
 * then each listed file, then the closing boundary, and the whole answer is read back as UTF-8
 * text. startPart writes the header block that starts each part. copy streams bytes in 8 KB
 * chunks, both for file contents and for the answer. Any IOException, or an answer without a body,
 * gives the string "-1" instead of an exception.
 */
package com.ralsatix.dyd.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Blocking multipart/form-data POST (fields and files), for calls that upload pictures. Run it
 * off the main thread.
 */
public class HttpClientUtil {

    private static final String TAG = HttpClientUtil.class.getSimpleName();
    private static final String LINE_END = "\r\n";
    private static final int TIMEOUT = 30 * 1000;

    /**
     * Posts the fields of params (null values as "") and the files of fileMap, each file as a part
     * named by its key (fileMap may be null). Returns the body of the answer, or "-1" when no
     * answer could be had.
     */
    public static String post(String url, Map<String, Object> params, Map<String, List<String>> fileMap) {
        // A random boundary, "----dyd" followed by 32 hex digits, makes a clash with field or file
        // content unlikely.
        String boundary = "----dyd" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream out = conn.getOutputStream();
            // params must not be null; each entry becomes one text part, in the map's iteration
            // order.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                startPart(out, boundary, "name=\"" + entry.getKey() + "\"", "text/plain; charset=UTF-8");
                out.write((value == null ? "" : value.toString()).getBytes(StandardCharsets.UTF_8));
                out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
            }
            if (fileMap != null) {
                for (Map.Entry<String, List<String>> entry : fileMap.entrySet()) {
                    // A key with several paths gives several parts that share that field name,
                    // each with its own filename.
                    for (String path : entry.getValue()) {
                        File file = new File(path);
                        startPart(out, boundary, "name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"",
                                "application/octet-stream");
                        FileInputStream in = new FileInputStream(file);
                        try {
                            copy(in, out);
                        } finally {
                            in.close();
                        }
                        // The CRLF ends the part's content, so the next boundary line starts on a
                        // line of its own.
                        out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
            // The boundary with a trailing "--" closes the multipart body after the last part.
            out.write(("--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();

            int status = conn.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which can be null;
            // that case is handled just below.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                XXLog.e(TAG, "post " + url + ": HTTP " + status + " without body");
                return "-1";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                copy(in, body);
            } finally {
                in.close();
            }
            XXLog.d(TAG, "post " + url + ": HTTP " + status);
            // The body is returned as text whatever the status, so an error page also comes back
            // as a string rather than "-1".
            return body.toString("UTF-8");
        } catch (IOException e) {
            XXLog.e(TAG, "post " + url, e);
            return "-1";
        } finally {
            // disconnect runs on every path, including both "-1" returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Writes the boundary line and the headers of a part; its content follows.
     */
    private static void startPart(OutputStream out, String boundary, String disposition, String contentType)
            throws IOException {
        out.write(("--" + boundary + LINE_END
                + "Content-Disposition: form-data; " + disposition + LINE_END
                + "Content-Type: " + contentType + LINE_END + LINE_END).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Copies until the end of the stream and closes neither side; callers close their own streams.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
