package com.galnotra.sdk.base.strategy.login.shanyan

import android.app.Activity
import com.chuanglan.shanyan_sdk.listener.LoginActivityStatusListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.common.util.LLog

/**
 * Keeps ShanyanLoginUI.currentActivity and uiStateFlow in step with the auth page.
 */
internal class ShanyanLoginActivityListener : LoginActivityStatusListener {

    override fun onCreated(activity: Activity) {
        LLog.d(TAG, "auth page created: $activity")
        ShanyanLoginUI.currentActivity = activity
        ShanyanLoginUI.uiStateFlow.value = OneKeyLoginAuthService.UIState.Shown(activity)
    }

    override fun onDestroyed(activity: Activity) {
        LLog.d(TAG, "auth page destroyed: $activity")
        // A page destroyed after another one took its place leaves the newer page's state alone.
        if (ShanyanLoginUI.currentActivity === activity) {
            ShanyanLoginUI.currentActivity = null
        }
        val state = ShanyanLoginUI.uiStateFlow.value
        if (state is OneKeyLoginAuthService.UIState.Shown && state.activity === activity) {
            ShanyanLoginUI.uiStateFlow.value = OneKeyLoginAuthService.UIState.Inactive
        }
    }

    private companion object {
        const val TAG = "ShanyanLoginActivityListener"
    }
}
