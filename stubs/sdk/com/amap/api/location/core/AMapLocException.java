// Stands in for AMap's location error (com.amap.api.location.core.AMapLocException): code 0 is
// success.
package com.amap.api.location.core;

public class AMapLocException extends Exception {

    private final int mErrorCode;

    public AMapLocException(int errorCode, String errorMessage) {
        super(errorMessage);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
