package com.galnotra.sdk.account.interfaces.account

import android.app.Activity

/**
 * The one-key login page as the SDK sees it.
 */
interface OneKeyLoginAuthService {

    /** Whether the one-key login page is shown, and which activity it is. */
    sealed class UIState {
        /** No page is shown. */
        object Inactive : UIState()

        /** The page is shown in [activity]. */
        data class Shown(val activity: Activity) : UIState()
    }
}
