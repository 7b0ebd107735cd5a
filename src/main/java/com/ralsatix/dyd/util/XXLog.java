package com.ralsatix.dyd.util;

/**
 * The app's name for the base library's logger; all of its work is done there.
 */
public class XXLog extends com.dianyadian.lib.base.logger.XXLog {
}
