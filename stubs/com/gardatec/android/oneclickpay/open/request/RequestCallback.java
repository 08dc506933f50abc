package com.gardatec.android.oneclickpay.open.request;

// Stand-in for the gardatec pay SDK's request callback: the stand-in requests reach no Tenpay server, so
// a callback only ever hears that the request failed (return code and message).
public interface RequestCallback {

    void onFailure(String retCode, String retMsg);
}
