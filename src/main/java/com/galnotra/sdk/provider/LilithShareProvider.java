package com.galnotra.sdk.provider;

import androidx.core.content.FileProvider;

/**
 * Hands shared files to other apps as content URIs (authority: package + ".lilith_file_provider",
 * paths in res/xml/lilith_share_paths.xml).
 */
public class LilithShareProvider extends FileProvider {
}
