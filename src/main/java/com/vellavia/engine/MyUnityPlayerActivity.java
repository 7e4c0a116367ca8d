/*
 * Creates one UnityPlayer in onCreate, makes it the whole content view and relays lifecycle,
 * configuration, focus and touch callbacks to it. onActivityResult also goes to the SDK's
 * onActivityResult. Subclasses fill initOtherSDK and may call InitLgimWebglImpl to attach the
 * WebGL view to the player.
 */
package com.vellavia.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;
import com.vellavia.sdk.LiLithSDKUtils;

/**
 * Hosts the Unity player view and hands it the activity's lifecycle, focus, configuration and
 * touches. Activity results go to the SDK, whose login plug-ins wait for them.
 */
public class MyUnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, so it runs first, even before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    /**
     * Called once the other SDKs may start; subclasses start theirs here.
     */
    public void initOtherSDK(Boolean isInit) {
    }

    public void InitLgimWebglImpl() {
        new LGIM_WebglDisplayView(this, mUnityPlayer);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent instead of the one that started the
        // activity.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LiLithSDKUtils.SDKUILess().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The player is torn down before the activity's own teardown in super.onDestroy.
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the player, and its return value decides whether the event counts as
        // handled; Activity's own onTouchEvent is never called.
        return mUnityPlayer.onTouchEvent(event);
    }
}
