/*
 * Robolectric tests that drive the app's address screens, its AMap and Tencent map pickers, the
 * message centre and the in-app web pages, and check what each one sends to the stub server and
 * what it shows. A typical test logs in a phone number, then builds an activity or follows the one
 * that a click starts. It acts through views and waits with idleUntil for asynchronous replies to
 * land. Assertions then read toasts, started intents, requests recorded by the server and the
 * per-user JSON state that the server keeps in `server.users`, which tests also edit directly to
 * seed messages. The private helpers are grouped by the screens they serve: list lookup for
 * addresses, row and status lookup for messages, and link extraction and tapping for web pages.
 */
package com.ralsatix.dyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.SupportMapFragment;
import com.dianyadian.consumer.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsatix.dyd.activity.AddAddressActivity;
import com.ralsatix.dyd.activity.AmapAddressSelectActivity;
import com.ralsatix.dyd.activity.CashCouponActivity;
import com.ralsatix.dyd.activity.CommentListActivity;
import com.ralsatix.dyd.activity.HtmlPageLoaderActivity;
import com.ralsatix.dyd.activity.LoginActivity;
import com.ralsatix.dyd.activity.MainActivity;
import com.ralsatix.dyd.activity.MessageCenterActivity;
import com.ralsatix.dyd.activity.MineReceiveAddressActivity;
import com.ralsatix.dyd.activity.MyBalanceActivity;
import com.ralsatix.dyd.activity.OrderDetailActivity;
import com.ralsatix.dyd.activity.ReceiveAddressActivity;
import com.ralsatix.dyd.activity.TencentAddressSelect;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.applicationclass.MessageCenter;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.manager.IntentManager;
import com.ralsatix.dyd.views.CustomEditText;
import com.ralsatix.dyd.views.ErrorView;
import com.ralsatix.dyd.views.pulltorefresh.PullToRefreshListView;
import com.tencent.tencentmap.mapsdk.map.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.AppCalls;
import stubserver.OrderCalls;
import stubserver.StubServer;

/** J11 addresses and map pickers, J12 message centre, J14 web pages, invite tab and share. */
public class AddrWebTest extends AppTestCase {

    /** The phone is located at Tianfu Square; a new address must differ from this. */
    private static void located() {
        // The district passed here is what an address the geocoder cannot find is saved with: the
        // checks test asserts rdistrict equals this district after geocodeTo() is given no places.
        located(30.657, 104.066, "天府广场", "锦江区");
    }

    private static Address place(double lat, double lng, String district, String street) {
        // Province and city are fixed, so only coordinates, district and street vary between
        // places. The AMap search toast expects province, city and district joined in this order.
        return address(lat, lng, "四川省", "成都市", district, street);
    }

    private static ListView addressList(Activity list) {
        // Both MineReceiveAddressActivity and ReceiveAddressActivity use this list id, so one
        // lookup serves both screens.
        return (ListView) list.findViewById(R.id.lv_receive_address);
    }

    // J11: from the mine tab, add an address (geocoded) and edit it; the list shows each change.
    @Test
    public void addAndEditAnAddressFromTheMineTab() {
        // Each test logs in its own number; the rmobile sent with the new address is expected to
        // be this same number.
        loginAs("13900061001");
        located();
        MainActivity main = startMain().get();
        mineTab(main).findViewById(R.id.rl_mine_receive_address).performClick();
        ActivityController<MineReceiveAddressActivity> listCtl = followController(main);
        MineReceiveAddressActivity list = listCtl.get();
        // The empty view being set marks the first load as handled; only after that is a count of
        // zero meaningful rather than "not loaded yet".
        idleUntil(() -> addressList(list).getEmptyView() != null);
        assertEquals(0, addressList(list).getCount());

        list.findViewById(R.id.btn_add_receive_address).performClick();
        // The list is paused by hand so that its later resume stands for the return from the add
        // screen. After that resume the list is expected to show the new address.
        listCtl.pause();
        AddAddressActivity add = follow(list);
        // The geocoder answer is set before saving because the save geocodes the typed address.
        // This place's district and latitude 30.6 are what the request is later checked for.
        geocodeTo(place(30.6, 104.05, "武侯区", "人民南路四段"));
        type(add, R.id.edt_receive_name, "张三");
        type(add, R.id.edt_address, "人民南路四段1号");
        add.findViewById(R.id.bt_save_address).performClick();
        // The add screen finishes only after the save, so waiting for isFinishing also waits for
        // the success toast and the recorded request.
        idleUntil(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        StubServer.Req sent = server.lastRequest("/User/ReceiverAdd");
        assertEquals("张三", sent.get("rname"));
        assertEquals("13900061001", sent.get("rmobile"));
        assertEquals("四川省", sent.get("rstate"));
        assertEquals("武侯区", sent.get("rdistrict"));
        // The delta of 1e-6 lets the latitude survive being formatted into the request and parsed
        // back as a double.
        assertEquals(30.6, sent.getDouble("latitude", 0), 1e-6);

        listCtl.resume();
        idleUntil(() -> addressList(list).getCount() == 1);
        assertTrue(texts(list.getWindow().getDecorView()).contains("人民南路四段1号"));

        // a tap on the address opens it for editing
        idleUntil(() -> addressList(list).getChildCount() == 1);
        // Waiting for the count alone is not enough: performItemClick needs a laid-out child,
        // hence the wait on getChildCount first.
        shadowOf(addressList(list)).performItemClick(0);
        listCtl.pause();
        AddAddressActivity edit = follow(list);
        // The edit screen opens pre-filled with the stored name, which is what makes it an edit
        // and not a new address.
        assertEquals("张三", ((EditText) edit.findViewById(R.id.edt_receive_name)).getText().toString());
        geocodeTo(place(30.55, 104.06, "高新区", "天府大道"));
        type(edit, R.id.edt_address, "天府大道中段500号");
        edit.findViewById(R.id.bt_save_address).performClick();
        idleUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        StubServer.Req edited = server.lastRequest("/User/ReceiverEdit");
        // The edit names the address by a one-based index: the only address, at list position 0,
        // is sent as "1".
        assertEquals("1", edited.get("index"));
        assertEquals("高新区", edited.get("rdistrict"));
        listCtl.resume();
        idleUntil(() -> texts(list.getWindow().getDecorView()).contains("天府大道中段500号"));
        // The edit replaces the entry in place, so the list still holds exactly one address after
        // reloading.
        assertEquals(1, addressList(list).getCount());
    }

    // J11: the order screen's picker marks the order's address and hands the tapped one back.
    @Test
    public void orderPickerMarksTheCurrentAddressAndReturnsTheTappedOne() {
        loginAs("13900061002");
        // TWO_ADDRESSES gives this user two saved addresses. An addressIndex of 2 marks the second
        // one, at list position 1, as the order's current address.
        addresses("13900061002", TWO_ADDRESSES);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveAddressActivity.class);
        intent.putExtra("addressIndex", 2);
        ReceiveAddressActivity pick = Robolectric.buildActivity(ReceiveAddressActivity.class, intent).setup().get();
        idleUntil(() -> addressList(pick).getChildCount() == 2);
        ListView lv = addressList(pick);
        // Only the row whose one-based index matches addressIndex shows the selected mark:
        // position 0 is GONE, position 1 VISIBLE.
        assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.tv_item_receive_selected).getVisibility());
        assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.tv_item_receive_selected).getVisibility());

        // Tapping position 0 finishes the picker at once with RESULT_OK and hands back every field
        // of that address.
        shadowOf(lv).performItemClick(0);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent data = shadowOf(pick).getResultIntent();
        assertEquals("李四", data.getStringExtra("rname"));
        assertEquals("13900080901", data.getStringExtra("rmobile"));
        assertEquals("四川省", data.getStringExtra("rstate"));
        assertEquals("成都市", data.getStringExtra("rcity"));
        assertEquals("高新区", data.getStringExtra("rdistrict"));
        assertEquals("交子大道177号1栋", data.getStringExtra("raddress"));
        // The default of 0 makes a missing extra fail; the tapped position 0 comes back as index
        // 1.
        assertEquals(1, data.getIntExtra("addrIndex", 0));
    }

    private AddAddressActivity saveNew(String name, String phone, String address) {
        // A fresh add screen is built on each call, so no text from an earlier form carries over.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class);
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
        // An always-true condition still gives queued main-thread work one pass before the fields
        // are typed into.
        idleUntil(() -> true);
        type(add, R.id.edt_receive_name, name);
        type(add, R.id.edt_receive_phone, phone);
        type(add, R.id.edt_address, address);
        // Toasts are reset before the click so that the wait below stops at this save's toast and
        // not at one left from an earlier call.
        ShadowToast.reset();
        add.findViewById(R.id.bt_save_address).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The activity is returned so callers can check whether the save got as far as finishing
        // the screen.
        return add;
    }

    // J11: AddAddressActivity's own checks run before anything is sent; an address the geocoder
    // can't find is saved with the located province, city and district.
    @Test
    public void addressChecksRefuseBadFormsAndUnfoundAddressesTakeTheLocatedArea() {
        loginAs("13900061003");
        located();
        bindLocationService();
        geocodeTo(place(30.6, 104.05, "武侯区", "人民南路四段"));
        // The request count is taken now. Three refused forms must leave it unchanged, which shows
        // the checks run before any request is made.
        int adds = count("/User/ReceiverAdd");

        saveNew("", "13900061003", "人民南路四段1号");
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        // A seven-digit phone number is refused for its format while the name and address are
        // valid.
        saveNew("张三", "1234567", "人民南路四段1号");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // The address typed here is the located place's own name, and it is refused as not
        // detailed enough.
        saveNew("张三", "13900061003", "天府广场");
        assertEquals("请填写详细的收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(adds, count("/User/ReceiverAdd"));

        // With no places given, the geocoder finds nothing. The save still goes through and takes
        // district and zero coordinates from the located area.
        geocodeTo();
        AddAddressActivity add = saveNew("张三", "13900061003", "某个找不到的地方8号");
        assertTrue(add.isFinishing());
        StubServer.Req sent = server.lastRequest("/User/ReceiverAdd");
        assertEquals("锦江区", sent.get("rdistrict"));
        // The default of -1 makes a missing latitude fail, so the assertion shows the latitude is
        // sent as exactly 0.
        assertEquals(0, sent.getDouble("latitude", -1), 1e-9);
        // The server keeps the typed address under shrdz. Index 0 holds it because this user had
        // no addresses before this save.
        assertEquals("某个找不到的地方8号",
                server.users.get("13900061003").getAsJsonArray("addresses").get(0).getAsJsonObject().get("shrdz").getAsString());

        // an edit that changes nothing is refused
        MineReceiveAddressActivity list = Robolectric.buildActivity(MineReceiveAddressActivity.class).setup().get();
        // This list is built directly rather than followed from the mine tab; its single row is
        // the address just saved.
        idleUntil(() -> addressList(list).getChildCount() == 1);
        shadowOf(addressList(list)).performItemClick(0);
        AddAddressActivity edit = follow(list);
        idleUntil(() -> true);
        // Edit requests are counted so that saving the unchanged form can be shown to send
        // nothing.
        int edits = count("/User/ReceiverEdit");
        ShadowToast.reset();
        edit.findViewById(R.id.bt_save_address).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("收货信息没有修改", ShadowToast.getTextOfLatestToast());
        assertEquals(edits, count("/User/ReceiverEdit"));
    }

    // J11: a user who leaves the new address screen for another app, while typing and while the
    // save is on its way, finds the typing kept and the save button working on return.
    @Test
    public void leavingTheAddScreenKeepsTheTypingAndTheSaveButton() throws Exception {
        loginAs("13900061004");
        located();
        bindLocationService();
        geocodeTo(place(30.6, 104.05, "武侯区", "人民南路四段"));
        // setup() runs the screen through create, start and resume. The chained pause, stop,
        // restart and resume below imitate leaving for another app and coming back.
        ActivityController<AddAddressActivity> ctl = Robolectric.buildActivity(AddAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class)).setup();
        AddAddressActivity add = ctl.get();
        type(add, R.id.edt_receive_name, "张三");
        type(add, R.id.edt_address, "人民南路四段1号");
        ctl.pause().stop().restart().resume();
        // Typed text must survive the stop and restart without any save having happened.
        assertEquals("张三", text(add, R.id.edt_receive_name));
        assertEquals("人民南路四段1号", text(add, R.id.edt_address));

        View save = add.findViewById(R.id.bt_save_address);
        // The button is expected to turn unclickable while a save is in flight; the loop below
        // waits for that.
        save.performClick();
        // geocoded, and sent: the screen is left before the server's answer is handled
        for (int i = 0; i < 2000 && save.isClickable(); i++) {
            // Each pass idles the main looper for 10 ms of scheduler time and sleeps 1 ms of real
            // time so background geocoding and network threads can progress. The loop stops once
            // the button is unclickable or after 2000 passes, about 20 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
        ctl.pause().stop().restart().resume();
        // Leaving the screen mid-save must not keep the button disabled; a second click then
        // completes the save with the same typed name.
        assertTrue(save.isClickable());
        save.performClick();
        idleUntil(add::isFinishing);
        assertEquals("张三", server.lastRequest("/User/ReceiverAdd").get("rname"));
    }

    // J11: the AMap picker (the served map2d map, which loads here) finds the located point's
    // street, and a typed address moves the map there.
    @Test
    public void amapPickerShowsTheLocatedStreetAndFindsATypedAddress() {
        // No login is needed: the picker only locates and geocodes.
        located();
        geocodeTo(place(30.6, 104.05, "武侯区", "人民南路四段"));
        ShadowToast.reset();
        AmapAddressSelectActivity picker = Robolectric.buildActivity(AmapAddressSelectActivity.class).setup().get();
        // The picker reverse-geocodes the located point on its own at startup and shows the street
        // of the answer as a toast.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("人民南路四段", ShadowToast.getTextOfLatestToast());

        geocodeTo(place(30.55, 104.06, "高新区", "天府大道"));
        ShadowToast.reset();
        CustomEditText search = picker.findViewById(R.id.et_pop_goods_search_input);
        // The search runs on the keyboard's search action, not on each keystroke.
        search.setText("天府大道");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast joins latitude, longitude and the province, city and district of the geocoded
        // place on three lines.
        assertEquals("latitude: 30.55\nlongitude: 104.06\naddress: 四川省成都市高新区", ShadowToast.getTextOfLatestToast());
        AMap map = ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The camera move is checked to within 1e-3 of a degree of the found latitude.
        idleUntil(() -> Math.abs(map.getCameraPosition().target.latitude - 30.55) < 1e-3);

        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty search is refused synchronously, so the toast is asserted without waiting.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }

    /** The geocoding threads of the Tencent pickers that are running. */
    private static Set<Thread> tencentGeocodingThreads() {
        // Picker threads are recognised by the class-name suffix of TencentAddressSelect's nested
        // LooperThread, since liveThreads reports every matching live thread in the process.
        return liveThreads(t -> t.getClass().getName().endsWith("TencentAddressSelect$LooperThread"));
    }

    // J11: the Tencent picker (plain map stand-in) centres on its own fix, names the centre when
    // the marker is tapped, and moves to a typed address on the main thread; closed, it ends its
    // geocoding thread.
    @Test
    public void tencentPickerCentresOnTheFixNamesTheCentreAndFindsATypedAddress() throws Exception {
        // The picker is expected to centre on these coordinates: in the map's E6 units 30.6
        // becomes 30600000 and 104.05 becomes 104050000.
        placePhone(30.6, 104.05);
        geocodeTo(place(30.6, 104.05, "武侯区", "人民南路四段"));
        // Threads already running are recorded first, so the final check compares against this
        // snapshot instead of requiring that no such thread exists.
        Set<Thread> before = tencentGeocodingThreads();
        ActivityController<TencentAddressSelect> ctl = Robolectric.buildActivity(TencentAddressSelect.class).setup();
        TencentAddressSelect picker = ctl.get();
        // The locating toast is asserted right after setup, so it is shown during startup.
        assertEquals("开始定位", ShadowToast.getTextOfLatestToast());
        MapView map = picker.findViewById(R.id.map_view);
        idleUntil(() -> map.getMapCenter().getLatitudeE6() == 30600000);
        assertEquals(104050000, map.getMapCenter().getLongitudeE6());

        CustomEditText text = picker.findViewById(R.id.et_pop_goods_search_input);
        // Tapping the centre marker fills the search field with the full address string of the
        // geocoded centre.
        picker.findViewById(R.id.iv_center).performClick();
        idleUntil(() -> "四川省成都市武侯区人民南路四段".equals(text.getText().toString()));

        geocodeTo(place(30.55, 104.06, "高新区", "天府大道"));
        text.setText("天府大道");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // found on the geocoding thread, the map waits for the main thread
        Thread.sleep(500);
        // The sleep gave the geocoding thread real time but did not idle the main looper. The map
        // still being at 30.6 shows the move is posted to the main thread; only idling brings it
        // to 30550000.
        assertEquals(30600000, map.getMapCenter().getLatitudeE6());
        idleUntil(() -> map.getMapCenter().getLatitudeE6() == 30550000);

        ctl.pause().stop().destroy();
        // Destroying the picker must end its geocoding thread, leaving the set as it was before
        // the picker opened.
        idleUntil(() -> tencentGeocodingThreads().equals(before));
    }

    private static PullToRefreshListView messages(Activity mc) {
        // The pull-to-refresh wrapper is what pullUp and pullDown act on; messageList below
        // reaches the list inside it.
        return mc.findViewById(R.id.lv_message_center);
    }

    private static ListView messageList(Activity mc) {
        // The inner ListView holds the adapter whose items are MessageCenter rows.
        return messages(mc).getRefreshableView();
    }

    /** The row of the message with this title, scrolled into view. */
    private static View row(Activity mc, String title) {
        // Every position is scanned, so if titles repeat, the last match wins.
        ListView lv = messageList(mc);
        int position = -1;
        for (int i = 0; i < lv.getCount(); i++) {
            if (((MessageCenter) lv.getItemAtPosition(i)).getXxbt().equals(title)) {
                position = i;
            }
        }
        // A missing title fails the test with the title in the message instead of a later null
        // error.
        assertTrue("no message " + title, position >= 0);
        return row(lv, position);
    }

    private static String xxzt(String phone, String title) {
        // Status is read straight from the server's copy of the user's messages; the tests treat
        // "1" as read.
        for (JsonElement e : server.users.get(phone).getAsJsonArray("messages")) {
            if (e.getAsJsonObject().get("xxbt").getAsString().equals(title)) {
                return e.getAsJsonObject().get("xxzt").getAsString();
            }
        }
        // "deleted" is returned when no message has this title, which is what the delete tests
        // assert.
        return "deleted";
    }

    /** An order of phone's that the shop accepted and sent: two order messages on top of the seed's ten. */
    private static String orderOnItsWay(String phone) {
        // Returns the order id, which the message tests later match against the Showtow request
        // and the comment screen's intent.
        String tid = OrderTest.placeOrder(phone, 0);
        OrderCalls.shopMoves(server, tid);
        OrderCalls.shopMoves(server, tid);
        return tid;
    }

    // J12: from the mine tab the message centre lists the first page, pulls up the next, and a
    // web page message opens its page (with the token) in place and marks it read.
    @Test
    public void messageCentreFromTheMineTabPagesAndOpensAPageMessage() {
        // The seed gives ten messages and this order adds two, twelve in all.
        orderOnItsWay("13900062001");
        Member member = loginAs("13900062001");
        MainActivity main = startMain().get();
        mineTab(main).findViewById(R.id.rl_mine_message_center).performClick();
        MessageCenterActivity mc = follow(main);
        idleUntil(() -> messageList(mc).getChildCount() > 0);
        // Ten rows on the first page out of twelve; the request asked for pageIndex 1.
        assertEquals(10, messageList(mc).getCount());
        assertEquals("1", server.lastRequest("/User/NewsList").get("pageIndex"));

        // The pull-up loads page two, bringing the list to all twelve.
        pullUp(messages(mc));
        idleUntil(() -> messageList(mc).getCount() == 12);
        assertEquals("2", server.lastRequest("/User/NewsList").get("pageIndex"));
        pullUp(messages(mc));
        // String.valueOf guards against a null toast text before any toast has been shown. A third
        // pull-up finds nothing and leaves the count at twelve.
        idleUntil(() -> "没有更多数据了".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(12, messageList(mc).getCount());

        row(mc, "平台公告").performClick();
        // A page message opens in the message centre's own WebView instead of starting a new
        // screen.
        WebView page = mc.findViewById(R.id.wv_massage_center);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The URL is built from the host the app sent NewsList to, the page path and the member's
        // token.
        assertEquals(server.lastRequest("/User/NewsList").host + "/page/notice.html?token=" + member.getToken(),
                shadowOf(page).getLastLoadedUrl());
        idleUntil(() -> "1".equals(xxzt("13900062001", "平台公告")));
        // Back from the title first hides the page and shows the list again; the activity keeps
        // running.
        mc.findViewById(R.id.tv_common_title_back).performClick();
        assertEquals(View.GONE, page.getVisibility());
        assertTrue(mc.findViewById(R.id.lv_message_center).isShown());
        assertFalse(mc.isFinishing());
    }

    // J12: a tap marks a plain message read; a long press deletes one (the first page reloads,
    // a later page drops the row); the title button deletes all.
    @Test
    public void messagesAreMarkedReadDeletedOneByOneAndAllAtOnce() {
        orderOnItsWay("13900062002");
        MessageCenterActivity mc = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        idleUntil(() -> messageList(mc).getChildCount() > 0);
        View welcome = row(mc, "欢迎使用点呀点");
        // The unread marker becomes INVISIBLE, not GONE, once the tap has marked the message read
        // on the server.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.v_item_message_unread).getVisibility());
        welcome.performClick();
        idleUntil(() -> row(mc, "欢迎使用点呀点").findViewById(R.id.v_item_message_unread).getVisibility() == View.INVISIBLE);
        assertEquals("1", xxzt("13900062002", "欢迎使用点呀点"));

        // Long press, then the dialog's positive button confirms the delete.
        row(mc, "平台公告").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "删除成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Deleting from the first page reloads page one: eleven remain on the server, ten are
        // shown, and the reload is recognised by message m10 now at position 2.
        idleUntil(() -> messageList(mc).getCount() == 10
                && ((MessageCenter) messageList(mc).getItemAtPosition(2)).getId().equals("m10"));
        // The deleted message went out by its xxid, m12.
        assertEquals("m12", server.lastRequest("/User/DelEx").get("xxid"));
        assertEquals("deleted", xxzt("13900062002", "平台公告"));
        assertEquals(10, messageList(mc).getCount());

        // Pulling up now brings the eleventh message, on the second page.
        pullUp(messages(mc));
        idleUntil(() -> messageList(mc).getCount() == 11);
        ShadowToast.reset();
        row(mc, "注册成功").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A delete on a later page only drops the row; the list goes from 11 to 10 without
        // refetching page one.
        idleUntil(() -> messageList(mc).getCount() == 10);
        assertEquals("deleted", xxzt("13900062002", "注册成功"));

        // The title button clears every message, on the server and in the list, and the empty view
        // shows.
        mc.findViewById(R.id.tv_common_title_delete_all_messages).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> messageList(mc).getCount() == 0);
        assertEquals("已清空全部消息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.users.get("13900062002").getAsJsonArray("messages").size());
        TextView empty = mc.findViewById(R.id.tv_message_empty);
        assertTrue(empty.isShown());
        assertEquals("暂无消息", empty.getText().toString());
        // With nothing left, the button only toasts and shows no confirmation dialog.
        mc.findViewById(R.id.tv_common_title_delete_all_messages).performClick();
        assertEquals("没有可删除的消息！", ShadowToast.getTextOfLatestToast());
    }

    // J12: the shop's messages on the user's order and its comment open that order and comment;
    // coupon and balance messages open their screens.
    @Test
    public void eachKindOfMessageOpensItsScreen() {
        String phone = "13900062003";
        String tid = orderOnItsWay(phone);
        // An empty comment object is added to the stored order so the shop's reply has a comment
        // to answer, which creates the comment-reply message.
        OrderTest.order(phone, tid).add("comment", new JsonObject());  // the user's comment, which the shop answers
        OrderCalls.shopReplies(server, tid, "谢谢惠顾");
        MessageCenterActivity mc = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // The list waits for ten rows, the first page.
        idleUntil(() -> messageList(mc).getCount() == 10);

        row(mc, "订单已发货").performClick();
        // getNextStartedActivity consumes the started intent, so each later call sees only the
        // screen the next tap started.
        Intent order = shadowOf(mc).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getBooleanExtra("isFromMessageCenter", false));
        // The detail screen is built from the captured intent to check it loads this order by tid.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, order).setup().get();
        idleUntil(() -> "等待确认收货".equals(text(detail, R.id.tv_order_status)));
        assertEquals(tid, server.lastRequest("/Order/Showtow").get("tid"));
        assertEquals("¥34.8", text(detail, R.id.tv_total_amount));
        // Every message tap both starts its screen and marks the message read on the server.
        idleUntil(() -> "1".equals(xxzt(phone, "订单已发货")));
        row(mc, "现金券到账").performClick();
        assertEquals(CashCouponActivity.class.getName(), shadowOf(mc).getNextStartedActivity().getComponent().getClassName());
        idleUntil(() -> "1".equals(xxzt(phone, "现金券到账")));
        row(mc, "余额变动").performClick();
        assertEquals(MyBalanceActivity.class.getName(), shadowOf(mc).getNextStartedActivity().getComponent().getClassName());
        idleUntil(() -> "1".equals(xxzt(phone, "余额变动")));
        row(mc, "评价已回复").performClick();
        Intent comment = shadowOf(mc).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comment.getComponent().getClassName());
        // The comment screen gets the order's tid, the same order the reply was made on.
        assertEquals(tid, comment.getStringExtra("tid"));
        idleUntil(() -> "1".equals(xxzt(phone, "评价已回复")));
    }

    // J12: a page message that links to another site opens that page without the user's token.
    @Test
    public void aPageMessageLinkingToAnotherSiteGetsNoToken() {
        String phone = "13900062004";
        loginAs(phone);
        // A single message is seeded directly into server state: cslx 3 and a csz holding the page
        // link.
        server.users.get(phone).add("messages", JsonParser.parseString("[{xxid:'p1',xxbt:'合作商家活动',xxnr:'点击查看',"
                + "fssj:'2024-06-12 09:30:00',xxzt:0,cslx:3,csz:'http://www.partner.example/week.html'}]"));
        MessageCenterActivity mc = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        idleUntil(() -> messageList(mc).getChildCount() == 1);
        row(mc, "合作商家活动").performClick();
        // The link is loaded unchanged, with no token appended.
        assertEquals("http://www.partner.example/week.html",
                shadowOf((WebView) mc.findViewById(R.id.wv_massage_center)).getLastLoadedUrl());
    }

    // J12: when the next page, a refresh or a delete fails, the error view's reload lists each
    // message once, and the next pull-up asks for the page after the ones shown.
    @Test
    public void reloadAfterAFailedLoadListsEachMessageOnce() {
        // Ten rows on page one and two more on page two, as in the paging test.
        orderOnItsWay("13900062005");
        MessageCenterActivity mc = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        idleUntil(() -> messageList(mc).getCount() == 10);
        View error = mc.findViewById(R.id.ev_message_error_view);

        // failNext makes the next NewsList call fail, here the page-two pull-up, which shows the
        // error view.
        AppCalls.failNext("/User/NewsList");
        pullUp(messages(mc));
        idleUntil(error::isShown);
        error.findViewById(R.id.btn_reload_data).performClick();
        idleUntil(messages(mc)::isShown);
        // Reload asks for page two again and the list holds 12, not 22: rows from page one are not
        // duplicated.
        assertEquals("2", server.lastRequest("/User/NewsList").get("pageIndex"));
        assertEquals(12, messageList(mc).getCount());
        ShadowToast.reset();
        pullUp(messages(mc));
        idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        // The next pull-up asks for page three, past the last page, so it toasts that nothing more
        // is left.
        assertEquals("3", server.lastRequest("/User/NewsList").get("pageIndex"));

        AppCalls.failNext("/User/NewsList");
        // A failed refresh is followed by a reload that lists page one alone, ten rows, and the
        // next pull-up brings back twelve.
        pullDown(messages(mc));
        idleUntil(error::isShown);
        error.findViewById(R.id.btn_reload_data).performClick();
        idleUntil(messages(mc)::isShown);
        assertEquals(10, messageList(mc).getCount());
        pullUp(messages(mc));
        idleUntil(() -> messageList(mc).getCount() == 12);

        // After a failed delete, the reload starts from page one and shows ten rows.
        AppCalls.failNext("/User/DelEx");
        row(mc, "注册成功").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(error::isShown);
        error.findViewById(R.id.btn_reload_data).performClick();
        idleUntil(messages(mc)::isShown);
        assertEquals("1", server.lastRequest("/User/NewsList").get("pageIndex"));
        assertEquals(10, messageList(mc).getCount());
    }

    private static String host() {
        // Removes one trailing slash from APPURL so paths joined as "/page/..." are not doubled.
        return Configuration.APPURL.replaceAll("/$", "");
    }

    /** The dyd:// links of a page the stand-in serves, as a WebView would show them. */
    private static List<String> linksOf(String url) throws Exception {
        // The page is fetched over HTTP from the running server and read whole as UTF-8.
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> links = new ArrayList<>();
        Matcher m = Pattern.compile("href='(dyd://[^']*)'").matcher(html);
        while (m.find()) {
            links.add(m.group(1));
        }
        return links;
    }

    private static String link(List<String> links, String part) {
        // Returns the first link containing part; when none does, the AssertionError lists every
        // link found.
        for (String l : links) {
            if (l.contains(part)) {
                return l;
            }
        }
        throw new AssertionError("no link " + part + " in " + links);
    }

    /** A tap on a link of the page that web shows. */
    private static boolean tapLink(WebView web, String link) {
        // The tap goes through the client set on the WebView; true means the app handled the link
        // itself rather than letting the WebView load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    // J14: a home item's "url|..." action opens its page with the token and the app's parameters;
    // the title's share button and the page's own share links go to WeChat and Weibo (stand-ins:
    // Weibo is not installed, WeChat gets the share image from the page's server).
    @Test
    public void homeItemActionOpensAPageWithTheAppsParametersAndSharesIt() throws Exception {
        Member member = loginAs("13900063001");
        MainActivity main = startMain().get();
        // The action starts with "url|" and the page, then comma-separated key|value pairs;
        // needShare and the share fields feed the title's share button used below.
        String action = "url|" + host() + "/page/promotion.html,needShare|1,shareTitle|周末特惠,shareContent|全场满30减5,"
                + "shareImageUrl|" + host() + "/img/3c8cff.png,shareLinkUrl|" + host() + "/page/promotion.html";
        IntentManager.getInstance().handleUriAction(main, action);
        HtmlPageLoaderActivity page = follow(main);
        WebView web = page.findViewById(R.id.wv_html_loader);
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // Only the part before the first '?' is compared with the page; the query is checked
        // parameter by parameter.
        assertEquals(host() + "/page/promotion.html", loaded.toString().substring(0, loaded.toString().indexOf('?')));
        assertEquals(member.getToken(), loaded.getQueryParameter("token"));
        assertEquals("3.0", loaded.getQueryParameter("version"));
        assertEquals("Android", loaded.getQueryParameter("p"));
        // t and vc must be digits only, and version is "3.0" with p "Android".
        assertTrue(loaded.getQueryParameter("t").matches("\\d+"));
        assertTrue(loaded.getQueryParameter("vc").matches("\\d+"));

        page.findViewById(R.id.tv_common_title_share).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The first share choice is refused with a failure toast.
        popup.findViewById(R.id.tv_item_detail_share_sina_blog).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.tv_common_title_share).performClick();
        // The latest popup is looked up again after the second press so the click goes to the
        // popup just shown.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_item_detail_share_weixin_friend).performClick();
        // A friend share is detected by the server receiving a request for the share image named
        // in the action.
        idleUntil(() -> server.lastRequest("/img/3c8cff.png") != null);

        ShadowToast.reset();
        List<String> links = linksOf(host() + "/page/promotion.html");
        // A share link inside the page is handled by the app, giving the same failure toast as the
        // title button.
        assertTrue(tapLink(web, link(links, "fenxiangsina")));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // a page on another site gets the app's parameters but not the token
        IntentManager.getInstance().handleUriAction(main, "http://www.partner.example/week.html");
        // An address outside the app's host still gets the app's parameters but no token.
        HtmlPageLoaderActivity other = follow(main);
        Uri otherUrl = Uri.parse(shadowOf((WebView) other.findViewById(R.id.wv_html_loader)).getLastLoadedUrl());
        assertEquals("Android", otherUrl.getQueryParameter("p"));
        assertNull(otherUrl.getQueryParameter("token"));
    }

    // J14: a page that needs login shows the login view, its login link opens LoginActivity, and
    // once logged in it loads with the token.
    @Test
    public void pageThatNeedsLoginAsksForItThenLoadsWithTheToken() throws Exception {
        // A bare Activity launches the page while nobody is logged in.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.getInstance().handleUriAction(from, "url|" + host() + "/page/member.html,needLogin|1");
        ActivityController<HtmlPageLoaderActivity> ctl = followController(from);
        HtmlPageLoaderActivity page = ctl.get();
        ErrorView login = page.findViewById(R.id.ev_html_page_error_view);
        assertTrue(login.isShown());
        assertEquals(ErrorView.ErrorType.LOGIN, login.getErrorType());
        WebView web = page.findViewById(R.id.wv_html_loader);
        // While the login view shows, the WebView has loaded nothing.
        assertNull(shadowOf(web).getLastLoadedUrl());

        // The page's own login link is handled by the app and starts LoginActivity.
        assertTrue(tapLink(web, link(linksOf(host() + "/page/member.html"), "login")));
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        Member member = loginAs("13900063002");
        // Logging in alone does not reload; the pause and resume is what makes the page check
        // again and load with the token.
        ctl.pause().resume();
        assertFalse(login.isShown());
        assertEquals(member.getToken(), Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("token"));
    }

    // J14: IntentManager's routing: web pages open in the app without share, dyd:// action links go
    // to the screen that answers them, anything else opens nothing.
    @Test
    public void intentManagerRoutesWebPagesActionLinksAndNothingElse() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain URL without "url|" opens the page screen with the URL as its extra and no share
        // button.
        IntentManager.getInstance().handleUriAction(from, host() + "/page/notice.html");
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(HtmlPageLoaderActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(host() + "/page/notice.html", web.getStringExtra("url"));
        HtmlPageLoaderActivity page = Robolectric.buildActivity(HtmlPageLoaderActivity.class, web).setup().get();
        assertFalse(page.findViewById(R.id.tv_common_title_share).isShown());

        // a page's fragment stays last, behind the app's parameters, which are sent
        IntentManager.getInstance().handleUriAction(from, host() + "/page/notice.html#rules");
        // If the parameters followed the fragment, Uri would read them into the fragment and
        // getQueryParameter would return null; both assertions together check the order.
        page = Robolectric.buildActivity(HtmlPageLoaderActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        Uri loaded = Uri.parse(shadowOf((WebView) page.findViewById(R.id.wv_html_loader)).getLastLoadedUrl());
        assertEquals("3.0", loaded.getQueryParameter("version"));
        assertEquals("rules", loaded.getFragment());

        IntentManager.getInstance().handleUriAction(from, "dyd://native-app/goodslist/1/2");
        Intent action = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, action.getAction());
        assertEquals("dyd://native-app/goodslist/1/2", action.getDataString());

        // Text that is not a link and a blank string both start nothing; earlier intents were
        // already consumed.
        IntentManager.getInstance().handleUriAction(from, "not a link");
        IntentManager.getInstance().handleUriAction(from, " ");
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    // J14: a page's link to a tab of the main screen opens that tab; a link whose tab is not a
    // number opens the home tab.
    @Test
    public void mainScreenLinksOpenTheirTab() {
        ActivityController<MainActivity> ctl = startMain();
        IntentManager.getInstance().handleUriAction(ctl.get(), "dyd://native-app/main/3");
        // newIntent hands the started intent back to the same MainActivity, as if it were
        // relaunched, instead of building a new one.
        ctl.newIntent(shadowOf(ctl.get()).getNextStartedActivity());
        idleUntil(() -> true);
        assertTrue(ctl.get().getSupportFragmentManager().findFragmentByTag("tag_frag_mine").isVisible());
        // "home" is not a number, so the link falls back to the home tab.
        IntentManager.getInstance().handleUriAction(ctl.get(), "dyd://native-app/main/home");
        ctl.newIntent(shadowOf(ctl.get()).getNextStartedActivity());
        idleUntil(() -> true);
        assertTrue(ctl.get().getSupportFragmentManager().findFragmentByTag("tag_frag_home").isVisible());
    }

    // J14: the invite tab shows the invite page (with the token once logged in) and its button
    // opens "my invited friends"; logged out, the page has no token and the button asks for login.
    @Test
    public void inviteTabShowsTheInvitePageAndMyInvitedFriends() throws Exception {
        // sConfigs is static and outlives activities, so it is cleared before each start of
        // MainActivity so that no entries from earlier starts remain.
        DydApplication.sConfigs.clear();
        MainActivity out = startMain().get();
        out.findViewById(R.id.rlt_main_tab_invitation).performClick();
        idleUntil(() -> out.getSupportFragmentManager().findFragmentByTag("tag_frag_friends") != null);
        View tab = out.getSupportFragmentManager().findFragmentByTag("tag_frag_friends").getView();
        WebView invite = tab.findViewById(R.id.wv_credite_exchange);
        idleUntil(() -> shadowOf(invite).getLastLoadedUrl() != null);
        // Logged out, the invite page loads with no query at all.
        assertEquals(host() + "/page/invite.html", shadowOf(invite).getLastLoadedUrl());
        tab.findViewById(R.id.btn_common_action).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        // The page's own login link, like the button above it, starts LoginActivity while logged
        // out.
        assertTrue(tapLink(invite, link(linksOf(host() + "/page/invite.html"), "login")));
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        Member member = loginAs("13900063003");
        DydApplication.sConfigs.clear();
        MainActivity main = startMain().get();
        main.findViewById(R.id.rlt_main_tab_invitation).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tag_frag_friends") != null);
        tab = main.getSupportFragmentManager().findFragmentByTag("tag_frag_friends").getView();
        WebView invite2 = tab.findViewById(R.id.wv_credite_exchange);
        idleUntil(() -> shadowOf(invite2).getLastLoadedUrl() != null);
        // Logged in, the token is the only query parameter on the invite page.
        assertEquals(host() + "/page/invite.html?token=" + member.getToken(), shadowOf(invite2).getLastLoadedUrl());
        assertTrue(tapLink(invite2, link(linksOf(host() + "/page/invite.html"), "fenxiangsina")));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        tab.findViewById(R.id.btn_common_action).performClick();
        HtmlPageLoaderActivity friends = follow(main);
        assertEquals("我邀请的好友", ((TextView) friends.findViewById(R.id.tv_common_title_title)).getText().toString());
        String loaded = shadowOf((WebView) friends.findViewById(R.id.wv_html_loader)).getLastLoadedUrl();
        // Token comes first in the friends page URL and a t parameter follows; its value is not
        // checked.
        assertTrue(loaded, loaded.startsWith(host() + "/page/invited.html?token=" + member.getToken() + "&t="));
    }
}
