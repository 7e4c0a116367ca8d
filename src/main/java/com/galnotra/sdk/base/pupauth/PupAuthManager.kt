package com.galnotra.sdk.base.pupauth

import android.app.Activity
import android.content.Intent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Carries the notices that the SDK's server sends (e.g. play-time limits for minors): the game
 * registers to hear that one is ready, and shows it with startPupAuthActivity.
 */
object PupAuthManager {
    private val callbacks = CopyOnWriteArrayList<PupAuthNotifyCallback>()
    private var content: String? = null

    fun registerPupAuthCallback(callback: PupAuthNotifyCallback) {
        callbacks.add(callback)
    }

    fun notifyReadyShow(notice: String) {
        content = notice
        callbacks.forEach { it.onReadyShow(notice) }
    }

    fun startPupAuthActivity(activity: Activity?) {
        val notice = content ?: return
        activity ?: return
        activity.startActivity(Intent(activity, PupAuthActivity::class.java).putExtra(PupAuthActivity.EXTRA_CONTENT, notice))
    }
}
