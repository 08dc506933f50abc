/*
 * A payment confirmation page: it shows an order's channel, amount and trade id, and for the three
 * phone-card channels it collects a card number and password and runs the payment. The caller
 * builds the page and then calls initalParams, which sets the channel that the help text, card
 * input visibility and confirm handling all rely on. Pressing confirm calls payCard, which chains
 * three asynchronous steps: the card payment, a fast-pay submission, and, five seconds later, a
 * trade status check. The status check's answer ends in PaySuccess or PayFail, which replace the
 * confirm button with a result label.
 */
package com.torsaza.framework.os.android.ui.page.paypage;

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

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.recharge.api.PayApiCallBack;
import com.torsaza.framework.os.android.net.recharge.api.SystemPay;
import com.torsaza.framework.hd.os.android.ui.activity.PayOSActivity;
import com.torsaza.framework.hd.os.android.ui.page.PageManager;
import com.torsaza.framework.hd.os.android.ui.page.XBasePage;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.StringUtil;

public class PayConfirmPage extends XBasePage implements View.OnClickListener {
	private static final int ALIPAY_CHANNEL = 0;
	private static final int TENPAY_CHANNEL = 1;
	public static final int YEEPAY_CHANNEL = 2;
	public static final int CARD_YD_CHANNEL = 3;
	public static final int CARD_LT_CHANNEL = 4;
	public static final int CARD_DX_CHANNEL = 5;

	/**
	 * Indexed directly by channel, so channel must stay within 0 to 5 or initalParams throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final String[] PAY_CHANNEL = { "支付宝", "财付通", "易宝", "中国移动", "中国联通", "中国电信" };

	private TextView mConfirmText;
	private TextView mConfirmButn;
	private TextView mSuccess;
	private int channel = ALIPAY_CHANNEL;
	private String tid = "";
	private long bookmoney = 0;
	private String product_name = "";
	private String productDesc = "";

	private ScrollView mScrollView;
	private Context mContext;
	/**
	 * Created when the page is constructed, so it uses that thread's looper; the callbacks post
	 * view updates and the delayed status check through it.
	 */
	private Handler mHandler = new Handler();
	private EditText cardNum;
	private EditText cardPswd;
	private View cardView;
	private SystemPay systemPay;

	public PayConfirmPage(Context context, AttributeSet attset) {
		super(context, attset);
		mContext = context;
		InitalPage();
	}

	public PayConfirmPage(Context context, XBasePage preProject) {
		super(context, preProject);
		mContext = context;
		InitalPage();
	}

	@Override
	public String getTitle() {
		return mContext.getResources().getString(R.string.pay_confirmed);
	}

	/**
	 * Inflates the layout and keeps references to the widgets. The card input block starts hidden
	 * until initalParams selects a card channel.
	 */
	public void InitalPage() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View pageLayout = inflater.inflate(R.layout.page_pay_confirm, null);
		mConfirmText = (TextView) pageLayout.findViewById(R.id.order_info);
		mConfirmButn = (TextView) pageLayout.findViewById(R.id.confirm);
		mSuccess = (TextView) pageLayout.findViewById(R.id.success);
		mConfirmButn.setOnClickListener(this);
		cardView = pageLayout.findViewById(R.id.card_recharge);
		cardView.setVisibility(View.GONE);
		cardNum = (EditText) cardView.findViewById(R.id.card_num);
		cardPswd = (EditText) cardView.findViewById(R.id.card_pswd);
		pageLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		this.addView(pageLayout);
		mScrollView = (ScrollView) pageLayout.findViewById(R.id.scrollview);
		if (mScrollView != null) {
			// Posted so the scroll runs after layout, when the content height is known and
			// scrolling to the bottom has an effect.
			mScrollView.post(new Runnable() {
				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
		systemPay = new SystemPay();

	}

	/**
	 * Must run before the user presses confirm, because onClick and payCard read channel, tid and
	 * bookmoney from these fields.
	 */
	public void initalParams(int channel, String tid, long bookmoney,
			String product_name, String productDesc) {
		this.channel = channel;
		this.tid = tid;
		this.bookmoney = bookmoney;
		this.product_name = product_name;
		this.productDesc = productDesc;

		String str = "支付渠道：<font color=#333333 >" + PAY_CHANNEL[this.channel]
				+ "</font><br/><br/>交易金额：<font color=#fc6218 >"
				+ StringUtil.toYuan(bookmoney) + "元</font>"
				+ "<br/><br/>订单编号：<font color=#333333 >" + tid + "</font><br/>";
		mConfirmText.setText(Html.fromHtml(str));
		// Only channels 3 to 5 (the card channels) need card number and password input.
		if (this.channel >= CARD_YD_CHANNEL && this.channel <= CARD_DX_CHANNEL)
			cardView.setVisibility(View.VISIBLE);
		else
			cardView.setVisibility(View.GONE);
		addHelpTxt();
	}

	/**
	 * Finds the tips view through this page, which works because InitalPage has already added the
	 * inflated layout. Card channels also set input hints; every other channel keeps the default
	 * hints and shows general recharge guidance.
	 */
	private void addHelpTxt() {
		TextView helpText = (TextView) this.findViewById(R.id.tips);
		String str = "";
		switch (channel) {
		case CARD_YD_CHANNEL:
			cardNum.setHint("移动全国卡卡号17位");
			cardPswd.setHint("移动全国卡卡密18位");
			str = "1.全国神州行卡（卡号17位，卡密18位）"
					+ "<br/>2.江苏地方卡（卡号16位，卡密17位）"
					+ "<br/>3.浙江地方卡（卡号10位，卡密8位）"
					+ "<br/>4.辽宁地方卡（卡号16位，卡密21位）"
					+ "<br/>5.福建地方卡（卡号16位，卡密17位）"
					+ "<br/>6.充值卡在线充若遇到充值问题，请立即联系神州付客服。客服电话:400-555-0100  客服QQ:100000001";
			break;
		case CARD_LT_CHANNEL:
			cardNum.setHint("联通全国卡卡号15位");
			cardPswd.setHint("联通全国卡卡密19位");
			str = "1.联通全国卡(卡号15位，卡密19位）"
					+ "<br/>2.充值卡在线充若遇到充值问题，请立即联系神州付客服"
					+ "<br/>3.客服电话:400-555-0100  客服QQ:100000001";
			break;
		case CARD_DX_CHANNEL:
			cardNum.setHint("电信全国卡卡号19位");
			cardPswd.setHint("电信全国卡卡密18位");
			str = "1.电信全国卡（卡号19位，卡密18位）"
					+ "<br/>2.充值卡在线充若遇到充值问题，请立即联系神州付客服"
					+ "<br/>3.客服电话:400-555-0100  客服QQ:100000001";
			break;
		default:
			str = "　  确认提交后，请根据提示进行充值操作，注意充值结果提示，并到用户中心刷新账户余额。如果提示付款已成功但账户余额未显示到账，请等待1-5分钟后重新刷新账户余额查看。如果确认出现已扣款但未充值成功的情况，请及时联系我们。<br/>　 书香阅读客服：021-55501234";
			break;
		}
		helpText.setText(Html.fromHtml(str));
	}

	/**
	 * Casts the current activity to PayOSActivity, so this page must be shown inside that
	 * activity.
	 */
	public void PaySuccess() {
		((PayOSActivity) PageManager.getInstance().getCurrentActivity())
				.setResultCode(R.string.pay_center);
		mConfirmButn.setVisibility(View.GONE);
		mSuccess.setVisibility(View.VISIBLE);
		mSuccess.setText("充值成功！");
		cardView.setVisibility(View.GONE);
		// Only the success path clears parentPage; PayFail leaves it set.
		parentPage = null;
	}

	public void PayFail() {
		mConfirmButn.setVisibility(View.GONE);
		mSuccess.setVisibility(View.VISIBLE);
		mSuccess.setText("充值失败！");
		cardView.setVisibility(View.GONE);
	}

	/**
	 * Only the card channels do anything on confirm; for other channels the click has no effect
	 * here.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.confirm) {
			switch (channel) {
			case CARD_YD_CHANNEL:
			case CARD_LT_CHANNEL:
			case CARD_DX_CHANNEL:
				payCard(channel);
				break;
			}
		}
	}

	private void payCard(final int channel) {
		// Maps the card channels 3, 4 and 5 to card types 0, 1 and 2; for example, channel 4 gives
		// cardType 1.
		final int cardType = channel - CARD_YD_CHANNEL;
		if (cardType < 0)
			return;

		String cardNum = this.cardNum.getText().toString();
		String cardPswd = this.cardPswd.getText().toString();
		// Both fields are checked before the wait dialog is created, so an empty field only shows
		// a toast and sends no request.
		if (StringUtil.isEmpty(cardNum)) {
			ToastHelper.show(mContext, "充值卡号不能为空");
			return;
		}
		if (StringUtil.isEmpty(cardPswd)) {
			ToastHelper.show(mContext, "充值卡号密码不能为空");
			return;
		}

		String waitTips = mContext.getResources().getString(R.string.please_wait);
		final WaitDialog wait = new WaitDialog(mContext, true);
		wait.setMessage(waitTips);

		// Last step of the chain. Only the exact status "successed" counts as success; null or any
		// other string leads to PayFail.
		final NBSApiCallback checkCallback = new NBSApiCallback() {
			public void onFinished(final Object obj) {
				String status = (String) obj;
				wait.hide();
				final String data = status;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (data != null && data.equals("successed"))
							PaySuccess();
						else
							PayFail();
					}
				});
			};

			// A transport error shows the error and closes the dialog, but calls neither
			// PaySuccess nor PayFail, so the confirm button stays visible.
			public void onFailed(NBSError error) {
				showErr(mContext, error);
				wait.hide();
			};
		};

		// Both outcomes of the fast-pay submission schedule the same status check 5000 ms later,
		// so the trade status, not the submission result, decides the outcome shown.
		final NBSApiCallback notifycallBack = new NBSApiCallback() {
			public void onFinished(Object obj) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ApplicationInfo.nbsApi.checkTradeStatus(mContext, tid,
								checkCallback, null);
					}
				}, 5 * 1000);

			};

			public void onFailed(NBSError error) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ApplicationInfo.nbsApi.checkTradeStatus(mContext, tid,
								checkCallback, null);
					}
				}, 5 * 1000);

			};
		};

		PayApiCallBack callBack = new PayApiCallBack(mContext) {
			@Override
			public void onFinished(Object obj) {
				// The card payment call reports "200" on acceptance; any other value fails at
				// once, without a submission or status check.
				if (obj.equals("200")) {
					// Pay codes are offset by 5 from the card type, so card types 0, 1 and 2
					// become "5", "6" and "7".
					String payCode = Integer.toString(cardType + 5);
					ApplicationInfo.nbsApi.SubmitFastPayInfo(mContext, false,
							payCode, tid, null, null, notifycallBack, null);
				} else {
					PayFail();
					wait.hide();
				}
			};

			@Override
			public void onFailed(NBSError error) {
				wait.hide();
				PayFail();
			}
		};
		// Starts the chain. The card type is passed as a string, and the amount is the raw
		// bookmoney that initalParams also formats with StringUtil.toYuan for display.
		systemPay.ShenZhouFuPay(mContext, bookmoney, tid,
				Integer.toString(cardType), cardNum, cardPswd, callBack, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onResume() {
	}

}
