package apptest

import android.content.Intent
import android.os.Looper
import com.galnotra.sdk.base.SDKRuntime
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
import java.util.concurrent.ThreadPoolExecutor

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

    /** Launches the game's activity as the launcher (or a link) would, and waits for its init answer. */
    protected fun launch(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also {
            val requests = SDKRuntime.getInstance().threadManager.shortTaskExecutor as ThreadPoolExecutor
            idleUntil { requests.activeCount == 0 && requests.queue.isEmpty() }
            shadowOf(Looper.getMainLooper()).idle()
        }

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
