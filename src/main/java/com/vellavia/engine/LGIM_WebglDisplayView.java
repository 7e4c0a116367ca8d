/*
 * Builds a full-screen WebView on top of the Unity player to host a WebGL build's page, and passes
 * touches and messages between the page and Unity. The constructor sets up the settings, a
 * same-origin asset loader, touch forwarding and permission handling. It then loads index.html
 * from the assets, with a base URL chosen by whether the build's four files exist in the documents
 * folder. The web view and the active flag are static, so SendMessageToLgim and the touch listener
 * use whatever the latest instance stored; SendMessageToLgim needs a constructed instance first.
 */
package com.vellavia.engine;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.webkit.WebViewAssetLoader;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class LGIM_WebglDisplayView extends FrameLayout {
    /** The app's own https origin; the page and its WebGL files are served under it. */
    private static final String ASSETS_ORIGIN = "https://" + WebViewAssetLoader.DEFAULT_DOMAIN;
    /**
     * Static, so it is shared by every instance and by SendMessageToLgim; each construction
     * replaces it.
     */
    public static WebView mWebView;
    /**
     * Nothing shown here sets it; while true, touches with x at or below 1024 stay with the page
     * and are not passed to Unity.
     */
    public static boolean mActivedWebView = false;
    private UnityPlayer mUnityPlayer;
    /**
     * Reads the whole asset with one read into a buffer sized by available(); on an IOException it
     * prints the trace and returns the empty string.
     */
    private String readAssetFileAsString(Context context, String fileName) {
        String content = "";
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            content = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Checks only that the path exists, so a directory with that name also counts.
     */
    public static boolean IsExistFile(String filename){
        File file = new File(filename);
        return file.exists();
    }

    public LGIM_WebglDisplayView(Context context, UnityPlayer player) {
        super(context);
        this.mUnityPlayer  = player;
        Log.i("Ez:", "============= LGIM_WebglDisplayView3 ==============");
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView = new WebView(context);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // A transparent background lets the Unity view behind show wherever the page draws
        // nothing.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // File URLs cannot read other files or origins; the page gets its content through the
        // https asset origin instead.
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        WebView.setWebContentsDebuggingEnabled(true);

        // Page script reaches the assets and the documents folder through the loader, and no other file.
        final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(context))
                .addPathHandler("/docs/", new WebViewAssetLoader.PathHandler() {
                    @Override
                    public WebResourceResponse handle(String path) {
                        try {
                            // Canonicalizing both paths resolves "..", so a path such as "../x"
                            // that lands outside the folder fails the prefix test and yields null.
                            // The appended separator also keeps a sibling folder whose name starts
                            // with this folder's name from matching.
                            File docDir = new File(AndroidUtils.GetDocPath()).getCanonicalFile();
                            File file = new File(docDir, path).getCanonicalFile();
                            return file.getPath().startsWith(docDir.getPath() + File.separator)
                                    ? new WebResourceResponse(URLConnection.guessContentTypeFromName(path), null, new FileInputStream(file)) : null;
                        } catch (IOException e) {
                            return null;
                        }
                    }
                })
                .build();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The loader answers only URLs on ASSETS_ORIGIN under /assets/ or /docs/; for any
                // other URL it returns null and the WebView fetches it normally.
                return assetLoader.shouldInterceptRequest(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same view rather than handed to another app.
                view.loadUrl(url);
                return true;
            }
        });

        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("Ez:", "============= onTouch, mActivedWebView:" + (mActivedWebView? "true" : "false") +
                         ", mShowWebview:" + (mWebView.getVisibility() == View.VISIBLE ? "true" : "false")+
                         ",Enable:" + (mWebView.isEnabled()? " true" : "false"));
                // Forward touches to Unity unless the web view is active and the touch is on its left part
                if(v == mWebView){
                    // For example, with the flag true a touch at x=500 goes only to the page,
                    // while one at x=1500 goes to both. Returning false lets the WebView still
                    // handle every touch.
                    if(mActivedWebView==false || event.getX() > 1024){
                        mUnityPlayer.onTouchEvent(event);
                    }
                }
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Log.i("Ez:", "============= onPermissionRequest ==============");
                Uri origin = request.getOrigin();
                // The origin is rebuilt as scheme plus "://" plus host; a request from any other
                // host is denied, and so is one with no origin.
                if (origin != null && ASSETS_ORIGIN.equals(origin.getScheme() + "://" + origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i("Ez:", "============= onProgressChanged ==============");
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.i("Ez:", "============= onReceivedTitle ==============");
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("EzWebView", consoleMessage.message());
                // Returning true marks the console message as handled once it has been logged
                // under EzWebView.
                return true;
            }
        });

        mWebView.addJavascriptInterface(new WebglCallbacks(), "WebglCallbacks");
        // The page always comes from the assets' index.html; only the base URL its relative links
        // resolve against changes.
        String samplePageSource = readAssetFileAsString(context,"index.html");
        Log.i("Ez:", context.getExternalFilesDir(null).getAbsolutePath());

        String docPath = AndroidUtils.GetDocPath() + "/";
        File webglDirectory = new File( docPath + "webgl");
        final boolean webglDirectoryExists =  webglDirectory.exists();
        // The result of mkdir is not checked, and the logged flag shows the state before creation.
        if(!webglDirectoryExists){
            webglDirectory.mkdir();

        }
        Log.i("Ez:", "===webglDirectory:" + webglDirectoryExists );

        // Load the WebGL build from the documents folder if all its files are there, else from the assets
        final String baseUrl = IsExistFile( docPath + "webgl.data") &&
               IsExistFile( docPath + "webgl.wasm") &&
               IsExistFile( docPath + "webgl.framework.js") &&
               IsExistFile( docPath + "webgl.loader.js") ? ASSETS_ORIGIN + "/docs/" : ASSETS_ORIGIN + "/assets/";

        Log.i("Ez:","=== LGIM_WebglDisplayView: " + baseUrl + ", docPath:" + docPath);
        mWebView.loadDataWithBaseURL(baseUrl, samplePageSource, "text/html", "UTF-8", null);


        // Touches are dropped while another visible window covers this view.
        mWebView.setFilterTouchesWhenObscured(true);

        // Without a Unity player, the web view is still built and loaded but is never added to a
        // layout.
        if(mUnityPlayer!=null)
            mUnityPlayer.addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.FILL));
    }
    public static void PostOnUiThread(Runnable runnable)
    {
        // Each call creates a new main-looper handler; the runnable runs later on the UI thread,
        // so the caller returns before it runs.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(runnable);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // String.valueOf turns null into "null". Backslashes are escaped first so the ones added
        // for quotes are not doubled; for example, a'b becomes a\'b.
        return String.valueOf(value).replace("\\","\\\\").replace("'","\\'")
                .replace("\n","\\n").replace("\r","\\r");
    }

    public static void SendMessageToLgim(final String wglFnName, final String wglArgs){
        PostOnUiThread(new Runnable() {
            @Override
            public void run() {
                JavascriptReturn returnVal = new JavascriptReturn();
                // Calls SendMessage on the page global myUnityInstance for the object Canvas_Lim;
                // both arguments are escaped so quotes or newlines cannot end the literal early.
                String cmd = "myUnityInstance.SendMessage('Canvas_Lim', '"+escapeJs(wglFnName)+"', '"+escapeJs(wglArgs)+"');";
                mWebView.evaluateJavascript(cmd, returnVal);
            }
        });
    }

    public void hidePreservedContent() {
    }

    private boolean IsWindowTranslucent(){
        boolean result = false;
        if (mUnityPlayer != null && mUnityPlayer.currentActivity != null)
        {
            Activity context = mUnityPlayer.currentActivity;
            // Reads windowIsTranslucent from the activity's theme, defaulting to false; the result
            // is also false when there is no player or activity.
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{ android.R.attr.windowIsTranslucent });
            result = styledAttributes.getBoolean(0, false);
            styledAttributes.recycle();
        }
        return result;
    }

    private String getGlViewContentDescription(Context context) {
        // getIdentifier returns 0 when no such string resource exists, and getString(0) then
        // throws.
        int resourceId = context.getResources().getIdentifier("game_view_content_description", "string", context.getPackageName());
        return context.getResources().getString(resourceId);
    }
}
