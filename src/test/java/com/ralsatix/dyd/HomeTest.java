/*
 * Robolectric tests of the main screen's home tab, its change-location screen and the host
 * balancing behind its requests. Most tests place the phone with placePhone, which sets the fix
 * and what the geocoder answers, start MainActivity and wait with idleUntil until homeTexts shows
 * an expected text; they then check what the server recorded through lastRequest and count, and
 * DydApplication's static location and host fields. Screens opened for a result are reached
 * through changeLocation and answered through returnResult, so the home handles the result as it
 * would on a device. The MapUser seed entry and LocationService.isTencentMap outlive a test, so
 * the @After method puts both back.
 */
package com.ralsatix.dyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.google.gson.JsonElement;
import com.ralsatix.dyd.activity.ChangeLocationActivity;
import com.ralsatix.dyd.activity.HtmlPageLoaderActivity;
import com.ralsatix.dyd.activity.MainActivity;
import com.ralsatix.dyd.applicationclass.XXLocation;
import com.ralsatix.dyd.func.LocationService;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.loadblance.HostItem;
import com.ralsatix.dyd.views.horizontallistview.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import sdkstub.StubGeocoder;
import stubserver.StubServer;

/** J2 locate and load home, J3 change location, J4 host balancing, and the home's error paths. */
public class HomeTest extends AppTestCase {

    /**
     * The application, set before each test, for its strings and system services.
     */
    private Context app;

    @Before
    public void freshApp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void j2_locatesAndShowsTheNearestShopWithWhatItsViewsOpen() throws Exception {
        placePhone(30.5728, 104.0668, "四川省", "成都市", "高新区", "成都金融城");
        MainActivity main = startMain().get();
        idleUntil(() -> homeTexts(main).contains("点呀点金融城店"));

        assertEquals("成都金融城", ((TextView) main.findViewById(R.id.tv_main_home_current_location)).getText().toString());
        // The area-code lookup is sent province, city and district run together, without the place
        // name.
        assertEquals("四川省成都市高新区", server.lastRequest("/Common/GetAreaCode").get("address"));
        // The location the app works with and the device's own city both take the code that the
        // lookup returned.
        assertEquals("510100", DydApplication.sAppLogicLocation.cityCode);
        assertEquals("510100", DydApplication.sMobileDeviceCityCode);
        assertEquals("30.5728", server.lastRequest("/Home/AppHome").get("latitude"));
        String texts = homeTexts(main);
        for (String shown : new String[]{"会员专享", "周末特惠", "平台公告", "今日特惠", "农夫山泉饮用天然水", "饮料酒水",
                "水果生鲜", "鲜果时光水果店", "麦香园面包坊"}) {
            assertTrue(shown + " in\n" + texts, texts.contains(shown));
        }

        // Row positions as the clicks below use them: 0 the banner, 1 the function buttons, 2 hot
        // goods and hot categories, 3 the cooperation shops, 4 a shop.
        RecyclerView list = main.findViewById(R.id.rv_shop_list);
        HorizontalListView hot = row(list, 2).findViewById(R.id.hlv_sale_hot_goods);
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        assertEquals("dyd://native-app/goodsdetails-returnlist/S51001/6921168509016/0", opened(main).getDataString());
        ((ViewGroup) row(list, 2).findViewById(R.id.cus_home_category_hot)).getChildAt(0).performClick();
        assertEquals("dyd://native-app/goodslist/S51001/1200", opened(main).getDataString());
        ((ViewGroup) row(list, 3).findViewById(R.id.gv_cooperation_shop)).getChildAt(0).performClick();
        // A cooperation shop opens its goods list with no catalog, and the link carries the
        // literal word null where the catalog id goes.
        assertEquals("dyd://native-app/goodslist/S51002/null", opened(main).getDataString());
        row(list, 4).performClick();
        assertEquals("dyd://native-app/goodslist/S51001/1600", opened(main).getDataString());
        ((ViewGroup) row(list, 0).findViewById(R.id.vf_home_banner)).getChildAt(0).performClick();
        // The banner's page is built on the host that the home was loaded from, so a host picked
        // by balancing moves these pages too.
        assertEquals(server.lastRequest("/Home/AppHome").host + "/page/promotion.html", opened(main).getStringExtra("url"));
        row(list, 1).findViewById(R.id.tv_home_function_left).performClick();
        Intent page = opened(main);
        assertEquals(HtmlPageLoaderActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/page/member.html"));

        // pull to refresh loads the home again
        int loads = count("/Home/AppHome");
        list.scrollToPosition(0);
        // An always-true condition, so the call only gives the scroll's pending work its turn.
        idleUntil(() -> true);
        SwipeRefreshLayout refresh = pullToRefresh(main);
        // Both conditions: the reload reached the server, and the spinner was stopped once its
        // answer came.
        idleUntil(() -> count("/Home/AppHome") > loads && !refresh.isRefreshing());
    }

    @Test
    public void homeKeepsItsListOnRotationAndMayBeLeftRightAfterAnAnswer() throws Exception {
        placePhone(29.6500, 91.1300, "西藏自治区", "拉萨市", "城关区", "布达拉宫广场");
        ActivityController<MainActivity> ctl = startMain();
        idleUntil(() -> homeTexts(ctl.get()).contains("附近暂无可配送的店铺"));

        // the retained home hands its list to the view that the rotation rebuilt
        ctl.recreate();
        MainActivity main = ctl.get();
        idleUntil(() -> true);
        assertTrue(homeTexts(main).contains("附近暂无可配送的店铺"));

        // left as soon as a reload is answered: the no-shop view is sized 100 ms later (frames,
        // paused, move the clock no more). The rebuilt screen's own reload is answered first: with
        // frames paused, the layout that its answer asks for keeps a sync barrier on the main
        // looper, and the pull's answer behind it would never be delivered.
        idleUntil(AppTestCase::appRequestsDone);
        RecyclerView list = main.findViewById(R.id.rv_shop_list);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        pullToRefresh(main);
        ShadowChoreographer.setPaused(true);
        // A 20 second bound in real time (20_000_000_000 ns), because the answer comes on another
        // thread: each pass runs the main looper's due tasks and sleeps 10 ms so the reply can
        // land; the loop ends when the answer has set a new adapter.
        long end = System.nanoTime() + 20_000_000_000L;
        while (list.getAdapter() == shown && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotSame(shown, list.getAdapter());
        // Destroyed right after the answer; the 200 ms of looper time then let the no-shop view's
        // sizing, due 100 ms later, run against the destroyed screen, and the test passes if
        // nothing throws.
        ctl.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void j3_titleChangesTheLocationAndBackKeepsIt() {
        placePhone(30.5728, 104.0668, "四川省", "成都市", "高新区", "成都金融城");
        MainActivity main = startMain().get();
        idleUntil(() -> homeTexts(main).contains("点呀点金融城店"));

        // the relocate button there locates the phone again, and the place goes into the history
        main.findViewById(R.id.llyt_home_location).performClick();
        ChangeLocationActivity change = changeLocation(main);
        assertTrue(texts(change.getWindow().getDecorView()).contains("成都金融城"));
        change.findViewById(R.id.btn_change_location_relocate).performClick();
        // Relocating closes the change screen by itself, with RESULT_OK.
        idleUntil(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // Counted before the result is handed back, so the wait below needs a load caused by the
        // result itself.
        int reloads = count("/Home/AppHome");
        returnResult(main, change);
        idleUntil(() -> count("/Home/AppHome") > reloads && homeTexts(main).contains("点呀点金融城店"));

        // a typed address, geocoded, in another city
        main.findViewById(R.id.llyt_home_location).performClick();
        change = changeLocation(main);
        // The geocoder is given the Beijing place before the address is searched, so the search
        // lands in city 110100, which is not the phone's own city and so counts as remote.
        geocodeTo(address(39.9090, 116.4600, "北京市", "北京市", "朝阳区", "国贸"));
        ((EditText) change.findViewById(R.id.et_change_location_address)).setText("国贸");
        change.findViewById(R.id.btn_change_location_search).performClick();
        idleUntil(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("110100", DydApplication.sAppLogicLocation.cityCode);
        assertTrue(DydApplication.sIsRemoteLocation);
        returnResult(main, change);
        idleUntil(() -> homeTexts(main).contains("点呀点国贸店"));
        assertEquals("39.909", server.lastRequest("/Home/AppHome").get("latitude"));

        // the phone's own city picked from the history is not remote
        main.findViewById(R.id.llyt_home_location).performClick();
        change = changeLocation(main);
        ListView history = change.findViewById(R.id.lv_change_location_history);
        // The history holds the two places chosen so far, the relocated one and the searched one;
        // their order is not relied on, so the index is found by text.
        assertEquals(2, history.getCount());
        int chengdu = history.getItemAtPosition(0).equals("成都金融城") ? 0 : 1;
        history.performItemClick(history.getChildAt(chengdu), chengdu, 0);
        idleUntil(change::isFinishing);
        assertFalse(DydApplication.sIsRemoteLocation);
        returnResult(main, change);
        idleUntil(() -> homeTexts(main).contains("点呀点金融城店"));

        // a typed address that the geocoder never answers (a hung network) is not found after the wait
        main.findViewById(R.id.llyt_home_location).performClick();
        change = changeLocation(main);
        // No permits: the lookup handed to StubGeocoder.async blocks on it, so the geocoder never
        // answers until the finally releases it, which also frees the blocked thread before the
        // next test.
        Semaphore stalled = new Semaphore(0);
        StubGeocoder.async(() -> {
            stalled.acquireUninterruptibly();
            return null;
        }, found -> { });
        try {
            ((EditText) change.findViewById(R.id.et_change_location_address)).setText("国贸");
            change.findViewById(R.id.btn_change_location_search).performClick();
            // The not-found toast is the only sign; the change screen stays open, and its back
            // button is used next.
            idleUntilToast(app.getString(R.string.home_location_not_found));
        } finally {
            stalled.release();
        }

        // leaving without a place keeps the home as it is
        change.findViewById(R.id.tv_change_location_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(change).getResultCode());
        // Cancelled, yet the extra still says a location is known; the home, checked below,
        // neither reloads nor changes.
        assertTrue(shadowOf(change).getResultIntent().getBooleanExtra("locationStatus", false));
        int loads = count("/Home/AppHome");
        returnResult(main, change);
        idleUntil(() -> true);
        // The same load count as before the result: leaving without a place asks the server for
        // nothing.
        assertEquals(loads, count("/Home/AppHome"));
        assertTrue(homeTexts(main).contains("点呀点金融城店"));
    }

    // J2: a main screen made again (as after the system reclaimed it) shows the home of the place
    // that the location service then finds.
    @Test
    public void aRecreatedMainScreenShowsTheNewLocation() {
        placePhone(30.5728, 104.0668, "四川省", "成都市", "高新区", "成都金融城");
        ActivityController<MainActivity> ctl = startMain();
        idleUntil(() -> homeTexts(ctl.get()).contains("点呀点金融城店"));
        // The second placement changes only what the location service finds next, so the recreated
        // screen must locate again rather than show the first home.
        placePhone(39.9090, 116.4600, "北京市", "北京市", "朝阳区", "国贸");
        ctl.recreate();
        idleUntil(() -> homeTexts(ctl.get()).contains("点呀点国贸店"));
    }

    @Test
    public void noShopNearShowsTheNoShopView() {
        placePhone(29.6500, 91.1300, "西藏自治区", "拉萨市", "城关区", "布达拉宫广场");
        MainActivity main = startMain().get();
        // Waits for the no-shop root itself, then checks that the city code was still set and that
        // no shop from the seed slipped into the list.
        idleUntil(() -> main.findViewById(R.id.llyt_no_pos_root) != null);
        assertEquals("540100", DydApplication.sAppLogicLocation.cityCode);
        String texts = homeTexts(main);
        assertTrue(texts, texts.contains("附近暂无可配送的店铺"));
        assertFalse(texts, texts.contains("鲜果时光水果店"));
    }

    // the server's MapUser picks Tencent's maps (1) or AMap's (0)
    private static void mapUser(String value) {
        // Edits the server's seed in place, for each config entry keyed MapUser.
        for (JsonElement config : server.seed.getAsJsonArray("config")) {
            if (config.getAsJsonObject().get("f_key").getAsString().equals("MapUser")) {
                config.getAsJsonObject().addProperty("f_value", value);
            }
        }
    }

    @After
    public void amapAgain() {
        mapUser("0");
        LocationService.isTencentMap = false;
    }

    @Test
    public void locationFailureShowsTheLocationErrorAndRelocateRecovers() {
        mapUser("1");    // Tencent's maps, from the first config that a fix brings
        // no fix at all: the service gives up after its timeout
        MainActivity main = startMain().get();
        idleUntil(() -> isShown(main, R.id.btn_retry_to_location));
        assertEquals(app.getString(R.string.tip_location_failed),
                ((TextView) main.findViewById(R.id.tv_main_home_current_location)).getText().toString());

        // relocating fails again while the phone has no fix: the error view stays
        main.findViewById(R.id.btn_retry_to_location).performClick();
        ChangeLocationActivity change = changeLocation(main);
        change.findViewById(R.id.btn_change_location_relocate).performClick();
        idleUntil(change::isFinishing);
        // A failed relocate reports locationStatus false; the default passed is true, so a missing
        // extra fails the check too.
        assertFalse(shadowOf(change).getResultIntent().getBooleanExtra("locationStatus", true));
        returnResult(main, change);
        assertTrue(isShown(main, R.id.btn_retry_to_location));

        // with a fix it recovers
        placePhone(30.5728, 104.0668, "四川省", "成都市", "高新区", "成都金融城");
        main.findViewById(R.id.btn_retry_to_location).performClick();
        change = changeLocation(main);
        change.findViewById(R.id.btn_change_location_relocate).performClick();
        idleUntil(change::isFinishing);
        returnResult(main, change);
        idleUntil(() -> homeTexts(main).contains("点呀点金融城店"));
        assertFalse(isShown(main, R.id.btn_retry_to_location));

        // the server picks Tencent's maps now, and they still find a typed address
        assertTrue(LocationService.isTencentMap);
        main.findViewById(R.id.llyt_home_location).performClick();
        change = changeLocation(main);
        ((EditText) change.findViewById(R.id.et_change_location_address)).setText("成都金融城");
        change.findViewById(R.id.btn_change_location_search).performClick();
        idleUntil(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
    }

    @Test
    public void noNetworkShowsTheNetworkErrorAndReloadLoads() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the home shows its reload button instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        placePhone(30.5728, 104.0668, "四川省", "成都市", "高新区", "成都金融城");
        MainActivity main = startMain().get();
        idleUntil(() -> isShown(main, R.id.btn_reload_data));

        // A connected Wi-Fi network for the reload; the home then loads and the button is hidden.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.findViewById(R.id.btn_reload_data).performClick();
        idleUntil(() -> homeTexts(main).contains("点呀点金融城店"));
        assertFalse(isShown(main, R.id.btn_reload_data));
    }

    @Test
    public void j4_anExpiredHostIsRenewedAndRequestsGoToTheCachedHost() throws Exception {
        // the host kept from an earlier run names the stand-in as "localhost", and its time is up
        String cached = "http://localhost:" + StubServer.hostPort();
        // A frequency of 300 and an expired of 0, with the check times stamped by cacheHost.
        cacheHost(cached, 300, 0);
        placePhone(30.5728, 104.0668, "四川省", "成都市", "高新区", "成都金融城");
        MainActivity main = startMain().get();
        idleUntil(() -> homeTexts(main).contains("点呀点金融城店"));

        // The renewal was asked on the cached host itself with the located city, and the saved
        // host keeps that address with expired now 3600.
        StubServer.Req redirect = server.lastRequest("/Performance/RedirectHost");
        assertEquals(cached, redirect.host);
        assertEquals("成都市", redirect.get("city"));
        HostItem host = PreferenceUtil.getCachedHost();
        assertEquals(cached, host.host);
        assertEquals(3600, host.expired);
        assertEquals(cached, server.lastRequest("/Home/AppHome").host);
    }

    @Test
    public void aFailedRequestAsksForANewHostWhenItsCheckIsDue() throws Exception {
        // Frequency 0 and expired 3600: the host stays in use while its check counts as due.
        cacheHost("http://127.0.0.1:" + StubServer.hostPort(), 0, 3600);
        XXLocation here = new XXLocation(30.5728, 104.0668, "成都金融城");
        here.city = "成都市";
        // No screen runs in this test, so the location whose city the host request sends is set
        // directly.
        DydApplication.sAppLogicLocation = here;
        int asked = count("/Performance/RedirectHost");

        // A call the server does not know, so the request fails and its failure path asks for a
        // new host.
        DydApplication.getRequestQueue().add(new CustomRequest("/Common/NoSuchCall", new HashMap<String, Object>(),
                response -> { }, error -> { }));
        // mIsLoading false means the host request started by the failure has finished, so the
        // frequency read below is the saved one, 300.
        idleUntil(() -> count("/Performance/RedirectHost") > asked && !DydApplication.mIsLoading);
        assertEquals(300, PreferenceUtil.getCachedHost().frequency);
    }

    // --- helpers

    private static void cacheHost(String url, long frequency, long expired) {
        // Saves the host and stamps both the last host check and the last cache update.
        HostItem item = new HostItem();
        item.host = url;
        item.frequency = frequency;
        item.expired = expired;
        PreferenceUtil.saveCachedHost(item);
        PreferenceUtil.saveLastHostCheckTime();
        PreferenceUtil.saveLastUpdateHostCacheTime();
    }

    /** The phone is at lat/lng, and the geocoder names that place. */
    static void placePhone(double lat, double lng, String province, String city, String district, String place) {
        placePhone(lat, lng);
        geocodeTo(address(lat, lng, province, city, district, place));
    }

    private ChangeLocationActivity changeLocation(MainActivity main) {
        // peek leaves the started intent queued for follow, called next.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(ChangeLocationActivity.class.getName(), request.getComponent().getClassName());
        // The change screen must be handed the home's last location.
        assertTrue(request.hasExtra("last_location"));
        return follow(main);
    }

    /** Hands the finished ChangeLocationActivity's result to the home that asked for it. */
    private static void returnResult(MainActivity main, ChangeLocationActivity change) {
        // The change screen's starting intent is passed as the request that the result answers.
        shadowOf(main).receiveResult(change.getIntent(), shadowOf(change).getResultCode(),
                shadowOf(change).getResultIntent());
        idleUntil(() -> true);
    }

    private static Intent opened(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // screen opened since the last check.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static boolean isShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A view not inflated yet counts as not shown, instead of failing with a
        // NullPointerException.
        return view != null && view.isShown();
    }

    /** The texts of every row of the home list, as a person scrolling it reads them. */
    private static String homeTexts(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rv_shop_list);
        // Empty while the list is hidden or has no adapter, so the contains checks stay false
        // until a home is really shown.
        return !list.isShown() || list.getAdapter() == null ? "" : allTexts(list);
    }

    /** The home's list pulled down, and the refresh it starts. */
    private static SwipeRefreshLayout pullToRefresh(MainActivity main) throws Exception {
        SwipeRefreshLayout refresh = main.findViewById(R.id.srf_home_main);
        pullDown(refresh);
        // The pull must have started the spinner before the listener is called by hand.
        assertTrue(refresh.isRefreshing());
        // The layout calls its listener from View.onAnimationEnd of its spinner, which Robolectric
        // never calls (it draws nothing): the test calls it as the spinner's end would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        return refresh;
    }

    /** A finger pulling the list down from its top. */
    private static void pullDown(View view) {
        // Event times start at uptimeMillis; the finger goes down at half the width and a quarter
        // of the height.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart, 40 px each, so the finger travels 400 px in 160 ms before lifting
        // at 200 ms, far enough to start the refresh asserted by the caller.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 400, 0));
    }
}
