/*
 * Drives a WeChat login. doPreLogin registers mWechatObserver on the bus and sends an auth
 * request; the observer turns the response into notifyPreLoginFinish, with the returned code added
 * to mLocalLoginInfo. The constructor also registers a lifecycle observer for the host activity's
 * class, which feeds picked images to the share helper and removes both observers when that
 * activity is destroyed. mApi and mShareHelper exist only with a host activity and a configured
 * app id.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Login and share through the WeChat app. The auth response comes back through WXEntryActivity
 * (mWechatObserver); its code is what the server logs in with. Shares go to WeChatShareHelper.
 */
public class WeChatLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "WeChatLoginStrategy";
    private IWXAPI mApi;
    private WeChatShareHelper mShareHelper;
    private ActionListener mActionListener;
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();

    private final WechatCallbackObserver mWechatObserver = new WechatCallbackObserver() {
        @Override
        protected void onSendAuthResp(SendAuth.Resp resp) {
            // Unregisters on the first auth response, so each doPreLogin hears one answer.
            SDKRuntime.getInstance().deleteObserver(this);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The code joins the info merged in by doPreLogin, so old user info and the code
                // travel together.
                mLocalLoginInfo.put("code", resp.code);
                notifyPreLoginFinish(true, 0, mLocalLoginInfo);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                // A user cancel reports -20 without logging; other errors also go to
                // LLog.reportThirdErrorLog with WeChat's code and text.
                notifyPreLoginFinish(false, -20, mLocalLoginInfo);
            } else {
                LLog.reportThirdErrorLog("login_wechat", String.valueOf(resp.errCode), resp.errStr);
                notifyPreLoginFinish(false, resp.errCode, mLocalLoginInfo);
            }
        }
    };

    protected WeChatLoginStrategy(Activity inActivity, LoginType type, PreLoginListener preLoginListener) {
        super(inActivity, type, preLoginListener);
        // An empty app id leaves the strategy without API, share helper and lifecycle observer.
        String appId = SDKRuntime.getInstance().getConfigParmsInfo().getWechatAppId();
        if (inActivity != null && !TextUtils.isEmpty(appId)) {
            mApi = WXAPIFactory.createWXAPI(inActivity, appId);
            mApi.registerApp(appId);
            mShareHelper = new WeChatShareHelper(LilithSDK.getInstance().getSDKContext(), mApi, this::getActivity);
            // The image picker's result (2001) comes back to the host activity's onActivityResult.
            this.mActivityLifeCycleObserver = new ActivityLifeCycleObserver(inActivity.getClass().getName()) {
                @Override
                protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == WeChatShareHelper.REQUEST_WECHAT_SHARE_PHOTO) {
                        // decode gives null on cancel or unreadable data; the helper gets that
                        // value and the listener stored by the last doAction.
                        mShareHelper.shareBitmapToWechat(decode(data), mActionListener);
                    }
                }

                @Override
                protected void onDestroy() {
                    // When the host activity dies, a login still waiting on WeChat stops
                    // listening, and this observer removes itself.
                    SDKRuntime.getInstance().deleteObserver(mWechatObserver);
                    SDKRuntime.getInstance().deleteObserver(this);
                }
            };
            // Priority 1 puts it ahead of the auth observer's 0 on the bus.
            SDKRuntime.getInstance().addObserver(this.mActivityLifeCycleObserver, 1);
        }
    }

    /** The picked image, or null when the picker was cancelled or the image cannot be read. */
    private Bitmap decode(Intent data) {
        Activity activity = getActivity();
        if (activity == null || data == null || data.getData() == null) {
            return null;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LLog.w(TAG, "decode picked image:", e);
            return null;
        }
    }

    @Override
    protected void doPreLogin(Map<String, String> oldUserInfo) {
        if (oldUserInfo != null) {
            // Old info is merged in, never cleared, so keys from earlier calls stay in
            // mLocalLoginInfo.
            mLocalLoginInfo.putAll(oldUserInfo);
        }
        if (mApi != null) {
            // Registered before sendReq so the response finds it listening.
            SDKRuntime.getInstance().addObserver(mWechatObserver, 0);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // sendReq returns false when the request cannot be passed to WeChat; the observer is
            // then removed again and the login fails at once with -1.
            if (!mApi.sendReq(req)) {
                SDKRuntime.getInstance().deleteObserver(mWechatObserver);
                notifyPreLoginFinish(false, -1, mLocalLoginInfo);
            }
        }
    }

    /**
     * Runs for every outcome, a failed sendReq included; when no app id was set, the lifecycle
     * observer is null and deleteObserver finds nothing to remove.
     */
    @Override
    protected void notifyPreLoginFinish(boolean success, int errCode, Map<String, String> userInfo) {
        // As with QQ, a strategy that logged in hears no more activity results (shares have their own).
        SDKRuntime.getInstance().deleteObserver(this.mActivityLifeCycleObserver);
        super.notifyPreLoginFinish(success, errCode, userInfo);
    }

    /** Share cmds 10 to 13 go to WeChatShareHelper, which reports -1 for any other cmd. */
    @Override
    public void doAction(int action, Bundle params, ActionListener listener) {
        // Kept for the image picker's result, which arrives later through onActivityResult.
        mActionListener = listener;
        // Without a share helper or params, the base class's failure result with code -1 is given.
        if (mShareHelper != null && params != null) {
            mShareHelper.share(action, params, listener);
        } else {
            super.doAction(action, params, listener);
        }
    }
}
