package com.ralsatix.dyd.util.loadblance;

/**
 * The API host that /Performance/RedirectHost hands out, with how often (frequency) it is to be
 * checked again and how long (expired) it may be used, both in seconds.
 */
public class HostItem {
    public String host;
    public long frequency;
    public long expired;
}
