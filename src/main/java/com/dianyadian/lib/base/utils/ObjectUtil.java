/*
 * Null test for any reference: true only for null.
 */
package com.dianyadian.lib.base.utils;

public class ObjectUtil {

    public static boolean isNull(Object obj) {
        return obj == null;
    }
}
