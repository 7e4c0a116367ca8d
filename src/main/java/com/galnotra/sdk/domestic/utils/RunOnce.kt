/*
 * Runs a suspend task at most once per instance and gives every caller its result.
 */
package com.galnotra.sdk.domestic.utils

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class RunOnce<T> {

    private var deferred: Deferred<T>? = null

    suspend operator fun invoke(
        task: suspend () -> T
    ): T = coroutineScope {
        // The lock ensures only the first caller creates the lazy Deferred; later callers await
        // that same instance.
        val d = synchronized(this@RunOnce) {
            deferred ?: async(start = CoroutineStart.LAZY) { task() }.also {
                deferred = it
            }
        }
        d.await()
    }
}
