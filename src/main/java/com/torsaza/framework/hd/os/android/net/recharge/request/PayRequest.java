package com.torsaza.framework.hd.os.android.net.recharge.request;

import android.content.Context;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;

/**
 * DirectPayActivity's recharge request: records the chosen pay channel (tpcid, pscid) for the user with
 * the server (NBSApi submituserpaychannel).
 */
public class PayRequest {
    private final Context context;

    public PayRequest(Context context) {
        this.context = context;
    }

    public void send(String userId, String tpcId, String pscId, INBSApiCallback callback) {
        ApplicationInfo.nbsApi.SubmitFastPayInfo(context, false, "0", userId, pscId, tpcId, callback, null);
    }
}
