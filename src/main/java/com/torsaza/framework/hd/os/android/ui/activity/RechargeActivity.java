/*
 * Shows a top-up screen with the goods name, its price, the user's balance, a pay-channel selector
 * and a list of top-up amounts, and submits the chosen amount. initViews builds the views and
 * calls loadAccount while rechargeInfo is null. refreshView fills the selectors from rechargeInfo,
 * selectedChannel and priceItems, and loadPriceItems computes priceItems for one channel. pay
 * sends channel 9 through ComAutoSms and every other channel as a RechargeOrder to RechargeClient,
 * passing a PayResultCallback in both cases. handlePayResult sends the SMS carried by a returned
 * order, and for any other result exitToStore broadcasts the close notices and finishes.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.hd.os.android.net.recharge.PriceList;
import com.torsaza.framework.hd.os.android.net.recharge.RechargeClient;
import com.torsaza.framework.os.android.net.recharge.RechargeInfo;
import com.torsaza.framework.hd.os.android.net.recharge.RechargeOrder;
import com.torsaza.framework.hd.os.android.net.recharge.query.QueryMode;
import com.torsaza.framework.os.android.net.recharge.sms.AutoSms;
import com.torsaza.framework.os.android.net.recharge.sms.ComAutoSms;
import com.torsaza.framework.os.android.net.charge.ChargeVip;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.hd.os.android.ui.uicontrols.RechargeMoneySelector;
import com.torsaza.framework.hd.os.android.ui.uicontrols.SinglePayChannalSelector;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.StringUtil;

public class RechargeActivity
	extends BaseActivity {
	
	private TextView priceText;
	
	private TextView goodsNameText;
	
	private TextView balanceText;
	
	SinglePayChannalSelector channelSelector;
	
	RechargeMoneySelector moneySelector;

	private Button payButton;
	
	private View vipLayout;
		
	private TextView vipLinkText;
	
	private TextView protocolText;
	
	/**
	 * Amounts offered for the last loaded channel, in price-list order. loadPriceItems sets this
	 * to null when no amount qualifies and leaves it unchanged when the channel has no price list.
	 */
	PriceItem[] priceItems;
	//帐户余额
	int myMoney;
	//书籍价格
	private int goodsPrice;
	
	String goodsName;
	
	String userId;
	
	RechargeInfo rechargeInfo;
	
	/**
	 * These pay-type codes index payTypeNames at code minus one: bank 1 gives entry 0, 2 gives
	 * entry 1 and 3 gives entry 2.
	 */
	private final int payTypeAlipay = 2;
	
	private final int payTypeBank = 1;
	
	private final int payTypeCaifutong = 3;
	
	private static final String[] payTypeNames = {
		"银行卡支付",
		"支付宝快捷支付",
		"财付通账号支付",	
	};
	
	/**
	 * -1 means no channel. refreshView preselects a selector position only when mapChannel turns
	 * this value into something above -1.
	 */
	int selectedChannel = -1;
	
	private Handler handler = new Handler();
	
	/**
	 * pay passes the goods price as price and the selected item's price as money. SmsPayCallback
	 * gets them in the order money, price. The same wait dialog goes to both the callback and the
	 * client, and finishCallback runs through SmsPayCallback.
	 */
	private void sendRecharge(int price, int money, NBSApiCallback finishCallback){
		WaitDialog loadingHelper = new WaitDialog(this, true);		
		loadingHelper.show();
		SmsPayCallback callback = new SmsPayCallback(this, loadingHelper, finishCallback, money, price);		
		ComAutoSms client = new ComAutoSms(this);
		client.AutoSMS(price, money, callback, loadingHelper);
	}
	
	/**
	 * The goods name is stored only when it is non-empty, so restoreState leaves goodsName null
	 * for an empty name. The balance and price are always stored.
	 */
	public static void launch(Context context, int currentMoeny, String goodsName, int goodsMoney){
		Intent intent = new Intent(context, RechargeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_MY_MONEY, currentMoeny);
		if(!StringUtil.isEmpty(goodsName))
			bundle.putString(KEY_GOODS_NAME, goodsName);
		bundle.putInt(KEY_GOODS_PRICE, goodsMoney);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	@Override
	protected void restoreState(Bundle bundle) {
		// Bundle.getInt returns 0 for a missing key, so an absent balance or price reads as 0.
		myMoney = bundle.getInt(KEY_MY_MONEY);
		goodsPrice = bundle.getInt(KEY_GOODS_PRICE);
		if(bundle.containsKey(KEY_GOODS_NAME))
			goodsName = bundle.getString(KEY_GOODS_NAME);
	}
	
	/**
	 * Must run after the activity_recharge view is inflated and before refreshView, which
	 * dereferences every field set here.
	 */
	private void bindViews(View view){
		goodsNameText = (TextView) view.findViewById(R.id.payWayGoodsName);
		priceText = (TextView) view.findViewById(R.id.recharge_price);
		channelSelector = (SinglePayChannalSelector) view.findViewById(R.id.channelSelector);
		moneySelector = (RechargeMoneySelector) view.findViewById(R.id.RechargeMoneyS);
		payButton = (Button) view.findViewById(R.id.payButton);
		vipLayout = view.findViewById(R.id.vipFeeLayout);
		vipLinkText = (TextView) view.findViewById(R.id.vipLinkText);
		protocolText = (TextView)view.findViewById(R.id.protocolText);
	}

	private static final String KEY_MY_MONEY = "key_my_money";
	
	private static final String KEY_GOODS_PRICE = "key_goods_price";
	
	private static final String KEY_GOODS_NAME = "key_goods_name";		
	
	private void queryOrder(PriceList priceItem){
		// Only a price list of type 3 that has a query key starts a query. Null, any other type or
		// a missing key returns without doing anything.
		if(priceItem == null || priceItem.type != 3 || priceItem.queryKey == null)
			return;
		Handler handler = new Handler();
		QueryCallback callback = new QueryCallback(this, handler);
		RechargeClient client = new RechargeClient(this);
		// The user id is encoded the same way pay encodes order.userToken.
		String userIdHash = RechargeOrder.encodeUserId(userId);
		client.queryOrder(QueryMode.DEFAULT, userIdHash, priceItem.queryKey, callback);
	}

	void handlePayResult(Object data){
		// A RechargeOrder result continues payment by SMS: order.smsContent is sent to
		// order.smsNumber, and SmsVerifyCallback receives the wait dialog shown here. Null or any
		// other value ends the flow through exitToStore.
		if(data != null && (data instanceof RechargeOrder)){
			RechargeOrder order = (RechargeOrder) data;
			WaitDialog helper = new WaitDialog(this, true);
			helper.show();
			SmsVerifyCallback callback = new SmsVerifyCallback(this, helper);
			new AutoSms(this).autoSendArrySms(order.smsNumber, new String[]{order.smsContent}, callback);
		}else{
			exitToStore();
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		setTitle(R.string.account_recharge);		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_recharge, null);
		setContentView(view);
		
		balanceText = new TextView(this);
		balanceText.setTextColor(Color.WHITE);
		balanceText.setTextSize(13);
		// Converts 10 dp to pixels for the current screen, so a display density of 2.0 gives 20 px
		// of right padding for the balance text.
		int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		balanceText.setPadding(0, 0, padding, 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		// The balance label is placed in the body view, right-aligned and vertically centred, not
		// in the inflated layout.
		setBodyView(balanceText, params);
		
		bindViews(view);
		// -1 matches no amount, so the money selector keeps its computed default. The selectors
		// stay empty until rechargeInfo is loaded.
		refreshView(-1);
		if(rechargeInfo == null)
			loadAccount();
	}
	
	// Pay channel -> position in the channel selector
	private int mapChannel(int channel){
		// This is the inverse of getSelectedChannel: 9 maps to 0, 2 to 1, 1 to 2 and 3 to 3. Any
		// other channel, including -1, yields -1.
		int real = -1;
		switch(channel){
		case 1:
			real = 2;
			break;
		case 2:
			real = 1;
			break;
		case 3:
			real = 3;
			break;
		case 9:
			real = 0;
			break;
		}
		return real;
	}
	
	final void loadPriceItems(int channel){
		// Requires rechargeInfo to be non-null, since it is dereferenced directly. minPrice is the
		// shortfall: with price 500 and balance 200 it is 300, so amounts 100, 300 and 500 yield
		// items for 300 and 500. A shortfall of zero or less lets every amount qualify.
		PriceList priceList = rechargeInfo.getPriceList(channel);
		if(priceList != null){
			int minPrice = goodsPrice - myMoney;
			int count = 0;
			int smsMinPrice = 0;
			for(int i = 0; i < priceList.amounts.length; i++){
				if(priceList.amounts[i] >= minPrice)
					count++;
				// For channel 9 only, smsMinPrice ends as the largest amount. It becomes the
				// threshold below when no amount covers the shortfall.
				if(channel == 9){
					if(priceList.amounts[i] > smsMinPrice)
						smsMinPrice = priceList.amounts[i];
				}
			}
			// SMS always offers its largest amount when none covers the price
			if(count == 0 && channel == 9){
				count = 1;
				minPrice = smsMinPrice;
			}
			if(count > 0){
				priceItems = new PriceItem[count];
				int pos = 0;
				for(int i = 0; i < priceList.amounts.length; i++){
					if(priceList.amounts[i] >= minPrice){
						priceItems[pos] = new PriceItem(this);
						// The bonus is looked up by the computed price (amount × rate, truncated),
						// not by the amount.
						priceItems[pos].bonus = rechargeInfo.getSaleInfo(channel, (int)(priceList.amounts[i] * priceList.rate));
						priceItems[pos].amount = priceList.amounts[i];
						if(priceItems[pos].bonus != null){
							String vip = "<font color=#33b5e5 >　" + priceItems[pos].bonus + "</font>";
							// The cast truncates: amount 250 at rate 0.1 gives price 25, and 255
							// at rate 0.1 also gives 25. The label reads "price元=amount书币", with
							// any bonus added in blue.
							int price = (int)(priceItems[pos].amount * priceList.rate);
							priceItems[pos].price = price;
							String strPrice = Integer.toString(price);
							String strMoney = StringUtil.formatMoney(priceItems[pos].amount);
							priceItems[pos].label = Html.fromHtml(strPrice + "元=" + strMoney + "书币" + vip);
						}else{
							int price = (int)(priceItems[pos].amount * priceList.rate);
							priceItems[pos].price = price;
							String strPrice = Integer.toString(price);
							String strMoney = StringUtil.formatMoney(priceItems[pos].amount);
							priceItems[pos].label = Html.fromHtml(strPrice + "元=" + strMoney + "书币");
						}
						pos++;
					}
				}
			}else{
				priceItems = null;
			}
		}
	}
	
	void refreshView(int initPosition){
		// The texts and both click listeners are rewritten on every call. The selectors are
		// touched only once rechargeInfo exists.
		String priceFmt = "订阅价格：<font color=#ff8500>" + StringUtil.formatMoney(goodsPrice) + "书币</font>";
		priceText.setText(Html.fromHtml(priceFmt));
		goodsNameText.setText("商品名称：" + goodsName);
		String strBalance = StringUtil.formatMoney(myMoney);
		balanceText.setText("余额：" + strBalance + "书币");
		channelSelector.setOnChannalListener(new ChannelListener(this));
		if(rechargeInfo != null){
			int cpLocation = mapChannel(selectedChannel);
			if(cpLocation > -1){
				channelSelector.setShowDefaut(true);
				channelSelector.setSelect(cpLocation);
			}
			if(priceItems != null){				
				// The default is the fourth item when there are more than four, otherwise the
				// last. Six items select index 3 and three items select index 2.
				int selected = priceItems.length > 4 ? 3 : priceItems.length - 1;
				Spanned[] items = new Spanned[priceItems.length];
				for(int i = 0; i < priceItems.length; i++){
					items[i] = priceItems[i].label;
					// initPosition is compared with amounts, not indexes. If several items match,
					// the last match wins.
					if(initPosition == priceItems[i].amount)
						selected = i;
				}
				moneySelector.setItems(items);
				moneySelector.setDefault(selected);				
			}
		}
		payButton.setOnClickListener(new PayClickListener(this));		
		refreshVipText();
	}
	
	final void pay(int channel, int subsPrice){
		// Channel 9 charges the price of the selected money item. Without priceItems, smsPrice
		// stays -1 and only a toast is shown.
		PayResultCallback callback = new PayResultCallback(this);
		if(channel == 9){
			int smsPrice = -1;
			if(priceItems != null){
				int pos = moneySelector.getSelectedIndex();
				smsPrice = priceItems[pos].price;
			}
			if(smsPrice < 0){
				ToastHelper.show(this, "充值金额不正确");
			}else{
				sendRecharge(subsPrice, smsPrice, callback);
			}
		}else{
			RechargeOrder order = new RechargeOrder();
			// An empty name is replaced by a default and written back to goodsName. The subject is
			// then cut to its first 32 characters.
			if(StringUtil.isEmpty(goodsName))
				goodsName = "阅海图书订阅";
			String subject = goodsName;
			if(subject.length() > 32)
				subject = goodsName.substring(0, 32);
			order.needNotify = true;
			order.subject = subject;
			order.payType = channel;
			// Outside channel 9, channel must be 1, 2 or 3, because it indexes payTypeNames at
			// channel minus one.
			order.payTypeName = payTypeNames[channel - 1];
			order.amount = subsPrice;
			order.userToken = RechargeOrder.encodeUserId(userId);
			// Nothing is submitted and no message is shown when the encoded token is empty or the
			// amount is not positive.
			if(!StringUtil.isEmpty(order.userToken) && order.amount > 0){	
				// Only bank orders carry the subscription fields, and only when the recharge info
				// has a VIP configuration.
				if(order.payType == payTypeBank && rechargeInfo.vipConfig != null){
					order.productCode = rechargeInfo.vipConfig.productCode;
					order.subscribeCode = rechargeInfo.vipConfig.subscribeCode;
					order.period = rechargeInfo.vipConfig.period;
					order.periodUnit = rechargeInfo.vipConfig.periodUnit;
					order.renewMode = rechargeInfo.vipConfig.renewMode;
				}
				new RechargeClient(this).submitOrder(order, callback);
			}	
		}
	}

	// Position in the channel selector -> pay channel
	final int getSelectedChannel(){
		// Any selector index other than 0 to 3 gives -1.
		int payType = -1;
		switch(channelSelector.getSelectedIndex()){
		case 0:
			payType = 9;
			break;
		case 1:
			payType = payTypeAlipay;
			break;
		case 2:
			payType = payTypeBank;
			break;
		case 3:
			payType = payTypeCaifutong;
			break;
		}
		return payType;
	}
	
	final void refreshVipText(){
		// position is 1 without the VIP block and 2 with it. The protocol string takes three
		// numbers, so it shows 1, 2, 3 or 2, 3, 4.
		int position = 1;
		Resources resources = getResources();
		String vipLinkStr = resources.getString(R.string.vip_readme_link);
		String protocolStr = resources.getString(R.string.recharge_protocol);
		if(rechargeInfo != null){
			if(rechargeInfo.vipConfig != null){
				vipLayout.setVisibility(View.VISIBLE);
				vipLinkText.setText(Html.fromHtml(vipLinkStr));
				vipLinkText.setOnClickListener(new ProtocolClickListener(this));
				position = 2;
			}else{
				vipLayout.setVisibility(View.GONE);
			}
		}else
			vipLayout.setVisibility(View.GONE);
		protocolStr = String.format(protocolStr, position, position + 1, position + 2);
		protocolText.setText(Html.fromHtml(protocolStr));
	}
	
	private void loadAccount(){
		// The wait dialog goes to the API call and is not shown here. AccountCallback handles the
		// returned pay configuration.
		WaitDialog loading = new WaitDialog(this, true);		
		AccountCallback callback = new AccountCallback(this);
		ApplicationInfo.nbsApi.getDefaultPayConfig(this, callback, loading);
	}
	
	final void loadBalance(){
		// Same pattern as loadAccount, fetching the user account through BalanceCallback.
		WaitDialog loading = new WaitDialog(this, true);		
		BalanceCallback callback = new BalanceCallback(this);
		ApplicationInfo.nbsApi.getUserAccountInfo(this, callback, loading);
	}
	
	final void exitToStore(){
		// Sends the recharge and VIP close notices and the VIP completion notice before finishing.
		OnlineBookStoreActivity.sendCloseRechargeWap(this);
		ChargingActivity.sendRechargeBroadcast(this);
		ChargingActivity.sendVipCloseBroadcast(this);
		ChargeVip.completeNotify(this);
		finish();
	}
}
