/*
 * Holds permission name strings for the consumer package as constants in the nested permission
 * class, so code can refer to each one by field instead of repeating its literal.
 */
package com.brivevel.dyd.shz.activity;

public final class Manifest {
    public static final class permission {
        /**Permission required for receive MiPush Message*/
        public static final java.lang.String MIPUSH_RECEIVE="com.dianyadian.consumer.permission.MIPUSH_RECEIVE";
        /**permission for JPush messages.*/
        public static final java.lang.String JPUSH_MESSAGE="com.dianyadian.consumer.permission.JPUSH_MESSAGE";
        public static final java.lang.String consumer="getui.permission.GetuiService.com.dianyadian.consumer";
    }
}
