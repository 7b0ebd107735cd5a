package com.ralsatix.dyd.util;

import de.greenrobot.event.EventBus;

/**
 * The app's events all go through the default EventBus.
 */
public class EventBusUtil {

    public static void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
