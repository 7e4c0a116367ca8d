package com.vellavia.sdk;

/**
 * The end of the SDK's init step: success, or fail with the error code as text.
 */
public interface SDKInitResultOperation {
    void success();

    void fail(String err);
}
