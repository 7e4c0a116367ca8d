// Stand-in for the Shanyan one-key login SDK's auth page status listener: hears the auth page
// activity being created and destroyed.
package com.chuanglan.shanyan_sdk.listener;

import android.app.Activity;

public interface LoginActivityStatusListener {
    /** The auth page has laid itself out (its views, checkbox included, exist). */
    void onCreated(Activity activity);

    /** The auth page is being destroyed. */
    void onDestroyed(Activity activity);
}
