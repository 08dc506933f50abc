/*
 * Starts recharge payments through several channels and chains their asynchronous steps with
 * nested callbacks. Most flows show a WaitDialog and first create an internal order through
 * Order.exOrderInfo. The Tenpay flows skip that step when info.kingToken is already set. The
 * returned tid and optional uid are copied into the shared PayInfo, then a server signature is
 * fetched through Sign and a channel token through Order, and control passes to SystemPay,
 * PayOSActivity or the WeChat SDK. PayInfo is changed in place, so later steps read the kingToken,
 * user_id and token written by earlier callbacks.
 */
package com.torsaza.framework.os.android.net.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.recharge.alipay.AliPaySDK;
import com.torsaza.framework.os.android.net.recharge.api.Order;
import com.torsaza.framework.os.android.net.recharge.api.PayApiCallBack;
import com.torsaza.framework.os.android.net.recharge.api.Sign;
import com.torsaza.framework.os.android.net.recharge.api.SystemPay;
import com.torsaza.framework.os.android.net.recharge.tenpay.TenPayParams;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.hd.os.android.ui.activity.PayOSActivity;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.StringUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.gardatec.android.oneclickpay.open.IPayCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every resource lookup, dialog, toast and activity launch uses the Context given to the
 * constructor. One instance can run several flows, but each WXPay call overwrites wxApi.
 */
public class PaySDk {

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Passed to both createWXAPI and registerApp in WXPay, so the two calls always use the same
     * id.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private Context mContext;
    /**
     * Set in WXPay and read later by sendPayReq from the network callback, so sendPayReq depends
     * on WXPay having run first on this instance.
     */
    private IWXAPI wxApi;

    public PaySDk(Context context) {
        this.mContext = context;
    }

    /**
     * 商富通
     */
    public void SZFPay(final PayInfo info) {
        String message = mContext.getResources().getString(R.string.progess_text1);
        final WaitDialog wait = new WaitDialog(mContext, true);
        wait.setMessage(message);
        wait.show();
        // The order callback hides the dialog before it parses anything, so a parse failure only
        // adds a toast and the dialog is already gone.
        getInnerOrder(info, new NBSApiCallback() {
            @Override
            public void onFinished(Object ret) {
                if (wait != null) {
                    wait.hide();
                }
                try {
                    // The response must be a JSON array whose first object has tid, which is
                    // stored in kingToken, and may have uid. A failed cast, an empty array or a
                    // missing tid all fall into the catch.
                    JSONArray jsonArray = (JSONArray) ret;
                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                    info.kingToken = jsonObj.getString("tid");
                    if (jsonObj.has("uid")) {
                        info.user_id = PayInfo.getUserId(jsonObj.getString("uid"));
                    }
                    //用上订单号 和用户号后去-商富通下单
                    doszfPay(info);
                } catch (Exception e) {
                    ToastHelper.show(mContext, "生成订单异常");
                }
            }

            @Override
            public void onFailed(NBSError err) {
                if (wait != null) {
                    wait.hide();
                }
                showErr(mContext, err);
            }
        });

    }

    /**
     * 调用商富通提交订单
     */
    private void doszfPay(PayInfo info) {
        // Maps channalId 5, 6 and 7 to 3, 4 and 5 for PayOSActivity, and any other channel falls
        // back to 3. For example, channalId 6 gives 4 and channalId 9 gives 3.
        int id = 3;
        if (info.channalId == 5) {
            id = 3;
        } else if (info.channalId == 6) {
            id = 4;
        } else if (info.channalId == 7) {
            id = 5;
        }
        Intent itent = PayOSActivity.createIntent(mContext, id, info.kingToken, info.bookMoney, info.info);
        // createIntent can return null, in which case nothing is launched and no message is
        // shown.
        if (itent != null) {
            mContext.startActivity(itent);
        }
    }

    public void TenpaySDKPay(final PayInfo info, final INBSApiCallback fastpaycallback) {
        String message = mContext.getResources().getString(R.string.please_wait);
        final WaitDialog wait = new WaitDialog(mContext, true);
        wait.setMessage(message);
        wait.show();
        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called from a thread that has one, and the SDK result is handled back on that thread.
        final Handler handler = new Handler();
        final IPayCallback ipayCallback = new IPayCallback() {
            @Override
            public void onPayCallback(final String retCode, String desc) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only retCode "0" is acted on. Any other code is dropped without a
                        // message, fastpaycallback is not called, and no fast-pay info is
                        // submitted.
                        if (retCode.equals("0")) {
                            ToastHelper.show(mContext, "交易成功");
                            String pscidstr = null;
                            String tpcidstr = null;
                            // pscid and tpcid are sent only when positive, and zero or negative
                            // values become null. For example, pscid 0 gives null and pscid 12
                            // gives "12".
                            if (info.pscid > 0) {
                                pscidstr = Integer.toString(info.pscid);
                            }
                            if (info.tpcid > 0) {
                                tpcidstr = Integer.toString(info.tpcid);
                            }
                            ApplicationInfo.nbsApi.SubmitFastPayInfo(mContext, info.isfastPay
                                    , Integer.toString(info.channalId), info.kingToken, pscidstr, tpcidstr, null, null);
                            if (fastpaycallback != null) {
                                fastpaycallback.onFinished(info);
                            }
                        }
                    }

                });
            }
        };
        // Parses the raw token response into info.token and then signs and starts the SDK payment.
        // The dialog stays visible until the sign callback in doTenpaySDKPay hides it.
        PayApiCallBack callbackToken = new PayApiCallBack(mContext) {
            @Override
            public void onFinished(Object ret) {
                String ordertoken = (String) ret;
                info.token = Order.parseTenPayToken(mContext, ordertoken);
                doTenpaySDKPay(info, fastpaycallback, ipayCallback, wait);
            }
        };
        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object ret) {

                try {
                    JSONArray jsonArray = (JSONArray) ret;
                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                    info.kingToken = jsonObj.getString("tid");
                    if (jsonObj.has("uid")) {
                        info.user_id = PayInfo.getUserId(jsonObj.getString("uid"));
                    }
                    //用上订单号 和用户号后去-财付通token
                    getTenPayToken(true, info, callbackToken, wait);
                } catch (Exception e) {
                    // Unlike SZFPay, this order callback hides the dialog only on failure, because
                    // on success the dialog stays up through the token and sign steps.
                    wait.hide();
                    ToastHelper.show(mContext, "生成订单异常");
                }
            }

            @Override
            public void onFailed(NBSError err) {
                wait.hide();
                showErr(mContext, err);
            }
        };
        // An existing kingToken skips internal order creation and reuses that order for the HTML5
        // token request, which is selected by the true flag.
        if (StringUtil.isEmpty(info.kingToken)) {
            //先生成内部订单
            getInnerOrder(info, callback);
        } else {
            getTenPayToken(true, info, callbackToken, wait);
        }

    }

    private void doTenpaySDKPay(final PayInfo info, INBSApiCallback fastpaycallback, final
    IPayCallback ipayCallback, final WaitDialog wait) {
        // Seconds since the epoch, computed once so the value that is signed and the value passed
        // to TenSDKPay are identical. For example, 123456 ms gives "123".
        String gmt_create = Long.toString(System.currentTimeMillis() / 1000);
        String timestamp = gmt_create;
        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object ret) {
                if (wait != null) {
                    wait.hide();
                }
                // A null signature only hides the dialog, so no payment starts and no error is
                // shown.
                if (ret != null) {
                    String signstr = (String) ret;
                    SystemPay t = new SystemPay();
                    t.TenSDKPay(mContext, timestamp, info.bankNo, info.token, info.user_id, signstr, ipayCallback);
                }
            }

            @Override
            public void onFailed(NBSError err) {
                if (wait != null) {
                    wait.hide();
                }
                showErr(mContext, err);
            }
        };
        Sign.getTenpaySDKPaySign(mContext, gmt_create, info.bankNo, info.token, info.user_id, callback, null);
    }

    /**
     * 财付通
     */
    public void TenpayWapPay(final PayInfo info) {
        // The channel label is written into the shared PayInfo before any network call.
        info.channal = "开阅财付通";
        String message = mContext.getResources().getString(R.string.progess_text1);
        final WaitDialog wait = new WaitDialog(mContext, true);
        wait.setMessage(message);
        wait.show();
        PayApiCallBack callbackToken = new PayApiCallBack(mContext) {
            @Override
            public void onFinished(Object ret) {
                String ordertoken = (String) ret;
                // The WAP flow parses the token with parseTenPayToken, while the HTML5 flow uses
                // Order.getTenPayToken on the same kind of response.
                info.token = Order.parseTenPayToken(mContext, ordertoken);
                if (wait != null) {
                    wait.hide();
                }
                SystemPay t = new SystemPay();
                // The PayInfo is stored in CallBackWapJSCatch before TenWapPay opens the payment
                // page.
                CallBackWapJSCatch.setPayInfo(info);
                t.TenWapPay(mContext, info.token);
            }
        };
        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object ret) {
                try {
                    JSONArray jsonArray = (JSONArray) ret;
                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                    info.kingToken = jsonObj.getString("tid");
                    if (jsonObj.has("uid")) {
                        info.user_id = PayInfo.getUserId(jsonObj.getString("uid"));
                    }
                    // The callback URL embeds tid, so it must be built after kingToken is set here
                    // and before the token request.
                    tenpayWapCallbackUrl(info);
                    //用上订单号 和用户号后去-财付通token
                    getTenPayToken(false, info, callbackToken, wait);
                } catch (Exception e) {
                    if (wait != null) {
                        wait.hide();
                    }
                    ToastHelper.show(mContext, "生成订单异常");
                }
            }

            @Override
            public void onFailed(NBSError err) {
                if (wait != null) {
                    wait.hide();
                }
                showErr(mContext, err);
            }
        };
        // Both branches build the callback URL before requesting the WAP token, so kingToken is
        // always set when the URL is built.
        if (StringUtil.isEmpty(info.kingToken)) {
            //先生成内部订单
            getInnerOrder(info, callback);
        } else {
            tenpayWapCallbackUrl(info);
            getTenPayToken(false, info, callbackToken, wait);
        }

    }

    /*
     * 生成财付通回调地址中的充值信息参数
     */
    private void tenpayWapCallbackUrl(PayInfo info) {
        // Builds a pipe-separated string and stores it through TenPayParams. For example, with
        // kingToken "T1", money rendered as 10, channalId 3, fast pay, pscid 4 and tpcid 0, the
        // result is "tid=T1|m=10|pcid=3|f=1|ak=android|pscid=4|abced=".
        String m = String.valueOf(info.money);
        String abced = "tid=" + info.kingToken + "|m=" + m + "|pcid=" + info.channalId;
        if (info.isfastPay) {
            abced += "|f=1|ak=android";
            if (info.pscid > 0) {
                abced += "|pscid=" + info.pscid;
            }
            if (info.tpcid > 0) {
                abced += "|tpcid=" + info.tpcid;
            }
            // Both branches end with "abced=" followed by no value. The fast-pay branch adds pscid
            // and tpcid only when they are positive.
            abced += "|abced=";
        } else {
            abced += "|f=0|ak=android|abced=";
        }
        TenPayParams.setCallBackUrl(abced);
    }


    public void TenpayHtml5Pay(final PayInfo info) {
        info.channal = "开阅财付通银行卡";
        String message = mContext.getResources().getString(R.string.progess_text1);
        final WaitDialog wait = new WaitDialog(mContext, true);
        wait.setMessage(message);
        wait.show();
        PayApiCallBack callbackToken = new PayApiCallBack(mContext) {
            @Override
            public void onFinished(Object ret) {
                String ordertoken = (String) ret;
                // Unlike the WAP flow, this flow passes bankNo to TenHtml5Pay along with the
                // token.
                info.token = Order.getTenPayToken(mContext, ordertoken);
                if (wait != null) {
                    wait.hide();
                }
                SystemPay t = new SystemPay();
                CallBackWapJSCatch.setPayInfo(info);
                t.TenHtml5Pay(mContext, info.token, info.bankNo);
            }
        };
        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object ret) {
                try {
                    JSONArray jsonArray = (JSONArray) ret;
                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                    info.kingToken = jsonObj.getString("tid");
                    if (jsonObj.has("uid")) {
                        info.user_id = PayInfo.getUserId(jsonObj.getString("uid"));
                    }
                    tenpayWapCallbackUrl(info);
                    //用上订单号 和用户号后去-财付通token
                    getTenPayToken(true, info, callbackToken, wait);
                } catch (Exception e) {
                    if (wait != null) {
                        wait.hide();
                    }
                    ToastHelper.show(mContext, "生成订单异常");
                }
            }

            @Override
            public void onFailed(NBSError err) {
                if (wait != null) {
                    wait.hide();
                }
                showErr(mContext, err);
            }
        };
        if (StringUtil.isEmpty(info.kingToken)) {
            //先生成内部订单
            getInnerOrder(info, callback);
        } else {
            tenpayWapCallbackUrl(info);
            getTenPayToken(true, info, callbackToken, wait);
        }

    }


    /**
     * 支付宝
     */
    public void AlipaySDKPay(final PayInfo info, INBSApiCallback fastpaycallback) {
        // AliPaySDK handles the whole Alipay flow, including any dialog and the fastpaycallback.
        AliPaySDK aliSDK = new AliPaySDK(mContext, info, fastpaycallback);
        aliSDK.alipaySDKPay();
    }

    /**
     * 快速支付
     */
    public void FastPay(final PayInfo info, INBSApiCallback fastpaycallback) {
        // CallBackWapJSCatch is reset before any channel registers its callback. Channel ids other
        // than 2, 3 and 14 do nothing after the reset.
        CallBackWapJSCatch.reset();
        if (info.channalId == 2) { //支付宝
            AlipaySDKPay(info, fastpaycallback);
        } else if (info.channalId == 3) { //财付通
            // The Tenpay path registers its callback before the payment starts, while the WeChat
            // path registers it in sendPayReq only after sendReq.
            CallBackWapJSCatch.setCallBack(info, fastpaycallback);
            TenpayWapPay(info);
        } else if (info.channalId == 14) { //微信
            WXPay(info, fastpaycallback);
        }
    }

    /**
     * 微信支付
     */
    public void WXPay(final PayInfo info, final INBSApiCallback inCallback) {
        // A null info returns before any dialog is created, so nothing is shown.
        if (info == null) return;

        String message = this.mContext.getResources().getString(R.string.please_wait);
        final WaitDialog wait = new WaitDialog(this.mContext, true);
        wait.setMessage(message);
        wait.show();

        wxApi = WXAPIFactory.createWXAPI(mContext, WX_APP_ID);
        wxApi.registerApp(WX_APP_ID);

        // Checks for the WeChat app through its launch intent. Without the app, a toast is shown
        // and the flow ends before any server call.
        Intent intent = AndroidUtil.getlaunchIntent(mContext, "com.tencent.mm");
        if (intent == null) {
            ToastHelper.show(mContext, mContext.getString(R.string.share_not_installed_wx));
            wait.hide();
            return;
        }

        // 微信版本需支持支付接口
        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
        // If the installed WeChat reports an API level below the required constant, the dialog is
        // hidden and the method returns without any message.
        if (!isPaySupported) {
            wait.hide();
            return;
        }

        NBSApiCallback nbsCallBack = new NBSApiCallback() {
            @Override
            public void onFinished(Object ret) {
                // The dialog is hidden after the request has been sent. An exception, e.g. a
                // missing prepay field, hides it too and shows the toast instead.
                try {
                    Log.e("paydebug", "WXPay" + ret.toString());
                    sendPayReq((JSONArray) ret, info, inCallback);
                    if (wait != null) {
                        wait.hide();
                    }
                } catch (Exception e) {
                    if (wait != null) {
                        wait.hide();
                    }
                    ToastHelper.show(mContext, "生成订单异常");
                }
            }

            @Override
            public void onFailed(NBSError err) {
                showErr(mContext, err);
                if (wait != null) {
                    wait.hide();
                }
            }
        };
        // Channel 14 is passed to the server, which is the same id FastPay uses to choose WeChat.
        // bookMoney and money are sent as strings.
        String bookMoney = Long.toString(info.bookMoney);
        String money = String.valueOf(info.money);
        ApplicationInfo.nbsApi.getSMSTorsazaTid(mContext, 14, bookMoney,
                money, nbsCallBack, null, info.pmid);
    }

    /**
     * Fills a WeChat PayReq from the first JSON object in the server reply. A missing field is
     * rethrown as a RuntimeException, which WXPay's callback catches and shows as its error toast.
     */
    private void sendPayReq(JSONArray result, PayInfo info, INBSApiCallback inCallback) {
        JSONObject jsonObj = null;
        try {
            jsonObj = result.getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayReq req = new PayReq();
        try {
            // kingToken is assigned before the request fields, so it keeps the new tid even when a
            // later field is missing.
            info.kingToken = jsonObj.getString("tid");
            req.appId = jsonObj.getString("appid");
            req.partnerId = jsonObj.getString("partnerid");
            req.prepayId = jsonObj.getString("prepayid");
            req.nonceStr = jsonObj.getString("noncestr");
            req.timeStamp = jsonObj.getString("timestamp");
            req.packageValue = jsonObj.getString("package");
            req.sign = jsonObj.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // The payment request goes to the wxApi created by the latest WXPay call. The callback is
        // stored afterwards, and only when both inCallback and info are non-null.
        wxApi.sendReq(req);
        if (inCallback != null && info != null) {
            CallBackWapJSCatch.setCallBack(info, inCallback);
        }
        Log.e("paydebug", "sendRequest:" + req);
        Log.e("paydebug", "sendRequest:" + info.kingToken);
    }

    private INBSApiCallback getFastBankCallback(INBSApiCallback fastpaycallback) {
        // Wraps fastpaycallback so that a finished payment first sends the close-recharge-WAP
        // signal. The other four events are forwarded unchanged, and each is skipped when the
        // wrapped callback is null.
        INBSApiCallback newfastpaycallback = new INBSApiCallback() {

            @Override
            public void onFinished(Object ret) {
                // The close signal is sent even when fastpaycallback is null.
                OnlineBookStoreActivity.sendCloseRechargeWap(mContext);
                if (fastpaycallback != null) {
                    fastpaycallback.onFinished(ret);
                }
            }

            @Override
            public void onFailed(NBSError err) {
                if (fastpaycallback != null) {
                    fastpaycallback.onFailed(err);
                }
            }

            @Override
            public void onBinaryStream(Object ret) {
                if (fastpaycallback != null) {
                    fastpaycallback.onBinaryStream(ret);
                }
            }

            @Override
            public void onCancel(int reason) {
                if (fastpaycallback != null) {
                    fastpaycallback.onCancel(reason);
                }
            }

            @Override
            public void OnParse(Object ret) {
                if (fastpaycallback != null) {
                    fastpaycallback.OnParse(ret);
                }
            }

        };
        return newfastpaycallback;
    }

    private void getInnerOrder(PayInfo info, NBSApiCallback callback) {
        // Each call creates a new Order, and the final null argument is passed through unchanged.
        new Order(mContext).exOrderInfo(info, callback, null);
    }

    /**
     * Requests a signature from Sign, passing 102 together with kingToken, bookMoney and
     * info.info, which fills two parameters. It then upper-cases the signature and requests a
     * token from either the HTML5 or the WAP order endpoint, depending on the html5 flag. The
     * given PayApiCallBack receives the token response.
     */
    private void getTenPayToken(final boolean html5, final PayInfo info, final PayApiCallBack callback, final WaitDialog wait) {
        NBSApiCallback callbackSign = new NBSApiCallback() {
            @Override
            public void onFinished(Object ret) {
                // A null signature hides the dialog and stops silently. On success, the dialog
                // stays visible for the token callback to hide.
                if (ret != null) {
                    String signstr = (String) ret;
                    if (signstr != null) {
                        // The signature is upper-cased before it is sent, so the order endpoint
                        // always receives the upper-case form.
                        signstr = signstr.toUpperCase();
                    }
                    Order order = new Order(mContext);
                    if (html5) {
                        order.exTenPayHtml5Order(info.kingToken, Long.toString(info.bookMoney),
                                info.info, info.info, signstr, callback, null);
                    } else {
                        order.exTenPayWapOrder(info.kingToken, Long.toString(info.bookMoney),
                                info.info, info.info, signstr, callback, null);
                    }
                } else {
                    if (wait != null) {
                        wait.hide();
                    }
                }
            }

            @Override
            public void onFailed(NBSError err) {
                if (wait != null) {
                    wait.hide();
                }
                showErr(mContext, err);
            }
        };
        // The same kingToken, bookMoney and info.info values are signed here and sent again in the
        // order request, so they must not change between the two calls.
        Sign.getTenpayTokenSign(mContext, 102, info.kingToken, Long.toString(info.bookMoney),
                info.info, info.info, callbackSign, null);
    }

    /**
     * 解绑
     */
    public void TenpayCloseBind(final String bargainor_id, final String user_id
            , final String bank_type, final IPayCallback ipayCallback) {
        // A single timestamp is shared by the signature request and the later unbind call, so both
        // see the same value.
        final String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        String message = mContext.getResources().getString(R.string.please_wait);
        final WaitDialog wait = new WaitDialog(mContext, true);
        wait.setMessage(message);
        wait.show();
        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object ret) {
                // The dialog is hidden before the unbind starts. The SystemPay call then reports
                // its result only through ipayCallback.
                wait.hide();
                if (ret != null) {
                    String signstr = (String) ret;
                    SystemPay t = new SystemPay();
                    t.TenpayCloseBind(mContext, timestamp, bargainor_id, user_id, bank_type,
                            signstr, ipayCallback);
                }
            }

            @Override
            public void onFailed(NBSError err) {
                wait.hide();
                showErr(mContext, err);
            }
        };
        // The sign request runs first. The unbind itself starts only from its onFinished, and only
        // when a non-null signature is returned.
        Sign.getTenpayCloseBindSign(mContext, timestamp, bargainor_id, user_id, bank_type,
                callback, null);
    }
}
