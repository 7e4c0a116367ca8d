/*
 * Receives the response intent the DouYin SDK sends back after a share that DouYinLoginStrategy
 * started, hands it to the SDK for parsing, logs the share result codes and closes itself.
 */
package com.galnotra.sdk.base.strategy.login.douyin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.galnotra.sdk.common.util.LLog;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    DouYinOpenApi douYinOpenApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        // handleIntent reads the launch intent and calls back into onReq, onResp or onErrorIntent
        // on this activity.
        douYinOpenApi.handleIntent(getIntent(),this);
    }

    @Override
    public void onReq(BaseReq baseReq) { }

    @Override
    public void onResp(BaseResp baseResp) {
        // 4 is the share response type
        if (baseResp.getType() == 4){
            // The type check above guarantees this is a share response.
            Share.Response response = (Share.Response) baseResp;
            LLog.d("BaseDouYinEntryActivity","errorCode: "+response.errorCode +", subcode: "+response.subErrorCode+", errmsg : "+response.errorMsg);
        }
        // Finishes on every response, share or not; the result is only logged and never reaches
        // the strategy's ActionListener.
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) { }
}
