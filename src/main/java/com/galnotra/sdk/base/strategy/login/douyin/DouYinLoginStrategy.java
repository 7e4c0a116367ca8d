/*
 * Shares images or videos to DouYin, either to a contact or to publishing, through the DouYin open
 * SDK; despite the base class it performs no login, as doPreLogin and notifyPreLoginFinish are
 * empty. The constructor initialises the SDK factory with a share app id from resource config.
 * doAction stores a listener and routes actions 10 and 13 to share, which checks the image list,
 * picks a path from the bundle's action_target and reports once the request has been handed to the
 * SDK. Both paths turn file paths into content URIs, grant read access to three receiving package
 * names, and direct the reply to DouYinEntryActivity.
 */
package com.galnotra.sdk.base.strategy.login.douyin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.galnotra.sdk.base.config.AndroidResConfig;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.gamekit.share.ParkSharePlat;
import com.galnotra.sdk.provider.LilithShareProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class DouYinLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "DouYinLoginStrategy";

    /**
     * Listener for the share in progress; replaced on every doAction call and never null
     * afterwards, because a no-op stands in for a null argument.
     */
    private ActionListener mActionListener;
    protected DouYinLoginStrategy(Activity inActivity, LoginType type, PreLoginListener preLoginListener) {
        super(inActivity, type, preLoginListener);
        // A missing config value falls back to the empty default.
        String shareAppId = AndroidResConfig.getConfigValue(inActivity, "lilith_sdk_douyin_share_appid", "");
        if (!TextUtils.isEmpty(shareAppId)) {
            DouYinOpenApiFactory.init(new DouYinOpenConfig( shareAppId));
        } else {
            // Only a warning is logged here; later shares still go on to
            // DouYinOpenApiFactory.create.
            LLog.w(TAG, "douyin share appid is empty");
        }
    }

    @Override
    protected void doPreLogin(Map<String, String> preLoginInfo) {

    }

    @Override
    public String getLoginName() {
        return "DouYin";
    }

    @Override
    protected void notifyPreLoginFinish(boolean bResult, int errorCode, Map<String, String> userInfo) {

    }

    @Override
    public void doAction(int action, Bundle shareInfo, ActionListener listener) {
        // The no-op substitute lets share and its helpers call mActionListener without null
        // checks.
        mActionListener = listener != null ? listener : (success, errCode, result) -> { };
        switch (action) {
            // 10: image share, 13: video share
            case 10:
            case 13:
                share(action,shareInfo);
                break;
            default:
                // This branch uses the raw argument, so a null listener gets no callback for an
                // unsupported action.
                if(listener != null) {
                    listener.onResult(false, -1, null);
                }
                break;
        }
    }

    private void share(int action, Bundle shareInfo) {
        // Both targets need at least one path, so a missing or empty list fails with (false, -1,
        // null) before any SDK call.
        if (shareInfo.getStringArrayList("share_arryimg") == null || shareInfo.getStringArrayList("share_arryimg").size() == 0) {
            mActionListener.onResult(false, -1, null);
            return;
        }
        try{
            int target = shareInfo.getInt("action_target");
            // ParkSharePlat.DOUYIN sends to a contact, and DOUYIN_PUBLISH sends to publishing.
            if (target == ParkSharePlat.DOUYIN.getValue()) {
                shareToFriend(action,shareInfo);
            } else if (target == ParkSharePlat.DOUYIN_PUBLISH.getValue()) {
                shareToPublish(action,shareInfo);
            } else {
                // Throwing sends an unknown target into the catch below, so it is reported as a
                // failure.
                throw new IllegalArgumentException("douyin share target " + target);
            }
            // Success here means only that the request was handed to the SDK, not that the user
            // finished sharing.
            mActionListener.onResult(true, 0, null);
        }catch (Exception e) {
            mActionListener.onResult(false, -1, null);
            LLog.e(TAG, "douyin share exception", e);
        }
    }

    private void shareToFriend(int action, Bundle shareInfo) {
        DouYinOpenApi  douYinOpenApi = DouYinOpenApiFactory.create(getActivity());
        ShareToContact.Request request = new ShareToContact.Request();

        // Names DouYinEntryActivity as the activity that receives the SDK's response intent.
        request.callerLocalEntry = DouYinEntryActivity.class.getCanonicalName();

        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> imageList = shareInfo.getStringArrayList("share_arryimg");
        if (imageList == null) {
            LLog.e(TAG, "shareToFriend list is null");
            return;
        }
        // Only the first path is sent, always as an image object, whatever the action is.
        File file = new File(imageList.get(0));
        //先将file转为uri
        Uri uri = LilithShareProvider.getUriForFile(getActivity(),getActivity().getPackageName() + ".lilith_file_provider",file);
        //然后授权给其他app
        getActivity().grantUriPermission("com.ss.android.ugc.aweme", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().grantUriPermission("com.ss.android.ugc.aweme.lite", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().grantUriPermission("com.ss.android.ugc.live", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The content URI string, not the file path, is what goes into mImagePaths.
        list.add(uri.toString());

        ImageObject imageObject = new ImageObject();
        imageObject.mImagePaths = list;

        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = imageObject;

        request.mMediaContent = mediaContent;

        // Without contact-share support nothing is sent, and share reports the failure (only).
        boolean supportShareToContacts = douYinOpenApi.isAppSupportShareToContacts();
        if(supportShareToContacts) {
            douYinOpenApi.shareToContacts(request);
        }else {
            throw new IllegalStateException("douyin share to contacts not supported");
        }
    }

    private void shareToPublish(int action, Bundle shareInfo) {
        Share.Request request = new Share.Request();
        DouYinOpenApi  douYinOpenApi = DouYinOpenApiFactory.create(getActivity());
        request.callerLocalEntry = DouYinEntryActivity.class.getCanonicalName();
        ArrayList<String> list = new ArrayList<>();
        // Every listed path is converted and granted, unlike the contact path, which uses only the
        // first.
        if(shareInfo.containsKey("share_arryimg")) {
            for(String name: shareInfo.getStringArrayList("share_arryimg")) {
                File file = new File(name);
                //先将file转为uri
                Uri uri = LilithShareProvider.getUriForFile(getActivity(),getActivity().getPackageName() + ".lilith_file_provider",file);
                //然后授权给其他app
                getActivity().grantUriPermission("com.ss.android.ugc.aweme", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().grantUriPermission("com.ss.android.ugc.aweme.lite", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().grantUriPermission("com.ss.android.ugc.live", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                list.add(uri.toString());
            }
        }

        // doAction only routes 10 and 13 here, so one of these branches always sets mMediaContent.
        if(action == 10) {
            ImageObject imageObject = new ImageObject();
            imageObject.mImagePaths = list;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = imageObject;
            request.mMediaContent = mediaContent;
        }else if(action == 13) {
            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = list;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = videoObject;
            request.mMediaContent = mediaContent;
        }

        // When publishing is unsupported, the request is still sent, just without the
        // shareToPublish flag.
        boolean supportShareToPublish = douYinOpenApi.isAppSupportShareToPublish();
        if(supportShareToPublish) {
            request.shareToPublish = true;
        }
        douYinOpenApi.share(request);
    }
}
