package com.torsaza.framework.hd.os.android.net.verify;

import android.content.Context;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiExecuter;

import java.util.HashMap;

/**
 * 短信支付前的验证：向书城取本机所在地区的编号（pay op getupid，回复 [{upid}]），回调得到 upid 文本。
 */
public class VerifyRequest {

    private Context mContext;

    public VerifyRequest(Context context) {
        mContext = context;
    }

    public void request(NBSApiCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("op", "getupid");
        params.put("vw", "nml");
        params.put("vsn", ApplicationInfo.appVersion);
        params.put("tk", ApplicationInfo.nbsApi.getToken());
        params.put("ak", "tkr_android");
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "com.torsaza.framework.hd");
        new NBSApiExecuter(mContext).execute("pay", params, headers, callback, null);
    }
}
