package com.galnotra.sdk.account.interfaces.account

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

/**
 * What the SDK puts on the one-key login page. Every hook is optional.
 */
class OneKeyLoginUIDelegate {
    /** The privacy entries shown next to the checkbox. */
    var onGetPrivacyList: ((context: Context) -> List<OneKeyPrivacyItem>)? = null

    /** Text shown after the privacy sentence. */
    var onGetPrivacyTextSuffix: ((context: Context) -> String)? = null

    /** The login button's text. */
    var onGetButtonText: ((context: Context) -> String)? = null

    /**
     * The title panel, made for the page [activity] inside [parent]; null hides the panel.
     * `ensurePrivacy()` returns false (after alerting) while the privacy box is unchecked.
     */
    var onCreateTitlePanel: ((activity: Activity, parent: ViewGroup, ensurePrivacy: () -> Boolean) -> View?)? = null

    /** The bottom panel, as [onCreateTitlePanel]. */
    var onCreateBottomPanel: ((activity: Activity, parent: ViewGroup, ensurePrivacy: () -> Boolean) -> View?)? = null

    /** The clear button closed the page (the user wants to type a number instead). */
    var onClearInput: (() -> Unit)? = null

    /** The privacy box is unchecked: tell the user, on the page [activity]. */
    var onAlertPrivacyState: ((activity: Activity, checkBox: CheckBox) -> Unit)? = null
}
