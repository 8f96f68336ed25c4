/*
 * Single callback method with no arguments and no result.
 */
package com.obsalio.bbclearningenglish.interfaces;

public interface SimpleCallback {
    void onCallback();
}
