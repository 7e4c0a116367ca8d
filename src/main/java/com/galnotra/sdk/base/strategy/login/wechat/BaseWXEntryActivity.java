/*
 * Relays WeChat's callbacks to the command bus. Both onCreate and onNewIntent hand the intent to
 * an IWXAPI made with the configured app id, and that API calls onResp with a response. Without an
 * app id no API is made, so the intent is not handled.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.observer.Observables;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat calls back into this activity after a login, share or mini program launch. Each response
 * goes to the observers as command 200 (WechatCallbackObserver), and then the activity closes.
 */
public class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because BaseActivity reads the flag there to install
        // the transparent view.
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        String wechatAppId = SDKConfig.INSTANCE.getConfigParams().getWechatAppId();
        if (!TextUtils.isEmpty(wechatAppId)) {
            mApi = WXAPIFactory.createWXAPI(this, wechatAppId);
            mApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when this activity is reused.
        setIntent(intent);
        if (mApi != null) {
            mApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp != null) {
            Observables.getInternal().notifyCmd(WechatCallbackObserver.CMD_WECHAT_RESP, resp);
        }
        // Finishes even for a null response, so the transparent activity does not stay after a
        // reply.
        finish();
    }
}
