package com.ralsatix.dyd.events;

/**
 * Asks to empty every shop's cart (server code -907).
 */
public class ClearAppCartEvent {
}
