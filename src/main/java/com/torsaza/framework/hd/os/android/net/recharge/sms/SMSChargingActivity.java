/*
 * Runs the phone-bill recharge screen. The user enters or reuses a phone number, and the flow
 * branches on the operator type that OperatorUtil derives from it: a verification-code flow, a
 * server order flow or a channel check. initViews binds the panels, wires their listeners, checks
 * the SIM and saved number, and registers an SmsObserver on the SMS content provider. Each request
 * goes through SmsPayClient, SmsBindClient or ApplicationInfo.account with a callback object that
 * holds this activity. Fields such as goods, phoneResult, bindResult and smsOrder are read here
 * but never assigned in this class, so any value they hold is set from outside it.
 */
package com.torsaza.framework.hd.os.android.net.recharge.sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.net.recharge.sms.cmcc.BindResult;
import com.torsaza.framework.hd.os.android.net.recharge.sms.cmcc.PhoneQueryResult;
import com.torsaza.framework.hd.os.android.net.recharge.sms.cmcc.SmsPayClient;
import com.torsaza.framework.hd.os.android.net.recharge.sms.cucc.SmsBindClient;
import com.torsaza.framework.hd.os.android.net.recharge.sms.order.SmsOrderInfo;
import com.torsaza.framework.hd.os.android.net.task.LoadingHelper;
import com.torsaza.framework.hd.os.android.net.task.ResultCallback;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.hd.os.android.ui.main.common.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.main.common.AppConfig;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ToastUtil;
import com.torsaza.framework.hd.os.android.util.StringUtil;

import java.text.SimpleDateFormat;
import com.torsaza.framework.hd.R;

public class SMSChargingActivity extends BaseActivity {

    private String userId;
    /** 短信内容 */
    SmsGoods goods;
    SmsGoods pendingGoods;
    /** 订单时间 */
    long orderTime;
    /** 话费价格 */
    int money;
    /** 应获取书币 */
    int bookMoney;
    /** 手机号码 */
    String phoneNumber;
    /** 短信请求客户端 */
    private SmsPayClient smsRequester;
    /** 号码绑定请求客户端 */
    private SmsBindClient orderRequester;

    /** 短信支付订单 */
    SmsOrderInfo smsOrder;
    /** 号码查询结果 */
    PhoneQueryResult phoneResult;
    /** 短信号码绑定的结果 */
    BindResult bindResult;

    /** 验证码倒计时变量 */
    int countdown = 0;

    private SmsObserver smsObserver;

    private String goodsName;
    /** 订单 id */
    String orderId;

    /** 运营商短信名称 */
    private static final String[] carrierNames = { "移动短信", "联通短信", "电信短信" };

    /**
     * The same handler is also handed to the SmsObserver.
     */
    Handler handler = new SmsHandler(this);

    View phonePanel;
    private TextView phoneLabel;
    View codePanel;
    EditText phoneInput;
    View resultPanel;
    TextView resultPhoneText;
    private TextView priceText;
    Button sendCodeButton;

    View verifyPanel;
    EditText codeInput;
    TextView countdownText;
    private Button verifyButton;
    View confirmPanel;
    private TextView detailText;
    private Button detailButton;
    private View orderPanel;
    private TextView orderText;
    private Button orderButton;
    private TextView tipText;
    private boolean finished = false;

    /**
     * 格式化时间
     */
    private String formatTime(long time) {
        // The pattern yields a 14-digit timestamp. Because payByDefault and payByCucc reset
        // orderTime to 0, the bind calls format 0 unless orderTime is set elsewhere.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(time);
    }

    /**
     * 获取用户唯一标识码
     */
    public static String getSubscriberId2(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager returns null when the subscriber id is not available.
        return telManager.getSubscriberId();
    }

    public static void start(Context context, int coin, int book, String code, String user) {
        // With an empty goods name nothing is launched.
        if (StringUtil.isEmpty(code)) {
            return;
        }
        Intent intent = new Intent(context, SMSChargingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("money", coin);
        bundle.putInt("bookmoney", book);
        bundle.putString("goodsname", code);
        bundle.putString("user_id", user);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Several views are looked up inside their parent panel rather than the root view, so those
     * ids only need to be unique within that panel.
     */
    private void bindViews(View view) {
        // 话费充值操作面板
        this.phonePanel = view.findViewById(R.id.rechargepanel);
        this.codePanel = view.findViewById(R.id.halfrow1);
        this.phoneLabel = (TextView) view.findViewById(R.id.halfrow1label);
        this.phoneInput = ((EditText) this.codePanel.findViewById(R.id.halfrow1field1));
        this.resultPanel = view.findViewById(R.id.halfresult);
        this.resultPhoneText = ((TextView) this.resultPanel.findViewById(R.id.halfresultlabel));
        this.priceText = ((TextView) this.resultPanel.findViewById(R.id.halfresultlabel2));
        this.sendCodeButton = (Button) view.findViewById(R.id.halfrow1button);
        // 验证码表单
        this.verifyPanel = view.findViewById(R.id.telecomform);
        this.codeInput = ((EditText) this.verifyPanel.findViewById(R.id.rechargefield));
        this.countdownText = ((TextView) this.verifyPanel.findViewById(R.id.rechargelabel));
        this.verifyButton = ((Button) this.verifyPanel.findViewById(R.id.rechargebutton));
        // 确认充值面板
        this.confirmPanel = view.findViewById(R.id.halfrow2);
        this.detailText = ((TextView) this.confirmPanel.findViewById(R.id.bric_book_text));
        this.detailButton = ((Button) this.confirmPanel.findViewById(R.id.bric_book_button_1));
        // 短信指令面板
        this.orderPanel = view.findViewById(R.id.smsorder);
        this.orderText = ((TextView) this.orderPanel.findViewById(R.id.smssender));
        this.orderButton = ((Button) this.orderPanel.findViewById(R.id.smsbutton));
        // 提示文字
        this.tipText = ((TextView) view.findViewById(R.id.sms_sender_text));
    }

    private void checkPhoneState() {
        // If the SIM check has already started the default payment, the saved number is not filled
        // in or submitted.
        if (this.handleSimCheck()) {
            return;
        }
        this.fillPhoneNumber();
    }

    private void registerSmsObserver() {
        // The observer gets the operator type of the current network, not of the entered number.
        int type = getOperatorType(this);
        this.smsObserver = new SmsObserver(handler, this, type);
        this.smsObserver.setListener(new SmsCallbackListener(this));
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    /**
     * 填充手机号
     */
    private void fillPhoneNumber() {
        // init is called before every AppConfig read or write in this class.
        AppConfig.init();
        String phone = AppConfig.getLastPhone(this);
        if (StringUtil.isEmpty(phone)) {
            return;
        }
        // Only saved numbers of at least 11 characters are auto-submitted, and submitPhone then
        // rejects any length other than exactly 11.
        if (phone.length() >= 11) {
            this.phoneInput.setText(phone);
            this.submitPhone();
        }
    }

    /**
     * 处理SIM卡状态检查
     *
     * @return 已直接发起默认支付时返回true, 否则返回false
     */
    private boolean handleSimCheck() {
        // Only for operator type 9 with no ready SIM: the phone panel is hidden and payment goes
        // straight to payByDefault.
        if (SMSChargingActivity.getOperatorType(this) == 9 && !ActivityUtil.isSimReady(this)) {
            phonePanel.setVisibility(View.GONE);
            this.payByDefault();
            return true;
        }
        return false;
    }

    /**
     * 启动验证码倒计时
     */
    final void startCountdown() {
        // The guard stops a second CountdownThread and a repeated payment from starting while a
        // countdown is running.
        if (this.countdown > 0) {
            return;
        }
        this.verifyPanel.setVisibility(View.VISIBLE);
        this.countdown = 60;
        new CountdownThread(this).start();
        // The type comes from the entered number. 9 leads to payByCmcc, 10 to payByCucc, and any
        // other type only starts the countdown.
        int type = OperatorUtil.parse(this.phoneNumber);
        if (type == 9) {
            this.payByCmcc();
        } else if (type == 10) {
            this.payByCucc();
        }
    }

    /**
     * 提交电话号码
     */
    final void submitPhone() {
        String phone = this.phoneInput.getText().toString();
        // Empty input and any length other than exactly 11, such as 10 digits, get the same error
        // toast.
        if (StringUtil.isEmpty(phone) || phone.length() != 11) {
            ToastUtil.show(this, R.string.view_sms_phoneerror);
            return;
        }
        int type = OperatorUtil.parse(phone);
        // A negative type from OperatorUtil means the number's prefix is not recognised, so
        // nothing is saved.
        if (type < 0) {
            ToastUtil.show(this, R.string.invalid_phone_input);
            return;
        }
        AppConfig.init();
        // Saved before routing, so fillPhoneNumber can offer this number on the next visit even if
        // payment fails.
        AppConfig.saveLastPhone(this, phone);
        this.phoneNumber = phone;
        switch (type) {
        case 9:
            this.resultPanel.setVisibility(View.VISIBLE);
            this.codePanel.setVisibility(View.GONE);
            this.resultPhoneText.setText("支付号码：" + phone);
            this.sendCodeButton.setVisibility(View.GONE);
            // Falls back to payByDefault unless phoneResult exists with a non-empty orderKey,
            // resultCode "0" and status "200". Only then does the countdown and code flow start.
            if (this.phoneResult == null || StringUtil.isEmpty(this.phoneResult.orderKey) || !"0".equals(this.phoneResult.resultCode)
                    || !this.phoneResult.status.equals("200")) {
                this.payByDefault();
            } else {
                this.startCountdown();
            }
            break;
        // Type 10 starts a server order without switching panels, while type 11 first swaps the
        // entry row for the result row.
        case 10:
            this.payByTelecom();
            break;
        case 11:
            this.resultPanel.setVisibility(View.VISIBLE);
            this.codePanel.setVisibility(View.GONE);
            this.resultPhoneText.setText("支付号码：" + phone);
            this.sendCodeButton.setVisibility(View.GONE);
            this.payByUnicom();
            break;
        default:
            break;
        }
    }

    /**
     * 重置表单
     */
    final void resetForm() {
        // Returns the panels to the number-entry state. phoneInput text and countdown are left as
        // they are.
        this.phoneNumber = null;
        this.resultPhoneText.setText("");
        this.resultPanel.setVisibility(View.GONE);
        this.codePanel.setVisibility(View.VISIBLE);
        this.sendCodeButton.setVisibility(View.VISIBLE);
        this.verifyPanel.setVisibility(View.GONE);
        this.orderPanel.setVisibility(View.GONE);
        this.orderText.setText("");
        this.confirmPanel.setVisibility(View.GONE);
    }

    /**
     * 使用系统默认支付方式
     */
    private void payByDefault() {
        // Clears orderTime and orderId so nothing from an earlier attempt is carried over.
        this.orderTime = 0;
        this.orderId = "";
        if (this.smsRequester == null) {
            this.smsRequester = new SmsPayClient();
        }
        LoadingHelper loading = new LoadingHelper(this, true);
        loading.show();
        ProbeCallback listener = new ProbeCallback(this, loading);
        SmsRechargeClient helper = new SmsRechargeClient(this);
        // The same LoadingHelper is given to the request and to ProbeCallback, which receives the
        // channel check result.
        helper.checkChannel(bookMoney, money, listener, loading);
    }

    /**
     * 使用短信支付，支持移动
     */
    private void payByCmcc() {
        if (this.smsRequester == null) {
            this.smsRequester = new SmsPayClient();
        }
        String phone = this.phoneNumber;
        if (StringUtil.isEmpty(phone)) {
            return;
        }
        // Silently returns without phoneResult, because its orderKey is needed for the query.
        if (this.phoneResult == null) {
            return;
        }
        LoadingHelper loading = new LoadingHelper(this, true);
        ResultCallback callback = new ConfirmCallback(this);
        this.smsRequester.queryOrder(this, this.phoneResult.orderKey, phone, callback, loading);
    }

    /**
     * 请求短信验证码
     */
    final void requestVerifyCode() {
        if (this.phoneResult == null) {
            return;
        }
        if (this.smsRequester == null) {
            this.smsRequester = new SmsPayClient();
        }
        LoadingHelper loading = new LoadingHelper(this, true);
        loading.show();
        ResultCallback callback = new FetchCallback(this, loading);
        // Uses fetchKey with no code, unlike checkVerifyCode, which passes the user's code with
        // the bind token.
        this.smsRequester.fetchOrder(this, this.phoneResult.fetchKey, null, callback, null);
    }

    /**
     * 使用短信支付，支持联通
     */
    private void payByCucc() {
        this.orderTime = 0;
        this.orderId = "";
        if (this.orderRequester == null) {
            this.orderRequester = new SmsBindClient();
        }
        LoadingHelper loading = new LoadingHelper(this, true);
        loading.show();
        ResultCallback callback = new CuccCallback(this, loading);
        // The signed request uses the bind client's channel code and type "cucc". payByOrder wraps
        // CuccCallback in a SignCallback.
        payByOrder(this.orderRequester.getChannelCode(), "cucc", callback, loading);
    }

    /**
     * 下单充值（运营商类型 11）
     */
    private void payByUnicom() {
        ResultCallback callback = new TelecomCallback(this, this);
        LoadingHelper loading = new LoadingHelper(this, true);
        // For example, bookMoney 200 and money 2 become "200" and "2", sent as operator type 11.
        String subId = Long.toString(this.bookMoney);
        String cost = Integer.toString(this.money);
        ApplicationInfo.account.placeOrder(this, 11, subId, cost, callback, loading);
    }

    /**
     * 下单充值（运营商类型 10）
     */
    private void payByTelecom() {
        LoadingHelper loading = new LoadingHelper(this, true);
        loading.show();
        // AmountCallback is wrapped again in an OrderCallback inside requestOrder.
        this.requestOrder(new AmountCallback(this, loading), loading);
    }

    /** 获取网络运营商代码 */
    public static String getNetworkOperator2(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getNetworkOperator();
    }

    /**
     * 根据网络运营商代码获取运营商类型
     *
     * @param context 上下文
     * @return 运营商类型（9、10、11），无法识别时返回 -1
     */
    public static int getOperatorType(Context context) {
        // Returns -1 when the operator string is empty or matches no listed prefix. indexOf(...)
        // == 0 is a prefix test, so "46001..." gives 10.
        int type = -1;
        final String operator = getNetworkOperator2(context);
        if (StringUtil.isEmpty(operator)) {
            return type;
        }
        if (operator.indexOf("46000") == 0 || operator.indexOf("46002") == 0 || operator.indexOf("46007") == 0) {
            type = 9;
        } else if (operator.indexOf("46001") == 0 || operator.indexOf("46006") == 0) {
            type = 10;
        } else if (operator.indexOf("46003") == 0 || operator.indexOf("46005") == 0) {
            type = 11;
        }
        return type;
    }

    /**
     * 初始化话费充值面板
     *
     * @param operatorType 运营商类型
     */
    private void initPanels(int operatorType) {
        // Hides the result, verify, order and confirm panels so only number entry shows, then
        // attaches every button and label listener.
        this.resultPanel.setVisibility(View.GONE);
        this.verifyPanel.setVisibility(View.GONE);
        this.orderPanel.setVisibility(View.GONE);
        this.phoneLabel.setText("短信支付：" + this.money + "元");
        this.sendCodeButton.setOnClickListener(new SendCodeClickListener(this));
        String priceText = getString(R.string.view_sms_priceinfo);
        // The price and tip strings are HTML resources, rendered with Html.fromHtml.
        this.priceText.setText(Html.fromHtml(priceText));
        this.priceText.setOnClickListener(new PriceClickListener(this));
        this.countdownText.setText("获取验证码");
        this.countdownText.setOnClickListener(new RequestCodeListener(this));
        this.verifyButton.setOnClickListener(new SubmitPhoneListener(this));
        this.confirmPanel.setVisibility(View.GONE);
        String info = "您确定使用短信" + Integer.toString(this.money) + "元，充值"
                + Integer.toString(this.bookMoney) + "书币？";
        this.detailText.setText(info);
        this.detailButton.setOnClickListener(new ConfirmListener(this));
        this.orderButton.setOnClickListener(new OrderClickListener(this));
        String smsTip = getString(R.string.hint_sms13);
        this.tipText.setText(Html.fromHtml(smsTip));
    }

    /**
     * 提交号码绑定订单
     */
    private void bindOrder(LoadingHelper loading) {
        // Needs goods for its code. The phone number, money and formatted orderTime go to the bind
        // request.
        if (this.goods == null) {
            return;
        }
        String time = formatTime(this.orderTime);
        if (this.orderRequester == null) {
            this.orderRequester = new SmsBindClient();
        }
        BindCallback callback = new BindCallback(this, loading);
        this.orderRequester.bind(this, this.phoneNumber, money, this.goods.code, time, callback);
    }

    /**
     * 使用验证码绑定电话号码
     */
    private void confirmBind(LoadingHelper loading, String code) {
        if (this.orderRequester == null) {
            this.orderRequester = new SmsBindClient();
        }
        VerifyCallback callback = new VerifyCallback(this, loading);
        String time = formatTime(this.orderTime);
        // Reads goods.code without a null check. Its only caller here, submitVerifyCode, checks
        // goods and its code first.
        this.orderRequester.bindWithCode(this, code, this.phoneNumber, money, this.goods.code, time, callback);
    }

    /**
     * 提交订单支付
     */
    private void requestOrder(ResultCallback callback, LoadingHelper loading) {
        // The caller's callback is wrapped in an OrderCallback holding the loading helper, and the
        // order is placed as type 10.
        callback = new OrderCallback(this, callback, loading);
        final String subId = Long.toString(this.bookMoney);
        final String cost = Integer.toString(this.money);
        ApplicationInfo.account.placeOrder(this, 10, subId, cost, callback, null);
    }

    /**
     * 按渠道代码和支付类型发起签名请求
     *
     * @param channel 渠道代码
     * @param type 支付类型
     */
    private void payByOrder(String channel, String type, ResultCallback listener, LoadingHelper loading) {
        ResultCallback callback = new SignCallback(this, listener);
        // Every signed request here uses "md5". The caller's listener is wrapped in a
        // SignCallback.
        ApplicationInfo.account.signedRequest(this, false, channel, type, "md5", false, callback, null);
    }

    /**
     * 使用短信渠道支付
     */
    private void payBySmsChannel(SmsGoods goods, LoadingHelper loading) {
        if (this.smsRequester == null) {
            this.smsRequester = new SmsPayClient();
        }
        ChannelCallback callback = new ChannelCallback(this, goods, loading);
        String channelId = smsRequester.queryChannel(goods.code, goods.channel);
        // A code starting with "kaijua" selects "cmcc2". A null, empty or other code selects
        // "cmcc".
        String type = (!StringUtil.isEmpty(goods.code) && goods.code.startsWith("kaijua") ? "cmcc2"
                : "cmcc");
        payByOrder(channelId, type, callback, loading);
    }

    /**
     * 提交订单支付
     */
    private void submitSmsOrder(SmsGoods goods, LoadingHelper loading, String time, String code) {
        if (this.smsRequester == null) {
            this.smsRequester = new SmsPayClient();
        }
        SubmitCallback callback = new SubmitCallback(this, loading);
        // Goods code and channel go out together with the caller's time and code, and the reply
        // reaches SubmitCallback.
        this.smsRequester.submitOrder(this, goods.code, goods.channel, code, time, callback, null);
    }

    /**
     * 提交验证码绑定电话号码
     */
    private void submitVerifyCode(String code) {
        SmsGoods goods = this.goods;
        // Nothing happens, not even the loading dialog, if goods or its code is missing.
        if (goods == null || StringUtil.isEmpty(goods.code)) {
            return;
        }
        LoadingHelper loading = new LoadingHelper(this, true);
        loading.show();
        confirmBind(loading, code);
    }

    /**
     * 校验绑定验证码
     */
    private void checkVerifyCode(String code) {
        // Requires bindResult, since its token identifies the order being checked.
        if (this.bindResult == null) {
            return;
        }
        if (this.smsRequester == null) {
            this.smsRequester = new SmsPayClient();
        }
        LoadingHelper e = new LoadingHelper(this, true);
        e.show();
        ResultCallback listener = new PhoneOrderCallback(this, e);
        this.smsRequester.fetchOrder(this, this.bindResult.token, code, listener, null);
    }

    /**
     * 以短信的形式提交订单支付
     *
     * @param goods 短信支付信息
     */
    private void sendOrderSms(SmsGoods goods) {
        LoadingHelper loading = new LoadingHelper(this, true);
        loading.show();
        ResultCallback callback = new PayCallback(this, loading, goods);
        SmsSender smsSender = new SmsSender(this);
        // PayCallback keeps the goods, so the result handler knows which order the sent text
        // belonged to.
        smsSender.send(goods.destination, goods.body, callback, 1);
    }

    /**
     * 显示手动发送短信的支付指令
     *
     * @param smsGoods 短信支付信息
     */
    private void showOrderTip(SmsGoods smsGoods) {
        this.orderPanel.setVisibility(View.VISIBLE);
        // Builds HTML that shows the body and destination in colour #33b5e5, telling the user
        // which text to send by hand.
        StringBuffer text = new StringBuffer().append("请用上述手机编辑短信：").append("<font color=").append("#33b5e5").append(">");
        text.append(smsGoods.body);
        text.append("</font>").append(" 发送至：");
        text.append("<font color=").append("#33b5e5").append(">");
        text.append(smsGoods.destination);
        text.append("</font>").append(" 进行短信支付");
        this.orderText.setText(Html.fromHtml(text.toString()));
    }

    /**
     * 支付成功
     */
    final void onPaySuccess() {
        ToastUtil.showText(this, "支付成功");
        // Shows the toast and finishes at once, and also posts FinishRunnable to run 500 ms later.
        this.handler.postDelayed(new FinishRunnable(this), 500);
        this.finish();
    }

    /**
     * 打开手机中的系统短信应用
     */
    final void openSmsApp() {
        if (this.smsOrder != null) {
            // The smsto: URI plus the sms_body extra open the SMS app prefilled, and the user
            // sends the text there. Without smsOrder, a toast is shown and the form is reset.
            Uri uri = Uri.parse("smsto:" + this.smsOrder.number);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.putExtra("sms_body", this.smsOrder.body);
            this.startActivity(intent);
        } else {
            ToastUtil.showText(this, "获取订单失败");
            this.resetForm();
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Keys match those written by start; a missing key gives 0 or null.
        this.bookMoney = savedInstanceState.getInt("bookmoney");
        this.money = savedInstanceState.getInt("money");
        this.goodsName = savedInstanceState.getString("goodsname");
        this.userId = savedInstanceState.getString("user_id");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        this.setTitle(R.string.sms_charging);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.smschargingview, null);
        this.setContentView(view);
        this.bindViews(view);
        this.initPanels(-1);
        // Must run after bindViews and initPanels, because it may call submitPhone, which changes
        // those panels. The observer is registered last.
        this.checkPhoneState();
        this.registerSmsObserver();
    }

    @Override
    public void finish() {
        if (this.smsObserver != null) {
            // Any Exception or Error thrown while unregistering is swallowed so that finish still
            // completes.
            try {
                getContentResolver().unregisterContentObserver(this.smsObserver);
                this.smsObserver = null;
            } catch (Exception e) {
            } catch (Error err) {
            }
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Runs only if finish has not already unregistered and nulled the observer, so it is never
        // unregistered twice.
        if (this.smsObserver != null) {
            getContentResolver().unregisterContentObserver(this.smsObserver);
            this.smsObserver = null;
        }
        super.onDestroy();
    }
}
