/*
 * Receives a mini program's result code and the extra data it returned.
 */
package com.galnotra.sdk.base.strategy.minipro;

public interface MiniProgramCallback {
    void onResult(int code, String extraData);
}
