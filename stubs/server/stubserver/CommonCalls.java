/*
 * Part of the backend stand-in (see StubServer): system config, host balancing, splash ad, and the
 * plain pages and images that the config and the seed data point at.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

class CommonCalls {

    static void register(StubServer s) {
        // key: a comma-separated list of config keys; none given answers every entry
        s.on("/Common/FGetSystemConfig", req -> {
            String key = req.get("key");
            List<String> keys = key == null || key.isEmpty() ? null : Arrays.asList(key.split(","));
            JsonArray data = new JsonArray();
            for (JsonElement e : s.seed.getAsJsonArray("config")) {
                JsonObject c = e.getAsJsonObject();
                if (keys == null || keys.contains(c.get("f_key").getAsString())) {
                    JsonObject copy = c.deepCopy();
                    copy.addProperty("f_value", withHost(copy.get("f_value").getAsString(), req));
                    data.add(copy);
                }
            }
            return s.ok(data);
        });
        // The host to use from now on is this server itself, as the request reached it.
        s.on("/Performance/RedirectHost", req -> {
            JsonObject host = s.seed.getAsJsonObject("host").deepCopy();
            host.addProperty("host", req.host + "/");
            JsonObject root = new JsonObject();
            root.addProperty("code", StubServer.CODE_OK);
            root.addProperty("msg", "");
            root.add("response", host);
            return s.json(root);
        });
        s.on("/Home/GetAppAdvert", req -> {
            JsonObject ad = s.seed.getAsJsonObject("splashAd").deepCopy();
            ad.addProperty("tp", withHost(ad.get("tp").getAsString(), req));
            return s.ok(ad);
        });
        // /img/<rrggbb>.png: a plain image of that colour, for the image urls of the seed data
        s.onPrefix("/img/", req -> {
            String name = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".png", "");
            BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
            Color color = new Color(Integer.parseInt(name.matches("[0-9a-fA-F]{6}") ? name : "cccccc", 16));
            for (int x = 0; x < img.getWidth(); x++) {
                for (int y = 0; y < img.getHeight(); y++) {
                    img.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return StubServer.raw(200, "image/png", out.toByteArray());
        });
        // /page/<name>: the seed's plain html pages (agreement, invitation ...); the one with
        // {friends} lists those of the token's user
        s.onPrefix("/page/", req -> {
            String name = req.path.substring("/page/".length());
            JsonElement page = s.seed.getAsJsonObject("pages").get(name);
            if (page == null) {
                return StubServer.raw(404, "text/plain", new byte[0]);
            }
            String html = withHost(page.getAsString(), req);
            if (html.contains("{friends}")) {
                html = UserCalls.friendsPage(s, s.userByToken(req.get("token")), html);
            }
            return StubServer.raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Seed values name this server as {host}, since its address is known only per request. */
    static String withHost(String value, StubServer.Req req) {
        return value.replace("{host}", req.host);
    }

    static JsonElement withHost(JsonElement data, StubServer.Req req) {
        return JsonParser.parseString(withHost(data.toString(), req));
    }
}
