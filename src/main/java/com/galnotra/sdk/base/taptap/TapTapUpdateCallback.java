/*
 * Reports whether a TapTap update step succeeded, with its error code.
 */
package com.galnotra.sdk.base.taptap;

public interface TapTapUpdateCallback {
    void onCallback(boolean success, int errCode);
}
