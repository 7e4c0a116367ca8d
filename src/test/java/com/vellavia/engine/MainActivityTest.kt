package com.vellavia.engine

import android.Manifest.permission.*
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.webkit.PermissionRequest
import android.webkit.WebResourceRequest
import androidx.appcompat.app.AlertDialog
import apptest.AppTestBase
import com.bytedance.applog.AppLog
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.view.AuthPageActivity
import com.galnotra.sdk.base.downloader.DownloadManager
import com.galnotra.sdk.base.pupauth.PupAuthActivity
import com.tencent.bugly.crashreport.CrashReport
import com.unity3d.player.UnityPlayer
import com.vellavia.sdk.LiLithSDKUtils
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import sdkserver.SdkServer
import java.io.File
import java.time.Duration

class MainActivityTest : AppTestBase() {
    /**
     * Moves the main looper clock forward by ms and runs every task that falls due in that window,
     * and nothing beyond it.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Null when no dialog has been shown yet; the cast assumes the latest dialog is an
     * AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?
    private fun reInits() = ShadowLog.getLogsForTag("LilithSDKUtils").count { it.msg == "ReInit SDK task run." }
    /**
     * The error code picks the path: 500 leads to the dialog, while 30990002 in
     * silentRetryAndNoDialogOnceAgreed leads to a retry without one.
     */
    private fun failedLaunch(code: Int) = SdkServer.failNext("/init", code).let { launch() }

    @Test fun launchSetsUpAppAndActivity() {
        AppLog.CALLS.clear()
        val a = launch().get()
        assertEquals("BUGLY_IGNORE", app.getSharedPreferences("SharedPrefs", 0).getString("BuglyAppID", null))
        assertSame(a, UnityPlayer.currentActivity)
        // 131072 is 128 × 1024, so the download block size is expected to be 128 KiB.
        assertEquals(131072, DownloadManager.getInstance().config.maxBlockSize)
        assertTrue(AppLog.CALLS.any { it.startsWith("onCreate ") })
        assertTrue(gameMessages("OpenByUrl").isEmpty())
        idleUntil { MainActivity.getSaveInfo() }
        // single also requires exactly one /init request, so the launch must not send a second
        // one.
        assertTrue("locale=zh_CN" in SdkServer.REQUESTS.single { it.startsWith("/init?") })
    }

    @Test fun privacyRecordDecidesWhenOtherSdksStart() {
        // With no privacy record and a failed init, the dialog shows, and neither agreement nor
        // the record is set.
        val first = failedLaunch(500).get()
        idleUntil { dialog() != null }
        assertFalse(first.hasAgreePrivacy || MainActivity.getSaveInfo())
        // Writing "agree" to the old path alone is enough for the next launch to count as agreed
        // and to start the other SDKs, which is seen as one CheckSimulator message.
        File(MainActivity.getSavePrivacyOldPath()).writeText("agree")
        assertTrue(failedLaunch(500).get().hasAgreePrivacy)
        assertEquals(1, gameMessages("CheckSimulator").size)
    }

    @Test fun markerPathsAndAppRecord() {
        File(MainActivity.getSavePrivacyOldPath()).writeText("agree")
        assertTrue(MainActivity.getSaveInfo())
        // The expected results depend on order: after an old-path record, the first setSaveInfo
        // reports false and a repeat reports true.
        assertFalse(MainActivity.setSaveInfo("agree"))
        assertTrue(MainActivity.setSaveInfo("agree") && MainActivity.deleteSaveInfo())
        // deleteSaveInfo reports true only while a record exists, so a second delete reports
        // false.
        assertFalse(MainActivity.getSaveInfo() || MainActivity.deleteSaveInfo())
        // MyApplication's record keeps only the last value written, here "b" in sv.txt.
        assertFalse(MyApplication.setSaveInfo("a"))
        assertTrue(MyApplication.setSaveInfo("b"))
        assertEquals("b", File(AndroidUtils.getSaveOtherPath(), "sv.txt").readText())
    }

    @Test fun initFailureDialogRetriesAfter1350ms() {
        val a = failedLaunch(500).get()
        idleUntil { dialog()?.isShowing == true }
        dialog()!!.getButton(BUTTON_POSITIVE).performClick()
        // Clicking the button schedules the retry 1350 ms ahead: at 1349 ms nothing has run, and
        // one more millisecond runs it exactly once.
        idle(1349); assertEquals(0, reInits())
        idle(1); assertEquals(1, reInits())
        // The retried init is expected to succeed, which sets both agreement and the record.
        idleUntil { a.hasAgreePrivacy && MainActivity.getSaveInfo() }
    }

    @Test fun pauseCancelsRetryAndResumeSchedulesIt() {
        val c = failedLaunch(500)
        idleUntil { dialog() != null }
        dialog()!!.getButton(BUTTON_POSITIVE).performClick(); idle(0)
        // Pausing drops the pending retry, so even 5000 ms later none has run.
        c.pause(); idle(5000); assertEquals(0, reInits())
        // Resuming schedules the retry again with a 350 ms delay rather than 1350: at 349 ms none,
        // at 350 ms one.
        c.resume(); idle(349); assertEquals(0, reInits())
        idle(1); assertEquals(1, reInits())
        idleUntil { MainActivity.getSaveInfo() }
    }

    @Test fun silentRetryAndNoDialogOnceAgreed() {
        val a = failedLaunch(30990002).get()
        // This code sets needReInitSDK without showing a dialog, and the retry 1350 ms later is
        // expected to write the record.
        idleUntil { a.needReInitSDK }
        idle(1350); idleUntil { MainActivity.getSaveInfo() }
        failedLaunch(500)
        // Three requests: the silent failure, its retry, and this launch's failed init.
        idleUntil { SdkServer.REQUESTS.size == 3 }
        // The real sleep gives work off the main thread time to post back before idle(0) drains
        // the looper; once agreed, a failure shows no dialog.
        Thread.sleep(500); idle(0)
        assertNull(dialog())
    }

    @Test fun initOtherSdkRunsOnceAndObserverLivesWithActivity() {
        AppLog.CALLS.clear(); MainActivity.setSaveInfo("agree")
        val c = launch(); val a = c.get()
        // Waits for the second "setSaveInfo agree" log line, which shows the launch has handled
        // the agreed record.
        idleUntil { ShadowLog.getLogsForTag("MainActivity").count { it.msg == "setSaveInfo agree" } == 2 }
        assertEquals(1, gameMessages("CheckSimulator").size)
        assertTrue(a.TapTapInitialize)
        // Two "start " events are expected in AppLog, together with one CheckSimulator message,
        // which shows the other SDKs started once.
        assertEquals(2, AppLog.CALLS.count { it.startsWith("start ") })
        LiLithSDKUtils.SDKUILess().startBindAccount(a)
        c.pause().stop().destroy()
        LiLithSDKUtils.SDKUILess().startBindAccount(a)
        // Only the bind made before destroy reaches the game, so the result observer must end with
        // the activity.
        assertEquals(1, gameMessages("SDK_BindFinish").size)
    }

    @Test fun buglyFollowsConfiguredId() {
        MainActivity.setSaveInfo("agree")
        fun start(id: String): List<String> {
            ShadowLog.clear()
            // commit writes the preference before it returns, so the launch that follows reads the
            // new id.
            app.getSharedPreferences("SharedPrefs", 0).edit().putString("BuglyAppID", id).commit()
            launch()
            return ShadowLog.getLogsForTag("CrashReport").map { it.msg }
        }
        // BUGLY_IGNORE keeps CrashReport from logging at all, while an empty id is expected to log
        // a fallback mentioning BUGLY_APPID.
        assertEquals(listOf<String>(), start("BUGLY_IGNORE"))
        assertTrue(start("").any { "BUGLY_APPID" in it })
        start("bugly-test-id")
        assertEquals("bugly-test-id", CrashReport.getAppID())
    }

    @Test fun whiteListSubstringRules() {
        val a = launch().get()
        assertTrue(a.IsInWhiteList("com.tencent.mm.X") && a.IsInWhiteList("x.com.vellavia.engine.MainActivity2"))
        // Matching is by an entry contained in the name: "com.tencent" is shorter than the entry
        // that "com.tencent.mm.X" matches, so it fails, and null never matches.
        assertFalse(a.IsInWhiteList("com.tencent") || a.IsInWhiteList(null))
        a.AddWhiteActivity("tencent.")
        // "tencent." is not contained in "com.tencent", so removing that string leaves
        // "com.tencent.X" still matching.
        a.RemoveWhiteActivity("com.tencent")
        assertTrue(a.IsInWhiteList("com.tencent.X"))
        a.RemoveWhiteActivity("com.tencent.")
        // After removing "com.tencent.", nothing matches "com.tencent.X" any more, not even the
        // added "tencent.".
        assertFalse(a.IsInWhiteList("com.tencent.X"))
        a.AddWhiteActivity("my.Page")
        // Because matching is by substring, an inner or anonymous class such as my.Page$1 matches
        // its outer class's entry.
        assertTrue(a.IsInWhiteList("my.Page$1"))
    }

    @Test fun permissionResultsWithMatchingCodeReachGame() {
        val a = launch().get()
        // Only one CAMERA message is expected here, although CAMERA is listed twice and only two
        // results are given.
        a.onRequestPermissionsResult(1001, arrayOf(CAMERA, RECORD_AUDIO, CAMERA), intArrayOf(0, 0))
        a.onRequestPermissionsResult(1003, arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), intArrayOf(-1, 0))
        idleUntil { gameMessages("Permission_onRequestPermissionResult").size == 3 }
        // A result of 0 (granted) is reported as 1 and -1 (denied) as 0, in the order requested;
        // the 1003 pair gives "0" then "1".
        assertEquals(listOf("$CAMERA 1", "$READ_EXTERNAL_STORAGE 0", "$WRITE_EXTERNAL_STORAGE 1"),
            gameMessages("Permission_onRequestPermissionResult").map { it["type"].toString() + " " + it["result"] })
    }

    @Test fun deepLinkReachesGame() {
        // The URL from the launch intent and from onNewIntent each reach the game, in that order.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("solvobexrok://open?id=7"))).newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("solvobexrok://open?id=8")))
        assertEquals(listOf("solvobexrok://open?id=7", "solvobexrok://open?id=8"), gameMessages("OpenByUrl").map { it["url"] })
    }

    @Test fun pupAuthNoticeStartsActivityOnceWithUser() {
        val c = launch(); val a = c.get()
        OneKeyLoginManager.getInstance().reset()
        LiLithSDKUtils.SDKUILess().startLogin(a)
        // Builds the one-key login page from the intent the login call started, so that its
        // checkbox and button can be driven.
        val page = Robolectric.buildActivity(AuthPageActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        page.privacyCheckBox.isChecked = true
        page.loginButton.performClick()
        idleUntil { LiLithSDKUtils.SDKUILess().queryCurrentUser() != null }
        // The first resume after the user exists starts PupAuthActivity.
        c.pause().resume()
        assertEquals(PupAuthActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        c.pause().resume()
        // A second resume starts nothing, so the notice is shown only once.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test fun webglOverlay() {
        val a = launch().get()
        a.InitLgimWebgl(); idle(0)
        val web = LGIM_WebglDisplayView.mWebView
        val player = web.parent as UnityPlayer
        val load = shadowOf(web).lastLoadDataWithBaseURL
        val origin = "https://appassets.androidplatform.net"
        assertEquals("$origin/assets/", load.baseUrl)
        // The page is served from the app-assets origin, and file-URL access stays off.
        assertFalse(web.settings.allowUniversalAccessFromFileURLs || web.settings.allowFileAccessFromFileURLs)
        assertEquals(a.assets.open("index.html").reader().readText(), load.data)
        // touchCount counts touches passed on to the UnityPlayer that holds the WebView.
        fun touch(x: Float) = web.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, x, 9f, 0)).let { player.touchCount }
        // Before the page reports active, a touch at x = 9 is passed on.
        assertEquals(1, touch(9f))
        val page = shadowOf(web).getJavascriptInterface("WebglCallbacks") as WebglCallbacks
        page.SetActived(true); page.SendMessageToGame("{\"MSG_ID\":\"W\"}")
        assertEquals(1, gameMessages("W").size)
        // Once active, a touch at x = 9 stays with the page (count still 1), while one at x = 1100
        // is passed on (count 2).
        assertEquals(1, touch(9f)); assertEquals(2, touch(1100f))
        LGIM_WebglDisplayView.mActivedWebView = false
        val got = mutableListOf<Any>()
        fun ask(o: String) = shadowOf(web).webChromeClient.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(o)
            override fun getResources() = arrayOf("r")
            override fun grant(r: Array<String>) { got.add(r.toList()) }
            override fun deny() { got.add("no") }
        })
        ask("$origin/"); ask("file:///x/")
        // A request from the asset origin is granted its own resources; one from a file URL is
        // denied.
        assertEquals(listOf(listOf("r"), "no"), got)
        LGIM_WebglDisplayView.SendMessageToLgim("On'Msg", "a\\b'\n\r"); idle(0)
        // The quote, backslash, LF and CR are escaped for a single-quoted JS string, so On'Msg
        // becomes On\'Msg.
        assertEquals("""myUnityInstance.SendMessage('Canvas_Lim', 'On\'Msg', 'a\\b\'\n\r');""", shadowOf(web).lastEvaluatedJavascript)
        val doc = AndroidUtils.GetDocPath()
        // Once all four webgl.* files are in the documents folder, the next InitLgimWebgl loads
        // from /docs/ instead of /assets/.
        for (f in listOf("data", "wasm", "framework.js", "loader.js")) File(doc, "webgl.$f").writeText(f)
        a.InitLgimWebgl(); idle(0)
        val web2 = LGIM_WebglDisplayView.mWebView
        assertEquals("$origin/docs/", shadowOf(web2).lastLoadDataWithBaseURL.baseUrl)
        fun served(path: String) = shadowOf(web2).webViewClient.shouldInterceptRequest(web2, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(origin + path)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })?.data?.reader()?.readText()
        // The request handler serves /docs/ paths from the documents folder and /assets/ paths
        // from the APK's assets.
        assertEquals(listOf("wasm", load.data), listOf(served("/docs/webgl.wasm"), served("/assets/index.html")))
    }

    @Test fun localPushFlagAndHide() {
        val c = launch()
        val nm = app.getSystemService(NotificationManager::class.java)
        fun post() = nm.notify(1, Notification.Builder(app, "c").build())
        assertTrue(LocalPushNotify.m_onfront)
        // Stopping clears the foreground flag and removes the posted notification.
        post(); c.pause().stop()
        assertFalse(LocalPushNotify.m_onfront); assertEquals(0, shadowOf(nm).size())
        c.start(); assertTrue(LocalPushNotify.m_onfront)
        // Destroy clears the flag and the notifications as well.
        post(); c.destroy()
        assertFalse(LocalPushNotify.m_onfront); assertEquals(0, shadowOf(nm).size())
    }
}
