package com.galnotra.sdk.context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * The SDK's run context; its lifecycle scope runs the SDK's coroutines for as long as the SDK is
 * initialised.
 */
class SDKContext {
    val lifecycle = Lifecycle()

    class Lifecycle {
        val lifecycleScope: CoroutineScope = MainScope()
    }
}
