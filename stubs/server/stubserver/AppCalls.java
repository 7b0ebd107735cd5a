/*
 * Part of the backend stand-in (see StubServer): upgrade, push devices and server codes.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class AppCalls {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /** Server codes that a test asked for, by lower-case path (see answerNext; failNext puts HTTP 503 here). */
    private static final Map<String, Integer> sNextCodes = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        // The newest version of the app (seed "app"); its download urls name this server.
        s.on("/OAuth/UpdateApp", req -> {
            JsonObject app = s.seed.getAsJsonObject("app").deepCopy();
            app.addProperty("url", CommonCalls.withHost(app.get("url").getAsString(), req));
            app.addProperty("ComUpUrl", CommonCalls.withHost(app.get("ComUpUrl").getAsString(), req));
            return s.ok(app);
        });
        // /apk/<name>: the package file, resumable by "Range: bytes=<from>-"; a range that starts at
        // the end is 416, which the app takes as "already downloaded".
        s.onPrefix("/apk/", req -> {
            byte[] apk = apk(req.path.substring("/apk/".length()));
            String range = req.header("Range");
            if (range == null) {
                return StubServer.raw(200, APK_TYPE, apk);
            }
            int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            StubServer.Reply reply;
            if (from >= apk.length) {
                reply = StubServer.raw(416, "text/plain", new byte[0]);
                reply.headers.put("Content-Range", "bytes */" + apk.length);
            } else {
                reply = StubServer.raw(206, APK_TYPE, Arrays.copyOfRange(apk, from, apk.length));
                reply.headers.put("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
            }
            return reply;
        });
        // The push SDK's device id of the logged-in user, and which SDK it is from
        s.onUser("/User/UpdateDevicetype", req -> {
            keepDevice(req.user, req);
            return s.ok(null);
        });
    }

    /** The push device id (serial) and its SDK (clientorigin) that the request names, kept on user. */
    static void keepDevice(JsonObject user, StubServer.Req req) {
        user.addProperty("pushSerial", req.get("serial"));
        user.addProperty("pushOrigin", req.getInt("clientorigin", -1));
    }

    /**
     * The bytes of the package file name: 300 KB, the same for the same name. Nothing in the test
     * environment parses an archive (its package manager reads back only what a test declares for
     * a path), so they only stand for the file.
     */
    public static byte[] apk(String name) {
        byte[] apk = new byte[300 * 1024];
        new Random(name.hashCode()).nextBytes(apk);
        return apk;
    }

    /**
     * A test's switch for the server codes (-904..-910): the next call of path answers
     * {code, msg} and does nothing else.
     */
    public static void answerNext(String path, int code) {
        sNextCodes.put(path.toLowerCase(), code);
    }

    /**
     * A test's switch for a failed call: the next call of path answers HTTP 503, as a server that
     * can't be reached or is down does, and does nothing else.
     */
    public static void failNext(String path) {
        sNextCodes.put(path.toLowerCase(), 503);
    }

    /** The answer a test asked for the call of this lower-case path, once; else null. */
    static StubServer.Reply nextCode(StubServer s, String key) {
        Integer code = sNextCodes.remove(key);
        if (code != null && code == 503) {
            return StubServer.raw(503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
        }
        return code == null ? null : s.fail(code, "code " + code);
    }
}
