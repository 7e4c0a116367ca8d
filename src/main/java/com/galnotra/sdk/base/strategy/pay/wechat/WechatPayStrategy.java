/*
 * Runs a WeChat in-app payment in three stages. doPay builds the order parameters, checks that
 * WeChat is installed, and asks the server to sign the order. mPaySignCallback copies six required
 * fields from the signed reply into a PayReq, registers mWechatObserver, and sends the request to
 * WeChat. The entry activity's command 201 reaches mWechatObserver, which matches the prepayId,
 * maps the error code, and unregisters itself. Every outcome goes through notifyPayFinish with
 * mLocalPayInfo, the shared copy of the order parameters.
 */
package com.galnotra.sdk.base.strategy.pay.wechat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.domestic.strategy.pay.BaseDomesticPayStrategy;
import com.galnotra.sdk.payment.helper.PaySignRequestHelper;
import com.galnotra.sdk.plugin_pay.pay_wechat.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class WechatPayStrategy extends BaseDomesticPayStrategy {

    private static final String TAG = "WechatPayStrategy";

    /**
     * Stays null when the activity was null or no app id is configured; doPay then fails with
     * 10032000.
     */
    private IWXAPI mApi;
    private String mWechatAppId;
    /**
     * Holds the request last built; its prepayId is the key used to accept WeChat's response.
     */
    private PayReq mPayReq;
    private final Map<String, String> mLocalPayInfo = new HashMap<>();

    /**
     * Handles the server's signing reply and turns it into a request to the WeChat app.
     */
    private final PaySignRequestHelper.Callback mPaySignCallback = new PaySignRequestHelper.Callback() {
        @Override
        public void onSuccess(PaySignRequestHelper.PaySignResult paySignResult) {
            JSONObject result = paySignResult.getData();
            // A missing data object, or an API that was never created, ends with 10032008.
            if (result != null && mApi != null) {
                    mPayReq = new PayReq();
                    mPayReq.appId = mWechatAppId;
                try {
                    // pay_params is itself a JSON string, so it is parsed a second time. If the
                    // key is missing or the JSON is malformed, getString or the parser throws and
                    // the catch below reports 10032007.
                    String signParams = result.getString("pay_params");
                    JSONObject paramsResult = new JSONObject(signParams);
                    // Fields are checked in order, and the first missing one ends the payment with
                    // its own code. For example, a reply with everything but nonceStr ends with
                    // 10032004, and no request is sent.
                    if (paramsResult.has("partnerId")){
                        mPayReq.partnerId = paramsResult.getString("partnerId");
                    }else {
                        notifyPayFinish(false, 10032001, mLocalPayInfo);
                        return;
                    }

                    if (paramsResult.has("prepayId")) {
                        mPayReq.prepayId = paramsResult.getString("prepayId");
                    }else {
                        notifyPayFinish(false, 10032002, mLocalPayInfo);
                        return;
                    }
                    if (paramsResult.has("package")) {
                        mPayReq.packageValue = paramsResult.getString("package");
                    }else {
                        notifyPayFinish(false, 10032003, mLocalPayInfo);
                        return;
                    }
                    if (paramsResult.has("nonceStr")) {
                        mPayReq.nonceStr = paramsResult.getString("nonceStr");
                    }else {
                        notifyPayFinish(false, 10032004, mLocalPayInfo);
                        return;
                    }
                    if (paramsResult.has("timeStamp")) {
                        mPayReq.timeStamp = paramsResult.getString("timeStamp");
                    }else {
                        notifyPayFinish(false, 10032005, mLocalPayInfo);
                        return;
                    }
                    if (paramsResult.has("sign")) {
                        mPayReq.sign = paramsResult.getString("sign");
                    }else {
                        notifyPayFinish(false, 10032006, mLocalPayInfo);
                        return;
                    }
                    // The observer is registered only after all six fields are present, just
                    // before the request goes out, so only a request that was actually sent gets a
                    // listener.
                    Observables.getInternal().addObserver(mWechatObserver, 0);
                    mApi.sendReq(mPayReq);
                } catch (Exception e) {
                    LLog.w(TAG, "e:", e);
                    notifyPayFinish(false, 10032007, mLocalPayInfo);
                }
            } else {
                notifyPayFinish(false, 10032008, mLocalPayInfo);
            }
        }

        @Override
        public void onFail(int responseCode, String msg) {
            // The server's response code is passed through unchanged.
            notifyPayFinish(false, responseCode, mLocalPayInfo);
        }
    };

    private final WechatPayCallbackObserver mWechatObserver = new WechatPayCallbackObserver() {
        @Override
        protected void onPayResp(PayResp resp) {
            // A response with no request on record ends with 10032009.
            if (mPayReq ==null){
                notifyPayFinish(false, 10032009, mLocalPayInfo);
                return;
            }
            // Only a response whose prepayId equals the one sent is mapped. Any other response
            // ends with 10032010 and is reported as a third-party error.
            if (resp!=null&&mPayReq.prepayId.equals(resp.prepayId)) {
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_USER_CANCEL: {
                        // Cancel is mapped to -40, which notifyPayFinish traces as a user cancel
                        // without a toast.
                        notifyPayFinish(false, -40, mLocalPayInfo);
                        break;
                    }
                    case BaseResp.ErrCode.ERR_OK: {
                        notifyPayFinish(true, 0, mLocalPayInfo);
                        break;
                    }
                    default: {
                        if (mType != null) {
                            LLog.re(mType.name(),
                                    "Pay failed, errCode = " + resp.errCode + ", errMsg = " + resp.errStr);
                        }
                        LLog.reportThirdErrorLog("pay_wechat",String.valueOf(resp.errCode), resp.errStr);
                        // Any other WeChat code is logged, reported, and passed on as is.
                        notifyPayFinish(false, resp.errCode, mLocalPayInfo);
                        break;
                    }
                }
            } else {
                notifyPayFinish(false, 10032010, mLocalPayInfo);
                LLog.reportThirdErrorLog("pay_wechat",String.valueOf(10032010), "");
            }
            // The observer is removed once a response has been mapped or rejected, so a later
            // command 201 is not handled again.
            Observables.getInternal().deleteObserver(mWechatObserver);
        }
    };



    private ActivityLifeCycleObserver mActivityLifeCycleObserver;

    /**
     * WeChat setup and lifecycle tracking happen only when an activity is given; otherwise mApi
     * stays null.
     */
    protected WechatPayStrategy(SDKContext sdkContext, Activity activity, PayType type, BasePayStrategy.PayListener payListener) {
        super(sdkContext, activity, type, payListener);
        if (activity != null) {
            mWechatAppId = SDKConfig.INSTANCE.getConfigParams().getWechatAppId();
            if (!TextUtils.isEmpty(mWechatAppId)) {
                mApi = WXAPIFactory.createWXAPI(activity, mWechatAppId);
                mApi.registerApp(mWechatAppId);
            }

            // Tied to the activity's class name; when that activity is destroyed, both observers
            // are removed so no pending payment listener outlives it.
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {
                @Override
                protected void onDestroy() {
                    Observables.getInternal().deleteObserver(mWechatObserver);
                    Observables.getInternal().deleteObserver(mActivityLifeCycleObserver);
                }
            };
            Observables.getInternal().addObserver(mActivityLifeCycleObserver, 1);
        }
    }

    @Override
    protected View getPayButton() {
        // Returns null when the activity is gone.
        Activity activity = getActivity();
        if (activity != null) {
            RadioButton button = new RadioButton(activity);
            button.setId(R.id.lilith_sdk_domestic_radio_pay_wechat);
            button.setButtonDrawable(R.drawable.lilith_sdk_domestic_wechat_pay);
            button.setText("");
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return button;
        }
        return null;
    }

    @Override
    protected void doPay(Map<String, String> cpPayInfo, Map<String, String> channelInfo, Map<String, String> extras) {
        // Parameters from cpPayInfo go in first; keys set below overwrite any with the same name.
        Map<String, String> params = new LinkedHashMap<>();
        if (cpPayInfo != null) {
            params.putAll(cpPayInfo);
        }
        if (extras!=null){
            // pay_value fills both total_fee and unit_price. Keys missing from extras are stored
            // with null values.
            params.put("body", extras.get("pay_desc"));
            params.put("total_fee", extras.get("pay_value"));
            params.put("subject", extras.get("pay_name"));
            params.put("unit_price",extras.get("pay_value"));

            params.put("call_id",extras.get("call_id"));
            params.put("call_pay_type",extras.get("call_pay_type"));
        }

        // The environment id is added whether or not extras were given.
        params.put("env_id", SDKConfig.INSTANCE.getEnvId());

        // channelInfo must not be null; only notify_area is read from it.
        if (channelInfo.containsKey("notify_area")) {
            params.put("notify_area", channelInfo.get("notify_area"));
        }
        
        // Trade type and currency are fixed for every order from this strategy.
        params.put("trade_type","APP");
        params.put("currency","CNY");
        // The parameters are copied before any check, so failure notifications below still carry
        // the order details.
        mLocalPayInfo.putAll(params);

        if (mApi != null && mSDKContext != null) {
            // A missing WeChat app ends with -45, which shows the not-installed toast.
            if (!mApi.isWXAppInstalled()) {
                notifyPayFinish(false, -45, mLocalPayInfo);
                return;
            }
            PaySignRequestHelper helper = new PaySignRequestHelper(mSDKContext);
            // The result comes back through mPaySignCallback; no extra data is passed.
            helper.sendPaySignRequest(params, null, mPaySignCallback);
        } else {
            // Reached when WeChat setup did not happen or there is no SDK context.
            notifyPayFinish(false, 10032000, mLocalPayInfo);
        }
    }

    @Override
    protected void notifyPayFinish(final boolean success, final int errCode, final Map<String, String> payInfo) {
        // The UI feedback is queued on the main looper, so the super call below reports the result
        // first whenever this method runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // A success shows no toast, and neither does a failure once the activity is gone.
                if (activity != null && !success) {
                    String name = activity.getString(R.string.lilith_sdk_domestic_wechat_pay_name);
                    LLog.re(TAG, "wechat pay failed, errCode = " + errCode);
                    switch (errCode) {
                        case -45: {
                            // The payment name fills both placeholders in the not-installed
                            // message.
                            CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay_not_installed, name, name), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case -1:
                        case -41:
                        case -42: {
                            // The numeric code is appended to the generic failure message and also
                            // traced.
                            CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay) + errCode, Toast.LENGTH_SHORT).show();
                            LLog.reportTraceLog("pay_error", "pay", "errcode=" + errCode);
                            break;
                        }
                        case -40:
                            // A cancel is only traced, with no toast.
                            LLog.reportTraceLog("pay_user_cancel", "pay","");
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        super.notifyPayFinish(success, errCode, payInfo);
    }

}
