/*
 * Runs a carrier-billing recharge screen: it takes the price, book-coin amount, goods name and
 * user id from the launching intent, works out the carrier of the SIM and of the entered phone
 * number, and walks the user through that carrier's payment path. Carrier code 9 creates an order,
 * gets a server signature, calls readyPay and then takes either an SMS verification code or a WAP
 * confirmation; code 10 fetches an order and either pays through ComAutoSms or via an SMS code;
 * code 11 fetches an order and sends the SMS automatically or shows it for manual sending. Fields
 * such as mobilePhone, ccmccOrder, cmccSmsResponed, cmccMms, cuccMms, ctccOrder, afterSign and
 * bjTime carry results between asynchronous callbacks, so each step depends on the one before it
 * having finished. A content observer on the SMS store fills the code box, and a countdown thread
 * posts ticks to the main-thread handler. Each path ends in success(), which finishes the activity
 * and later notifies CallBackWapJSCatch.
 */
package com.torsaza.framework.os.android.net.recharge.sms;

import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.recharge.CallBackWapJSCatch;
import com.torsaza.framework.os.android.net.recharge.api.PayApiCallBack;
import com.torsaza.framework.os.android.net.recharge.sms.cmcc.CMCCOrder;
import com.torsaza.framework.os.android.net.recharge.sms.cmcc.CMCCPay;
import com.torsaza.framework.os.android.net.recharge.sms.cmcc.SMSOrder;
import com.torsaza.framework.os.android.net.recharge.sms.ctcc.CTCCOrder;
import com.torsaza.framework.os.android.net.recharge.sms.cucc.CUCCPay;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.StringUtil;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMSChargingActivity extends BaseActivity {

    private static final String[] SMS_NAME = {"移动短信", "联通短信", "电信短信"};

    /**
     * Bundle keys written by open() and read back by parseInputParam(); both must use the same
     * constants or the values arrive as defaults.
     */
    private static final String KEY_MONEY = "money";
    private static final String KEY_BOOKMONEY = "bookmoney";
    private static final String KEY_GOODNAME = "goodsname";
    private static final String KEY_USER_ID = "user_id";

    private String goodsName;
    /******
     * 短信支付金额（元）
     */
    private int money;
    /******
     * 书币金额
     */
    private int bookMoney;
    private String user_id;

    /**
     * 显示充值金额面板
     */
    private TextView chargeMoneyText;
    /**
     * 输入手机号码
     */
    private View inputPhoneLayout;
    private EditText userInputPhone;
    /**
     * 显示绑定手机号码
     */
    private View bandingPhoneLayout;
    private TextView bandingPhoneText;
    /**
     * 解锁手机
     */
    private TextView unbandPhoneText;
    /**
     * 输入手机号码布局
     */
    private View mobilephoneLayout;
    /**
     * 完成手机输入
     */
    private Button ensurePhoneButn;
    /**
     * 发送短信验证码
     */
    private View smsCodeLayout;
    /**
     * 输入短信验证码
     */
    private EditText inputSmsCode;
    /**
     * 重新获取短信验证码
     */
    private TextView resendSmsText;
    /**
     * 确认短信支付
     */
    private Button ensureCodeButn;
    /**
     * 移动wap
     */
    private View cmccWapLayout;
    private TextView cmccWapConfirmText;
    private Button cmccWapConfirmButn;
    /**
     * 电信sms
     */
    private View ctccLayout;
    private TextView ctccSmsText;
    /**
     * 开始发送
     */
    private Button ensureSendSmsButn;
    /**
     * 交费说明
     */
    private TextView explainText;

    /**
     * Number the current payment targets, always set from an 11-character value by confirmPhone or
     * cmccStep3Ready and cleared by unbandingPhone; obtainSMSCode and the confirm-code button run
     * judgePhone on it to pick the carrier path.
     */
    private String mobilePhone;

    /**
     * Set by cmccStep3Ready from readyPay's reply: VerifType chooses the SMS-code path ("0") or
     * the WAP path ("1"), GetSMSVerifyCodeUrl feeds cmccObtainSmsCode and SubmitUrl1 feeds
     * cmccWapConfirmPay.
     */
    private CMCCOrder ccmccOrder;
    /**
     * Stored by cmccObtainSmsCode whatever its ResultCode; cmccConfirmPay does nothing until it
     * exists and posts the typed code to its SubmitUrl.
     */
    private SMSOrder cmccSmsResponed;
    private CMCCPay cmccPay;
    private CUCCPay cuccPay;
    private CTCCOrder ctccOrder;

    /**
     * Order descriptions from the server; cmccMms.kingOrderId is the id polled after a carrier-9
     * confirmation, and cuccMms must be set before cuccSMSCode or cuccConfirmPay will act.
     */
    private SMSFormat cmccMms;
    private SMSFormat cuccMms;

    /**
     * Seconds left in the resend countdown; any value above 0 makes obtainSMSCode return at once,
     * so only one request and one countdown thread run at a time.
     */
    private int smsCount = 0;

    /**
     * Returns without starting anything when goodsName is empty; otherwise packs the four values
     * under the KEY_ constants, e.g. open(ctx, 6, 600, name, uid) shows a 6 yuan price for 600
     * book coins.
     */
    public static void open(Context context, int chargeMoney, int bookMoney, String goodsName, String user_id) {
        if (StringUtil.isEmpty(goodsName)) {
            return;
        }
        Intent intent = new Intent(context, SMSChargingActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(KEY_MONEY, chargeMoney);
        extras.putInt(KEY_BOOKMONEY, bookMoney);
        extras.putString(KEY_GOODNAME, goodsName);
        extras.putString(KEY_USER_ID, user_id);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Reads the bundle built by open(); Bundle.getInt yields 0 for a missing money or bookmoney
     * key.
     */
    @Override
    protected void parseInputParam(Bundle saveInstanceState) {
        bookMoney = saveInstanceState.getInt(KEY_BOOKMONEY);
        money = saveInstanceState.getInt(KEY_MONEY);
        goodsName = saveInstanceState.getString(KEY_GOODNAME);
        user_id = saveInstanceState.getString(KEY_USER_ID);
    }

    /**
     * Order matters here: initUI must look up the views before initParams labels and wires them,
     * and initalDoSamething may immediately start a carrier flow that shows and fills those views.
     */
    @Override
    protected void initContentView(Bundle saveInstanceState) {
        super.initContentView(saveInstanceState);
        setTitle(R.string.sms_title);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.page_sms_chargeing, null);
        setContentView(layout);
        initUI(layout);

        initParams(-1);

        initalDoSamething();

        // Sets the observer that fills inputSmsCode. It stays registered until finish() or
        // onDestroy().
        registerReceiverSMS();
    }

    /**
     * Child views are looked up inside their container layouts, so each id only has to be unique
     * within its section.
     */
    private void initUI(View v) {
        mobilephoneLayout = v.findViewById(R.id.mobilephone_layout);

        inputPhoneLayout = v.findViewById(R.id.input_phone_layout);
        chargeMoneyText = (TextView) v.findViewById(R.id.charging_money);
        userInputPhone = (EditText) inputPhoneLayout.findViewById(R.id.user_mobilephone);

        bandingPhoneLayout = v.findViewById(R.id.banding_phone_layout);
        bandingPhoneText = (TextView) bandingPhoneLayout.findViewById(R.id.banding_mobilephone);
        unbandPhoneText = (TextView) bandingPhoneLayout.findViewById(R.id.unbanding_mobilephone);
        ensurePhoneButn = (Button) v.findViewById(R.id.cofirm_mobilephone);

        smsCodeLayout = v.findViewById(R.id.sms_code_layout);
        inputSmsCode = (EditText) smsCodeLayout.findViewById(R.id.input_code_edit);
        resendSmsText = (TextView) smsCodeLayout.findViewById(R.id.resend_sms);
        ensureCodeButn = (Button) smsCodeLayout.findViewById(R.id.cofirm_sms_code);

        cmccWapLayout = v.findViewById(R.id.cmcc_cmwap_layout);
        cmccWapConfirmText = (TextView) cmccWapLayout.findViewById(R.id.cmcc_cmwap_recharge_confirm_txt);
        cmccWapConfirmButn = (Button) cmccWapLayout.findViewById(R.id.cmcc_cmwap_confirm_btn);

        ctccLayout = v.findViewById(R.id.ctcc_layout);
        ctccSmsText = (TextView) ctccLayout.findViewById(R.id.ctcc_sms_explain);
        ensureSendSmsButn = (Button) ctccLayout.findViewById(R.id.cofirm_send_ctcc_sms);

        explainText = (TextView) v.findViewById(R.id.explain);
    }

    /**
     * Hides the later steps so the screen opens with just the price and phone entry, then binds
     * every click handler once; with money 6 the price line reads "短信支付：6元".
     */
    private void initParams(int mnc) {
        bandingPhoneLayout.setVisibility(View.GONE);
        smsCodeLayout.setVisibility(View.GONE);
        ctccLayout.setVisibility(View.GONE);

        chargeMoneyText.setText("短信支付：" + money + "元");

        ensurePhoneButn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms only while the input section is on screen, so a tap after a number has
                // been bound does nothing.
                if (inputPhoneLayout.isShown()) {
                    confirmPhone();
                }
            }
        });
        // 解锁手机号码
        String html = getString(R.string.sms_banding_change);
        unbandPhoneText.setText(Html.fromHtml(html));
        unbandPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbandingPhone();
            }
        });
        // 获取短息
        resendSmsText.setText("获取验证码");
        resendSmsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtainSMSCode();
            }
        });
        // 确认短信支付
        ensureCodeButn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String smsCode = inputSmsCode.getText().toString();
                if (StringUtil.isEmpty(smsCode)) {
                    ToastHelper.show(SMSChargingActivity.this, R.string.sms_code_dont_null);
                    return;
                }
                // The carrier comes from the bound number, not the SIM; codes other than 9 and 10
                // do nothing here because the code-11 path pays by sending an SMS instead of a
                // code.
                int mnc = MobilePhoneProperty.judgePhone(mobilePhone);
                if (mnc == 9) { // 中国移动
                    cmccConfirmPay(smsCode);
                } else if (mnc == 10) { // 中国联通
                    cuccConfirmPay(smsCode);
                }
            }
        });

        // cmwap
        cmccWapLayout.setVisibility(View.GONE);
        // With money 6 and bookMoney 600 the prompt reads "您确定使用短信6元，充值600书币？".
        String text = "您确定使用短信" + Integer.toString(money) + "元，充值"
                + Integer.toString(bookMoney) + "书币？";
        cmccWapConfirmText.setText(text);
        cmccWapConfirmButn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cmccWapConfirmPay();
            }
        });

        // 电信确认按钮
        ensureSendSmsButn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ctccConfirmPay();
            }
        });

        String explain = getString(R.string.sms_recharge_exp);
        explainText.setText(Html.fromHtml(explain));
    }

    /**
     * For a code-9 SIM on mobile data, cmccInital starts the order flow without asking for a
     * number; in every other case a stored phone number, if long enough, is filled in and
     * confirmed as if the user had tapped the button.
     */
    private void initalDoSamething() {
        if (cmccInital()) {
            return;
        }
        initalIKnowMobilePone();
    }

    private SmsContentReceiver smsReceiver;

    private void registerReceiverSMS() {
        final int mnc = getMNC(this);
        smsReceiver = new SmsContentReceiver(handler, this, mnc);
        SmsContentReceiver.OnSMSReceiverListener listener = new SmsContentReceiver.OnSMSReceiverListener() {
            @Override
            public void onReceiver(String code) {
                inputSmsCode.setText(code);
            }
        };
        smsReceiver.setOnSMSReceiverListener(listener);
        ContentResolver resolver = getContentResolver();
        Uri uri = Uri.parse("content://sms/");
        resolver.registerContentObserver(uri, true, smsReceiver);
    }

    /**
     * Unregisters the observer and nulls the field so onDestroy skips a second unregister;
     * Exception and Error from the resolver are both swallowed so super.finish() is always
     * reached.
     */
    @Override
    public void finish() {
        if (smsReceiver != null) {
            try {
                ContentResolver resolver = getContentResolver();
                resolver.unregisterContentObserver(smsReceiver);
                smsReceiver = null;
            } catch (Exception ex) {

            } catch (Error err) {

            }
        }
        super.finish();
    }

    /**
     * Covers exits that never pass through finish(); the null check skips the work when finish()
     * already unregistered.
     */
    @Override
    protected void onDestroy() {
        if (smsReceiver != null) {
            try {
                getContentResolver().unregisterContentObserver(smsReceiver);
                smsReceiver = null;
            } catch (Exception ex) {

            }
        }
        super.onDestroy();
    }

    /**
     * Needs a stored number of at least 11 characters; confirmPhone then still rejects anything
     * that is not exactly 11.
     */
    private void initalIKnowMobilePone() {
        String userMobile = StorageService.instance().readUserPhone(SMSChargingActivity.this);
        if (StringUtil.isEmpty(userMobile)) {
            return;
        }
        if (userMobile.length() < 11) {
            return;
        }
        userInputPhone.setText(userMobile);
        confirmPhone();
    }

    /**
     * Returns true only for a code-9 SIM while Wi-Fi is off; in that case the phone section is
     * hidden and cmccReady starts the order, and the caller skips the stored-number path.
     */
    private boolean cmccInital() {
        int mnc = getMNC(this);
        if (mnc != 9) {
            return false;
        }
        if (AndroidHardware.networkIsWifi(this)) {
            return false;
        }

        mobilephoneLayout.setVisibility(View.GONE);
        cmccReady();

        return true;
    }

    /**
     * Starts a 60-second countdown and sends the code request for the carrier of mobilePhone; the
     * countdown runs whether or not the request succeeds, and a tap while it runs is ignored.
     */
    private void obtainSMSCode() {
        if (smsCount > 0) {
            return;
        }

        smsCodeLayout.setVisibility(View.VISIBLE);

        // Set before the thread starts, so a repeated call made before the first tick already hits
        // the guard above.
        smsCount = 60;
        new Thread() {
            @Override
            public void run() {
                Message smsTitleMsg = new Message();
                smsTitleMsg.what = 1;  // 重新获取验证码
                smsTitleMsg.obj = smsCount;
                handler.sendMessage(smsTitleMsg);
                // Trace: the first message shows 60, then each second decrements and posts 59, 58,
                // down to 0, at which point the handler restores "获取验证码"; an interrupted sleep
                // still decrements, so the loop always ends.
                while (smsCount > 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    --smsCount;

                    Message msg = new Message();
                    msg.what = 1; // 重新获取验证码
                    msg.obj = smsCount;
                    handler.sendMessage(msg);
                }
            }
        }.start();

        // Only codes 9 and 10 have a code request; for other carriers only the countdown runs.
        int mnc = MobilePhoneProperty.judgePhone(mobilePhone);
        if (mnc == 9) { // 中国移动
            cmccObtainSmsCode();
        } else if (mnc == 10) { // 中国联通
            cuccObtainSmsCode();
        }
    }

    /**
     * 确认手机号码
     */
    private void confirmPhone() {
        // Accepts exactly 11 characters, then asks judgePhone for the carrier; a negative code
        // shows an error, otherwise the number is saved before branching so the next launch can
        // prefill it. Code 9 binds the number and either requests the code at once or rebuilds the
        // order, code 10 leaves binding to onCUCCReady's reply, code 11 binds and orders; other
        // codes save the number and change nothing on screen.
        String userPhone = userInputPhone.getText().toString();
        if (StringUtil.isEmpty(userPhone) == false && userPhone.length() == 11) {
            int mnc = MobilePhoneProperty.judgePhone(userPhone);
            if (mnc < 0) {
                ToastHelper.show(SMSChargingActivity.this, R.string.sms_phone_error);
                return;
            }
            StorageService.instance().writeUserPhone(SMSChargingActivity.this, userPhone);
            mobilePhone = userPhone;
            switch (mnc) {
                case 9: { // 移动
                    bandingPhoneLayout.setVisibility(View.VISIBLE);
                    inputPhoneLayout.setVisibility(View.GONE);
                    bandingPhoneText.setText("支付号码：" + userPhone);
                    ensurePhoneButn.setVisibility(View.GONE);
                    // Reuses an order that already asks for an SMS code ("0") with ResultCode
                    // "200", for example after cmccStep3Ready found no usable number; any other
                    // state starts a new order through cmccReady.
                    if (ccmccOrder != null && !StringUtil.isEmpty(ccmccOrder.GetSMSVerifyCodeUrl)
                            && "0".equals(ccmccOrder.VerifType) && ccmccOrder.ResultCode.equals("200")) {
                        obtainSMSCode();
                    } else {
                        cmccReady();
                    }
                    break;
                }
                case 10: { // 联通
                    onCUCCReady();
                    break;
                }
                case 11: { // 电信
                    bandingPhoneLayout.setVisibility(View.VISIBLE);
                    inputPhoneLayout.setVisibility(View.GONE);
                    bandingPhoneText.setText("支付号码：" + userPhone);
                    ensurePhoneButn.setVisibility(View.GONE);
                    ctccReady();
                    break;
                }
                default:
                    break;
            }
            return;
        }
        // Reached for an empty entry or any length other than 11.
        ToastHelper.show(SMSChargingActivity.this, R.string.sms_phone_isnot_11);
    }

    /**
     * 解锁手机号码布局
     */
    private void unbandingPhone() {
        // Returns the screen to phone entry and clears mobilePhone, but leaves the order fields
        // and smsCount as they are, so a running countdown keeps blocking new code requests.
        mobilePhone = null;
        bandingPhoneText.setText("");
        bandingPhoneLayout.setVisibility(View.GONE);
        inputPhoneLayout.setVisibility(View.VISIBLE);
        ensurePhoneButn.setVisibility(View.VISIBLE);
        smsCodeLayout.setVisibility(View.GONE);
        ctccLayout.setVisibility(View.GONE);
        ctccSmsText.setText("");
        cmccWapLayout.setVisibility(View.GONE);
    }

    /**
     * Server time in milliseconds, parsed from the sign reply's "dtm" by onSign; 0 until then, and
     * getTimeStamp turns it into the request timestamp.
     */
    private long bjTime;
    /**
     * Signature text from the sign reply's "tcttr"; empty until onSign succeeds.
     */
    private String afterSign;

    /**
     * Clears any previous signature and server time so a new order cannot reuse them, then asks
     * ComAutoSms to start a carrier-9 recharge. The callback gets either an Integer final result
     * or an SMSFormat order: channel 2 goes on to signing, channel 1 with a non-9 SIM asks for the
     * SIM's own number and unbinds, and anything else reports an error.
     */
    private void cmccReady() {
        bjTime = 0;
        afterSign = "";

        if (cmccPay == null) {
            cmccPay = new CMCCPay();
        }
        final WaitDialog wait = new WaitDialog(this, true);
        wait.show();

        NBSApiCallback onCmccCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                // An Integer is a final outcome: 200 completes the payment, any other value only
                // closes the dialog.
                if (obj != null && obj instanceof Integer) {
                    int chargeResult = (Integer) obj;
                    if (wait != null) {
                        wait.hide();
                    }
                    if (chargeResult == 200) {
                        success();
                    }
                    return;
                }
                if (obj != null && obj instanceof SMSFormat) {
                    SMSFormat mms = (SMSFormat) obj;
                    SMSChargingActivity.this.cmccMms = mms;
                    int mnc = getMNC(SMSChargingActivity.this);
                    // Channel 2 continues to signing whatever carrier the SIM belongs to.
                    if (mms.channelId == 2) {
                        cmccStep2Ready(mms, wait);
                    } else {
                        if (mms.channelId == 1 && mnc != 9) {  // 当前手机卡不是移动
                            if (wait != null) {
                                wait.hide();
                            }
                            if (mnc == 10) {  // 联通
                                ToastHelper.show(SMSChargingActivity.this, "请输入当前联通手机号");
                            } else if (mnc == 11) { // 电信
                                ToastHelper.show(SMSChargingActivity.this, "请输入当前电信手机号");
                            }
                            unbandingPhone();
                            return;
                        }
                        if (wait != null) {
                            wait.hide();
                        }
                        ToastHelper.show(SMSChargingActivity.this, "订单出错");
                    }
                } else {
                    if (wait != null) {
                        wait.hide();
                    }
                    ToastHelper.show(SMSChargingActivity.this, "出错");
                }
            }
        };

        ComAutoSms comAutoSms = new ComAutoSms(SMSChargingActivity.this);
        comAutoSms.cmccSMSRecharge(bookMoney, money, onCmccCallback, wait);
    }

    /**
     * Builds the sign request from the order id and fee code and passes it to onSign, using
     * channel "cmcc2" when the order id starts with "kaijua" and "cmcc" otherwise; step 3 starts
     * inside onSign's callback, after afterSign and bjTime have been stored.
     */
    private void cmccStep2Ready(final SMSFormat mms, final WaitDialog wait) {
        if (cmccPay == null) {
            cmccPay = new CMCCPay();
        }

        NBSApiCallback onCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                // Read here, not before onSign, because onSign sets bjTime just before calling
                // back; if the reply had no "dtm", bjTime stays 0 and the timestamp is the epoch
                // start in the local zone.
                String pmcgReqTid2cmcc = getTimeStamp(bjTime);
                cmccStep3Ready(mms, wait, afterSign, pmcgReqTid2cmcc);
            }
        };

        String requestJsonParams = cmccPay.getPrSign(mms.kingOrderId, mms.feeCode);
        String signParam = "cmcc";
        if (!StringUtil.isEmpty(mms.kingOrderId) && mms.kingOrderId.startsWith("kaijua")) {
            signParam = "cmcc2";
        }
        onSign(requestJsonParams, signParam, onCallback, wait);
    }

    /**
     * Calls readyPay with the order, signature and timestamp; a null reply only closes the dialog.
     * VerifType is trimmed and written back so the exact "0" comparison in confirmPhone also
     * matches padded values such as " 0 ".
     */
    private void cmccStep3Ready(SMSFormat mms, final WaitDialog wait, String sign, String kingOrderId2cmcc) {
        if (cmccPay == null) {
            cmccPay = new CMCCPay();
        }

        NBSApiCallback onCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                if (wait != null) {
                    wait.hide();
                }
                if (obj == null) {
                    return;
                }
                ccmccOrder = (CMCCOrder) obj;
                String code = ccmccOrder.VerifType;
                boolean isNeedSms = false;
                if (!StringUtil.isEmpty(code)) {
                    code = code.trim();
                    ccmccOrder.VerifType = code;
                }
                // An SMS code is needed: the number comes from the input field, else from storage;
                // when neither has 11 characters the screen is unbound and the method returns
                // before requesting a code, so the user types a number and confirmPhone's reuse
                // branch requests it.
                if ("0".equalsIgnoreCase(code)) {  // 需要短信验证码
                    isNeedSms = true;
                    mobilephoneLayout.setVisibility(View.VISIBLE);
                    String userPhone = userInputPhone.getText().toString();
                    if (StringUtil.isEmpty(userPhone) == false && userPhone.length() == 11) {
                        mobilePhone = userPhone;
                        bandingPhoneLayout.setVisibility(View.VISIBLE);
                        inputPhoneLayout.setVisibility(View.GONE);
                        bandingPhoneText.setText("支付号码：" + userPhone);
                        ensurePhoneButn.setVisibility(View.GONE);
                    } else {
                        String userMobile = StorageService.instance().readUserPhone(SMSChargingActivity.this);
                        if (StringUtil.isEmpty(userMobile) || userMobile.length() < 11) {
                            unbandingPhone();
                            return;
                        }
                        userInputPhone.setText(userMobile);
                        bandingPhoneLayout.setVisibility(View.VISIBLE);
                        inputPhoneLayout.setVisibility(View.GONE);
                        bandingPhoneText.setText("支付号码：" + userMobile);
                        ensurePhoneButn.setVisibility(View.GONE);
                        mobilePhone = userMobile;
                    }
                } else if ("1".equalsIgnoreCase(code)) {
                    cmccWapLayout.setVisibility(View.VISIBLE);
                }
                // A code is requested only for type "0" with ResultCode "200"; any other
                // ResultCode is shown to the user.
                if (ccmccOrder.ResultCode.equals("200")) {
                    if ("0".equalsIgnoreCase(code) && isNeedSms) {
                        obtainSMSCode();
                    }
                } else {
                    ToastHelper.show(SMSChargingActivity.this, "获取移动信息失败=" + ccmccOrder.ResultCode);
                }
            }
        };
        cmccPay.readyPay(this, mms.kingOrderId, mms.feeCode, kingOrderId2cmcc, sign, onCallback, null);
    }

    /**
     * Returns silently without a bound number or a prepared order; the wait dialog is handed to
     * obtainSMS unshown, and a ResultCode other than "200" is shown in the toast.
     */
    private void cmccObtainSmsCode() {
        if (cmccPay == null) {
            cmccPay = new CMCCPay();
        }
        if (StringUtil.isEmpty(mobilePhone)) {
            return;
        }
        if (ccmccOrder == null) {
            return;
        }
        WaitDialog wait = new WaitDialog(SMSChargingActivity.this, true);
        NBSApiCallback onCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj == null) {
                    return;
                }
                cmccSmsResponed = (SMSOrder) obj;
                if (cmccSmsResponed.ResultCode.equals("200")) {
                    ToastHelper.show(SMSChargingActivity.this, "请留意查收短信验证码");
                } else {
                    ToastHelper.show(SMSChargingActivity.this, "获取短信验证码失败=" + cmccSmsResponed.ResultCode);
                }
            }
        };
        cmccPay.obtainSMS(this, ccmccOrder.GetSMSVerifyCodeUrl, mobilePhone, onCallback, wait);
    }

    /**
     * Posts to SubmitUrl1 with no code. A reply of "200" starts polling the order id, dropping a
     * leading "kaijua" (substring(6) removes its six letters, so "kaijua12345" becomes "12345");
     * success() runs only after polling calls back. Reply "25939" shows the low-balance message,
     * any other reply text is shown as it is.
     */
    private void cmccWapConfirmPay() {
        if (ccmccOrder == null) {
            return;
        }
        if (cmccPay == null) {
            cmccPay = new CMCCPay();
        }

        final WaitDialog wait = new WaitDialog(this, true);
        wait.show();

        NBSApiCallback onCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj == null) {
                    return;
                }
                if ("200".equals(obj)) {

                    // cmccMms was set by cmccReady before the WAP button could be shown.
                    String kingOrderId = cmccMms.kingOrderId;
                    String orderId = kingOrderId;
                    if (!StringUtil.isEmpty(kingOrderId) && kingOrderId.startsWith("kaijua")) {
                        orderId = kingOrderId.substring(6);
                    }
                    NBSApiCallback onCallback = new NBSApiCallback() {
                        @Override
                        public void onFinished(Object obj) {
                            if (wait != null) {
                                wait.hide();
                            }
                            success();
                            ToastHelper.show(SMSChargingActivity.this, "充值成功");
                        }
                    };
                    ComAutoSms comAutoSms = new ComAutoSms(SMSChargingActivity.this);
                    comAutoSms.startCheckTradeSmsId(SMSChargingActivity.this, wait,
                            new String[]{orderId}, handler, onCallback);
                } else {
                    if (wait != null) {
                        wait.hide();
                    }
                    String text = obj.toString();
                    if ("25939".equals(text.trim())) {
                        ToastHelper.show(SMSChargingActivity.this, "充值失败，手机话费余额不足！");
                    } else {
                        ToastHelper.show(SMSChargingActivity.this, "短信充值失败=" + text);
                    }
                }
            }
        };
        cmccPay.comfirmPay(this, ccmccOrder.SubmitUrl1, null, onCallback, null);
    }

    /**
     * Same flow as the WAP confirmation, but posts the typed code to the SubmitUrl from
     * cmccObtainSmsCode and does nothing until that request has answered.
     */
    private void cmccConfirmPay(String smsCode) {
        if (cmccSmsResponed == null) {
            return;
        }
        if (cmccPay == null) {
            cmccPay = new CMCCPay();
        }
        final WaitDialog wait = new WaitDialog(this, true);
        wait.show();

        NBSApiCallback onCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj == null) {
                    return;
                }
                if ("200".equals(obj)) {
                    String kingOrderId = cmccMms.kingOrderId;
                    String orderId = kingOrderId;
                    if (!StringUtil.isEmpty(kingOrderId) && kingOrderId.startsWith("kaijua")) {
                        orderId = kingOrderId.substring(6);
                    }
                    NBSApiCallback onCallback = new NBSApiCallback() {
                        @Override
                        public void onFinished(Object obj) {
                            if (wait != null) {
                                wait.hide();
                            }
                            success();
                            ToastHelper.show(SMSChargingActivity.this, "充值成功");
                        }
                    };
                    ComAutoSms comAutoSms = new ComAutoSms(SMSChargingActivity.this);
                    comAutoSms.startCheckTradeSmsId(SMSChargingActivity.this, wait, new String[]{orderId},
                            handler, onCallback);

                } else {
                    if (wait != null) {
                        wait.hide();
                    }
                    String text = obj.toString();
                    if ("25939".equals(text.trim())) {
                        ToastHelper.show(SMSChargingActivity.this, "充值失败，手机话费余额不足！");
                    } else {
                        ToastHelper.show(SMSChargingActivity.this, "短信充值失败=" + text);
                    }
                }
            }
        };
        cmccPay.comfirmPay(this, cmccSmsResponed.SubmitUrl, smsCode, onCallback, null);
    }

    /**
     * Fetches a carrier-10 order and branches on its channel: 2 with a code-10 SIM pays through
     * cuccWOShopSMS, 1 binds the number and starts the SMS-code flow whatever the SIM, 2 or 3 with
     * another SIM asks for the SIM's own number and unbinds, and every other case, such as channel
     * 3 with a code-10 SIM, reports an order error.
     */
    private void onCUCCReady() {
        final WaitDialog wait = new WaitDialog(SMSChargingActivity.this, true);
        wait.show();
        NBSApiCallback onCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                cuccMms = (SMSFormat) obj;
                int mnc = getMNC(SMSChargingActivity.this);
                // Branch order matters: channel 2 on a code-10 SIM must be caught before the
                // mismatch test below, which covers channel 2 or 3 on any other SIM.
                if (cuccMms.channelId == 2 && mnc == 10) {
                    NBSApiCallback onCallback = new NBSApiCallback() {
                        @Override
                        public void onFinished(Object obj) {
                            if (wait != null) {
                                wait.hide();
                            }
                            success();
                        }
                    };
                    ComAutoSms comAutoSms = new ComAutoSms(SMSChargingActivity.this);
                    comAutoSms.cuccWOShopSMS(bookMoney, money, cuccMms, onCallback, wait);

                } else if (cuccMms.channelId == 1) {
                    bandingPhoneLayout.setVisibility(View.VISIBLE);
                    inputPhoneLayout.setVisibility(View.GONE);
                    bandingPhoneText.setText("支付号码：" + mobilePhone);
                    ensurePhoneButn.setVisibility(View.GONE);
                    smsCodeLayout.setVisibility(View.VISIBLE);
                    if (wait != null) {
                        wait.hide();
                    }
                    obtainSMSCode();
                } else if ((cuccMms.channelId == 2 || cuccMms.channelId == 3) && mnc != 10) {
                    if (wait != null) {
                        wait.hide();
                    }
                    if (mnc == 9) { // 移动
                        ToastHelper.show(SMSChargingActivity.this, "请输入当前移动手机号");
                    } else if (mnc == 11) { // 电信
                        ToastHelper.show(SMSChargingActivity.this, "请输入当前电信手机号");
                    }
                    unbandingPhone();
                    return;
                } else {
                    if (wait != null) {
                        wait.hide();
                    }
                    ToastHelper.show(SMSChargingActivity.this, "订单出错");
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (wait != null) {
                    wait.hide();
                }
                showErr(SMSChargingActivity.this, error);
            }
        };

        onCUCCTorsaZaOrderId(onCallback, wait);
    }

    /**
     * Requests an order for carrier code 10 and parses the first array element: "tid" becomes
     * kingOrderId, "uid" and "cucid" are optional, and "pmcd" is split on '|'. Any missing key,
     * bad cast or too-short split throws, which shows "生成订单异常", closes the dialog and never calls
     * onChannelIdCallback.
     */
    private void onCUCCTorsaZaOrderId(final INBSApiCallback onChannelIdCallback, final WaitDialog wait) {
        NBSApiCallback onCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                SMSFormat mms;
                try {
                    JSONArray jsonArray = (JSONArray) obj;
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    mms = new SMSFormat();
                    mms.kingOrderId = jsonObject.getString("tid");
                    if (jsonObject.has("uid")) {
                        mms.user_id = jsonObject.getString("uid");
                    }
                    if (jsonObject.has("cucid")) {
                        mms.channelId = jsonObject.getInt("cucid");
                    }
                    if (jsonObject.has("pmcd")) {
                        if (mms.channelId == 1) {

                            String pmcd = jsonObject.getString("pmcd");
                            // split takes a regular expression, so the pipe is escaped; e.g. pmcd
                            // "A|B|C" on channel 1 gives feeCode A, feeName B, codeName C, while
                            // channel 2 reads only the first two parts.
                            String[] splits = pmcd.split("\\|");
                            mms.feeCode = splits[0];
                            mms.feeName = splits[1];
                            mms.codeName = splits[2];
                        } else if (mms.channelId == 2) {
                            String pmcd = jsonObject.getString("pmcd");
                            String[] splits = pmcd.split("\\|");
                            mms.feeCode = splits[0];
                            mms.feeName = splits[1];
                        } else if (mms.channelId == 3) {
                            String pmcd = jsonObject.getString("pmcd");
                            String[] splits = pmcd.split("\\|");
                            mms.feeCode = splits[0];
                            mms.feeName = splits[1];
                            mms.codeName = splits[2];
                        }
                    }
                    if (onChannelIdCallback != null) {
                        onChannelIdCallback.onFinished(mms);
                    }
                } catch (Exception e) {
                    ToastHelper.show(SMSChargingActivity.this, "生成订单异常");
                    if (wait != null) {
                        wait.hide();
                    }
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (wait != null) {
                    wait.hide();
                }
                showErr(SMSChargingActivity.this, error);
            }
        };

        String bookMoneyText = Long.toString(bookMoney);
        String moneyText = Integer.toString(money);
        ApplicationInfo.nbsApi.getSMSTorsazaTid(this,
                10, bookMoneyText, moneyText, onCallback, null);
    }

    /**
     * Resets the signature state and signs a "cucc" request first; cuccSMSCode runs from the sign
     * callback so it reads the bjTime that signing just stored.
     */
    private void cuccObtainSmsCode() {
        bjTime = 0;
        afterSign = "";
        if (cuccPay == null) {
            cuccPay = new CUCCPay();
        }
        final WaitDialog wait = new WaitDialog(SMSChargingActivity.this, true);
        wait.show();
        NBSApiCallback onCuccApiCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                cuccSMSCode(wait);
            }
        };
        String requestJsonParams = cuccPay.getPrSign();
        String signParam = "cucc";
        onSign(requestJsonParams, signParam, onCuccApiCallback, wait);
    }

    /**
     * Does nothing without a carrier-10 order; on failure the server's errMsg is shown before the
     * base onFailed runs.
     */
    private void cuccSMSCode(final WaitDialog wait) {
        if (cuccMms == null) {
            return;
        }
        if (cuccPay == null) {
            cuccPay = new CUCCPay();
        }
        // Built from the server time of the last signing, so code request and later payment carry
        // a timestamp derived from the same signing.
        String pmcgReqTid2cmcc = getTimeStamp(bjTime);
        NBSApiCallback onApiCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                if (wait != null) {
                    wait.hide();
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (wait != null) {
                    wait.hide();
                }
                String errMsg = error.errMsg;
                ToastHelper.show(SMSChargingActivity.this, "错误信息:" + errMsg);
                super.onFailed(error);
            }
        };
        cuccPay.getSMScode(SMSChargingActivity.this, mobilePhone, money,
                cuccMms.kingOrderId, pmcgReqTid2cmcc, onApiCallback);
    }

    /**
     * Needs the order id from onCUCCTorsaZaOrderId; without it a tap on confirm has no effect.
     */
    private void cuccConfirmPay(String smsCode) {
        if (cuccMms == null || StringUtil.isEmpty(cuccMms.kingOrderId)) {
            return;
        }
        final WaitDialog wait = new WaitDialog(SMSChargingActivity.this, true);
        wait.show();

        cuccPay(wait, smsCode);
    }

    /**
     * Submits the code with the order id and a timestamp from bjTime; on acceptance it polls that
     * order id through startCheckTradeSmsId and calls success() only when polling calls back,
     * while a failure shows the server's errMsg.
     */
    private void cuccPay(final WaitDialog wait, String smsCode) {
        if (cuccPay == null) {
            cuccPay = new CUCCPay();
        }
        NBSApiCallback onCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                NBSApiCallback onCallback = new NBSApiCallback() {
                    @Override
                    public void onFinished(Object obj) {
                        if (wait != null) {
                            wait.hide();
                        }
                        success();
                        ToastHelper.show(SMSChargingActivity.this, "充值成功");
                    }
                };
                ComAutoSms comAutoSms = new ComAutoSms(SMSChargingActivity.this);
                comAutoSms.startCheckTradeSmsId(SMSChargingActivity.this, wait, new String[]{cuccMms.kingOrderId},
                        handler, onCallback);
            }

            @Override
            public void onFailed(NBSError error) {
                if (wait != null) {
                    wait.hide();
                }
                String errMsg = error.errMsg;
                ToastHelper.show(SMSChargingActivity.this, "错误信息:" + errMsg);
                super.onFailed(error);
            }
        };

        // Reuses bjTime from cuccObtainSmsCode's signing; nothing re-signs before payment, so a
        // code fetched long ago still yields that older timestamp.
        String pmcgReqTid2cucc = getTimeStamp(bjTime);
        cuccPay.sendSMSCode(SMSChargingActivity.this, smsCode, mobilePhone, money,
                cuccMms.kingOrderId, pmcgReqTid2cucc, onCallback);
    }

    /**
     * 电信充值
     */
    private void ctccReady() {
        // Requests a carrier-11 order; the reply must be a JSON string that CTCCOrder.formJson
        // turns into an order with code "0". The message is the content plus "#1" and goes to
        // sender_number, sent automatically on a code-11 SIM and shown for manual sending
        // otherwise; every failure shows a message and unbinds.
        final PayApiCallBack payApiCallBack = new PayApiCallBack(this) {
            @Override
            public void onFinished(Object obj) {
                String jsonText;
                if (obj != null && obj instanceof String) {
                    jsonText = (String) obj;
                    ctccOrder = CTCCOrder.formJson(jsonText);
                    if (ctccOrder != null && "0".equals(ctccOrder.code)) {
                        SMSFormat mms = new SMSFormat();
                        mms.toPhone = ctccOrder.sender_number;
                        mms.toMsg = ctccOrder.message_content + "#1";
                        mms.kingOrderId = ctccOrder.kingreadTid;
                        int mnc = getMNC(SMSChargingActivity.this);
                        if (mnc == 11) {
                            ctccAutoSMS(mms);
                        } else {
                            manualSMSIU(mms);
                        }
                    } else {
                        if (ctccOrder != null) {
                            ToastHelper.show(SMSChargingActivity.this, ctccOrder.msg);
                            unbandingPhone();
                        } else {
                            ToastHelper.show(SMSChargingActivity.this, "获取订单失败");
                            unbandingPhone();
                        }
                    }
                } else {
                    ToastHelper.show(SMSChargingActivity.this, "获取订单失败");
                    unbandingPhone();
                }
                return;
            }
        };
        WaitDialog wait = new WaitDialog(SMSChargingActivity.this, true);
        String bookMoneyText = Long.toString(bookMoney);
        String moneyText = Integer.toString(money);
        ApplicationInfo.nbsApi.getSMSTorsazaTid(this,
                11, bookMoneyText, moneyText, payApiCallBack, wait);
    }

    /**
     * Opens the device's SMS composer through a smsto: URI with the same body prefilled; the user
     * sends it, and nothing here waits for the result or calls success().
     */
    private void ctccConfirmPay() {
        if (ctccOrder != null) {
            Uri smsToUri = Uri.parse("smsto:" + ctccOrder.sender_number);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
            sendIntent.putExtra("sms_body", ctccOrder.message_content + "#1");
            startActivity(sendIntent);
        } else {
            ToastHelper.show(SMSChargingActivity.this, "获取订单失败");
            unbandingPhone();
        }
    }

    /**
     * Sends the order's SMS through AutoSms; a result of 1 starts polling the order id and reaches
     * success() only when polling calls back, while any other result or a failure shows "支付失败".
     */
    private void ctccAutoSMS(final SMSFormat mms) {
        final WaitDialog wait = new WaitDialog(SMSChargingActivity.this, true);
        wait.show();

        AutoSms autoSms = new AutoSms(SMSChargingActivity.this);
        NBSApiCallback onCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                int ok_fail = (Integer) obj;
                if (ok_fail == 1) { // 发送短息成功
                    NBSApiCallback onCallback = new NBSApiCallback() {
                        @Override
                        public void onFinished(Object obj) {
                            if (wait != null) {
                                wait.hide();
                            }
                            success();
                            ToastHelper.show(SMSChargingActivity.this, "充值成功");
                        }
                    };
                    ComAutoSms comAutoSms = new ComAutoSms(SMSChargingActivity.this);
                    comAutoSms.startCheckTradeSmsId(SMSChargingActivity.this, wait, new String[]{mms.kingOrderId},
                            handler, onCallback);
                    return;
                }
                if (wait != null) {
                    wait.hide();
                }
                ToastHelper.show(SMSChargingActivity.this, "支付失败");
            }

            @Override
            public void onFailed(NBSError error) {
                if (wait != null) {
                    wait.hide();
                }
                ToastHelper.show(SMSChargingActivity.this, "支付失败");
            }
        };
        autoSms.autoSendSMS(mms.toPhone, mms.toMsg, onCallback, 1);
    }

    /**
     * Shows the text and recipient in HTML with both highlighted, e.g. body "X#1" and recipient
     * "N" read "请用上述手机编辑短信：X#1 发送至：N 进行短信支付".
     */
    private void manualSMSIU(SMSFormat mms) {
        ctccLayout.setVisibility(View.VISIBLE);
        StringBuffer smsText = new StringBuffer();
        smsText.append("请用上述手机编辑短信：<font color=#33b5e5>")
                .append(mms.toMsg).append("</font>")
                .append(" 发送至：<font color=#33b5e5>")
                .append(mms.toPhone).append("</font>")
                .append(" 进行短信支付");
        ctccSmsText.setText(Html.fromHtml(smsText.toString()));
    }

    /**
     * Shows the toast and finishes at once; the 500 ms delayed runnable still runs afterwards
     * because it is posted to the handler's looper, and it hands null to the CallBackWapJSCatch
     * callback when one is registered.
     */
    private void success() {
        ToastHelper.show(this, "支付成功");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                INBSApiCallback callBack = CallBackWapJSCatch.getCallBack();
                if (callBack != null) {
                    callBack.onFinished(null);
                }
            }
        }, 500);
        finish();
    }

    /**
     * Formats a millisecond instant as yyyyMMddHHmmss in the default time zone;
     * SimpleDateFormat.format accepts the long because it is boxed into a Number.
     */
    private String getTimeStamp(long startTimes) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(startTimes);
    }

    /**
     * Requests an md5 signature; on reply "tcttr" goes to afterSign and an optional "dtm" to
     * bjTime. Any parse error is swallowed and onChannelIdCallback is still called with null, so
     * callers go on with the empty signature and zero time they reset beforehand.
     */
    private void onSign(String requestJsonParams, String channel, final INBSApiCallback onChannelIdCallback,
                        final WaitDialog wait) {

        NBSApiCallback onCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                try {
                    JSONArray jsonarray = (JSONArray) obj;
                    if (jsonarray != null && jsonarray.length() > 0) {
                        JSONObject jsonObject = jsonarray.getJSONObject(0);
                        afterSign = jsonObject.getString("tcttr");
                        if (jsonObject.has("dtm")) {
                            String dtmText = jsonObject.getString("dtm");
                            bjTime = StringUtil.calculateTime(dtmText);
                        }
                    }
                } catch (Exception ex) {
                }
                if (onChannelIdCallback != null) {
                    onChannelIdCallback.onFinished(null);
                }
            }
        };

        String format = "md5";
        ApplicationInfo.nbsApi.Sign(this, false, requestJsonParams,
                channel, format, false, onCallback, null);

    }

    /**
     * Returns TelephonyManager's subscriber id; the platform requires phone-state permission for
     * this call.
     */
    public static String getSubscriberId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }

    /**
     * Returns TelephonyManager.getNetworkOperator(), the operator code string of the registered
     * network, not the subscriber id.
     */
    public static String getIMSI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperator();
    }

    /**
     * Maps the operator code to the carrier codes used throughout this class by prefix match
     * (indexOf == 0): "46001" gives 10, "46003" gives 11, and an empty or unlisted code gives -1,
     * which no carrier branch accepts.
     */
    public static int getMNC(Context context) {
        String imsi = getIMSI(context);
        if (StringUtil.isEmpty(imsi)) {
            return -1;
        }
        int retMNC = -1;
        if (imsi.indexOf("46000") == 0 || imsi.indexOf("46002") == 0
                || imsi.indexOf("46007") == 0) { // 中国移动
            retMNC = 9;
        } else if (imsi.indexOf("46001") == 0 || imsi.indexOf("46006") == 0) { // 中国联通
            retMNC = 10;
        } else if (imsi.indexOf("46003") == 0 || imsi.indexOf("46005") == 0 || imsi.indexOf("46011") == 0) { // 中国电信
            retMNC = 11;
        }
        return retMNC;
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread and the countdown thread can post label updates safely; for what 1, 0 restores
     * "获取验证码" and e.g. 42 shows "稍等（42秒）".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int sec = (Integer) msg.obj;
                if (sec == 0) {
                    resendSmsText.setText("获取验证码");
                } else {
                    resendSmsText.setText("稍等（" + sec + "秒）");
                }
            }
        }
    };

    private boolean isCheckingId = false;

}
