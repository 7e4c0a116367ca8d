/*
 * Opens the mini program a MiniProReq describes; the outcome arrives through MiniProgramCallback.
 */
package com.galnotra.sdk.base.strategy.minipro;

public interface MiniProgramBaseProxy {
    void startMiniProgram(MiniProReq request, MiniProgramCallback callback);
}
