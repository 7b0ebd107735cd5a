package com.ralsatix.dyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.activity.IntroductionActivity;
import com.ralsatix.dyd.activity.LoadingActivity;
import com.ralsatix.dyd.activity.MainActivity;
import com.ralsatix.dyd.fragment.HomeFragment;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.PublicUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher ends in MainActivity with the home tab, through the introduction on a first run. */
public class StartTest extends AppTestCase {

    private Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
        bindLocationService();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        idleUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        return loading;
    }

    @Test
    public void laterRunGoesStraightToTheHomeTab() {
        PreferenceUtil.saveCurrentRunVersion(PublicUtil.getCurrentAppVersion(RuntimeEnvironment.getApplication()));
        Activity loading = launch();
        assertNotNull(server.lastRequest("/Common/FGetSystemConfig"));
        assertNotNull(server.lastRequest("/Home/GetAppAdvert"));
        assertTrue(DydApplication.getServerPushConfig() == 1);
        MainActivity main = follow(loading);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("tag_frag_home");
        assertTrue(home != null && home.isVisible());
    }

    @Test
    public void firstRunShowsTheIntroductionThenTheHomeTab() {
        IntroductionActivity intro = follow(launch());
        ViewPager pager = intro.findViewById(R.id.vp_introduction_container);
        pager.setCurrentItem(3);
        idleUntil(() -> true);
        intro.findViewById(R.id.btn_intro_immed_exper).performClick();
        MainActivity main = follow(intro);
        assertTrue(main.findViewById(R.id.flyt_main_container).isShown());
    }
}
