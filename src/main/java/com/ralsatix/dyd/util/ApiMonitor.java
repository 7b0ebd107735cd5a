package com.ralsatix.dyd.util;

/**
 * One API call's figures for the statistics service: path, request and response sizes in bytes,
 * result type (1 code ok, 0 code not ok, -1 no answer), HTTP status and duration in ms.
 */
public class ApiMonitor {
    private final String interfaceName;
    private final long reqSize;
    private final int resultType;
    private final int statusCode;
    private final long respSize;
    private final long duration;

    public ApiMonitor(String interfaceName, long reqSize, int resultType, int statusCode, long respSize,
                      long duration) {
        this.interfaceName = interfaceName;
        this.reqSize = reqSize;
        this.resultType = resultType;
        this.statusCode = statusCode;
        this.respSize = respSize;
        this.duration = duration;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public long getReqSize() {
        return reqSize;
    }

    public int getResultType() {
        return resultType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getRespSize() {
        return respSize;
    }

    public long getDuration() {
        return duration;
    }
}
