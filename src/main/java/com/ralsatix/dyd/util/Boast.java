package com.ralsatix.dyd.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * A Toast that can take the place of the one shown before it, so quick repeated messages do not
 * queue up.
 */
public class Boast {

    @SuppressLint("StaticFieldLeak")
    private static Boast sCurrent;

    private final Toast mToast;

    private Boast(Toast toast) {
        mToast = toast;
    }

    public static Boast makeText(Context context, CharSequence text, int duration) {
        return new Boast(Toast.makeText(context, text, duration));
    }

    public static Boast makeText(Context context, int resId, int duration) {
        return new Boast(Toast.makeText(context, resId, duration));
    }

    /**
     * With cancelCurrent the toast shown before is cancelled first.
     */
    public void show(boolean cancelCurrent) {
        if (cancelCurrent && sCurrent != null) {
            sCurrent.mToast.cancel();
        }
        sCurrent = this;
        mToast.show();
    }
}
