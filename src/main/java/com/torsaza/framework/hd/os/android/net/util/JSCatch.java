package com.torsaza.framework.hd.os.android.net.util;

import android.content.Context;

import com.torsaza.framework.hd.os.android.model.entity.ReadPosition;
import com.torsaza.framework.hd.os.android.model.entity.SubmitRequest;
import com.torsaza.framework.hd.os.android.net.recharge.RechargeOrder;
import com.torsaza.framework.hd.os.android.net.request.VipChargeSubmitter;
import com.torsaza.framework.hd.os.android.util.StringUtil;

public class JSCatch {

	private static long clickTime;

	/**
	 * Debounce shared by every instance and every guarded method. A call within 1500 ms of the
	 * last accepted call is dropped and does not restart the window. Because clickTime starts at
	 * 0, the first call always passes.
	 */
	public static boolean isJustClick() {
		long delayTime = 1500;

		long curClickTime = System.currentTimeMillis();
		if ((curClickTime - clickTime) < delayTime) {
			return true;
		}

		// Only accepted calls move the window, so rapid repeated taps cannot keep an action
		// blocked forever.
		clickTime = curClickTime;
		return false;
	}

	private com.torsaza.framework.hd.os.android.ui.page.PageCallback page;

	private AccountManager manager = null;

	private VipChargeSubmitter chargevip = null;

	public JSCatch(Context context) {
		manager = new AccountManager(context);
		chargevip = new VipChargeSubmitter(context);
	}

	public final void BacthChapterDownload(String chapterids, String source) {
		if (isJustClick()) {
			return;
		}
		manager.downloadBatch(chapterids);
	}

	/**
	 * Throttled like the others; only source is forwarded, chapterids is not used.
	 */
	public final void BacthChapterFree(String chapterids, String source) {
		if (isJustClick()) {
			return;
		}
		manager.freeBatch(source);
	}

	public final void ChangePassword() {
		manager.changePassword();
	}

	public final void ChangedUserProfile() {
		manager.changedUserProfile();
	}

	public final void Close() {
		if (isJustClick()) {
			return;
		}
		manager.close();
	}

	public final void CloseBind(String data) {
		if (isJustClick()) {
			return;
		}
		RechargeOrder order = RechargeOrder.ofBind(data);
		manager.closeBind(order);
	}

	public final void CollectBook(String bookid, String source) {
		if (isJustClick()) {
			return;
		}
		manager.collectBook(source);
	}

	public final void FastSubmitPomotion(int bookCnt, int yuanCnt,
			String mobileId) {

		if (isJustClick()) {
			return;
		}
		manager.fastSubmitPromotion(bookCnt, yuanCnt, mobileId);

	}

	public final void FocusWeiXin() {
		if (isJustClick()) {
			return;
		}
		manager.focusWeiXin();
	}

	public final void ImmediatelyRead(String bookid, String begin,
			String source, String online) {
		if (isJustClick()) {
			return;
		}
		manager.immediatelyRead(bookid, begin, source, online);
	}

	public final void InputMoney() {
		if (isJustClick()) {
			return;
		}
		manager.inputMoney();
	}

	public final void OnSignPageShare(String source) {
		if (isJustClick()) {
			return;
		}
		manager.onSignPageShare(source);
	}

	public void OpenUrl(String url) {

	}

	public final void OnlineRead(String bookid, String source) {
		if (isJustClick()) {
			return;
		}
		manager.onlineRead(source);
	}

	public final void OpenNet() {
		manager.openNet();
	}

	public final void Pay(String data) {
		if (isJustClick()) {
			return;
		}
		RechargeOrder order = RechargeOrder.ofPay(data);
		manager.pay(order);
	}

	public final void PayClose() {
		if (isJustClick()) {
			return;
		}
		manager.payClose();
	}

	/**
	 * Not throttled, so every non-empty result is passed on; null or empty data is ignored.
	 */
	public final void PayResult(String data) {
		if (StringUtil.isEmpty(data)) {
			return;
		}
		manager.payResult(data);
	}

	public final void PerfectComment(String addr) {
		if (isJustClick()) {
			return;
		}
		manager.perfectComment(addr);
	}

	/**
	 * Empty money or discount is ignored. Non-numeric text throws NumberFormatException.
	 */
	public final void SMSPay(String money, String discount) {
		if (StringUtil.isEmpty(money) || StringUtil.isEmpty(discount)) {
			return;
		}

		int price = Integer.parseInt(money);
		// Points are price divided by discount, truncated: "10" and "0.8" give 12.5, so 12. A zero
		// discount divides a float by zero; the int cast then gives Integer.MAX_VALUE, or 0 when
		// price is also 0.
		int pionts = (int) (price / Float.parseFloat(discount));

		manager.submitSmsPay(pionts, price, null, null, null);
	}

	public void successRun(int type) {
	}

	public final void Share(String data) {
		if (isJustClick()) {
			return;
		}
		manager.share(data);
	}

	public final void ShowDlg(String title, String msg) {
		if (isJustClick()) {
			return;
		}
		manager.showDialog(title, msg);
	}

	public final void ShowMessage(String msg) {
		manager.showMessage(msg);
	}

	public final void SignInNotify() {
		manager.signInNotify();
	}

	public final void SubmitPomotion(int bookCnt, int yuanCnt, String code) {

		if (isJustClick()) {
			return;
		}

		// Only the part before the first '#' is sent when '#' is past index 0: "ABC#123" sends
		// "ABC".
		if (!StringUtil.isEmpty(code)) {
			int pos = code.indexOf('#');
			if (pos > 0) {
				String other = code.substring(0, pos);
				SubmitRequest requst = new SubmitRequest();
				requst.bookCount = Integer.toString(bookCnt);
				requst.yuanCount = Integer.toString(yuanCnt);
				requst.promotionCode = other;
				chargevip.submit(requst, null);
				return;
			}
		}

		// Without a usable '#', the code is sent unchanged, including null or empty.
		SubmitRequest requst = new SubmitRequest();
		requst.bookCount = Integer.toString(bookCnt);
		requst.yuanCount = Integer.toString(yuanCnt);
		requst.promotionCode = code;
		chargevip.submit(requst, null);

	}

	public final void SubmitTrade() {
		if (isJustClick()) {
			return;
		}
		manager.submitTrade();
	}

	public final void UserLogin() {
		manager.userLogin();
	}

	public final void UserLoginOut() {
		manager.userLoginOut();
	}

	public final void UserSign() {
		if (isJustClick()) {
			return;
		}
		manager.userSign();
	}

	public final void VolumeRead(String volumeid, String source) {
		if (isJustClick()) {
			return;
		}
		manager.volumeRead(source);
	}

	public final void WholeRead(String bookid, String source) {
		if (isJustClick()) {
			return;
		}
		manager.wholeRead(source);
	}

	public final void YQFriend() {
		if (isJustClick()) {
			return;
		}
		manager.yqFriend();
	}

	/**
	 * Prefers the live account token and falls back to the token stored with the user's read
	 * position. May return null when neither exists.
	 */
	public final String getTK() {
		String token = null;
		if (com.torsaza.framework.hd.os.android.model.ApplicationInfo.account != null) {
			token = com.torsaza.framework.hd.os.android.model.ApplicationInfo.account
					.getToken();
		}
		if (StringUtil.isEmpty(token)) {
			if (com.torsaza.framework.hd.os.android.ui.main.common.AppConfig.getUser() != null) {
				ReadPosition pos = com.torsaza.framework.hd.os.android.ui.main.common.AppConfig
						.getUser().getReadPosition();
				if (pos != null) {
					token = pos.token;
				}
			}
		}
		return token;
	}

	/**
	 * Does nothing until setIHomeScreenPage has supplied a page.
	 */
	public final void onFocus() {
		if (page != null) {
			page.refresh();
		}
	}

	public final void setIHomeScreenPage(
			com.torsaza.framework.hd.os.android.ui.page.PageCallback page) {
		this.page = page;
	}

	public final void setWapListener(WapListener listener) {
		manager.setWapListener(listener);
	}

	public final void signInSMSPay(String money, String discount, String data,
			String procotol, String mobile) {
		if (StringUtil.isEmpty(money) || StringUtil.isEmpty(discount)) {
			return;
		}

		// Same rule as SMSPay: "10" and "0.8" give 12 points.
		int price = Integer.parseInt(money);
		int pionts = (int) (price / Float.parseFloat(discount));

		manager.submitSmsPay(pionts, price, data, procotol, mobile);
	}

}
