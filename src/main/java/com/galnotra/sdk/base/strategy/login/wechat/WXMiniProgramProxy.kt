/*
 * Launches a WeChat mini program for a MiniProReq and reports the outcome through a
 * MiniProgramCallback. startMiniProgram stores the callback, registers an observer with the
 * internal observables and sends a WXLaunchMiniProgram request. When WeChat's mini program
 * response reaches the observer, the observer passes the code and extraData to the stored callback
 * and unregisters itself.
 */
package com.galnotra.sdk.base.strategy.login.wechat

import android.text.TextUtils
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.strategy.minipro.MiniProReq
import com.galnotra.sdk.base.strategy.minipro.MiniProgramBaseProxy
import com.galnotra.sdk.base.strategy.minipro.MiniProgramCallback
import com.galnotra.sdk.common.util.LLog
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 拉起微信小程序的代理类
 */
class WXMiniProgramProxy : MiniProgramBaseProxy {

    /**
     * This is replaced on every start, so a response that arrives after a second start reaches the
     * newer callback.
     */
    lateinit var mCallback: MiniProgramCallback

    override fun startMiniProgram(request: MiniProReq, callback: MiniProgramCallback) {
        mCallback = callback
        val wxAppId = SDKConfig.configParams.wechatAppId
        if (TextUtils.isEmpty(wxAppId)) {
            LLog.e("WXMiniProgramProxy", "wx app_id is null")
            // The call fails before the observer is registered, so nothing is left to unregister.
            callback.onResult(-1, null)
            return
        }
        Observables.getInternal().addObserver(mWechatObserver, 0)
        val wxApi = WXAPIFactory.createWXAPI(SDKConfig.context, wxAppId)
        val req = WXLaunchMiniProgram.Req()
        req.userName = request.id
        req.path = request.path
        req.extData = request.ext
        // Any state other than "developer" or "trial", including null, falls to the else branch.
        req.miniprogramType = when (request.state) {
            "developer" -> 1
            "trial" -> 2
            else -> 0 // 默认正式版
        }
        wxApi.sendReq(req)
    }

    private val mWechatObserver: WechatCallbackObserver = object : WechatCallbackObserver() {
        override fun onMiniProgramResp(code: Int, extraData: String?) {
            mCallback.onResult(code, extraData)
            Observables.getInternal().deleteObserver(this)
        }
    }
}
