/*
 * Static wrappers that pass their arguments unchanged to Android's DisplayCutout constructors and
 * to ClassValue.get, plus an empty method.
 */
package okio

import android.graphics.Insets
import android.graphics.Rect
import android.view.DisplayCutout

object NioSystemFileSystemExternalSyntheticApiModelOutline0 {
    /**
     * No checks happen here; nulls reach the DisplayCutout constructor as given.
     */
    @JvmStatic
    fun createDisplayCutout(safeInsets: Insets?, boundLeft: Rect?, boundTop: Rect?, boundRight: Rect?, boundBottom: Rect?): DisplayCutout =
        DisplayCutout(safeInsets, boundLeft, boundTop, boundRight, boundBottom)
    /**
     * Same as createDisplayCutout, but also passes the cutout's waterfall insets.
     */
    @JvmStatic
    fun createDisplayCutoutWithWaterfallInsets(
        safeInsets: Insets?,
        boundLeft: Rect?,
        boundTop: Rect?,
        boundRight: Rect?,
        boundBottom: Rect?,
        waterfallInsets: Insets?,
    ): DisplayCutout = DisplayCutout(safeInsets, boundLeft, boundTop, boundRight, boundBottom, waterfallInsets)
    /**
     * ClassValue.get computes the value for key once, then returns the cached result on later
     * calls.
     */
    @JvmStatic
    fun getCachedValue(classValue: ClassValue<*>, key: Class<*>?): Any? =
        classValue.get(key)
    @JvmStatic
    fun noOp() {
        // Intentionally empty.
    }
}
