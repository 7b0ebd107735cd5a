package com.ralsatix.dyd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.dianyadian.consumer.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsatix.dyd.activity.MainActivity;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.applicationclass.ShopGoods;
import com.ralsatix.dyd.applicationclass.XXLocation;
import com.ralsatix.dyd.func.LocationService;
import com.ralsatix.dyd.net.http.HttpLoader;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.views.pulltorefresh.PullToRefreshListView;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import sdkstub.StubGeocoder;
import stubserver.StubServer;

/** Base of the app's tests: the backend stand-in runs, and the main looper is run until a condition holds. */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.get();
    }

    private static LocationService sLocationService;

    /** The app's statics live on across tests: each test starts with no location and no host load. */
    @Before
    public void resetAppStatics() {
        DydApplication.sAppLogicLocation = null;
        DydApplication.sMobileDeviceCityCode = "";
        DydApplication.mIsLoading = false;
    }

    /**
     * Volley parks a request while another of the same url is unfinished, and a request finishes
     * on the main looper only: one left in flight when a test ends would park its url for the tests
     * after it, as the app's queues live on. So a test ends when the app's queues are done.
     */
    @After
    public void finishAppRequests() {
        idleUntil(AppTestCase::appRequestsDone);
    }

    /** Whether the app's queues, its own and HttpLoader's (the home's), have no request unfinished. */
    public static boolean appRequestsDone() {
        try {
            Field loader = HttpLoader.class.getDeclaredField("instance");
            loader.setAccessible(true);
            HttpLoader home = (HttpLoader) loader.get(null);
            return isDone(DydApplication.getRequestQueue()) && (home == null || isDone(home.getReqQueue()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean isDone(RequestQueue queue) throws ReflectiveOperationException {
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(queue);
        synchronized (requests) {
            return requests.isEmpty();
        }
    }

    /** The live threads that which picks, to see a screen's own workers end with it. */
    public static Set<Thread> liveThreads(Predicate<Thread> which) {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && which.test(thread)) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /**
     * The host's part of binding: Robolectric hands a bound service's binder over only when told,
     * so every bind of LocationService gets the binder of one created service.
     */
    public static void bindLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        // held here: the service's messenger holds it only weakly, as a bound service is held by the system
        sLocationService = Robolectric.setupService(LocationService.class);
        IBinder binder = sLocationService.onBind(new Intent(app, LocationService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), binder);
    }

    /**
     * Logs phone in on the stand-in and stores the Member the way a finished SMS login does, for
     * the tests of jobs that start logged in (J8's own test goes through the login screens).
     */
    public static Member loginAs(String phone) {
        JsonObject user = server.login(phone);
        Member member = new Member();
        member.setPhoneNumber(phone);
        member.setUsername(phone);
        member.setToken(user.get("token").getAsString());
        member.setExpireDate("2099-12-31 23:59:59");
        PreferenceUtil.saveMemberInfo(member);
        return member;
    }

    /**
     * Runs the main looper (with its clock) until done holds, for at most 20 s of real time. What
     * done reads may be changing on an event's background thread, so a throw counts as not yet.
     */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.nanoTime() + 20_000_000_000L;
        RuntimeException last = null;
        while (true) {
            try {
                if (done.getAsBoolean()) {
                    break;
                }
            } catch (RuntimeException e) {
                last = e;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting", last);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the last started intent of from names, and returns it resumed. */
    public static <T extends Activity> T follow(Activity from) {
        return AppTestCase.<T>followController(from).get();
    }

    /**
     * Like follow, but hands back the controller, for the lifecycle of the started activity. An
     * intent that names no class (a dyd:// link) goes to the activity that the manifest resolves it to.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> followController(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        if (next.getComponent() == null) {
            // a copy: the started intent stays as it was asked for (receiveResult matches it)
            ResolveInfo info = from.getPackageManager().resolveActivity(next, 0);
            if (info == null) {
                throw new AssertionError("nothing handles " + next);
            }
            next = new Intent(next).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity that from starts, once it has started one. */
    public static Intent nextStarted(Activity from) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    public static void idleUntilToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** How many requests of path the stand-in has received. */
    public static int count(String path) {
        int n = 0;
        for (StubServer.Req req : server.received()) {
            n += req.path.equalsIgnoreCase(path) ? 1 : 0;
        }
        return n;
    }

    /** MainActivity started as the app starts it, with its location service bound. */
    public static ActivityController<MainActivity> startMain() {
        bindLocationService();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The phone's network fix is at lat/lng from now on. */
    public static void placePhone(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** What android.location.Geocoder, behind the location and geocoding stand-ins, finds from now on (none: nothing). */
    public static void geocodeTo(Address... found) {
        shadowOf(StubGeocoder.get(RuntimeEnvironment.getApplication())).setFromLocation(Arrays.asList(found));
    }

    /** An address as the geocoder gives it; place is its street and its name. */
    public static Address address(double lat, double lng, String province, String city, String district, String place) {
        Address a = new Address(Locale.SIMPLIFIED_CHINESE);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setAdminArea(province);
        a.setLocality(city);
        a.setSubLocality(district);
        a.setThoroughfare(place);
        a.setFeatureName(place);
        a.setAddressLine(0, province + city + district + place);
        return a;
    }

    /** The app's location, as LocationService leaves it, at a place in Chengdu. */
    public static void located(double lat, double lng, String place, String district) {
        XXLocation here = new XXLocation(lat, lng, place);
        here.province = "四川省";
        here.city = "成都市";
        here.district = district;
        here.cityCode = "510100";
        DydApplication.sAppLogicLocation = here;
    }

    public static final String TWO_ADDRESSES = "[{dzxh:1,shrxm:'李四',shrsj:'13900080901',shrsf:'四川省',shrcs:'成都市',"
            + "shrdq:'高新区',shrdz:'交子大道177号1栋',mrzffs:0},{dzxh:2,shrxm:'王五',shrsj:'13900080902',shrsf:'四川省',"
            + "shrcs:'成都市',shrdq:'高新区',shrdz:'天府大道北段966号',mrzffs:0}]";

    /** Gives the user of phone these receiving addresses (a JSON array in the stand-in's layout). */
    public static void addresses(String phone, String json) {
        server.users.get(phone).add("addresses", JsonParser.parseString(json));
    }

    /** A goods with just the fields that a cart reads, count times in it. */
    public static ShopGoods goods(String id, boolean preSale, int count) {
        ShopGoods goods = JsonUtil.fromJson("{spid:'" + id + "',sptm:'" + id + "',lmxh:'1',spmc:'g" + id
                + "',sptp:'',sptpxgsj:'',sfmg:'0',lmmc:'c',spfbt:'',isPreorderGood:" + preSale + "}", ShopGoods.class);
        goods.setSelectedCount(count);
        return goods;
    }

    /** The Mine tab of main, shown. */
    public static View mineTab(MainActivity main) {
        main.findViewById(R.id.rlt_main_tab_mine).performClick();
        idleUntil(() -> true);
        return main.getSupportFragmentManager().findFragmentByTag("tag_frag_mine").getView();
    }

    /** The row at position of a RecyclerView, scrolled into view; null when the list has no such row now. */
    public static View row(RecyclerView list, int position) {
        for (int tries = 0; tries < 20; tries++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                return holder.itemView;
            }
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    /** The texts of every row of a RecyclerView, as a person scrolling it reads them. */
    public static String allTexts(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            sb.append(row == null ? "" : texts(row));
        }
        return sb.toString();
    }

    /** The row of a ListView at position, scrolled into sight. */
    public static View row(ListView lv, int position) {
        lv.setSelection(position);
        idleUntil(() -> position >= lv.getFirstVisiblePosition() && position <= lv.getLastVisiblePosition()
                && lv.getChildAt(position - lv.getFirstVisiblePosition()) != null);
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /** A finger drags the list up from its end (it is scrolled there first) and lets go. */
    public static void pullUp(PullToRefreshListView ptr) {
        ListView lv = ptr.getRefreshableView();
        row(lv, lv.getCount() - 1);
        drag(ptr, ptr.getHeight() - 20, -1);
    }

    /** A finger drags the list down from its top (it is scrolled there first) and lets go. */
    public static void pullDown(PullToRefreshListView ptr) {
        row(ptr.getRefreshableView(), 0);
        drag(ptr, 20, 1);
    }

    /** A vertical drag of 600 px from y, downwards for direction 1, upwards for -1. */
    private static void drag(View view, float y, int direction) {
        float x = view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] ys = {y, y + direction * 30, y + direction * 300, y + direction * 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], x, ys[i], 0));
        }
    }

    /** A content provider that answers queries only, standing for another app's or the system's. */
    public abstract static class QueryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of the shown TextViews below view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
