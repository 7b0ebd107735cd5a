/*
 * Part of the backend stand-in (see StubServer): receiving addresses, messages and web pages.
 *
 * A user's addresses live in the user object under "addresses": an array of objects in the app's
 * ReceiveAddrResponse layout (dzxh numbered from 1, shrxm, shrsj, shrsf, shrcs, shrdq, shrdz, mrzffs,
 * yhzh) plus longitude and latitude. A user's messages live under "messages" (MessageCenter layout:
 * xxid, xxbt, xxnr, fssj, xxzt 0 unread / 1 read, cslx, csz), newest first, copied from the seed's
 * "messages" on the user's first look (csz may name this server as {host}); the shop's steps with an
 * order and its reply to a review add messages that name the order (addMessage). The web pages are
 * the seed's "pages" (CommonCalls serves them).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;

class AddressCalls {

    /** What a message opens (cslx): the order, or the order's comment, that csz names. */
    static final int TO_ORDER = 1, TO_COMMENT = 5;

    /** The ids of the messages made here; the seed's go up to m12. */
    private static final AtomicInteger sNextMessage = new AtomicInteger(13);

    static void register(StubServer s) {
        // the app's fields only: the coordinates stay on the server
        s.onUser("/User/ReceiverList", req -> {
            JsonArray data = new JsonArray();
            synchronized (req.user) {
                for (JsonElement e : addresses(req.user)) {
                    JsonObject address = e.getAsJsonObject().deepCopy();
                    address.remove("longitude");
                    address.remove("latitude");
                    data.add(address);
                }
            }
            return s.ok(data);
        });
        s.onUser("/User/ReceiverAdd", req -> {
            String error = checkAddress(req);
            if (error != null) {
                return s.fail(StubServer.CODE_FAILED, error);
            }
            JsonObject address = new JsonObject();
            synchronized (req.user) {
                JsonArray list = addresses(req.user);
                int next = 1;
                for (JsonElement e : list) {
                    next = Math.max(next, e.getAsJsonObject().get("dzxh").getAsInt() + 1);
                }
                address.addProperty("dzxh", next);
                address.addProperty("yhzh", req.user.get("phone").getAsString());
                address.addProperty("mrzffs", 0);
                fill(address, req);
                list.add(address);
            }
            return s.ok(new JsonObject());
        });
        s.onUser("/User/ReceiverEdit", req -> {
            String error = checkAddress(req);
            if (error != null) {
                return s.fail(StubServer.CODE_FAILED, error);
            }
            synchronized (req.user) {
                JsonObject address = StubServer.byKey(addresses(req.user), "dzxh", req.get("index"));
                if (address == null) {
                    return s.fail(StubServer.CODE_FAILED, "收货地址不存在");
                }
                fill(address, req);
            }
            return s.ok(new JsonObject());
        });

        // pageIndex from 1, pageSize messages a page (StubServer.page)
        s.onUser("/User/NewsList", req -> {
            JsonArray data = new JsonArray();
            synchronized (req.user) {
                for (JsonElement e : StubServer.page(messagesOf(s, req.user).asList(), req)) {
                    JsonObject message = e.getAsJsonObject().deepCopy();
                    message.addProperty("csz", CommonCalls.withHost(message.get("csz").getAsString(), req));
                    data.add(message);
                }
            }
            return s.ok(data);
        });
        s.onUser("/User/Addnewswith", req -> {
            synchronized (req.user) {
                JsonObject message = StubServer.byKey(messagesOf(s, req.user), "xxid", req.get("xxid"));
                if (message == null) {
                    return s.fail(StubServer.CODE_FAILED, "消息不存在");
                }
                message.addProperty("xxzt", 1);
            }
            return s.ok(new JsonObject());
        });
        s.onUser("/User/DelEx", req -> {
            synchronized (req.user) {
                JsonArray messages = messagesOf(s, req.user);
                JsonObject message = StubServer.byKey(messages, "xxid", req.get("xxid"));
                if (message == null) {
                    return s.fail(StubServer.CODE_FAILED, "消息不存在");
                }
                messages.remove(message);
            }
            return s.ok(new JsonObject());
        });
        s.onUser("/User/del", req -> {
            synchronized (req.user) {
                req.user.add("messages", new JsonArray());
            }
            return s.ok(new JsonObject());
        });
    }

    /** The user's addresses, made empty on first use. */
    static JsonArray addresses(JsonObject user) {
        return StubServer.list(user, "addresses");
    }

    /** The user's messages, newest first; a new user gets the seed's ones, with this server's links. */
    static JsonArray messagesOf(StubServer s, JsonObject user) {
        synchronized (user) {
            if (!user.has("messages")) {
                JsonArray messages = new JsonArray();
                for (JsonElement e : s.seed.getAsJsonArray("messages")) {
                    messages.add(e.deepCopy());
                }
                user.add("messages", messages);
            }
            return user.getAsJsonArray("messages");
        }
    }

    /** A new unread message to user, on top of the list. */
    static void addMessage(StubServer s, JsonObject user, String title, String text, int cslx, String csz) {
        JsonObject message = new JsonObject();
        message.addProperty("xxid", "m" + sNextMessage.getAndIncrement());
        message.addProperty("xxbt", title);
        message.addProperty("xxnr", text);
        message.addProperty("fssj", OrderCalls.now());
        message.addProperty("xxzt", 0);
        message.addProperty("cslx", cslx);
        message.addProperty("csz", csz);
        messagesOf(s, user).asList().add(0, message);
    }

    /** receiverError of the request's rname, rmobile and raddress. */
    static String checkAddress(StubServer.Req req) {
        return receiverError(req.get("rname", ""), req.get("rmobile", ""), req.get("raddress", ""));
    }

    /** The same checks as the app's forms: a name, a phone number of 8 digits or more, an address; null if they pass. */
    static String receiverError(String name, String phone, String address) {
        if (name.trim().isEmpty()) {
            return "收货人姓名不能为空";
        }
        if (!phone.trim().matches("[0-9]{8,}")) {
            return "手机号码不正确";
        }
        if (address.trim().isEmpty()) {
            return "收货地址不能为空";
        }
        return null;
    }

    private static void fill(JsonObject address, StubServer.Req req) {
        address.addProperty("shrxm", req.get("rname"));
        address.addProperty("shrsj", req.get("rmobile"));
        address.addProperty("shrsf", req.get("rstate", ""));
        address.addProperty("shrcs", req.get("rcity", ""));
        address.addProperty("shrdq", req.get("rdistrict", ""));
        address.addProperty("shrdz", req.get("raddress"));
        address.addProperty("longitude", req.getDouble("longitude", 0));
        address.addProperty("latitude", req.getDouble("latitude", 0));
    }
}
