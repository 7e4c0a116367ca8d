/*
 * Single-method callback that hands a string result back.
 */
package com.galnotra.sdk;

public interface CommonResultCallback {
    void onCallback(String result);
}
