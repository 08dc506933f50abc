package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

// Stand-in for the WeChat OpenSDK's IWXAPI: the calls the app makes to the WeChat app (registration,
// supported API level, install check, open, send a pay request).
public interface IWXAPI {

    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    boolean isWXAppInstalled();

    boolean openWXApp();

    boolean sendReq(PayReq req);
}
