/*
 * The TapTap update plug-in's calls: init with a context, then updateGame.
 */
package com.galnotra.sdk.base.taptap;

import android.app.Activity;
import android.content.Context;

public interface TapTapUpdateInterface {
    void init(Context context, TapTapUpdateCallback callback);

    void updateGame(Activity gameActivity, TapTapUpdateCallback callback);
}
