// Stands in for Tencent MTA's API call record (com.tencent.stat.StatAppMonitor).
package com.tencent.stat;

/**
 * Holds one call's name, time, return code, sizes and result type; toString joins them for
 * StatService's debug log.
 */
public class StatAppMonitor {

    private final String mInterfaceName;
    private long mMillisecondsConsume;
    private int mReturnCode;
    private long mReqSize;
    private long mRespSize;
    private int mResultType;

    public StatAppMonitor(String interfaceName) {
        mInterfaceName = interfaceName;
    }

    public void setMillisecondsConsume(long millisecondsConsume) {
        mMillisecondsConsume = millisecondsConsume;
    }

    public void setReturnCode(int returnCode) {
        mReturnCode = returnCode;
    }

    public void setReqSize(long reqSize) {
        mReqSize = reqSize;
    }

    public void setRespSize(long respSize) {
        mRespSize = respSize;
    }

    public void setResultType(int resultType) {
        mResultType = resultType;
    }

    @Override
    public String toString() {
        return mInterfaceName + ": " + mMillisecondsConsume + " ms, code " + mReturnCode + ", sent " + mReqSize
                + ", got " + mRespSize + ", result " + mResultType;
    }
}
