package com.galnotra.sdk.base.strategy.minipro;

/**
 * A mini program to open: its id, the page path, extra data for it, and its state ("developer",
 * "trial", or the release when empty).
 */
public class MiniProReq {
    public final String id;
    public final String path;
    public final String ext;
    public final String state;

    public MiniProReq(String id, String path, String ext, String state) {
        this.id = id;
        this.path = path;
        this.ext = ext;
        this.state = state;
    }
}
