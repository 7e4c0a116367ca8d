// Stand-in for the DouYin open SDK's BaseResp: a response the DouYin app hands back (error code, message, type).
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();
}
