/*
 * Starts a recharge purchase for the current account and, once the payment reports back, notifies
 * the screens that depend on the balance. onRecharge checks the chosen channel and the amounts,
 * then either runs the SMS flow through smsAuto (channel 9) or builds a PayInfo and hands it to
 * PaySDk. Both routes share one callback that leads to checkRecharge. checkRecharge confirms the
 * order status when it receives a PayInfo, then calls finishNotify, which fans the completion out
 * to other components and the listener. setApplyMemberData and setOnRechargeListener take effect
 * only if called before a recharge starts.
 */
package com.torsaza.framework.os.android.net.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.charge.ChargeVip;
import com.torsaza.framework.os.android.net.charge.OnRechargeListener;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.recharge.sms.ComAutoSms;
import com.torsaza.framework.os.android.net.recharge.sms.SMSChargingActivity;
import com.torsaza.framework.os.android.net.recharge.sms.SMSFormat;
import com.torsaza.framework.os.android.ui.activity.HuaweiPayActivity;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.view.ChapterDownDialog;
import com.torsaza.framework.os.android.util.StringUtil;

/**
 * 充值提交类
 * */
public class PaySubmit {
	/**
	 * Display names indexed by channel id minus one, so ids 1 to 5 map to entries 0 to 4;
	 * onRecharge maps the ids 14 and 16 onto the fourth and fifth entries.
	 */
	private static final String PAY_CHANNAL[] = {"银行卡支付","支付宝快捷支付","财付通账号支付","微信账号支付","QQ钱包支付"};
	//支付渠道ID
	public static final int BANK_ID = 1;
	public static final int ALIPAY_ID = 2;
	public static final int TENPAY_ID = 3;
	public static final int WXPAY_ID = 4;
	public static final int QQPAY_ID = 5;
	
	/**
	 * Server channel id that onRecharge maps to the WXPAY_ID display name.
	 */
	public static final int CHANNALID_WXPAY	 = 14;

	public RechargeInfo payChannal;

	private Context mContext;
	// 当前账户
	public String userId;
	// 当前选中的支付渠道
	public int channalId = -1;
	// 充值回调
	private OnRechargeListener mRechargeListener;
	// 商户订单描述最大长度
	private static final int GOODSNAME_MAX_LENTH = 32;

	/**
	 * Bound to the looper of the thread that builds this object and passed to the order status
	 * check in checkRecharge.
	 */
	private Handler handler = new Handler();

	/**
	 * pmid is sent with an order only while this flag is true.
	 */
	private boolean isApplyMember; // 是否申请会员
	private int pmid; // 充值优惠ID

	/**
	 * isUser is kept as given; onRecharge resolves it through PayInfo.getUserId before building an
	 * order.
	 */
	public PaySubmit(Context context, String isUser) {
		mContext = context;
		this.userId = isUser;
	}

	public void setOnRechargeListener(OnRechargeListener chargeListener) {
		mRechargeListener = chargeListener;
	}

	/**
	 * 设置申请会员数据
	 * */
	public void setApplyMemberData(boolean isApply, int pmid) {
		isApplyMember = isApply;
		this.pmid = pmid;
	}

	/**
	 * mContext must be an Activity because of the cast; the result returns to that Activity with
	 * request code 101. pmid is attached whenever isApplyMember is true, without the pmid > 0
	 * check that onRecharge applies.
	 */
	public void onHWRecharge(String money_name, int bookMoney, int iMoney) {
		Intent it = new Intent(mContext, HuaweiPayActivity.class);
		if (isApplyMember) {
			it.putExtra("pmid", String.valueOf(pmid));
		}
		it.putExtra("productName", money_name);
		it.putExtra("productCoins", bookMoney);
		it.putExtra("productMoney", iMoney);
		((Activity) mContext).startActivityForResult(it,101);
	}

	/**
	 * 提交充值
	 * 
	 * @param money_name
	 *            金额标题
	 * @param channalId
	 *            支付渠道
	 * @param bookMoney
	 *            充值游币额度
	 * @param iMoney
	 *            充值金额
	 */
	public void onRecharge(String money_name, int channalId, int bookMoney,
						   int iMoney) {
		// A channel id of zero or below means none was chosen, so only a toast is shown and
		// nothing is sent.
		if (channalId <= 0) {
			ToastHelper.show(mContext,mContext.getString(R.string.select_pay_way));
			return;
		}
		if (iMoney <= 0 || bookMoney <= 0) {
			ToastHelper.show(mContext,mContext.getString(R.string.credit_error));
			return;
		}
		
		// Shared by both payment routes, so every completion passes through checkRecharge.
		INBSApiCallback inCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object data) {
				checkRecharge(data);
			}
		};
		
		
		// 9 is the id that RechargeInfo.fromJSON gives to the merged SMS channel.
		if(channalId == 9){ //短信
			smsAuto(bookMoney, iMoney, money_name, inCallback);
		}else{
			String user_id = PayInfo.getUserId(userId);
			// With no resolvable user id the method stops without any message.
			if (StringUtil.isEmpty(user_id))
				return;

			PayInfo payInfo = new PayInfo();
			if (StringUtil.isEmpty(money_name))
				money_name = mContext.getString(R.string.reacharge_goods_name);
			// Titles longer than 32 characters are cut, e.g. a 40-character name keeps its first
			// 32.
			if (money_name.length() > GOODSNAME_MAX_LENTH)
				money_name = money_name.substring(0, GOODSNAME_MAX_LENTH);
			// 设置订单标题
			payInfo.isfastPay = true;
			payInfo.info = money_name;
			// 充值金额
			payInfo.money = iMoney;
			// 充值游币
			payInfo.bookMoney = bookMoney;
			payInfo.user_id = user_id;
			payInfo.channalId = channalId;
			
			if(channalId == CHANNALID_WXPAY){
				payInfo.channal = PAY_CHANNAL[WXPAY_ID-1];
			}else if(channalId == 16){
				payInfo.channal = PAY_CHANNAL[QQPAY_ID-1];
			}else{
				payInfo.channal = PAY_CHANNAL[channalId-1];
			}
			
			
			// The discount id is attached only when applying for membership with a positive id.
			if(isApplyMember && pmid > 0){
				payInfo.pmid = String.valueOf(pmid);
			}
			
			
			PaySDk sPay = new PaySDk(mContext);
			sPay.FastPay(payInfo, inCallback);
			
		}
		
	}
	
	
	/**
	 * Shows a wait dialog and asks ComAutoSms for an automatic SMS charge, then routes its result.
	 * A result of 200 or null finishes at once. A result of 500 or an SMSFormat registers
	 * inCallback and opens the manual SMS screen. A result of 1001 shows a toast; any other
	 * Integer only hides the dialog.
	 */
	private void smsAuto(final int bookMoney,final int iMoney,final String money_name,final INBSApiCallback inCallback ){
		final WaitDialog wait = new WaitDialog(mContext, true);
		wait.show();
			
		NBSApiCallback apiCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object result) {
				try {
					if (wait != null) {
						wait.hide();
					}
					if(result != null && result instanceof Integer){
						Integer fstype = (Integer) result;
						if(fstype == 200){
							if(inCallback != null){
								inCallback.onFinished(null);
							}
						}else if(fstype == 500){
							CallBackWapJSCatch.reset();
							CallBackWapJSCatch.setCallBack(null, inCallback);
							SMSChargingActivity.open(mContext, iMoney, bookMoney, money_name, userId);
						}else if(fstype == 1001){		
							// The toast is posted through runOnUiThread, and only when mContext is
							// an Activity.
							if(mContext instanceof Activity){
								((Activity)mContext).runOnUiThread(new Runnable() {
		                            public void run() {
		                            	ToastHelper.show(mContext,"不支持短信支付");
		                            }
		                        });
								
							}
						}
					}else if(result != null && result instanceof SMSFormat){
						CallBackWapJSCatch.reset();
						CallBackWapJSCatch.setCallBack(null, inCallback);
						SMSChargingActivity.open(mContext, iMoney, bookMoney, money_name, userId);
					}else if(result == null){
						if(inCallback != null){
							inCallback.onFinished(null);
						}
					}
				} catch (Exception e) {
					// Exceptions are logged here, so they do not reach the caller of onFinished.
					Log.e("PaySubmit", "sms result handling failed", e);
				}
			}
		};
		
		
		ComAutoSms comAutoSms = new ComAutoSms(mContext);
		comAutoSms.AutoSMS(bookMoney, iMoney, apiCallback, wait);
	}
	
	/**
	 * With a PayInfo, the order's kingToken is checked before notifying; if that check fails, the
	 * dialog hides and no completion is signalled. Any other data, including null, notifies at
	 * once.
	 */
	private void checkRecharge(Object data) {
		if(data != null && data instanceof PayInfo) {
			PayInfo _payInfo = (PayInfo)data;
			Log.e("berlin", "checkRecharge");
			final WaitDialog wait = new WaitDialog(mContext, true);
			wait.show();
			NBSApiCallback apiCallback = new NBSApiCallback() {
				
				@Override
				public void onFinished(Object result) {
					if(wait != null)
						wait.hide();
					finishNotify();
				}
				
				@Override
				public void onFailed(NBSError e) {
					if(wait != null)
						wait.hide();
				}
			};
			
			ComAutoSms.checkTradeOrderStatus(mContext, handler, new String[]{_payInfo.kingToken} , true, apiCallback,null);
		} else {
			finishNotify();
		}
	}
	
	/**
	 * Closes the recharge page, then notifies the book and VIP chapter dialogs and ChargeVip, and
	 * calls the listener last.
	 */
	private void finishNotify() {
		//关闭充值页面
		OnlineBookStoreActivity.sendCloseRechargeWap(mContext);
		ChapterDownDialog.completeForBookNotify(mContext);
		ChapterDownDialog.completeForVipNotify(mContext);
		ChargeVip.completeNotify(mContext);
		if(mRechargeListener != null){
			mRechargeListener.onRechargeComplete();
		}
	}
}
