/*
 * Shows a confirmation screen for an SMS recharge and sends the charge messages once the user
 * confirms. The start launcher packs mnsId, the SMSFormat message and the two amounts into intent
 * extras, and restoreState reads them back before initViews builds the confirmation text.
 * initViews then asks nbsApi for extra pay info through ChargeInfoCallback. Pressing confirm
 * routes by mnsId to a ComAutoSms method with a SendCallback and the shared progress dialog.
 * sendSms turns message.toMsg into one or more texts and hands them to AutoSms with smsCallback.
 */
package com.torsaza.framework.hd.os.android.net.recharge.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.recharge.sms.AutoSms;
import com.torsaza.framework.os.android.net.recharge.sms.ComAutoSms;
import com.torsaza.framework.os.android.net.recharge.sms.SMSFormat;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.hd.R;

public class FastSMSActivity extends BaseActivity implements View.OnClickListener {
    TextView messageText;
    Button confirmButton;
    View detailPanel;
    SMSFormat message;
    String userId;
    /**
     * Starts true, so the first tap on the arrow or tip hides the detail panel.
     */
    boolean panelVisible = true;
    int mnsId;
    /**
     * Built with this activity so the handler class can reach its fields.
     */
    Handler handler = new ChargeHandler(this);
    WaitDialog progressDialog = null;
    boolean busy = false;
    private int rmbMoney;
    private int bookMoney;
    NBSApiCallback resultCallback;
    private NBSApiCallback smsCallback;

    /**
     * Both callbacks are created before any view exists, so they are ready when the first request
     * or click needs them.
     */
    public FastSMSActivity() {
        this.smsCallback = new SmsCallbackImpl(this);
        this.resultCallback = new ResultCallbackImpl(this);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Keys must match those written by start; a missing int key reads as 0 and a missing "mms"
        // as null.
        this.mnsId = savedInstanceState.getInt("mnsid");
        this.message = (SMSFormat) savedInstanceState.getSerializable("mms");
        this.bookMoney = savedInstanceState.getInt("bookmoney");
        this.rmbMoney = savedInstanceState.getInt("rmbmoney");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        this.setTitle(R.string.sms_charging);
        LayoutInflater localLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = localLayoutInflater.inflate(R.layout.smsdetail, null);
        this.setContentView(v);
        // For example, rmbMoney 2 and bookMoney 200 put 2 and 200 into the confirmation sentence.
        String infoStr = "您确定使用短信" + Integer.toString(this.rmbMoney) + "元，充值"
                + Integer.toString(this.bookMoney) + "书币？";
        TextView text = (TextView) v.findViewById(R.id.smsmessage);
        text.setText(infoStr);
        this.confirmButton = (Button) v.findViewById(R.id.confirm);
        this.confirmButton.setOnClickListener(this);
        this.detailPanel = v.findViewById(R.id.smsdetails);
        this.messageText = (TextView) v.findViewById(R.id.sms_sender_text);
        ImageView img = (ImageView) v.findViewById(R.id.downarrow);
        img.setOnClickListener(this);
        TextView e = (TextView) v.findViewById(R.id.sender_tip);
        e.setOnClickListener(this);
        // Runs after every view is bound, and the same WaitDialog that is shown here is passed
        // into the request.
        loadChargeInfo();
    }

    private void loadChargeInfo() {
        NBSApiCallback listener = new ChargeInfoCallback(this);
        WaitDialog e = new WaitDialog(this, true);
        e.show();
        ApplicationInfo.nbsApi.getSmssubPayExtendInfo(this, this.mnsId, listener, e);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm) {
            // Disabled before the request starts so a second tap cannot send the charge twice.
            this.confirmButton.setClickable(false);
            this.confirmButton.setEnabled(false);
            this.progressDialog = new WaitDialog(this, false);
            this.progressDialog.show();
            int id2 = this.mnsId;
            SendCallback callback = new SendCallback(this);
            ComAutoSms helper = new ComAutoSms(this);
            // Values 9, 10 and 11 each pick a different ComAutoSms method. Any other value reports
            // code 500 to resultCallback and closes the dialog at once.
            switch (id2) {
            case 9:
                helper.cmccDMSMS(this.message, callback, this.progressDialog);
                break;
            case 10:
                helper.cuccWOReadSMS(this.message, callback, this.progressDialog);
                break;
            case 11:
                helper.ctccAutoSMS(this.message, callback, this.progressDialog);
                break;
            default:
                if (this.resultCallback != null) {
                    this.resultCallback.onFinished(Integer.valueOf(500));
                }
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        } else if (id == R.id.downarrow || id == R.id.sender_tip) {
            // While userId is empty, taps on the arrow or tip do nothing.
            if (StringUtil.isEmpty(this.userId)) {
                return;
            }
            if (this.panelVisible) {
                this.detailPanel.setVisibility(View.GONE);
            } else {
                this.detailPanel.setVisibility(View.VISIBLE);
            }
            // Flipped after the visibility change, so the flag always matches the panel's current
            // state.
            this.panelVisible = !this.panelVisible;
        }
    }

    /**
     * 按运营商类型发送充值短信
     */
    final void sendSms() {
        String smsCommand;
        String[] arr = new String[1];
        // Only case 9 splits toMsg at commas, so "A,B" is sent as two texts "A" and "B". All other
        // ids send the whole toMsg as a single element.
        switch (this.mnsId) {
        case 9:
            arr = this.message.toMsg.split("\\,");
            break;
        case 10:
            smsCommand = this.message.toMsg;
            arr[0] = smsCommand;
            break;
        case 11:
            smsCommand = this.message.toMsg;
            arr[0] = smsCommand;
            break;
        default:
            smsCommand = this.message.toMsg;
            arr[0] = smsCommand;
            break;
        }
        // Every element goes to the same toPhone, and the outcome is reported to smsCallback.
        new AutoSms(this).autoSendArrySms(this.message.toPhone, arr, this.smsCallback);
    }

    /**
     * Note the argument order: bookCoin comes before rmbCoin. The extras keys written here are the
     * ones restoreState reads.
     */
    public static void start(Context context, int mnsId, SMSFormat smsGoods, int bookCoin, int rmbCoin) {
        Intent intent = new Intent(context, FastSMSActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mnsid", mnsId);
        bundle.putSerializable("mms", smsGoods);
        bundle.putInt("bookmoney", bookCoin);
        bundle.putInt("rmbmoney", rmbCoin);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
