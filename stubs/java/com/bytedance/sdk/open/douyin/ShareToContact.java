// Stand-in for the DouYin open SDK's ShareToContact: the request to share media to a DouYin contact.
package com.bytedance.sdk.open.douyin;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;

public final class ShareToContact {
    private ShareToContact() { }

    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
    }
}
