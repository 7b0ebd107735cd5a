/*
 * Part of the backend stand-in (see StubServer): coupons, wallet and points.
 *
 * Coupons are the user's "coupons" (see OrderCalls: the CashCoupon layout, made from the seed's
 * newUserCoupons on first use, marked used by the orders); a code of the seed's "redeemCodes" adds
 * its coupon once, to the first user who enters it.
 * The wallet is the user's "balance" (yuan); a charge is made unpaid in the user's "charges" (id,
 * total_fee what is paid, credit what it adds, the seed's "chargePromotions" gift included, imei,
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
                    if (OrderCalls.valid(c)) {
                        usable.add(c);
                    } else if (all) {
                        others.add(c);
                    }
                }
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
                JsonObject c = OrderCalls.addCoupon(OrderCalls.coupons(s, req.user), req.user, template);
                System.out.println("[redeem] " + req.user.get("phone").getAsString() + " " + code + " -> " + c.get("yhqbh").getAsString());
            }
            return s.ok(new JsonObject());
        });

        s.onUser("/Wallet/FGetWalletbalance", req -> s.ok(StubServer.money(OrderCalls.balance(req.user))));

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
            JsonObject charge = unpaidCharge(req);
            if (charge == null) {
                return s.fail(StubServer.CODE_FAILED, "充值单不存在或已支付");
            }
            return s.ok(OrderPayCalls.alipayOrder(charge.get("id").getAsString(), "钱包充值",
                    charge.get("total_fee").getAsDouble()));
        });

        // tid: the charge; the fields of WeChat's PayReq ("error" is read with msg on a failure)
        s.onUser("/TenPay/GetPocketAccessDataAndToken", req -> {
            JsonObject charge = unpaidCharge(req);
            if (charge == null) {
                return OrderPayCalls.weChatRefused(s, "充值单不存在或已支付");
            }
            return s.ok(OrderPayCalls.weChatPayReq(charge.get("id").getAsString()));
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
        JsonObject user = s.userWhere(u -> u.has("charges") && StubServer.byKey(charges(u), "id", id) != null);
        if (user == null) {
            return false;
        }
        synchronized (user) {
            JsonObject charge = StubServer.byKey(charges(user), "id", id);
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
        return StubServer.list(user, "charges");
    }

    /** The request's charge tid of the user, while it is not paid; else null. */
    private static JsonObject unpaidCharge(StubServer.Req req) {
        synchronized (req.user) {
            JsonObject charge = StubServer.byKey(charges(req.user), "id", req.get("tid", ""));
            return charge == null || charge.get("paid").getAsBoolean() ? null : charge;
        }
    }

    /** The number of the user's coupons that can still be used (the Mine tab's count). */
    static int couponCount(StubServer s, JsonObject user) {
        synchronized (user) {
            int count = 0;
            for (JsonElement e : OrderCalls.coupons(s, user)) {
                if (OrderCalls.valid(e.getAsJsonObject())) {
                    count++;
                }
            }
            return count;
        }
    }
}
