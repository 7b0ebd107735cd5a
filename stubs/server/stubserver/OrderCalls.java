/*
 * Part of the backend stand-in (see StubServer): orders and comments; paying them is
 * OrderPayCalls.
 *
 * An order is priced here from the shop's goods in the seed's "shops" (lsj a piece; the shop's
 * decCashActivitys take DisCountAmount off once the goods reach Amount; postage yf, none once the
 * goods reach meby or for a self pick-up), less the coupon and the wallet. A user's orders live in
 * the user object under "orders", oldest first, each in the layout of the app's OrderDataResponse
 * (tid, shzh, shmc, shsj the shop's phone, lxsj the same for the list, shrxm/shrsj/shrsf/shrcs/shrdq/
 * shrdz the receiver, fkfs 0 cash on delivery / 1 Alipay / 2 WeChat, fkzt 1 when paid, ddzt the
 * status, the times cjsj/tjddsj/fksj/sdjdsj/sdfhsj/qrshsj/sqqxsj, spje goods, yf postage, ddje total,
 * yhqxfje coupon, qbdq wallet, yfje still to pay, mjxx the promotion taken, ddspzsl pieces, sfys 1
 * for a pre-sale order, oid the goods as GoodsResponse, kdyxm/kdydh the courier, pjshsj the minutes
 * the delivery took by the comment, shpjhfsj when the shop replied) plus what stays on the server:
 * yhqbh the coupon taken, sfzt 1 for a self pick-up, comment the review (the same object as in the
 * shop's "comments", see ShopCalls).
 * Statuses (config/Configuration): 1 wait payment -> (paid) 0 wait accept -> (the shop accepts) 100
 * wait send -> (the shop sends) 200 wait receive -> (confirmed) 350 wait comment -> (commented) 300
 * finished; 0 and 1 may be cancelled: -100. The shop's steps and its reply to a comment are done on
 * the shop's side (shopMoves, shopReplies), which tests call.
 * A user's coupons live under "coupons" in the CashCoupon layout (yhqbh, je, qyje, type 1 with a
 * minimum spend qyje / 0 without, yxkssj, yxjssj, sfyx, lrsj, zt 0 valid / 1 used / 2 locked, shzh
 * the shop or null for all); isExpire is worked out from yxjssj when they are answered. A user gets
 * the seed's "newUserCoupons" on first use. The wallet is the user's "balance" (yuan; none is 0),
 * guarded by "walletPassword" when the user has set one.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class OrderCalls {

    static final int WAIT_ACCEPT = 0, WAIT_PAYMENT = 1, WAIT_SEND = 100, WAIT_RECEIVE = 200,
            WAIT_COMMENT = 350, FINISHED = 300, CANCELLED = -100;
    static final int COD = 0;
    static final int COUPON_VALID = 0, COUPON_USED = 1;

    private static final AtomicInteger sNextOrder = new AtomicInteger(1);
    /** The comment photos uploaded so far, by name. */
    private static final Map<String, byte[]> sUploads = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        OrderPayCalls.register(s);

        // shopid, goods (the cart: [{sptm, spid, spsl, isActivity}]), sfys 1 for a pre-sale order
        s.onUser("/Order/FGetOrderAmountInfo", req -> {
            JsonObject shop = ShopCalls.shop(s, req.get("shopid"));
            if (shop == null) {
                return ShopCalls.noShop(s);
            }
            boolean presell = req.getInt("sfys", 0) == 1;
            synchronized (req.user) {
                Priced priced = price(shop, req.get("goods"), false);
                if (priced.error != null) {
                    return s.fail(StubServer.CODE_FAILED, priced.error);
                }
                JsonObject data = new JsonObject();
                data.add("shdz", defaultAddress(req.user));
                data.addProperty("ddje", priced.ddje);
                data.addProperty("yf", priced.yf);
                data.addProperty("spyhje", priced.spyhje);
                JsonArray usable = new JsonArray();
                JsonObject best = null;
                for (JsonElement e : coupons(s, req.user)) {
                    JsonObject c = e.getAsJsonObject();
                    if (!presell && usable(c, shop)) {
                        JsonObject item = new JsonObject();
                        for (String key : new String[]{"yhqbh", "je", "qyje", "type", "yxkssj", "yxjssj", "sfyx"}) {
                            item.add(key, c.get(key));
                        }
                        usable.add(item);
                        if (minimum(c) <= priced.ddje && (best == null || c.get("je").getAsDouble() > best.get("je").getAsDouble())) {
                            best = c;
                        }
                    }
                }
                data.addProperty("isshowxjq", usable.size() > 0);
                data.add("xjq", usable);
                data.addProperty("mrxjqbh", best == null ? "" : best.get("yhqbh").getAsString());
                data.addProperty("yhqje", best == null ? 0 : Math.min(best.get("je").getAsDouble(), priced.ddje));
                data.add("mrzffs", shop.get("mrzffs"));
                data.add("isAllowUseWallet", shop.get("isAllowUseWallet"));
                data.addProperty("isSetWalletPass", req.user.has("walletPassword"));
                data.addProperty("qbje", balance(req.user));
                data.add("sfyxzt", shop.get("sfyxzt"));
                data.addProperty("sfxyh", !req.user.has("orders") || req.user.getAsJsonArray("orders").size() == 0);
                return s.ok(data);
            }
        });

        // An ordinary order (rname, rmobile, rstate, rcity, rdistrict, raddress, memo, coupons, sfzt,
        // postage, amount) or a pre-sale one (shrxm, shrsj, shrsf, shrcs, shrdq, shrdz, ddbz); both with
        // shopid, goods, paymode, yezfje (the wallet's part) and yezfmm (its password). The amounts are
        // worked out here again; ordertype 0: one order of one shop.
        s.onUser("/Order/FSubmitOrderDetails", req -> {
            boolean presell = req.get("shrxm") != null;
            JsonObject shop = ShopCalls.shop(s, req.get("shopid"));
            if (shop == null) {
                return ShopCalls.noShop(s);
            }
            String name = req.get(presell ? "shrxm" : "rname", "").trim();
            String phone = req.get(presell ? "shrsj" : "rmobile", "").trim();
            String address = req.get(presell ? "shrdz" : "raddress", "").trim();
            int payMode = req.getInt("paymode", -1);
            String error = AddressCalls.receiverError(name, phone, address);
            if (error != null) {
                return s.fail(StubServer.CODE_FAILED, error);
            }
            if (payMode < 0 || payMode > 2 || presell && payMode == COD) {
                return s.fail(StubServer.CODE_FAILED, "请选择支付方式");
            }
            boolean selfPickUp = !presell && req.getInt("sfzt", 0) == 1;
            synchronized (req.user) {
                Priced priced = price(shop, req.get("goods"), selfPickUp);
                if (priced.error != null) {
                    return s.fail(StubServer.CODE_FAILED, priced.error);
                }
                double due = priced.ddje;
                JsonObject coupon = null;
                String couponNo = presell ? "" : req.get("coupons", "");
                if (!couponNo.isEmpty()) {
                    coupon = StubServer.byKey(coupons(s, req.user), "yhqbh", couponNo);
                    if (coupon == null || !usable(coupon, shop)) {
                        return s.fail(StubServer.CODE_FAILED, "优惠券不可用");
                    }
                    if (minimum(coupon) > due) {
                        return s.fail(StubServer.CODE_FAILED, String.format("订单满%.2f元才能使用该优惠券", minimum(coupon)));
                    }
                    due = round2(due - Math.min(coupon.get("je").getAsDouble(), due));
                }
                double wallet = req.getDouble("yezfje", 0);
                if (wallet > 0) {
                    if (req.user.has("walletPassword")
                            && !req.user.get("walletPassword").getAsString().equals(req.get("yezfmm", ""))) {
                        return s.fail(StubServer.CODE_FAILED, "钱包支付密码错误");
                    }
                    if (wallet > balance(req.user)) {
                        return s.fail(StubServer.CODE_FAILED, "钱包余额不足");
                    }
                    wallet = Math.min(wallet, due);
                    req.user.addProperty("balance", round2(balance(req.user) - wallet));
                }
                if (coupon != null) {
                    coupon.addProperty("zt", COUPON_USED);
                }
                double toPay = round2(due - wallet);
                String now = now();

                JsonObject order = new JsonObject();
                order.addProperty("tid", newTid());
                order.add("shzh", shop.get("shzh"));
                order.add("shmc", shop.get("shmc"));
                order.add("shsj", shop.get("lxsj"));
                order.add("lxsj", shop.get("lxsj"));
                order.add("yhzh", req.user.get("phone"));
                order.addProperty("shrxm", name);
                order.addProperty("shrsj", phone);
                order.addProperty("shrsf", req.get(presell ? "shrsf" : "rstate", ""));
                order.addProperty("shrcs", req.get(presell ? "shrcs" : "rcity", ""));
                order.addProperty("shrdq", req.get(presell ? "shrdq" : "rdistrict", ""));
                order.addProperty("shrdz", address);
                order.addProperty("ddbz", req.get(presell ? "ddbz" : "memo", ""));
                order.addProperty("fkfs", payMode);
                // paid when coupon and wallet cover it; else online orders wait for the payment
                order.addProperty("fkzt", toPay == 0 ? 1 : 0);
                order.addProperty("ddzt", toPay > 0 && payMode != COD ? WAIT_PAYMENT : WAIT_ACCEPT);
                order.addProperty("cjsj", now);
                order.addProperty("tjddsj", now);
                order.addProperty("fksj", toPay == 0 ? now : "");
                order.addProperty("spje", priced.spje);
                order.addProperty("yf", priced.yf);
                order.addProperty("ddje", priced.ddje);
                order.addProperty("yhqxfje", round2(priced.ddje - due));
                order.addProperty("qbdq", wallet);
                order.addProperty("yfje", toPay);
                order.addProperty("mjxx", priced.mjxx);
                order.addProperty("ddspzsl", priced.pieces);
                order.addProperty("ddzsl", priced.pieces);
                order.addProperty("sfys", presell ? 1 : 0);
                order.add("oid", priced.oid);
                order.addProperty("yhqbh", couponNo);
                order.addProperty("sfzt", selfPickUp ? 1 : 0);
                orders(req.user).add(order);
                System.out.println("[order] " + req.user.get("phone").getAsString() + " " + order.get("tid").getAsString()
                        + " ddje " + priced.ddje + " to pay " + toPay);

                JsonObject data = new JsonObject();
                data.add("tid", order.get("tid"));
                data.addProperty("ordertype", 0);
                return s.ok(data);
            }
        });

        // the newest order, when it is still under way (the orders tab opens it instead of the list)
        s.onUser("/Order/isUnfinishedVersion", req -> {
            synchronized (req.user) {
                JsonArray orders = orders(req.user);
                JsonObject newest = orders.size() == 0 ? null : orders.get(orders.size() - 1).getAsJsonObject();
                int status = newest == null ? CANCELLED : newest.get("ddzt").getAsInt();
                boolean underWay = status == WAIT_PAYMENT || status == WAIT_ACCEPT || status == WAIT_SEND || status == WAIT_RECEIVE;
                return s.ok(underWay ? newest.get("tid").getAsString() : "");
            }
        });

        // pageIndex from 1, pageSize rows a page (StubServer.page), newest first; statez "" for every status
        s.onUser("/Order/ListNewVersionVtwo", req -> {
            String status = req.get("statez", "");
            List<JsonObject> listed = new ArrayList<>();
            JsonArray rows = new JsonArray();
            synchronized (req.user) {
                JsonArray orders = orders(req.user);
                for (int i = orders.size() - 1; i >= 0; i--) {
                    JsonObject order = orders.get(i).getAsJsonObject();
                    if (status.isEmpty() || status.equals(order.get("ddzt").getAsString())) {
                        listed.add(order);
                    }
                }
                for (JsonObject order : StubServer.page(listed, req)) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"tid", "shmc", "ddzt", "cjsj", "ddspzsl", "ddje", "lxsj", "shrsj", "fkfs", "fkzt", "sfys"}) {
                        row.add(key, order.get(key));
                    }
                    rows.add(row);
                }
            }
            return s.ok(rows);
        });

        // tid, imei: an order not yet on its way is cancelled; the wallet's part and the coupon come
        // back, and a paid online part is refunded to where it was paid from
        s.onUser("/Order/Cancel", req -> {
            synchronized (req.user) {
                JsonObject order = order(req.user, req.get("tid"));
                int status = order == null ? CANCELLED : order.get("ddzt").getAsInt();
                if (status != WAIT_ACCEPT && status != WAIT_PAYMENT) {
                    return s.fail(StubServer.CODE_FAILED, "订单当前状态不能取消");
                }
                order.addProperty("ddzt", CANCELLED);
                order.addProperty("sqqxsj", now());
                order.addProperty("ddqxsj", now());
                req.user.addProperty("balance", round2(balance(req.user) + order.get("qbdq").getAsDouble()));
                JsonObject coupon = StubServer.byKey(coupons(s, req.user), "yhqbh", order.get("yhqbh").getAsString());
                if (coupon != null) {
                    coupon.addProperty("zt", COUPON_VALID);
                }
            }
            return s.ok(new JsonObject());
        });

        // tid: an order on its way is received, and waits for its comment
        s.onUser("/Order/ConfirmOrder", req -> {
            synchronized (req.user) {
                JsonObject order = order(req.user, req.get("tid"));
                if (order == null || order.get("ddzt").getAsInt() != WAIT_RECEIVE) {
                    return s.fail(StubServer.CODE_FAILED, "订单当前状态不能确认收货");
                }
                order.addProperty("ddzt", WAIT_COMMENT);
                order.addProperty("qrsh", 1);
                order.addProperty("qrshsj", now());
            }
            return s.reply(StubServer.CODE_OK, "确认收货成功，快来评价一下这次购物吧", new JsonObject());
        });

        // tid: the order as OrderDataResponse
        s.onUser("/Order/Showtow", req -> {
            synchronized (req.user) {
                JsonObject order = order(req.user, req.get("tid"));
                if (order == null) {
                    return s.fail(StubServer.CODE_FAILED, "订单不存在");
                }
                JsonObject data = order.deepCopy();
                for (String key : new String[]{"yhqbh", "sfzt", "comment"}) {
                    data.remove(key);
                }
                return s.ok(CommonCalls.withHost(data, req));
            }
        });

        // tid, rname, rmobile, raddress: the receiver of an order that the shop has not accepted yet
        s.onUser("/Order/ModifyOrderAddress", req -> {
            String error = AddressCalls.checkAddress(req);
            if (error != null) {
                return s.fail(StubServer.CODE_FAILED, error);
            }
            synchronized (req.user) {
                JsonObject order = order(req.user, req.get("tid"));
                int status = order == null ? CANCELLED : order.get("ddzt").getAsInt();
                if (status != WAIT_ACCEPT && status != WAIT_PAYMENT) {
                    return s.fail(StubServer.CODE_FAILED, "商家已接单，不能修改收货地址");
                }
                order.addProperty("shrxm", req.get("rname").trim());
                order.addProperty("shrsj", req.get("rmobile").trim());
                order.addProperty("shrdz", req.get("raddress").trim());
            }
            return s.ok(new JsonObject());
        });

        // A multipart form: tid, Result (stars), Content, pjshsj (minutes the delivery took), updatepj
        // 1 to change the comment, and up to four photos as parts "files". The comment is the
        // shop's new review (ShopCalls: its "comments"); each photo's bytes are kept and served
        // at {host}/upload/<their md5>.jpg.
        s.onUser("/Order/SetRateImg", req -> {
            String text = req.get("Content", "").trim();
            int stars = (int) Math.round(req.getDouble("Result", 0));
            boolean change = req.getInt("updatepj", 0) == 1;
            if (text.isEmpty() || text.length() > 100 || stars < 1 || stars > 5) {
                return s.fail(StubServer.CODE_FAILED, "请填写评价内容并打分");
            }
            JsonArray photos = new JsonArray();
            for (byte[] photo : req.files) {
                String name = StubServer.md5(photo) + ".jpg";
                sUploads.put(name, photo);
                photos.add("{host}/upload/" + name);
            }
            synchronized (req.user) {
                JsonObject order = order(req.user, req.get("tid"));
                JsonObject review = order == null ? null : (JsonObject) order.get("comment");
                if (change ? review == null || !editable(review) : order == null || order.get("ddzt").getAsInt() != WAIT_COMMENT) {
                    return s.fail(StubServer.CODE_FAILED, change ? "评价已不能修改" : "订单当前状态不能评价");
                }
                if (!change) {
                    review = new JsonObject();
                    review.addProperty("yhzh", UserCalls.masked(req.user.get("phone").getAsString()));
                    review.addProperty("pjsj", now());
                    review.addProperty("pjxgsj", "");
                    review.addProperty("shsfhfpj", 0);
                    review.addProperty("shpjhfnr", "");
                    order.add("comment", review);
                    order.addProperty("ddzt", FINISHED);
                    ShopCalls.shop(s, order.get("shzh").getAsString()).getAsJsonArray("comments").add(review);
                } else {
                    review.addProperty("pjxgsj", now());
                }
                review.addProperty("pjjg", stars);
                review.addProperty("pjnr", text);
                review.add("pjtpurl", photos);
                order.addProperty("pjshsj", req.getInt("pjshsj", 0));
            }
            JsonObject data = new JsonObject();
            data.addProperty("redirecturl", "");
            data.addProperty("redirecttype", 0);
            return s.reply(StubServer.CODE_OK, change ? "评价已修改" : "评价成功，感谢您的反馈", data);
        });

        s.onPrefix("/upload/", req -> {
            byte[] photo = sUploads.get(req.path.substring("/upload/".length()));
            return photo == null ? StubServer.raw(404, "text/plain", new byte[0]) : StubServer.raw(200, "image/jpeg", photo);
        });

        // tid: the order's comment as Comment, with the shop's reply; f_sfkxg 1 while it may be changed
        s.onUser("/Order/GetRate", req -> {
            synchronized (req.user) {
                JsonObject order = order(req.user, req.get("tid"));
                if (order == null || !order.has("comment")) {
                    return s.fail(StubServer.CODE_FAILED, "订单还没有评价");
                }
                JsonObject review = order.getAsJsonObject("comment");
                JsonObject data = new JsonObject();
                data.add("f_yhzh", req.user.get("phone"));
                data.add("f_pjjg", review.get("pjjg"));
                data.add("f_pjshsj", order.get("pjshsj"));
                data.add("f_pjnr", review.get("pjnr"));
                data.add("f_pjtpurl", review.get("pjtpurl"));
                data.add("f_pjtpurlsmall", review.get("pjtpurl"));
                data.add("f_pjsj", review.get("pjsj"));
                data.add("f_pjxgsj", review.get("pjxgsj"));
                data.add("f_shsfhfpj", review.get("shsfhfpj"));
                data.add("f_shpjhfnr", review.get("shpjhfnr"));
                data.addProperty("f_shpjhfsj", order.has("shpjhfsj") ? order.get("shpjhfsj").getAsString() : "");
                data.addProperty("f_sfkxg", editable(review) ? 1 : 0);
                data.addProperty("f_kxgsj", editableUntil(review));
                return s.ok(CommonCalls.withHost(data, req));
            }
        });

        // The coupon picker of the order (CashCouponActivity): the user's coupons for shop shzh,
        // the valid ones first.
        s.onUser("/Coupons/GetCouponsToUseForShop", req -> {
            JsonObject shop = ShopCalls.shop(s, req.get("shzh"));
            JsonArray valid = new JsonArray();
            JsonArray others = new JsonArray();
            synchronized (req.user) {
                for (JsonElement e : coupons(s, req.user)) {
                    JsonObject c = e.getAsJsonObject();
                    if (forShop(c, shop)) {
                        JsonObject copy = c.deepCopy();
                        copy.addProperty("isExpire", expired(c));
                        (usable(c, shop) ? valid : others).add(copy);
                    }
                }
            }
            valid.addAll(others);
            return s.ok(valid);
        });
    }

    /**
     * What the shop does with an order on its side (the shop's own app, which is not this one):
     * accepts it (0 -> 100), then hands it to its courier (100 -> 200); each step is a message to
     * the order's owner. False if the order waits for neither.
     */
    public static boolean shopMoves(StubServer s, String tid) {
        JsonObject user = ownerOf(s, tid);
        if (user == null) {
            return false;
        }
        synchronized (user) {
            JsonObject order = order(user, tid);
            switch (order.get("ddzt").getAsInt()) {
                case WAIT_ACCEPT:
                    order.addProperty("ddzt", WAIT_SEND);
                    order.addProperty("sdjdsj", now());
                    AddressCalls.addMessage(s, user, "商家已接单", "您的订单 " + tid + " 商家已接单，正在备货。", AddressCalls.TO_ORDER, tid);
                    return true;
                case WAIT_SEND:
                    order.addProperty("ddzt", WAIT_RECEIVE);
                    order.addProperty("sdfhsj", now());
                    order.addProperty("kdyxm", order.get("shmc").getAsString() + "配送员");
                    order.add("kdydh", order.get("shsj"));
                    AddressCalls.addMessage(s, user, "订单已发货", "您的订单 " + tid + " 已由配送员送出。", AddressCalls.TO_ORDER, tid);
                    return true;
                default:
                    return false;
            }
        }
    }

    /** The shop answers the comment of order tid, with a message to its owner. False if the order has no comment. */
    public static boolean shopReplies(StubServer s, String tid, String reply) {
        JsonObject user = ownerOf(s, tid);
        if (user == null) {
            return false;
        }
        synchronized (user) {
            JsonObject review = (JsonObject) order(user, tid).get("comment");
            if (review == null) {
                return false;
            }
            review.addProperty("shsfhfpj", 1);
            review.addProperty("shpjhfnr", reply);
            order(user, tid).addProperty("shpjhfsj", now());
            AddressCalls.addMessage(s, user, "评价已回复", "商家回复了您对订单 " + tid + " 的评价。", AddressCalls.TO_COMMENT, tid);
            return true;
        }
    }

    /** A comment may be changed once, within a week. */
    static boolean editable(JsonObject review) {
        return review.get("pjxgsj").getAsString().isEmpty() && now().compareTo(editableUntil(review)) < 0;
    }

    static String editableUntil(JsonObject review) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.format(new Date(format.parse(review.get("pjsj").getAsString()).getTime() + 7 * 24 * 3600 * 1000L));
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user who made order tid, or null. */
    static JsonObject ownerOf(StubServer s, String tid) {
        return s.userWhere(user -> user.has("orders") && order(user, tid) != null);
    }

    /** The goods of an order, priced; error says why it can't be had. */
    static class Priced {
        String error;
        JsonArray oid = new JsonArray();
        double spje, spyhje, yf, ddje;
        int pieces;
        String mjxx = "";
    }

    /** Prices goods (the cart JSON) at shop: goods less the shop's promotion, plus postage. */
    static Priced price(JsonObject shop, String goodsJson, boolean selfPickUp) {
        Priced p = new Priced();
        JsonArray cart;
        try {
            cart = JsonParser.parseString(goodsJson).getAsJsonArray();
        } catch (Exception e) {
            cart = new JsonArray();
        }
        for (JsonElement e : cart) {
            JsonObject item = e.getAsJsonObject();
            int count = item.get("spsl").getAsInt();
            JsonObject goods = null;
            for (JsonElement g : shop.getAsJsonArray("goods")) {
                JsonObject candidate = g.getAsJsonObject();
                if (candidate.get("sptm").getAsString().equals(item.get("sptm").getAsString())
                        && (!item.has("isActivity") || candidate.get("isActivity").getAsInt() == item.get("isActivity").getAsInt())) {
                    goods = candidate;
                }
            }
            if (goods == null || goods.get("goodstate").getAsInt() != 0) {
                p.error = "部分商品已售罄或下架";
                return p;
            }
            if (count <= 0) {
                continue;
            }
            double amount = round2(goods.get("lsj").getAsDouble() * count);
            JsonObject line = new JsonObject();
            for (String key : new String[]{"sptm", "spmc", "ggxh", "jldw", "sptp", "lsj"}) {
                line.add(key, goods.get(key));
            }
            line.addProperty("spsl", count);
            line.addProperty("spje", amount);
            line.addProperty("ylsj", goods.get("original_lsj").getAsDouble());
            line.add("sftj", goods.get("isActivity"));
            p.oid.add(line);
            p.spje = round2(p.spje + amount);
            p.pieces += count;
        }
        if (p.pieces == 0) {
            p.error = "请选择商品";
            return p;
        }
        for (JsonElement e : shop.getAsJsonArray("decCashActivitys")) {
            JsonObject activity = e.getAsJsonObject();
            if (p.spje >= activity.get("Amount").getAsDouble() && activity.get("DisCountAmount").getAsDouble() > p.spyhje) {
                p.spyhje = activity.get("DisCountAmount").getAsDouble();
                p.mjxx = activity.get("Title").getAsString();
            }
        }
        double freeOver = shop.get("meby").getAsDouble();
        p.yf = selfPickUp || freeOver > 0 && p.spje >= freeOver ? 0 : shop.get("yf").getAsDouble();
        p.ddje = round2(p.spje - p.spyhje + p.yf);
        return p;
    }

    /** The user's first receiving address as ReceiveAddrResponse; dzxh 0 (and the user's phone) when none. */
    private static JsonObject defaultAddress(JsonObject user) {
        JsonArray addresses = AddressCalls.addresses(user);
        JsonObject shdz = new JsonObject();
        if (addresses.size() > 0) {
            JsonObject first = addresses.get(0).getAsJsonObject();
            for (String key : new String[]{"dzxh", "shrxm", "shrsj", "shrsf", "shrcs", "shrdq", "shrdz", "mrzffs"}) {
                shdz.add(key, first.get(key));
            }
        } else {
            shdz.addProperty("dzxh", 0);
            shdz.addProperty("shrxm", "");
            shdz.add("shrsj", user.get("phone"));
        }
        shdz.add("yhzh", user.get("phone"));
        return shdz;
    }

    /** The user's orders, oldest first. */
    static JsonArray orders(JsonObject user) {
        return StubServer.list(user, "orders");
    }

    /** The user's order tid, or null. */
    static JsonObject order(JsonObject user, String tid) {
        return tid == null ? null : StubServer.byKey(orders(user), "tid", tid);
    }

    /** The user's coupons; a new user gets the seed's newUserCoupons, each with its own number. */
    static JsonArray coupons(StubServer s, JsonObject user) {
        synchronized (user) {
            if (!user.has("coupons")) {
                JsonArray coupons = new JsonArray();
                for (JsonElement e : s.seed.getAsJsonArray("newUserCoupons")) {
                    addCoupon(coupons, user, e);
                }
                user.add("coupons", coupons);
            }
            return user.getAsJsonArray("coupons");
        }
    }

    /** A valid coupon made from template (a seed coupon), added to coupons, numbered Q<the phone's last 4 digits><nn>. */
    static JsonObject addCoupon(JsonArray coupons, JsonObject user, JsonElement template) {
        String phone = user.get("phone").getAsString();
        JsonObject c = template.getAsJsonObject().deepCopy();
        c.addProperty("yhqbh", String.format("Q%s%02d", phone.substring(phone.length() - 4), coupons.size() + 1));
        c.addProperty("sfyx", "Y");
        c.addProperty("lrsj", now());
        c.addProperty("zt", COUPON_VALID);
        coupons.add(c);
        return c;
    }

    /** Valid and not expired, whatever the shop. */
    static boolean valid(JsonObject coupon) {
        return coupon.get("zt").getAsInt() == COUPON_VALID && !expired(coupon);
    }

    /** Valid, and for this shop or for all. */
    static boolean usable(JsonObject coupon, JsonObject shop) {
        return valid(coupon) && forShop(coupon, shop);
    }

    /** For every shop (no shzh), or for this one. */
    static boolean forShop(JsonObject coupon, JsonObject shop) {
        return !coupon.has("shzh") || coupon.get("shzh").isJsonNull()
                || shop != null && coupon.get("shzh").equals(shop.get("shzh"));
    }

    static boolean expired(JsonObject coupon) {
        return coupon.get("yxjssj").getAsString().compareTo(now()) < 0;
    }

    /** The minimum spend of a coupon: its qyje for type 1, none for type 0. */
    static double minimum(JsonObject coupon) {
        return coupon.get("type").getAsInt() == 1 ? coupon.get("qyje").getAsDouble() : 0;
    }

    static double balance(JsonObject user) {
        return user.has("balance") ? user.get("balance").getAsDouble() : 0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** T, the date and a number of this run, e.g. T2024061200001. */
    private static String newTid() {
        return "T" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", sNextOrder.getAndIncrement());
    }

    static double round2(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
