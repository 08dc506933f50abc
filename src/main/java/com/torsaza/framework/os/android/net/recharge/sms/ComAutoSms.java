/*
 * Routes a recharge for an order id (tid) and amount (rmb) to one of several SMS payment paths. It
 * first fetches the server's default pay config, matches the server channel list against the
 * client's to pick mPcid (9 when nothing matches), then combines mPcid with the device mnc to
 * choose an order-fetching method. Each fetch calls getSMSTorsazaTid with a numeric channel and
 * parses the first JSON object into an SMSFormat. Most paths then store inCallback in
 * CallBackWapJSCatch and open FastSMSActivity; others send SMS through AutoSms or through the
 * Utils SDK. Status polling runs on a Handler, and compensation is requested once per check
 * session, through the shared checkCount, isCheckingId and smsAutoCompensate fields.
 */
package com.torsaza.framework.os.android.net.recharge.sms;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.net.recharge.sms.FastSMSActivity;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.IFeedbackUI;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiExecuter;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.recharge.CallBackWapJSCatch;
import com.torsaza.framework.os.android.net.recharge.PayChannal;
import com.torsaza.framework.os.android.net.recharge.RechargeInfo;
import com.torsaza.framework.os.android.net.recharge.api.PayApiCallBack;
import com.torsaza.framework.os.android.net.recharge.sms.ctcc.CTCCOrder;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import com.unicom.dcLoader.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComAutoSms {
	/**
	 * Result codes used in two ways: CMCC_AUTO_SMS_OK is both the server status meaning success
	 * and the value reported to callbacks, while the *_CHARGE values are the type argument given
	 * to FastSMSActivity.start.
	 */
	public static final int	CMCC_AUTO_SMS_OK		= 200;
	public static final int	WILL_PAY_CHARGE			= 100;
	public static final int	CMCC_AUTO_SMS_OTHER		= 500;
	public static final int	NO_SMS_CHARGE			= 1001;
	/**
	 * Static counter shared by every checkTradeOrderStatus chain in the process; a call with
	 * isFirst true resets it to 1, so two chains running at once advance the same count.
	 */
	private static int		checkCount;
	public static final int	GQ_PAY_CHARGE			= 600;
	public static final int	YEF_PAY_CHARGE			= 700;
	public static final int	RDO_PAY_CHARGE			= 800;
	public static final int	KR_PAY_CHARGE			= 900;

	private Context			ctx;

	/**
	 * Holds the channel list from the last config reply; it is replaced only when the new list is
	 * non-empty, so an empty reply keeps the earlier list.
	 */
	private ArrayList<PayChannal>	serverSpChannelList	= new ArrayList<PayChannal>();
	/**
	 * Recomputed by getSpPayChannleId after every config fetch; AutoSMS switches on it to choose
	 * the payment path.
	 */
	private int					mPcid					= 9;	// 默认客户端支付方式
	/**
	 * True only while the 10-second window opened by startCheckTradeSmsId is running;
	 * checkSmsTradeId keeps re-polling only while it holds.
	 */
	private boolean				isCheckingId	= false;

	/**
	 * Guard that limits smsChargeAutoCompensateLosses to one request per check session;
	 * startCheckTradeSmsId clears it when a session starts.
	 */
	private boolean				smsAutoCompensate		= false;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so this object must
	 * be built on a thread that has one, such as the main thread.
	 */
	private Handler				handler					= new Handler();
	/**
	 * Static once-per-process flag for the SDK init in initWOShopParams; it is set before initSDK
	 * runs, so only the first caller's listener is handed to initSDK.
	 */
	public static boolean	INIT_OK					= false;
	// 联通沃阅读短信支付的下单地址（设置项，运行与测试指向本机）
	public static String	WO_READ_SMS_URL			= "http://203.0.113.10:9099/unipay/rest/unipay/prepaid/onlinesmspay/11/14011025";

	public ComAutoSms(Context context) {
		// This context is used for toasts, SMS sending, the SDK calls and every nbsApi request
		// made by the instance methods.
		ctx = context;
	}

	/**
	 * Fetches the server pay config asynchronously, refreshes serverSpChannelList and mPcid, then
	 * signals incallback with null. When the reply object is null nothing happens, so incallback
	 * is never called and AutoSMS dispatches nothing.
	 */
	private void getDefaultPayChannal(final INBSApiCallback incallback, WaitDialog dialog) {
		NBSApiCallback apiCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				if (obj != null) {
					Log.e("berlin", obj.toString());
					// The reply is cast to RechargeInfo, so any other result type throws here
					// inside the callback.
					ArrayList<PayChannal> channalList = ((RechargeInfo) obj).spChannalList;
					if (!ValueUtil.isListEmpty(channalList)) {
						serverSpChannelList.clear();
						serverSpChannelList.addAll(channalList);
					}
					// mPcid is recomputed even when the new list was empty, in which case the
					// previously stored server list is used.
					mPcid = getSpPayChannleId();
					if (incallback != null)
						incallback.onFinished(null);
				}
			}
		};
		ApplicationInfo.nbsApi.getDefaultPayConfig(ctx, apiCallback, dialog);
	}

	/**
	 * Server list order sets priority: for each server channel, in order, the client list is
	 * scanned for the same channalId, and the first accepted match wins. Example: with server [18,
	 * 16], client [16, 18] and selectRDOPay false, 18 is skipped and the result is 16; with
	 * selectRDOPay true the result is 18. When either list is empty or nothing matches, the result
	 * is 9.
	 */
	private int getSpPayChannleId() {
		ArrayList<PayChannal> clientPayChannels = AppManager.getInstance().getPayChannelList();
		int pcid = 9;
		boolean isFind = false;
		if (!ValueUtil.isListEmpty(serverSpChannelList) && !ValueUtil.isListEmpty(clientPayChannels)) {
			for (PayChannal spChannel : serverSpChannelList) {
				for (PayChannal clientChanel : clientPayChannels) {
					if (clientChanel.channalId == spChannel.channalId) {
						// 18 为 RDO 支付通道，需开启 selectRDOPay 才可用
						if (clientChanel.channalId == 18) {
							if (AppManager.selectRDOPay) {
								pcid = clientChanel.channalId;
							} else {
								// This break leaves only the inner loop; since isFind stays false,
								// the outer loop moves on to the next server channel.
								isFind = false;
								break;
							}
						} else {
							pcid = clientChanel.channalId;
						}
						isFind = true;
						break;
					}
				}
				if (isFind) {
					break;
				}
			}
		}
		return pcid;
	}

	/**
	 * Public entry point. Control runs config fetch, then this callback, then the chosen path,
	 * each step asynchronous. If mPcid is outside 9 and 15 to 19, the switch matches no case and
	 * inCallback is not called.
	 */
	public void AutoSMS(final long tid, final int rmb, INBSApiCallback inCallback, final WaitDialog wait) {
		getDefaultPayChannal(new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				// The mnc is read only after the config reply arrives, so it reflects the SIM
				// state at that moment.
				int mnc = SMSChargingActivity.getMNC(ctx);
				System.out.println("comauto====="+mnc+"---"+mPcid);
				// Example: mPcid 15 with mnc 10 goes to wiiPayRecharge, while mPcid 15 with mnc 9
				// goes to cmccSMSRecharge.
				switch (mPcid) {
				case 9:
					// 默认方式：按运营商选择短信充值
					switch (mnc) {
					case 9:
						cmccSMSRecharge(tid, rmb, inCallback, wait);
						break;
					case 10:
						cuccSMSRecharge(tid, rmb, inCallback, wait);
						break;
					case 11:
						ctccSMSRecharge(tid, rmb, inCallback, wait);
						break;
					default:
						if (inCallback != null)
							inCallback.onFinished(CMCC_AUTO_SMS_OTHER);
						break;
					}
					break;
				case 15:
					if (mnc != 9) {
						wiiPayRecharge(tid, rmb, inCallback, wait);
					} else {
						cmccSMSRecharge(tid, rmb, inCallback, wait);
					}
					break;
				case 16:
					gqPayPayRecharge(tid, rmb, inCallback, wait);
					break;
				case 17:
					yefPayRecharge(tid, rmb, inCallback, wait);
					break;
				case 18:
					rdoPayPayRecharge(tid, rmb, inCallback, wait);
					break;
				// Channel 19 splits by mnc: 9 uses yefPayRecharge, 10 and 11 use KrPayPayRecharge
				// with pcsid "lt" or "dx", and any other mnc reports NO_SMS_CHARGE.
				case 19:
					if (mnc == 9) {
						yefPayRecharge(tid, rmb, inCallback, wait);
					} else if (mnc == 10) {
						KrPayPayRecharge(tid, rmb, "lt", inCallback, wait);
					} else if (mnc == 11) {
						KrPayPayRecharge(tid, rmb, "dx", inCallback, wait);
					} else {
						if (inCallback != null)
							inCallback.onFinished(NO_SMS_CHARGE);
					}
					break;
				}
			}
		}, wait);
	}

	/** KR 支付 */
	private void KrPayPayRecharge(final long tid, final int rmb, final String pcsid, final INBSApiCallback inCallback, final WaitDialog wait) {
		// Fetches a channel 19 order carrying pcsid. On success it hides wait, resets
		// CallBackWapJSCatch so a previous purchase's callback cannot fire, registers inCallback,
		// and opens FastSMSActivity with KR_PAY_CHARGE. tid is narrowed to int, so only values
		// within int range pass through unchanged.
		onKrPayTorsaZaTid(tid, rmb, pcsid, new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				SMSFormat smsFormat = (SMSFormat) obj;
				if (wait != null) {
					wait.hide();
				}
				CallBackWapJSCatch.reset();
				CallBackWapJSCatch.setCallBack(null, inCallback);
				FastSMSActivity.start(ctx, KR_PAY_CHARGE, smsFormat, (int) tid, rmb);
			}

			@Override
			public void onFailed(NBSError err) {
				// onKrPayTorsaZaTid reports its own failures and only ever calls onFinished on
				// this callback, so this override simply keeps the base behaviour.
				super.onFailed(err);
			}
		}, wait);
	}

	/** WiiPay 支付 */
	private void wiiPayRecharge(final long tid, final int rmb, final INBSApiCallback inCallback, final WaitDialog wait) {
		// Same launch sequence as the KR path, but for the channel 15 order, passing
		// WILL_PAY_CHARGE to FastSMSActivity.
		onWiiPayTorsaZaTid(tid, rmb, new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				Log.e("berlin", "willpayRecharge" + obj.toString());
				SMSFormat smsFormat = (SMSFormat) obj;
				if (wait != null) {
					wait.hide();
				}
				CallBackWapJSCatch.reset();
				CallBackWapJSCatch.setCallBack(null, inCallback);
				FastSMSActivity.start(ctx, WILL_PAY_CHARGE, smsFormat, (int) tid, rmb);
			}
		}, wait);
	}

	/** WiiPay 支付，获取订单 */
	private void onWiiPayTorsaZaTid(long tid, int rmb, final INBSApiCallback rcallback, final WaitDialog wait) {
		// Parses the channel 15 reply from the first element of a JSONArray. "tid" is required,
		// "wiipayid" sets channelId, and "pmcd" is split into feeCode and toPhone only when
		// channelId is above zero; for example "A|B" gives feeCode A and toPhone B. Any exception,
		// including a pmcd with no '|', is caught: a toast is shown, wait is hidden and rcallback
		// is not called.
		NBSApiCallback apiCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				try {
					Log.e("berlin", "onWiiPayTorsaZaTid" + obj.toString());
					SMSFormat format = new SMSFormat();
					JSONObject json = ((JSONArray) obj).getJSONObject(0);
					format.kingOrderId = json.getString("tid");
					if (json.has("wiipayid")) {
						format.channelId = json.getInt("wiipayid");
					}
					if (json.has("pmcd")) {
						if (format.channelId > 0) {
							String content = json.getString("pmcd");
							// split takes a regex, so the pipe must be escaped to act as a literal
							// separator.
							String[] value1 = content.split("\\|");
							format.feeCode = value1[0];
							format.toPhone = value1[1];
						}
					}

					if (rcallback != null) {
						rcallback.onFinished(format);
					}
				} catch (Exception e) {
					String errMsg = "生成订单异常";
					ToastHelper.show(ctx, errMsg);
					if (wait != null) {
						wait.hide();
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (wait != null)
					wait.hide();
				showErr(ctx, e);
			}
		};
		String str_tid = Long.toString(tid);
		String str_rmb = Integer.toString(rmb);
		// A null dialog is passed, so hiding wait is left to the callbacks above.
		ApplicationInfo.nbsApi.getSMSTorsazaTid(ctx, 15, str_tid, str_rmb, apiCallback, null);
	}

	/**
	 * 查询订单状态，未完成时每2秒重新查询，最多5次
	 */
	public static void checkTradeOrderStatus(final Context context, final Handler handler, final String[] tid, final boolean isFirst, final INBSApiCallback callback,
			final IFeedbackUI imsgkey) {
		// Polls order status at most five times, about 2 seconds apart. Trace: the first call sets
		// the count to 1; a status of 0 or -1 with the count below 5 schedules another call, which
		// raises the count; at count 5 a pending status stops polling and reports
		// CMCC_AUTO_SMS_OK. Status 404 reports onFailed(null). Any other status ends the chain
		// without a callback.
		if (isFirst) {
			checkCount = 1;
		} else {
			checkCount++;
		}
		NBSApiCallback apiCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				// The result is assumed to be an Integer; any other type throws ClassCastException
				// here.
				int resultState = ((Integer) obj).intValue();
				if (resultState == CMCC_AUTO_SMS_OK) {
					if (callback != null)
						callback.onFinished(CMCC_AUTO_SMS_OK);
					checkCount = 0;
					Log.e("berlin", "查询订单结果：充值成功");
				} else if (resultState == 0 || resultState == -1) {
					Log.e("berlin", "查询订单结果：2秒后重新查询");
					if (checkCount < 5) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Re-entry passes isFirst false, so the shared counter is
								// incremented rather than reset.
								checkTradeOrderStatus(context, handler, tid, false, callback, imsgkey);
							}
						}, 2 * 1000);
					} else {
						checkCount = 0;
						if (callback != null)
							callback.onFinished(CMCC_AUTO_SMS_OK);
					}
				} else if (resultState == 404) {
					checkCount = 0;
					if (callback != null)
						callback.onFailed(null);
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (callback != null)
					callback.onFailed(null);
			}
		};
		// Joins the ids with commas, with no trailing comma: {"a","b"} becomes "a,b", and an empty
		// array becomes "".
		StringBuffer tidStr = new StringBuffer();
		for (int i = 0; i < tid.length; i++) {
			String s = tid[i];
			tidStr.append(s);
			if (i < tid.length - 1) {
				tidStr.append(",");
			}
		}
		ApplicationInfo.nbsApi.checkTradeOrderStatus(context, tidStr.toString(), apiCallback, null);
	}

	/**
	 * 查询订单状态，多个订单号以逗号连接
	 */
	public static void checkOneTradeOrderStatus(final Context context, final String[] tid, final INBSApiCallback callback, IFeedbackUI imsgkey) {
		// Runs a single status query with no retries and hands the raw server result, together
		// with imsgkey, straight to the caller's callback.
		StringBuffer tidStr = new StringBuffer();
		for (int i = 0; i < tid.length; i++) {
			String s = tid[i];
			tidStr.append(s);
			if (i < tid.length - 1) {
				tidStr.append(",");
			}
		}
		ApplicationInfo.nbsApi.checkTradeOrderStatus(context, tidStr.toString(), callback, imsgkey);
	}

	public void cmccSMSRecharge(final long tid, final int rmb, final INBSApiCallback inCallback, final WaitDialog wait) {
		// Fetches a channel 9 order. FastSMSActivity opens only when channelId is 1 and mnc is 9;
		// otherwise the parsed SMSFormat goes back through inCallback.onFinished and wait stays
		// visible for the caller to handle.
		onCmccTorsaZaTid(tid, rmb, new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				SMSFormat smsFormat = (SMSFormat) obj;
				int mnc = SMSChargingActivity.getMNC(ctx);
				if (smsFormat.channelId == 1 && mnc == 9) {
					if (wait != null) {
						wait.hide();
					}
					// 清空之前的回调
					CallBackWapJSCatch.reset();
					CallBackWapJSCatch.setCallBack(null, inCallback);
					FastSMSActivity.start(ctx, 9, smsFormat, (int) tid, rmb);
				} else {
					if (inCallback != null)
						inCallback.onFinished(smsFormat);
				}
			}
		}, wait);
	}

	/**
	 * Reads "cmcid" into channelId. For channel 1, "pmcd" is split into feeCode and toPhone; for
	 * channel 2 the whole pmcd string becomes feeCode; for any other positive id the fee fields
	 * are left unset.
	 */
	private void onCmccTorsaZaTid(long tid, int rmb, final INBSApiCallback rcallback, final WaitDialog wait) {
		NBSApiCallback apiCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				try {
					SMSFormat format = new SMSFormat();
					JSONObject json = ((JSONArray) obj).getJSONObject(0);
					format.kingOrderId = json.getString("tid");
					if (json.has("cmcid")) {
						format.channelId = json.getInt("cmcid");
					}
					if (json.has("pmcd")) {
						if (format.channelId > 0) {
							if (format.channelId == 1) {
								String content = json.getString("pmcd");
								String[] value1 = content.split("\\|");
								format.feeCode = value1[0];
								format.toPhone = value1[1];
							} else if (format.channelId == 2) {
								format.feeCode = json.getString("pmcd");
							}
						}
					}
					if (rcallback != null) {
						rcallback.onFinished(format);
					}
				} catch (Exception e) {
					String errMsg = "生成订单异常";
					ToastHelper.show(ctx, errMsg);
					if (wait != null) {
						wait.hide();
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (wait != null)
					wait.hide();
				showErr(ctx, e);
			}
		};
		String str_tid = Long.toString(tid);
		String str_rmb = Integer.toString(rmb);
		ApplicationInfo.nbsApi.getSMSTorsazaTid(ctx, 9, str_tid, str_rmb, apiCallback, null);
	}

	public void cmccDMSMS(final SMSFormat smsFormat, final INBSApiCallback inCallback, final WaitDialog wait) {
		// kingOrderId may hold several comma-joined ids, and each one becomes a separate message.
		final String[] kingTids = smsFormat.kingOrderId.split("\\,");
		NBSApiCallback apiCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				int resultState = ((Integer) obj).intValue();
				// A batch send counts as success for any positive result, while a single send
				// needs exactly 1.
				if (kingTids.length > 1) {
					if (resultState > 0) {
						if (inCallback != null) {
							inCallback.onFinished(obj);
						}
					} else {
						if (wait != null)
							wait.hide();
						ToastHelper.show(ctx, "充值失败");
						if (inCallback != null)
							inCallback.onFailed(null);
					}
				} else {
					if (resultState == 1) {
						// 成功返回1
						if (inCallback != null) {
							inCallback.onFinished(obj);
						}
					} else {
						if (wait != null)
							wait.hide();
						ToastHelper.show(ctx, "充值失败");
						if (inCallback != null)
							inCallback.onFailed(null);
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (wait != null)
					wait.hide();
				ToastHelper.show(ctx, "充值失败");
				if (inCallback != null)
					inCallback.onFailed(e);
			}
		};
		AutoSms autoSms = new AutoSms(ctx);
		// In the batch case, feeCode must hold the same number of comma-separated codes, which are
		// paired with the ids by position. Example: ids "t1,t2" and codes "c1,c2" give messages
		// "c1#t1" and "c2#t2". If the counts differ, the method returns before sending and no
		// callback runs.
		if (kingTids.length > 1) {
			String[] cucc_code = smsFormat.feeCode.split("\\,");
			if (cucc_code.length != kingTids.length) {
				return;
			}
			for (int i = 0; i < kingTids.length; i++) {
				// The ids are overwritten in place; the callback above reads only the array's
				// length, which does not change.
				kingTids[i] = cucc_code[i] + "#" + kingTids[i];
			}
			autoSms.autoSendArrySms(smsFormat.toPhone, kingTids, apiCallback);
		} else {
			// A single order is sent as "feeCode#kingOrderId" to toPhone.
			String toMsg = smsFormat.feeCode + "#" + smsFormat.kingOrderId;
			autoSms.autoSendSMS(smsFormat.toPhone, toMsg, apiCallback, 1);
		}
	}

	/**
	 * Unlike the other order fetches, this one gets a JSON string, parsed by CTCCOrder.formJson,
	 * and passes wait straight to the request. Code "0" builds the SMSFormat and opens
	 * FastSMSActivity with type 11. A non-zero code shows order.msg, and an unparsable or
	 * non-string reply shows a generic failure toast; none of the failure branches call
	 * inCallback.
	 */
	public void ctccSMSRecharge(final long tid, final int rmb, final INBSApiCallback inCallback, final WaitDialog wait) {
		PayApiCallBack apiCallback = new PayApiCallBack(ctx) {
			@Override
			public void onFinished(Object obj) {
				if (obj != null && obj instanceof String) {
					CTCCOrder order = CTCCOrder.formJson((String) obj);
					if (order != null && "0".equals(order.code)) {
						SMSFormat smsFormat = new SMSFormat();
						smsFormat.toPhone = order.sender_number;
						// The "#1" suffix is added to the server's message text before the SMS is
						// sent.
						smsFormat.toMsg = order.message_content + "#1";
						smsFormat.kingOrderId = order.kingreadTid;
						if (wait != null) {
							wait.hide();
						}
						CallBackWapJSCatch.reset();
						CallBackWapJSCatch.setCallBack(null, inCallback);
						FastSMSActivity.start(ctx, 11, smsFormat, (int) tid, rmb);
					} else if (order != null) {
						if (wait != null) {
							wait.hide();
						}
						ToastHelper.show(ctx, order.msg);
					} else {
						if (wait != null) {
							wait.hide();
						}
						ToastHelper.show(ctx, "获取订单失败");
					}
				} else {
					if (wait != null) {
						wait.hide();
					}
					ToastHelper.show(ctx, "获取订单失败");
				}
			}
		};
		String str_tid = Long.toString(tid);
		String str_rmb = Integer.toString(rmb);
		ApplicationInfo.nbsApi.getSMSTorsazaTid(ctx, 11, str_tid, str_rmb, apiCallback, wait);
	}

	public void ctccAutoSMS(final SMSFormat smsFormat, final INBSApiCallback inCallback, final WaitDialog wait) {
		// Sends toMsg unchanged to toPhone; only a result of exactly 1 counts as success.
		NBSApiCallback apiCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				int resultState = ((Integer) obj).intValue();
				if (resultState == 1) {
					if (inCallback != null) {
						inCallback.onFinished(obj);
					}
				} else {
					if (wait != null)
						wait.hide();
					ToastHelper.show(ctx, "充值失败");
					if (inCallback != null)
						inCallback.onFailed(null);
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (wait != null)
					wait.hide();
				ToastHelper.show(ctx, "充值失败");
				if (inCallback != null)
					inCallback.onFailed(e);
			}
		};
		AutoSms autoSms = new AutoSms(ctx);
		autoSms.autoSendSMS(smsFormat.toPhone, smsFormat.toMsg, apiCallback, 1);
	}

	public void cuccSMSRecharge(final long tid, final int rmb, final INBSApiCallback inCallback, final WaitDialog wait) {
		// Fetches a channel 10 order. With mnc 10, channelId 2 takes the SDK path in cuccWOShopSMS
		// and channelId 3 opens FastSMSActivity with type 10; every other combination returns the
		// SMSFormat through inCallback.onFinished.
		onCuccTorsaZaTid(tid, rmb, new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				SMSFormat smsFormat = (SMSFormat) obj;
				int mnc = SMSChargingActivity.getMNC(ctx);
				if (smsFormat.channelId == 2 && mnc == 10) {
					cuccWOShopSMS(tid, rmb, smsFormat, inCallback, wait);
				} else if (smsFormat.channelId == 3 && mnc == 10) {
					if (wait != null) {
						wait.hide();
					}
					// 清空之前的回调
					CallBackWapJSCatch.reset();
					CallBackWapJSCatch.setCallBack(null, inCallback);
					FastSMSActivity.start(ctx, 10, smsFormat, (int) tid, rmb);
				} else {
					if (inCallback != null)
						inCallback.onFinished(smsFormat);
				}
			}
		}, wait);
	}

	/**
	 * "uid" is optional. For channel 2, pmcd must have at least two '|' fields (feeCode and
	 * feeName); channels 1 and 3 also need a third, codeName. A missing field throws and is
	 * handled by the catch below.
	 */
	private void onCuccTorsaZaTid(long tid, int rmb, final INBSApiCallback rcallback, final WaitDialog wait) {
		NBSApiCallback apiCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				try {
					SMSFormat format = new SMSFormat();
					JSONObject json = ((JSONArray) obj).getJSONObject(0);
					if (json.has("uid")) {
						format.user_id = json.getString("uid");
					}
					format.kingOrderId = json.getString("tid");
					if (json.has("cucid")) {
						format.channelId = json.getInt("cucid");
					}
					if (json.has("pmcd")) {
						if (format.channelId > 0) {
							if (format.channelId == 2) {
								String content = json.getString("pmcd");
								String[] value1 = content.split("\\|");
								format.feeCode = value1[0];
								format.feeName = value1[1];
							} else if (format.channelId == 1) {
								String content = json.getString("pmcd");
								String[] value1 = content.split("\\|");
								format.feeCode = value1[0];
								format.feeName = value1[1];
								format.codeName = value1[2];
							} else if (format.channelId == 3) {
								String content = json.getString("pmcd");
								String[] value1 = content.split("\\|");
								format.feeCode = value1[0];
								format.feeName = value1[1];
								format.codeName = value1[2];
							}
						}
					}
					if (rcallback != null) {
						rcallback.onFinished(format);
					}
				} catch (Exception e) {
					String errMsg = "生成订单异常";
					ToastHelper.show(ctx, errMsg);
					if (wait != null) {
						wait.hide();
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (wait != null)
					wait.hide();
				showErr(ctx, e);
			}
		};
		String str_tid = Long.toString(tid);
		String str_rmb = Integer.toString(rmb);
		ApplicationInfo.nbsApi.getSMSTorsazaTid(ctx, 10, str_tid, str_rmb, apiCallback, null);
	}

	public void cuccWOShopSMS(long tid, int rmb, final SMSFormat smsFormat, final INBSApiCallback inCallback, final WaitDialog wait) {
		// The listener hides wait and shows the raw flag, code and info in a long toast. Flag 1
		// then shows a success toast, while 2, 3 and any other flag show the same failure toast.
		onWoPay(tid, rmb, smsFormat, new Utils.UnipayPayResultListener() {
					@Override
					public void PayResult(String consumeCode, int flag, String PayInfo) {
						if (wait != null) {
							wait.hide();
						}
						Toast.makeText(ctx, "flag=" + flag + ";code=" + consumeCode + ";error=" + PayInfo, Toast.LENGTH_LONG).show();
						switch (flag) {
						case 1:
							ToastHelper.show(ctx, "充值成功");
							break;
						case 2:
							if (wait != null)
								wait.hide();
							ToastHelper.show(ctx, "充值失败");
							break;
						case 3:
							if (wait != null)
								wait.hide();
							ToastHelper.show(ctx, "充值失败");
							break;
						default:
							if (wait != null)
								wait.hide();
							ToastHelper.show(ctx, "充值失败");
							break;
						}

					}

					@Override
					public void FlowPackageResult(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4) {
					}
				});
	}

	private void onWoPay(long tid, int rmb, SMSFormat smsFormat, final Utils.UnipayPayResultListener inCallback) {
		// The SDK must be initialised before pay is called; initWOShopParams does this once per
		// process.
		initWOShopParams(inCallback);
		String cucc_code = smsFormat.feeCode;
		Utils.MonthType type = Utils.MonthType.Other;
		String user_id = smsFormat.user_id;
		// The same 24-character padding is used for cpOrderId in cuccWOReadSMSContent.
		String kingOid = getcuccWOShopOrderId(smsFormat.kingOrderId); // 补足24位的订单号
		Utils.getInstances().pay(ctx, cucc_code, type, user_id, kingOid, inCallback);
	}

	/**
	 * Left-pads with '0' to 24 characters, so "12345" becomes nineteen zeros followed by "12345".
	 * Longer or equal-length ids are returned unchanged, not truncated, and an id that
	 * StringUtil.isEmpty reports empty yields null.
	 */
	private String getcuccWOShopOrderId(String order) {
		if (StringUtil.isEmpty(order)) {
			return null;
		}
		int length = order.length();
		if (length < 24) {
			int trans = 24 - length;
			StringBuffer id = new StringBuffer();
			for (int i = 0; i < trans; i++) {
				id.append('0');
			}
			id.append(order);
			return id.toString();
		}
		return order;
	}

	private void initWOShopParams(Utils.UnipayPayResultListener outCallback) {
		// The flag makes later calls return at once, so later listeners never reach initSDK.
		if (INIT_OK)
			return;
		INIT_OK = true;
		Utils.getInstances().initSDK(ctx, 0, outCallback);
	}

	public void cuccWOReadSMS(final SMSFormat mms, final INBSApiCallback inCallback, final WaitDialog wait) {
		// This is the first of three steps: sign, fetch the SMS text, then send it. The signing
		// input is the business code followed by feeCode; for feeCode "X" the signed string is
		// "14011025X".
		final String businessCode = "14011025"; // 沃阅读的业务码
		String cucc_code = mms.feeCode;
		final String singnParamsData = businessCode + cucc_code;
		NBSApiCallback apiCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				try {
					JSONArray result = (JSONArray) obj;
					// A null or empty result array does nothing: no toast, no callback, and wait
					// stays shown.
					if (result != null && result.length() > 0) {
						JSONObject json = result.getJSONObject(0);
						// "tcttr" carries the signature that is later sent as the sign parameter;
						// a missing key throws and goes to the catch below.
						String tcttr = json.getString("tcttr");
						// Without "dtm" the timestamp stays 0, so getTimeStamp formats the epoch
						// in the device time zone.
						long timestamp = 0;
						if (json.has("dtm")) {
							String dtm = json.getString("dtm");
							timestamp = StringUtil.calculateTime(dtm);
						}
						String timeStamp = getTimeStamp(timestamp);
						cuccWOReadSMSContent(mms, wait, tcttr, timeStamp, inCallback);
					}
				} catch (Exception e) {
					ToastHelper.show(ctx, "获取开卷时间戳失败");
					if (wait != null)
						wait.hide();
					if (inCallback != null)
						inCallback.onFailed(null);
				}
			}
		};
		ApplicationInfo.nbsApi.Sign(ctx, false, singnParamsData, "cucc2", "md5", false, apiCallback, null);
	}

	/**
	 * Formats epoch milliseconds as a 14-digit yyyyMMddHHmmss string using the default time zone.
	 */
	private String getTimeStamp(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date d = new Date(timestamp);
		return formatter.format(d);
	}

	private void cuccWOReadSMSContent(final SMSFormat mms, final WaitDialog wait, String tcttr, String timeStamp, final INBSApiCallback inCallback) {
		// Only OnParse does anything; the other four overrides are empty, so results delivered
		// through them change neither wait nor inCallback.
		INBSApiCallback binaryCallback = new INBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
			}

			@Override
			public void onBinaryStream(Object obj) {
			}

			@Override
			public void onFailed(NBSError e) {
			}

			@Override
			public void onCancel(int uuid) {
			}

			@Override
			public void OnParse(Object obj) {
				if (obj != null) {
					String result = (String) obj;
					try {
						JSONObject json = new JSONObject(result);
						// The code defaults to "-1" when the key is absent, which sends the flow
						// to the failure branch.
						String code = "-1";
						String message = null;
						if (json.has("code")) {
							code = json.getString("code");
						}
						if (json.has("innercode")) {
							// innercode is read but its value is not kept.
							json.getString("innercode");
						}
						if (json.has("message")) {
							message = json.getString("message");
						}
						// Both the "0000" code and a non-null message are required, and that
						// message becomes the SMS body sent in step three.
						if ("0000".equals(code) && message != null) {
							cuccWOReadSMSPay(mms, message, wait, inCallback);
						} else {
							ToastHelper.show(ctx, "获取联通订单失败，充值失败 code=" + code);
							if (wait != null) {
								wait.hide();
							}
							if (inCallback != null)
								inCallback.onFailed(null);
						}
					} catch (JSONException e) {
						// A malformed JSON reply is only printed, leaving wait shown and
						// inCallback uncalled.
						e.printStackTrace();
					}

				} else {
					ToastHelper.show(ctx, "获取联通订单失败，充值失败");
					if (wait != null) {
						wait.hide();
					}
					if (inCallback != null)
						inCallback.onFailed(null);
				}
			}
		};
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("channelid", "12345678");
		requestParams.put("consumeCode", mms.feeCode);
		requestParams.put("productid", mms.codeName);
		requestParams.put("cpOrderId", getcuccWOShopOrderId(mms.kingOrderId));
		requestParams.put("appId", "0001");
		requestParams.put("myId", "0001");
		requestParams.put("imsi", SMSChargingActivity.getSubscriberId(ctx));
		requestParams.put("timestamp", timeStamp);
		requestParams.put("sign", tcttr);
		NBSApiExecuter nbsApi = new NBSApiExecuter(ctx);
		nbsApi.excuteURL(WO_READ_SMS_URL, requestParams, null, binaryCallback, null);
	}

	private void cuccWOReadSMSPay(final SMSFormat smsFormat, String message, final WaitDialog wait, final INBSApiCallback inCallback) {
		// Final step: sends the server-provided text to a fixed short number, and only a result of
		// exactly 1 counts as success.
		NBSApiCallback apiCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				int resultState = ((Integer) obj).intValue();
				if (resultState == 1) {
					// 成功返回1
					if (inCallback != null) {
						inCallback.onFinished(obj);
					}
				} else {
					if (wait != null)
						wait.hide();
					ToastHelper.show(ctx, "充值失败");
					if (inCallback != null)
						inCallback.onFailed(null);
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (wait != null)
					wait.hide();
				ToastHelper.show(ctx, "充值失败");
				if (inCallback != null)
					inCallback.onFailed(null);
			}
		};
		AutoSms autoSms = new AutoSms(ctx);
		autoSms.autoSendSMS("10656666", message, apiCallback, 1);
	}

	/** 开始查询短信充值订单 */
	public void startCheckTradeSmsId(final Context ctx, final WaitDialog wait, final String[] kingreadTid, Handler handler, final INBSApiCallback callback) {
		// With no handler nothing is scheduled and no callback runs. Otherwise this opens a
		// 10-second check session: the first query runs at once, and at the 10-second mark the
		// window closes and one compensation request is sent unless one was already made.
		if (handler == null) {
			return;
		}
		isCheckingId = true;
		smsAutoCompensate = false;
		checkSmsTradeId(ctx, wait, kingreadTid, handler, callback);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isCheckingId = false;
				if (!smsAutoCompensate) {
					smsChargeAutoCompensateLosses(ctx, wait, kingreadTid, callback);
				}
			}
		}, 10 * 1000);
	}

	private void checkSmsTradeId(final Context ctx, final WaitDialog wait, final String[] kingreadTid, final Handler handler, final INBSApiCallback callback) {
		// Status 200 reports success and stops polling. Status 0 or -1 re-polls every 2 seconds
		// while the window is open, or asks for compensation once it has closed; status 404 or a
		// request failure also asks for compensation. Other statuses stop without action.
		checkOneTradeOrderStatus(ctx, kingreadTid, new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				int resultState = ((Integer) obj).intValue();
				if (resultState == CMCC_AUTO_SMS_OK) {
					if (callback != null)
						callback.onFinished(obj);
					Log.e("berlin", "订单查询结果：短信充值成功");
					ToastHelper.show(ctx, "充值成功");
				} else if (resultState == 0 || resultState == -1) {
					Log.e("berlin", "订单查询结果：短信充值成功");
					Log.e("berlin", "订单查询结果：2秒后继续查询");
					if (isCheckingId) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								checkSmsTradeId(ctx, wait, kingreadTid, handler, callback);
							}
						}, 2 * 1000);
					} else {
						smsChargeAutoCompensateLosses(ctx, wait, kingreadTid, callback);
					}
				} else if (resultState == 404) {
					smsChargeAutoCompensateLosses(ctx, wait, kingreadTid, callback);
				}
			}

			@Override
			public void onFailed(NBSError e) {
				smsChargeAutoCompensateLosses(ctx, wait, kingreadTid, callback);
			}
		}, null);
	}

	private void smsChargeAutoCompensateLosses(final Context ctx, final WaitDialog wait, final String[] kingreadTid, final INBSApiCallback callback) {
		// Checking and then setting the flag keeps the timer and the polling chain from both
		// sending a request in one session.
		if (smsAutoCompensate)
			return;
		smsAutoCompensate = true;
		StringBuffer tidStr = new StringBuffer();
		for (int i = 0; i < kingreadTid.length; i++) {
			String s = kingreadTid[i];
			tidStr.append(s);
			if (i < kingreadTid.length - 1) {
				tidStr.append(",");
			}
		}
		NBSApiCallback apiCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				// On success the caller gets onFinished(null) rather than the status code, which
				// tells this path apart from a direct 200.
				if (callback != null) {
					callback.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError e) {
				ToastHelper.show(ctx, "补送积分失败");
				if (wait != null) {
					wait.hide();
				}
				if (callback != null) {
					callback.onFailed(e);
				}
			}
		};
		ApplicationInfo.nbsApi.smsChargeAutoCompensateLosses(ctx, tidStr.toString(), apiCallback, null);
	}

	/** 优易付支付 */
	protected void yefPayRecharge(final long l, final int rmb, final INBSApiCallback inCallback, final WaitDialog wait) {
		// Fetches a channel 17 order and launches FastSMSActivity with YEF_PAY_CHARGE, using the
		// same reset-then-register sequence as the other launch paths.
		onYefPayTorsaZaTid(l, rmb, new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				Log.e("robin", "yefPayRecharge" + obj.toString());
				SMSFormat smsFormat = (SMSFormat) obj;
				System.out.println("yefPayRecharge..."+obj.toString());
				if (wait != null) {
					wait.hide();
				}
				CallBackWapJSCatch.reset();
				CallBackWapJSCatch.setCallBack(null, inCallback);
				FastSMSActivity.start(ctx, YEF_PAY_CHARGE, smsFormat, (int) l, rmb);
			}

			@Override
			public void onFailed(NBSError err) {
				super.onFailed(err);
			}
		}, wait);
		// This print runs right after the request is issued, before the order reply arrives.
		System.out.println("获取优易付订单...");
	}

	/** GQ 支付 */
	protected void gqPayPayRecharge(final long l, final int rmb, final INBSApiCallback inCallback, final WaitDialog wait) {
		// Fetches a channel 16 order and launches FastSMSActivity with GQ_PAY_CHARGE.
		onGQPayTorsaZaTid(l, rmb, new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				Log.e("robin", "gqPayRecharge" + obj.toString());
				SMSFormat smsFormat = (SMSFormat) obj;
				if (wait != null) {
					wait.hide();
				}
				CallBackWapJSCatch.reset();
				CallBackWapJSCatch.setCallBack(null, inCallback);
				FastSMSActivity.start(ctx, GQ_PAY_CHARGE, smsFormat, (int) l, rmb);
			}

			@Override
			public void onFailed(NBSError err) {
				super.onFailed(err);
			}
		}, wait);
	}

	/** RDO 支付 */
	protected void rdoPayPayRecharge(final long l, final int rmb, final INBSApiCallback inCallback, final WaitDialog wait) {
		// Fetches a channel 18 order and launches FastSMSActivity with RDO_PAY_CHARGE.
		onRDOPayTorsaZaTid(l, rmb, new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				SMSFormat smsFormat = (SMSFormat) obj;
				if (wait != null) {
					wait.hide();
				}
				CallBackWapJSCatch.reset();
				CallBackWapJSCatch.setCallBack(null, inCallback);
				FastSMSActivity.start(ctx, RDO_PAY_CHARGE, smsFormat, (int) l, rmb);
			}

			@Override
			public void onFailed(NBSError err) {
				super.onFailed(err);
			}
		}, wait);
	}

	/** RDO 支付，获取订单 */
	private void onRDOPayTorsaZaTid(long tid, int rmb, final NBSApiCallback rcallback, final WaitDialog wait) {
		// Only "tid" is read, and channelId is fixed at 18; no fee code or target number is parsed
		// for this channel.
		NBSApiCallback apiCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				try {
					SMSFormat format = new SMSFormat();
					JSONObject json = ((JSONArray) obj).getJSONObject(0);
					format.kingOrderId = json.getString("tid");
					format.channelId = 18;
					if (rcallback != null) {
						rcallback.onFinished(format);
					}
				} catch (Exception e) {
					String errMsg = "生成订单异常";
					ToastHelper.show(ctx, errMsg);
					if (wait != null) {
						wait.hide();
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (wait != null)
					wait.hide();
				showErr(ctx, e);
			}
		};
		String str_tid = Long.toString(tid);
		String str_rmb = Integer.toString(rmb);
		ApplicationInfo.nbsApi.getSMSTorsazaTid(ctx, 18, str_tid, str_rmb, apiCallback, null);
	}

	/** KR 支付，获取订单 */
	private void onKrPayTorsaZaTid(long tid, int rmb, final String pcsid, final NBSApiCallback rcallback, final WaitDialog wait) {
		// "tid" and "PayId" are both required, channelId is fixed at 19, and the pcsid passed in
		// ("lt" or "dx" from AutoSMS) is stored and also sent with the request through the
		// overload that takes it.
		NBSApiCallback apiCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				try {
					SMSFormat format = new SMSFormat();
					JSONObject json = ((JSONArray) obj).getJSONObject(0);
					format.kingOrderId = json.getString("tid");
					format.channelId = 19;
					format.payId = json.getString("PayId");
					format.pcsid = pcsid;
					if (rcallback != null) {
						rcallback.onFinished(format);
					}
				} catch (Exception e) {
					String errMsg = "生成订单异常";
					ToastHelper.show(ctx, errMsg);
					if (wait != null) {
						wait.hide();
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (wait != null)
					wait.hide();
				showErr(ctx, e);
			}
		};
		String str_tid = Long.toString(tid);
		String str_rmb = Integer.toString(rmb);
		ApplicationInfo.nbsApi.getSMSTorsazaTid(ctx, 19, str_tid, str_rmb, pcsid, apiCallback, null);
	}

	/** 优易付支付，获取订单 */
	private void onYefPayTorsaZaTid(long tid, int rmb, final NBSApiCallback rcallback, final WaitDialog wait) {
		// Parses the channel 17 reply the same way as the channel 15 one, but reads channelId from
		// "yefpayid".
		NBSApiCallback apiCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				try {
					Log.e("robin", "优易付支付" + obj.toString());
					SMSFormat format = new SMSFormat();
					JSONObject json = ((JSONArray) obj).getJSONObject(0);
					format.kingOrderId = json.getString("tid");
					if (json.has("yefpayid")) {
						format.channelId = json.getInt("yefpayid");
					}
					if (json.has("pmcd")) {
						if (format.channelId > 0) {
							String content = json.getString("pmcd");
							String[] value1 = content.split("\\|");
							format.feeCode = value1[0];
							format.toPhone = value1[1];
						}
					}

					if (rcallback != null) {
						rcallback.onFinished(format);
					}
				} catch (Exception e) {
					String errMsg = "生成订单异常";
					ToastHelper.show(ctx, errMsg);
					if (wait != null) {
						wait.hide();
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (wait != null)
					wait.hide();
				showErr(ctx, e);
			}
		};
		String str_tid = Long.toString(tid);
		String str_rmb = Integer.toString(rmb);
		ApplicationInfo.nbsApi.getSMSTorsazaTid(ctx, 17, str_tid, str_rmb, apiCallback, null);
	}

	/** GQ 支付，获取订单 */
	private void onGQPayTorsaZaTid(long tid, int rmb, final NBSApiCallback rcallback, final WaitDialog wait) {
		// Parses the channel 16 reply the same way, reading channelId from "gqpayid"; the log tag
		// text is the same as in the channel 17 parser.
		NBSApiCallback apiCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				try {
					Log.e("robin", "优易付支付" + obj.toString());
					SMSFormat format = new SMSFormat();
					JSONObject json = ((JSONArray) obj).getJSONObject(0);
					format.kingOrderId = json.getString("tid");
					if (json.has("gqpayid")) {
						format.channelId = json.getInt("gqpayid");
					}
					if (json.has("pmcd")) {
						if (format.channelId > 0) {
							String content = json.getString("pmcd");
							String[] value1 = content.split("\\|");
							format.feeCode = value1[0];
							format.toPhone = value1[1];
						}
					}

					if (rcallback != null) {
						rcallback.onFinished(format);
					}
				} catch (Exception e) {
					String errMsg = "生成订单异常";
					ToastHelper.show(ctx, errMsg);
					if (wait != null) {
						wait.hide();
					}
				}
			}

			@Override
			public void onFailed(NBSError e) {
				if (wait != null)
					wait.hide();
				showErr(ctx, e);
			}
		};
		String str_tid = Long.toString(tid);
		String str_rmb = Integer.toString(rmb);
		ApplicationInfo.nbsApi.getSMSTorsazaTid(ctx, 16, str_tid, str_rmb, apiCallback, null);
	}
}
