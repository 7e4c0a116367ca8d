// Stand-in for Shanyan's LoginActivityStatusListener: the auth page was created (laid out) or destroyed.
package com.chuanglan.shanyan_sdk.listener;

import android.app.Activity;

public interface LoginActivityStatusListener {
    void onCreated(Activity activity);

    void onDestroyed(Activity activity);
}
