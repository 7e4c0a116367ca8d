package com.galnotra.sdk.account.interfaces.account

/**
 * Hears the one-key login page: whether it opened, and how the login on it ended.
 */
interface OneKeyAuthListener {
    /** The page opened (true) or could not be opened (false). */
    fun onLaunchAuthPage(success: Boolean)

    /** The page's login gave this token. */
    fun onAuthSuccess(token: String)

    /** The user left the page. */
    fun onAuthCanceled()

    /** The login failed or gave no token. */
    fun onAuthFailed()
}
