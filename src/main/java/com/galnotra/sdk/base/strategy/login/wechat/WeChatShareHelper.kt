/*
 * Builds WeChat share requests for web links, text, videos and images from a Bundle, and sends
 * them through the given IWXAPI. share copies the title, description, thumbnail path and target
 * into fields, then picks a builder by command. Each builder wraps its media in a WXMediaMessage,
 * sets the scene through wrapReq, and sends only if checkArgs passes. Failures reach the listener
 * as false plus a code, while a request that is sent does not call the listener here. A photo
 * share without a file path opens an image picker instead, and the public shareBitmapToWechat can
 * share a bitmap obtained later.
 */
package com.galnotra.sdk.base.strategy.login.wechat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.FileProvider
import androidx.core.util.Supplier
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy.ActionListener
import com.galnotra.sdk.common.util.BitmapUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.gamekit.share.ParkSharePlat
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 微信分享类
 * 支持微信分享视频、图片、文本、链接等
 */
class WeChatShareHelper(
    private val mSDKContext: SDKContext,
    private val mApi: IWXAPI,
    private val mActivitySupplier: Supplier<Activity>
) {
    companion object {
        /**
         * This is the request code handed to the image picker when a photo share has no file path.
         */
        const val REQUEST_WECHAT_SHARE_PHOTO = 2001
        /**
         * QUALITY_MAX is used for thumbnails and QUALITY for full shared images. MAX_SIZE is the
         * width and height bound passed when a photo is scaled from disk.
         */
        const val QUALITY_MAX = 100
        const val QUALITY = 60
        const val MAX_SIZE = 800
    }

    /**
     * These are set by each share call and read by the builders. shareBitmapToWechat reads
     * mActionTarget when its coroutine runs, so it uses the target of the most recent share.
     */
    private var mTitle: String? = null
    private var mDesc: String? = null
    private var mBitmapFilePath: String? = null
    private var mActionTarget = 0

    fun share(cmd: Int, params: Bundle, listener: ActionListener?) {
        // When the bundle has no action_target, the target defaults to the WeChat chat target.
        mActionTarget = params.getInt("action_target", ParkSharePlat.WECHAT.value)
        mTitle = params.getString("share_title")
        mDesc = params.getString("share_desc")
        mBitmapFilePath = params.getString("share_image_icon_path")
        when (cmd) {
            // The commands are 10 for an image, 11 for a web page, 12 for text and 13 for a video;
            // any other value fails with -1.
            10 -> wechatSharePhoto(cmd, params, listener)
            11, 12 -> wechatShare(cmd, params, listener)
            13 -> wechatShareVideo(params, listener)
            else -> listener?.onResult(false, -1, null)
        }
    }

    private fun wechatShare(cmd: Int, params: Bundle, listener: ActionListener?) {
        try {
            var mediaObject: WXMediaMessage.IMediaObject? = null
            when (cmd) {
                // A missing share_url or share_text leaves mediaObject null, which fails below
                // with -1.
                11 -> mediaObject =
                    if (params.containsKey("share_url")) {
                        WXWebpageObject(params.getString("share_url"))
                    } else {
                        null
                    }
                12 -> mediaObject =
                    if (params.containsKey("share_text")) {
                        WXTextObject(params.getString("share_text"))
                    } else {
                        null
                    }
            }
            if (mediaObject == null) {
                listener?.onResult(false, -1, null)
                return
            }
            val msg = WXMediaMessage(mediaObject)
            if (!TextUtils.isEmpty(mTitle)) {
                msg.title = mTitle
            }
            if (!TextUtils.isEmpty(mDesc)) {
                msg.description = mDesc
            }
            // An unreadable thumbnail only logs a warning, and the share still goes out without
            // thumbData.
            if (!TextUtils.isEmpty(mBitmapFilePath)) {
                val bitmap = BitmapFactory.decodeFile(mBitmapFilePath)
                if (bitmap != null) {
                    LLog.d("WeChatLoginStrategy", "bitmap size = " + bitmap.byteCount)
                    msg.thumbData = BitmapUtils.bmpToByteArray(bitmap, QUALITY_MAX, true)
                } else {
                    LLog.w("WeChatLoginStrategy", "bitmap size is null")
                }
            }
            val req = SendMessageToWX.Req()
            req.message = msg
            wrapReq(req, mActionTarget)
            // checkArgs is the SDK's own validation; if it fails, nothing is sent and the listener
            // gets -1.
            if (req.checkArgs()) {
                mApi.sendReq(req)
            } else {
                listener?.onResult(false, -1, null)
            }
        } catch (t: Throwable) {
            LLog.e("WeChatLoginStrategy", "wechat share error", t)
            listener?.onResult(false, -1, null)
        }
    }

    private fun wechatShareVideo(params: Bundle, listener: ActionListener?) {
        try {
            val activity = mActivitySupplier.get()
            if (activity == null) {
                listener?.onResult(false, -1, null)
                return
            }
            val video = WXVideoObject()
            // http and https URLs are passed as they are. A local path goes as a content URI.
            if (params.getString("share_url")?.startsWith("http") == true) {
                video.videoUrl = params.getString("share_url")
            } else {
                // If share_url is missing, File(null) throws and the catch reports -1. A file
                // outside the provider's configured paths also makes getUriForFile throw.
                val uri = FileProvider.getUriForFile(
                    activity,
                    "${activity.packageName}.lilith_file_provider",
                    File(params.getString("share_url"))
                )
                LLog.d("WeChatLoginStrategy", "wx share video uri = $uri")
                if (uri == null) {
                    LLog.e("WeChatLoginStrategy", "wechat share video uri is null")
                    listener?.onResult(false, -1, null)
                    return
                }
                // WeChat needs read permission on the content URI to open the video, so it is
                // granted to the WeChat package before sending.
                activity.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                video.videoUrl = uri.toString()
            }
            val msg = WXMediaMessage(video)
            // Unlike the link and text path, title and description are set here even when they are
            // null.
            msg.title = mTitle
            msg.description = mDesc
            if (!TextUtils.isEmpty(mBitmapFilePath)) {
                val bitmap = BitmapFactory.decodeFile(mBitmapFilePath)
                if (bitmap != null) {
                    msg.thumbData = BitmapUtils.bmpToByteArray(bitmap, QUALITY_MAX, true)
                }
            }
            val req = SendMessageToWX.Req()
            req.message = msg
            wrapReq(req, mActionTarget)
            if (req.checkArgs()) {
                mApi.sendReq(req)
            } else {
                LLog.e("WeChatLoginStrategy", "wechat share video args invalid")
                listener?.onResult(false, -1, null)
            }
        } catch (t: Exception) {
            LLog.e("WeChatLoginStrategy", "wechat share video error", t)
            listener?.onResult(false, -1, null)
        }
    }

    private fun wechatSharePhoto(cmd: Int, params: Bundle, listener: ActionListener?) {
        if (cmd == 10) {
            val filePath = params.getString("share_file_path")
            if (!TextUtils.isEmpty(filePath)) {
                // Only an existing regular file is scaled and shared; a missing file or a
                // directory fails with -1.
                if (File(filePath).exists() && !File(filePath).isDirectory) {
                    val bitmap = BitmapUtils.getScaledBitmapSafely(filePath, MAX_SIZE, MAX_SIZE)
                    shareBitmapToWechat(bitmap, listener)
                } else {
                    listener?.onResult(false, -1, null)
                }
            } else {
                // With no file path, the user picks an image and the listener is not called here.
                // The outcome depends on whatever handles request code 2001.
                val activity = mActivitySupplier.get()
                BitmapUtils.startImagePicker(activity, REQUEST_WECHAT_SHARE_PHOTO)
            }
        } else {
            listener?.onResult(false, -1, null)
        }
    }

    /**
     * This runs on Dispatchers.Default in the SDK lifecycle scope and returns the Job, so the
     * caller does not wait for compression. A null bitmap fails with -20, and a request rejected
     * by checkArgs fails with 10025001.
     */
    fun shareBitmapToWechat(bitmap: Bitmap?, listener: ActionListener? = null) = mSDKContext.lifecycle.lifecycleScope.launch(Dispatchers.Default) {
        if (bitmap == null) {
            listener?.onResult(false, -20, null)
            return@launch
        }
        // A null result is not handled here; checkArgs below decides whether the request is still
        // valid.
        val bmpData = BitmapUtils.bmpToByteArray(bitmap, QUALITY, true)
        if (bmpData != null) {
            LLog.d("WeChatLoginStrategy", "Wechat share bitmap data size is ${bmpData.size}")
        }
        val image = WXImageObject().apply {
            imageData = bmpData
        }
        val msg = WXMediaMessage()
        msg.mediaObject = image
        val req = SendMessageToWX.Req()
        req.message = msg
        wrapReq(req, mActionTarget)
        if (req.checkArgs()) {
            mApi.sendReq(req)
        } else {
            listener?.onResult(false, 10025001, null)
        }
    }

    private fun wrapReq(req: SendMessageToWX.Req, actionTarget: Int) {
        // The chat target maps to the session scene and the timeline target to the timeline scene.
        // Any other target leaves the request's scene as it was.
        if (actionTarget == ParkSharePlat.WECHAT.value) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else if (actionTarget == ParkSharePlat.WECHAT_TIMELINE.value) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
    }
}
