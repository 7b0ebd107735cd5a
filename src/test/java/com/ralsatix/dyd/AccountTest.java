/*
 * Robolectric tests of the account screens: logging in by SMS code, the Mine tab, settings and
 * logout, and feedback and customer service. They run against the test server and UserCalls. Each
 * test drives real activities through ActivityController, pausing, stopping and restarting them to
 * copy leaving and returning. It waits with idleUntil for requests to finish, then checks views,
 * toasts, the saved member, and the server's per-phone user records. Some tests change shared
 * static state on DydApplication, and sConfigs is put back in finally blocks so later tests see it
 * unchanged.
 */
package com.ralsatix.dyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.dianyadian.consumer.R;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsatix.dyd.activity.AdviceFeedbackActivity;
import com.ralsatix.dyd.activity.BindNewPhoneActivity;
import com.ralsatix.dyd.activity.BuildInfoActivity;
import com.ralsatix.dyd.activity.ContactCustomerServiceActivity;
import com.ralsatix.dyd.activity.EditCustomerInfoActivity;
import com.ralsatix.dyd.activity.InputValidationCodeActivity;
import com.ralsatix.dyd.activity.LoginActivity;
import com.ralsatix.dyd.activity.MainActivity;
import com.ralsatix.dyd.activity.SystemPingJiaActivity;
import com.ralsatix.dyd.activity.SystemSettingActivity;
import com.ralsatix.dyd.activity.UserAgreementActivity;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.applicationclass.ServerConfig;
import com.ralsatix.dyd.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubserver.UserCalls;

/** J8 log in by SMS code, J9 the Mine tab, J10 settings and log out, J13 feedback and customer service. */
public class AccountTest extends AppTestCase {

    /** The seeded user whose invite code is DYD888. */
    private static final String INVITER = "13900050000";

    /**
     * Runs before every test, so each one starts logged out unless it calls loginAs.
     */
    @Before
    public void loggedOut() {
        PreferenceUtil.saveMemberInfo(null);
    }

    // ---- helpers

    /** The last activity that from started, skipping the ones before it. */
    private static String lastStarted(Activity from) {
        // Each getNextStartedActivity call takes one intent off the queue. The loop keeps only the
        // newest and leaves the queue empty, or returns null if nothing was started.
        Intent last = null;
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last == null ? null : last.getComponent().getClassName();
    }

    /** From LoginActivity: types phone, asks for the code, and returns the code screen. */
    private static InputValidationCodeActivity askCode(LoginActivity login, String phone) {
        return askCodeController(login, phone).get();
    }

    private static ActivityController<InputValidationCodeActivity> askCodeController(LoginActivity login, String phone) {
        type(login, R.id.edt_input_phone_number, phone);
        login.findViewById(R.id.btn_submit_login_phone).performClick();
        // The code screen is not started synchronously by the click, so the helper idles until an
        // intent is queued before following it.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return followController(login);
    }

    private static LoginActivity loginScreen() {
        // setup drives the activity through create, start and resume, so its views are ready to
        // tap.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The SMS as a phone receives it: a GSM SMS-DELIVER PDU of text (UCS-2) from 10690000. */
    private static void receiveSms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // UTF-16 big-endian bytes are what the UCS-2 data coding declared below expects.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(0x00);                                      // no SMSC
        pdu.write(0x04);                                      // SMS-DELIVER
        pdu.write(8);                                         // sender: 8 digits, national
        pdu.write(0x81);
        pdu.write(new byte[]{0x01, (byte) 0x96, 0x00, 0x00}, 0, 4);
        pdu.write(0x00);                                      // protocol
        pdu.write(0x08);                                      // UCS-2
        pdu.write(new byte[]{0x42, 0x60, 0x21, 0x11, 0x00, 0x00, 0x00}, 0, 7);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The PDU array and the 3gpp format go in the extras that the framework's SMS_RECEIVED
        // broadcast uses.
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        idleUntil(() -> true);
    }

    // ---- J8: log in by SMS code

    @Test
    public void logInBySmsCodeFromTheMineTab() throws Exception {
        String phone = "13900050001";
        // Set before logging in, so the login request carries it. It is read back below as the
        // user's pushSerial on the server.
        DydApplication.sPushClientId = "push-device-0001";  // as the push SDK's registration leaves it
        ActivityController<MainActivity> mainController = startMain();
        MainActivity main = mainController.get();
        View mine = mineTab(main);
        mine.findViewById(R.id.btn_mine_login).performClick();
        ActivityController<LoginActivity> loginController = followController(main);
        // Main goes to the background, as it would behind the login screen.
        mainController.pause().stop();

        InputValidationCodeActivity code = askCode(loginController.get(), phone);
        // The code screen shows the phone with its middle four digits hidden.
        assertTrue(texts(code.getWindow().getDecorView()).contains("139****0001"));
        // The code the server made for this phone, read back so the test can type it.
        type(code, R.id.edt_validate_code, UserCalls.lastCode(phone));
        code.findViewById(R.id.btn_member_login).performClick();
        idleUntil(code::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());

        Member member = PreferenceUtil.getMemberInfo();
        assertEquals(phone, member.getPhoneNumber());
        assertEquals(server.users.get(phone).get("token").getAsString(), member.getToken());
        assertEquals("push-device-0001", server.users.get(phone).get("pushSerial").getAsString());
        long expiry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(member.getExpireDate()).getTime();
        // The saved expiry, parsed with this pattern, must lie more than 29 days ahead.
        assertTrue(expiry > System.currentTimeMillis() + Duration.ofDays(29).toMillis());

        // back on the login screen, which closes, and on the Mine tab, which shows the account
        loginController.pause().stop().restart();
        assertTrue(loginController.get().isFinishing());
        mainController.restart().resume();
        idleUntil(() -> mine.findViewById(R.id.ll_mine_have_login).isShown());
        idleUntil(() -> phone.equals(((TextView) mine.findViewById(R.id.tv_mine_customer_phone)).getText().toString()));
        // The default name is a fixed prefix followed by the phone's last four digits, 0001 here.
        assertEquals("点呀点0001", ((TextView) mine.findViewById(R.id.tv_mine_customer_name)).getText().toString());
    }

    @Test
    public void smsFillsTheCodeResendAfterTheCountdownVoiceCodeAndAgreement() throws Exception {
        String phone = "13900050002";
        InputValidationCodeActivity code = askCode(loginScreen(), phone);
        EditText codeField = code.findViewById(R.id.edt_validate_code);

        // the SMS that the server sent arrives and fills the code in; another SMS does not
        receiveSms("【其他】您的取件码是998877");
        // A message that is not the server's SMS leaves the field empty. Only the real SMS fills
        // it.
        assertEquals("", codeField.getText().toString());
        receiveSms(UserCalls.lastSms(phone));
        assertEquals(UserCalls.lastCode(phone), codeField.getText().toString());

        // resend only after the 60 s countdown
        View resend = code.findViewById(R.id.btn_resend_validate_code);
        assertFalse(resend.isShown());
        // Idling 61 seconds carries the clock past the 60-second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isShown());
        resend.performClick();
        idleUntilToast("验证码已发送");
        // A resend is the same request with type 1.
        assertEquals("1", server.lastRequest("/User/GetCustomerLoginSMS").get("type"));
        assertFalse(resend.isShown());

        // voice code: the number that will call; a second ask within 60 s is refused
        TextView tip = code.findViewById(R.id.tv_dial_tel_for_valid_code);
        code.findViewById(R.id.tv_audio_valid_code).performClick();
        idleUntil(tip::isShown);
        // The voice code is the same request with call set to 1.
        assertEquals("1", server.lastRequest("/User/GetCustomerLoginSMS").get("call"));
        assertEquals("请留意来电4000000000，我们将语音播报验证码", tip.getText().toString());
        code.findViewById(R.id.tv_audio_valid_code).performClick();
        // This is checked right after the tap with no idling, so the second request within 60
        // seconds is refused without waiting for the server.
        assertEquals("语音验证码获取太频繁，请稍后再试", tip.getText().toString());

        // a new user sees the agreement link, which opens the page the config names
        code.findViewById(R.id.tv_show_user_agreement).performClick();
        UserAgreementActivity agreement = follow(code);
        WebView page = agreement.findViewById(R.id.wv_user_agreement);
        // The agreement URL is the host that answered the SMS request plus the page path.
        assertEquals(server.lastRequest("/User/GetCustomerLoginSMS").host + "/page/agreement.html",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void emptyFieldsWrongCodeAndWrongInviteCode() {
        String phone = "13900050003";
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_submit_login_phone).performClick();
        // An empty phone number gives a toast and starts nothing.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());

        InputValidationCodeActivity code = askCode(login, phone);
        View loginButton = code.findViewById(R.id.btn_member_login);
        loginButton.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // With the code field empty, no token request for this phone reaches the server.
        assertEquals(0, server.received().stream()
                .filter(r -> r.path.equals("/oauth/tokenNewVersion") && phone.equals(r.get("username"))).count());

        String right = UserCalls.lastCode(phone);
        // Any code but the right one will do. If the right one happens to be all zeros, all ones
        // is used instead.
        type(code, R.id.edt_validate_code, right.equals("000000") ? "111111" : "000000");
        loginButton.performClick();
        idleUntilToast("验证码错误或已过期");
        assertNull(PreferenceUtil.getMemberInfo());

        // a wrong invite code asks whether to go on without it
        type(code, R.id.edt_validate_code, right);
        type(code, R.id.edt_invite_code, "NOSUCH");
        loginButton.performClick();
        // Waits for the custom dialog, found by its negative button, to be showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_negative) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("继续登录", ((TextView) dialog.findViewById(R.id.btn_custom_dialog_negative)).getText().toString());
        assertNull(PreferenceUtil.getMemberInfo());
        dialog.findViewById(R.id.btn_custom_dialog_negative).performClick();
        idleUntil(code::isFinishing);
        // Going on without the code sends an empty invite code, and no inviter is stored for the
        // user.
        assertEquals("", server.lastRequest("/oauth/tokenNewVersion").get("invitecode"));
        assertEquals(phone, PreferenceUtil.getMemberInfo().getPhoneNumber());
        assertFalse(server.users.get(phone).has("inviter"));
    }

    // leaving the code screen (the home button) while the login is on its way cancels it: back
    // there, the login button takes taps again
    @Test
    public void loginButtonTakesTapsAgainAfterLeavingMidLogin() {
        String phone = "13900050007";
        ActivityController<InputValidationCodeActivity> code = askCodeController(loginScreen(), phone);
        type(code.get(), R.id.edt_validate_code, UserCalls.lastCode(phone));
        View loginButton = code.get().findViewById(R.id.btn_member_login);
        loginButton.performClick();
        // The screen is left and brought back right after the tap, without idling, so the login is
        // still under way when it is cancelled.
        code.pause().stop().restart().resume();
        assertTrue(loginButton.isClickable());
    }

    // ---- J9: the Mine tab

    @Test
    public void mineTabLoggedOutShowsTheLoginViewAndGetsTheServicePhone() {
        // Cleared first, so the wait below shows that the Mine tab fetched the service phone
        // itself.
        DydApplication.cust_service_phone = null;
        View mine = mineTab(startMain().get());
        assertTrue(mine.findViewById(R.id.ll_mine_not_login).isShown());
        assertFalse(mine.findViewById(R.id.ll_mine_have_login).isShown());
        idleUntil(() -> DydApplication.cust_service_phone != null);
        assertEquals("4000000000", DydApplication.cust_service_phone);
    }

    @Test
    public void mineTabShowsTheAccountAndEditsIt() {
        String phone = "13900050004";
        loginAs(phone);
        JsonObject user = server.users.get(phone);
        // These fields are on the server record before main starts, so the tab's first account
        // request returns them.
        user.addProperty("balance", 12.5);
        user.addProperty("points", 30);
        user.addProperty("newCoupons", 2);
        user.addProperty("newPoints", 0);
        // The {host} placeholder is replaced by the serving host, as the head picture URL check
        // below shows.
        user.addProperty("txurl", "{host}/img/ffb300.png");
        ActivityController<MainActivity> mainController = startMain();
        MainActivity main = mainController.get();
        View mine = mineTab(main);
        TextView coupons = mine.findViewById(R.id.tv_mine_cash_coupon);
        // Waiting for this count means the account request has filled the tab before the other
        // fields are read.
        idleUntil(() -> "3".equals(coupons.getText().toString()));
        assertEquals("12.5", ((TextView) mine.findViewById(R.id.tv_mine_my_balance)).getText().toString());
        assertEquals("30", ((TextView) mine.findViewById(R.id.tv_mine_integral)).getText().toString());
        assertEquals(phone, ((TextView) mine.findViewById(R.id.tv_mine_customer_phone)).getText().toString());
        assertEquals(server.lastRequest("/Common/FGetUserAmountInfo").host + "/img/ffb300.png",
                PreferenceUtil.getMemberInfo().getHeadPicURL());
        assertTrue(mine.findViewById(R.id.tv_not_read_message_count).isShown());
        // newCoupons 2 shows the coupon dot, newPoints 0 hides the points dot, and the tab bar's
        // Mine dot is shown as well.
        assertTrue(mine.findViewById(R.id.iv_coupon_dot).isShown());
        assertFalse(mine.findViewById(R.id.iv_jifen_dot).isShown());
        assertTrue(main.findViewById(R.id.iv_tab_mine_dot).isShown());

        // edit the name and enter the inviter's code, which may be entered once
        mine.findViewById(R.id.ll_mine_edit_cust_info).performClick();
        EditCustomerInfoActivity edit = follow(main);
        mainController.pause().stop();
        assertEquals("点呀点0004", ((EditText) edit.findViewById(R.id.edt_cust_info_name)).getText().toString());
        assertTrue(edit.findViewById(R.id.edt_cust_info_invite_code).isShown());
        edit.findViewById(R.id.llt_cust_info_phone).performClick();
        // Tapping the phone row opens the rebind screen rather than an edit field.
        assertEquals(BindNewPhoneActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        type(edit, R.id.edt_cust_info_invite_code, "NOSUCH");
        edit.findViewById(R.id.btn_cust_info_save).performClick();
        idleUntilToast("邀请码不存在");
        type(edit, R.id.edt_cust_info_name, "小明");
        // The code is typed in lower case and still links the inviter, whose code is upper case.
        type(edit, R.id.edt_cust_info_invite_code, "dyd888");
        edit.findViewById(R.id.btn_cust_info_save).performClick();
        idleUntil(edit::isFinishing);
        assertEquals("小明", PreferenceUtil.getMemberInfo().getUsername());
        assertEquals(INVITER, user.get("inviter").getAsString());

        // shown again: the new name, and the inviter instead of the code field
        mainController.restart().resume();
        TextView name = mine.findViewById(R.id.tv_mine_customer_name);
        idleUntil(() -> "小明".equals(name.getText().toString()));
        mine.findViewById(R.id.ll_mine_edit_cust_info).performClick();
        EditCustomerInfoActivity edit2 = follow(main);
        // Once an inviter is stored, the code field is hidden and a label is shown in its place.
        assertFalse(edit2.findViewById(R.id.edt_cust_info_invite_code).isShown());
        assertEquals("老用户", ((TextView) edit2.findViewById(R.id.tv_cust_info_inviter)).getText().toString());
    }

    // ---- J10: settings and log out

    @Test
    public void settingsLogsOutBackToTheMainScreenLoggedOut() throws Exception {
        String phone = "13900050005";
        loginAs(phone);
        ActivityController<MainActivity> mainController = startMain();
        View mine = mineTab(mainController.get());
        // the stand-in offers a newer version than this app's: the settings dot, until settings is seen
        View settingsDot = mine.findViewById(R.id.iv_setting_dot);
        // The dot shows once the version check reports a version newer than this app's.
        idleUntil(settingsDot::isShown);
        mine.findViewById(R.id.iv_mine_title_setting).performClick();
        SystemSettingActivity settings = follow(mainController.get());
        mainController.pause().stop();
        assertEquals("有新版本", ((TextView) settings.findViewById(R.id.tv_has_new_version_label)).getText().toString());
        JsonObject user = server.users.get(phone);
        // Opening settings records the seen version on the server, and after that the dot is
        // hidden when main comes back.
        idleUntil(() -> user.has("seenVersion") && user.get("seenVersion").getAsInt() > 0);
        mainController.restart().resume();
        idleUntil(() -> !settingsDot.isShown());
        mainController.pause().stop();

        settings.findViewById(R.id.btn_member_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation dialog's positive button is what logs out.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(settings::isFinishing);
        assertNull(PreferenceUtil.getMemberInfo());
        // Logging out also removes the token from the server's record.
        assertFalse(server.users.get(phone).has("token"));

        // MainActivity (singleTask) takes the intent and shows the Mine tab logged out
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The intent is delivered to the existing MainActivity, as a singleTask launch would be,
        // and then the Mine tab is tapped again.
        mainController.newIntent(back).restart().resume();
        assertTrue(mainController.get().getSupportFragmentManager().findFragmentByTag("tag_frag_home").isVisible());
        mainController.get().findViewById(R.id.rlt_main_tab_mine).performClick();
        idleUntil(() -> true);
        assertTrue(mine.findViewById(R.id.ll_mine_not_login).isShown());
        assertFalse(mine.findViewById(R.id.ll_mine_have_login).isShown());
    }

    @Test
    public void settingsClearsTheCacheOpensAgreementRatingAndBuildInfo() throws Exception {
        ImageLoader.getInstance().clearDiskCache();
        File cacheDir = ImageLoader.getInstance().getDiskCache().getDirectory();
        cacheDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, "picture"))) {
            // A 100 KiB file in the image loader's disk cache. The toast must report it to one
            // decimal, 100.0x KB, allowing for the journal.
            out.write(new byte[100 * 1024]);
        }
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // After the @Before logout the logout button is hidden.
        assertFalse(settings.findViewById(R.id.btn_member_logout).isShown());
        settings.findViewById(R.id.llt_clean_cache).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已清除缓存"));
        // the picture and the cache's own small journal
        assertTrue(ShadowToast.getTextOfLatestToast().matches("已清除缓存 100\\.0\\d KB"));
        assertFalse(new File(cacheDir, "picture").exists());

        settings.findViewById(R.id.llt_user_agreement).performClick();
        assertEquals(UserAgreementActivity.class.getName(), lastStarted(settings));

        // rating opens the market, or feedback where no market is installed
        settings.findViewById(R.id.llt_ping_jia_dyd).performClick();
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=" + settings.getPackageName(), market.getDataString());
        // With activity checks on, Robolectric throws when no activity matches the intent, so the
        // market intent fails and feedback opens instead. Checks are turned off again in finally.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            settings.findViewById(R.id.llt_ping_jia_dyd).performClick();
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        assertEquals(AdviceFeedbackActivity.class.getName(), lastStarted(settings));

        // eight taps on the title, each within 300 ms of the last; slower taps start again
        View title = settings.findViewById(R.id.ll_sys_setting_title);
        // Seven taps 200 ms apart, then a 400 ms pause, breaks the run. The eighth tap starts a
        // new count, so nothing opens.
        for (int i = 0; i < 7; i++) {
            title.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        title.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(settings).getNextStartedActivity());
        // idle does not move the clock, so the earlier tap and these seven make eight taps at most
        // 200 ms apart, and the build info screen opens.
        for (int i = 0; i < 7; i++) {
            title.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BuildInfoActivity.class.getName(), lastStarted(settings));
    }

    // ---- J13: feedback, app rating, customer service

    @Test
    public void feedbackAndCustomerServiceFromTheMineTab() {
        String phone = "13900050006";
        loginAs(phone);
        MainActivity main = startMain().get();
        View mine = mineTab(main);

        mine.findViewById(R.id.rl_mine_advice_feedback).performClick();
        AdviceFeedbackActivity feedback = follow(main);
        feedback.findViewById(R.id.btn_advice_feedback).performClick();
        // A submit with no text gives a toast and sends nothing.
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.tv_advice_feedback)).setText("希望多一些水果");
        feedback.findViewById(R.id.btn_advice_feedback).performClick();
        idleUntilToast("提交成功，感谢您的反馈");
        // The newest stored feedback holds the text in fknr and the user's phone.
        JsonObject kept = UserCalls.feedback().get(UserCalls.feedback().size() - 1);
        assertEquals("希望多一些水果", kept.get("fknr").getAsString());
        assertEquals(phone, kept.get("phone").getAsString());
        // The feedback screen finishes about 2 seconds after it succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(feedback.isFinishing());

        // the hotline from the config, the service contacts from /User/GetKh
        List<ServerConfig> configs = new ArrayList<>(DydApplication.sConfigs);
        // sConfigs is static and shared, so it is copied above and put back in finally. Here it
        // holds only the hotline entry.
        DydApplication.sConfigs.clear();
        ServerConfig hotline = new ServerConfig();
        hotline.f_key = "JoinHotline";
        hotline.f_value = "4000000001";
        DydApplication.sConfigs.add(hotline);
        try {
            mine.findViewById(R.id.rl_mine_contact_customer_service).performClick();
            ContactCustomerServiceActivity service = follow(main);
            TextView qq = service.findViewById(R.id.tv_contact_cust_service_qq);
            // The contacts arrive from /User/GetKh, so the test waits for them before reading the
            // other fields.
            idleUntil(() -> "10000".equals(qq.getText().toString()));
            assertEquals("4000000000", ((TextView) service.findViewById(R.id.tv_contact_cust_service_phone)).getText().toString());
            assertEquals("dyd_service", ((TextView) service.findViewById(R.id.tv_contact_cust_service_weixin)).getText().toString());
            assertEquals("4000000001", ((TextView) service.findViewById(R.id.tv_join_hot_line_phone)).getText().toString());
        } finally {
            DydApplication.sConfigs.clear();
            DydApplication.sConfigs.addAll(configs);
        }
    }

    private static Set<Thread> volleyThreads() {
        // Volley's network and cache dispatchers are the threads a request queue starts.
        return liveThreads(thread -> thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher);
    }

    // back on customer service after leaving it while it loaded (or after the dialer), the
    // contacts from /User/GetKh show again and no loading dialog is left up; closing the screen
    // stops the threads of its own request queue
    @Test
    public void customerServiceShowsItsContactsAgainOnReturn() {
        List<ServerConfig> configs = new ArrayList<>(DydApplication.sConfigs);
        // With no configs, the screen must request its contacts.
        DydApplication.sConfigs.clear();  // as the start leaves them: no contacts among them
        try {
            Set<Thread> before = volleyThreads();
            ActivityController<ContactCustomerServiceActivity> service =
                    Robolectric.buildActivity(ContactCustomerServiceActivity.class).setup();
            // The loading dialog that setup left showing, kept so it can be checked after the
            // return.
            Dialog loading = ShadowDialog.getLatestDialog();
            service.pause().stop().restart().resume();
            TextView qq = service.get().findViewById(R.id.tv_contact_cust_service_qq);
            idleUntil(() -> "10000".equals(qq.getText().toString()));
            assertFalse(loading.isShowing());

            Set<Thread> own = volleyThreads();
            // Only dispatcher threads that appeared after the screen started are counted as its
            // own.
            own.removeAll(before);
            assertFalse(own.isEmpty());
            service.pause().stop().destroy();
            // Destroying the screen must stop all of these threads.
            idleUntil(() -> own.stream().noneMatch(Thread::isAlive));
        } finally {
            DydApplication.sConfigs.clear();
            DydApplication.sConfigs.addAll(configs);
        }
    }

    @Test
    public void appRatingIsSentAsFeedback() {
        SystemPingJiaActivity rating = Robolectric.buildActivity(SystemPingJiaActivity.class).setup().get();
        ((RatingBar) rating.findViewById(R.id.rb_pop_shop_detail_rating)).setRating(4);
        rating.findViewById(R.id.btn_submit_ping_jia).performClick();
        idleUntil(() -> true);
        // A rating with no text is refused with a toast.
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        ((TextView) rating.findViewById(R.id.et_ping_jia_content)).setText("好用");
        rating.findViewById(R.id.btn_submit_ping_jia).performClick();
        // The feedback content is the text followed by the rating as 4.0 and a suffix.
        idleUntil(() -> !UserCalls.feedback().isEmpty()
                && "好用4.0星".equals(UserCalls.feedback().get(UserCalls.feedback().size() - 1).get("fknr").getAsString()));
        idleUntil(rating::isFinishing);
    }
}
