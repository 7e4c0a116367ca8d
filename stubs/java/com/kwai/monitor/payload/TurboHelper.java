// Stand-in for the Kuaishou channel reader: reads the channel from the installed APK's META-INF/kwai_channel entry.
package com.kwai.monitor.payload;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class TurboHelper {
    public static final String CHANNEL_ENTRY = "META-INF/kwai_channel";

    private TurboHelper() {}

    public static String getChannel(Context context) {
        if (context == null || context.getApplicationInfo() == null) return null;
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) return null;
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry entry = zip.getEntry(CHANNEL_ENTRY);
            if (entry == null) return null;
            try (InputStream in = zip.getInputStream(entry)) {
                String channel = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                return channel.isEmpty() ? null : channel;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
