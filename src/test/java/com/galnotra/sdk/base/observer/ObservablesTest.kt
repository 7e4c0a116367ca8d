/*
 * Checks how Observables' internal bus orders observers and copes with changes made during a
 * notification; add records name and command, then runs act, and keeps the observer for the
 * after-hook to delete.
 */
package com.galnotra.sdk.base.observer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class ObservablesTest {
    private val bus = Observables.getInternal()
    private val heard = mutableListOf<String>()
    private val added = mutableListOf<BaseObserver>()

    private fun add(name: String, priority: Int = 0, act: (BaseObserver) -> Unit = {}) = object : BaseObserver() {
        override fun onUpdate(cmd: Int, params: Array<Any?>) {
            heard += "$name$cmd"
            act(this)
        }
    }.also { bus.addObserver(it, priority); added += it }

    @After
    fun clear() = added.forEach(bus::deleteObserver)

    @Test
    fun higherPriorityFirstThenAddedOrder() {
        add("low", -1)
        val a = add("a")
        add("b")
        add("high", 5)
        // Adding a again with priority 9 does not move it: it is still heard after high and before
        // b.
        bus.addObserver(a, 9)
        bus.notifyCmd(1)
        assertEquals(listOf("high1", "a1", "b1", "low1"), heard)
    }

    @Test
    fun removalWhileNotified() {
        lateinit var c: BaseObserver
        // a removes itself and c during command 1, so c is never heard; e, added by d during
        // command 1, is heard only from command 2.
        add("a") { bus.deleteObserver(it); bus.deleteObserver(c) }
        add("b")
        c = add("c")
        add("d") { add("e") }
        bus.notifyCmd(1)
        bus.notifyCmd(2)
        assertEquals(listOf("a1", "b1", "d1", "b2", "d2", "e2"), heard)
    }
}
