package com.ralsatix.dyd.util;

/**
 * The app's name for the base library's ObjectUtil; all of its work is done there.
 */
public class ObjectUtil extends com.dianyadian.lib.base.utils.ObjectUtil {
}
