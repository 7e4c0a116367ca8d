/*
 * Logs in through the QQ SDK and shares to QQ or Qzone. The constructor creates the Tencent
 * instance and registers a lifecycle observer whose onActivityResult goes to handleResult, which
 * routes login results to this object's callbacks and other results to mIUiListener. doPreLogin
 * sets mRequestTimeStamp and starts login; onComplete stores openid and token, getUserNick fetches
 * a nickname, and loginWithToken fills mLocalLoginInfo and mExtraInfo before notifyPreLoginFinish
 * removes the observer and reports upward. The timestamp is a one-shot guard: each login callback
 * acts only while it is non-zero and clears it first. Share results reach mActionListener through
 * mIUiListener.
 */
package com.galnotra.sdk.base.strategy.login.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.gamekit.share.ParkSharePlat;
import com.galnotra.sdk.plugin_login.login_qq.R;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QQLoginStrategy extends BaseLoginStrategy implements IUiListener {

    private static final String TAG = "QQLoginStrategy";
    /**
     * Stays null when constructed without an activity; doPreLogin and doAction check for that
     * before any SDK call.
     */
    private Tencent mTencent;
    /**
     * Collects the caller's earlier user info and the new credentials, and is passed to
     * notifyPreLoginFinish on success and on every failure.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();
    /**
     * Non-zero only while a login is pending; the callbacks compare it with zero and never read
     * the time itself.
     */
    private volatile long mRequestTimeStamp = 0;
    private ActionListener mActionListener;

    protected QQLoginStrategy(Activity inActivity, LoginType type, PreLoginListener preLoginListener) {
        super(inActivity, type, preLoginListener);
        if (inActivity != null) {
            // The third argument is the file provider authority, built from the same package name
            // plus suffix that DouYinLoginStrategy uses for its content URIs.
            mTencent = Tencent.createInstance(SDKRuntime.getInstance().getConfigParmsInfo().getQqAppId(),
                    SDKRuntime.getInstance().getApplicationContext(),
                    inActivity.getPackageName() + ".lilith_file_provider");

            Tencent.setIsPermissionGranted(true);
            // The observer is keyed by the host activity's class name and forwards its activity
            // results to handleResult.
            this.mActivityLifeCycleObserver = new ActivityLifeCycleObserver(inActivity.getClass().getName()) {
                @Override
                protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    QQLoginStrategy.this.handleResult(requestCode, resultCode, data);
                }

                @Override
                protected void onDestroy() {
                    // The observer removes itself when the activity is destroyed, so it is not
                    // left registered with SDKRuntime.
                    SDKRuntime.getInstance().deleteObserver(QQLoginStrategy.this.mActivityLifeCycleObserver);
                }
            };
            SDKRuntime.getInstance().addObserver(this.mActivityLifeCycleObserver, 1);
        }
    }

    private void handleResult(int requestCode, int resultCode, Intent data) {
        LLog.d(TAG, "handleResult: requestCode = " + requestCode);
        // 11101 is the login request: its result goes to this strategy; any other result belongs to a share and goes to mIUiListener.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        } else {
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        }
    }

    @Override
    protected void doPreLogin(Map<String, String> oldUserInfo ) {
        // Merging earlier info first means even a failed login returns those entries to the
        // caller.
        if (oldUserInfo != null) {
            mLocalLoginInfo.putAll(oldUserInfo);
        }
        if (mTencent != null && getActivity() != null) {
            // Login request.
            mRequestTimeStamp = System.currentTimeMillis();
            // The last argument makes this object's onComplete, onError and onCancel receive the
            // login outcome.
            mTencent.login(getActivity(), "get_simple_userinfo", this);
        }
    }

    private void loginWithToken() {
        final String openId = mTencent.getOpenId();
        final String accessToken = mTencent.getAccessToken();

        // Missing credentials fail with 10025100 and leave mLocalLoginInfo without the new keys.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            this.notifyPreLoginFinish(false, 10025100, this.mLocalLoginInfo);
        } else {
            // The openid is stored as player_id and the access token as pass.
            this.mLocalLoginInfo.put("player_id", openId);
            this.mLocalLoginInfo.put("pass", accessToken);
            this.mLocalLoginInfo.put("os_type", "android");

            // 获取第三方登录信息。
            this.mExtraInfo.putString("third_party_open_id", openId);
            this.mExtraInfo.putString("third_party_access_token", accessToken);

            // Reached on every getUserNick outcome except warnings, so a successful login never
            // depends on the nickname.
            this.notifyPreLoginFinish(true, 0, mLocalLoginInfo);
        }
    }

    @Override
    public void onComplete(final Object object) {
        // Checking and clearing the guard makes a late or repeated callback do nothing once a
        // login has been settled.
        if (mRequestTimeStamp > 0) {
            mRequestTimeStamp = 0;
            if (object instanceof JSONObject) {
                final JSONObject jsonObject = (JSONObject) object;
                try {
                    final String openID = jsonObject.getString("openid");
                    final String accessToken = jsonObject.getString("access_token");
                    // A missing or mistyped key throws here and ends in failure code 10025102.
                    final long expiresIn = jsonObject.getLong("expires_in");

                    mTencent.setOpenId(openID);
                    // The token must be set before getUserNick, which builds its UserInfo from
                    // getQQToken.
                    mTencent.setAccessToken(accessToken, "" + expiresIn);

                    getUserNick();
                } catch (final Exception e) {
                    LLog.w(TAG, "onComplete:", e);
                    notifyPreLoginFinish(false, 10025102, mLocalLoginInfo);
                }
            } else {
                // A non-JSON response fails with 10025101.
                notifyPreLoginFinish(false, 10025101, mLocalLoginInfo);
            }
        }
    }

    @Override
    public void onError(final UiError uiError) {
        if (mRequestTimeStamp > 0) {
            mRequestTimeStamp = 0;
            if (uiError != null) {
                if (mType != null) {
                    LLog.re(mType.name(), "Login failed, errCode = " + uiError.errorCode + ", errMsg = " + uiError.errorMessage + ", errDetail = " + uiError.errorDetail);
                }
                int errorCode = uiError.errorCode;
                // -20 is the code onCancel reports, so an SDK error carrying -20 is reported as
                // -22 and is not mistaken for a user cancel.
                if (errorCode == -20) {
                    errorCode = -22;
                }
                notifyPreLoginFinish(false, errorCode, mLocalLoginInfo);

                LLog.reportThirdErrorLog("login_qq", String.valueOf(errorCode), uiError.errorMessage);
            } else {
                // A null error has no code to pass on, so 10025103 is used for both the callback
                // and the error report.
                notifyPreLoginFinish(false, 10025103, mLocalLoginInfo);
                LLog.reportThirdErrorLog("login_qq", String.valueOf(10025103), "");
            }
        }
    }

    @Override
    public void onCancel() {
        if (mRequestTimeStamp > 0) {
            mRequestTimeStamp = 0;
            notifyPreLoginFinish(false, -20, mLocalLoginInfo);
        }
    }

    @Override
    public void onWarning(int warningCode) {
        // Warnings are logged and reported whether or not a login is pending, and they do not
        // clear the guard.
        LLog.e(TAG, "onWarning: " + warningCode);
        LLog.reportThirdErrorLog("login_qq", String.valueOf(warningCode), "onWarning");
    }

    private void getUserNick() {
        QQToken qqToken = mTencent.getQQToken();
        UserInfo info = new UserInfo(getActivity(), qqToken);

        // Every outcome except onWarning calls loginWithToken, so failing to fetch the nickname
        // never fails the login.
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object object) {
                String nickName = null;

                if (object instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) object;
                    try {
                        nickName = jsonObject.getString("nickname");
                    } catch (final Exception e) {
                        LLog.w(TAG, "getUserNick:", e);
                    }
                }

                // An empty or missing nickname is replaced with a default string resource; without
                // an activity it stays null and null is stored.
                if (TextUtils.isEmpty(nickName)) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        nickName = activity.getString(R.string.lilith_sdk_domestic_name_qq_login_default);
                    }
                }

                mExtraInfo.putString("user_name", nickName);

                loginWithToken();

            }

            @Override
            public void onError(UiError uiError) {
                LLog.d(TAG, "qq get user nick error = " + uiError);

                // 获取用户昵称失败（目前只是记录一下，不影响登录）
                loginWithToken();
            }

            @Override
            public void onCancel() {
                LLog.d(TAG, "qq get user nick cancel");

                // 取消，表示不使用用户昵称，但是登录仍要成功。
                loginWithToken();
            }

            @Override
            public void onWarning(int warningCode) {
                LLog.e(TAG, "onWarning: " + warningCode);
            }
        });
    }

    @Override
    protected void notifyPreLoginFinish(final boolean bResult, final int errorCode, final Map<String, String> sdkUserInfo) {
        // Removing the observer first means later activity results are no longer routed to
        // handleResult.
        SDKRuntime.getInstance().deleteObserver(this.mActivityLifeCycleObserver);
        super.notifyPreLoginFinish(bResult, errorCode, sdkUserInfo);
    }

    @Override
    public void doAction(int action, Bundle shareInfo, ActionListener listener) {
        // Stored even when null; mIUiListener checks for null before every callback.
        mActionListener = listener;
        // A missing bundle or Tencent instance fails at once when a listener is given.
        if (shareInfo!= null && mTencent != null) {
            switch (action) {
                case 9:
                case 10:
                case 13:
                case 19:
                    share(action,shareInfo);
                    break;
                default:
                    if(listener != null) {
                        listener.onResult(false, -1, null);
                    }
                    break;
            }
        }else  if(listener != null) {
            listener.onResult(false, -1, null);
        }
    }

    public void share(int action, Bundle shareInfo) {
        // Picks QQ or Qzone by comparing action_target with the ParkSharePlat values.
        int target = shareInfo.getInt("action_target");
        if (target == ParkSharePlat.QQ.getValue()) {
            qqShare(action,shareInfo);
        } else if (target == ParkSharePlat.QQ_ZONE.getValue()) {
            qzoneShare(action,shareInfo);
        }
    }

    public void qzoneShare(int action,Bundle shareInfo){
        Bundle params = new Bundle();
        if (shareInfo.containsKey("share_title")) {
            params.putString("title", shareInfo.getString("share_title"));
        }
        if (shareInfo.containsKey("share_url")) {
            params.putString("targetUrl", shareInfo.getString("share_url"));
        }
        if (shareInfo.containsKey("share_desc")) {
            params.putString("summary", shareInfo.getString("share_desc"));
        }
        if (shareInfo.containsKey("share_arryimg")) {
            // The whole path list is passed on as imageUrl.
            params.putStringArrayList("imageUrl", shareInfo.getStringArrayList("share_arryimg"));
        }
        // The video path is added only for action 13.
        if (shareInfo.containsKey("share_file_path") && action == 13) {
            params.putString("videoPath", shareInfo.getString("share_file_path"));
        }
        // Action 10 publishes with req_type 3 and action 13 with req_type 4; action 19 goes
        // through shareToQzone without a req_type.
        switch (action) {
            case 10:
                params.putInt("req_type", 3);
                mTencent.publishToQzone(getActivity(), params, mIUiListener);
                break;
            case 13:
                params.putInt("req_type", 4);
                mTencent.publishToQzone(getActivity(), params, mIUiListener);
                break;
            case 19:
                mTencent.shareToQzone(getActivity(), params, mIUiListener);
                break;
        }
    }

    public void qqShare(int action,Bundle shareInfo){

        Bundle params = new Bundle();
        // Title, link and summary are added only for action 19, the only action that sets req_type
        // 1 below.
        if (shareInfo.containsKey("share_title") && action == 19) {
            params.putString("title",shareInfo.getString("share_title"));
        }
        if (shareInfo.containsKey("share_url")  && action == 19) {
            params.putString("targetUrl", shareInfo.getString("share_url"));
        }
        if (shareInfo.containsKey("share_desc")  && action == 19) {
            params.putString("summary", shareInfo.getString("share_desc"));
        }
        // The same file path fills both the local and the plain image keys.
        if (shareInfo.containsKey("share_file_path")) {
            params.putString("imageLocalUrl",shareInfo.getString("share_file_path"));
            params.putString("imageUrl",shareInfo.getString("share_file_path"));
        }
        switch (action){
            case 10:
                params.putInt("req_type", 5);
                break;
            case 19:
                params.putInt("req_type", 1);
                break;
            // Actions 9 and 13 reach this default, log it and still call shareToQQ without a
            // req_type.
            default:
                LLog.e(TAG, "Share type not clear");
        }
        mTencent.shareToQQ(getActivity(), params , mIUiListener);
    }

    /**
     * Receives share outcomes: complete gives (true, 0, null), error gives (false, -66, bundle
     * with the SDK details), and cancel gives (false, -20, null), the same code the login cancel
     * uses.
     */
    private final IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            LLog.d(TAG, "IUiListener onComplete");
            if (mActionListener != null) {
                mActionListener.onResult(true, 0, null);
            }
        }

        @Override
        public void onError(UiError e) {
            LLog.d(TAG, "IUiListener onError");
            if (mActionListener != null) {
                Bundle result = new Bundle();
                if (e != null) {
                    result.putInt("", e.errorCode);
                    if(e.errorMessage != null) {
                        result.putString("err_msg", e.errorMessage);
                    }
                    // The SDK error code is reported along with the message, and the callback
                    // below always carries -66 whatever that code is.
                    LLog.reportThirdErrorLog("share_qq", String.valueOf(e.errorCode),  e.errorMessage);
                }
                mActionListener.onResult(false, -66, result);
            }

        }

        @Override
        public void onCancel() {
            LLog.d(TAG, "IUiListener onCancel");
            if (mActionListener != null) {
                mActionListener.onResult(false, -20, null);
            }
        }
        @Override
        public void onWarning(int warningCode) {
            // Only -19 adds a local error log, but every warning code is reported.
            if (warningCode == -19) {
                LLog.e(TAG, "onWarning: " );
            }
            LLog.reportThirdErrorLog("share_qq", String.valueOf(warningCode),  "onWarning");
        }
    };
}
