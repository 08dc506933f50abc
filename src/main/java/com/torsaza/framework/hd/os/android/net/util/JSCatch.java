/*
 * Bridges calls from a web page's script to a ChargeCenter. Each @JavascriptInterface method
 * forwards its arguments to the manager built in the constructor, in some cases after parsing or
 * trimming them. Most handlers first call isJustClick, a throttle shared by every instance through
 * one static timestamp. Setters attach a WapListener to the manager and store a home page whose
 * onFocus is passed on. getTK supplies the page with a login token.
 */
package com.torsaza.framework.hd.os.android.net.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.torsaza.framework.model.file.format.online.IOnlineViewerCallback;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.net.recharge.PayInfo;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.os.android.net.util.WapListener;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.page.IHomeScreenPage;
import com.torsaza.framework.os.android.util.StringUtil;

public class JSCatch {

	/**
	 * Time in milliseconds of the last call that isJustClick let through. It starts at 0, so the
	 * first call after class load is always accepted.
	 */
	private static long clickTime;

	/**
	 * Returns true when less than 1500 ms have passed since the last accepted call, and leaves the
	 * timestamp alone, so rapid repeats cannot stretch the window. Example: a call accepted at
	 * 10000 ms, a call at 11200 is rejected (1200 < 1500), and a call at 11600 is accepted and
	 * becomes the new reference.
	 */
	public static boolean isJustClick() {
		long delayTime = 1500;

		long curClickTime = System.currentTimeMillis();
		if ((curClickTime - clickTime) < delayTime) {
			return true;
		}

		clickTime = curClickTime;
		return false;
	}

	private IHomeScreenPage page;

	private ChargeCenter manager = null;

	private IOnlineViewerCallback titleChangetCallback;

	/**
	 * The manager is created once here, and every bridge method and setWapListener use it.
	 */
	public JSCatch(Context context) {
		manager = new ChargeCenter(context);
	}

	public final void setTitleChangetCallback(IOnlineViewerCallback callback) {
		titleChangetCallback = callback;
	}

	@JavascriptInterface
	public final void BacthChapterDownload(String chapterids, String source) {
		if (isJustClick()) {
			return;
		}
		manager.BatchChapterDownload(chapterids);
	}

	@JavascriptInterface
	public final void BacthChapterFree(String chapterids, String source) {
		if (isJustClick()) {
			return;
		}
		manager.BacthChapterFree(source);
	}

	/**
	 * Not guarded by isJustClick, so each call reaches the manager however quickly it follows the
	 * previous one.
	 */
	@JavascriptInterface
	public final void ChangePassword() {
		manager.ChangePassword();
	}

	@JavascriptInterface
	public final void ChangedUserProfile() {
		manager.refreshUserInfo();
	}

	@JavascriptInterface
	public final void Close() {
		if (isJustClick()) {
			return;
		}
		manager.Close();
	}

	@JavascriptInterface
	public final void CloseBind(String data) {
		if (isJustClick()) {
			return;
		}
		// The page sends a raw string, which PayInfo.ofBind turns into the order object the unbind
		// call takes.
		PayInfo order = PayInfo.ofBind(data);
		manager.tenpayCloseBind(order);
	}

	@JavascriptInterface
	public final void CollectBook(String bookid, String source) {
		if (isJustClick()) {
			return;
		}
		manager.CollectBook(source);
	}

	@JavascriptInterface
	public final void FastSubmitPomotion(int bookCnt, int yuanCnt,
			String mobileId) {

		if (isJustClick()) {
			return;
		}
		manager.FastSubmitPomotion(bookCnt, yuanCnt, mobileId);

	}

	@JavascriptInterface
	public final void FocusWeiXin() {
		if (isJustClick()) {
			return;
		}
		manager.focusWeiXin();
	}

	@JavascriptInterface
	public final void ImmediatelyRead(String bookid, String begin,
			String source, String online) {
		if (isJustClick()) {
			return;
		}
		manager.immediatelyRead(bookid, begin, source, online);
	}

	@JavascriptInterface
	public final void InputMoney() {
		if (isJustClick()) {
			return;
		}
		manager.inputMoney();
	}

	@JavascriptInterface
	public final void OnSignPageShare(String source) {
		if (isJustClick()) {
			return;
		}
		manager.onSignPageShare(source);
	}

	@JavascriptInterface
	public void OpenUrl(String url) {

	}

	@JavascriptInterface
	public final void OnlineRead(String bookid, String source) {
		if (isJustClick()) {
			return;
		}
		manager.OnlineRead(source);
	}

	@JavascriptInterface
	public final void OpenNet() {
		manager.OpenNetSeting();
	}

	@JavascriptInterface
	public final void Pay(String data) {
		if (isJustClick()) {
			return;
		}
		// Same pattern as CloseBind, but the string is parsed with ofPay.
		PayInfo order = PayInfo.ofPay(data);
		manager.jsCatchRecharge(order);
	}

	@JavascriptInterface
	public final void PayClose() {
		if (isJustClick()) {
			return;
		}
		manager.payClose();
	}

	@JavascriptInterface
	public final void PayResult(String data) {
		// Not throttled, so a result posted within 1500 ms of an accepted Pay call still reaches
		// the manager. Null or empty data is ignored.
		if (StringUtil.isEmpty(data)) {
			return;
		}
		manager.fastPayNotify(data);
	}

	@JavascriptInterface
	public final void PerfectComment(String addr) {
		if (isJustClick()) {
			return;
		}
		manager.perfectComment(addr);
	}

	@JavascriptInterface
	public final void SMSPay(String money, String discount) {
		if (StringUtil.isEmpty(money) || StringUtil.isEmpty(discount)) {
			return;
		}

		// Points are the price divided by the discount, truncated toward zero. For example, money
		// "10" and discount "0.8" give 12.5, which becomes 12.
		int price = Integer.parseInt(money);
		int pionts = (int) (price / Float.parseFloat(discount));

		manager.paySMS(pionts, price, null, null, null);
	}

	public void successRun(int type) {
	}

	@JavascriptInterface
	public final void Share(String data) {
		if (isJustClick()) {
			return;
		}
		manager.share(data);
	}

	@JavascriptInterface
	public final void ShowDlg(String title, String msg) {
		if (isJustClick()) {
			return;
		}
		manager.showDlg(title, msg);
	}

	@JavascriptInterface
	public final void ShowMessage(String msg) {
		manager.ShowMessage(msg);
	}

	@JavascriptInterface
	public final void SignInNotify() {
		manager.notifySignOk();
	}

	@JavascriptInterface
	public final void SubmitPomotion(int bookCnt, int yuanCnt, String code) {

		if (isJustClick()) {
			return;
		}

		// Only the part before the first '#' is sent when '#' comes after at least one character,
		// so "ABC#9" sends "ABC". A leading '#', no '#', or empty or null code sends the code
		// unchanged.
		if (!StringUtil.isEmpty(code)) {
			int pos = code.indexOf('#');
			if (pos > 0) {
				String other = code.substring(0, pos);
				manager.SubmitPomotion(bookCnt, yuanCnt, other);
				return;
			}
		}

		manager.SubmitPomotion(bookCnt, yuanCnt, code);

	}

	@JavascriptInterface
	public final void SubmitTrade() {
		if (isJustClick()) {
			return;
		}
		manager.SubmitTrade();
	}

	@JavascriptInterface
	public final void UserLogin() {
		manager.UserLogin();
	}

	@JavascriptInterface
	public final void UserLoginOut() {
		manager.UserLoginOut();
	}

	@JavascriptInterface
	public final void UserSign() {
		if (isJustClick()) {
			return;
		}
		manager.UserSign();
	}

	@JavascriptInterface
	public final void VolumeRead(String volumeid, String source) {
		if (isJustClick()) {
			return;
		}
		manager.VolumeRead(source);
	}

	@JavascriptInterface
	public final void WholeRead(String bookid, String source) {
		if (isJustClick()) {
			return;
		}
		manager.WholeRead(source);
	}

	@JavascriptInterface
	public final void YQFriend() {
		if (isJustClick()) {
			return;
		}
		manager.yqFriend();
	}

	@JavascriptInterface
	public final String getTK() {
		// The token from the live nbsApi is preferred. If nbsApi is null or its token is empty,
		// the saved NBSLoginInfo is used. The method returns null when neither source has a token.
		String token = null;
		if (com.torsaza.framework.hd.os.android.model.ApplicationInfo.nbsApi != null) {
			token = com.torsaza.framework.hd.os.android.model.ApplicationInfo.nbsApi
					.getToken();
		}
		if (StringUtil.isEmpty(token)) {
			if (StorageService.instance() != null) {
				NBSLoginInfo pos = StorageService.instance().loadNBSLoginInfo();
				if (pos != null) {
					token = pos.token;
				}
			}
		}
		return token;
	}

	public final void onFocus() {
		// Does nothing until setIHomeScreenPage has supplied a page.
		if (page != null) {
			page.onFocus();
		}
	}

	public final void setIHomeScreenPage(
			IHomeScreenPage page) {
		this.page = page;
	}

	public final void setWapListener(WapListener listener) {
		manager.setWapListener(listener);
	}

	@JavascriptInterface
	public final void signInSMSPay(String money, String discount, String data,
			String procotol, String mobile) {
		// Same price-to-points conversion as SMSPay, but data, protocol and mobile are passed
		// through instead of nulls.
		if (StringUtil.isEmpty(money) || StringUtil.isEmpty(discount)) {
			return;
		}

		int price = Integer.parseInt(money);
		int pionts = (int) (price / Float.parseFloat(discount));

		manager.paySMS(pionts, price, data, procotol, mobile);
	}

}
