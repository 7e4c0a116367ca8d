// Stand-in for ByteDance HumeSDK: reads channel (META-INF/hume_channel) and extra (META-INF/hume_extra) from the APK file.
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class HumeSDK {
    public static final String CHANNEL_ENTRY = "META-INF/hume_channel";
    public static final String EXTRA_ENTRY = "META-INF/hume_extra";

    @FunctionalInterface
    public interface ApkPathFetcher {
        String getApkPath(Context context);
    }

    private static volatile ApkPathFetcher fetcher;

    private HumeSDK() {}

    public static void setApkPathFetcher(ApkPathFetcher apkPathFetcher) { fetcher = apkPathFetcher; }

    public static ApkPathFetcher getApkPathFetcher() { return fetcher; }

    public static String getChannel(Context context) {
        String channel = readEntry(context, CHANNEL_ENTRY);
        return channel == null || channel.isEmpty() ? null : channel;
    }

    public static String getExtra(Context context) {
        String extra = readEntry(context, EXTRA_ENTRY);
        return extra == null ? "" : extra;
    }

    private static String readEntry(Context context, String name) {
        if (context == null) return null;
        try {
            ApkPathFetcher f = fetcher;
            String apk = f != null ? f.getApkPath(context) : context.getApplicationInfo().sourceDir;
            if (apk == null) return null;
            try (ZipFile zip = new ZipFile(apk)) {
                ZipEntry entry = zip.getEntry(name);
                if (entry == null) return null;
                try (InputStream in = zip.getInputStream(entry)) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                }
            }
        } catch (Exception e) {
            return null;
        }
    }
}
