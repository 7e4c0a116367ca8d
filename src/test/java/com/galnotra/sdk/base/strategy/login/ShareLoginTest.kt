/*
 * Drives the QQ, WeChat and Douyin login, share and mini-program flows from the game's side under
 * Robolectric, answering each app by hand. QQ answers by activity result, WeChat through its
 * message channel into WXEntryActivity, and Douyin through DouYinEntryActivity. share calls
 * sdk.share with an action number and an action_target, and records each callback as success,
 * code, the result's int under the empty key and its err_msg. Started intents, installed packages
 * and the server's request log are what the tests check; each launched game is destroyed
 * afterwards so that its plug-ins hear no later test.
 */
package com.galnotra.sdk.base.strategy.login

import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import apptest.AppTestBase
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.view.AuthPageActivity
import com.galnotra.sdk.base.strategy.login.douyin.DouYinEntryActivity
import com.galnotra.sdk.base.strategy.minipro.MiniProReq
import com.solvobex.rok.offical.cn.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.*
import com.tencent.tauth.Tencent
import com.vellavia.sdk.LiLithSDKUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowLog
import sdkserver.SdkServer

class ShareLoginTest : AppTestBase() {
    private val sdk get() = LiLithSDKUtils.SDKUILess()
    private val results = mutableListOf<List<Any?>>()
    private val started = mutableListOf<ActivityController<*>>()

    /** Each test has its own files dir; FileProvider would keep the first one's. */
    @Before
    fun newFilesDir() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /** Closes the game, so its plug-ins hear no later test. */
    @After
    fun close() = started.forEach { it.destroy() }

    private fun game() = launch().also { started += it }.get()

    /**
     * With no sig the package is installed without signatures, which is enough for apps whose
     * signature is not checked here.
     */
    private fun install(pkg: String, sig: String? = null) = shadowOf(app.packageManager).installPackage(
        PackageInfo().apply { packageName = pkg; signatures = sig?.let { arrayOf(Signature(it)) } })

    /** WeChat as a phone has it: signed with the certificate the open SDK checks. */
    private fun installWeChat() = install("com.tencent.mm", Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
        .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String)

    /** WeChat hands [resp] to the app's entry activity through its message channel. */
    private fun wechatAnswers(resp: BaseResp): Activity {
        // The response fields go into a bundle together with the token key the channel sends.
        val b = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; bundle = b })
        // The message starts an activity in this app, and that intent is built into
        // WXEntryActivity, which handles the response.
        return Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** The request last sent to WeChat. */
    private fun toWeChat(): SendMessageToWX.Req {
        val sent = shadowOf(app).nextStartedActivity
        // nextStartedActivity takes the intent off the queue, so each call reads the next request
        // and must find one addressed to WeChat.
        assertEquals("com.tencent.mm", sent.component!!.packageName)
        return SendMessageToWX.Req().apply { fromBundle(sent.extras) }
    }

    /** Opens the one-key page and taps a button of its bottom panel. */
    private fun tapLogin(activity: Activity, text: String) {
        sdk.startLogin(activity)
        Robolectric.buildActivity(AuthPageActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        // The page is read back from OneKeyLoginManager rather than from the built controller;
        // ticking its box lets the bottom-panel buttons act.
        val page = OneKeyLoginManager.getInstance().authPage
        page.privacyCheckBox.isChecked = true
        // Depth-first search returning the first button with this exact text; !! fails the test if
        // there is none.
        fun find(v: View): Button? = if (v is Button && v.text == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(page.window.decorView)!!.performClick()
    }

    /** The QQ app answers the activity; gives what it was asked. */
    private fun qqAnswers(a: Activity, code: Int, vararg extras: Pair<String, Any>) =
        shadowOf(a).nextStartedActivity.also { shadowOf(a).receiveResult(it, code, Intent().putExtras(bundleOf(*extras))) }

    /**
     * The intent's action, followed by the value under each key in its EXTRA_PARAMS bundle, with
     * null for a key that is absent.
     */
    private fun Intent.params(vararg k: String) = listOf(action) + k.map { getBundleExtra(Tencent.EXTRA_PARAMS)!!.get(it) }

    private fun share(a: Activity, action: Int, target: Int, vararg extras: Pair<String, Any>) =
        sdk.share(a, action, bundleOf("action_target" to target, *extras)) { ok, code, r -> results += listOf(ok, code, r?.getInt(""), r?.getString("err_msg")) }

    /**
     * Success and code of the latest login message, for example true to 0 after a good QQ login.
     */
    private fun lastLogin() = gameMessages("SDK_LoginFinish").last().let { it.getBoolean("success") to it.getInt("code") }

    /**
     * Writes a 4x4 PNG into filesDir, so shares that read the file find a real image.
     */
    private fun file(name: String) = File(app.filesDir, name).apply {
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun qqLogin() {
        val a = game()
        tapLogin(a, "QQ登录")
        qqAnswers(a, RESULT_OK, Tencent.KEY_RESPONSE to """{"openid":"OID","access_token":"TOK","expires_in":60,"nickname":"n"}""")
        idleUntil { gameMessages("SDK_LoginFinish").isNotEmpty() }
        assertEquals(true to 0, lastLogin())
        // The server login request carries login_type 2, QQ's access token as pass and its openid
        // as player_id.
        assertTrue(SdkServer.REQUESTS.last().matches(Regex(".*login_type=2.*os_type=android.*pass=TOK.*player_id=OID.*")))
    }

    @Test
    fun qqLoginErrors() {
        val a = game()
        val r = Tencent.KEY_RESPONSE
        // A cancel with no extras gives -20, an error code of -20 in the extras gives -22, 100044
        // passes through unchanged, a response without expires_in gives 10025102, and an empty
        // openid and token give 10025100.
        val cases = listOf(-20 to arrayOf(), -22 to arrayOf(Tencent.KEY_ERROR_CODE to -20), 100044 to arrayOf(Tencent.KEY_ERROR_CODE to 100044),
            10025102 to arrayOf(r to """{"openid":"O","access_token":"T"}"""), 10025100 to arrayOf(r to """{"openid":"","access_token":"","expires_in":1}"""))
        for ((code, extras) in cases) {
            tapLogin(a, "QQ登录")
            qqAnswers(a, if (extras.isEmpty()) RESULT_CANCELED else RESULT_OK, *extras)
            assertEquals(false to code, lastLogin())
        }
        // Each failed case sends exactly one login message.
        assertEquals(cases.size, gameMessages("SDK_LoginFinish").size)
    }

    @Test
    fun qqShare() {
        val a = game()
        share(a, 19, 3, "share_title" to "T", "share_url" to "http://u", "share_desc" to "D", "share_file_path" to "/p.png")
        // Action 19 with target 3 shares to QQ with req_type 1, and the file path goes into both
        // imageLocalUrl and imageUrl.
        assertEquals(listOf(Tencent.ACTION_SHARE_TO_QQ, "T", "http://u", "D", "/p.png", "/p.png", 1), qqAnswers(a, RESULT_OK, Tencent.KEY_RESPONSE to "{}")
            .params("title", "targetUrl", "summary", "imageLocalUrl", "imageUrl", "req_type"))
        assertEquals(listOf(true, 0, null, null), results.single())
    }

    @Test
    fun qqShareActions() {
        val a = game()
        val imgs = arrayListOf("/a.png")
        // Action 10 with target 4 publishes images to QZone with req_type 3 and no video path.
        // QQ's error code 7 with message bad comes back as false, -66, 7 and bad.
        share(a, 10, 4, "share_title" to "T", "share_arryimg" to imgs, "share_file_path" to "/v.mp4")
        assertEquals(listOf(Tencent.ACTION_PUBLISH_TO_QZONE, 3, "T", imgs, null), qqAnswers(a, RESULT_OK, Tencent.KEY_ERROR_CODE to 7,
            Tencent.KEY_ERROR_MSG to "bad").params("req_type", "title", "imageUrl", "videoPath"))
        // Action 13 with target 4 publishes the video with req_type 4; a cancel comes back as -20.
        share(a, 13, 4, "share_file_path" to "/v.mp4")
        assertEquals(listOf(Tencent.ACTION_PUBLISH_TO_QZONE, 4, "/v.mp4"), qqAnswers(a, RESULT_CANCELED).params("req_type", "videoPath"))
        // Action 9 with target 3 shares the file to QQ without req_type or title.
        share(a, 9, 3, "share_title" to "T", "share_file_path" to "/p.png")
        val ok = Tencent.KEY_RESPONSE to "{}"
        assertEquals(listOf(Tencent.ACTION_SHARE_TO_QQ, null, null, "/p.png"), qqAnswers(a, RESULT_OK, ok).params("req_type", "title", "imageUrl"))
        // Action 19 with target 4 shares the URL to QZone.
        share(a, 19, 4, "share_url" to "http://u")
        assertEquals(listOf(Tencent.ACTION_SHARE_TO_QZONE, "http://u"), qqAnswers(a, RESULT_OK, ok).params("targetUrl"))
        // Action 11 with target 3 fails with -1.
        share(a, 11, 3)
        assertEquals(listOf(listOf(false, -66, 7, "bad"), listOf(false, -20, null, null), listOf(true, 0, null, null),
            listOf(true, 0, null, null), listOf(false, -1, null, null)), results)
    }

    @Test
    fun wechatLogin() {
        installWeChat()
        val a = game()
        tapLogin(a, "微信登录")
        // The login request sent to WeChat asks for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", SendAuth.Req(shadowOf(app).nextStartedActivity.extras).scope)
        assertTrue(wechatAnswers(SendAuth.Resp().apply { errCode = 0; code = "wxcode" }).isFinishing)
        idleUntil { gameMessages("SDK_LoginFinish").isNotEmpty() }
        assertEquals(true to 0, lastLogin())
        // The WeChat code is sent to the server with login_type 3.
        assertTrue(SdkServer.REQUESTS.last().matches(Regex(".*code=wxcode.*login_type=3.*")))
    }

    @Test
    fun wechatLoginErrors() {
        val a = game()
        tapLogin(a, "微信登录")
        // Without WeChat installed, the login fails at once with -1.
        assertEquals(false to -1, lastLogin())
        installWeChat()
        for (code in listOf(BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED)) {
            tapLogin(a, "微信登录")
            wechatAnswers(SendAuth.Resp().apply { errCode = code })
            // A user cancel becomes -20, while an auth denial keeps WeChat's own code.
            assertEquals(false to if (code == -2) -20 else code, lastLogin())
        }
        // A success that arrives when no login is waiting sends no further message, so the count
        // stays at 3.
        wechatAnswers(SendAuth.Resp().apply { errCode = 0; code = "late" })
        assertEquals(3, gameMessages("SDK_LoginFinish").size)
    }

    @Test
    fun wechatShare() {
        installWeChat()
        val a = game()
        // Action 11 with target 1 sends a webpage to a chat, with the title and a thumbnail made
        // from the icon file.
        share(a, 11, 1, "share_url" to "http://u", "share_title" to "T", "share_image_icon_path" to file("i.png").path)
        val req = toWeChat()
        assertEquals(listOf(SendMessageToWX.Req.WXSceneSession, "http://u", "T", true),
            listOf(req.scene, (req.message.mediaObject as WXWebpageObject).webpageUrl, req.message.title, req.message.thumbData.isNotEmpty()))
    }

    @Test
    fun wechatShareKinds() {
        installWeChat()
        val a = game()
        // Action 12 with target 2 sends plain text to the timeline.
        share(a, 12, 2, "share_text" to "hi")
        val req = toWeChat()
        assertEquals(SendMessageToWX.Req.WXSceneTimeline to "hi", req.scene to (req.message.mediaObject as WXTextObject).text)
        // A path inside filesDir becomes a content URI under the app's lilith_file_provider
        // authority, while an https URL is passed on unchanged.
        assertEquals(listOf("content://${app.packageName}.lilith_file_provider/files/v.mp4", "https://v/v.mp4"),
            listOf(File(app.filesDir, "v.mp4").path, "https://v/v.mp4").map { share(a, 13, 1, "share_url" to it); (toWeChat().message.mediaObject as WXVideoObject).videoUrl })
        fun image(): Int {
            // The image request is not started at once, so this waits until one is queued.
            idleUntil { shadowOf(app).peekNextStartedActivity() != null }
            return toWeChat().run { assertTrue((message.mediaObject as WXImageObject).imageData.isNotEmpty()); scene }
        }
        share(a, 10, 2, "share_file_path" to file("p.png").path)
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, image())
        // Action 10 without a file opens the picker, and the picked file is sent as an image to a
        // chat.
        share(a, 10, 1)
        val pick = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        shadowOf(a).receiveResult(pick, RESULT_OK, Intent().setData(Uri.fromFile(file("q.png"))))
        assertEquals(SendMessageToWX.Req.WXSceneSession, image())
        share(a, 10, 1)
        // A cancelled pick gives -20, the first of the results checked below.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, RESULT_CANCELED, null)
        idleUntil { results.isNotEmpty() }
        // Actions 11 to 13 without their fields, action 14 with target 1, and a file that does not
        // exist each fail with -1, and nothing more is sent to WeChat.
        for (cmd in 11..13) share(a, cmd, 1)
        share(a, 14, 1, "share_text" to "hi")
        share(a, 10, 1, "share_file_path" to "/missing.png")
        assertEquals(listOf(-20, -1, -1, -1, -1, -1), results.map { it[1] })
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun douyinShare() {
        install(DouYinOpenApi.DOUYIN_PACKAGE)
        val a = game()
        val paths = listOf("a", "b").mapTo(ArrayList()) { File(a.filesDir, it).path }
        val uris = listOf("a", "b").map { "content://${a.packageName}.lilith_file_provider/files/$it" }
        // Action 10 with target 5 shares images to contacts, using only the first URI. Action 13
        // with target 6 shares a video with every URI, to publish, and names DouYinEntryActivity
        // as the caller's entry.
        val sent = listOf(10 to 5, 13 to 6).map { (act, to) -> share(a, act, to, "share_arryimg" to paths); shadowOf(a).nextStartedActivity }
        assertEquals(listOf(DouYinOpenApi.ACTION_SHARE_TO_CONTACTS, "image", uris.take(1), false, DouYinOpenApi.ACTION_SHARE, "video", uris, true, DouYinEntryActivity::class.java.name),
            sent.flatMap { listOf(it.action, it.getStringExtra("media_type"), it.getStringArrayListExtra("media_paths"), it.getBooleanExtra("share_to_publish", false)) }
                + sent[1].getStringExtra("caller_local_entry"))
        assertEquals(listOf(true, true), results.map { it[0] })
        // A null callback is accepted, and the share is still started.
        sdk.share(a, 10, bundleOf("action_target" to 5, "share_arryimg" to paths), null) // the game need not listen
        assertEquals(DouYinOpenApi.ACTION_SHARE_TO_CONTACTS, shadowOf(a).nextStartedActivity.action)
        val resp = Intent().putExtra(DouYinOpenApi.EXTRA_TYPE, 4).putExtra(DouYinOpenApi.EXTRA_ERROR_CODE, -2).putExtra(DouYinOpenApi.EXTRA_ERROR_MSG, "cancel")
        // The entry activity finishes after an error response and logs its error code.
        assertTrue(Robolectric.buildActivity(DouYinEntryActivity::class.java, resp).setup().get().isFinishing)
        assertTrue(ShadowLog.getLogsForTag("BaseDouYinEntryActivity").single().msg.contains("errorCode: -2"))
    }

    @Test
    fun douyinShareFailures() {
        // Douyin is not installed here, and none of the three shares succeeds.
        val a = game()
        share(a, 10, 5, "share_arryimg" to arrayListOf(File(a.filesDir, "a.png").path))
        share(a, 13, 6)
        share(a, 11, 6, "share_arryimg" to arrayListOf("/a.png"))
        assertEquals(listOf(false, false, false), results.map { it[0] })
    }

    @Test
    fun miniProgram() {
        installWeChat()
        var args: List<String>? = null
        // The cursor records the selection arguments of WeChat's mini-program query, so the test
        // can read what was asked.
        shadowOf(app.contentResolver).setCursor(Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram"), object : BaseCursor() {
            override fun setQuery(uri: Uri?, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) { args = a?.toList() }
            override fun close() {}
        })
        val answers = mutableListOf<Pair<Int, String?>>()
        // Only the latest request's callback hears an answer, and only once, so this first request
        // and the extra answer below add nothing.
        sdk.startMiniProgram(MiniProReq("gh_0", "pages/a", "ext", null)) { _, data -> answers += -1 to data } // never answered
        for (state in listOf("trial", "developer", null)) {
            sdk.startMiniProgram(MiniProReq("gh_1", "pages/a", "ext", state)) { code, data -> answers += code to data }
            // The mini-program type is sent as 2 for trial, 1 for developer and 0 when no state is
            // given; the first argument is dropped before comparing.
            assertEquals(listOf("gh_1", "pages/a", if (state == null) "0" else if (state == "trial") "2" else "1", "ext"), args!!.drop(1))
            wechatAnswers(WXLaunchMiniProgram.Resp().apply { errCode = 0; extMsg = "back$state" })
        }
        wechatAnswers(WXLaunchMiniProgram.Resp().apply { extMsg = "again" })
        assertEquals(listOf(0 to "backtrial", 0 to "backdeveloper", 0 to "backnull"), answers)
    }
}
