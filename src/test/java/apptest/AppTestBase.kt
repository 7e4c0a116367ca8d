package apptest

import android.os.Looper
import com.unity3d.player.UnityPlayer
import com.vellavia.engine.MainActivity
import com.vellavia.engine.MyApplication
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sdkserver.SdkServer

/**
 * Base of the app's tests: the SDK's server stand-in runs on the port its setting names, and
 * each test starts with no accounts and no messages to the game.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    protected val app: MyApplication get() = MyApplication.instance

    @Before
    fun startServer() {
        val url = app.getString(app.resources.getIdentifier("lilith_sdk_server_url", "string", app.packageName))
        SdkServer.start(url.substringAfterLast(':').trimEnd('/').toInt())
        SdkServer.reset()
        UnityPlayer.clearMessages()
    }

    /** Launches the game's activity as the launcher would. */
    protected fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Runs the main looper until [done] holds (work on other threads posts back to it). */
    protected fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** The JSON messages that reached the game with this MSG_ID. */
    protected fun gameMessages(msgId: String): List<JSONObject> =
        UnityPlayer.getMessages().map { JSONObject(it[2]) }.filter { it.optString("MSG_ID") == msgId }
}
