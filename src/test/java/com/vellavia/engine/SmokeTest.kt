package com.vellavia.engine

import apptest.AppTestBase
import com.unity3d.player.UnityPlayer
import org.junit.Test

class SmokeTest : AppTestBase() {
    @Test
    fun launches() {
        val controller = launch()
        idleUntil { MainActivity.getSaveInfo() }
        UnityPlayer.getMessages().forEach { println(it.toList()) }
        println(sdkserver.SdkServer.REQUESTS)
    }
}
