/*
 * Base of each third-party login plug-in. preLogin hands the old user info to the subclass's
 * doPreLogin, and the subclass later calls notifyPreLoginFinish to pass its result, with the
 * shared mExtraInfo bundle, to the listener. The host activity is held weakly, so getActivity can
 * return null once it is gone. doAction covers extra actions such as shares and fails by default.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.common.constant.LoginType;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * A third-party login (and share) plug-in. The SDK makes one by class name for its LoginType,
 * starts it with preLogin, and hears the third party's answer through PreLoginListener.
 */
public abstract class BaseLoginStrategy {

    public interface PreLoginListener {
        void onPreLoginFinish(BaseLoginStrategy strategy, boolean success, int errCode, Map<String, String> userInfo, Bundle extraInfo);
    }

    public interface ActionListener {
        void onResult(boolean success, int errCode, Bundle result);
    }

    protected LoginType mType;
    protected final Bundle mExtraInfo = new Bundle();
    protected ActivityLifeCycleObserver mActivityLifeCycleObserver;
    /**
     * Weak so that a strategy outliving its activity does not keep that activity alive.
     */
    private final WeakReference<Activity> mActivity;
    private final PreLoginListener mPreLoginListener;

    protected BaseLoginStrategy(Activity activity, LoginType type, PreLoginListener preLoginListener) {
        mActivity = new WeakReference<>(activity);
        mType = type;
        mPreLoginListener = preLoginListener;
    }

    public Activity getActivity() {
        return mActivity.get();
    }

    public final void preLogin(Map<String, String> oldUserInfo) {
        doPreLogin(oldUserInfo);
    }

    protected abstract void doPreLogin(Map<String, String> oldUserInfo);

    protected void notifyPreLoginFinish(boolean success, int errCode, Map<String, String> userInfo) {
        if (mPreLoginListener != null) {
            mPreLoginListener.onPreLoginFinish(this, success, errCode, userInfo, mExtraInfo);
        }
    }

    public String getLoginName() {
        // Falls back to the class's simple name when no LoginType was given.
        return mType != null ? mType.name() : getClass().getSimpleName();
    }

    public void doAction(int action, Bundle params, ActionListener listener) {
        if (listener != null) {
            // Default for plug-ins without actions: failure, code -1 and no bundle.
            listener.onResult(false, -1, null);
        }
    }
}
