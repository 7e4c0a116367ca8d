// Stand-in for the DouYin open SDK's ImageObject: the image paths or content URIs to share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject implements MediaContent.MediaObject {
    public ArrayList<String> mImagePaths;

    @Override public String mediaType() { return "image"; }
    @Override public ArrayList<String> paths() { return mImagePaths; }
}
