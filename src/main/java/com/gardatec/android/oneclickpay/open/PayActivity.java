/*
 * Runs a bank-card payment flow inside one activity by switching the visibility of stacked
 * layouts: bank list, new-card form, bound-card confirmation, expiry update, SMS verification and
 * success. onCreate binds every view and input watcher, then sends an init request built from the
 * intent extras, and the result comes back through an InitCallback bound to this activity.
 * New-card and bound-card submissions go through submitRequest as bind-card requests, while the
 * verification screen sends a confirm-pay request; every request built in onClick reads trans_seq
 * and skey from transInfo, so transInfo must be set before any of those buttons is pressed. Which
 * layouts are visible, together with userInfo and isUpdatingExpire, is the state that handleBack
 * and the send-again button read to decide where to go. A device seed cached encrypted on disk per
 * card decides whether device_sign fields are added to payment requests.
 */
package com.gardatec.android.oneclickpay.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatec.android.oneclickpay.open.request.BindCardRequest;
import com.gardatec.android.oneclickpay.open.request.ConfirmPayRequest;
import com.gardatec.android.oneclickpay.open.request.InitRequest;
import com.gardatec.android.oneclickpay.open.request.VerifyCodeRequest;
import com.gardatec.android.oneclickpay.open.util.TenpayUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.Key;
import java.util.ArrayList;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick dispatches every button, tab and input-field click by comparing the view id
 * with ids resolved by name, so a new clickable view needs both setOnClickListener(this) and a
 * branch here.
 */
public class PayActivity extends Activity implements View.OnClickListener {
	boolean isFirstStep = true;
	/**
	 * Created in onCreate and used only for delayed layout refresh and field focus; onDestroy
	 * removes everything still posted on it.
	 */
	protected Handler handler;
	//当前正在进行的操作是重新发送(resend)
	boolean isResend = false;
	
	//初始化返回的数据(JSONObject)
	JSONObject transInfo;
	//绑卡验证返回的数据(JSONObject)
	JSONObject verifyInfo;
	//初始化返回的借记卡列表
	ArrayList bankCardList;
	//初始化返回的信用卡列表
	ArrayList creditCardList;
	
	/**
	 * When non-null, the user already has a bound card: handleBack and the send-again button then
	 * route back to the bound-card screen instead of the new-card form, and computeDeviceSign
	 * reads uin and udid from it.
	 */
	JSONObject userInfo;
	/**
	 * Set by fillCardInfo. The confirm, expiry and verify handlers and updateExpireButtonState
	 * read expired flags, needcvv, card_tail, code and bind_serialno from it without a null check.
	 */
	JSONObject cardInfo;
		
	//intent传入的token_id
	String tokenId;
	
	int countdownSeconds = 59;
	//银行类型
	String bankType;
	/**
	 * Set in fillCardInfo and shown in the success payment line and the expiry update description.
	 */
	String bankName;
	//是否传入了银行类型
	boolean hasBankType = false;
	//是否保存用户信息的标志
	boolean saveUserInfo = true;
	

	/**
	 * bargainorId, userId, timestamp and sign come only from the intent extras and are forwarded
	 * unchanged in the init request; computeDeviceSign also reads bargainorId.
	 */
	private String bargainorId;

	private String userId;

	private String timestamp;

	private String sign;
	//是否正在更新有效期
	boolean isUpdatingExpire = false;
	//将要过期的提醒标志，为true时支付前提示即将过期
	boolean expireWarningPending = true;
	
	/**
	 * True only after a new-card form submit; the confirm and expiry submits both reset it to
	 * false.
	 */
	boolean isFillSubmitted = false;
	
	//设备标识
	private String deviceSeed;
	//设备标识时间戳
	private String deviceSeedTime;

	/**
	 * Application context used for every by-name resource lookup through TenpayUtil.
	 */
	Context appContext;
	
	/**
	 * Custom number keyboard shown in place of the system keyboard on the fields passed to
	 * disableSoftInput; a back press hides it before any screen change.
	 */
	MyKeyboardWindow keyboardWindow;
	private TextWatcher cardWatcher;
	private TextWatcher expireWatcher;
	
	/**
	 * Non-null only between showLoading and dismissLoading.
	 */
	private LoadingDialog loadingDialog;
	RelativeLayout titleBarLayout;
	private ImageButton backButton;
	TextView titleText;
	LinearLayout welcomeLayout;
	
	//支付卡列表界面
	LinearLayout bankListLayout;
	TextView newCardPriceText;
	TextView newCardDescText;
	TabTitle debitTab;
	TabTitle creditTab;
	
	ListView debitBankList;
	ListView creditBankList;
	private FlowView bankListFlowView;
	
	//绑卡界面
	LinearLayout fillBankInfoLayout;
	TextView newCardPriceText2;
	TextView newCardDescText2;
	//商品价格和描述
	LinearLayout priceProductLayout;
	/**
	 * Sits with bankListLayout inside fillBankInfoLayout; handleBack and fillCardInfo swap these
	 * two to move between bank selection and the card form.
	 */
	ScrollView newCardLayout;
	BankCardIdEditText cardNumberEdit;
	BankCardValidThruEditText cardExpireEdit;
	BankCardCvvEditText cardCvvEdit;
	private EditText trueNameEdit;
	EditText mobilePhoneEdit;
	EditText peopleIdEdit;	
	CheckBox agreeProtocolCheckBox;
	private Button fillBankNextButton;
	
	//旧卡界面
	ScrollView bindedPayLayout;
	TextView oldCardPriceText;
	TextView oldCardDescText;
	BankCardView oldCardInfo;
	Button confirmPayButton;
	
	//卡有效期编辑界面
	ScrollView cardExpireLayout;
	private TextView expireInfoText;
	private BankCardValidThruEditText updateCardExpireEdit;
	private BankCardCvvEditText updateCardCvvEdit;
	private Button expireSubmitButton;
	
	//验证码界面
	ScrollView verifyCodeLayout;
	LinearLayout oldCardVerifyLayout;	
	TextView verifyInfoText;
	Button sendAgainButton;	
	TextView verifyCardInfoText;
	EditText verifyCodeEdit;
	private BankCardIdEditText verifyCardIdEdit;
	private Button fillVerifyCodeButton;
	
	//支付完成界面
	ScrollView successLayout;
	TextView successNewCardTips;
	private Button successReturnButton;
	TextView successProductDesc;
	private TextView successPayDesc;
	TextView successAmountDesc;
	
	private TextWatcher verifyCodeWatcher;
	

	/**
	 * hasCancel is true when the card has already expired. The dialog then offers update or
	 * cancel; a card that is only close to expiry gets an update-or-later choice handled by a
	 * different listener.
	 */
	private void showUpdateDialog(boolean hasCancel, String message) {
		PayDialog builder = new PayDialog(PayActivity.this, TenpayUtil.getStyleResource(appContext, "com_gardatec_android_dialog"));
		builder.setTitleText("提示");
		builder.setMessage(message);
		builder.setPositiveText("立即更新");
		builder.setPositiveListener(new UpdateNowListener(PayActivity.this));
		DialogClickListener cancelListener;
		if (hasCancel) {
			builder.setNegativeText("取消");
			cancelListener = new UpdateCancelListener(PayActivity.this);
		}
		else {
			builder.setNegativeText("暂不更新");
			cancelListener = new UpdateLaterListener(PayActivity.this);
		}
		builder.setNegativeListener(cancelListener);
		builder.show();
	}
	
	/**
	 * action 0 is used for the new-card form submit and action 1 for bound-card payment and expiry
	 * update. The non-cancelable loading dialog is shown after the request is sent.
	 */
	private void submitRequest(int action, JSONObject par) {
		BindCardRequest task = new BindCardRequest();
		task.setCallback(new BindCardCallback(PayActivity.this));
		task.send(PayActivity.this, action, par);
		showLoading();
	}
	
	/**
	 * Only forwards to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = this.getApplicationContext();
		setContentView(TenpayUtil.getLayoutResource(appContext, "com_gardatec_android_oneclickpay_open_pay"));
		
		handler = new Handler();
		
		backButton = (ImageButton)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_back_btn"));
		backButton.setOnClickListener(this);
		titleBarLayout = (RelativeLayout)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_title_bar_layout"));
		titleText = (TextView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_title"));	
		welcomeLayout = (LinearLayout)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_welcome_layout"));
		fillBankInfoLayout = (LinearLayout)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_fill_bank_info_layout"));;	
		bindedPayLayout = (ScrollView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_binded_pay_layout"));
		cardExpireLayout = (ScrollView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_card_expire_layout"));
		verifyCodeLayout = (ScrollView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_fill_verify_code_layout"));
		successLayout = (ScrollView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_success_layout"));	
	
		bankListLayout = (LinearLayout)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_bank_list_layout"));		
		newCardPriceText = (TextView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_new_card_price_txt"));	
		newCardDescText = (TextView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_new_card_desc_txt"));
		debitTab = (TabTitle)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_tab_debit_layout"));
		debitTab.setText("储蓄卡");
		debitTab.setOnClickListener(this);
		creditTab = (TabTitle)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_tab_credit_layout"));
		creditTab.setText("信用卡");
		creditTab.setOnClickListener(this);
		// Credit is the initially selected tab; tab clicks map debit to flow-view page 1 and
		// credit to page 0.
		creditTab.setSelected(true);
		
		debitBankList = (ListView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_select_debit_bank_list"));
		creditBankList = (ListView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_select_credit_bank_list"));
		bankListFlowView = (FlowView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_bank_list_flowview"));
		
		newCardLayout = (ScrollView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_new_card_layout"));
		newCardPriceText2 = (TextView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_new_card_price_txt2"));
		newCardDescText2 = (TextView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_new_card_desc_txt2"));
		priceProductLayout = (LinearLayout)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_price_product_layout"));
		cardNumberEdit = (BankCardIdEditText)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_card_number_edt"));
		cardExpireEdit = (BankCardValidThruEditText)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_card_expire_edt"));	
		cardCvvEdit = (BankCardCvvEditText)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_card_cvv_edt"));	
		trueNameEdit = (EditText)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_true_name_edt"));	
		peopleIdEdit = (EditText)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_people_id_edt"));	
		mobilePhoneEdit = (EditText)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_mobile_phone_edt"));	
		agreeProtocolCheckBox = (CheckBox)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_agree_protocol_chxbox"));
		fillBankNextButton = (Button)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_fill_bank_next_btn"));
		fillBankNextButton.setOnClickListener(this);
		
		oldCardPriceText = (TextView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_old_card_price_txt"));	
		oldCardDescText = (TextView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_old_card_desc_txt"));
		oldCardInfo = (BankCardView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_old_card_info"));	
		confirmPayButton = (Button)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_confirm_pay_btn"));	
		confirmPayButton.setOnClickListener(this);
		expireInfoText = (TextView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_expire_info_txt"));
		updateCardExpireEdit = (BankCardValidThruEditText)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_update_card_expire_edt"));
		updateCardCvvEdit = (BankCardCvvEditText)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_update_card_cvv_edt"));	
		expireSubmitButton = (Button)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_expire_submit_btn"));	
		expireSubmitButton.setOnClickListener(this);
		
		oldCardVerifyLayout = (LinearLayout)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_old_card_with_bank_verify_layout"));	
		verifyInfoText = (TextView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_verify_info_txt"));	
		sendAgainButton = (Button)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_send_again_verify_btn"));	
		sendAgainButton.setOnClickListener(this);
		verifyCardInfoText = (TextView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_verify_card_info_txt"));
		verifyCodeEdit = (EditText)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_verify_code_edt"));
		verifyCardIdEdit = (BankCardIdEditText)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_verify_card_id_edt"));
		fillVerifyCodeButton = (Button)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_fill_verify_code_btn"));	
		fillVerifyCodeButton.setOnClickListener(this);
		
		successNewCardTips = (TextView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_success_new_card_tips"));
		successReturnButton = (Button)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_success_return_btn"));
		successProductDesc = (TextView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_success_product_desc"));
		successPayDesc = (TextView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_success_pay_desc"));
		successAmountDesc = (TextView)findViewById(TenpayUtil.getIdResource(appContext, "tenpay_success_amount_desc"));
		
		successReturnButton.setOnClickListener(this);

		// Each watcher holds this activity; cardWatcher serves all six form fields so any edit can
		// re-run the next-button check.
		this.cardWatcher = new CardInputWatcher(this);
		this.expireWatcher = new ExpireInputWatcher(this);
		this.verifyCodeWatcher = new VerifyCodeWatcher(this);

		cardNumberEdit.addTextChangedListener(cardWatcher);
		cardExpireEdit.addTextChangedListener(cardWatcher);
		cardCvvEdit.addTextChangedListener(cardWatcher);
		trueNameEdit.addTextChangedListener(cardWatcher);
		mobilePhoneEdit.addTextChangedListener(cardWatcher);
		peopleIdEdit.addTextChangedListener(cardWatcher);
		// The true-name field is left out, so it keeps the system keyboard while the number-only
		// fields use keyboardWindow.
		disableSoftInput(cardNumberEdit);
		disableSoftInput(cardExpireEdit);
		disableSoftInput(cardCvvEdit);
		disableSoftInput(peopleIdEdit);
		disableSoftInput(mobilePhoneEdit);

		// The same focus listener and click handling are attached to exactly the five fields whose
		// soft input was disabled.
		keyboardWindow = (MyKeyboardWindow) findViewById(TenpayUtil.getIdResource(appContext, "tenpay_num_keyboard"));
		FieldFocusListener focusListener = new FieldFocusListener(PayActivity.this);
		cardNumberEdit.setOnFocusChangeListener(focusListener);
		cardExpireEdit.setOnFocusChangeListener(focusListener);
		cardCvvEdit.setOnFocusChangeListener(focusListener);
		peopleIdEdit.setOnFocusChangeListener(focusListener);
		mobilePhoneEdit.setOnFocusChangeListener(focusListener);
		cardNumberEdit.setOnClickListener(this);
		cardExpireEdit.setOnClickListener(this);
		cardCvvEdit.setOnClickListener(this);
		peopleIdEdit.setOnClickListener(this);
		mobilePhoneEdit.setOnClickListener(this);
		
		
		updateCardExpireEdit.addTextChangedListener(expireWatcher);
		updateCardCvvEdit.addTextChangedListener(expireWatcher);
		
		verifyCodeEdit.addTextChangedListener(verifyCodeWatcher);
		verifyCardIdEdit.addTextChangedListener(verifyCodeWatcher);
		
		bankListFlowView.setFlowViewIndicator(new FlowIndicatorAdapter(PayActivity.this));
		
		// With no intent, every extra stays null; org.json put with a null value removes the key,
		// so those keys are simply absent from the init request.
		Intent intent = getIntent();
		if (intent != null) {
			tokenId = (String)intent.getStringExtra("token_id");
			bankType = (String)intent.getStringExtra("bank_type");
			bargainorId = (String)intent.getStringExtra("bargainor_id");
			userId = (String)intent.getStringExtra("user_id");
			timestamp = (String)intent.getStringExtra("timestamp");
			sign = (String)intent.getStringExtra("sign");
		}
		
		JSONObject jsonPar = new JSONObject();
		try {
			jsonPar.put("token_id", tokenId);
			// A missing or empty bank_type leaves hasBankType false and omits the key from the
			// request.
			if (bankType == null || bankType.length() == 0) {
				hasBankType = false;
			}
			else {
				hasBankType = true;
				jsonPar.put("bank_type", bankType);
			}
			jsonPar.put("bargainor_id", bargainorId);
			jsonPar.put("user_id", userId);
			jsonPar.put("timestamp", timestamp);
			jsonPar.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		InitRequest task = new InitRequest();
		task.setCallback(new InitCallback(PayActivity.this));
		// Sent last so the callback finds every view already bound.
		task.send(PayActivity.this, 0, jsonPar);
	}

	/**
	 * Returns true without adding items, so the menu is empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	//页面销毁时移除所有未执行的回调
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	//禁止编辑框弹出系统软键盘
	private static void disableSoftInput(EditText cardNumberEdit) {
		if (cardNumberEdit == null) return;
		
		// Below API 11 the input type is cleared. Otherwise reflection first tries
		// setShowSoftInputOnFocus, then setSoftInputShownOnFocus, and falls back to TYPE_NULL only
		// when the second call also fails; any other failure of the first call is only printed.
		if (Build.VERSION.SDK_INT < 11) {
			cardNumberEdit.setInputType(InputType.TYPE_NULL);
		}
		else {
			try {
				Method m = EditText.class.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				m.setAccessible(false);
				m.invoke(cardNumberEdit, false);
			} catch(NoSuchMethodException e) {
				try {
					Method m = EditText.class.getMethod(
							"setSoftInputShownOnFocus", boolean.class);
					m.setAccessible(false);
					m.invoke(cardNumberEdit, false);
				} catch(Exception e1) {
					cardNumberEdit.setInputType(InputType.TYPE_NULL);
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back key press is consumed here, so the activity never closes through the default
		// back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		} 
		else {
			return super.onKeyDown(keyCode, event);
		}
	}	
	
	/**
	 * The checks run in priority order: nothing while the welcome screen shows, then the custom
	 * keyboard, then the current screen, and finally an exit-confirmation dialog.
	 */
	private void handleBack() {
		//欢迎界面显示时不处理返回
		if(welcomeLayout.isShown()) return;
		
		// Hiding the keyboard first lets one back press close it without leaving the current
		// screen.
		if (keyboardWindow != null && keyboardWindow.isShown()) {
			this.keyboardWindow.setVisibility(View.GONE);
			return;					
		}		
		if(this.successLayout.isShown()) {
			//支付成功直接退出，不进行退出提示窗
			PayActivity.this.finish();
			Tenpay.callback.onPayCallback("0", "支付成功");
		}else if(this.verifyCodeLayout.isShown()) {
			// Returns to the screen that led to verification, using the same order as the
			// send-again button: expiry update first, then the bound-card screen when userInfo
			// exists, otherwise the new-card form.
			verifyCodeLayout.setVisibility(View.GONE);
			if (isUpdatingExpire) {
				cardExpireLayout.setVisibility(View.VISIBLE);
			}
			else if (userInfo != null) {
				bindedPayLayout.setVisibility(View.VISIBLE);
				scheduleLayoutRefresh();				
			}
			else {
				fillBankInfoLayout.setVisibility(View.VISIBLE);
			}
		}else if(this.cardExpireLayout.isShown()) {
			cardExpireLayout.setVisibility(View.GONE);
			bindedPayLayout.setVisibility(View.VISIBLE);
			scheduleLayoutRefresh();		
		}else if(this.fillBankInfoLayout.isShown() && this.newCardLayout.isShown() && !this.priceProductLayout.isShown()) {
			//从银行卡填写界面返回银行列表
			bankListLayout.setVisibility(View.VISIBLE);
			newCardLayout.setVisibility(View.GONE);
			titleText.setText("银行卡一键支付");
			scheduleLayoutRefresh();
		}else {
			// Leaving the flow from any other screen asks for confirmation, and the dialog
			// listeners decide whether to finish.
			PayDialog builder = new PayDialog(PayActivity.this, TenpayUtil.getStyleResource(appContext, "com_gardatec_android_dialog"));
			builder.setTitleText("提示");
			builder.setMessage("确定放弃本次支付？");
			builder.setPositiveListener(new ExitConfirmListener(PayActivity.this));
			builder.setNegativeListener(new ExitCancelListener(PayActivity.this));
			builder.show();
		}
	}
	
	//根据sign_seq拼接字段计算设备签名
	private String computeDeviceSign() {
		// Returns null when either object is missing; callers put the result with JSONObject.put,
		// so a null simply leaves device_sign out.
		if (this.userInfo == null || this.transInfo == null) return null;
		
		String uin = this.userInfo.optString("uin");
		String udid = this.userInfo.optString("udid");
		
		String ts = this.transInfo.optString("timestamp");		
		// device_sign is hash(hash(uin + udid + device model + ts) + ts + deviceSeed); callers
		// only reach this when deviceSeed is non-empty.
		String device_data = uin + udid + android.os.Build.MODEL + ts;
		String device_sign = TenpayUtil.hash(TenpayUtil.hash(device_data) + ts + this.deviceSeed);
		
		String sign_seq = this.transInfo.optString("sign_seq");
		// sign_seq is a pipe-separated list of field names that sets which values are concatenated
		// and in what order.
		String flowids[] = sign_seq.split("\\|");
		StringBuilder datas = new StringBuilder();
		// Example: sign_seq "bargainor_id|uin|trans_seq" gives datas = bargainorId + uin +
		// transInfo.optString("trans_seq"). Any name not special-cased is read from transInfo, and
		// optString yields "" when the key is absent.
		for(int i = 0, l = flowids.length; i < l; ++i) {
			String data = "";
			if ("bargainor_id".equals(flowids[i])) {
				data = this.bargainorId;
			}
			else if("channel_id".equals(flowids[i])) {
				// A fixed constant is used for this name instead of a transInfo value.
				data = "102";
			}
			else if("bank_type".equals(flowids[i])) {
				data = this.bankType;
			}
			else if ("uin".equals(flowids[i])) {
				// The uin is appended directly, and continue skips the shared append below.
				datas.append(uin);
				continue;
			}
			else {
				data = this.transInfo.optString(flowids[i]);
			}
			datas.append(data);
		}
		
		// The final signature hashes the sign_seq text itself, the joined values and device_sign,
		// so the server can rebuild the same order.
		device_data = sign_seq + datas.toString() + device_sign;
		device_data = TenpayUtil.hash(device_data);
		return device_data;
	}
	
	//延迟刷新布局
	private void scheduleLayoutRefresh() {
		if (handler != null) {
			// The 100 ms delay lets visibility changes settle before LayoutRefreshRunnable runs;
			// onDestroy drops it if the activity goes away first.
			handler.postDelayed(new LayoutRefreshRunnable(this), 100);
		}
	}
	
	/**
	 * The public View-parameter signature suits an onClick attribute in the layout XML; it opens
	 * the protocol activity.
	 */
	public void onProtocolBtnClick(View target) {
		Intent intent = new Intent();
		intent.setClass(appContext, ProtocolActivity.class);
		startActivity(intent);
	}
	
	//客服电话跳转
	public void onTenpayTelnumClick(View target) {
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:000-00000000"));
		startActivity(callIntent);	
		
	}
	
	@Override
	public void onClick(View view) {		
		if (view.getId() == TenpayUtil.getIdResource(appContext, "tenpay_back_btn")) {
			handleBack();
		}else if (view.getId() == TenpayUtil.getIdResource(appContext, "tenpay_fill_bank_next_btn")) {
			// The else-if chain stops at the first failing field, so at most one toast is shown
			// per click.
			boolean allValidate = true;
			// Card numbers shorter than 13 digits are rejected, which also guarantees the
			// last-four substring below is in range.
			if (cardNumberEdit.getBankCardId().length() < 13) {
				allValidate = false;
				PayActivity.this.showToast("请检查银行卡号是否输入正确！");
			}
			else if (cardExpireEdit.isShown() && !TenpayUtil.matchRegex(cardExpireEdit.getValidThru(), "[1-9][0-9]0[1-9]$|[1-9][0-9]1[0-2]$")) {
				allValidate = false;
				PayActivity.this.showToast("请检查有效期是否输入正确！");
			}
			else if (cardCvvEdit.isShown() && cardCvvEdit.getText().toString().trim().length() < 3) {
				allValidate = false;
				PayActivity.this.showToast("请检查CVV是否输入正确！");
			}
			else if (trueNameEdit.getText().toString().trim().length() < 2) {
				allValidate = false;
				PayActivity.this.showToast("请检查真实姓名是否输入正确！");
			}
			else if (!TenpayUtil.isValidIdCard(peopleIdEdit.getText().toString().trim())) {
				allValidate = false;
				PayActivity.this.showToast("请检查身份证号是否输入正确！");
			}
			else if (!TenpayUtil.matchRegex(mobilePhoneEdit.getText().toString().trim(), "^1\\d{10}$")) {
				allValidate = false;
				PayActivity.this.showToast("请检查手机号是否输入正确！");
			}
			
			if (allValidate) {
				isResend = false;
				isFillSubmitted = true;
				JSONObject par = new JSONObject();
				try {
					par.put("trans_seq", transInfo.optString("trans_seq"));
					par.put("skey", transInfo.optString("skey"));
					par.put("token_id", this.tokenId);
					par.put("bank_type", this.bankType);
					par.put("bank_card_id", cardNumberEdit.getBankCardId());			
					par.put("true_name", trueNameEdit.getText().toString().trim());
					par.put("identify_card", peopleIdEdit.getText().toString().trim());
					par.put("valid_thru", cardExpireEdit.getValidThru());	
					par.put("cvv2", cardCvvEdit.getText().toString().trim());					
					par.put("mobile", mobilePhoneEdit.getText().toString().trim());
					par.put("device_safe_type", "0");
					// A hidden agreement checkbox counts as consent, so is_saveuserinfo is "1";
					// the result is kept in saveUserInfo for the later verify request.
					if (!agreeProtocolCheckBox.isShown() || agreeProtocolCheckBox.isChecked()) {
						this.saveUserInfo = true;
						par.put("is_saveuserinfo", "1");
					}
					else {
						this.saveUserInfo = false;
						par.put("is_saveuserinfo", "0");
					}		
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String payDesc = bankName;		
				String boundNum = this.cardNumberEdit.getBankCardId();
				// Keeps the last four digits; for example 6222020200112233445 gives 3445 in the
				// success text.
				boundNum = boundNum.substring(boundNum.length() - 4, boundNum.length());
				this.successPayDesc.setText("支付方式： " + payDesc + " (****" + boundNum + ")");
				
				this.submitRequest(0, par);
			}
		}else if (view.getId() == TenpayUtil.getIdResource(appContext, "tenpay_confirm_pay_btn")) {
			isResend = false;
			isFillSubmitted = false;
			
			//first pop a dialog for tips
			String expired = cardInfo.optString("expired_flag", "0");
			String closeToExpiredFlag = cardInfo.optString("closetoexpired_flag", "0");
			boolean isExpired = "1".equals(expired);
			// An expired card always gets the dialog; a card close to expiry gets it only while
			// expireWarningPending is true, and neither case sends a request.
			if (isExpired || (this.expireWarningPending && "1".equals(closeToExpiredFlag))) {
				String cardTail = cardInfo.optString("card_tail");
				String cardName = cardInfo.optString("name");
				String message = isExpired ? ("您尾号为" + cardTail + "的" + cardName + "已过期，如已收到并激活了新卡，请更新有效期后继续支付。")
						: ("您尾号为" + cardTail + "的" + cardName + "即将过期，如已收到并激活了新卡，请更新有效期后继续支付。");
				this.showUpdateDialog(isExpired, message);
			}
			else {
				// Payment passing the check sets the warning back on, so the next confirm warns
				// again about a card near expiry.
				this.expireWarningPending = true;
				
				JSONObject par = new JSONObject();
				try {
					par.put("trans_seq", this.transInfo.optString("trans_seq"));
					par.put("skey", this.transInfo.optString("skey"));
					par.put("token_id", this.tokenId);
					par.put("uin", this.userInfo.optString("uin"));
					// On this path the bank type comes from the stored card code, not from the
					// bankType field.
					par.put("bank_type", this.cardInfo.optString("code"));
					
					par.put("bind_serialno", this.cardInfo.optString("bind_serialno"));
					// With a cached device seed, the signature, timestamp and seed time are sent
					// and device_safe_type is "1"; otherwise only device_safe_type "0" is sent.
					if (this.deviceSeed != null && this.deviceSeed.length() > 0) {
						par.put("device_sign", computeDeviceSign());
						par.put("timestamp", this.transInfo.optString("timestamp"));
						par.put("device_seed_time", this.deviceSeedTime);
						par.put("device_safe_type", "1");
					}
					else {
						par.put("device_safe_type", "0");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}		
				
				String cardName = cardInfo.optString("name");
				String payDesc = cardName;		
				String boundNum = cardInfo.optString("card_tail");
				successPayDesc.setText("支付方式： " + payDesc + " (****" + boundNum + ")");
				
				this.submitRequest(1, par);
			}
		}else if (view.getId() == TenpayUtil.getIdResource(appContext, "tenpay_expire_submit_btn")) {
			boolean allValidate = true;
			// The expiry field is always checked here because this layout always shows it; CVV is
			// checked only when visible.
			if (!TenpayUtil.matchRegex(updateCardExpireEdit.getValidThru(), "[1-9][0-9]0[1-9]$|[1-9][0-9]1[0-2]$")) {
				allValidate = false;
				PayActivity.this.showToast("请检查有效期是否输入正确！");
			}
			else if (updateCardCvvEdit.isShown() && updateCardCvvEdit.getText().toString().trim().length() < 3) {
				allValidate = false;
				PayActivity.this.showToast("请检查CVV是否输入正确！");
			}	
			
			if (allValidate) {
				isResend = false;
				isFillSubmitted = false;
				
				JSONObject par = new JSONObject();
				try {
					par.put("trans_seq", this.transInfo.optString("trans_seq"));
					par.put("skey", this.transInfo.optString("skey"));
					par.put("token_id", this.tokenId);
					par.put("uin", this.userInfo.optString("uin"));
					par.put("bank_type", this.bankType);
					
					par.put("bind_serialno", this.cardInfo.optString("bind_serialno"));
					if (this.deviceSeed != null && this.deviceSeed.length() > 0) {
						par.put("device_sign", computeDeviceSign());
						par.put("timestamp", this.transInfo.optString("timestamp"));
						par.put("device_seed_time", this.deviceSeedTime);
						par.put("device_safe_type", "1");
					}
					else {
						par.put("device_safe_type", "0");
					}
					
					// reset_flag and valid_thru make this a bound-card payment that also carries
					// the new expiry date.
					par.put("reset_flag", "1");					
					par.put("valid_thru", this.updateCardExpireEdit.getValidThru());
					if ("1".equals(cardInfo.optString("needcvv"))) {
						par.put("cvv2", this.updateCardCvvEdit.getText().toString().trim());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String cardName = cardInfo.optString("name");
				String payDesc = cardName;		
				String boundNum = cardInfo.optString("card_tail");
				successPayDesc.setText("支付方式： " + payDesc + " (****" + boundNum + ")");
								
				this.submitRequest(1, par);
			}
		}else if (view.getId() == TenpayUtil.getIdResource(appContext, "tenpay_fill_verify_code_btn")) {
			// verifyInfo must already be set before this button can be pressed, since it is read
			// without a null check.
			String isCardVerify = verifyInfo.optString("card_verify");
			boolean allValidate = true;
			// A card number is required here only when card_verify is "1".
			if ("1".equals(isCardVerify) && verifyCardIdEdit.getBankCardId().length() < 13) {
				allValidate = false;
				PayActivity.this.showToast("请检查银行卡号是否输入正确！");
			}
			
			if (allValidate) {
				JSONObject par = new JSONObject();
				try {
					par.put("trans_seq", this.transInfo.optString("trans_seq"));
					par.put("skey", this.transInfo.optString("skey"));
					par.put("uin", this.verifyInfo.optString("uin"));
					par.put("business_type", this.verifyInfo.optString("business_type"));
					
					String cardInfoToken = this.verifyInfo.optString("card_info_token");
					// When a card_info_token is returned, name and ID number go along with it.
					if (cardInfoToken != null && cardInfoToken.length() > 0) {
						par.put("card_info_token", cardInfoToken);
						par.put("true_name", trueNameEdit.getText().toString().trim());									
						par.put("identify_card", peopleIdEdit.getText().toString().trim());
					}
					
					// For users not flagged is_cftreguser "1", the full card data from the
					// new-card form is sent again.
					if (!"1".equals(verifyInfo.optString("is_cftreguser"))) {
						par.put("bank_card_id", cardNumberEdit.getBankCardId());
						par.put("true_name", trueNameEdit.getText().toString().trim());									
						par.put("identify_card", peopleIdEdit.getText().toString().trim());
						par.put("valid_thru", cardExpireEdit.getValidThru());	
						par.put("cvv2", cardCvvEdit.getText().toString().trim());		
					}
					
					// put replaces existing keys, so when card_verify is "1" the card number typed
					// on this screen overrides the one from the form.
					if ("1".equals(verifyInfo.optString("card_verify"))) {
						par.put("bank_card_id", verifyCardIdEdit.getBankCardId());
					}	
					// During an expiry update, the update screen's expiry and CVV override any
					// values put earlier in this object.
					if (isUpdatingExpire) {
						par.put("valid_thru", updateCardExpireEdit.getValidThru());
						if ("1".equals(cardInfo.optString("needcvv"))) {
							par.put("cvv2", this.updateCardCvvEdit.getText().toString().trim());
						}								
					}
					
					par.put("token_id", tokenId);
					par.put("bank_type", bankType);
					par.put("token", verifyInfo.optString("token"));
					par.put("verify_code", verifyCodeEdit.getText().toString().trim());
					par.put("transaction_id", verifyInfo.optString("transaction_id"));
					par.put("mobile", verifyInfo.optString("mobile"));	
					par.put("auth_params", verifyInfo.optString("auth_params"));
					par.put("exten_params", verifyInfo.optString("exten_params"));
					par.put("auth_res_text", verifyInfo.optString("auth_res_text"));
					// This request sends the seed time but never device_sign.
					if (this.deviceSeed != null && this.deviceSeed.length() > 0) {
						par.put("device_safe_type", "1");
						par.put("device_seed_time", this.deviceSeedTime);
					}
					else {
						par.put("device_safe_type", "0");
					}
					// Reuses the save choice recorded when the new-card form was submitted.
					if (saveUserInfo) {
						par.put("is_saveuserinfo", "1");
					}
					else {
						par.put("is_saveuserinfo", "0");
					}			
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				ConfirmPayRequest task = new ConfirmPayRequest();
				task.setCallback(new ConfirmPayCallback(PayActivity.this));
				task.send(PayActivity.this, 0, par);
				//show animation after task send
				this.showLoading();
			}
		}
		else if (view.getId() == TenpayUtil.getIdResource(appContext, "tenpay_send_again_verify_btn")) {
			// Resending repeats the original request by clicking the button that led here, chosen
			// in the same order as handleBack.
			Button button;
			if (isUpdatingExpire) {
				button = expireSubmitButton;
			}
			else if (userInfo != null) {
				button = confirmPayButton;
			}
			else {
				button = fillBankNextButton;
			}			
			button.performClick();
			// performClick runs the handler at once and that handler sets isResend to false, so it
			// must be set to true only after the call returns.
			isResend = true;
			// Disables send-again so it can't be pressed again while the new code is requested.
			sendAgainButton.setClickable(false);
			sendAgainButton.setEnabled(false);
		}else if (view.getId() == TenpayUtil.getIdResource(appContext, "tenpay_success_return_btn")) {
			//成功返回直接退出
			PayActivity.this.finish();
			Tenpay.callback.onPayCallback("0", "支付成功");
		}else if (view.getId() == TenpayUtil.getIdResource(appContext, "tenpay_tab_debit_layout")) {
			// The flow view pages are indexed with credit at 0 and debit at 1.
			bankListFlowView.selectTab(1);
		}else if (view.getId() == TenpayUtil.getIdResource(appContext, "tenpay_tab_credit_layout")) {
			bankListFlowView.selectTab(0);
		}else if (view.getId() == TenpayUtil.getIdResource(appContext, "tenpay_card_number_edt")) {
			// Scrolls to the tapped field only while the custom keyboard is hidden.
			if (!this.keyboardWindow.isShown()) {
				scrollToField(cardNumberEdit);
			}
		}else if (view.getId() == TenpayUtil.getIdResource(appContext, "tenpay_card_expire_edt")) {
			if (!this.keyboardWindow.isShown()) {
				scrollToField(cardExpireEdit);
			}
		}else if (view.getId() == TenpayUtil.getIdResource(appContext, "tenpay_card_cvv_edt")) {
			if (!this.keyboardWindow.isShown()) {
				scrollToField(cardCvvEdit);
			}
		}else if (view.getId() == TenpayUtil.getIdResource(appContext, "tenpay_people_id_edt")) {
			if (!this.keyboardWindow.isShown()) {
				scrollToField(peopleIdEdit);
			}
		}else if (view.getId() == TenpayUtil.getIdResource(appContext, "tenpay_mobile_phone_edt")) {
			if (!this.keyboardWindow.isShown()) {
				scrollToField(mobilePhoneEdit);
			}
		}
	}
	
	final void dismissLoading() {
		// Clearing the field makes repeated calls harmless.
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}
	}
	
	private void showLoading() {
		//loading动画开始显示
		loadingDialog = new LoadingDialog(PayActivity.this, TenpayUtil.getStyleResource(appContext, "com_gardatec_android_dialog"));
		// Not cancelable, so back can't dismiss the loading dialog while a request is pending.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}
	
	final void requestBindCard(int action, JSONObject par) {
		// Sends a verify-code request whose result goes to a CardInfoCallback bound to this
		// activity.
		VerifyCodeRequest task = new VerifyCodeRequest();
		task.setCallback(new CardInfoCallback(PayActivity.this));
		task.send(PayActivity.this, 0, par);
	}
	
	final void fillCardInfo(JSONObject par) {
		// A null card info does nothing. Otherwise it shows the card form for the chosen bank and
		// records cardInfo, bankType and bankName.
		if (par == null) {
			return;
		}
		this.cardInfo = par;
		String bankType = par.optString("code");
		String bankCode = bankType;
		// Compared before bankType is overwritten, so inputs are cleared only on a bank change.
		// For example, switching from bank A to bank B empties card number, CVV and expiry but
		// keeps name, ID and phone.
		if (!bankType.equals(this.bankType)) {
			//改变银行类型的时候，清空当前输入框
			cardNumberEdit.setText("");
			cardCvvEdit.setText("");
			cardExpireEdit.setText("");
		}
		this.bankListLayout.setVisibility(View.GONE);
		this.newCardLayout.setVisibility(View.VISIBLE);
		//缓存银行类型	
		this.bankType = bankCode;
		//保存银行名称
		this.bankName = par.optString("name");			
		//设置标题为银行名称
		this.titleText.setText(this.bankName);

		String needCvv = par.optString("needcvv");		
		// Only the exact value "1" shows the field; any other value, or a missing one, hides it,
		// and hidden fields are skipped by validation.
		if ("1".equals(needCvv)) {
			this.cardCvvEdit.setVisibility(View.VISIBLE);
		}
		else {
			this.cardCvvEdit.setVisibility(View.GONE);
		}
		
		String needCardExpire = par.optString("needthru");
		if ("1".equals(needCardExpire)) {
			this.cardExpireEdit.setVisibility(View.VISIBLE);
		}
		else {
			this.cardExpireEdit.setVisibility(View.GONE);
		}
		//设置光标在卡号输入框中
		cardNumberEdit.requestFocus();
	}
	
	final void scrollToField(final EditText edit) {
		// The layout refresh is scheduled even for a null field. The focus runnable, at 300 ms,
		// runs after the 100 ms refresh.
		scheduleLayoutRefresh();
		if (edit == null) return;

		handler.postDelayed(new FocusFieldRunnable(this, edit), 300);
	}
	
	/**
	 * Enables the next button only when every visible required field is non-empty; hidden expiry
	 * or CVV fields are ignored, and format checks happen only on click.
	 */
	final void updateBankNextState() {
		boolean canLogin = true;
		if (this.cardNumberEdit.getText().toString().trim().length() == 0) {
			canLogin = false;
		}
		if (this.cardExpireEdit.isShown() && this.cardExpireEdit.getText().toString().trim().length() == 0) {
			canLogin = false;
		}
		if (this.cardCvvEdit.isShown() && this.cardCvvEdit.getText().toString().trim().length() == 0) {
			canLogin = false;
		}
		if (this.trueNameEdit.getText().toString().trim().length() == 0) {
			canLogin = false;
		}
		if (this.mobilePhoneEdit.getText().toString().trim().length() == 0) {
			canLogin = false;
		}
		if (this.peopleIdEdit.getText().toString().trim().length() == 0) {
			canLogin = false;
		}
		
		if (canLogin) {
			this.fillBankNextButton.setClickable(true);
			this.fillBankNextButton.setEnabled(true);
		}
		else {
			this.fillBankNextButton.setClickable(false);
			this.fillBankNextButton.setEnabled(false);
		}
	}
	
	/**
	 * 特定错误码时结束页面并回调
	 * @param retCode 错误码
	 * @param message 错误信息
	 */
	final void handleErrorCode(String retCode, String message) {
		// Only these three return codes finish the activity and report to the host callback; any
		// other code does nothing here.
		if ("66210007".equals(retCode) || "28010081".equals(retCode) || "57604006".equals(retCode)) {
			PayActivity.this.finish();
			Tenpay.callback.onPayCallback(retCode, message);
		}
	}
	
	/**
	 * Enables verify submit when a code is typed and, if card_verify is "1", a card number too.
	 */
	final void updateVerifyButtonState() {
		boolean canLogin = true;
				
		if (this.verifyCodeEdit.getText().toString().trim().length() == 0) {
			canLogin = false;
		}
		
		if ("1".equals(this.verifyInfo.optString("card_verify")) && this.verifyCardIdEdit.getText().toString().trim().length() == 0) {
			canLogin = false;
		}
		
		if (canLogin) {
			this.fillVerifyCodeButton.setClickable(true);
			this.fillVerifyCodeButton.setEnabled(true);
		}
		else {
			this.fillVerifyCodeButton.setClickable(false);
			this.fillVerifyCodeButton.setEnabled(false);
		}
	}
	
	final void showToast(String message) {
		Resources resource = this.getResources();
		Context application = this.getApplicationContext();
		// The title-bar height is looked up by resource name at run time, because this code
		// resolves all its resources by name rather than through an R class.
		int titleHeight = resource.getDimensionPixelSize(application.getResources().getIdentifier("com_gardatec_title_bar", "dimen", application.getPackageName()));
		//Toast显示在标题栏下方
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
    	// Places the toast just under the title bar; for example, a height of 96 px gives a y
    	// offset of 86, and a non-positive height gives 0.
    	toast.setGravity(Gravity.TOP, 0, titleHeight > 0 ? titleHeight - 10 : 0);
    	toast.show();
	}

	//读取、更新或删除按卡号缓存的加密设备种子
	final void saveCachedCardInfo(String cardBin, String forbidden, String seed, String timestamp, String seedTime) {
		// Null or empty cardBin or forbidden leaves seed state and files unchanged. A forbidden
		// value outside "0" to "3" also changes nothing after the cache is read.
		if (cardBin == null || forbidden == null) return;
		
		if (cardBin.length() == 0 || forbidden.length() == 0) return;
		String cachedPath = this.getCacheDir().getAbsolutePath() + "/";
		// The file is named by the hash of cardBin, so each card prefix has its own cache file
		// under the app cache directory.
		String safeId = TenpayUtil.hash(cardBin);
		
		JSONObject jSeeds = null;
		String encrypted = TenpayUtil.readFile(cachedPath, safeId);
		if (encrypted == null || encrypted.length() == 0) {
			jSeeds = new JSONObject();
		}
		else {
			// Decrypting needs the hex seed as a triple-DES key. Without a seed, or when
			// decryption or JSON parsing fails, an empty object is used instead.
			if (seed != null && seed.length() > 0) {
				try {
					byte[] encrypt = TenpayUtil.hexToBytes(encrypted);
					byte[] salt = TenpayUtil.hexToBytes(seed);
					Cipher cipher;
					Key desKey;
					desKey = TenpayUtil.toDesKey(salt);
					cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
					cipher.init(Cipher.DECRYPT_MODE, desKey);
					byte[] decrypt = cipher.doFinal(encrypt);
			        String origin = new String(decrypt);
			        jSeeds = new JSONObject(origin);
				} catch (Exception e) {
					e.printStackTrace();
					jSeeds = new JSONObject();
				}
			}
			else {
				jSeeds = new JSONObject();
			}
		}
		// "0" clears the in-memory seed and seed time and deletes the cache file.
		if ("0".equals(forbidden)) {
			this.deviceSeed = null;
			this.deviceSeedTime = null;
			TenpayUtil.deleteFile(cachedPath + safeId);
			return;
		}
		
		if ("1".equals(forbidden) || "2".equals(forbidden) || "3".equals(forbidden)) {
			// Without seedTime this is a lookup: deviceSeedTime is read from timestamp1, and
			// deviceSeed from timestamp2 only when the stored timestamp1 equals the given
			// timestamp; otherwise the seed is cleared and the file deleted.
			if (seedTime == null || seedTime.length() == 0) {
				//检查当前数据是否在本地有匹配的时间戳
				this.deviceSeedTime = jSeeds.optString("timestamp1");
				
				if (timestamp != null && timestamp.equals(this.deviceSeedTime)) {
					this.deviceSeed = jSeeds.optString("timestamp2");
				}
				//时间戳不匹配，删除缓存
				else {
					this.deviceSeed = null;
					TenpayUtil.deleteFile(cachedPath + safeId);
				}
				
				return;
			}
			// Storing needs the seed as the encryption key, so an empty seed stores nothing.
			if (seed == null || seed.length() <= 0) return;
			
			try {
				//将数据加密后保存下来
				byte[] keyBytes = TenpayUtil.hexToBytes(seed);
				// Stores the given timestamp under timestamp1 and seedTime under timestamp2, the
				// same keys the lookup branch reads.
				jSeeds.put("timestamp1", timestamp);
				jSeeds.put("timestamp2", seedTime);
				byte[] source = jSeeds.toString().getBytes();
							
				Cipher cipher;
				Key desKey;			
				desKey = TenpayUtil.toDesKey(keyBytes);
				cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, desKey);
	
				byte[] encrypt = cipher.doFinal(source);
				// The ciphertext is saved as hex text, overwriting the file because append is
				// false.
				String rCache = TenpayUtil.bytesToHex(encrypt);
				FileWriter writer = null;
				try {
					File dir = new File(cachedPath);
					// Creates the cache directory if it does not exist before writing.
					if (!dir.exists()) {
						dir.mkdirs();
					}
					
					File file = new File(cachedPath + safeId);
					writer = new FileWriter(file, false);
					writer.write(rCache);
				} catch (IOException e) {
				}
				finally {
					if (writer != null) {
						try {
							writer.close();
						} catch (IOException e) {
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * cardInfo must be set before this runs. CVV is required only when needcvv is "1", which
	 * matches when showExpireUpdateView shows that field.
	 */
	final void updateExpireButtonState() {
		boolean canLogin = true;
				
		if (this.updateCardExpireEdit.getText().toString().trim().length() == 0) {
			canLogin = false;
		}
		if ("1".equals(this.cardInfo.optString("needcvv")) && this.updateCardCvvEdit.getText().toString().trim().length() == 0) {
			canLogin = false;
		}
		
		if (canLogin) {
			this.expireSubmitButton.setClickable(true);
			this.expireSubmitButton.setEnabled(true);
		}
		else {
			this.expireSubmitButton.setClickable(false);
			this.expireSubmitButton.setEnabled(false);
		}
	}
	
	final void showExpireUpdateView() {
		// Setting this flag sends back presses and send-again to the expiry screen and makes the
		// verify request carry the updated expiry and CVV.
		this.isUpdatingExpire = true;
		this.cardExpireLayout.setVisibility(View.VISIBLE);
		this.fillBankInfoLayout.setVisibility(View.GONE);
		this.bindedPayLayout.setVisibility(View.GONE);
		this.verifyCodeLayout.setVisibility(View.GONE);
		//设置标题
		this.titleText.setText("更新有效期");
		//根据cardInfo设置是否需要cvv
		if ("1".equals(this.cardInfo.optString("needcvv"))) {
			this.updateCardCvvEdit.setVisibility(View.VISIBLE);
		}
		else {
			this.updateCardCvvEdit.setVisibility(View.GONE);
		}
		//设置卡资料
		SpannableStringBuilder desc = new SpannableStringBuilder();
		// Shows the bank name, two asterisks and the card tail, for example a bank name followed
		// by **1234.
		desc.append(this.bankName).append("**").append(this.cardInfo.optString("card_tail"));
		this.expireInfoText.setText(desc);
		//设置光标在有效期输入框中
		updateCardExpireEdit.requestFocus();
	}

	final void showPayErrorDialog(String retCode, String errorDesc) {
		String message = null;
		// The three handled return codes get fixed messages; any other code shows the server's
		// errorDesc. The listener still receives the original code and text.
		if ("66210007".equals(retCode)) {
			message = "付款安全期已过，请重新支付。";
		}
		else if ("28010081".equals(retCode)) {
			message = "交易安全期已过，请重新支付。";
		}
		else if ("57604006".equals(retCode)) {
			message = "安全期内未完成付款，请重新支付。";
		}
		else {
			message = errorDesc;
		}
		PayDialog builder = new PayDialog(PayActivity.this, TenpayUtil.getStyleResource(appContext, "com_gardatec_android_dialog"));
		builder.setTitleText("提示");
		builder.setMessage(message);
		builder.setPositiveListener(new PayErrorDialogListener(PayActivity.this, retCode, errorDesc));
		builder.setCancelable(false);
		builder.show();
	}

	final void showErrorDialog(final String retCode, final String errorDesc) {
		// Shows errorDesc as given; the dialog can't be dismissed with back, so the user must
		// press the positive button, whose listener receives the code and text.
		PayDialog builder = new PayDialog(PayActivity.this, TenpayUtil.getStyleResource(appContext, "com_gardatec_android_dialog"));
		builder.setTitleText("提示");
		builder.setMessage(errorDesc);
		builder.setPositiveListener(new ErrorDialogListener(PayActivity.this, retCode, errorDesc));
		builder.setCancelable(false);
		builder.show();
	}
	
}
