// Stand-in for the DouYin open SDK's Share: the share (publish) request and the share response (type 4).
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public final class Share {
    private Share() { }

    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public boolean shareToPublish;
    }

    public static class Response extends BaseResp {
        public static final int TYPE = 4;
        public int subErrorCode;

        @Override public int getType() { return TYPE; }
    }
}
