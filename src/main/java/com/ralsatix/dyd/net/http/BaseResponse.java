package com.ralsatix.dyd.net.http;

import com.ralsatix.dyd.error.ErrCode;

/**
 * The frame of every backend answer: {code, msg, data, servertime}, code 1 meaning success.
 * Subclasses declare data with its own type, and override getData where data is read through it.
 */
public class BaseResponse {
    private int code;
    private String msg;
    private long servertime;

    public boolean isSuccess() {
        return code == ErrCode.ERR_SERVER_SUCCESS;
    }

    public String getMsg() {
        return msg;
    }

    public long getServertime() {
        return servertime;
    }

    /**
     * The answer's data; null here, for a subclass that declares none.
     */
    public Object getData() {
        return null;
    }

    @Override
    public String toString() {
        return "BaseResponse{code=" + code + ", msg='" + msg + "', servertime=" + servertime + '}';
    }
}
