package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.observer.BaseObserver;

/**
 * Hears the lifecycle commands that the SDK posts for every activity, and passes on those of the
 * activity class it was made for.
 */
public abstract class ActivityLifeCycleObserver extends BaseObserver {
    public static final int CMD_ACTIVITY_RESULT = 10;
    public static final int CMD_ACTIVITY_DESTROY = 11;

    private final String mActivityClassName;

    public ActivityLifeCycleObserver(String activityClassName) {
        mActivityClassName = activityClassName;
    }

    @Override
    public void onUpdate(int cmd, Object[] params) {
        if (params == null || params.length == 0 || !(params[0] instanceof Activity)
                || !params[0].getClass().getName().equals(mActivityClassName)) {
            return;
        }
        if (cmd == CMD_ACTIVITY_RESULT) {
            onActivityResult((Integer) params[1], (Integer) params[2], (Intent) params[3]);
        } else if (cmd == CMD_ACTIVITY_DESTROY) {
            onDestroy();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onDestroy() {
    }
}
