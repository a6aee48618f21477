// Stand-in for the Facebook Audience Network SDK, not the SDK: an error code and message; 1000 is the network error.
package com.facebook.ads;

public class AdError {
    static final int NETWORK_ERROR_CODE = 1000;

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
