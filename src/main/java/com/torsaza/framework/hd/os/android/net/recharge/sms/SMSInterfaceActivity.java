package com.torsaza.framework.hd.os.android.net.recharge.sms;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiExecuter;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.recharge.sms.AutoSms;
import com.torsaza.framework.os.android.net.recharge.sms.ComAutoSms;
import com.torsaza.framework.os.android.net.recharge.sms.SmsContentReceiver;
import com.torsaza.framework.hd.os.android.net.verify.VerifyRequest;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BlueEditText;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.StringUtil;

import java.util.HashMap;

public class SMSInterfaceActivity extends BaseActivity {
	/**
	 * Starting value of countdown, which blocks new code requests until it reaches zero.
	 */
	final int STEP_COUNT = 60;
	int countdown;

	Context appContext;

	int money;
	PayOrder order;

	private View phoneInputPanel;
	private View phoneLoadingPanel;
	private View codePanel;
	private View waitPanel;

	private TextView payInfoText;
	BlueEditText phoneEdit;
	TextView phoneText;

	private TextView tipText;
	private Button getCodeButton;
	BlueEditText codeEdit;
	TextView getCodeText;
	private Button payButton;
	private Button confirmButton;
	private TextView confirmText;
	
	private TextView hintText;

	Handler handler = new ActivityHandler(this);
	WaitDialog loadingDialog = null;

	private int bookMoney;
	private String goodsName;
	boolean counting = false;

	private String userId;

	private SmsContentReceiver smsObserver;

	/**
	 * getNetworkOperator gives the registered MCC+MNC string, and an empty string when the device
	 * is not registered.
	 */
	private String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperator();
	}

	private NBSApiCallback payListener = new PayListener(this);

	private void bindViews(View bodyView) {
		payInfoText = (TextView) bodyView.findViewById(R.id.payinfo);
		phoneInputPanel = bodyView.findViewById(R.id.phone_input_panel);
		phoneEdit = (BlueEditText) bodyView.findViewById(R.id.phone);
		phoneLoadingPanel = bodyView.findViewById(R.id.phone_loading_panel);
		phoneText = (TextView) bodyView.findViewById(R.id.phonetext);
		tipText = (TextView) bodyView.findViewById(R.id.tiptext);
		getCodeButton = (Button) bodyView.findViewById(R.id.sendbtn);
		codePanel = bodyView.findViewById(R.id.codepanel);
		codeEdit = (BlueEditText) bodyView.findViewById(R.id.code);
		getCodeText = (TextView) bodyView.findViewById(R.id.sendmsgtext);
		payButton = (Button) bodyView.findViewById(R.id.payNow);
		waitPanel = bodyView.findViewById(R.id.wait_pay_panel);
		confirmText = (TextView) bodyView.findViewById(R.id.confirmtext);
		confirmButton = (Button) bodyView.findViewById(R.id.confirm);
		
		hintText=(TextView)bodyView.findViewById(R.id.hint_text);

		// The code and wait panels start hidden. showCodePanel and showWaitPanel then make exactly
		// one of them visible.
		codePanel.setVisibility(View.GONE);
		waitPanel.setVisibility(View.GONE);
	}
	
	NBSApiCallback callback = new CallbackListener(this);
	

	void showPhoneStage(String phone) {
		phoneInputPanel.setVisibility(View.GONE);
		phoneLoadingPanel.setVisibility(View.VISIBLE);
		getCodeButton.setVisibility(View.GONE);
		phoneText.setText(phone);

		String tip = getString(R.string.verification_hint);
		tipText.setText(Html.fromHtml(tip));
	}

	void submitPhone(String phone, WaitDialog loadingDialog) {
		HashMap headers = buildHeaders();
		HashMap params = buildParams();
		params.put("op", "submitphone");
		params.put("mob", phone);
		PhoneSubmitCallback callback = new PhoneSubmitCallback(this,loadingDialog);
		new NBSApiExecuter(this).execute("user", params, headers, callback, null);
	}

	final void submitTrade1(String phone, String imsi, int money, String upid,
			WaitDialog loadingDialog) {
		HashMap headers = buildHeaders();
		HashMap params = buildParams();
		params.put("op", "submittrade1");
		params.put("mob", phone);
		params.put("imsi", imsi);
		params.put("my", Integer.toString(money));
		params.put("loc", upid);
		params.put("syv", Build.VERSION.RELEASE);
		Trade1Callback callback = new Trade1Callback(this, loadingDialog);
		new NBSApiExecuter(this).execute("pay", params, headers, callback, null);
	}

	private void submitTradeSms(String smsCode, String phone,WaitDialog loadingDialog,NBSApiCallback callback) {
		HashMap headers=buildHeaders();
		HashMap params=buildParams();
		params.put("op","submittradesms");
		params.put("mob",phone);
		params.put("tid",order.tradeId);
		params.put("my",Integer.toString(money));
		// ts, surl and extra are sent only when non-empty. chid and sign are always sent, and
		// onPayClick has already checked them for type 2 orders.
		if(!StringUtil.isEmpty(order.timestamp))
			params.put("ts", order.timestamp);
		if(!StringUtil.isEmpty(order.serverUrl))
			params.put("surl",order.serverUrl);
		params.put("code", smsCode);
		params.put("chid", order.channelId);
		if(!StringUtil.isEmpty(order.extra))
			params.put("extra", order.extra);
		params.put("sign",order.sign);
		SmsTradeCallback internalCallback = new SmsTradeCallback(this,callback,loadingDialog);
		new NBSApiExecuter(this).execute("pay", params, headers, internalCallback,null);
	}

	

	/**
	 * The pay button and the confirm button always change state together.
	 */
	void setPayEnabled(boolean enabled) {
		payButton.setClickable(enabled);
		payButton.setEnabled(enabled);
		confirmButton.setClickable(enabled);
		confirmButton.setEnabled(enabled);
	}
	
	//send the sms
	private void sendSms(PayOrder paymentOrder, NBSApiCallback callback,WaitDialog loadingDialog) {
		sendSmsParts(paymentOrder,callback,loadingDialog);
	}

	// several trade ids need one sms body each, the bodies are separated by '$'
	private void sendSmsParts(PayOrder paymentOrder, NBSApiCallback callback,WaitDialog loadingDialog) {
		String[] tradeIds=paymentOrder.tradeId.split("\\,");

		SmsPartCallback smsCallback = new SmsPartCallback(this, tradeIds,
				callback,loadingDialog);

		AutoSms smsSender = new AutoSms(appContext);
		if(tradeIds.length>1)
		{
			String[] smsContents=paymentOrder.smsContents.split("\\$");
			if(smsContents.length==tradeIds.length)
			{
				smsSender.autoSendArrySms(paymentOrder.smsNumber, smsContents, smsCallback);
			}
		}else {
			// A single trade id sends the whole smsContents as one body, even if it contains '$'.
			smsSender.autoSendSMS(paymentOrder.smsNumber, paymentOrder.smsContents, smsCallback, 1);	
		}
	}

	void showCodeInput(String phone) {
		phoneInputPanel.setVisibility(View.VISIBLE);
		phoneLoadingPanel.setVisibility(View.GONE);
		getCodeButton.setVisibility(View.VISIBLE);
		phoneEdit.setText(phone);

		codePanel.setVisibility(View.GONE);
		waitPanel.setVisibility(View.GONE);
	}

	void requestVerification(String phone) {
		WaitDialog loadingDialog = new WaitDialog(appContext, true);
		loadingDialog.show();

		VerifyCallback callback = new VerifyCallback(this,phone, loadingDialog);
		new VerifyRequest(appContext).request(callback);
	}

	private void submitTrade2(String phone) {
		HashMap headers = buildHeaders();
		HashMap params = buildParams();
		params.put("op", "submittrade2");
		params.put("mob", phone);
		params.put("tid", order.tradeId);
		params.put("my", Integer.toString(money));
		// Optional fields are left out when empty rather than sent as blank values.
		if (!StringUtil.isEmpty(order.timestamp))
			params.put("ts", order.timestamp);
		if (!StringUtil.isEmpty(order.callbackUrl))
			params.put("curl", order.callbackUrl);
		params.put("chid", order.channelId);
		if (!StringUtil.isEmpty(order.extra))
			params.put("extra", order.extra);

		Trade2Callback callback = new Trade2Callback(this);
		WaitDialog loadingDialog = new WaitDialog(appContext, true);
		new NBSApiExecuter(this).execute("pay", params, headers, callback,loadingDialog);
	}

	private void refreshView() {
		payInfoText.setText("短信支付：" + money + "元," + "充值" + bookMoney + "书币");
		String hint=getString(R.string.hint);
		hintText.setText(Html.fromHtml(hint));
		confirmText.setText("确定支付：" + money + "元," + "充值" + bookMoney
				+ "书币？");
		getCodeText.setText("获取验证码");
		String phone = StorageService.readUserPhone(appContext);
		// A stored number of exactly 11 characters skips manual entry and starts verification at
		// once. Otherwise the input panel opens, with an empty field when no number is stored.
		if (!StringUtil.isEmpty(phone) && phone.length() == 11) {
			showPhoneStage(phone);
			requestVerification(phone);
		} else {
			if (phone == null)
				phone = "";
			showCodeInput(phone);
		}
	}

	private void bindListeners() {
		getCodeButton.setOnClickListener(new GetCodeClickListener(this));
		tipText.setOnClickListener(new PhoneClickListener(this));
		getCodeText.setOnClickListener(new SendClickListener(this));
		payButton.setOnClickListener(new PayClickListener(this));
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
	}

	final void showCodePanel() {
		codePanel.setVisibility(View.VISIBLE);
		waitPanel.setVisibility(View.GONE);
	}

	final void showWaitPanel() {
		codePanel.setVisibility(View.GONE);
		waitPanel.setVisibility(View.VISIBLE);
	}

	final boolean isPhoneValid() {
		boolean valid = false;
		String phone = phoneEdit.getText().toString();
		if (StringUtil.isEmpty(phone) || phone.length() != 11) {
			ToastHelper.show(this, R.string.pay_phone_error);
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Reads the number from phoneText, which only showPhoneStage fills, not from phoneEdit. Order
	 * type 2 pays with a verification code and type 1 pays by sending an SMS. Any other type, or a
	 * missing required order field, only shows a toast.
	 */
	final void onPayClick() {
		if(order==null)
			ToastHelper.show(appContext, "生成订单获取失败");
		else {
			String phone = phoneText.getText().toString();
			if (StringUtil.isEmpty(phone) || phone.length() != 11) {
				ToastHelper.show(appContext, "手机号不能为空或手机号错误");
			} else {
				if (order.orderType == 2) {
					if (StringUtil.isEmpty(order.channelId)
							|| StringUtil.isEmpty(order.tradeId)
							|| StringUtil.isEmpty(order.timestamp)
							|| StringUtil.isEmpty(order.serverUrl)
							|| StringUtil.isEmpty(order.sign)) {
						ToastHelper.show(appContext, "短验生成订单获取失败");
					} else {
						String smsCode=codeEdit.getText().toString();
						if(StringUtil.isEmpty(smsCode))
							ToastHelper.show(appContext, "验证码不能为空");
						else {
							loadingDialog = new WaitDialog(appContext, true);
							loadingDialog.show();
							// Both pay buttons are disabled before the request goes out, so a
							// second tap cannot submit the same order twice.
							setPayEnabled(false);
							
							SmsResultCallback internalCallback = new SmsResultCallback(this);
							submitTradeSms(smsCode,phone,loadingDialog,internalCallback);
						}
					}
				} else if(order.orderType == 1) {
					if (StringUtil.isEmpty(order.tradeId)
							|| StringUtil.isEmpty(order.smsContents)
							|| StringUtil.isEmpty(order.smsNumber)) {
						ToastHelper.show(appContext, "短代生成订单获取失败");
					} else {
						loadingDialog = new WaitDialog(appContext, true);
						loadingDialog.show();
						setPayEnabled(false);

						NBSApiCallback internalCallback = new ShortCodeCallback(this);
						sendSms(order, internalCallback, loadingDialog);
					}
				}else {
					ToastHelper.show(appContext, "生成订单获取失败");
				}
			}
		}
	}

	/**
	 * Headers shared by every request in this screen. Connection: Close is added only when a
	 * network is reported available.
	 */
	private HashMap buildHeaders() {
		HashMap headers = new HashMap();
		headers.put("User-Agent", "com.torsaza.framework.hd");
		headers.put("Cache-Control", "max-age=60");
		if (ActivityUtil.isNetworkAvailable(this)) {
			headers.put("Connection", "Close");
		}
		return headers;
	}

	/**
	 * Common parameters for every request. tk comes from the current account token at call time.
	 */
	private HashMap buildParams() {
		HashMap params = new HashMap();
		params.put("vw", "nml");
		params.put("vsn", ApplicationInfo.appVersion);
		params.put("tk", ApplicationInfo.nbsApi.getToken());
		params.put("ak", "tkr_android");
		return params;
	}

	/**
	 * counting is set before the thread starts, so the thread sees it as true from its first
	 * check.
	 */
	final void startSmsWatcher() {
		counting = true;
		new SmsWatchThread(this).start();
	}

	/**
	 * Queries every id in a comma-separated trade id, matching the split used when sending.
	 */
	final void queryPayResult() {
		ComAutoSms.checkOneTradeOrderStatus(this, order.tradeId.split("\\,"), payListener,
				null);
	}

	final void registerSmsObserver() {
		if(order!=null) {
			if (smsObserver != null) {
				try {
					getContentResolver().unregisterContentObserver(smsObserver);
					smsObserver = null;
				} catch (Error e) {
				} catch (Exception e) {
				}
				smsObserver = null;
			}
			// Uses the activity handler, so observer results are delivered through it.
			smsObserver = new SmsContentReceiver(handler, this, -1);
			smsObserver.setSmsFilter(order.smsAddress, order.smsKeyword);

			SmsObserverCallback observerCallback = new SmsObserverCallback(this);
			smsObserver.setResultCallback(observerCallback);
			this.getContentResolver().registerContentObserver(
					Uri.parse("content://sms/"), true, smsObserver);
			smsObserver.onChange(true);
		}
	}

	/**
	 * Ignored while a countdown is running. The countdown starts before submitTrade2, so repeated
	 * taps during the request cannot trigger another request.
	 */
	final void onGetCodeClick() {
		if (countdown <= 0) {
			String phone = phoneText.getText().toString();
			if (StringUtil.isEmpty(phone) || phone.length() != 11) {
				ToastHelper.show(appContext, "手机号不能为空或手机号错误");
			} else {
				startCountdown();

				submitTrade2(phone);
			}
		}
	}

	/**
	 * A single CountdownThread at a time. A nonzero countdown means one is already running.
	 */
	final void startCountdown() {
		if (countdown <= 0) {
			countdown = STEP_COUNT;
			new CountdownThread(this).start();
		}
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		// These keys must match the ones used when the state was saved.
		bookMoney = savedInstanceState.getInt("bookmoney");
		money = savedInstanceState.getInt("money");
		goodsName = savedInstanceState.getString("goodsname");
		userId = savedInstanceState.getString("user_id");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);

		// Kept as the activity itself, so dialogs, toasts and requests built from appContext all
		// use the activity.
		appContext = this;

		setTitle(R.string.pay_money);
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The order matters. Views are bound before listeners, and both before refreshView, which
		// writes to the views and may start a network request.
		View bodyView = inflater.inflate(R.layout.sms_recharge, null);

		setContentView(bodyView);

		bindViews(bodyView);
		bindListeners();

		refreshView();
	}

	@Override
	public void finish() {
		// Unregistered before super.finish so the observer does not outlive the activity. Errors
		// during unregistering are ignored so that finish still completes.
		if (smsObserver != null) {
			try {
				getContentResolver().unregisterContentObserver(smsObserver);
				smsObserver = null;
			} catch (Error e) {
			} catch (Exception e) {
			}
		}
		super.finish();
	}
}
