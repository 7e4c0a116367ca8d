/*
 * Runs an Alipay payment or agreement signing for the domestic pay flow. doPay builds the order
 * parameters, copies them into mLocalPayInfo, registers mPaySignObserver and sends a sign request.
 * The observer reads the server's apply_type and either finishes at once or hands the order string
 * to payV2 on a background executor. payV2 turns the Alipay result into a PayResult and maps it to
 * success or an error code. Every outcome in the payment path ends in notifyPayFinish, which posts
 * a toast to the main thread and passes the result to the base class. signContract runs a separate
 * Alipay deduct-authorization flow and reports through its own listener.
 */
package com.galnotra.sdk.base.strategy.pay.ali;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.alipay.sdk.app.OpenAuthTask;
import com.alipay.sdk.app.PayTask;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.handler.PaySignHandler;
import com.galnotra.sdk.base.observer.PaySignObserver;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.domestic.strategy.pay.BaseDomesticPayStrategy;
import com.galnotra.sdk.plugin_pay.pay_ali.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AliPayStrategy extends BaseDomesticPayStrategy {
    private static final String TAG = "AliPayStrategy";

    /**
     * 保存请求支付签名的参数，支付结束时随结果一并传出
     * */
    private final Map<String, String> mLocalPayInfo = new HashMap<>();

    /**
     * Both callbacks unregister the observer, so one registration in doPay handles one sign reply.
     */
    private final PaySignObserver mPaySignObserver = new PaySignObserver() {
        @Override
        protected void onSuccess(Map<String, String> requestParams, Bundle requestExtraInfo, JSONObject params) {
            SDKRuntime.getInstance().deleteObserver(this);
            if (params == null) {
                return;
            }
            try {
                // pay_params arrives as a JSON string nested inside the response, so it is parsed
                // a second time. A missing key makes getString throw, and the catch reports
                // 10032101.
                String payParamsStr = params.getString("pay_params");
                JSONObject payParams = new JSONObject(payParamsStr);
                String applyType = payParams.optString("apply_type");
                LLog.d(TAG, "apply onSuccess: " + payParams);
                // normal, agreement_sign and downgrade all pay with the order string, while
                // agreement_pay_already reports success with no Alipay call.
                switch (applyType) {
                    case "normal"://正常逻辑
                    case "agreement_sign"://签约
                        doDefaultPay(getPayParams(payParams));
                        break;
                    case "agreement_pay_already": //已签约
                        notifyPayFinish(true, 0, mLocalPayInfo);
                        break;
                    case "downgrade"://签约失败，用普通支付
                        CommonToast.makeCommonText(getActivity(), getActivity().getString(R.string.lilith_sdk_ali_sign_contract_fail), Toast.LENGTH_SHORT).showAtCenter();
                        doDefaultPay(getPayParams(payParams));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyPayFinish(false, 10032101, mLocalPayInfo);
            }
        }

        @Override
        protected void onFail(Map<String, String> requestParams, Bundle requestExtraInfo, int errCode) {
            notifyPayFinish(false, errCode, mLocalPayInfo);
            SDKRuntime.getInstance().deleteObserver(this);
        }
    };


    protected AliPayStrategy(Activity activity, PayType payType, PayListener callback) {
        super(activity, payType, callback);
    }

    /**
     * 获取传递给支付宝的订单参数
     * @param params 服务器返回的参数
     * @return 支付宝order字段
     * */
    private String getPayParams(JSONObject params) {
        // optString returns an empty string when order is absent, and doPay's later step
        // doDefaultPay reports that as error 10032102.
        try {
            return params.optString("order");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void doDefaultPay(String payParams) {
        if (TextUtils.isEmpty(payParams)) {
            notifyPayFinish(false, 10032102, mLocalPayInfo);
            return ;
        }

        // PayTask.payV2 blocks until the Alipay flow returns, so it runs on the short-task
        // executor and not on the caller's thread.
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> payV2(payParams));
    }

    /**
     * Success needs two checks: resultStatus 9000 from the client, and a response code of 10000
     * with a non-empty sign inside the result JSON. Example: status 9000, code 10000 and a sign
     * give success, while status 9000 with code 40004 reports 40004 as the error.
     */
    private void payV2(String payInfo) {
        try {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(getActivity());
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(payInfo, true);
            PayResult payResult = new PayResult(result);
            LLog.d(TAG, "payV2 result " + payResult);
            // A null or non-numeric status, as when PayResult got a null map, makes parseInt throw
            // and ends in the catch with 10032101.
            int resultStatus = Integer.parseInt(payResult.getResultStatus());
            // 判断resultStatus 为9000则代表支付成功
            if (ResultParser.PAY_SUCCESS == resultStatus) {
                String code = payResult.getCode();
                String sign = payResult.getSign();
                LLog.d(TAG, "doDefaultPay v2: success " + code + ", sign = " + sign);
                // If code is null because the result JSON lacked the response object,
                // Integer.parseInt(code) in the failure branch throws, and the catch reports
                // 10032101 instead.
                if (String.valueOf(ResultParser.PAY_SUCCESS_V2).equals(code) && !TextUtils.isEmpty(sign)) {
                    // 代表支付成功
                    notifyPayFinish(true, 0, mLocalPayInfo);
                } else {
                    // alipay_trade_app_pay_response 中的 code 不是 10000 或没有签名，当做失败
                    notifyPayFinish(false, Integer.parseInt(code), mLocalPayInfo);
                }
            } else {
                handleFailResult(resultStatus, payResult.getResult());
            }
        } catch (Exception e) {
            LLog.re(TAG, "payV2 exception:", e);
            notifyPayFinish(false, 10032101, mLocalPayInfo);
        }
    }

    /**
     * Cancellation (6001) is the only status not sent to the third-party error log and not logged
     * as a failure. The mapped codes then drive notifyPayFinish: 8000 becomes -42 and 4000 becomes
     * -41, and both show an error toast. 6001 becomes -40, which only records a cancel trace.
     */
    private void handleFailResult(int resultStatus, String result) {
        if (resultStatus != ResultParser.PAY_CANCELED) {
            LLog.reportThirdErrorLog("pay_ali", String.valueOf(resultStatus), result);
        }
        switch (resultStatus) {
            case ResultParser.PAY_CANCELED:
                notifyPayFinish(false, -40, mLocalPayInfo);
                break;
            case ResultParser.PAY_REPEATED:
                LLog.re(mType != null ? mType.name() : TAG, "Pay failed, errCode = " + resultStatus);
                notifyPayFinish(false, 5000, mLocalPayInfo);
                break;
            case ResultParser.PAY_NETWORK_ERR:
                LLog.re(mType != null ? mType.name() : TAG, "Pay failed, errCode = " + resultStatus);
                notifyPayFinish(false, -2, mLocalPayInfo);
                break;
            case ResultParser.PAY_PROCESSING://8000这里就先当做失败处理,也可能会出现处理中
                LLog.re(mType != null ? mType.name() : TAG, "Pay failed, errCode = " + resultStatus);
                notifyPayFinish(false, -42, mLocalPayInfo);
                break;
            case ResultParser.PAY_FAILED://4000
                LLog.re(mType != null ? mType.name() : TAG, "Pay failed, errCode = " + resultStatus);
                notifyPayFinish(false, -41, mLocalPayInfo);
                break;
            default://其他失败直接返回原始状态码
                LLog.re(mType != null ? mType.name() : TAG, "Pay failed, errCode = " + resultStatus);
                notifyPayFinish(false, resultStatus, mLocalPayInfo);
                break;
        }
    }

    @Override
    protected View getPayButton() {
        if (getActivity() != null) {
            //需要侧边栏样式不一样的话需要调整
            RadioButton button = new RadioButton(getActivity());
            button.setId(R.id.lilith_sdk_domestic_radio_pay_ali);
            button.setButtonDrawable(R.drawable.lilith_sdk_domestic_ali_pay);
            button.setText("");
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return button;
        }
        return null;
    }

    @Override
    protected void doPay(Map<String, String> extraPayInfo, Map<String, String> channelInfo, Map<String, String> orderDetails) {
        String adPrefix = "";
        Map<String, String> signAliContractParams = new LinkedHashMap<>();
        // For pay type 101 the description gets an ali_ prefix. The caller's extraPayInfo is also
        // changed in place so that its pay_type becomes 3 before it is copied into the request.
        if (getType().getPayType() == 101) {
            adPrefix = "ali_";
            if (extraPayInfo != null) {
                extraPayInfo.put("pay_type", String.valueOf(3));
            }
        }
        if (extraPayInfo != null) {
            signAliContractParams.putAll(extraPayInfo);
        }
        if (orderDetails != null) {
            String payAmount = orderDetails.get("pay_value");
            // pay_value is also used as total_fee and unit_price. This call may add
            // is_agreement_sign to the request.
            addAliSignContractParam(signAliContractParams, payAmount, orderDetails.get("max_agreement_price"));
            signAliContractParams.put("subject", orderDetails.get("pay_name"));
            signAliContractParams.put("body", adPrefix + orderDetails.get("pay_desc"));
            signAliContractParams.put("total_fee", payAmount);
            signAliContractParams.put("unit_price", payAmount);
            if (!TextUtils.isEmpty(orderDetails.get("open_goods_id"))) {
                signAliContractParams.put("open_goods_id", orderDetails.get("open_goods_id"));
            }
            signAliContractParams.put("call_id", orderDetails.get("call_id"));
            signAliContractParams.put("call_pay_type", orderDetails.get("call_pay_type"));
        }
        if (channelInfo.containsKey("notify_area")) {
            signAliContractParams.put("notify_area", channelInfo.get("notify_area"));
        }
        signAliContractParams.put("env_id", SDKRuntime.getInstance().getParkWayEnvId());
        signAliContractParams.put("trade_type", "APP");
        signAliContractParams.put("currency", "CNY");
        mLocalPayInfo.putAll(signAliContractParams);
        // The observer is registered before the request is sent, so it is already listening when
        // the reply arrives.
        SDKRuntime.getInstance().addObserver(mPaySignObserver, 3);
        HandlerFactory.get(PaySignHandler.class).sendPaySignRequest(signAliContractParams, null);
    }

    /**
     * Adds is_agreement_sign=1 only for pay type 3, when the sign-contract type is valid and the
     * amount is not above the maximum. Example: pay_value "6" with max_agreement_price "30" adds
     * the flag, and "50" against "30" does not. A null or non-numeric price throws inside
     * parseFloat, is caught, and leaves the flag out.
     */
    private void addAliSignContractParam(Map<String, String> needSignParams, String payAmount, String maxPrice) {
        if (getType().getPayType() == 3
                && needSignParams != null
                && isPayValid(PayType.TYPE_ALI_SIGN_CONTRACT)
                && payAmount != null) {
            try {
                if (Float.parseFloat(payAmount) <= Float.parseFloat(maxPrice)) {
                    needSignParams.put("is_agreement_sign", String.valueOf(1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void notifyPayFinish(final boolean success, final int errCode, final Map<String, String> extraPayInfo) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null && !success) {
                    String name = activity.getString(R.string.lilith_sdk_ali_name);
                    // Only failures reach this switch, and only while an activity is attached. -45
                    // fills the Alipay name into the message twice. -1, -42 and -41 add the
                    // numeric code to the end of a generic error. -40 only records its trace.
                    // Other codes, such as -2 or 5000, show nothing.
                    switch (errCode) {
                        case -45:
                            CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay_not_installed, name, name), Toast.LENGTH_SHORT).show();
                            break;
                        case -1:
                        case -42:
                        case -41:
                            CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay) + errCode, Toast.LENGTH_SHORT).show();
                            LLog.reportTraceLog("pay_error", "pay", "errcode=" + errCode);
                            break;
                        case -40:
                            LLog.reportTraceLog("pay_user_cancel", "pay", "");
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        super.notifyPayFinish(success, errCode, extraPayInfo);
    }

    @Override
    public void signContract(Activity activity, String params, final SignContractListener listener) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("sign_params", params);
        new OpenAuthTask(activity).execute(activity.getPackageName(), OpenAuthTask.BizType.Deduct, parameters, (authCode, memo, bundle) -> {
            LLog.reportTraceDebugLog(TAG, "signContract, resultCode = " + authCode);
            switch (authCode) {
                case 4001:
                    listener.onSignContractFailed(4001);
                    break;
                case 5000:
                    listener.onSignContractFailed(5000);
                    break;
                case 9000:
                    String result = bundle.getString("alipay_user_agreement_page_sign_response");
                    // Stays 0 if the response string is null or not JSON, so such a reply reports
                    // failure with code 0.
                    int resultCode = 0;
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        resultCode = resultJson.optInt("code");
                    } catch (Exception e) {
                        LLog.re(TAG, "OpenAuthTask.OK exception : " + e);
                    }
                    if (resultCode == 10000) {
                        listener.onSignContractSuccess();
                    } else {
                        listener.onSignContractFailed(resultCode);
                    }
                    break;
                default:
                    listener.onSignContractFailed(authCode);
                    break;
            }
        },  false);
    }

}
