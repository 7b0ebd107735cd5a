/*
 * Launches the app through its launcher intent into the loading screen and checks where it leads:
 * straight to the home tab when the current version is saved as already run, or through the
 * introduction pages otherwise. launchController binds the location service, sets up the loading
 * activity and waits until it has started its next screen. Two tests check that the introduction's
 * last-page drag and a splash ad that loads late each start no extra main screen. One test pauses
 * the shared ImageLoader, so an @After hook resumes it for the tests that follow.
 */
package com.ralsatix.dyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dianyadian.consumer.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsatix.dyd.activity.IntroductionActivity;
import com.ralsatix.dyd.activity.LoadingActivity;
import com.ralsatix.dyd.activity.MainActivity;
import com.ralsatix.dyd.fragment.HomeFragment;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.PublicUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** J1: the launcher ends in MainActivity with the home tab, through the introduction on a first run. */
public class StartTest extends AppTestCase {

    /** Images load again after a test that held them. */
    @After
    public void imagesLoad() {
        // ImageLoader is a singleton, so a pause left by one test would block image loads in every
        // later test.
        ImageLoader.getInstance().resume();
    }

    private Activity launch() {
        return launchController().get();
    }

    private ActivityController<LoadingActivity> launchController() {
        Context app = RuntimeEnvironment.getApplication();
        // The package's launcher intent must resolve to LoadingActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
        bindLocationService();
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
        // Waits until the loading screen has started its next activity, which follows its config
        // requests.
        idleUntil(() -> shadowOf(loading.get()).peekNextStartedActivity() != null);
        return loading;
    }

    @Test
    public void laterRunGoesStraightToTheHomeTab() {
        // Saving the current version as already run skips the introduction.
        PreferenceUtil.saveCurrentRunVersion(PublicUtil.getCurrentAppVersion(RuntimeEnvironment.getApplication()));
        Activity loading = launch();
        assertNotNull(server.lastRequest("/Common/FGetSystemConfig"));
        assertNotNull(server.lastRequest("/Home/GetAppAdvert"));
        // The push setting comes from the system config request.
        assertTrue(DydApplication.getServerPushConfig() == 1);
        MainActivity main = follow(loading);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("tag_frag_home");
        assertTrue(home != null && home.isVisible());
    }

    @Test
    public void firstRunShowsTheIntroductionThenTheHomeTab() {
        IntroductionActivity intro = follow(launch());
        ViewPager pager = intro.findViewById(R.id.vp_introduction_container);
        // Item 3 is the last guide page, which holds the start button.
        pager.setCurrentItem(3);
        idleUntil(() -> true);
        intro.findViewById(R.id.btn_intro_immed_exper).performClick();
        MainActivity main = follow(intro);
        assertTrue(main.findViewById(R.id.flyt_main_container).isShown());
    }

    // J1: a drag onward from the last guide page opens the main screen once, however many scroll
    // steps the drag makes.
    @Test
    public void aDragFromTheLastGuidePageOpensOneMainScreen() {
        IntroductionActivity intro = follow(launch());
        ViewPager pager = intro.findViewById(R.id.vp_introduction_container);
        // Jumps to the last page without animation so that the drag starts there.
        pager.setCurrentItem(3, false);
        idleUntil(() -> true);
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // One press near the right edge and three moves of 40 px each toward the left, 50 ms
        // apart, make one drag of several scroll steps past the last page.
        float[] xs = {pager.getWidth() - 20, pager.getWidth() - 60, pager.getWidth() - 100, pager.getWidth() - 140};
        for (int i = 0; i < xs.length; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // A second started activity would mean the drag opened the main screen more than once.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    // J1: a splash ad that loads only after the next page opened (3 s after the config) opens no
    // second one, and the loading placeholder it showed till then stays whole for the home's views.
    @Test
    public void aLateSplashAdOpensNothingMoreAndLeavesThePlaceholderWhole() {
        PreferenceUtil.saveCurrentRunVersion(PublicUtil.getCurrentAppVersion(RuntimeEnvironment.getApplication()));
        // Pausing images keeps the splash ad from loading, so the loading screen reaches the main
        // screen with its placeholder still showing.
        ImageLoader.getInstance().pause();
        ActivityController<LoadingActivity> loading = launchController();
        ImageView ad = loading.get().findViewById(R.id.iv_splash_ad);
        // anchor_main_pos_empty, whose bitmap the app's resources share with the home's views
        Drawable placeholder = ad.getDrawable();
        assertEquals(MainActivity.class.getName(), shadowOf(loading.get()).getNextStartedActivity().getComponent().getClassName());
        // Destroying the loading screen must not recycle the placeholder's bitmap, which the
        // home's views also use.
        loading.pause().stop().destroy();
        assertFalse(((BitmapDrawable) placeholder).getBitmap().isRecycled());

        // Resuming lets the held ad load after the screen is gone; idling 4 s covers the 3 s
        // delay, and no second activity may start.
        ImageLoader.getInstance().resume();
        idleUntil(() -> ad.getDrawable() != placeholder);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(loading.get()).getNextStartedActivity());
    }
}
