/*
 * Loads the plug-in by reflection on the first initTap that succeeds and caches it in proxy;
 * updateGame forwards to that cached instance. Both calls report failure with 92000005 when no
 * plug-in can be used, so initTap must succeed before updateGame.
 */
package com.galnotra.sdk.base.taptap

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.common.util.LLog

/**
 * Makes the TapTap update plug-in by class name and hands the update calls on to it.
 */
object TapTapUpdateManager {
    private const val PROXY_CLASS = "com.galnotra.sdk.tap.update.TapTapUpdateProxy"
    private const val TAP_SHOULD_INIT_FIRST = 92000005
    private var proxy: TapTapUpdateInterface? = null

    fun initTap(context: Context, callback: TapTapUpdateCallback) {
        // A cached proxy is reused, so a repeat initTap runs init again on the same instance. A
        // failed load leaves proxy null, and the next initTap tries the load again.
        val tap = proxy ?: try {
            Class.forName(PROXY_CLASS).getDeclaredConstructor().newInstance() as TapTapUpdateInterface
        } catch (e: Exception) {
            LLog.e("TapTapUpdateManager", "no tap update plug-in", e)
            callback.onCallback(false, TAP_SHOULD_INIT_FIRST)
            return
        }
        proxy = tap
        tap.init(context, callback)
    }

    fun updateGame(gameActivity: Activity, callback: TapTapUpdateCallback) {
        val tap = proxy
        if (tap == null) {
            callback.onCallback(false, TAP_SHOULD_INIT_FIRST)
        } else {
            tap.updateGame(gameActivity, callback)
        }
    }
}
