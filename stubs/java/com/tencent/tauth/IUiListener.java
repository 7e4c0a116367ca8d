// Stand-in for the QQ connect SDK's IUiListener: receives the outcome of a login, share or user-info call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);
    void onError(UiError error);
    void onCancel();
    void onWarning(int code);
}
