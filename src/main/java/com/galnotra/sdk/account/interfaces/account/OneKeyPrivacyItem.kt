package com.galnotra.sdk.account.interfaces.account

/**
 * One privacy entry of the one-key login page: its shown [text] and the [url] it opens.
 */
data class OneKeyPrivacyItem(val text: String, val url: String)
