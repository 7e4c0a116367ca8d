/*
 * Robolectric tests for the pay flows reached through SDKUILess: Alipay orders, agreement and
 * contract signing, WeChat pay, and the pay-type chooser. Most tests first log in through the
 * one-key page, then start a pay and read the SDK_PayFinish message the game gets, formatted as
 * "success code". The order each pay sends for signing is checked in the last /pay/sign request
 * the test server recorded. PayTask, OpenAuthTask, TurboAgent and AppLog are driven by answers
 * queued on them and checked through the calls they record. Two tests reach into strategy
 * internals by reflection to feed sign results directly.
 */
package com.galnotra.sdk.base.strategy.pay

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import apptest.AppTestBase
import com.alipay.sdk.app.OpenAuthTask
import com.alipay.sdk.app.PayTask
import com.bytedance.applog.AppLog
import com.chuanglan.shanyan_sdk.view.AuthPageActivity
import com.galnotra.sdk.base.http.SDKRequest
import com.galnotra.sdk.base.strategy.pay.ali.PayResult
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.payment.helper.PaySignRequestHelper
import com.kwai.monitor.log.TurboAgent
import com.solvobex.rok.offical.cn.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import com.vellavia.engine.MainActivity
import com.vellavia.sdk.LiLithSDKUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sdkserver.SdkServer

class PayTest : AppTestBase() {
    /**
     * A getter, so every use calls SDKUILess() again instead of keeping one instance.
     */
    private val sdk get() = LiLithSDKUtils.SDKUILess()
    private lateinit var act: MainActivity

    private fun login() {
        act = launch().get()
        sdk.startLogin(act)
        // The auth page is built from the intent the login started, and its box is ticked directly
        // before login is clicked. Idling until SDK_LoginFinish leaves a logged-in user for the
        // pay calls that follow.
        val page = Robolectric.buildActivity(AuthPageActivity::class.java, shadowOf(act).nextStartedActivity).setup().get()
        page.privacyCheckBox.isChecked = true
        page.loginButton.performClick()
        idleUntil { gameMessages("SDK_LoginFinish").isNotEmpty() }
    }

    private fun pays() = gameMessages("SDK_PayFinish")

    /** Runs a pay call; gives "success code" as the game heard it. */
    private fun pay(start: () -> Unit): String {
        // Counts the earlier pay messages so the wait ends on a new one, not on one left by an
        // earlier pay in the same test.
        val n = pays().size
        start()
        idleUntil { pays().size > n }
        // For example, a message with success false and code -40 gives "false -40".
        return pays().last().let { "${it["success"]} ${it["code"]}" }
    }

    /**
     * Uses pay type 3 with product p1 and subject Gem by default, at price 700.
     */
    private fun ali(price: String = "700", type: Int = 3) = pay { sdk.startPay(act, type, "p1", "Gem", price) }

    /**
     * The string form of the last /pay/sign request. Checks look in it for "key=value," or
     * "key=value}" so that one value is not matched as the prefix of a longer one.
     */
    private fun signed() = SdkServer.REQUESTS.last { it.startsWith("/pay/sign") }

    /**
     * Queues the map the next PayTask returns. Without a code, result is empty. Otherwise result
     * is JSON holding the trade response code and the sign.
     */
    private fun aliAnswer(status: String, code: String? = null, sign: String = "") = PayTask.setNextResult(mapOf("resultStatus" to status,
        "result" to if (code == null) "" else """{"alipay_trade_app_pay_response":{"code":"$code"},"sign":"$sign"}"""))

    private fun strategy(type: PayType, listener: BasePayStrategy.PayListener? = null) =
        Class.forName(type.strategyClassName).declaredConstructors.first().let { c ->
            c.isAccessible = true
            val args = listOf(sdk.sdkContext, act, type, listener)
            // Uses the first declared constructor. takeLast gives it the last parameterCount of
            // (sdkContext, activity, type, listener), so a three-parameter constructor gets
            // activity, type and listener.
            c.newInstance(*args.takeLast(c.parameterCount).toTypedArray()) as BasePayStrategy
        }

    @Test
    fun payWithoutUserFails() {
        act = launch().get()
        // Without a login there is no user, and the pay ends at once with false and 10000401.
        assertEquals("false 10000401", ali())
    }

    @Test
    fun alipayOverloadsSendOrderToServer() {
        login()
        // This overload takes a server id and two extras: s9, p1, Gem, price 6, e and x. The
        // signed order must carry every field listed below.
        assertEquals("false -40", pay { sdk.startPay(act, 3, "s9", "p1", "Gem", "6", "e", "x") })
        val s = signed()
        listOf("server_id=s9", "product_id=p1", "subject=Gem", "body=Gem", "total_fee=6", "unit_price=6", "open_goods_id=p1",
            "call_pay_type=3", "is_agreement_sign=1", "ext_info=e", "extension_info=x", "trade_type=APP", "currency=CNY", "env_id=1")
            .forEach { assertTrue("$it in $s", s.contains("$it,") || s.contains("$it}")) }
        pay { sdk.startPay(act, 3, "p2", "Gem", "6", "e2") }
        // The overload with one extra fills ext_info and sends extension_info empty.
        assertTrue(signed().contains("ext_info=e2, extension_info=,"))
        pay { sdk.startPay(act, 3, "p3", "Gem", "6", "e3", "x3") }
        // Without a server id argument, server_id is sent empty.
        assertTrue(signed().contains("ext_info=e3, extension_info=x3,") && signed().contains("server_id=,"))
        ali()
        // The default ali() price reaches the order PayTask got as total_fee "700".
        assertTrue(signed().contains("product_id=p1,") && PayTask.getLastOrderInfo().contains("total_fee=\"700\""))
    }

    @Test
    fun alipayApplyTypes() {
        login()
        ali("6")
        // The first price-6 pay shows this toast and still reaches PayTask, with subject Gem in
        // its order info.
        assertEquals("免密支付签约失败，已为您转为普通支付", ShadowToast.getTextOfLatestToast())
        assertTrue(PayTask.getLastOrderInfo().contains("subject=\"Gem\""))
        val u = sdk.queryCurrentUser()
        var done = false
        // Certifies the current user through SDKRequest and waits for the callback before paying
        // again.
        SDKRequest.post("/cert", mapOf("app_uid" to "${u.appUid}", "app_token" to u.appToken, "name" to "张三", "id_no" to "11010519491231002X")) { _, _, _ -> done = true }
        idleUntil { done }
        aliAnswer("9000", "10000", "s")
        // With answer 9000, code 10000 and a sign, the pay succeeds. It is then reported to
        // TurboAgent as onPay 6.0 and to AppLog as a purchase of p1 that carries neither app_token
        // nor call_id.
        assertEquals("true 0", ali("6"))
        assertEquals("onPay 6.0", TurboAgent.CALLS.last { it.startsWith("onPay") })
        assertTrue(AppLog.CALLS.last { it.startsWith("purchase") }.let { "product_id=p1" in it && "app_token" !in it && "call_id" !in it })
        assertEquals("false -40", ali("6")) // agreement_sign again: Alipay answers unpaid
        // Marks this uid as having an agreement on the test server before the last pay.
        SdkServer.setAgreement(u.appUid)
        assertEquals("true 0", ali("6")) // agreement_pay_already: paid without PayTask
    }

    @Test
    fun alipayResultCodes() {
        login()
        // Each entry is (status, code, sign) for aliAnswer, then the string the game hears. For
        // example, 9000 with code 10000 but no sign gives false 10000, and status 6002 alone gives
        // false -2.
        for ((answer, heard) in listOf(listOf("9000", "10000", "s") to "true 0", listOf("9000", "10000") to "false 10000",
            listOf("9000", "40004", "s") to "false 40004", listOf("6001") to "false -40", listOf("5000") to "false 5000",
            listOf("6002") to "false -2", listOf("8000") to "false -42", listOf("4000") to "false -41", listOf("6004") to "false 6004")) {
            aliAnswer(answer[0], answer.getOrNull(1), answer.getOrElse(2) { "" })
            assertEquals(heard, ali())
        }
        // The latest toast names -41, the code the 4000 answer is heard as.
        assertEquals("支付失败，错误码：-41", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun alipaySignContract() {
        login()
        val heard = mutableListOf<Int>()
        val l = object : BasePayStrategy.SignContractListener {
            override fun onSignContractSuccess() { heard += 0 }
            override fun onSignContractFailed(errCode: Int) { heard += errCode }
        }
        fun resp(code: Int) = Bundle().apply { putString("alipay_user_agreement_page_sign_response", """{"code":"$code"}""") }
        // This first call has no queued OpenAuthTask result and is heard as 6001. Each later call
        // queues a result code and a response bundle before it starts.
        sdk.startSignContract(act, "p=1", l)
        OpenAuthTask.setNextResult(9000, resp(10000)); sdk.startSignContract(act, "p=1", l)
        OpenAuthTask.setNextResult(9000, resp(20000)); sdk.startSignContract(act, "p=1", l)
        OpenAuthTask.setNextResult(4001, null); sdk.startSignContract(act, "p=1", l)
        idleUntil { heard.size == 4 }
        // Listener calls arrive in start order: success as 0, then the response code 20000 and the
        // result code 4001 passed on unchanged.
        assertEquals(listOf(6001, 0, 20000, 4001), heard)
        // The signing parameters reach OpenAuthTask unchanged, under sign_params.
        assertEquals("p=1", OpenAuthTask.getLastParams()["sign_params"])
    }

    @Test
    fun wechatPayNeedsWechat() {
        login()
        // With no WeChat package installed, the pay ends with false -45. The test then idles until
        // the install toast appears.
        assertEquals("false -45", pay { sdk.startPay(act, 1, "p1", "Gem", "6") })
        idleUntil { ShadowToast.getTextOfLatestToast() == "未安装微信，请安装微信后重试" }
    }

    @Test
    fun wechatPayThroughWechat() {
        login()
        // The fake WeChat package below is signed with the value of WXApiImplComm's private
        // WX_APP_SIGNATURE field, and it names a pay entry class in its meta-data.
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature(sig))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm"; metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI") } } })
        // Each entry pairs the reply's errCode with what the game hears. The last reply has
        // errCode 0 but is heard as false 10032010, because its prepayId is altered.
        for ((err, heard) in listOf(0 to "true 0", -2 to "false -40", -1 to "false -1", 0 to "false 10032010")) {
            assertEquals(heard, pay {
                sdk.startPay(act, 1, "p1", "Gem", "6")
                idleUntil { shadowOf(app).peekNextStartedActivity() != null }
                val req = shadowOf(app).nextStartedActivity
                assertEquals("com.tencent.mm", req.component!!.packageName)
                // The reply echoes the prepay id from the request intent. Appending x when the
                // expected code ends in 10 makes the two ids differ.
                val resp = PayResp().apply { errCode = err; prepayId = req.getStringExtra("_wxapi_payreq_prepayid") + if (heard.endsWith("10")) "x" else "" }
                // Sends the reply to this app's WXPayEntryActivity. The intent that send starts is
                // then built into that activity.
                MMessageActV2.send(app, MMessageActV2.Args().apply {
                    targetPkgName = app.packageName; targetClassName = WXPayEntryActivity::class.java.name; content = "pay"
                    bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
                })
                Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            })
        }
        // The WeChat orders were signed with call_pay_type 1.
        assertTrue(signed().contains("call_pay_type=1"))
    }

    @Test
    fun chooserPaysWithChosen() {
        login()
        assertEquals("false -40", pay {
            sdk.startPay(act, 0, "p1", "Gem", "6")
            // Pay type 0 opens a chooser dialog whose custom view holds a two-option RadioGroup.
            // Picking the second option and confirming pays with type 3, as the signed order
            // shows.
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val group = dialog.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as RadioGroup
            assertEquals(2, group.childCount)
            (group.getChildAt(1) as RadioButton).isChecked = true
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        })
        assertTrue(signed().contains("call_pay_type=3"))
    }

    @Test
    fun wechatSignedFieldsAndPayValidity() {
        login()
        val codes = mutableListOf<Int>()
        // The listener records each failure code the strategy reports.
        val wx = strategy(PayType.TYPE_WECHAT) { _, code, _, _ -> codes += code }
        // The sign callback is taken from the strategy by reflection, so pay_params can be fed to
        // it without a server.
        val cb = wx.javaClass.getDeclaredField("mPaySignCallback").apply { isAccessible = true }.get(wx) as PaySignRequestHelper.Callback
        val fields = listOf("partnerId", "prepayId", "package", "nonceStr", "timeStamp", "sign")
        // Each call leaves out one of the six fields, and the codes follow field order. For
        // example, a missing partnerId gives 10032001 and a missing sign gives 10032006.
        for (f in fields) cb.onSuccess(PaySignRequestHelper.PaySignResult(JSONObject().put("pay_params", JSONObject(fields.minus(f).associateWith { "v" }).toString())))
        cb.onSuccess(PaySignRequestHelper.PaySignResult(JSONObject().put("pay_params", "{}")))
        // An empty pay_params lacks all six fields yet adds only one code, 10032001.
        assertEquals((10032001..10032006).toList() + 10032001, codes) // all missing: the pay ends once
        // The WeChat strategy accepts the WeChat, Alipay and Alipay contract types, but not
        // TYPE_ALI_AD.
        assertEquals(listOf(true, true, true, false), listOf(PayType.TYPE_WECHAT, PayType.TYPE_ALI, PayType.TYPE_ALI_SIGN_CONTRACT, PayType.TYPE_ALI_AD).map { wx.isPayValid(it) })
    }

    @Test
    fun agreementThresholdAndAdPrefix() {
        login()
        // is_agreement_sign=1 is sent for 648 with type 3, but not for 648.01 or for type 101. The
        // price limit therefore lies between 648 and 648.01.
        for ((price, type, sign) in listOf(Triple("648", 3, true), Triple("648.01", 3, false), Triple("6", 101, false))) {
            ali(price, type)
            assertEquals(sign, signed().contains("is_agreement_sign=1"))
        }
        // For type 101, the body gets the prefix ali_, pay_type is sent as 3, and call_pay_type
        // stays 101.
        assertTrue(signed().contains("body=ali_Gem,") && signed().contains("pay_type=3,") && signed().contains("call_pay_type=101,"))
    }

    @Test
    fun payResultParsing() {
        // code is read from alipay_trade_app_pay_response inside the result JSON, and sign from
        // that JSON's top level.
        val r = PayResult(mapOf("resultStatus" to "9000", "memo" to "m", "result" to """{"alipay_trade_app_pay_response":{"code":"10000"},"sign":"s"}"""))
        assertEquals(listOf("9000", "m", "10000", "s"), listOf(r.resultStatus, r.memo, r.code, r.sign))
        val bad = PayResult(mapOf("resultStatus" to "4000", "result" to "{\"sign\":\"s\"}"))
        // Without the trade response, code is null, and sign is null too even though the result
        // holds one.
        assertEquals(listOf(null, null), listOf(bad.code, bad.sign))
        // A null map leaves the fields null instead of throwing.
        assertEquals(null, PayResult(null).resultStatus)
    }
}
