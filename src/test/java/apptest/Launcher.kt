package apptest

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.unity3d.player.UnityPlayer
import com.vellavia.engine.MainActivity
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The start command's host part (`mvn -q test -Dtest=Launcher`): with the SDK's server stand-in
 * running, Robolectric starts MyApplication and MainActivity as a phone's launcher would; then
 * this prints what reached the game and what is on screen.
 */
class Launcher : AppTestBase() {
    @Test
    fun start() {
        val activity = launch().get()
        idleUntil(10000) { MainActivity.getSaveInfo() || ShadowDialog.getLatestDialog() != null }
        println("== launched ${activity.javaClass.name}; privacy agreement recorded: ${MainActivity.getSaveInfo()}")
        UnityPlayer.getMessages().forEach { println("== to the game: ${it[0]}.${it[1]}(${it[2]})") }
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.let {
            println("== dialog: " + it.findViewById<TextView>(android.R.id.message)?.text)
        }
        ShadowToast.getTextOfLatestToast()?.let { println("== toast: $it") }
    }
}
