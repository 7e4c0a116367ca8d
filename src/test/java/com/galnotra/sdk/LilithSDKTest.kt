/*
 * Drives the SDK's login, switch, bind, certification, cancel and pay flows end to end through
 * MainActivity under Robolectric, and checks the JSON messages they send to the game. Each test
 * launches the game and waits for the privacy agreement, then works the one-key page, the dialogs
 * and the QQ app's answer by hand. gameMessages counts every message of an id sent during the
 * test, so the helpers wait for a given total to tell a new message from older ones. The
 * before-hook resets OneKeyLoginManager and clears the calls recorded on AppLog and TurboAgent, so
 * each test sees only its own.
 */
package com.galnotra.sdk

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE
import androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE
import apptest.AppTestBase
import com.bytedance.applog.AppLog
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.view.AuthPageActivity
import com.galnotra.sdk.base.config.ConfigParams
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.http.SDKRequest
import com.galnotra.sdk.base.pupauth.PupAuthActivity
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic
import com.kwai.monitor.log.TurboAgent
import com.tencent.tauth.Tencent
import com.vellavia.engine.MainActivity
import com.vellavia.sdk.LiLithSDKUtils
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sdkserver.SdkServer

class LilithSDKTest : AppTestBase() {
    private val sdk get() = LiLithSDKUtils.SDKUILess()
    private lateinit var c: ActivityController<MainActivity>
    private val a get() = c.get()

    @Before
    fun reset() {
        OneKeyLoginManager.getInstance().reset()
        AppLog.CALLS.clear()
        TurboAgent.CALLS.clear()
    }

    private fun start() {
        c = launch()
        idleUntil { a.hasAgreePrivacy }
    }

    private fun page(): AuthPageActivity =
        Robolectric.buildActivity(AuthPageActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()

    /**
     * Flattens a view tree depth-first, parent before children, so filters can find buttons and
     * edit fields anywhere in a window.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: listOf())
    /**
     * first throws if no button has this text, which fails the test at the point where the page
     * was expected.
     */
    private fun qqButton(p: Activity) = all(p.window.decorView).filterIsInstance<Button>().first { it.text == "QQ登录" }

    /** The game's messages [id] once there are [n]; the last one. */
    private fun msg(id: String, n: Int = 1): JSONObject {
        // n is a running total for the test, so it must include earlier messages with this id;
        // waiting for size >= 1 alone could return an old one.
        idleUntil { gameMessages(id).size >= n }
        return gameMessages(id).last()
    }

    private fun oneKey(call: () -> Unit = { sdk.startLogin(a) }, id: String = "SDK_LoginFinish"): JSONObject {
        // The count before the call plus one, so the helper returns the message this call causes
        // and not an earlier login, for example 2 when one SDK_LoginFinish was already sent.
        val n = gameMessages(id).size + 1
        call()
        // page() builds the one-key page from the activity's next started intent, so call must
        // have opened it. The box is ticked first because an unticked click sends nothing, as
        // initAndOneKeyLogin checks.
        page().apply { privacyCheckBox.isChecked = true }.loginButton.performClick()
        return msg(id, n)
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun text() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    /**
     * Waits until the dialog has closed, with the main looper run each round, so whatever its
     * button triggers has been handled before the next step.
     */
    private fun click(which: Int) = dialog().let { it.getButton(which).performClick(); idleUntil { !it.isShowing } }
    private fun item(i: Int) = dialog().let { it.listView.performItemClick(null, i, 0); idleUntil { !it.isShowing } }

    /** Plays the QQ app: answers the login request the host activity started. */
    private fun qq(ok: Boolean = true) {
        // nextStartedActivity takes the intent off the queue, so the page must already have been
        // consumed and this must be the QQ request.
        val req = shadowOf(a).nextStartedActivity
        assertEquals(Tencent.ACTION_LOGIN, req.action)
        val res = JSONObject().put("openid", "qq1").put("access_token", "t").put("expires_in", 3600)
        // With ok false, the same response extras are returned with RESULT_CANCELED; loginErrors
        // expects code -20 for this case.
        shadowOf(a).receiveResult(req, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent().putExtra(Tencent.KEY_RESPONSE, "$res"))
    }

    /**
     * n is the total of SDK_LoginFinish messages expected after this login, earlier ones included.
     */
    private fun qqLogin(n: Int, ok: Boolean = true): JSONObject {
        sdk.startLogin(a)
        qqButton(page().apply { privacyCheckBox.isChecked = true }).performClick()
        qq(ok)
        return msg("SDK_LoginFinish", n)
    }

    @Test
    fun initAndOneKeyLogin() {
        start()
        // The first request the server sees after launch is the init call.
        assertTrue(SdkServer.REQUESTS[0].startsWith("/init?"))
        val p = run { sdk.startLogin(a); page() }
        p.loginButton.performClick()
        // Clicking login with the agreement unticked sends no message to the game.
        assertEquals(0, gameMessages("SDK_LoginFinish").size)
        p.privacyCheckBox.isChecked = true
        p.loginButton.performClick()
        val m = msg("SDK_LoginFinish")
        // On an empty server, the first one-key login registers a new account.
        assertTrue(m.getBoolean("success") && m.getBoolean("new_reg"))
        assertEquals(m.getLong("app_uid"), sdk.queryCurrentUser().appUid)
        // Only the login and register analytics calls are kept, which shows login is recorded
        // before register.
        assertEquals(listOf("login", "register"), AppLog.CALLS.map { it.substringBefore(' ') }.filter { it == "login" || it == "register" })
        assertTrue(TurboAgent.CALLS.containsAll(listOf("onPageResume", "onRegister")))
        // the server's notice (not certified) opens once the game resumes
        c.pause().resume()
        assertEquals(PupAuthActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun qqLoginFromBottomPanel() {
        start()
        sdk.startLogin(a)
        // Tapping QQ before ticking the agreement only shows a toast asking to read and tick it;
        // qqLogin then ticks the box and succeeds as the first login.
        qqButton(page()).performClick()
        assertEquals("请先阅读并勾选协议", ShadowToast.getTextOfLatestToast())
        val m = qqLogin(1)
        assertTrue(m.getBoolean("success"))
        // QQ logins report login_type 2, the same value ShareLoginTest finds in the server
        // request.
        assertEquals(2, m.getInt("login_type"))
    }

    @Test
    fun switchAccount() {
        start()
        val first = oneKey().getLong("app_uid")
        // Switching logs the first user out, and the logout message carries that user's uid,
        // before a second one-key login.
        val second = oneKey({ sdk.startSwitchAccount(a) })
        assertEquals(first, msg("SDK_Logout").getLong("app_uid"))
        sdk.showSwitchAccount(a)
        // The switch dialog's message names the current user, who is now the second account.
        assertTrue(text().contains(second.getString("name")))
        // Confirming the switch dialog leads to another one-key login and a second logout.
        oneKey({ click(BUTTON_POSITIVE) })
        msg("SDK_Logout", 2)
        sdk.switchOrLinkAccount(a)
        // The first item of the switch-or-link list also switches, giving the third logout.
        oneKey({ item(0) })
        msg("SDK_Logout", 3)
    }

    @Test
    fun bindQQAndPhone() {
        start()
        sdk.startBindAccount(a)
        // Binding with nobody logged in fails at once with ERR_NO_USER.
        assertEquals(LilithSDK.ERR_NO_USER, msg("SDK_BindFinish").getInt("code"))
        val uid = oneKey().getLong("app_uid")
        sdk.switchOrLinkAccount(a)
        // Item 1 of the switch-or-link list, then item 0 of the list that follows, leads to a QQ
        // request, which qq() answers.
        item(1)
        item(0)
        qq()
        // The bind message carries the uid of the user who was logged in when binding.
        assertEquals(uid, msg("SDK_BindFinish", 2).getLong("app_uid"))
        // Binding a phone goes through the one-key page but is reported as SDK_BindFinish.
        val phone = oneKey({ sdk.startBindPhone(a) }, "SDK_BindFinish")
        assertTrue(phone.getBoolean("success"))
        // the bound QQ account logs in to the same user
        val m = qqLogin(2)
        assertEquals(uid, m.getLong("app_uid"))
        // The QQ account bound earlier logs in to the existing user, so it is not a new
        // registration.
        assertEquals(false, m.getBoolean("new_reg"))
    }

    @Test
    fun idCertification() {
        start()
        // The first attempt runs before any login, giving the ERR_NO_USER message and no dialog.
        sdk.startIdCertification(a)
        oneKey()
        // The first ID is rejected by the server with ERR_BAD_ID and the second is accepted with
        // code 0, giving three messages in that order.
        for (id in listOf("123", "11010519491231002X")) {
            sdk.startIdCertification(a)
            // Destructuring takes the first two edit fields of the dialog in view-tree order, name
            // then ID number.
            val (name, no) = all(dialog().window!!.decorView).filterIsInstance<EditText>()
            name.setText("张三")
            no.setText(id)
            click(BUTTON_POSITIVE)
        }
        msg("SDK_IdCertificationFinish", 3)
        assertEquals(listOf(LilithSDK.ERR_NO_USER, SdkServer.ERR_BAD_ID, 0), gameMessages("SDK_IdCertificationFinish").map { it.getInt("code") })
    }

    @Test
    fun cancelAccount() {
        start()
        oneKey()
        sdk.startCancelAccount(a)
        // The negative button cancels with ERR_CANCEL; the positive one then cancels the account
        // with code 0, logs the user out once and clears the current user.
        click(BUTTON_NEGATIVE)
        sdk.startCancelAccount(a)
        click(BUTTON_POSITIVE)
        msg("SDK_CancelAccountFinish", 2)
        assertEquals(1, gameMessages("SDK_Logout").size)
        assertNull(sdk.queryCurrentUser())
        // With no user left, a third attempt fails with ERR_NO_USER and no dialog.
        sdk.startCancelAccount(a)
        msg("SDK_CancelAccountFinish", 3)
        assertEquals(listOf(LilithSDK.ERR_CANCEL, 0, LilithSDK.ERR_NO_USER), gameMessages("SDK_CancelAccountFinish").map { it.getInt("code") })
    }

    @Test
    fun backingOutOfDialogsCancels() {
        start()
        oneKey()
        // Each flow opens a dialog first; backing out of it reports ERR_CANCEL under that flow's
        // own message id.
        for ((call, id) in listOf({ sdk.startIdCertification(a) } to "SDK_IdCertificationFinish", { sdk.startCancelAccount(a) } to "SDK_CancelAccountFinish",
            { sdk.startPay(a, 0, "p1", "Gem", "6") } to "SDK_PayFinish", { sdk.startBindAccount(a) } to "SDK_BindFinish")) {
            call()
            dialog().onBackPressed()
            assertEquals(LilithSDK.ERR_CANCEL, msg(id).getInt("code"))
        }
    }

    @Test
    fun uiLessActsOnSingleton() {
        start()
        // A separately built LilithUILessDomestic still acts on the shared SDK: the user it logs
        // in is the one queryCurrentUser returns.
        val ui = LilithUILessDomestic()
        val uid = oneKey({ ui.startLogin(a) }).getLong("app_uid")
        assertEquals(uid, sdk.queryCurrentUser().appUid)
        // Each of these calls only has to open a dialog, which is then dismissed so the next call
        // starts clean.
        for (call in listOf(ui::startBindAccount, ui::startIdCertification, ui::startCancelAccount, ui::showSwitchAccount, ui::switchOrLinkAccount)) {
            call(a)
            assertTrue(dialog().isShowing)
            dialog().dismiss()
        }
        // Its switch logs out the same user on the shared SDK, leaving no current user.
        ui.startSwitchAccount(a)
        assertEquals(uid, msg("SDK_Logout").getLong("app_uid"))
        assertNull(sdk.queryCurrentUser())
    }

    /** Runs the main looper with its clock going on (for delayed retries). */
    private fun later(done: () -> Boolean) = idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); done() }

    @Test
    fun initErrors() {
        val config = SDKConfig.configParams
        // Port 1 on the loopback address refuses connections, so init fails with a network error
        // and a dialog whose message ends in that code.
        SDKConfig.configParams = ConfigParams(serverUrl = "http://127.0.0.1:1")
        c = launch()
        idleUntil { ShadowDialog.getLatestDialog() != null }
        assertTrue(text().endsWith("${SDKRequest.ERR_NETWORK}"))
        SDKConfig.configParams = config
        // The config is restored, and the next init request is answered with a server error code
        // before the dialog's retry.
        SdkServer.failNext("/init", 30990002)
        click(BUTTON_POSITIVE)
        later { a.hasAgreePrivacy }
        // Two requests reached the server, the one failed on purpose and a delayed retry that
        // succeeded, and no second dialog opened, so a server error is retried on a timer rather
        // than shown.
        assertEquals(2, SdkServer.REQUESTS.size)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun loginErrors() {
        start()
        // A server error on /login reaches the game as the login code unchanged.
        SdkServer.failNext("/login", SdkServer.ERR_BAD_TOKEN)
        assertEquals(SdkServer.ERR_BAD_TOKEN, oneKey().getInt("code"))
        OneKeyLoginManager.getInstance().setNextLoginAnswer(1022, "{}")
        // A failed one-key answer from OneKeyLoginManager becomes ERR_ONE_KEY_FAILED.
        assertEquals(LilithSDK.ERR_ONE_KEY_FAILED, oneKey().getInt("code"))
        sdk.startLogin(a)
        // Backing out of the one-key page is the third failed login, with ERR_CANCEL.
        page().onBackPressed()
        assertEquals(LilithSDK.ERR_CANCEL, msg("SDK_LoginFinish", 3).getInt("code"))
        // A cancelled QQ answer is the fourth, with code -20.
        assertEquals(-20, qqLogin(4, ok = false).getInt("code"))
        // An unreachable server makes the login request fail with ERR_NETWORK, and no user is set.
        SDKConfig.configParams = ConfigParams(serverUrl = "http://127.0.0.1:1")
        assertEquals(SDKRequest.ERR_NETWORK, oneKey().getInt("code"))
        assertNull(sdk.queryCurrentUser())
        // Every login message in this test reports failure.
        assertEquals(listOf(false), gameMessages("SDK_LoginFinish").map { it.getBoolean("success") }.distinct())
    }
}
