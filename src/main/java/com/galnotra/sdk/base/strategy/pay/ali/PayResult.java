/*
 * Wraps the map returned by Alipay's PayTask.payV2. It copies resultStatus, result and memo, and
 * takes the response code and sign out of the result JSON. The constructor does all the parsing,
 * and the getters only return the stored strings. Any field that is never set stays null.
 */
package com.galnotra.sdk.base.strategy.pay.ali;

import android.text.TextUtils;

import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult {
    private static final String TAG = "PayResult";

    private String code;
    private String resultStatus;
    private String result;
    private String memo;
    private String sign;

    /**
     * A null map leaves every field null. Keys other than the three known ones are ignored.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }

        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
                parseResult(result);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    /**
     * code and sign are set only when alipay_trade_app_pay_response exists. sign is read from the
     * top level, beside that object, and is an empty string if absent. Malformed JSON leaves both
     * null. Example: {"alipay_trade_app_pay_response":{"code":"10000"},"sign":"s"} gives code
     * 10000 and sign s.
     */
    private void parseResult(String result) {
        try {
            JSONObject resultObj = new JSONObject(result);
            LLog.d(TAG, "doDefaultPay: v2 result = " + resultObj);
            JSONObject alipayTradeAppPayResponse = resultObj.optJSONObject("alipay_trade_app_pay_response");
            if (alipayTradeAppPayResponse != null) {
                code = alipayTradeAppPayResponse.optString("code");
                sign = resultObj.optString("sign");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={"
                + memo + "};result={" + result + "}";
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }
    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    public String getSign() {
        return sign;
    }
}
