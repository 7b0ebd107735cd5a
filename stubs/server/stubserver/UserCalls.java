/*
 * Part of the backend stand-in (see StubServer): SMS login, the account, feedback and customer service.
 *
 * A user's account fields (filled on first use by account()): yhxm (name), txurl (avatar url, may name
 * this server as {host}), invitecode (the user's own code), inviter (phone of the user whose code was
 * entered; none while it may still be entered), expires (token expiry), and the amounts that the Mine
 * tab shows: balance (wallet yuan), points, newCoupons and newPoints (counts
 * behind the red dots), seenVersion (the version whose news the settings page has shown). Unread
 * messages are counted from the user's "messages" (xxzt 0), else from the seed's ones that a new user gets;
 * the coupon count is that of the usable coupons (WalletCalls.couponCount).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCalls {

    /** How long an SMS code stays valid, and how long a token lives. */
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    static final long TOKEN_LIFETIME_MS = 30 * 24 * 3600 * 1000L;
    /** The SMS text, as the app's validate_code_template and validate_code_regular_expression expect it. */
    static final String SMS_TEXT = "【点呀点】您的验证码是%s，10分钟内有效，请勿告诉他人。";
    static final int CODE_WRONG_INVITE_CODE = -120, CODE_ALREADY_SENT = -3;

    private static final SecureRandom random = new SecureRandom();

    /** A code sent to a phone: the code, its SMS text and when it stops being valid. */
    private static class SmsCode {
        String code;
        String text;
        long validUntil;
    }

    private static final Map<String, SmsCode> codes = new HashMap<>();
    private static final List<JsonObject> feedback = new ArrayList<>();

    /** The text of the last SMS sent to phone, as the phone would show it; null if none is valid. */
    public static synchronized String lastSms(String phone) {
        SmsCode sms = codes.get(phone);
        return sms == null || sms.validUntil < System.currentTimeMillis() ? null : sms.text;
    }

    /** The code of the last SMS sent to phone (what a person reads off the SMS). */
    public static synchronized String lastCode(String phone) {
        SmsCode sms = codes.get(phone);
        return sms == null ? null : sms.code;
    }

    /** The feedback received so far, oldest first: phone or serial, fklx, fkly, fknr. */
    public static synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    static void register(StubServer s) {
        for (JsonElement e : s.seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject().deepCopy();
            s.users.put(user.get("phone").getAsString(), user);
        }

        // mobile, call 1 for a voice call; data{nickname, isReg}. A code still valid is sent again (-3).
        s.on("/User/GetCustomerLoginSMS", req -> {
            String phone = req.get("mobile", "");
            if (!phone.matches("1\\d{10}")) {
                return s.fail(StubServer.CODE_FAILED, "手机号码格式不正确");
            }
            int code = StubServer.CODE_OK;
            SmsCode sms;
            synchronized (UserCalls.class) {
                sms = codes.get(phone);
                if (sms != null && sms.validUntil > System.currentTimeMillis()) {
                    code = CODE_ALREADY_SENT;
                } else {
                    sms = new SmsCode();
                    sms.code = String.format("%06d", random.nextInt(1000000));
                    sms.text = String.format(SMS_TEXT, sms.code);
                    sms.validUntil = System.currentTimeMillis() + CODE_LIFETIME_MS;
                    codes.put(phone, sms);
                }
            }
            if ("1".equals(req.get("call"))) {
                System.out.println("[voice call to " + phone + "] 您的验证码是 " + String.join(" ", sms.code.split("")));
                code = StubServer.CODE_OK;
            } else {
                System.out.println("[sms to " + phone + "] " + sms.text);
            }
            JsonObject user = s.user(phone);
            JsonObject data = new JsonObject();
            data.addProperty("nickname", user == null ? defaultName(phone) : account(user).get("yhxm").getAsString());
            data.addProperty("isReg", user == null ? 0 : 1);
            return s.reply(code, code == CODE_ALREADY_SENT ? "验证码已发送，请查收短信" : "", data);
        });

        // username, password (the SMS code), nickname, invitecode: checks them and logs the phone
        // in; serial and clientorigin: the push device, as /User/UpdateDevicetype keeps it
        s.on("/oauth/tokenNewVersion", req -> {
            String phone = req.get("username", "");
            String inviteCode = req.get("invitecode", "").trim();
            synchronized (UserCalls.class) {
                SmsCode sms = codes.get(phone);
                if (sms == null || sms.validUntil < System.currentTimeMillis()
                        || !sms.code.equals(req.get("password", "").trim())) {
                    return s.fail(StubServer.CODE_FAILED, "验证码错误或已过期");
                }
                JsonObject known = s.user(phone);
                JsonObject inviter = null;
                if (!inviteCode.isEmpty() && (known == null || !account(known).has("inviter"))) {
                    inviter = byInviteCode(s, inviteCode, phone);
                    if (inviter == null) {
                        return s.fail(CODE_WRONG_INVITE_CODE, "邀请码不存在");
                    }
                }
                codes.remove(phone);
                if (known == null) {
                    System.out.println("[register] " + phone);
                }
                JsonObject user = s.login(phone);
                if (known == null) {
                    user.addProperty("yhxm", req.get("nickname", defaultName(phone)));
                }
                account(user);
                if (inviter != null) {
                    user.addProperty("inviter", inviter.get("phone").getAsString());
                }
                AppCalls.keepDevice(user, req);
                String expires = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                user.addProperty("expires", expires);

                JsonObject token = new JsonObject();
                token.addProperty("hymc", phone);
                token.addProperty("token", user.get("token").getAsString());
                token.addProperty("expires", expires);
                JsonObject root = new JsonObject();
                root.addProperty("code", StubServer.CODE_OK);
                root.addProperty("msg", "");
                root.addProperty("state", req.get("state", ""));
                root.addProperty("yhxm", user.get("yhxm").getAsString());
                root.addProperty("yhtx", CommonCalls.withHost(user.get("txurl").getAsString(), req));
                root.add("token", token);
                return s.json(root);
            }
        });

        s.onUser("/OAuth/LoginOut", req -> {
            req.user.remove("token");
            return s.ok(new JsonObject());
        });

        // ver: the app's version code, for the version news (bbgx)
        s.onUser("/Common/FGetUserAmountInfo", req -> {
            JsonObject user = account(req.user);
            JsonObject data = news(s, user, req.getInt("ver", 0));
            String phone = user.get("phone").getAsString();
            data.addProperty("yhzh", phone);
            data.addProperty("yhsj", phone);
            data.addProperty("yhxm", user.get("yhxm").getAsString());
            data.addProperty("txurl", CommonCalls.withHost(user.get("txurl").getAsString(), req));
            data.addProperty("sfkxgyqm", user.has("inviter") ? 0 : 1);
            data.addProperty("byqyhxm", user.has("inviter")
                    ? account(s.user(user.get("inviter").getAsString())).get("yhxm").getAsString() : "");
            data.addProperty("xjqcount", WalletCalls.couponCount(s, user));
            data.addProperty("yhye", user.get("balance").getAsDouble());
            data.addProperty("syjf", user.get("points").getAsInt());
            return s.ok(data);
        });

        // the red dot counts alone, for the Mine tab's dot
        s.onUser("/Common/FGetUserNews", req -> s.ok(news(s, account(req.user), req.getInt("ver", 0))));

        // type 4: the settings page has shown the version news
        s.onUser("/Common/FUpdateUserNews", req -> {
            JsonObject user = account(req.user);
            if (req.getInt("type", 0) == 4) {
                user.addProperty("seenVersion", latestVersion(s));
            }
            return s.ok(new JsonObject());
        });

        // yhxm, and invitecode while none has been entered: -1 with msg otherwise
        s.onUser("/User/UpdateCustomerInfo", req -> {
            JsonObject user = account(req.user);
            String name = req.get("yhxm", "").trim();
            String inviteCode = req.get("invitecode", "").trim();
            if (name.isEmpty()) {
                return s.fail(StubServer.CODE_FAILED, "姓名不能为空");
            }
            synchronized (UserCalls.class) {
                if (!inviteCode.isEmpty()) {
                    if (user.has("inviter")) {
                        return s.fail(StubServer.CODE_FAILED, "您已填写过邀请码");
                    }
                    JsonObject inviter = byInviteCode(s, inviteCode, user.get("phone").getAsString());
                    if (inviter == null) {
                        return s.fail(StubServer.CODE_FAILED, "邀请码不存在");
                    }
                    user.addProperty("inviter", inviter.get("phone").getAsString());
                }
                user.addProperty("yhxm", name);
            }
            return s.ok(new JsonObject());
        });

        // the customer service contacts of the config
        s.on("/User/GetKh", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("phone", config(s, "customerPhone"));
            data.addProperty("kfQQ", config(s, "customerQQ"));
            data.addProperty("kfweixin", config(s, "customerWX"));
            return s.ok(data);
        });

        // fklx, fkly, fknr; serial when logged out
        s.on("/Order/FeedBackNewVersion", req -> {
            String text = req.get("fknr", "").trim();
            if (text.isEmpty()) {
                return s.fail(StubServer.CODE_FAILED, "反馈内容不能为空");
            }
            JsonObject item = new JsonObject();
            if (req.user != null) {
                item.addProperty("phone", req.user.get("phone").getAsString());
            } else {
                item.addProperty("serial", req.get("serial", ""));
            }
            item.addProperty("fklx", req.getInt("fklx", 0));
            item.addProperty("fkly", req.getInt("fkly", 0));
            item.addProperty("fknr", text);
            synchronized (UserCalls.class) {
                feedback.add(item);
            }
            System.out.println("[feedback] " + item);
            return s.ok(new JsonObject());
        });
    }

    /** The user with its account fields, the missing ones filled as for a new user. */
    static JsonObject account(JsonObject user) {
        synchronized (user) {
            String phone = user.get("phone").getAsString();
            if (!user.has("yhxm")) {
                user.addProperty("yhxm", defaultName(phone));
            }
            if (!user.has("txurl")) {
                user.addProperty("txurl", "");
            }
            if (!user.has("invitecode")) {
                user.addProperty("invitecode", String.format("%06X", random.nextInt(0x1000000)));
            }
            for (String amount : new String[]{"balance", "points", "newCoupons", "newPoints", "seenVersion"}) {
                if (!user.has(amount)) {
                    user.addProperty(amount, 0);
                }
            }
            return user;
        }
    }

    /** The red dot counts: new coupons, new points, unread messages, and a newer version not yet seen. */
    private static JsonObject news(StubServer s, JsonObject user, int appVersion) {
        JsonArray messages = user.has("messages") ? user.getAsJsonArray("messages") : s.seed.getAsJsonArray("messages");
        int unread = 0;
        for (JsonElement m : messages) {
            if (m.getAsJsonObject().get("xxzt").getAsInt() == 0) {
                unread++;
            }
        }
        int latest = latestVersion(s);
        JsonObject data = new JsonObject();
        data.addProperty("xyhq", user.get("newCoupons").getAsInt());
        data.addProperty("xjf", user.get("newPoints").getAsInt());
        data.addProperty("xmsg", unread);
        data.addProperty("bbgx", latest > appVersion && latest > user.get("seenVersion").getAsInt() ? 1 : 0);
        return data;
    }

    /** The version code of the newest app, as /OAuth/UpdateApp offers it (seed "app"). */
    private static int latestVersion(StubServer s) {
        return s.seed.getAsJsonObject("app").get("versionCode").getAsInt();
    }

    /**
     * The invited-friends page html of user (null: logged out): {count} and {friends}, a line for
     * each user whose inviter user is, with the friend's name and masked phone.
     */
    static String friendsPage(StubServer s, JsonObject user, String html) {
        StringBuilder friends = new StringBuilder();
        int count = 0;
        synchronized (s) {
            for (JsonObject friend : s.users.values()) {
                if (user != null && friend.has("inviter") && friend.get("inviter").equals(user.get("phone"))) {
                    String name = account(friend).get("yhxm").getAsString().replace("&", "&amp;").replace("<", "&lt;");
                    friends.append("<li>").append(name).append(' ').append(masked(friend.get("phone").getAsString())).append("</li>");
                    count++;
                }
            }
        }
        return html.replace("{count}", String.valueOf(count)).replace("{friends}", friends);
    }

    /** The phone as others see it, e.g. 139****0001. */
    static String masked(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** The user whose own invite code this is, other than phone; null if none. */
    private static JsonObject byInviteCode(StubServer s, String inviteCode, String phone) {
        return s.userWhere(u -> !u.get("phone").getAsString().equals(phone)
                && account(u).get("invitecode").getAsString().equalsIgnoreCase(inviteCode));
    }

    private static String defaultName(String phone) {
        return "点呀点" + phone.substring(phone.length() - 4);
    }

    private static String config(StubServer s, String key) {
        for (JsonElement e : s.seed.getAsJsonArray("config")) {
            if (key.equals(e.getAsJsonObject().get("f_key").getAsString())) {
                return e.getAsJsonObject().get("f_value").getAsString();
            }
        }
        return "";
    }
}
