package com.torsaza.framework.os.android.net.recharge.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.IFeedbackUI;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiExecuter;
import com.torsaza.framework.os.android.net.recharge.PayInfo;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下单：书城的内部订单（trade op submittrade，回复 [{tid, uid}]），以及财付通的支付 token。
 * 财付通的下单服务无法接入：token 请求答复财付通的拒绝（没有 token），订单保持未付。
 */
public class Order {

    private Context mContext;

    public Order(Context context) {
        mContext = context;
    }

    /** 内部订单：渠道、书币、金额、标题、活动 id 交给书城，回复 [{tid, uid}] 原样交给 callback。 */
    public void exOrderInfo(PayInfo info, NBSApiCallback callback, IFeedbackUI ui) {
        HashMap<String, String> query = new HashMap<String, String>();
        query.put("op", "submittrade");
        query.put("vw", "nml");
        query.put("vsn", ApplicationInfo.version);
        query.put("ak", "tkr_android");
        query.put("tk", ApplicationInfo.nbsApi.getToken());
        query.put("pcid", Integer.toString(info.channalId));
        query.put("amt", Long.toString(info.bookMoney));
        query.put("my", String.valueOf(info.money));
        query.put("pwy", info.channal);
        if (info.pmid != null && info.pmid.length() > 0) {
            query.put("pmid", info.pmid);
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "com.torsaza.framework");
        new NBSApiExecuter(mContext).execute("trade", query, headers, callback, ui);
    }

    public void exTenPayWapOrder(String tid, String amount, String subject, String body, String sign,
                                 PayApiCallBack callback, IFeedbackUI ui) {
        exTenPayOrder(tid, amount, subject, body, sign, callback, ui);
    }

    public void exTenPayHtml5Order(String tid, String amount, String subject, String body, String sign,
                                   PayApiCallBack callback, IFeedbackUI ui) {
        exTenPayOrder(tid, amount, subject, body, sign, callback, ui);
    }

    // 财付通下单：没有财付通服务，回复与财付通拒绝下单时一样（XML，retcode 非 0，没有 token_id）
    private void exTenPayOrder(String tid, String amount, String subject, String body, String sign,
                               final PayApiCallBack callback, IFeedbackUI ui) {
        final String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><retcode>-1</retcode>"
                + "<retmsg>财付通支付暂不可用</retmsg><sp_billno>" + tid + "</sp_billno></root>";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinished(reply);
                }
            }
        });
    }

    /** 财付通 wap 下单回复（XML）里的 token_id；没有时为 null。 */
    public static String parseTenPayToken(Context ctx, String reply) {
        return findTag(reply, "token_id");
    }

    /** 财付通 html5 下单回复里的 token（token_id 或 token）；没有时为 null。 */
    public static String getTenPayToken(Context ctx, String reply) {
        String token = findTag(reply, "token_id");
        if (token == null) {
            token = findTag(reply, "token");
        }
        return token;
    }

    private static String findTag(String reply, String tag) {
        if (reply == null) {
            return null;
        }
        Matcher m = Pattern.compile("<" + tag + ">\\s*(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?\\s*</" + tag + ">",
                Pattern.DOTALL).matcher(reply);
        return m.find() ? m.group(1) : null;
    }
}
