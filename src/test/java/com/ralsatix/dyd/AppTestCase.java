package com.ralsatix.dyd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.dianyadian.consumer.R;
import com.google.gson.JsonObject;
import com.ralsatix.dyd.activity.MainActivity;
import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.func.LocationService;
import com.ralsatix.dyd.util.PreferenceUtil;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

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
     * after it, as the app's queue lives on. So a test ends when the app's queue is done.
     */
    @After
    public void finishAppRequests() throws Exception {
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(DydApplication.getRequestQueue());
        idleUntil(() -> {
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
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

    /** Runs the main looper (with its clock) until done holds, for at most 20 s of real time. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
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

    /** Like follow, but hands back the controller, for the lifecycle of the started activity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> followController(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** MainActivity started as the app starts it, with its location service bound. */
    public static ActivityController<MainActivity> startMain() {
        bindLocationService();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The Mine tab of main, shown. */
    public static View mineTab(MainActivity main) {
        main.findViewById(R.id.rlt_main_tab_mine).performClick();
        idleUntil(() -> true);
        return main.getSupportFragmentManager().findFragmentByTag("tag_frag_mine").getView();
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
