// Stand-in for the DouYin open SDK's BaseReq: a request sent to the DouYin app; names the caller's
// entry activity that DouYin answers to.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    public String callerLocalEntry;
}
