/*
 * Robolectric tests that drive the coupon, wallet and points screens against the test server,
 * mostly as a logged-in user. They check the screens' texts, toasts, dialogs and results, and the
 * requests and user records the server keeps. Most tests start their screens with start(), or
 * follow one screen into the next, and idle the main looper until an answer shows. Each test logs
 * in with its own phone number, so server records don't overlap. Static state is shared across
 * tests: PayTask.sPaidForTest, WXAPIFactory.sPaidForTest and DydApplication.sConfigs. Each test
 * that changes one restores it in a finally block.
 */
package com.ralsatix.dyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.dianyadian.consumer.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsatix.dyd.activity.CashCouponActivity;
import com.ralsatix.dyd.activity.ChargePromotionActivity;
import com.ralsatix.dyd.activity.ChargeSuccessActivity;
import com.ralsatix.dyd.activity.ChargeWalletActivity;
import com.ralsatix.dyd.activity.CreditExchangeActivity;
import com.ralsatix.dyd.activity.EditRedeemCodeActivity;
import com.ralsatix.dyd.activity.IdentificationActivity;
import com.ralsatix.dyd.activity.MainActivity;
import com.ralsatix.dyd.activity.MyBalanceActivity;
import com.ralsatix.dyd.activity.PasswordProtectionActivity;
import com.ralsatix.dyd.activity.QuestionListActivity;
import com.ralsatix.dyd.applicationclass.CashCoupon;
import com.ralsatix.dyd.applicationclass.ServerConfig;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.AppCalls;
import stubserver.UserCalls;
import stubserver.WalletCalls;

/** J24 coupons and redeem codes, J25 the wallet (balance, charge, password, security question), J26 points. */
public class WalletTest extends AppTestCase {

    // ---- helpers

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Runs the activity through the whole setup lifecycle, so it is created, started and
        // resumed, and its resume-time loading has begun. setClass changes the passed intent in
        // place, so callers pass a fresh Intent that already carries any extras they need.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** The texts of the list's row at position (the header counts), as the adapter binds it. */
    private static String rowText(ListView list, int position) {
        // Asks the adapter for a fresh row with no view to recycle. The texts are then exactly
        // what the adapter binds for that position, whether or not the row is on screen.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** Taps the row of the coupon numbered code. */
    private static void tapCoupon(ListView list, String code) {
        // Walks every position, the header included. The header's item is not a CashCoupon, so the
        // type check skips it, and position numbers match the adapter's.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof CashCoupon && code.equals(((CashCoupon) item).getCashCouponCode())) {
                // Clicks with a freshly bound row and uses the position as the id, which reaches
                // the activity's item click listener as a tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // A code not in the list fails the test here. Otherwise the next toast assertion would
        // read whatever toast came earlier.
        throw new AssertionError("no coupon " + code);
    }

    /** A coupon in the server's CashCoupon layout, for all shops. */
    private static String coupon(String code, double je, double qyje, String yxjssj, int zt) {
        // Builds one coupon's JSON. type is 1 when there is a threshold (qyje above zero) and 0
        // otherwise, so coupon("P3", 3, 0, ...) is a coupon with no threshold. The doubles go
        // through %s, so 5 is written as 5.0. zt is the status the picker test varies: 0 is
        // accepted, 1 and 2 are refused.
        return String.format("{\"yhqbh\":\"%s\",\"je\":%s,\"qyje\":%s,\"type\":%d,\"yxkssj\":\"2024-01-01 00:00:00\","
                + "\"yxjssj\":\"%s\",\"sfyx\":\"Y\",\"lrsj\":\"2024-01-01 00:00:00\",\"zt\":%d,\"shzh\":null}",
                code, je, qyje, qyje > 0 ? 1 : 0, yxjssj, zt);
    }

    // ---- J24: coupons

    @Test
    public void couponsFromTheMineTabAndARedeemCode() {
        String phone = "13900090001";
        loginAs(phone);
        MainActivity main = startMain().get();
        mineTab(main).findViewById(R.id.ll_mine_cash_coupon_amount).performClick();
        CashCouponActivity coupons = follow(main);
        ListView list = coupons.findViewById(R.id.lv_coupon_cash_coupon);
        // the new user's coupons from the seed, the usable ones first; the header is row 0
        idleUntil(() -> list.getCount() == 5);
        assertEquals("¥5.00\n满20.00元可用\n有效期：2024-01-01 00:00:00 至 2099-12-31 23:59:59\n可使用\n", rowText(list, 1));
        assertEquals("¥3.00\n无使用门槛\n有效期：2024-01-01 00:00:00 至 2099-12-31 23:59:59\n可使用\n", rowText(list, 3));
        assertEquals("¥8.00\n满30.00元可用\n有效期：2023-01-01 00:00:00 至 2024-01-01 00:00:00\n已过期\n", rowText(list, 4));

        // the redeem row opens the code screen, which closes the list
        View redeemRow = coupons.findViewById(R.id.rl_cash_coupon_redeem_code);
        assertTrue(redeemRow.isShown());
        redeemRow.performClick();
        // Tapping the redeem row finishes the list at once. Coming back therefore gives a new list
        // instance, which loads again.
        assertTrue(coupons.isFinishing());
        EditRedeemCodeActivity redeem = follow(coupons);
        type(redeem, R.id.et_redeem_code, "DYDHB10");
        redeem.findViewById(R.id.btn_redeem_code_submit).performClick();
        // The success toast comes only after the server's answer, so the looper is idled until it
        // shows. The screen finishes only on success.
        idleUntilToast("兑换成功，优惠券已放入您的账户");
        assertTrue(redeem.isFinishing());
        // The code typed is what the redeem request carries as dhm.
        assertEquals("DYDHB10", server.lastRequest("/Coupons/FRedeemCoupon").get("dhm"));

        // the list again, with the redeemed coupon
        CashCouponActivity again = follow(redeem);
        ListView list2 = again.findViewById(R.id.lv_coupon_cash_coupon);
        // Six rows are the header, the four seeded coupons and the redeemed one. The redeemed
        // coupon lands at row 4, among the usable ones.
        idleUntil(() -> list2.getCount() == 6);
        assertEquals("¥10.00\n满50.00元可用\n有效期：2024-01-01 00:00:00 至 2099-12-31 23:59:59\n可使用\n", rowText(list2, 4));
    }

    // J24: the coupon list left for another app while it loads closes its loading dialog, and
    // loads again on return.
    @Test
    public void couponListLeftWhileLoadingClosesItsDialogAndLoadsOnReturn() {
        // Builds the controller only as far as resume, so the load's answer is still waiting on
        // the main looper when the screen is left.
        loginAs("13900090009");
        // resumed (loading), and left before the main looper delivers the answer
        ActivityController<CashCouponActivity> ctl = Robolectric.buildActivity(CashCouponActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CashCouponActivity.class)).create().start().resume();
        // its loading dialog: ProgressUtil hands out the one that is showing
        Dialog loading = ProgressUtil.showProgressDialog(ctl.get(), R.string.is_loading);
        // The screen is paused and stopped while the request is still out. The assertion below
        // shows that stopping alone dismisses the dialog, before any answer arrives.
        ctl.pause().stop();
        assertFalse(loading.isShowing());
        // Restarting and resuming runs the load again. The list reaching five rows shows that
        // second load finished, and no dialog is left showing after it.
        ctl.restart().resume();
        ListView list = ctl.get().findViewById(R.id.lv_coupon_cash_coupon);
        idleUntil(() -> list.getCount() == 5);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * An empty code is caught locally. An unknown code and a code already used come back as server
     * messages. A config entry hides the redeem row.
     */
    @Test
    public void redeemCodesAreUsedOnceAndTheRowFollowsTheConfig() {
        loginAs("13900090011");
        EditRedeemCodeActivity redeem = start(EditRedeemCodeActivity.class, new Intent());
        redeem.findViewById(R.id.btn_redeem_code_submit).performClick();
        // An empty code needs no server call, so the toast is read straight away without idling.
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        type(redeem, R.id.et_redeem_code, "NOSUCH");
        redeem.findViewById(R.id.btn_redeem_code_submit).performClick();
        idleUntilToast("兑换码不存在");
        type(redeem, R.id.et_redeem_code, "DYDHB06");
        redeem.findViewById(R.id.btn_redeem_code_submit).performClick();
        // A valid code finishes the screen once the server accepts it.
        idleUntil(redeem::isFinishing);

        // another user can't have it again
        loginAs("13900090012");
        EditRedeemCodeActivity other = start(EditRedeemCodeActivity.class, new Intent());
        type(other, R.id.et_redeem_code, "DYDHB06");
        other.findViewById(R.id.btn_redeem_code_submit).performClick();
        idleUntilToast("兑换码已被使用");
        assertFalse(other.isFinishing());

        // config ShowRedeemFunction "0" hides the redeem row
        List<ServerConfig> configs = new ArrayList<>(DydApplication.sConfigs);
        ServerConfig hide = new ServerConfig();
        hide.f_key = "ShowRedeemFunction";
        hide.f_value = "0";
        DydApplication.sConfigs.clear();
        // With only this entry in the list, the row's visibility depends on ShowRedeemFunction
        // alone.
        DydApplication.sConfigs.add(hide);
        try {
            CashCouponActivity coupons = start(CashCouponActivity.class, new Intent());
            assertFalse(coupons.findViewById(R.id.rl_cash_coupon_redeem_code).isShown());
        } finally {
            DydApplication.sConfigs.clear();
            DydApplication.sConfigs.addAll(configs);
        }
    }

    /**
     * Opens the list in picker mode, as order confirmation does, and taps each coupon that must be
     * refused before the one that fits.
     */
    @Test
    public void thePickerRefusesUsedLockedExpiredAndUnderAmountCoupons() {
        String phone = "13900090002";
        loginAs(phone);
        // Gives this user five coupons built for the case: P1 needs 20, P2 needs 99, P3 has status
        // 1, P4 has status 2, and P5's end time has passed.
        server.users.get(phone).add("coupons", JsonParser.parseString("["
                + coupon("P1", 5, 20, "2099-12-31 23:59:59", 0) + ","
                + coupon("P2", 15, 99, "2099-12-31 23:59:59", 0) + ","
                + coupon("P3", 3, 0, "2099-12-31 23:59:59", 1) + ","
                + coupon("P4", 4, 0, "2099-12-31 23:59:59", 2) + ","
                + coupon("P5", 8, 0, "2024-01-01 00:00:00", 0) + "]"));
        // as order confirmation opens it, for an order of 29.80
        CashCouponActivity picker = start(CashCouponActivity.class, new Intent()
                .putExtra("isCreateOrder", true).putExtra("shopId", "S51001")
                .putExtra("couponNo", "").putExtra("orderAmount", 29.8));
        // In picker mode, set by isCreateOrder, the redeem row is hidden.
        assertFalse(picker.findViewById(R.id.rl_cash_coupon_redeem_code).isShown());
        ListView list = picker.findViewById(R.id.lv_coupon_cash_coupon);
        // Six rows are the header and all five coupons, since refused ones are still listed. The
        // request names the shop passed as shopId.
        idleUntil(() -> list.getCount() == 6);
        assertEquals("S51001", server.lastRequest("/Coupons/GetCouponsToUseForShop").get("shzh"));

        // A refused tap only shows a toast, with no request to wait for. The picker stays open, as
        // the check after P2 confirms.
        tapCoupon(list, "P3");
        assertEquals("该优惠券已使用", ShadowToast.getTextOfLatestToast());
        tapCoupon(list, "P4");
        assertEquals("该优惠券已被锁定", ShadowToast.getTextOfLatestToast());
        tapCoupon(list, "P5");
        assertEquals("该优惠券已过期", ShadowToast.getTextOfLatestToast());
        // P2 needs 99.00 and the order is 29.80, so P2 is refused. The threshold in the message is
        // formatted to two decimals.
        tapCoupon(list, "P2");
        assertEquals("订单满99.00元才能使用该优惠券", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // P1 needs 20.00, and 29.80 meets it. The picker finishes with RESULT_OK and returns the
        // code, the amount 5, the threshold 20 and isSelected true.
        tapCoupon(list, "P1");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("P1", result.getStringExtra("couponNo"));
        assertEquals(5, result.getDoubleExtra("couponAmount", 0), 0);
        assertEquals(20, result.getDoubleExtra("meetAmount", 0), 0);
        assertTrue(result.getBooleanExtra("isSelected", false));
    }

    // ---- J25: the wallet

    @Test
    public void chargeTheWalletFromTheMineTab() throws Exception {
        String phone = "13900090003";
        loginAs(phone);
        // The balance is set on the server record before the main screen starts, so the balance
        // page reads 12.50 on its first load.
        server.users.get(phone).addProperty("balance", 12.5);
        MainActivity main = startMain().get();
        mineTab(main).findViewById(R.id.ll_mine_my_balance).performClick();
        ActivityController<MyBalanceActivity> balanceController = followController(main);
        MyBalanceActivity myBalance = balanceController.get();
        idleUntil(() -> "钱包余额：12.50元".equals(text(myBalance, R.id.tv_my_balance_amount)));

        myBalance.findViewById(R.id.btn_my_balance_charge).performClick();
        // The charge screen is told the balance shown, as currentBalance, and uses it in its
        // success dialog.
        assertEquals(12.5, shadowOf(myBalance).peekNextStartedActivity().getDoubleExtra("currentBalance", 0), 0);
        ChargeWalletActivity charge = follow(myBalance);
        // Pausing and stopping the balance page puts it in the background behind the charge
        // screen. Its later restart and resume can then be checked for a fresh load.
        balanceController.pause().stop();
        // a preset, and what it credits with the promotion
        charge.findViewById(R.id.tv_charge_amount_100).performClick();
        assertEquals("100", text(charge, R.id.et_charge_amount));
        // The 100 preset fills the field. The amount credited, 110.00, includes the promotion's
        // gift of 10.
        idleUntil(() -> "实际到账：110.00元".equals(text(charge, R.id.tv_user_actual_amount)));

        // Alipay pays (the stand-in is told to)
        PayTask.sPaidForTest = true;
        // The flag is static, so finally clears it. Left set, every later payment through PayTask
        // would come back paid.
        try {
            charge.findViewById(R.id.btn_submit_charge_amount).performClick();
            idleUntilToast("支付成功");
        } finally {
            PayTask.sPaidForTest = false;
        }
        // The prepay order carries the amount as total_fee. The Alipay data request carries the
        // charge's id as tid, which is kept to report the payment below.
        assertEquals("100", server.lastRequest("/Wallet/FWalletChargePrepaiorder").get("total_fee"));
        String chargeId = server.lastRequest("/Alipay/GetAliPayDataPocket").get("tid");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the passed-in 12.5 plus the 100 paid, 112.5, not the 110 the promotion
        // credits.
        assertEquals("您的账户余额\n112.5\n", texts(dialog.getWindow().getDecorView()));

        // Alipay's notice of the payment reaches the server
        WalletCalls.paid(server, chargeId);

        // five seconds later the main screen; back on the balance page, the new balance
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Once the looper's clock moves five seconds, the dialog is gone, the charge screen is
        // finishing and the main screen has been started.
        assertFalse(dialog.isShowing());
        assertTrue(charge.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(charge).getNextStartedActivity().getComponent().getClassName());
        balanceController.restart().resume();
        // The reloaded balance is 12.50 plus the 110.00 credited, 122.50. Only the server's record
        // of the paid charge can give that figure.
        idleUntil(() -> "钱包余额：122.50元".equals(text(myBalance, R.id.tv_my_balance_amount)));
    }

    /**
     * One unpaid Alipay charge, then one unpaid and one paid WeChat charge, each from a fresh
     * charge screen.
     */
    @Test
    public void unpaidChargesLeaveTheBalanceAndWeChatPays() throws Exception {
        String phone = "13900090004";
        loginAs(phone);
        // Alipay, unpaid: the screen closes
        ChargeWalletActivity charge = start(ChargeWalletActivity.class, new Intent());
        charge.findViewById(R.id.tv_charge_amount_30).performClick();
        charge.findViewById(R.id.btn_submit_charge_amount).performClick();
        idleUntilToast("支付失败");
        // The 6001 answer closes the screen with a failure toast.
        assertTrue(charge.isFinishing());

        // WeChat, unpaid, then paid, from a balance of 12.50 (as the balance page opens the screen)
        for (boolean paid : new boolean[]{false, true}) {
            ChargeWalletActivity wx = start(ChargeWalletActivity.class, new Intent().putExtra("currentBalance", 12.5));
            wx.findViewById(R.id.tv_charge_amount_50).performClick();
            ListView payTypes = wx.findViewById(R.id.lv_charge_pay_type);
            // Position 1 of the pay type list picks the second method, WeChat. getView with no
            // view to recycle gives the row to click.
            payTypes.performItemClick(payTypes.getAdapter().getView(1, null, payTypes), 1, 1);
            wx.findViewById(R.id.btn_submit_charge_amount).performClick();
            // Submitting first requests the order from the server, so the looper runs until the
            // app has started the payment entry screen.
            idleUntil(() -> shadowOf(wx).peekNextStartedActivity() != null);
            // The flag decides how the entry screen about to be followed answers. finally clears
            // it for the next pass and for later tests.
            WXAPIFactory.sPaidForTest = paid;
            try {
                Activity entry = follow(wx);
                idleUntil(entry::isFinishing);
                if (!paid) {
                    assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
                    // A cancelled payment finishes the entry screen without starting anything
                    // else.
                    assertTrue(shadowOf(entry).getNextStartedActivity() == null);
                } else {
                    assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
                    // back on the charge screen, which shows the dialog
                    ChargeWalletActivity back = follow(entry);
                    // The passed-in 12.5 plus the 50 charged gives 62.5. The charge screen is
                    // started again with isChargeSuccess set.
                    assertEquals("您的账户余额\n62.5\n", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
                    assertTrue(back.getIntent().getBooleanExtra("isChargeSuccess", false));
                }
            } finally {
                WXAPIFactory.sPaidForTest = false;
            }
        }
        // WeChat is asked to pay the charge made last
        JsonArray charges = server.users.get(phone).getAsJsonArray("charges");
        // Three charges exist: the unpaid Alipay one and the two WeChat ones. Index 2 is the
        // second WeChat charge, the paid pass.
        assertEquals(3, charges.size());
        assertEquals(charges.get(2).getAsJsonObject().get("id").getAsString(),
                server.lastRequest("/TenPay/GetPocketAccessDataAndToken").get("tid"));
    }

    @Test
    public void chargeAmountRules() {
        loginAs("13900090005");
        ChargeWalletActivity charge = start(ChargeWalletActivity.class, new Intent());
        // two decimals at most
        type(charge, R.id.et_charge_amount, "12.345");
        // Extra decimals are cut, not rounded: 12.345 becomes 12.34, not 12.35. Below 50 there is
        // no gift, so the amount credited equals it.
        assertEquals("12.34", text(charge, R.id.et_charge_amount));
        idleUntil(() -> "实际到账：12.34元".equals(text(charge, R.id.tv_user_actual_amount)));
        // at most 10000, with a dialog
        type(charge, R.id.et_charge_amount, "20000");
        // An amount over the limit is set back to 10000 and an alert says so. The alert is kept to
        // tell it from later ones.
        assertEquals("10000", text(charge, R.id.et_charge_amount));
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("单次充值金额不能超过10000元", shadowOf(limit).getMessage().toString());
        // 10000 credits 10060.00, a gift of 60 at that amount.
        idleUntil(() -> "实际到账：10060.00元".equals(text(charge, R.id.tv_user_actual_amount)));
        // 50 reaches the first gift
        type(charge, R.id.et_charge_amount, "50");
        // At 50 the credit is 53.00, a gift of 3, the first amount that earns one.
        idleUntil(() -> "实际到账：53.00元".equals(text(charge, R.id.tv_user_actual_amount)));
        // what the server refuses is shown in a dialog
        type(charge, R.id.et_charge_amount, "-5");
        // A negative amount reaches the server, and the refusal opens a new alert. The loop waits
        // for an alert other than the limit one.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != limit);
        assertEquals("充值金额须大于0，最多两位小数",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // nothing to charge
        type(charge, R.id.et_charge_amount, "");
        charge.findViewById(R.id.btn_submit_charge_amount).performClick();
        // The empty field is caught before any request. has("charges") being false shows that no
        // step above created a charge.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        assertFalse(server.users.get("13900090005").has("charges"));
    }

    @Test
    public void walletPasswordAndSecurityQuestionAfterACharge() {
        String phone = "13900090006";
        loginAs(phone);
        JsonObject user = server.users.get(phone);
        user.addProperty("balance", 20);
        // nothing in the app starts ChargeSuccessActivity: it is started here
        ChargeSuccessActivity success = start(ChargeSuccessActivity.class, new Intent());
        // The page loads the balance, 20.00, from the server. It shows the foot with the
        // set-password offer, since no password is set yet.
        idleUntil(() -> "钱包余额：20.00元".equals(text(success, R.id.tv_vallet_balance)));
        idleUntil(() -> success.findViewById(R.id.ll_charge_success_foot).isShown());
        success.findViewById(R.id.btn_set_password).performClick();
        IdentificationActivity identification = follow(success);

        // a wrong code, then the code sent to the phone
        type(identification, R.id.et_identification_code, "000000");
        type(identification, R.id.et_identification_password, "123456");
        type(identification, R.id.et_identification_password_confirm, "123456");
        identification.findViewById(R.id.btn_identification_submit).performClick();
        idleUntilToast("验证码错误或已过期");
        identification.findViewById(R.id.btn_identification_get_code).performClick();
        idleUntilToast("验证码已发送");
        // UserCalls.lastCode reads the code the server issued for this phone after get_code.
        type(identification, R.id.et_identification_code, UserCalls.lastCode(phone));
        type(identification, R.id.et_identification_password_confirm, "654321");
        identification.findViewById(R.id.btn_identification_submit).performClick();
        // The mismatched confirmation is caught before any request, so the toast is there without
        // idling.
        assertEquals("两次输入的钱包密码不一致", ShadowToast.getTextOfLatestToast());
        type(identification, R.id.et_identification_password_confirm, "123456");
        identification.findViewById(R.id.btn_identification_submit).performClick();
        idleUntil(identification::isFinishing);
        // The password is now in the server's user record, and the screen moves on to the security
        // question.
        assertEquals("123456", user.get("walletPassword").getAsString());

        // the security question, picked from the list
        PasswordProtectionActivity protection = follow(identification);
        protection.findViewById(R.id.btn_submit_pass_protection).performClick();
        assertEquals("请选择或输入密保问题", ShadowToast.getTextOfLatestToast());
        protection.findViewById(R.id.llt_pass_protection).performClick();
        // The request is peeked, not taken, so follow can still start QuestionListActivity. Its
        // intent is kept to route the result back.
        Intent asked = shadowOf(protection).peekNextStartedActivityForResult().intent;
        QuestionListActivity questions = follow(protection);
        ListView list = questions.findViewById(R.id.lv_question_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(questions.isFinishing());
        // The list's result code and intent are handed to protection with receiveResult, matched
        // to the request intent kept above.
        shadowOf(protection).receiveResult(asked, shadowOf(questions).getResultCode(), shadowOf(questions).getResultIntent());
        assertEquals("您母亲的姓名是？", text(protection, R.id.tv_pass_protection_question));
        type(protection, R.id.et_edit_pass_protection_answer, "王芳");
        // a save that fails (the server can't be reached) keeps the screen, and a second tap saves
        AppCalls.failNext("/Wallet/FSetWalletEncrypted");
        protection.findViewById(R.id.btn_submit_pass_protection).performClick();
        idleUntilToast("无法连接网络，请稍后重试");
        assertFalse(protection.isFinishing());
        protection.findViewById(R.id.btn_submit_pass_protection).performClick();
        idleUntil(protection::isFinishing);
        // A successful save finishes the screen and opens the balance page.
        assertEquals(MyBalanceActivity.class.getName(),
                shadowOf(protection).getNextStartedActivity().getComponent().getClassName());
        // The record may be written after the screen finishes, so the looper runs until the server
        // has the answer.
        idleUntil(() -> user.has("walletAnswer"));
        assertEquals("您母亲的姓名是？", user.get("walletQuestion").getAsString());
        assertEquals("王芳", user.get("walletAnswer").getAsString());

        // set now: the server says so, and the next charge shows no set-password offer
        loginAs(phone);
        ChargeSuccessActivity next = start(ChargeSuccessActivity.class, new Intent());
        idleUntil(() -> PreferenceUtil.getMemberInfo().getIsSetWalletPassword() == 1);
        assertFalse(next.findViewById(R.id.ll_charge_success_foot).isShown());
    }

    @Test
    public void chargePromotionPageAndItsCalls() throws Exception {
        loginAs("13900090007");
        MyBalanceActivity myBalance = start(MyBalanceActivity.class, new Intent());
        myBalance.findViewById(R.id.rl_my_balance_promotion).performClick();
        ChargePromotionActivity promotion = follow(myBalance);
        WebView web = promotion.findViewById(R.id.wv_charge_promotion);
        // The page is a local asset. It is read below from the same path to find what it calls.
        assertEquals("file:///android_asset/html/charge.html", shadowOf(web).getLastLoadedUrl());
        String page;
        try (InputStream in = promotion.getAssets().open("html/charge.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // the page tells the promotion that the server applies
        assertTrue(page.contains("充100元送10元"));

        // each call of the page's buttons is a method of the object the page knows as Android
        Object android = shadowOf(web).getJavascriptInterface("Android");
        // Finds each no-argument call on the Android object, in page order. The page must call
        // exactly these two.
        Matcher calls = Pattern.compile("Android\\.(\\w+)\\(\\)").matcher(page);
        List<String> names = new ArrayList<>();
        while (calls.find()) {
            names.add(calls.group(1));
        }
        assertEquals(List.of("goChargeActivity", "goMainActivity"), names);
        Class<?>[] opened = {ChargeWalletActivity.class, MainActivity.class};
        for (int i = 0; i < names.size(); i++) {
            // Each name is looked up on the registered object's class and invoked by reflection,
            // as the page's button would call it. getNextStartedActivity takes the started intent
            // off the queue, so each check sees only its own call's activity.
            Method method = android.getClass().getMethod(names.get(i));
            method.setAccessible(true);
            method.invoke(android);
            assertEquals(opened[i].getName(), shadowOf(promotion).getNextStartedActivity().getComponent().getClassName());
        }
        // After the calls, the promotion screen is finishing.
        assertTrue(promotion.isFinishing());
    }

    // ---- J26: points

    @Test
    public void pointsExchangeFromTheMineTab() {
        loginAs("13900090008");
        MainActivity main = startMain().get();
        mineTab(main).findViewById(R.id.ll_mine_credit_amount).performClick();
        CreditExchangeActivity credit = follow(main);
        ListView items = credit.findViewById(R.id.lv_credit_exchange_items);
        // The adapter's count is read right after the screen opens, with no idling. So the 50
        // items are there at once, and no header row is counted.
        assertEquals(50, items.getAdapter().getCount());
        assertEquals("积分兑换", text(credit, R.id.tv_common_title_title));
    }
}
