package com.ralsatix.dyd.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations. Durations and delays are in ms.
 */
public class AnimationController {

    public static final int SLIDE_FROM_LEFT = 0;
    public static final int SLIDE_FROM_RIGHT = 1;

    public static void fadeIn(View view, long duration, long delay) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Slides the view in from beside it: direction SLIDE_FROM_LEFT (0) or SLIDE_FROM_RIGHT (1).
     */
    public static void slideIn(int direction, View view, long duration, long delay) {
        float fromX = direction == SLIDE_FROM_LEFT ? -1f : 1f;
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
