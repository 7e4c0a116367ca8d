// Stand-in for the DouYin open SDK's VideoObject: the video paths or content URIs to share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject implements MediaContent.MediaObject {
    public ArrayList<String> mVideoPaths;

    @Override public String mediaType() { return "video"; }
    @Override public ArrayList<String> paths() { return mVideoPaths; }
}
