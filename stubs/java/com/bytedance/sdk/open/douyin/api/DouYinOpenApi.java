// Stand-in for the DouYin open SDK's DouYinOpenApi: checks whether the DouYin app is installed, starts it
// with a share request, and reads the response Intent DouYin hands to the caller's entry activity.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;

import java.util.ArrayList;

public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_SHARE = "com.bytedance.sdk.open.action.SHARE", ACTION_SHARE_TO_CONTACTS = "com.bytedance.sdk.open.action.SHARE_TO_CONTACTS";
    // Extras of the request Intent sent to DouYin.
    public static final String EXTRA_CLIENT_KEY = "client_key", EXTRA_CALLER_PACKAGE = "caller_package", EXTRA_CALLER_LOCAL_ENTRY = "caller_local_entry",
            EXTRA_MEDIA_TYPE = "media_type", EXTRA_MEDIA_PATHS = "media_paths", EXTRA_SHARE_TO_PUBLISH = "share_to_publish";
    // Extras of the response Intent DouYin hands to the caller's entry activity.
    public static final String EXTRA_TYPE = "type", EXTRA_ERROR_CODE = "error_code", EXTRA_SUB_ERROR_CODE = "sub_error_code", EXTRA_ERROR_MSG = "error_msg";

    private final Activity activity;
    private final String clientKey;

    public DouYinOpenApi(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    private boolean isDouYinInstalled() {
        if (activity == null) return false;
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Here this only checks that the DouYin package is installed; the real SDK also checks that
     * the installed DouYin version supports the feature.
     */
    public boolean isAppSupportShareToContacts() { return isDouYinInstalled(); }

    public boolean isAppSupportShareToPublish() { return isDouYinInstalled(); }

    public boolean share(Share.Request request) {
        if (request == null) return false;
        Intent intent = request(ACTION_SHARE, request, request.mMediaContent);
        return intent != null && send(intent.putExtra(EXTRA_SHARE_TO_PUBLISH, request.shareToPublish));
    }

    public boolean shareToContacts(ShareToContact.Request request) {
        return request != null && send(request(ACTION_SHARE_TO_CONTACTS, request, request.mMediaContent));
    }

    private Intent request(String action, BaseReq req, MediaContent media) {
        if (clientKey == null || media == null || media.mMediaObject == null) return null;
        ArrayList<String> paths = media.mMediaObject.paths();
        if (paths == null || paths.isEmpty()) return null;
        return new Intent(action).setPackage(DOUYIN_PACKAGE)
                .putExtra(EXTRA_CLIENT_KEY, clientKey)
                .putExtra(EXTRA_CALLER_PACKAGE, activity == null ? null : activity.getPackageName())
                .putExtra(EXTRA_CALLER_LOCAL_ENTRY, req.callerLocalEntry)
                .putExtra(EXTRA_MEDIA_TYPE, media.mMediaObject.mediaType())
                .putStringArrayListExtra(EXTRA_MEDIA_PATHS, new ArrayList<>(paths));
    }

    private boolean send(Intent intent) {
        if (intent == null || !isDouYinInstalled()) return false;
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Reads a share response (type 4, with an error code) into a Share.Response for handler.onResp; anything else goes to onErrorIntent. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (handler == null) return false;
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != Share.Response.TYPE || !intent.hasExtra(EXTRA_ERROR_CODE)) {
            handler.onErrorIntent(intent);
            return false;
        }
        Share.Response resp = new Share.Response();
        resp.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        resp.subErrorCode = intent.getIntExtra(EXTRA_SUB_ERROR_CODE, 0);
        resp.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
        handler.onResp(resp);
        return true;
    }
}
