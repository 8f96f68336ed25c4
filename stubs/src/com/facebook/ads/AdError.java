// Stand-in for Facebook Audience Network's AdError (no registry serves it).
package com.facebook.ads;

public class AdError {
    /** INTERNAL_ERROR */
    public static final AdError e = new AdError(2001, "Internal Error");
    /** NO_FILL */
    static final AdError NO_FILL = new AdError(1001, "No Fill");
    /** error code; 1000 is a network error */
    public final int i;
    /** error message */
    public final String j;

    public AdError(int code, String message) {
        i = code;
        j = message;
    }
}
