// Stand-in for the DouYin open SDK's MediaContent: wraps the image or video object a share request carries.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class MediaContent {
    public MediaObject mMediaObject;

    /** What a media object tells the request: its kind ("image"/"video") and its paths or URIs. */
    public interface MediaObject {
        String mediaType();
        ArrayList<String> paths();
    }
}
