/*
 * Acts as the screen that receives WeChat's payment result. It shows a transparent view and builds
 * an IWXAPI from the configured WeChat app id. It passes the launch intent, and any later intent,
 * to this handler, which posts each non-null response as internal command 201 and then closes the
 * activity.
 */
package com.galnotra.sdk.base.strategy.pay.wechat;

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

public class BaseWXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        final String wechatAppId = SDKConfig.INSTANCE.getConfigParams().getWechatAppId();
        // With an empty app id, mApi stays null and no intent is ever handled, so onResp never
        // runs and nothing finishes the activity from here.
        if (!TextUtils.isEmpty(wechatAppId)) {
            mApi = WXAPIFactory.createWXAPI(this, wechatAppId);
            mApi.registerApp(wechatAppId);
        }
        if (mApi != null) {
            mApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mApi != null) {
            // The intent is replaced first so that getIntent returns the new one passed to
            // handleIntent.
            setIntent(intent);
            mApi.handleIntent(getIntent(), this);
        }
    }

    /**
     * Requests from WeChat are ignored; only responses matter here.
     */
    @Override
    public final void onReq(BaseReq req) {

    }

    @Override
    public final void onResp(BaseResp resp) {
        if (resp == null) {
            return;
        }
        // The result is posted before finish so observers get it while the activity still exists.
        notifyWechatCallback(resp);
        finish();
    }

    private void notifyWechatCallback(BaseResp resp) {
        // WechatPayCallbackObserver filters on command 201.
        Observables.getInternal().notifyCmd(201, resp);
    }
}
