/*
 * Told by PupAuthManager.notifyReadyShow when a notice can be shown.
 */
package com.galnotra.sdk.base.pupauth;

public interface PupAuthNotifyCallback {
    void onReadyShow(String content);
}
