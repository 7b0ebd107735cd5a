// Stands in for Baidu Frontia's application base (com.baidu.frontia.FrontiaApplication): a plain
// Application; there is no Frontia service to set up.
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

    public static void initFrontiaApplication(Context context) {
    }
}
