// Stand-in for the Shanyan one-key login SDK's OpenLoginAuthListener: whether the auth page opened
// (1000 once the page is created, another code when it could not be started).
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
