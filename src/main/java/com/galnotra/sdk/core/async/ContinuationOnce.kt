package com.galnotra.sdk.core.async

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the wrapped continuation on the first call only; later calls are ignored.
 */
class ContinuationOnce<T>(private val continuation: Continuation<T>) {
    private val resumed = AtomicBoolean(false)

    fun resume(value: T) {
        if (resumed.compareAndSet(false, true)) {
            continuation.resume(value)
        }
    }
}
