package okio

import android.graphics.Insets
import android.graphics.Rect
import android.view.DisplayCutout

object NioSystemFileSystemExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun createDisplayCutout(insets: Insets?, rect: Rect?, rect2: Rect?, rect3: Rect?, rect4: Rect?): DisplayCutout =
        DisplayCutout(insets, rect, rect2, rect3, rect4)
    /**
     * Same as createDisplayCutout, but also passes insets2 as the cutout's waterfall insets.
     */
    @JvmStatic
    fun createDisplayCutoutWithWaterfallInsets(
        insets: Insets?,
        rect: Rect?,
        rect2: Rect?,
        rect3: Rect?,
        rect4: Rect?,
        insets2: Insets?,
    ): DisplayCutout = DisplayCutout(insets, rect, rect2, rect3, rect4, insets2)
    @JvmStatic
    fun getCachedValue(classValueCtorCacheCache1: ClassValue<*>, key: Class<*>?): Any? =
        classValueCtorCacheCache1.get(key)
    @JvmStatic
    fun noOp() {
        // Intentionally empty.
    }
}
