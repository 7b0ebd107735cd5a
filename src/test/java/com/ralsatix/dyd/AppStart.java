package com.ralsatix.dyd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.activity.IntroductionActivity;
import com.ralsatix.dyd.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the host's part of running the app. It starts the launcher that the manifest
 * names, with the backend stand-in running and the phone placed at -Dlat/-Dlng, follows the app
 * (through the introduction on a first run) into MainActivity, prints the texts on the screen and
 * writes target/start.png. Run with: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        double lat = Double.parseDouble(System.getProperty("lat", "30.5728"));
        double lng = Double.parseDouble(System.getProperty("lng", "104.0668"));
        placePhone(lat, lng);
        if (System.getProperty("lat") == null && System.getProperty("lng") == null) {
            // the address the geocoder gives for the default place (elsewhere it gives none)
            geocodeTo(address(lat, lng, "四川省", "成都市", "高新区", "成都金融城"));
        }
        bindLocationService();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        while (!(screen instanceof MainActivity)) {
            System.out.println("== " + screen.getClass().getSimpleName());
            if (screen instanceof IntroductionActivity) {
                // a person swipes to the last guide page and taps the button there
                ((ViewPager) screen.findViewById(R.id.vp_introduction_container)).setCurrentItem(3);
                idleUntil(() -> true);
                screen.findViewById(R.id.btn_intro_immed_exper).performClick();
            }
            final Activity from = screen;
            idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
            screen = follow(from);
        }
        // let the location, the area code and the home page arrive
        long end = System.currentTimeMillis() + 5000;
        idleUntil(() -> System.currentTimeMillis() > end);

        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + "\n" + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
