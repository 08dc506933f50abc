/*
 * A recharge confirmation page. setPayInfo stores the order, shows the channel, amount and order
 * number as HTML, shows the card inputs only for channel types 3 to 5, and picks the hint text. A
 * submit click acts only for those card channels: submitRecharge checks both inputs, chains the
 * dismiss, result and recharge callbacks around a loading helper, and sends the request.
 * onRechargeSuccess and onRechargeFailed swap the submit button for a result message. initViews
 * runs in both constructors and creates every view the other methods use.
 */
package com.torsaza.framework.hd.os.android.ui.page.paypage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.net.callback.LoadingHelper;
import com.torsaza.framework.hd.os.android.net.recharge.request.RechargeRequest;
import com.torsaza.framework.hd.os.android.ui.activity.PayOSActivity;
import com.torsaza.framework.hd.os.android.ui.page.PageManager;
import com.torsaza.framework.hd.os.android.ui.page.XBasePage;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ToastUtil;
import com.torsaza.framework.hd.os.android.util.StringUtil;

/**
 * 充值确认页
 */
public class PayConfirmPage extends XBasePage implements View.OnClickListener {

    Context context;

    private TextView infoText;
    private TextView submitButton;
    private TextView resultText;

    private View cardInputLayout;
    private EditText cardNumberInput;
    private EditText cardPasswordInput;

    ScrollView scrollView;

    String orderId = "";
    private long amount = 0;
    private String accountId = "";
    private String remark = "";

    private RechargeRequest rechargeRequest;

    /**
     * Indexed directly by channelType, so setPayInfo requires a value from 0 to 5 or the lookup
     * throws.
     */
    private final String channelNames[] = {
            "支付宝",
            "财付通",
            "易宝",
            "中国移动",
            "中国联通",
            "中国电信"
    };

    /**
     * Codes 3, 4 and 5 are the card channels: they show the card inputs, their own hints, and are
     * the only ones submit acts on.
     */
    private int channelType = 0;

    Handler handler = new Handler();

    public PayConfirmPage(Context context, XBasePage parent) {
        super(context, parent);
        this.context = context;
        initViews();
    }

    public PayConfirmPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void setPayInfo(
            int channelType, // 支付渠道
            String orderId, // 订单号
            long amount, // 充值金额
            String accountId,
            String remark
    ) {
        this.channelType = channelType;
        this.orderId = orderId;
        this.amount = amount;
        this.accountId = accountId;
        this.remark = remark;

        // The amount is formatted by StringUtil.formatPrice before the currency unit is appended;
        // the page displays it but does not convert it.
        String hint = "支付渠道：<font color=#333333 >"
                + channelNames[this.channelType]
                + "</font><br/><br/>交易金额：<font color=#fc6218 >" + StringUtil.formatPrice(amount) + "元</font><br/><br/>订单编号：<font color=#333333 >" + orderId + "</font><br/>";
        infoText.setText(Html.fromHtml(hint));

        if (this.channelType >= 3 && this.channelType <= 5) {
            cardInputLayout.setVisibility(View.VISIBLE);
        } else {
            cardInputLayout.setVisibility(View.GONE);
        }

        updateHint();
    }

    private void updateHint() {
        // Looked up on the page itself rather than on the inflated view, so it only works after
        // initViews has added that view.
        TextView hintText = (TextView)findViewById(2131493018);
        String hintString = null;
        // Cases 3 to 5 set placeholder lengths on both card inputs and show a help list for that
        // card type. Every other channel gets one general notice and leaves the input hints
        // unchanged.
        switch (channelType) {
            case 3:
                cardNumberInput.setHint("移动全国卡卡号17位");
                cardPasswordInput.setHint("移动全国卡卡密18位");
                hintString = "1.全国神州行卡（卡号17位，卡密18位）<br/>2.江苏地方卡（卡号16位，卡密17位）<br/>3.浙江地方卡（卡号10位，卡密8位）<br/>4.辽宁地方卡（卡号16位，卡密21位）<br/>5.福建地方卡（卡号16位，卡密17位）<br/>6.充值卡在线充若遇到充值问题，请立即联系神州付客服。客服电话:400-001-0195  客服QQ:478936873";
                break;
            case 4:
                cardNumberInput.setHint("联通全国卡卡号15位");
                cardPasswordInput.setHint("联通全国卡卡密19位");
                hintString = "1.联通全国卡(卡号15位，卡密19位）<br/>2.充值卡在线充若遇到充值问题，请立即联系神州付客服<br/>3.客服电话:400-001-0195  客服QQ:478936873";
                break;
            case 5:
                cardNumberInput.setHint("电信全国卡卡号19位");
                cardPasswordInput.setHint("电信全国卡卡密18位");
                hintString = "1.电信全国卡（卡号19位，卡密18位）<br/>2.充值卡在线充若遇到充值问题，请立即联系神州付客服<br/>3.客服电话:400-001-0195  客服QQ:478936873";
                break;
            default:
                hintString = "　  确认提交后，请根据提示进行充值操作，注意充值结果提示，并到用户中心刷新账户余额。如果提示付款已成功但账户余额未显示到账，请等待1-5分钟后重新刷新账户余额查看。如果确认出现已扣款但未充值成功的情况，请及时联系我们。<br/>　 示例阅读客服：000-00000000";
                break;
        }
        hintText.setText(Html.fromHtml(hintString));
    }

    public void initViews() {
        // Inflated with no parent, so the layout params are set explicitly below before addView.
        View view = LayoutInflater.from(context).inflate(2130903222, null);

        infoText = (TextView) view.findViewById(2131493577);
        submitButton = (TextView) view.findViewById(2131493581);
        resultText = (TextView) view.findViewById(2131493582);

        submitButton.setOnClickListener(this);

        cardInputLayout = view.findViewById(2131493578);
        cardInputLayout.setVisibility(View.GONE);
        cardNumberInput = (EditText) cardInputLayout.findViewById(2131493579);
        cardPasswordInput = (EditText) cardInputLayout.findViewById(2131493580);

        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        addView(view);

        scrollView = (ScrollView)view.findViewById(2131492891);
        if (scrollView != null) {
            // Posted so the scroll runs after layout, once the content has a height.
            scrollView.post(new ScrollToBottomRunnable(this));
        }

        rechargeRequest = new RechargeRequest();
    }

    public void onRechargeSuccess() {
        ((PayOSActivity)PageManager.getInstance().getCurrentActivity()).setResultCode(2131296431);
        submitButton.setVisibility(View.GONE);
        resultText.setVisibility(View.VISIBLE);
        resultText.setText("充值成功！");
        cardInputLayout.setVisibility(View.GONE);
        // Clears the parentPage reference inherited from XBasePage, but only after a success.
        parentPage = null;
    }

    public void onRechargeFailed() {
        submitButton.setVisibility(View.GONE);
        resultText.setVisibility(View.VISIBLE);
        resultText.setText("充值失败！");
        cardInputLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case 2131493581:
                // Any channel outside 3 to 5 leaves the submit click with no effect.
                switch (channelType) {
                    case 3:
                    case 4:
                    case 5:
                        submitRecharge(channelType);
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void submitRecharge(int channelType) {
        // Maps channel 3, 4 or 5 to card type 0, 1 or 2. Channel 4, for example, is sent as "1".
        int cardType = channelType - 3;
        if (cardType >= 0) {
            String cardNumber = cardNumberInput.getText().toString();
            String cardPassword = cardPasswordInput.getText().toString();
            // An empty card number is reported before the password is checked, so only one toast
            // appears per click.
            if (StringUtil.isEmpty(cardNumber)) {
                ToastUtil.showToast(context, "充值卡号不能为空");
            } else if (StringUtil.isEmpty(cardPassword)) {
                ToastUtil.showToast(context, "充值卡号密码不能为空");
            } else {
                String loadText = context.getResources().getString(2131296444);

                LoadingHelper loadingHelper = new LoadingHelper(context, true);
                loadingHelper.setMessage(loadText);

                // The callbacks wrap each other: the recharge callback gets the result callback,
                // and that holds the dismiss callback with the same loading helper.
                RechargeDismissCallback dismissCallbackInfo = new RechargeDismissCallback(this, loadingHelper);

                RechargeResultCallback rechargeResultCallbackInfo = new RechargeResultCallback(this, dismissCallbackInfo);

                RechargeCallback rechargeCallback = new RechargeCallback(this, context, cardType, rechargeResultCallbackInfo, loadingHelper);
                // The amount goes out as stored in setPayInfo, together with the order id and the
                // typed card number and password.
                rechargeRequest.recharge(context,
                        this.amount,
                        orderId,
                        Integer.toString(cardType),
                        cardNumber,
                        cardPassword,
                        rechargeCallback,
                        null);
            }
        }
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(2131296447);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void reset() {

    }

}
