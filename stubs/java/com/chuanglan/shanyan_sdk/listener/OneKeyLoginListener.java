// Stand-in for Shanyan's OneKeyLoginListener: the auth page's login (1000, {"token": ...}) or cancel (1011).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
