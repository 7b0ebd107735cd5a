/*
 * Part of the backend stand-in (see StubServer, OrderCalls): paying an order online.
 *
 * A real backend hears from Alipay or WeChat that an order was paid. There is no Alipay or WeChat
 * here: the app's payment stand-ins answer unpaid, and a test that has them answer paid gives that
 * notice itself through paid() (as WalletCalls.paid does for a charge). A paid order waits for the
 * shop (ddzt 0); the app learns of it from /Order/CheckWeChatOrderPaymentStatus or the order's detail.
 */
package stubserver;

import com.google.gson.JsonObject;

public class OrderPayCalls {

    static void register(StubServer s) {
        // tid, fkfs the new pay mode, ordertype; cash on delivery needs no payment, so the order
        // goes to the shop at once
        s.onUser("/Order/ChangePayMent", req -> {
            int payMode = req.getInt("fkfs", -1);
            synchronized (req.user) {
                JsonObject order = OrderCalls.order(req.user, req.get("tid"));
                if (order == null || order.get("fkzt").getAsInt() == 1
                        || order.get("ddzt").getAsInt() != OrderCalls.WAIT_PAYMENT
                        && order.get("ddzt").getAsInt() != OrderCalls.WAIT_ACCEPT) {
                    return s.fail(StubServer.CODE_FAILED, "订单当前状态不能修改支付方式");
                }
                if (payMode < 0 || payMode > 2 || payMode == OrderCalls.COD && order.get("sfys").getAsInt() == 1) {
                    return s.fail(StubServer.CODE_FAILED, "不支持该支付方式");
                }
                order.addProperty("fkfs", payMode);
                order.addProperty("ddzt", payMode == OrderCalls.COD ? OrderCalls.WAIT_ACCEPT : OrderCalls.WAIT_PAYMENT);
            }
            return s.ok(new JsonObject());
        });

        // tid, divicetype, ordertype: the order string that Alipay's PayTask pays
        s.onUser("/Alipay/GetAliPayData", req -> {
            JsonObject order;
            synchronized (req.user) {
                order = payable(req.user, req.get("tid"), 1);
                if (order == null) {
                    return s.fail(StubServer.CODE_FAILED, "订单不需要支付宝支付");
                }
            }
            return s.ok(alipayOrder(order.get("tid").getAsString(), order.get("shmc").getAsString(), order.get("yfje").getAsDouble()));
        });

        // tid, ordertype: what WeChat's PayReq carries
        s.onUser("/TenPay/GetAccessDataAndToken", req -> {
            JsonObject order;
            synchronized (req.user) {
                order = payable(req.user, req.get("tid"), 2);
                if (order == null) {
                    return weChatRefused(s, "订单不需要微信支付");
                }
            }
            return s.ok(weChatPayReq(order.get("tid").getAsString()));
        });

        // tid, ordertype: fkzt 1 once the order is paid
        s.onUser("/Order/CheckWeChatOrderPaymentStatus", req -> {
            synchronized (req.user) {
                JsonObject order = OrderCalls.order(req.user, req.get("tid"));
                if (order == null) {
                    return s.fail(StubServer.CODE_FAILED, "订单不存在");
                }
                JsonObject data = new JsonObject();
                data.add("fkzt", order.get("fkzt"));
                return s.ok(data);
            }
        });
    }

    /** The order string that Alipay's PayTask is handed, for trade tradeNo of fee yuan. */
    static String alipayOrder(String tradeNo, String subject, double fee) throws Exception {
        String info = "partner=\"2088000000000000\"&seller_id=\"pay@dianyadian.com\"&out_trade_no=\"" + tradeNo
                + "\"&subject=\"" + subject + "\"&total_fee=\"" + StubServer.money(fee)
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        return info + "&sign=\"" + StubServer.md5(info) + "\"&sign_type=\"RSA\"";
    }

    /** What WeChat's PayReq carries, for trade tradeNo. */
    static JsonObject weChatPayReq(String tradeNo) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject data = new JsonObject();
        data.addProperty("appid", "wxdianyadian");
        data.addProperty("partnerid", "1230000001");
        data.addProperty("prepayid", "wx" + tradeNo);
        data.addProperty("package", "Sign=WXPay");
        data.addProperty("noncestr", Integer.toHexString(tradeNo.hashCode()));
        data.addProperty("timestamp", timestamp);
        data.addProperty("sign", StubServer.md5(tradeNo + timestamp).toUpperCase());
        return data;
    }

    /** A WeChat payment refused: the app reads "error" beside msg. */
    static StubServer.Reply weChatRefused(StubServer s, String msg) {
        JsonObject root = new JsonObject();
        root.addProperty("code", StubServer.CODE_FAILED);
        root.addProperty("msg", msg);
        root.addProperty("error", "");
        return s.json(root);
    }

    /** The user's order tid when it waits for a payment in pay mode payMode, else null. */
    private static JsonObject payable(JsonObject user, String tid, int payMode) {
        JsonObject order = OrderCalls.order(user, tid);
        return order != null && order.get("ddzt").getAsInt() == OrderCalls.WAIT_PAYMENT
                && order.get("fkfs").getAsInt() == payMode ? order : null;
    }

    /**
     * What Alipay's or WeChat's notice of a paid order does: the order waiting for its payment is
     * paid and goes to the shop. False if no order tid waits for a payment.
     */
    public static boolean paid(StubServer s, String tid) {
        JsonObject user = OrderCalls.ownerOf(s, tid);
        if (user == null) {
            return false;
        }
        synchronized (user) {
            JsonObject order = OrderCalls.order(user, tid);
            if (order.get("ddzt").getAsInt() != OrderCalls.WAIT_PAYMENT) {
                return false;
            }
            order.addProperty("fkzt", 1);
            order.addProperty("fksj", OrderCalls.now());
            order.addProperty("ddzt", OrderCalls.WAIT_ACCEPT);
        }
        System.out.println("[order paid] " + tid);
        return true;
    }
}
