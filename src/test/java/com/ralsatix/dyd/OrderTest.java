/*
 * Robolectric tests of ordering, paying, the orders tab, the order detail and comments, run
 * against the server's seeded shops and users. toCart and orderFromShopPage fill a cart from the
 * seed and tap the shop page's order button; placeOrder submits an order directly as the confirm
 * screen would and returns its tid; payScreen, detail and commentScreen then open a screen on such
 * an order. pick follows a screen started for a result, lets the test act in it and delivers its
 * result back, while toastAfter reads the toast that a tap raises. The tests check what the server
 * stored, through order and lastOrder, as well as what the screens show.
 */
package com.ralsatix.dyd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brivevel.dyd.shz.activity.wxapi.WXPayEntryActivity;
import com.dianyadian.consumer.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsatix.dyd.activity.CashCouponActivity;
import com.ralsatix.dyd.activity.CommentListActivity;
import com.ralsatix.dyd.activity.GoodsListActivity;
import com.ralsatix.dyd.activity.LoginActivity;
import com.ralsatix.dyd.activity.MainActivity;
import com.ralsatix.dyd.activity.ModifyOrderAddressActivity;
import com.ralsatix.dyd.activity.MultiplePhotoPickActivity;
import com.ralsatix.dyd.activity.NewUserSubmitOrderActivity;
import com.ralsatix.dyd.activity.OrderConfirmActivity;
import com.ralsatix.dyd.activity.OrderDetailActivity;
import com.ralsatix.dyd.activity.PayMethodActivity;
import com.ralsatix.dyd.activity.PaymentConfirmActivity;
import com.ralsatix.dyd.activity.PaymentSuccessActivity;
import com.ralsatix.dyd.activity.PingjiaActivity;
import com.ralsatix.dyd.activity.ReceiveAddressActivity;
import com.ralsatix.dyd.applicationclass.CashCoupon;
import com.ralsatix.dyd.applicationclass.ShopGoods;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.views.pulltorefresh.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import stubserver.AppCalls;
import stubserver.OrderCalls;
import stubserver.OrderPayCalls;
import stubserver.StubServer;

/** J19-J23: confirm and submit an order, pay it, the orders tab, the order detail, comments. */
public class OrderTest extends AppTestCase {

    /**
     * The cart that most tests start from: 4 cokes at 2.5 and 2 noodles at 9.9 make 10 + 19.8 =
     * 29.8, and with the shop's postage of 5 the order comes to 34.8.
     */
    static final String SHOP = "S51001";
    static final String COKE = "6928804011012";      // 2.5
    static final String NOODLES = "6920152400012";   // 9.9, activity goods

    /**
     * One fixed place; the helpers that order call this first, so their orders come from the same
     * located place.
     */
    static void located() {
        located(30.5752, 104.0635, "交子大道177号", "高新区");
    }

    /** Puts count pieces of the shop's goods with this barcode into the shop's cart. */
    static void toCart(String shopId, String sptm, int count) {
        // Walks the seed's shops by shzh and their goods by sptm; a shop or barcode not in the
        // seed adds nothing, without an error.
        for (JsonElement shop : server.seed.getAsJsonArray("shops")) {
            if (shop.getAsJsonObject().get("shzh").getAsString().equals(shopId)) {
                for (JsonElement g : shop.getAsJsonObject().getAsJsonArray("goods")) {
                    if (g.getAsJsonObject().get("sptm").getAsString().equals(sptm)) {
                        // A fresh ShopGoods parsed from the seed entry on each call, with its
                        // count set before it goes into the cart.
                        ShopGoods goods = JsonUtil.fromJson(g.toString(), ShopGoods.class);
                        goods.setSelectedCount(count);
                        DydApplication.updateShopCart(shopId, goods);
                    }
                }
            }
        }
    }

    /** The shop page of a cart of 4 cokes and 2 noodles (29.80, postage 5), with its order button tapped. */
    static GoodsListActivity orderFromShopPage() {
        located();
        // The shop's cart is updated with null before the goods go in, so the cart holds only
        // these two rows and comes to 29.80.
        DydApplication.updateShopCart(SHOP, null);
        toCart(SHOP, COKE, 4);
        toCart(SHOP, NOODLES, 2);
        return orderFromShopPage(SHOP, "1200");
    }

    /** The page of the shop's catalog, with its order button tapped once the cart allows. */
    static GoodsListActivity orderFromShopPage(String shopId, String catalogId) {
        // The deep link the home opens for a catalog, with the class set explicitly so that
        // Robolectric builds GoodsListActivity from it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dyd://native-app/goodslist/" + shopId + "/" + catalogId));
        intent.setClass(RuntimeEnvironment.getApplication(), GoodsListActivity.class);
        GoodsListActivity shop = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        TextView submit = shop.findViewById(R.id.tv_goods_list_cart_submit);
        // Tapped only once the button is enabled, after the page's own loading.
        idleUntil(submit::isEnabled);
        submit.performClick();
        // peek leaves the started intent for the caller's follow.
        idleUntil(() -> shadowOf(shop).peekNextStartedActivity() != null);
        return shop;
    }

    /** An order the user made before, so that the user is no longer new. */
    static void pastOrder(String phone) {
        // Replaces the user's orders with one finished order; with an order on record the shop
        // page opens OrderConfirmActivity, while a user without one gets
        // NewUserSubmitOrderActivity, as the tests below show.
        server.users.get(phone).add("orders", JsonParser.parseString("[{tid:'T0',ddzt:300,cjsj:'2024-06-01 10:00:00'}]"));
    }

    static JsonObject lastOrder(String phone) {
        JsonArray orders = server.users.get(phone).getAsJsonArray("orders");
        // The newest order is the last one in the array; an empty array throws.
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /** Opens what from started for a result, lets choose act in it, and hands its result back. */
    static <T extends Activity> void pick(Activity from, Consumer<T> choose) {
        // The request intent is kept so that receiveResult delivers the result to the request it
        // answers.
        Intent asked = shadowOf(from).peekNextStartedActivityForResult().intent;
        T picker = follow(from);
        choose.accept(picker);
        // Waits for the picker to finish itself, so choose must end with an action that closes it.
        idleUntil(picker::isFinishing);
        shadowOf(from).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    // J19: a returning user orders from the shop page: another address, another coupon, WeChat,
    // the wallet, self pick-up and a note; the order waits for its payment and the cart is empty.
    @Test
    public void returningUserConfirmsAndSubmitsAnOrder() {
        String phone = "13900080001";
        loginAs(phone);
        addresses(phone, TWO_ADDRESSES);
        pastOrder(phone);
        // A balance of 10 for the wallet part below.
        server.users.get(phone).addProperty("balance", 10.0);

        OrderConfirmActivity confirm = follow(orderFromShopPage());
        // The postage field fills once the confirm screen's data has come, so the amounts are read
        // after it.
        idleUntil(() -> text(confirm, R.id.tv_yun_fei_amount).length() > 0);
        assertEquals("李四", text(confirm, R.id.tv_receive_name));
        // 34.8 is the goods' 29.8 plus 5 postage; the default 5 yuan coupon leaves 29.8 to pay.
        assertEquals("¥34.8", text(confirm, R.id.tv_total_amount));
        assertEquals("-¥5", text(confirm, R.id.tv_pay_coupon_amount));
        assertEquals("¥29.8", text(confirm, R.id.tv_pay_cash_amount));

        confirm.findViewById(R.id.llt_receive_info).performClick();
        OrderTest.<ReceiveAddressActivity>pick(confirm, list -> {
            ListView lv = list.findViewById(R.id.lv_receive_address);
            idleUntil(() -> lv.getChildCount() == 2);
            // The second of the two addresses.
            shadowOf(lv).performItemClick(1);
        });
        assertEquals("王五", text(confirm, R.id.tv_receive_name));

        // the coupon without a minimum spend, 3 yuan, instead of the 5 yuan one
        confirm.findViewById(R.id.llt_cash_coupon).performClick();
        OrderTest.<CashCouponActivity>pick(confirm, coupons -> {
            ListView lv = coupons.findViewById(R.id.lv_coupon_cash_coupon);
            // Waits for more than four items; null items are skipped because not every position
            // holds a CashCoupon, and return ends the lambda at the first coupon worth 3.
            idleUntil(() -> lv.getAdapter().getCount() > 4);
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                Object item = lv.getAdapter().getItem(i);
                if (item != null && ((CashCoupon) item).getAmount() == 3) {
                    shadowOf(lv).performItemClick(i);
                    return;
                }
            }
        });
        assertEquals("-¥3", text(confirm, R.id.tv_pay_coupon_amount));

        confirm.findViewById(R.id.llt_ocp_pay_method).performClick();
        OrderTest.<PayMethodActivity>pick(confirm, pay -> pay.findViewById(R.id.llt_select_weixin).performClick());
        assertEquals("微信支付", text(confirm, R.id.tv_real_pay_type));

        confirm.findViewById(R.id.cb_self_pick_up).performClick();
        confirm.findViewById(R.id.cb_use_wallet).performClick();
        // 34.80 - 5 postage - 3 coupon - 10 wallet
        assertEquals("¥16.8", text(confirm, R.id.tv_pay_cash_amount));
        ((EditText) confirm.findViewById(R.id.et_order_message)).setText("放门口");

        // a refused submit and the same order again: the amount sent loses the postage once
        AppCalls.answerNext("/Order/FSubmitOrderDetails", 0);
        confirm.findViewById(R.id.bt_order_submit).performClick();
        idleUntil(() -> confirm.findViewById(R.id.bt_order_submit).isEnabled());
        confirm.findViewById(R.id.bt_order_submit).performClick();
        // the screen closes once the order is made (the pay mode picker may have opened MainActivity before)
        idleUntil(confirm::isFinishing);
        JsonObject order = lastOrder(phone);
        assertEquals(2, order.get("fkfs").getAsInt());
        // The stored amounts: ddje is the goods' 29.8, yhqxfje the 3 yuan coupon, qbdq the 10 from
        // the wallet and yfje the 16.8 left, with fkfs 2 for WeChat.
        assertEquals(29.8, order.get("ddje").getAsDouble(), 0.001);
        assertEquals(3, order.get("yhqxfje").getAsDouble(), 0.001);
        assertEquals(10, order.get("qbdq").getAsDouble(), 0.001);
        assertEquals(16.8, order.get("yfje").getAsDouble(), 0.001);
        assertEquals("王五", order.get("shrxm").getAsString());
        assertEquals("放门口", order.get("ddbz").getAsString());
        // The second request carries 29.8, which is 34.8 less the 5 postage once, so the refused
        // attempt did not take it off twice.
        assertEquals(29.8, server.lastRequest("/Order/FSubmitOrderDetails").getDouble("amount", 0), 0.001);
        // The cart's emptying is waited for, since it may come after the screen has closed.
        idleUntil(() -> DydApplication.getCachedCart(SHOP).isEmpty());

        Intent next = shadowOf(confirm).getNextStartedActivity();
        // The pay screen opens for the new order's tid.
        assertEquals(PayMethodActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.get("tid").getAsString(), next.getStringExtra("Tid"));
        assertTrue(confirm.isFinishing());
    }

    private static String toastAfter(Runnable tap) {
        // Reset first so that a tap which raises no toast gives null rather than an earlier
        // toast's text.
        ShadowToast.reset();
        tap.run();
        return ShadowToast.getTextOfLatestToast();
    }

    // J19 (new user) and J20 (cash on delivery): the new-user screen asks for a name, a phone of
    // eight digits or more and an address other than the located one, refuses a coupon over the
    // order's amount, and an order paid on delivery goes straight to its detail.
    @Test
    public void newUserTypesTheReceiverPassesTheChecksAndPaysOnDelivery() {
        String phone = "13900080002";
        loginAs(phone);
        NewUserSubmitOrderActivity submit = follow(orderFromShopPage());
        idleUntil(() -> text(submit, R.id.tv_yun_fei_amount).length() > 0);
        // The phone starts as the login phone and the address as the located one.
        assertEquals(phone, text(submit, R.id.tv_receive_phone));
        assertEquals("交子大道177号", text(submit, R.id.tv_receive_address));
        Runnable tapSubmit = () -> submit.findViewById(R.id.bt_order_submit).performClick();

        // The checks run in this order, each stopping the submit with its own toast: no name, a
        // phone of only 7 digits, the address still equal to the located one, then an empty
        // address.
        assertEquals("请输入收货人姓名", toastAfter(tapSubmit));
        ((EditText) submit.findViewById(R.id.tv_receive_name)).setText("张三");
        ((EditText) submit.findViewById(R.id.tv_receive_phone)).setText("1390008");
        assertEquals("手机号码格式不正确", toastAfter(tapSubmit));
        ((EditText) submit.findViewById(R.id.tv_receive_phone)).setText(phone);
        assertEquals("请填写详细的收货地址", toastAfter(tapSubmit));
        ((EditText) submit.findViewById(R.id.tv_receive_address)).setText("");
        assertEquals("请输入收货地址", toastAfter(tapSubmit));
        ((EditText) submit.findViewById(R.id.tv_receive_address)).setText("交子大道177号8栋");

        // 5 yuan (from 20) is taken by default; 15 yuan needs 99
        ListView coupons = submit.findViewById(R.id.lv_coupon_list);
        // Three coupons; the 5 yuan one is taken by default, so 34.8 - 5 = 29.8, and the refused
        // tap on the 15 yuan one leaves that total.
        assertEquals(3, coupons.getCount());
        assertEquals("订单满99.00元才能使用该优惠券",
                toastAfter(() -> shadowOf(coupons).performItemClick(1)));
        assertEquals("¥29.8", text(submit, R.id.tv_total_amount));

        // Position 2 of the pay types is cash on delivery, stored as fkfs 0.
        shadowOf((ListView) submit.findViewById(R.id.lv_pay_type)).performItemClick(2);
        tapSubmit.run();
        idleUntil(() -> shadowOf(submit).peekNextStartedActivity() != null);
        JsonObject order = lastOrder(phone);
        assertEquals(0, order.get("fkfs").getAsInt());
        assertEquals(29.8, order.get("yfje").getAsDouble(), 0.001);
        assertEquals("交子大道177号8栋", order.get("shrdz").getAsString());
        // Paid on delivery, the order opens its detail directly instead of a pay screen.
        Intent next = shadowOf(submit).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.get("tid").getAsString(), next.getStringExtra("orderNo"));
    }

    // J19: the confirm screen wants an address, and takes a coupon only while the order (less the
    // postage for a self pick-up) reaches its minimum spend; nothing is sent otherwise.
    @Test
    public void confirmScreenWantsAnAddressAndACouponWithinTheAmount() {
        String phone = "13900080003";
        loginAs(phone);
        pastOrder(phone);
        located();
        DydApplication.updateShopCart("S51002", null);
        toCart("S51002", "2000000000101", 1);     // 19.9 and 3 postage: the 5 yuan coupon from 20 fits
        OrderConfirmActivity confirm = follow(orderFromShopPage("S51002", "2100"));
        idleUntil(() -> text(confirm, R.id.tv_yun_fei_amount).length() > 0);
        assertEquals("-¥5", text(confirm, R.id.tv_pay_coupon_amount));
        Runnable tapSubmit = () -> confirm.findViewById(R.id.bt_order_submit).performClick();

        // No address yet, so the submit stops with a toast before anything is sent.
        assertEquals("请完善收货信息", toastAfter(tapSubmit));
        // The addresses are added on the server only now, before the address list screen is
        // opened.
        addresses(phone, TWO_ADDRESSES);
        confirm.findViewById(R.id.llt_receive_info).performClick();
        OrderTest.<ReceiveAddressActivity>pick(confirm, list -> {
            ListView lv = list.findViewById(R.id.lv_receive_address);
            idleUntil(() -> lv.getChildCount() == 2);
            shadowOf(lv).performItemClick(0);
        });

        // Self pick-up drops the 3 postage: 22.9 falls to 19.9, under the coupon's minimum of 20,
        // so the submit is refused on the phone and the request count does not move.
        confirm.findViewById(R.id.cb_self_pick_up).performClick();
        int submits = count("/Order/FSubmitOrderDetails");
        assertEquals("订单满20.00元才能使用该优惠券", toastAfter(tapSubmit));
        assertEquals(submits, count("/Order/FSubmitOrderDetails"));
    }

    // J19: a shop that takes neither the wallet nor self pick-up: the confirm screen offers neither,
    // and starts from the shop's pay mode, cash on delivery.
    @Test
    public void shopWithoutWalletOrSelfPickUpOffersNeither() {
        String phone = "13900080015";
        loginAs(phone);
        pastOrder(phone);
        server.users.get(phone).addProperty("balance", 10.0);
        located();
        DydApplication.updateShopCart("S51003", null);
        toCart("S51003", "2000000000201", 2);
        OrderConfirmActivity confirm = follow(orderFromShopPage("S51003", "3100"));
        idleUntil(() -> text(confirm, R.id.tv_yun_fei_amount).length() > 0);
        // The shop's settings hide both rows even though the user has a balance of 10.
        assertEquals(View.GONE, confirm.findViewById(R.id.llt_use_wallet).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.llt_self_pick_up).getVisibility());
        assertEquals("货到付款", text(confirm, R.id.tv_real_pay_type));
    }

    // J19: a wallet with a password is used once the password is typed; a wrong one is refused
    // by the server and may be typed again. Paid in full by coupon and wallet, the order goes to
    // the shop and its detail opens.
    @Test
    public void walletWithAPasswordPaysTheOrderOnceThePasswordIsRight() {
        String phone = "13900080014";
        loginAs(phone);
        addresses(phone, TWO_ADDRESSES);
        pastOrder(phone);
        server.users.get(phone).addProperty("balance", 50.0);
        server.users.get(phone).addProperty("walletPassword", "123456");
        OrderConfirmActivity confirm = follow(orderFromShopPage());
        idleUntil(() -> text(confirm, R.id.tv_yun_fei_amount).length() > 0);
        View wallet = confirm.findViewById(R.id.cb_use_wallet);
        // Each use ticks the wallet box, which asks for the password in a dialog; the password
        // goes into the dialog's first EditText and is confirmed.
        Consumer<String> useWallet = password -> {
            wallet.performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(ask.isShowing());
            findEditText(ask.getWindow().getDecorView()).setText(password);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil(() -> !ask.isShowing());
        };
        useWallet.accept("000000");
        // A balance of 50 covers the whole 29.8 left after the 5 yuan coupon, so nothing is left
        // to pay; the wrong password is only found out by the server at submit.
        assertEquals("¥0", text(confirm, R.id.tv_pay_cash_amount));
        Runnable tapSubmit = () -> confirm.findViewById(R.id.bt_order_submit).performClick();
        ShadowToast.reset();
        tapSubmit.run();
        idleUntilToast("钱包支付密码错误");

        // The box is still ticked after the refused submit; this click unticks it, so that
        // useWallet's click ticks it again and asks for the password once more.
        wallet.performClick();
        useWallet.accept("123456");
        tapSubmit.run();
        // Paid in full, the order skips the pay screen and opens its detail, and qbdq holds the
        // whole 29.8.
        Intent next = nextStarted(confirm);
        JsonObject order = lastOrder(phone);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.get("tid").getAsString(), next.getStringExtra("orderNo"));
        assertEquals(29.8, order.get("qbdq").getAsDouble(), 0.001);
    }

    static EditText findEditText(View root) {
        // A depth-first search that returns the first EditText in child order, or null when the
        // tree has none.
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Submits an order of 4 cokes and 2 noodles (34.80 with postage) as the confirm screen does; its tid. */
    static String placeOrder(String phone, int payMode) {
        return placeOrder(phone, payMode, "", 0);
    }

    /** The same, with a coupon and a part paid from the wallet. */
    static String placeOrder(String phone, int payMode, String coupon, double wallet) {
        loginAs(phone);
        located();
        // The parameters the confirm screen sends for the 4 cokes and 2 noodles, for a total of
        // 34.8 with the shop's postage.
        Map<String, Object> params = new HashMap<>();
        params.put("shopid", SHOP);
        params.put("rname", "李四");
        params.put("rmobile", phone);
        params.put("rstate", "四川省");
        params.put("rcity", "成都市");
        params.put("rdistrict", "高新区");
        params.put("raddress", "交子大道177号1栋");
        params.put("paymode", payMode);
        // The goods go as a JSON string; isActivity 1 marks the noodles as activity goods.
        params.put("goods", "[{\"sptm\":\"" + COKE + "\",\"spid\":\"" + COKE + "\",\"spsl\":4,\"isActivity\":0},"
                + "{\"sptm\":\"" + NOODLES + "\",\"spid\":\"" + NOODLES + "\",\"spsl\":2,\"isActivity\":1}]");
        params.put("coupons", coupon);
        params.put("sfzt", 0);
        params.put("memo", "");
        // The wallet part goes into yezfje, and no wallet password is sent.
        params.put("yezfje", wallet);
        params.put("yezfmm", "");
        String[] reply = new String[1];
        // Signed with convertAuth and answered into a one-slot array, as in the request test of
        // the core tests.
        DydApplication.getRequestQueue().add(new CustomRequest("/Order/FSubmitOrderDetails", AuthUtil.convertAuth(params),
                response -> reply[0] = response, error -> reply[0] = "error " + error));
        idleUntil(() -> reply[0] != null);
        // An error reply is stored as text starting with "error", so the parse here fails the test
        // at this line.
        return JsonParser.parseString(reply[0]).getAsJsonObject().getAsJsonObject("data").get("tid").getAsString();
    }

    /** PayMethodActivity as the confirm screen opens it for an order still to be paid. */
    static PayMethodActivity payScreen(String tid, int payMode) {
        // The extras of an ordinary order: not presale, not a master order, and backOrderList
        // true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMethodActivity.class);
        intent.putExtra("Tid", tid);
        intent.putExtra("paymode", payMode);
        intent.putExtra("isPresellOrder", false);
        intent.putExtra("isMasterOrder", false);
        intent.putExtra("backOrderList", true);
        return Robolectric.buildActivity(PayMethodActivity.class, intent).setup().get();
    }

    static JsonObject order(String phone, String tid) {
        // A linear search by tid; null when the user has no such order, which then fails at the
        // caller's get.
        for (JsonElement e : server.users.get(phone).getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("tid").getAsString().equals(tid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // J20: the order is paid with Alipay from the pay screen; once Alipay's notice reaches the
    // backend the order goes to the shop, and the success screen opens the order.
    @Test
    public void orderIsPaidWithAlipay() {
        String phone = "13900080004";
        String tid = placeOrder(phone, 2);
        PayMethodActivity pay = payScreen(tid, 2);
        // A static flag on PayTask makes the payment report paid; the finally clears it because it
        // outlives the test.
        PayTask.sPaidForTest = true;
        try {
            pay.findViewById(R.id.llt_select_alipay).performClick();
            idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        } finally {
            PayTask.sPaidForTest = false;
        }
        // fkfs is already 1 once Alipay is chosen, before the backend has heard of any payment.
        assertEquals(1, order(phone, tid).get("fkfs").getAsInt());
        assertEquals(tid, server.lastRequest("/Alipay/GetAliPayData").get("tid"));
        // OrderPayCalls.paid plays the payment notice to the backend for this order.
        OrderPayCalls.paid(server, tid);

        PaymentSuccessActivity success = follow(pay);
        assertTrue(pay.isFinishing());
        success.findViewById(R.id.btn_view_order).performClick();
        Intent next = shadowOf(success).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tid, next.getStringExtra("orderNo"));
    }

    // J20: a WeChat payment given up leaves the order unpaid, which the confirm screen says; asked
    // again once WeChat's notice has come, it shows the success screen. An Alipay payment given up
    // leads to the confirm screen too; paid on delivery instead, the order goes to the shop.
    @Test
    public void unpaidWeChatPaymentIsCheckedAgainUntilPaid() {
        String phone = "13900080005";
        String tid = placeOrder(phone, 1);
        PayMethodActivity pay = payScreen(tid, 1);
        pay.findViewById(R.id.llt_select_weixin).performClick();
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        WXPayEntryActivity wechat = follow(pay);
        idleUntil(() -> shadowOf(wechat).peekNextStartedActivity() != null);
        // With no flag set, WeChat's screen reports the payment cancelled and opens the payment
        // confirm screen.
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        PaymentConfirmActivity confirm = follow(wechat);
        idleUntil(() -> confirm.findViewById(R.id.btn_check_payment_again).isShown());
        assertEquals("订单还没有支付成功。如已支付，请稍后重新查询。", text(confirm, R.id.tv_payment_status));

        OrderPayCalls.paid(server, tid);
        // Checked again after the notice, the order opens the success screen, and fkfs 2 marks
        // WeChat.
        confirm.findViewById(R.id.btn_check_payment_again).performClick();
        assertEquals(PaymentSuccessActivity.class.getName(), nextStarted(confirm).getComponent().getClassName());
        assertEquals(2, order(phone, tid).get("fkfs").getAsInt());

        // Alipay given up: the confirm screen, and the order still waits for its payment
        String other = placeOrder(phone, 1);
        PayMethodActivity again = payScreen(other, 1);
        // Alipay without the flag fails: the failure toast, then the confirm screen.
        again.findViewById(R.id.llt_select_alipay).performClick();
        Intent confirmAgain = nextStarted(again);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(PaymentConfirmActivity.class.getName(), confirmAgain.getComponent().getClassName());

        // paid on delivery instead: the order goes to the shop and its detail opens
        PayMethodActivity cod = payScreen(other, 1);
        cod.findViewById(R.id.llt_select_cod).performClick();
        Intent detail = nextStarted(cod);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(other, detail.getStringExtra("orderNo"));
        assertEquals(0, order(phone, other).get("fkfs").getAsInt());
    }

    // J20: WeChat answers "paid" while its own screen is in front; back in the app, the payment
    // is reported as paid, not as cancelled.
    @Test
    public void weChatPaymentAnsweredWhileAwayIsReportedAsPaid() {
        String tid = placeOrder("13900080017", 1);
        PayMethodActivity pay = payScreen(tid, 1);
        pay.findViewById(R.id.llt_select_weixin).performClick();
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        ActivityController<WXPayEntryActivity> ctl;
        WXAPIFactory.sPaidForTest = true;
        try {
            // Opened as a controller so that WeChat's screen can be paused, as when WeChat's own
            // app is in front; the flag makes the payment's answer come while it is paused, and
            // the screen finishes.
            ctl = followController(pay);
            ctl.pause();
            idleUntil(() -> ctl.get().isFinishing());
        } finally {
            WXAPIFactory.sPaidForTest = false;
        }
        // WeChat's answer brings the screen back to the front
        ctl.newIntent(new Intent()).resume();
        idleUntil(() -> true);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(ctl.get()).getResultCode());
    }

    // A paid order that is cancelled says in its detail how much was refunded, and where to.
    @Test
    public void cancelledPaidOrderSaysWhereItIsRefunded() {
        String phone = "13900080013";
        // The login's user record takes a balance of 10, used for the wallet part of the order.
        server.login(phone).addProperty("balance", 10.0);
        String tid = placeOrder(phone, 1, "Q001301", 10);
        OrderPayCalls.paid(server, tid);

        OrderDetailActivity detail = detail(tid).get();
        idleUntil(() -> "等待商家接单".equals(text(detail, R.id.tv_order_status)));
        detail.findViewById(R.id.btn_status_operate_order).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "交易关闭".equals(text(detail, R.id.tv_order_status)));
        assertTrue(detail.findViewById(R.id.llt_order_status_refund).isShown());
        // The refund is what was paid, 19.8: the order's 34.8 less the 10 from the wallet and the
        // coupon.
        assertEquals("¥19.8", text(detail, R.id.tv_order_refund_amount));
        assertEquals("退款已退回您的支付宝账户", text(detail, R.id.tv_order_refund_tip));
    }

    /** The orders tab's list, once the tab is shown. */
    static PullToRefreshListView orderList(MainActivity main) {
        // The fragment is found by its tag only once the tab has been shown; its view holds the
        // list.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tag_frag_orders") != null);
        return main.getSupportFragmentManager().findFragmentByTag("tag_frag_orders").getView().findViewById(R.id.lv_order_list);
    }

    static Button action(View row) {
        return row.findViewById(R.id.btn_order_list_main_action);
    }

    // J21: the orders tab opens the newest order while it is under way; back from it, the tab
    // lists the orders newest first, a page at a time, cancels an order and confirms the receipt
    // of another, which then asks for a comment; a cancel after paging keeps the pages shown.
    @Test
    public void ordersTabListsPagesCancelsAndConfirmsReceipt() {
        String phone = "13900080006";
        // Eleven orders, one more than the first page shows, so the second page holds exactly one.
        String[] tids = new String[11];
        for (int i = 0; i < tids.length; i++) {
            tids[i] = placeOrder(phone, 0);
        }
        // Two shop moves bring the oldest order to the stage where its receipt can be confirmed.
        OrderCalls.shopMoves(server, tids[0]);
        OrderCalls.shopMoves(server, tids[0]);
        ActivityController<MainActivity> ctl = startMain();
        MainActivity main = ctl.get();
        main.findViewById(R.id.rlt_main_tab_order).performClick();
        // The first tap on the tab opens the newest order's detail instead of the list.
        Intent detail = nextStarted(main);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(tids[10], detail.getStringExtra("orderNo"));

        // back from the detail, which opens the orders tab again
        ctl.pause();
        // tab_index 2 brings the orders tab back; the test delivers the intent as the detail
        // would.
        ctl.newIntent(new Intent(main, MainActivity.class).putExtra("tab_index", 2));
        ctl.resume();
        PullToRefreshListView ptr = orderList(main);
        ListView lv = ptr.getRefreshableView();
        // The first page holds 10 rows, newest first.
        idleUntil(() -> lv.getCount() == 10);
        View newest = row(lv, 0);
        assertTrue(texts(newest).contains("等待商家接单"));
        // 6 pieces, 4 cokes and 2 noodles, for 34.8.
        assertTrue(texts(newest).contains("共6件商品　合计：¥34.8"));

        action(newest).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // -100 is the server's cancelled state; the row then reads as closed and its main action
        // is hidden.
        idleUntil(() -> order(phone, tids[10]).get("ddzt").getAsInt() == -100);
        idleUntil(() -> texts(row(lv, 0)).contains("交易关闭"));
        assertEquals(View.GONE, action(row(lv, 0)).getVisibility());

        // Pulling up asks for page 2, which adds the oldest order as row 10.
        pullUp(ptr);
        idleUntil(() -> lv.getCount() == 11);
        assertEquals(2, server.lastRequest("/Order/ListNewVersionVtwo").getInt("pageIndex", 0));
        View oldest = row(lv, 10);
        assertEquals("确认收货", action(oldest).getText().toString());
        action(oldest).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认收货成功"));
        // 350 is the received state, and the row's action turns into the comment action.
        assertEquals(350, order(phone, tids[0]).get("ddzt").getAsInt());
        assertEquals("去评价", action(row(lv, 10)).getText().toString());

        // Reset so that the wait sees only this pull's toast; there is no third page.
        ShadowToast.reset();
        pullUp(ptr);
        idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, lv.getCount());

        // a cancel once both pages are shown keeps both
        action(row(lv, 1)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 1 is tids[9], the newest but one.
        idleUntil(() -> order(phone, tids[9]).get("ddzt").getAsInt() == -100);
        idleUntil(() -> texts(row(lv, 1)).contains("交易关闭"));
        assertEquals(11, lv.getCount());
    }

    // J21: each row offers what its status allows: pay or cancel, call the shop, comment, see the
    // comment; a tap on a row opens the order.
    @Test
    public void eachRowOffersTheActionsOfItsStatus() {
        String phone = "13900080007";
        // Placed in this order, the list shows them reversed: row 0 finished (300), row 1 received
        // (350), row 2 on its way, row 3 still to pay.
        String toPay = placeOrder(phone, 1);
        String sending = placeOrder(phone, 0);
        OrderCalls.shopMoves(server, sending);
        String received = placeOrder(phone, 0);
        order(phone, received).addProperty("ddzt", 350);
        String finished = placeOrder(phone, 0);
        order(phone, finished).addProperty("ddzt", 300);
        MainActivity main = startMain().get();
        main.findViewById(R.id.rlt_main_tab_order).performClick();
        ListView lv = orderList(main).getRefreshableView();
        idleUntil(() -> lv.getCount() == 4);

        action(row(lv, 0)).performClick();
        Intent comments = nextStarted(main);
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(finished, comments.getStringExtra("tid"));

        action(row(lv, 1)).performClick();
        Intent comment = nextStarted(main);
        assertEquals(PingjiaActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(received, comment.getStringExtra("orderNo"));

        action(row(lv, 2)).performClick();
        Intent dial = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // A dial intent for the shop's phone, so the call is only offered to the user.
        assertEquals("tel:028-86000001", dial.getDataString());

        View unpaid = row(lv, 3);
        assertEquals("去支付", action(unpaid).getText().toString());
        action(unpaid).performClick();
        Intent pay = nextStarted(main);
        assertEquals(PayMethodActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(toPay, pay.getStringExtra("Tid"));
        // paymode carries the order's pay mode, 1 here.
        assertEquals(1, pay.getIntExtra("paymode", 0));
        Button cancel = unpaid.findViewById(R.id.btn_order_list_second_action);
        assertEquals("取消订单", cancel.getText().toString());
        cancel.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Checks only that cancelling asks first; dismissed, so nothing is cancelled.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        row(lv, 2).performClick();
        Intent detail = nextStarted(main);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(sending, detail.getStringExtra("orderNo"));
    }

    // J21: after the list has been shown, a user who logs out finds the login view in the tab.
    @Test
    public void loggedOutAfterALoadTheTabShowsTheLoginView() {
        String phone = "13900080008";
        String tid = placeOrder(phone, 0);
        order(phone, tid).addProperty("ddzt", 300);
        ActivityController<MainActivity> ctl = startMain();
        MainActivity main = ctl.get();
        main.findViewById(R.id.rlt_main_tab_order).performClick();
        ListView lv = orderList(main).getRefreshableView();
        idleUntil(() -> lv.getCount() == 1 && lv.isShown());

        // logged out in the settings, which open the home tab
        ctl.pause();
        // A null member info logs the user out, as the settings would.
        PreferenceUtil.saveMemberInfo(null);
        ctl.newIntent(new Intent(main, MainActivity.class).putExtra("tab_index", 0));
        ctl.resume();
        main.findViewById(R.id.rlt_main_tab_order).performClick();
        // The same fragment, now showing its login entry instead of the list it loaded before.
        View login = main.getSupportFragmentManager().findFragmentByTag("tag_frag_orders").getView()
                .findViewById(R.id.tv_order_list_log_in);
        idleUntil(login::isShown);
        assertTrue(!lv.isShown());
        login.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    static ActivityController<OrderDetailActivity> detail(String tid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        // The same extra as a tap on a list row gives the detail.
        intent.putExtra("orderNo", tid);
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
    }

    /** The detail shown again (it reloads the order on resume), once it shows status. */
    static void reshown(ActivityController<OrderDetailActivity> ctl, String status) {
        // A pause and resume make the detail load the order again; the wait ends when the status
        // shows.
        ctl.pause().resume();
        idleUntil(() -> status.equals(text(ctl.get(), R.id.tv_order_status)));
    }

    // J22: the detail of an order waiting for its payment shows the order; while the shop has not
    // accepted it, its receiver may be changed; it may be paid, or cancelled, which closes it.
    @Test
    public void orderDetailShowsTheOrderChangesItsReceiverAndCancelsIt() {
        String phone = "13900080009";
        String tid = placeOrder(phone, 1);
        ActivityController<OrderDetailActivity> ctl = detail(tid);
        OrderDetailActivity detail = ctl.get();
        idleUntil(() -> "等待付款".equals(text(detail, R.id.tv_order_status)));
        assertEquals("¥34.8", text(detail, R.id.tv_total_amount));
        assertEquals("去支付", text(detail, R.id.btn_status_operate_order));
        TabHost tabs = detail.findViewById(android.R.id.tabhost);
        // The second tab holds the goods list; its rows 0, 1 and 3 carry the shop, the goods, the
        // totals and the address.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        ListView goods = detail.findViewById(R.id.lv_order_detail_goods_list);
        idleUntil(() -> goods.getCount() == 4);
        String shown = texts(row(goods, 0)) + texts(row(goods, 1)) + texts(row(goods, 3));
        assertTrue(shown, shown.contains("点呀点金融城店"));
        assertTrue(shown, shown.contains("可口可乐"));
        // 6 pieces, goods of 29.8 and postage of 5.
        assertTrue(shown, shown.contains("共6件商品，商品金额¥29.8，运费¥5"));
        assertTrue(shown, shown.contains("四川省成都市高新区交子大道177号1栋"));
        assertTrue(shown, shown.contains(tid));

        detail.findViewById(R.id.btn_go_to_pay).performClick();
        Intent pay = nextStarted(detail);
        assertEquals(PayMethodActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(tid, pay.getStringExtra("Tid"));

        TextView modify = detail.findViewById(R.id.tv_modify_address);
        assertTrue(modify.isShown());
        modify.performClick();
        // Paused as opening another screen would pause it, so that the resume below reloads the
        // order.
        ctl.pause();
        ModifyOrderAddressActivity change = follow(detail);
        assertEquals("交子大道177号1栋", text(change, R.id.et_modify_receive_address));
        Runnable save = () -> change.findViewById(R.id.btn_modify_address_submit).performClick();
        // Saving unchanged values is refused with a toast, and the screen stays open.
        assertEquals("收货信息没有修改", toastAfter(save));
        ((EditText) change.findViewById(R.id.et_modify_receive_address)).setText("交子大道177号2栋");
        save.run();
        idleUntil(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        ctl.resume();
        idleUntil(() -> texts(row(goods, 3)).contains("四川省成都市高新区交子大道177号2栋"));

        // Cancelling the unpaid order closes it and hides both the cancel button and the address
        // change.
        detail.findViewById(R.id.btn_operate_order_status).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "交易关闭".equals(text(detail, R.id.tv_order_status)));
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_operate_order_status).getVisibility());
        assertTrue(!modify.isShown());
    }

    // J22: as the shop accepts and sends an order paid on delivery, the detail offers calling the
    // shop, then confirming the receipt, then a comment.
    @Test
    public void detailActionsFollowTheOrderAsTheShopMovesIt() {
        String phone = "13900080010";
        String tid = placeOrder(phone, 0);
        ActivityController<OrderDetailActivity> ctl = detail(tid);
        OrderDetailActivity detail = ctl.get();
        Button operate = detail.findViewById(R.id.btn_status_operate_order);
        idleUntil(() -> "等待商家接单".equals(text(detail, R.id.tv_order_status)));
        assertEquals("取消订单", operate.getText().toString());

        // Each shopMoves moves the order one stage; the detail shows it only after reshown reloads
        // it.
        OrderCalls.shopMoves(server, tid);
        reshown(ctl, "等待商家发货");
        assertEquals("联系商家", operate.getText().toString());
        assertTrue(!detail.findViewById(R.id.tv_modify_address).isShown());
        operate.performClick();
        assertEquals("tel:028-86000001", nextStarted(detail).getDataString());

        OrderCalls.shopMoves(server, tid);
        reshown(ctl, "等待确认收货");
        assertEquals("配送员点呀点金融城店配送员正在为您送货", text(detail, R.id.tv_contact_tips));
        operate.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive) != null);
        Button later = ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive);
        assertEquals("暂不评价", later.getText().toString());
        later.performClick();
        idleUntil(() -> "已收货".equals(text(detail, R.id.tv_order_status)));
        assertEquals("去评价", operate.getText().toString());
        operate.performClick();
        Intent comment = nextStarted(detail);
        assertEquals(PingjiaActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(tid, comment.getStringExtra("orderNo"));
    }

    // J22: left for another app while the receipt is being confirmed, the detail's button works
    // again on return.
    @Test
    public void detailLeftWhileConfirmingTheReceiptKeepsItsButtonWorking() {
        String phone = "13900080018";
        String tid = placeOrder(phone, 0);
        OrderCalls.shopMoves(server, tid);
        OrderCalls.shopMoves(server, tid);
        ActivityController<OrderDetailActivity> ctl = detail(tid);
        Button operate = ctl.get().findViewById(R.id.btn_status_operate_order);
        idleUntil(() -> "等待确认收货".equals(text(ctl.get(), R.id.tv_order_status)));
        operate.performClick();
        // Clicked, then taken through the lifecycle of leaving for another app and coming back;
        // the button must be clickable afterwards.
        ctl.pause().stop().restart().resume();
        idleUntil(() -> true);
        assertTrue(operate.isClickable());
    }

    /** The device's pictures as MediaStore lists them (Robolectric has no media provider). */
    public static class Pictures extends QueryProvider {
        /**
         * Static paths, filled by photosOnTheDevice; the query ignores projection, selection and
         * order and lists every path in one DATA column.
         */
        static final List<String> sPaths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : sPaths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }
    }

    /** Three photos on the device, 800 x 600 each. */
    static void photosOnTheDevice() throws Exception {
        // Cleared so that only this test's photos are listed.
        Pictures.sPaths.clear();
        // One solid color per photo, so the three files differ.
        for (int color : new int[]{0xff0000, 0x00ff00, 0x0000ff}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + color + ".jpg");
            BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 800; x++) {
                for (int y = 0; y < 600; y++) {
                    image.setRGB(x, y, color);
                }
            }
            // JPEG is lossy, so later checks compare the files' bytes, not the colors drawn.
            ImageIO.write(image, "jpg", file);
            Pictures.sPaths.add(file.getPath());
        }
        // Registers Pictures under MediaStore's authority and grants the image read permission
        // that the picker asks for.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** The photo urls that the photo viewer gets when the first thumbnail of the row is tapped. */
    static String[] viewedPhotos(Activity screen, LinearLayout row) {
        // The first thumbnail's tap opens the viewer with all of the row's photo urls; the started
        // intent is consumed here.
        row.getChildAt(0).findViewById(R.id.iv_comment_pic).performClick();
        return shadowOf(screen).getNextStartedActivity().getStringArrayExtra("imageUrls");
    }

    // J23: a received order is commented with stars, the delivery time, a text and two photos
    // picked on the device; the comment page shows it with the shop's reply and lets it be
    // changed once.
    @Test
    public void receivedOrderIsCommentedWithPhotosAndTheCommentChangedOnce() throws Exception {
        String phone = "13900080011";
        String tid = placeOrder(phone, 0);
        OrderCalls.shopMoves(server, tid);
        OrderCalls.shopMoves(server, tid);
        // 350 puts the order in the received state that allows a first comment.
        order(phone, tid).addProperty("ddzt", 350);
        photosOnTheDevice();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PingjiaActivity.class);
        intent.putExtra("orderNo", tid);
        intent.putExtra("backOrderList", true);
        PingjiaActivity ping = Robolectric.buildActivity(PingjiaActivity.class, intent).setup().get();
        ((RatingBar) ping.findViewById(R.id.rb_comment_rating)).setRating(4);
        ((SeekBar) ping.findViewById(R.id.sb_sent_goods_speed)).setProgress(20);
        ((EditText) ping.findViewById(R.id.et_ping_jia_content)).setText("送得很快，可乐是冰的");

        ping.findViewById(R.id.llt_add_comment_pic).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_edit_cust_info_album).performClick();
        // The picker is asked for up to 4 photos.
        assertEquals(4, shadowOf(ping).peekNextStartedActivityForResult().intent.getIntExtra("count", 0));
        OrderTest.<MultiplePhotoPickActivity>pick(ping, picker -> {
            GridView grid = picker.findViewById(R.id.gv_photo_pick);
            idleUntil(() -> grid.getChildCount() == 3);
            // Photos 0 and 2 of the three on the device.
            shadowOf(grid).performItemClick(0);
            shadowOf(grid).performItemClick(2);
            picker.findViewById(R.id.btn_photo_pick_done).performClick();
        });
        LinearLayout photos = ping.findViewById(R.id.llt_comment_pic_centent);
        idleUntil(() -> photos.getChildCount() == 2);
        List<byte[]> picked = new ArrayList<>();
        // These are local file uris; their bytes are kept to compare with what the server serves
        // back.
        for (String uri : viewedPhotos(ping, photos)) {
            picked.add(Files.readAllBytes(new File(Uri.parse(uri).getPath()).toPath()));
        }

        ping.findViewById(R.id.btn_submit_ping_jia).performClick();
        idleUntil(ping::isFinishing);
        assertEquals("评价成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        StubServer.Req sent = server.lastRequest("/Order/SetRateImg");
        // The stars go as Result and the seek bar's 20 as pjshsj, with both photos as form files.
        assertEquals("4", sent.get("Result"));
        assertEquals("20", sent.get("pjshsj"));
        assertEquals(2, sent.form.get("files").size());
        // A commented order goes from 350 to 300, and the comment is stored on the order and among
        // the first shop's comments.
        assertEquals(300, order(phone, tid).get("ddzt").getAsInt());
        JsonObject review = order(phone, tid).getAsJsonObject("comment");
        assertTrue(server.seed.getAsJsonArray("shops").get(0).getAsJsonObject().getAsJsonArray("comments").contains(review));

        OrderCalls.shopReplies(server, tid, "谢谢惠顾");
        Intent show = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class);
        show.putExtra("tid", tid);
        show.putExtra("phoneNo", phone);
        ActivityController<CommentListActivity> listCtl = Robolectric.buildActivity(CommentListActivity.class, show).setup();
        CommentListActivity list = listCtl.get();
        idleUntil(() -> "送得很快，可乐是冰的".equals(text(list, R.id.tv_comment_content)));
        assertEquals(4, ((RatingBar) list.findViewById(R.id.rb_comment_rating)).getRating(), 0.01);
        List<byte[]> shown = new ArrayList<>();
        for (String url : viewedPhotos(list, list.findViewById(R.id.llt_order_comment_pic_list))) {
            // Remote urls this time; their bytes must equal the picked files', so the photos came
            // through unchanged.
            try (InputStream in = new URL(url).openStream()) {
                shown.add(in.readAllBytes());
            }
        }
        assertEquals(2, shown.size());
        assertArrayEquals(picked.get(0), shown.get(0));
        assertArrayEquals(picked.get(1), shown.get(1));
        assertEquals("商家回复：谢谢惠顾", text(list, R.id.tv_order_comment_reply));
        // The change group shows while the comment has not been changed yet.
        assertTrue(list.findViewById(R.id.llt_modify_comment_group).isShown());

        list.findViewById(R.id.tv_modify_comment).performClick();
        listCtl.pause();
        PingjiaActivity edit = follow(list);
        assertEquals(4, ((RatingBar) edit.findViewById(R.id.rb_comment_rating)).getRating(), 0.01);
        idleUntil(() -> ((LinearLayout) edit.findViewById(R.id.llt_comment_pic_centent)).getChildCount() == 2);
        ((RatingBar) edit.findViewById(R.id.rb_comment_rating)).setRating(5);
        ((EditText) edit.findViewById(R.id.et_ping_jia_content)).setText("送得很快，可乐是冰的，下次还来");
        edit.findViewById(R.id.btn_submit_ping_jia).performClick();
        idleUntil(edit::isFinishing);
        // updatepj "1" marks the change, and both photos are sent again.
        assertEquals("1", server.lastRequest("/Order/SetRateImg").get("updatepj"));
        assertEquals(2, server.lastRequest("/Order/SetRateImg").form.get("files").size());
        listCtl.resume();
        idleUntil(() -> "送得很快，可乐是冰的，下次还来".equals(text(list, R.id.tv_comment_content)));
        assertEquals(5, ((RatingBar) list.findViewById(R.id.rb_comment_rating)).getRating(), 0.01);
        // After one change the group is hidden, so a comment can be changed only once.
        assertTrue(!list.findViewById(R.id.llt_modify_comment_group).isShown());
    }

    /** PingjiaActivity as the detail of a received order opens it, with a text typed. */
    static ActivityController<PingjiaActivity> commentScreen(String tid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PingjiaActivity.class);
        intent.putExtra("orderNo", tid);
        // A text is typed at once, so a submit has content to send.
        ActivityController<PingjiaActivity> ctl = Robolectric.buildActivity(PingjiaActivity.class, intent).setup();
        ((EditText) ctl.get().findViewById(R.id.et_ping_jia_content)).setText("送得很快");
        return ctl;
    }

    // J23: a comment that the server refuses may be sent again.
    @Test
    public void refusedCommentMayBeSentAgain() {
        String phone = "13900080016";
        String tid = placeOrder(phone, 0);
        order(phone, tid).addProperty("ddzt", 350);
        PingjiaActivity ping = commentScreen(tid).get();
        Button submit = ping.findViewById(R.id.btn_submit_ping_jia);
        // -1 refuses the next comment; the order stays at 350 and the button becomes clickable
        // again.
        AppCalls.answerNext("/Order/SetRateImg", -1);
        submit.performClick();
        idleUntil(() -> submit.isClickable());
        assertEquals(350, order(phone, tid).get("ddzt").getAsInt());
        submit.performClick();
        idleUntil(ping::isFinishing);
        assertEquals(300, order(phone, tid).get("ddzt").getAsInt());
    }

    // J23: a photo taken while the phone recreated the comment screen is added once the camera
    // hands it back.
    @Test
    public void photoTakenWhileTheScreenWasRecreatedIsAdded() throws Exception {
        photosOnTheDevice();
        ActivityController<PingjiaActivity> ctl = commentScreen("T0");
        ctl.get().findViewById(R.id.llt_add_comment_pic).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_edit_cust_info_photography).performClick();
        // The camera is asked to write to the output uri; the file does not exist yet.
        File shot = new File(((Uri) shadowOf(ctl.get()).getNextStartedActivityForResult().intent
                .getParcelableExtra("output")).getPath());
        // Recreated before the camera answers, so the new instance must still know the output
        // path.
        ctl.recreate();
        shot.getParentFile().mkdirs();
        // The camera's photo: a copy of the first device photo written to that path.
        Files.copy(new File(Pictures.sPaths.get(0)).toPath(), shot.toPath());
        // Delivered straight to the recreated screen with TAKE_PHOTO and no data intent, so the
        // screen must find the photo by its saved path.
        shadowOf(ctl.get()).callOnActivityResult(PingjiaActivity.TAKE_PHOTO, Activity.RESULT_OK, null);
        LinearLayout photos = ctl.get().findViewById(R.id.llt_comment_pic_centent);
        idleUntil(() -> photos.getChildCount() == 1);
    }
}
