// Stand-in for Facebook Audience Network's AdError (no registry serves it).
package com.facebook.ads;

public class AdError {
    public static final AdError INTERNAL_ERROR = new AdError(2001, "Internal Error");
    /** 1000 is a network error */
    private final int errorCode;
    private final String errorMessage;

    public AdError(int code, String message) {
        errorCode = code;
        errorMessage = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
