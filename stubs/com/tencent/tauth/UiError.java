package com.tencent.tauth;

// Stand-in for the Tencent (QQ) SDK's UiError: the error handed to IUiListener.onError.
public class UiError {

    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
