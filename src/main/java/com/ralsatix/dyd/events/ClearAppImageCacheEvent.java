package com.ralsatix.dyd.events;

/**
 * Asks to clear the image caches (server code -908).
 */
public class ClearAppImageCacheEvent {
}
