package com.galnotra.sdk.base.strategy.login.shanyan

import com.chuanglan.shanyan_sdk.listener.ActionListener
import com.galnotra.sdk.common.util.LLog

/**
 * Logs the auth page's checkbox and login button clicks; a login with the privacy box unchecked
 * alerts through the delegate.
 */
internal class ShanyanActionListener : ActionListener {

    override fun ActionListner(type: Int, code: Int, message: String?) {
        val what = when (type) {
            ActionListener.TYPE_CHECKBOX -> "privacy checkbox"
            ActionListener.TYPE_LOGIN -> "login button"
            else -> "type $type"
        }
        val state = if (code == ActionListener.CODE_CHECKED) "checked" else "unchecked"
        LLog.d(TAG, "$what clicked, privacy $state: $message")
        if (type == ActionListener.TYPE_LOGIN && code != ActionListener.CODE_CHECKED) {
            ShanyanLoginUI.ensurePrivacyState()
        }
    }

    private companion object {
        const val TAG = "ShanyanActionListener"
    }
}
