package com.tencent.tauth;

// Stand-in for the Tencent (QQ) SDK's IUiListener: result callback of a QQ sign-in or share.
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
