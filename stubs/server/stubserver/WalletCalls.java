/*
 * Part of the backend stand-in (see StubServer): coupons, wallet and points (J24-J26).
 *
 * Coupons are the user's "coupons" (see OrderCalls: the CashCoupon layout, made from the seed's
 * newUserCoupons on first use, marked used by the orders); a code of the seed's "redeemCodes" adds
 * its coupon once, to the first user who enters it. "couponCount" (the Mine tab's count) is kept as
 * the number of coupons that can still be used whenever these calls touch the list.
 * The wallet is the user's "balance" (yuan); a charge is made unpaid in the user's "charges" (id,
 * phone, total_fee what is paid, credit what it adds, the seed's "chargePromotions" gift included, imei,
 * paid, cjsj, fksj) and adds its credit once its payment is reported (see paid). The wallet password
 * is "walletPassword", set with the SMS code of the user's phone; its security question
 * "walletQuestion" and "walletAnswer".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class WalletCalls {

    static final double MOST_CHARGE = 10000;

    private static final Set<String> sRedeemedCodes = new HashSet<>();
    private static final AtomicInteger sNextCharge = new AtomicInteger(1);

    static void register(StubServer s) {
        // typeValue 1: every coupon of the user; 0: those that can still be used. Usable ones first.
        s.onUser("/Coupons/fGetCouponsForUser", req -> {
            boolean all = req.getInt("typeValue", 1) == 1;
            JsonArray usable = new JsonArray();
            JsonArray others = new JsonArray();
            synchronized (req.user) {
                for (JsonElement e : OrderCalls.coupons(s, req.user)) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.addProperty("isExpire", OrderCalls.expired(c));
                    if (usable(c)) {
                        usable.add(c);
                    } else if (all) {
                        others.add(c);
                    }
                }
                couponCount(s, req.user);
                // the red dot of new coupons goes once they are seen
                req.user.addProperty("newCoupons", 0);
            }
            usable.addAll(others);
            return s.ok(usable);
        });

        // dhm: a redeem code; each gives its coupon once
        s.onUser("/Coupons/FRedeemCoupon", req -> {
            String code = req.get("dhm", "").trim().toUpperCase();
            JsonElement template = s.seed.getAsJsonObject("redeemCodes").get(code);
            if (template == null) {
                return s.fail(StubServer.CODE_FAILED, "兑换码不存在");
            }
            synchronized (sRedeemedCodes) {
                if (!sRedeemedCodes.add(code)) {
                    return s.fail(StubServer.CODE_FAILED, "兑换码已被使用");
                }
            }
            synchronized (req.user) {
                JsonArray coupons = OrderCalls.coupons(s, req.user);
                String phone = req.user.get("phone").getAsString();
                JsonObject c = template.getAsJsonObject().deepCopy();
                c.addProperty("yhqbh", String.format("Q%s%02d", phone.substring(phone.length() - 4), coupons.size() + 1));
                c.addProperty("sfyx", "Y");
                c.addProperty("lrsj", OrderCalls.now());
                c.addProperty("zt", OrderCalls.COUPON_VALID);
                coupons.add(c);
                couponCount(s, req.user);
                System.out.println("[redeem] " + phone + " " + code + " -> " + c.get("yhqbh").getAsString());
            }
            return s.ok(new JsonObject());
        });

        s.onUser("/Wallet/FGetWalletbalance", req -> s.ok(money(OrderCalls.balance(req.user))));

        // total_fee, imei: what a charge of total_fee adds to the wallet
        s.onUser("/Wallet/FGetUseractualAmount", req -> {
            String error = checkAmount(req.get("total_fee", ""));
            if (error != null) {
                return s.fail(StubServer.CODE_FAILED, error);
            }
            return s.ok(credit(s, Double.parseDouble(req.get("total_fee"))));
        });

        // total_fee, imei (a multipart form): makes an unpaid charge and answers its id
        s.onUser("/Wallet/FWalletChargePrepaiorder", req -> {
            String amount = req.get("total_fee", "");
            String error = checkAmount(amount);
            if (error != null) {
                return s.fail(StubServer.CODE_FAILED, error);
            }
            double fee = Double.parseDouble(amount);
            JsonObject charge = new JsonObject();
            charge.addProperty("id", "C" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                    + String.format("%05d", sNextCharge.getAndIncrement()));
            charge.addProperty("total_fee", fee);
            charge.addProperty("credit", credit(s, fee));
            charge.addProperty("imei", req.get("imei", ""));
            charge.add("phone", req.user.get("phone"));
            charge.addProperty("paid", false);
            charge.addProperty("cjsj", OrderCalls.now());
            synchronized (req.user) {
                charges(req.user).add(charge);
            }
            System.out.println("[charge] " + req.user.get("phone").getAsString() + " " + charge.get("id").getAsString()
                    + " pays " + fee + " credits " + charge.get("credit").getAsDouble());
            return s.ok(charge.get("id").getAsString());
        });

        // tid: the charge; the order string that Alipay's PayTask is handed
        s.onUser("/Alipay/GetAliPayDataPocket", req -> {
            JsonObject charge = OrderCalls.byKey(charges(req.user), "id", req.get("tid", ""));
            if (charge == null || charge.get("paid").getAsBoolean()) {
                return s.fail(StubServer.CODE_FAILED, charge == null ? "充值单不存在" : "该充值单已支付");
            }
            String info = "partner=\"2088000000000000\"&seller_id=\"pay@dianyadian.com\""
                    + "&out_trade_no=\"" + charge.get("id").getAsString() + "\"&subject=\"钱包充值\""
                    + "&body=\"点呀点钱包充值\"&total_fee=\"" + money(charge.get("total_fee").getAsDouble()) + "\""
                    + "&service=\"mobile.securitypay.pay\""
                    + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            return s.ok(info + "&sign=\"" + StubServer.md5(info) + "\"&sign_type=\"RSA\"");
        });

        // tid: the charge; the fields of WeChat's PayReq ("error" is read with msg on a failure)
        s.onUser("/TenPay/GetPocketAccessDataAndToken", req -> {
            JsonObject charge = OrderCalls.byKey(charges(req.user), "id", req.get("tid", ""));
            if (charge == null || charge.get("paid").getAsBoolean()) {
                JsonObject root = new JsonObject();
                root.addProperty("code", StubServer.CODE_FAILED);
                root.addProperty("msg", charge == null ? "充值单不存在" : "该充值单已支付");
                root.addProperty("error", "");
                return s.json(root);
            }
            JsonObject data = new JsonObject();
            data.addProperty("appid", "wx0000000000000000");
            data.addProperty("partnerid", "1200000000");
            data.addProperty("prepayid", "wx" + charge.get("id").getAsString());
            data.addProperty("package", "Sign=WXPay");
            data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("sign", StubServer.md5(data.toString()).toUpperCase());
            return s.ok(data);
        });

        // code 1 when the wallet password is set
        s.onUser("/Wallet/FJudgeIsSetWalletPass", req -> req.user.has("walletPassword")
                ? s.ok(new JsonObject()) : s.fail(StubServer.CODE_FAILED, "未设置钱包密码"));

        // yzm: the SMS code last sent to the user's phone; qbmm: six digits
        s.onUser("/Wallet/FSetWalletPass", req -> {
            String phone = req.user.get("phone").getAsString();
            String code = req.get("yzm", "").trim();
            if (UserCalls.lastSms(phone) == null || !code.equals(UserCalls.lastCode(phone))) {
                return s.fail(StubServer.CODE_FAILED, "验证码错误或已过期");
            }
            String password = req.get("qbmm", "");
            if (!password.matches("\\d{6}")) {
                return s.fail(StubServer.CODE_FAILED, "钱包密码须为6位数字");
            }
            req.user.addProperty("walletPassword", password);
            return s.ok(new JsonObject());
        });

        // mbwt, mbda: the security question of the wallet password and its answer
        s.onUser("/Wallet/FSetWalletEncrypted", req -> {
            String question = req.get("mbwt", "").trim();
            String answer = req.get("mbda", "").trim();
            if (question.isEmpty() || answer.isEmpty()) {
                return s.fail(StubServer.CODE_FAILED, "请填写密保问题和答案");
            }
            synchronized (req.user) {
                req.user.addProperty("walletQuestion", question);
                req.user.addProperty("walletAnswer", answer);
            }
            return s.ok(new JsonObject());
        });
    }

    /**
     * What the payment provider's notice of a paid charge does (the stand-in has no provider: a
     * test that lets the payment stand-ins pay gives the notice): the charge adds its credit to the
     * balance, once. False if there is no such unpaid charge.
     */
    public static boolean paid(StubServer s, String id) {
        JsonObject charge = chargeById(s, id);
        if (charge == null) {
            return false;
        }
        JsonObject user = s.users.get(charge.get("phone").getAsString());
        synchronized (user) {
            if (charge.get("paid").getAsBoolean()) {
                return false;
            }
            charge.addProperty("paid", true);
            charge.addProperty("fksj", OrderCalls.now());
            user.addProperty("balance", OrderCalls.round2(OrderCalls.balance(user) + charge.get("credit").getAsDouble()));
        }
        System.out.println("[charge paid] " + id + " balance " + OrderCalls.balance(user));
        return true;
    }

    /** Null for an amount that may be charged (above 0, at most 10000, two decimals at most), else why not. */
    private static String checkAmount(String amount) {
        BigDecimal fee;
        try {
            fee = new BigDecimal(amount.trim());
        } catch (NumberFormatException e) {
            return "请输入充值金额";
        }
        if (fee.signum() <= 0 || fee.stripTrailingZeros().scale() > 2) {
            return "充值金额须大于0，最多两位小数";
        }
        if (fee.doubleValue() > MOST_CHARGE) {
            return "单次充值金额不能超过10000元";
        }
        return null;
    }

    /** What a charge of fee adds: fee and the gift of the highest promotion it reaches. */
    static double credit(StubServer s, double fee) {
        double gift = 0;
        for (JsonElement e : s.seed.getAsJsonArray("chargePromotions")) {
            JsonObject rule = e.getAsJsonObject();
            if (fee >= rule.get("charge").getAsDouble()) {
                gift = Math.max(gift, rule.get("gift").getAsDouble());
            }
        }
        return OrderCalls.round2(fee + gift);
    }

    /** The user's charges, oldest first. */
    static JsonArray charges(JsonObject user) {
        synchronized (user) {
            if (!user.has("charges")) {
                user.add("charges", new JsonArray());
            }
            return user.getAsJsonArray("charges");
        }
    }

    /** The charge of this id, whoever made it; null if none. */
    static JsonObject chargeById(StubServer s, String id) {
        synchronized (s) {
            for (JsonObject user : s.users.values()) {
                if (user.has("charges")) {
                    JsonObject charge = OrderCalls.byKey(user.getAsJsonArray("charges"), "id", id);
                    if (charge != null) {
                        return charge;
                    }
                }
            }
            return null;
        }
    }

    /** Valid and not expired, whatever the shop. */
    private static boolean usable(JsonObject coupon) {
        return coupon.get("zt").getAsInt() == OrderCalls.COUPON_VALID && !OrderCalls.expired(coupon);
    }

    /** Keeps the user's couponCount (the Mine tab's count) the number of coupons still usable; returns it. */
    static int couponCount(StubServer s, JsonObject user) {
        synchronized (user) {
            int count = 0;
            for (JsonElement e : OrderCalls.coupons(s, user)) {
                if (usable(e.getAsJsonObject())) {
                    count++;
                }
            }
            user.addProperty("couponCount", count);
            return count;
        }
    }

    /** Yuan with two decimals, e.g. "56.50". */
    static String money(double yuan) {
        return String.format(java.util.Locale.ROOT, "%.2f", yuan);
    }
}
