package com.ralsatix.dyd.events;

/**
 * Asks the home page to reload on its next show (server code -910).
 */
public class RefreshHomeEvent {
}
