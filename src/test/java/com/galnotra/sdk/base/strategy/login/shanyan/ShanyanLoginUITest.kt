/*
 * Robolectric UI tests for the one-key login page. Each test starts a login from the launched game
 * activity, takes the AuthPageActivity intent the SDK started, and builds that activity itself so
 * its views can be clicked. Results are read from three places: the views shown on the page,
 * ShanyanLoginUI's state flow and current activity, and the SDK_LoginFinish messages the game
 * received, each reduced to a success and code pair. setUp must run first in every test, because
 * openPage starts the login from the game it launches.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.content.ComponentName
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apptest.AppTestBase
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.view.AuthPageActivity
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService.UIState
import com.galnotra.sdk.plugin_login.login_shanyan.R
import com.vellavia.engine.MainActivity
import com.vellavia.sdk.LiLithSDKUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import sdkserver.SdkServer

class ShanyanLoginUITest : AppTestBase() {
    private lateinit var game: MainActivity

    @Before
    fun setUp() {
        // OneKeyLoginManager is reached through getInstance as one shared instance, so it is reset
        // before the game is launched in each test, before any page is opened.
        OneKeyLoginManager.getInstance().reset()
        game = launch().get()
    }

    /** The game starts a login; the page the SDK opened is built as the system would. */
    private fun openPage(): ActivityController<AuthPageActivity> {
        LiLithSDKUtils.SDKUILess().startLogin(game)
        // The activity the game started is not run by Robolectric. nextStartedActivity takes its
        // intent from the game's queue, and the page is then built from that same intent.
        val intent = shadowOf(game).nextStartedActivity
        // Fails before building anything if the SDK started some activity other than the auth
        // page.
        assertEquals(AuthPageActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AuthPageActivity::class.java, intent).setup()
    }

    /**
     * Depth-first list of v followed by every view below it. A view that is not a ViewGroup yields
     * only itself.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * isShown needs the view and all its ancestors to be visible, so text inside a GONE container
     * is left out of this list.
     */
    private fun shownTexts(page: AuthPageActivity) =
        views(page.window.decorView).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /**
     * One (success, code) pair per SDK_LoginFinish message, in the order gameMessages returns
     * them. For example, a failed page answer becomes false to 10000402.
     */
    private fun loginResults() = gameMessages("SDK_LoginFinish").map { it.getBoolean("success") to it.getInt("code") }

    @Test
    fun showLaysOutTheSdkPage() {
        val page = openPage().get()
        val texts = shownTexts(page)
        assertTrue(texts.containsAll(listOf("138****5678", "本机号码一键登录", "QQ登录", "微信登录")))
        assertTrue(texts.contains("同意《用户协议》、《隐私政策》，并授权Solvobex获取本机号码。"))
        assertFalse(page.privacyCheckBox.isChecked)
        // the delegate gives no title panel: its container alone is hidden
        assertEquals(1, views(page.loginButton.parent as View).count { it.visibility == View.GONE })
        // The shown state holds this very activity, and no login result has been sent yet.
        assertEquals(UIState.Shown(page), ShanyanLoginUI.uiStateFlow.value)
        assertEquals(page, ShanyanLoginUI.currentActivity)
        assertEquals(emptyList<Any>(), loginResults())
    }

    @Test
    fun pageThatCannotOpenFailsTheLogin() {
        // With checkActivities on, starting an activity the package manager does not know fails.
        // Removing AuthPageActivity therefore makes the SDK's start of the page fail.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).removeActivity(ComponentName(app, AuthPageActivity::class.java))
        LiLithSDKUtils.SDKUILess().startLogin(game)
        // The failed start ends the login exactly once, with false and 10000402, and no page is
        // opened.
        assertEquals(listOf(false to 10000402), loginResults())
    }

    @Test
    fun checkedLoginLogsInWithThePageToken() {
        val controller = openPage()
        val page = controller.get()
        // The privacy box has to be ticked first. With it unticked, the login button only shows a
        // toast, as uncheckedPrivacyAlertsAndStopsTheLogin checks.
        page.privacyCheckBox.performClick()
        page.loginButton.performClick()
        // The finish message is not there right after the click, so the test idles until it
        // arrives.
        idleUntil { loginResults().isNotEmpty() }
        val msg = gameMessages("SDK_LoginFinish").single()
        assertTrue(msg.getBoolean("success"))
        assertEquals(1, msg.getInt("login_type"))
        assertTrue(msg.getBoolean("new_reg"))
        assertTrue(page.isFinishing)
        // Destroying the controller ends the page's lifecycle. After that the flow is Inactive and
        // currentActivity is null.
        controller.destroy()
        assertEquals(UIState.Inactive, ShanyanLoginUI.uiStateFlow.value)
        assertEquals(null, ShanyanLoginUI.currentActivity)
    }

    @Test
    fun pageAnswersMapToLoginResults() {
        // 1000 without a token, another code: failed; back (1011): cancelled
        for ((code, result) in listOf(1000 to "{}", 1000 to "not json", 1023 to "{\"token\":\"t\"}")) {
            val page = openPage().get()
            // Each round opens a new page and queues the next answer before the click. The three
            // rounds give the three false to 10000402 pairs asserted below.
            OneKeyLoginManager.getInstance().setNextLoginAnswer(code, result)
            page.privacyCheckBox.performClick()
            page.loginButton.performClick()
            assertTrue(page.isFinishing)
        }
        val page = openPage().get()
        page.onBackPressed()
        assertTrue(page.isFinishing)
        assertEquals(List(3) { false to 10000402 } + (false to -20), loginResults())
        // None of the failed answers reached the server: no recorded request path starts with
        // /login.
        assertEquals(emptyList<String>(), SdkServer.REQUESTS.filter { it.startsWith("/login") })
    }

    @Test
    fun uncheckedPrivacyAlertsAndStopsTheLogin() {
        val page = openPage().get()
        page.loginButton.performClick()
        assertEquals("请先阅读并勾选协议", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // The QQ entry is found by its text. The same unticked box stops it with the same toast.
        views(page.window.decorView).first { it is TextView && it.text == "QQ登录" }.performClick()
        assertEquals("请先阅读并勾选协议", ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
        // Nothing was started from the page and no result was sent, so the login is still pending.
        assertEquals(null, shadowOf(page).nextStartedActivity)
        assertEquals(emptyList<Any>(), loginResults())
    }

    @Test
    fun clearClosesThePageAndLinksOpenInTheBrowser() {
        val page = openPage().get()
        val privacy = views(page.window.decorView).first { it is TextView && it.text.startsWith("同意") } as TextView
        // ClickableSpans of the agreement line. The test expects the one at index 1 to open the
        // privacy policy link.
        val spans = (privacy.text as Spanned).getSpans(0, privacy.length(), ClickableSpan::class.java)
        spans[1].onClick(privacy)
        val browser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.com/privacy-policy", browser.dataString)
        assertEquals("《隐私政策》", browser.getStringExtra(Intent.EXTRA_TITLE))
        // The clear button closes the page and ends the login with false to -20, the same pair the
        // back press gives.
        page.findViewById<View>(R.id.clearButton).performClick()
        assertTrue(page.isFinishing)
        assertEquals(listOf(false to -20), loginResults())
    }
}
