/*
 * Holds the Alipay status codes that AliPayStrategy compares against. It can also pull
 * resultStatus, sign, out_trade_no and success out of a flat result string with regular
 * expressions. parse fills the fields, and the getters return them trimmed. Each field keeps its
 * previous value when its pattern does not match.
 */
package com.galnotra.sdk.base.strategy.pay.ali;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResultParser {

    // 前端+后端联合返回的状态码，
    public static final int PAY_SUCCESS_V2 = 10000;

    // 前端结果码，支付成功
    public static final int PAY_SUCCESS = 9000;

    // 前端结果码，支付结果未知
    public static final int PAY_PROCESSING = 8000;

    // 前端结果码，支付失败
    public static final int PAY_FAILED = 4000;

    // 前端结果码，重复请求
    public static final int PAY_REPEATED = 5000;

    // 前端结果码，用户取消
    public static final int PAY_CANCELED = 6001;

    // 前端结果码，网路连接出错
    public static final int PAY_NETWORK_ERR = 6002;

    private String mSign;
    private String mOutTradeNO;
    
    private String mSuccess;

    /**
     * Stays 0 until parse finds a resultStatus={digits} group.
     */
    private int mResultStatus;

    public ResultParser() {
    }

    /**
     * Each pattern takes only its first match. Example: resultStatus={6001};success="true" gives
     * status 6001 and success true, and leaves sign and out_trade_no null. Null or empty input
     * returns without changing anything.
     */
    public void parse(String resultStr) {
        if (resultStr == null || resultStr.length() <= 0) {
            return;
        }

        // parse status code
        Pattern patternStatus = Pattern.compile("resultStatus=\\{(\\d+)\\}");
        Matcher matcherStatus = patternStatus.matcher(resultStr);
        if (matcherStatus.find()) {
            try {
                // A digit run too long for an int throws NumberFormatException. It is caught, and
                // the status keeps its previous value.
                mResultStatus = Integer.parseInt(matcherStatus.group(1));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // parse sign
        Pattern patternSign = Pattern.compile("sign=\\\"(\\S*?[^\\\\])\\\"");
        // The value runs to the first quote whose preceding character is not a backslash, so
        // escaped quotes stay inside. At least one character is required, and whitespace is
        // allowed only as the last one.
        Matcher matcherSign = patternSign.matcher(resultStr);
        if (matcherSign.find()) {
            mSign = matcherSign.group(1);
        }

        Pattern patternOutTradeNO = Pattern
                .compile("out_trade_no=\\\"(\\S*?[^\\\\])\\\"");
        Matcher matcherOutTradeNO = patternOutTradeNO.matcher(resultStr);
        if (matcherOutTradeNO.find()) {
            mOutTradeNO = matcherOutTradeNO.group(1);
        }

        Pattern patternSuccess = Pattern.compile("success=\\\"(true|false)\\\"");
        Matcher matcherSuccess = patternSuccess.matcher(resultStr);
        if (matcherSuccess.find()) {
            mSuccess = matcherSuccess.group(1);
        }
    }

    public String getSign() {
        return mSign == null ? null : mSign.trim();
    }

    public String getOutTradeNO() {
        return mOutTradeNO == null ? null : mOutTradeNO.trim();
    }
    
    public String getSuccess(){
        return mSuccess == null ? null : mSuccess.trim();
    }

    public int getResultStatus() {
        return mResultStatus;
    }

}
