/*
 * Reads screen size and density from the default display and converts dp to pixels.
 */
package com.ralsatix.dyd.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.ralsatix.dyd.DydApplication;

public class DisplayUtil {
    //获取屏幕的宽度和高度，单位是像素
    public static Point getScreenSize() {
        WindowManager windowManager = (WindowManager) DydApplication
                .getDydApplicationContext().getSystemService(
                        Context.WINDOW_SERVICE);
        Point outSize = new Point();
        Display display = windowManager.getDefaultDisplay();
        display.getSize(outSize);
        return outSize;
    }

    /**
     * Returns the display itself, so callers such as CustomRequest can read both size and metrics
     * from it.
     */
    public static Display getScreenInfo() {
        WindowManager windowManager = (WindowManager) DydApplication
                .getDydApplicationContext().getSystemService(
                        Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5 px.
     */
    public static int convertToPx(int dp) {

        float scale = DydApplication.getDydApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
