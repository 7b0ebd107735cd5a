package com.ralsatix.dyd.events;

/**
 * Asks to clear the web page cache (server code -909).
 */
public class ClearAppWebCacheEvent {
}
