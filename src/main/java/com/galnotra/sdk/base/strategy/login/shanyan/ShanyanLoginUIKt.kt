package com.galnotra.sdk.base.strategy.login.shanyan

import android.content.Context
import android.util.TypedValue

/**
 * Truncates toward zero. For example, 15dp at density 2.625 gives 39.375, which becomes 39.
 */
internal fun Context.dp2px(value: Int): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        value.toFloat(),
        resources.displayMetrics
    ).toInt()
}
