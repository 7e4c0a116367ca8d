/*
 * Image helpers: JPEG-encode a bitmap into bytes, decode a file scaled down to fit bounds, and
 * open the system image picker.
 */
package com.galnotra.sdk.common.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    public static byte[] bmpToByteArray(Bitmap bitmap, int quality, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Recycling comes after compress, because a recycled bitmap can no longer be drawn from.
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }

    /**
     * Decodes the file at a power-of-two sample size that keeps it within maxWidth x maxHeight,
     * or returns null if it cannot be decoded.
     */
    public static Bitmap getScaledBitmapSafely(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The loop doubles the sample until both sides fit, and it needs positive bounds to end.
        // E.g. 4000x3000 into 1080x1920: 4000/2 is 2000, which is too wide, while 4000/4 is 1000
        // and 3000/4 is 750, so the sample is 4.
        while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static void startImagePicker(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // The chosen image's Uri comes back to the activity's onActivityResult under
            // requestCode; a null activity does nothing.
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
