/*
 * Runs a purchase screen for a run of chapters in one book: balance, chapter count, coupon or
 * voucher choice, a VIP price row, an auto-buy box and a pay button. restoreState reads the saved
 * bundle (buy info, VIP plans, book and chapter position) and builds the coupon list. initViews
 * then inflates a layout chosen by screen width, binds the views, fills them through refreshViews
 * and asks the account service for fresh info. Prices travel as five-slot int arrays: slot 0 is
 * the chapter count, slot 1 the amount charged and slot 2 the full price. The pay button either
 * confirms a pending order through downBatchChapter or goes to submitOrder. submitOrder starts
 * payment, opens recharge, or offers VIP plans in a dialog when the balance is short.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.UserProfileManageService;
import com.torsaza.framework.hd.os.android.model.data.BookBuyInfo;
import com.torsaza.framework.hd.os.android.model.data.CouponInfo;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.hd.os.android.model.data.SubmitRequest;
import com.torsaza.framework.hd.os.android.net.api.BookPayRequest;
import com.torsaza.framework.hd.os.android.net.api.VipPayRequest;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.nbs.NBSConstant;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.hd.os.android.net.util.PayOrder;
import com.torsaza.framework.hd.os.android.net.util.PayParams;
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ChoiceDialog;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.CheckBoxCompat;
import com.torsaza.framework.os.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付书本
 * 
 */
public class ChargingActivity extends BaseActivity implements android.view.View.OnClickListener {
    /**
     * Used as params.payType in every startPay call made by submitOrder.
     */
    private static final String KEY_PAY_AMOUNT = "amt";
    /**
     * When null, the header is hidden, prices come out as zero and submitOrder starts payment with
     * amount 0.
     */
    BookBuyInfo bookBuyInfo;
    private String bookName;
    TextView couponNameText;
    /**
     * Filled from the bundle or, failing that, from bookBuyInfo; entry i is shown by
     * vipPriceViews[i] in the recharge dialog.
     */
    SubmitRequest[] vipPrices;
    private View headerView;
    private TextView balanceText;
    private TextView couponSelectedText;
    private TextView vipStatusText;
    private View subscribeDivider;
    private TextView subscribeTitleText;
    private TextView subscribeDescText;
    private TextView subscribeUnitText;
    private View chapterRow;
    private TextView priceText;
    TextView strikePriceText;
    private View voucherRow;
    private TextView voucherNameText;
    private View voucherDivider;
    private View couponRow;
    private View couponDivider;
    private View vipRow;
    private CheckBoxCompat vipCheckBox;
    private View vipDivider;
    CheckBoxCompat autoBuyCheckBox;
    private Button payButton;
    View vipPriceViews[];
    TextView vipPriceText;
    CheckBoxCompat rechargeCheckBox;
    CheckBoxCompat normalCheckBox;
    /**
     * Set by initCoupons from getActiveCoupon; while non-null, prices use its discount and
     * selectedCouponIndex is forced to 0.
     */
    CouponInfo activeCoupon = null;
    /**
     * Holds the non-hidden CouponInfo entries; entry i matches picker position i + 1, because
     * position 0 is the no-coupon choice.
     */
    List couponList = null;

    private String bookId;

    BroadcastReceiver payReceiver;
    /**
     * Pending order: status 0 is treated as unpaid by the coupon and voucher rows, and status 1
     * makes submitPayment skip the confirm path.
     */
    PayOrder payOrder;
    /**
     * Scanned by submitPayment for earlier orders with status 0.
     */
    List payOrders;
    private String clientVersion;
    private String catalogId;
    private String payWay;

    // 2011-09-01 之前注册的用户为 false,可显示 VIP 折扣
    private boolean allowDiscount = true;

    // 选中的优惠券下标,0 为不使用,-1 为没有优惠券
    int selectedCouponIndex = 1;
    // 购买的章节数
    int buyCount = 30;
    /**
     * Zero-based index of the first chapter to buy; every label adds 1 to it.
     */
    private int chapterOffset;
    // 当前章节到结尾的数量
    int remainingCount = buyCount;

    /**
     * Index into vipPrices used by purchaseVip; bindVipPrices sets it to the last plan.
     */
    int selectedVipIndex = 0;
    private String volumeId;

    /**
     * Returns false only when the current profile's JSON has a "ctm" value earlier than the fixed
     * threshold. No profile, empty JSON, no key, or a JSONException all leave the result true. The
     * result lands in allowDiscount.
     */
    private boolean isCtmValid() {
        boolean ret = true;
        UserProfileManageService userManager = UserProfileManageService.currentUserProfile();
        if (userManager != null) {
            NBSUserInfo of = userManager.getCurrentProfile();
            if (of != null && !StringUtil.isEmpty(of.jsonData)) {
                try {
                    JSONObject json = new JSONObject(of.jsonData);
                    if (json.has("ctm")) {
                        long regTime = StringUtil.calculateTime(json.getString("ctm"));
                        long thresDate = StringUtil.calculateTime("2011-09-01 00:00:00");
                        if ((thresDate - regTime) > 0) {
                            ret = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Picks the pricing path that matches the screen. A list coupon is used when the index is 1 or
     * more. Otherwise the active coupon is used through computePrice. Otherwise an index of 0 or
     * -1 reaches the no-coupon branch. Returns slot 1, the amount charged.
     */
    private int getPayAmount() {
        int price[];
        if (selectedCouponIndex >= 1 && couponList != null && couponList.size() > 0) {
            price = computePriceWithCoupon(bookBuyInfo, selectedCouponIndex);
        } else if (activeCoupon != null) {
            price = computePrice(bookBuyInfo);
        } else {
            price = computePriceWithCoupon(bookBuyInfo, selectedCouponIndex);
        }
        return price[1];
    }

    /**
     * Fetches account info through the shared nbsApi; InfoCallback handles the result, with a
     * WaitDialog shown meanwhile.
     */
    void requestBuyInfo() {
        InfoCallback infoCallback = new InfoCallback(this);
        WaitDialog loadingHelper = new WaitDialog(this, true);
        ApplicationInfo.nbsApi.getUserAccountInfo(this, infoCallback, loadingHelper);
    }

    /**
     * Returns at once when isJustClick reports true. A pending order with a coupon and a status
     * other than 1 is confirmed directly; anything else goes to the balance-checking submitOrder.
     */
    private void submitPayment() {
        if (JSCatch.isJustClick()) {
            return;
        }
        if (payOrders != null && payOrder != null && payOrder.coupon != null && payOrder.status != 1) {
            String orderId = Integer.toString(payOrder.orderId);
            // The order index is passed in the coupon-id slot of the confirm call.
            String couponId = Integer.toString(payOrder.orderIndex);
            boolean noCoupon = false;
            // Example: the current order has index 3 and payOrders holds index 2 with status 0, so
            // the voucher is kept. If no lower-index order has status 0, voucherId becomes null.
            if (payOrder.orderCount > 1) {
                // 没有更早的未支付订单时不带优惠券
                noCoupon = true;
                for (Iterator iterator = payOrders.iterator(); iterator.hasNext();) {
                    PayOrder order = (PayOrder) iterator.next();
                    if (order.orderIndex < payOrder.orderIndex && order.status == 0) {
                        noCoupon = false;
                        break;
                    }
                }

            }
            String voucherId = Integer.toString(payOrder.coupon.id);
            if (noCoupon) {
                voucherId = null;
            }
            OrderCallback orderCallback = new OrderCallback(this);
            WaitDialog loadingHelper = new WaitDialog(this, true);
            // Sends the batch for buyCount chapters from chapterOffset, marked "confirmed" and
            // carrying the order's orderInfo; OrderCallback receives the reply.
            ApplicationInfo.nbsApi.downBatchChapter(this, bookId, volumeId, chapterOffset, buyCount, true, "confirmed", false,
                payOrder.orderInfo, voucherId, couponId, null, clientVersion, catalogId, payWay, 0, orderCallback, loadingHelper);
        } else {
            submitOrder(true, true);
        }
    }

    /**
     * Does nothing without a bookId; the wait dialog is shown before the request starts.
     */
    final void requestBookInfo() {
        if (bookId != null) {
            BookPayRequest request = new BookPayRequest(this);
            BookInfoCallback bookInfoCallback = new BookInfoCallback(this);
            WaitDialog loadingHelper = new WaitDialog(this, true);
            loadingHelper.show();
            request.requestBook(bookId, bookInfoCallback, loadingHelper);
        }
    }

    /*
     * 添加支付价格的view
     */
    private void addVipPriceViews(int len, LinearLayout parent) {
        int lineCount = len / 4;
        if (len > lineCount * 4) {
            lineCount++;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        int res[] = new int[] { R.id.option01, R.id.option02, R.id.option03, R.id.option04 };
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
        for (int i = 0; i < lineCount; i++) {
            View line = inflater.inflate(R.layout.dialog_payment_line, null);
            if (i > 0) {
                line.setPadding(0, margin, 0, 0);
            }
            parent.addView(line);
            if ((i == (lineCount - 1)) && len > (i * 4)) {
                int extra = len - (i * 4);
                for (int j = 0; j < extra; j++) {
                    vipPriceViews[i * 4 + j] = line.findViewById(res[j]);
                }
                for (int j = extra; j < 4; j++) {
                    View view = line.findViewById(res[j]);
                    view.setVisibility(View.GONE);
                }
            } else {
                vipPriceViews[i * 4] = line.findViewById(res[0]);
                vipPriceViews[i * 4 + 1] = line.findViewById(res[1]);
                vipPriceViews[i * 4 + 2] = line.findViewById(res[2]);
                vipPriceViews[i * 4 + 3] = line.findViewById(res[3]);
            }
        }
    }

    /**
     * Note the flag's sense: true hides and false shows. The row and its divider always change
     * together, and ids other than the three listed are ignored.
     */
    private void setRowVisible(int viewId, boolean gone) {
        int visibility = gone ? View.GONE : View.VISIBLE;
        switch (viewId) {
        case R.id.couponSelect:
            couponRow.setVisibility(visibility);
            couponDivider.setVisibility(visibility);
            break;
        case R.id.vipRow:
            vipRow.setVisibility(visibility);
            vipDivider.setVisibility(visibility);
            break;
        case R.id.voucherRow:
            voucherRow.setVisibility(visibility);
            voucherDivider.setVisibility(visibility);
            break;
        }
    }

    /**
     * Sends an empty broadcast with this action; only receivers registered for that exact string
     * get it.
     */
    public static void sendRechargeBroadcast(Context context) {
        Intent intent = new Intent("ChargingActivity.paybook.recharge");
        context.sendBroadcast(intent);
    }

    /**
     * Style 1 selects the shelf format, 2 the VIP format and anything else the shop format. The
     * format gets the price and the coin unit as strings and is parsed as HTML. del sets or clears
     * only the strike-through bit, keeping the other paint flags.
     */
    final void setPriceText(Context context, TextView view, int price, int style, boolean del) {
        int res = R.string.format_price_shop;
        switch (style) {
        case 1:
            res = R.string.format_price_shelf;
            break;
        case 2:
            res = R.string.format_price_vip;
            break;
        }
        Resources resources = context.getResources();
        String unit = resources.getString(R.string.book_coin_unit);
        String format = resources.getString(res);
        if (del) {
            view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            view.setPaintFlags(view.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        view.setText(Html.fromHtml(String.format(format, Integer.toString(price), unit)));
    }

    /**
     * Must run before refreshViews, whose helpers use these fields. The title, content and price
     * views are looked up inside subscribeItem because those ids are generic.
     */
    private void bindViews(View view) {
        headerView = view.findViewById(R.id.headerView);
        balanceText = (TextView) view.findViewById(R.id.balance);
        couponSelectedText = (TextView) view.findViewById(R.id.couponSelected);
        vipStatusText = (TextView) view.findViewById(R.id.vipStatus);

        subscribeDivider = view.findViewById(R.id.subscribeDivider);
        View subscribeItem = view.findViewById(R.id.subscribeItem);
        subscribeTitleText = (TextView) subscribeItem.findViewById(R.id.title);
        subscribeDescText = (TextView) subscribeItem.findViewById(R.id.content);
        subscribeUnitText = (TextView) subscribeItem.findViewById(R.id.price);

        chapterRow = view.findViewById(R.id.chapterRow);
        priceText = (TextView) view.findViewById(R.id.chapterCount);
        strikePriceText = (TextView) view.findViewById(R.id.priceStrike);
        vipPriceText = (TextView) view.findViewById(R.id.priceVip);

        voucherRow = view.findViewById(R.id.voucherRow);
        voucherNameText = (TextView) view.findViewById(R.id.voucherName);
        voucherDivider = view.findViewById(R.id.voucherDivider);

        couponRow = view.findViewById(R.id.couponSelect);
        couponNameText = (TextView) view.findViewById(R.id.couponName);
        couponDivider = view.findViewById(R.id.couponDivider);

        vipRow = view.findViewById(R.id.vipRow);
        vipCheckBox = (CheckBoxCompat) view.findViewById(R.id.vipCheckBox);
        vipDivider = view.findViewById(R.id.vipDivider);

        autoBuyCheckBox = (CheckBoxCompat) view.findViewById(R.id.autoBuyCheckBox);
        payButton = (Button) view.findViewById(R.id.payButton);
    }

    /**
     * Any earlier receiver is unregistered first, with every Exception or Error swallowed, so only
     * the new one listens. It hears the given action plus the VIP close action sent by
     * sendVipCloseBroadcast.
     */
    void registerPayReceiver(String action) {
        if (payReceiver != null) {
            try {
                unregisterReceiver(payReceiver);
                payReceiver = null;
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
        payReceiver = new PayResultReceiver(this);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(action);
        intentFilter2.addAction("ChargingActivity.payvip.xclose");
        registerReceiver(payReceiver, intentFilter2);
    }

    /**
     * Without buy info, counts of 1 or more start payment with amount 0 and close the screen; a
     * count below 1 does nothing. With buy info, the amount is compared with balance plus gift
     * balance.
     */
    void submitOrder(boolean balance, boolean wxpay) {
        PayParams params = new PayParams();
        params.chapterCount = buyCount;
        params.autoBuy = autoBuyCheckBox.isChecked();
        if (bookBuyInfo == null && buyCount > 1) {
            params.amount = 0;
            params.payType = KEY_PAY_AMOUNT;
            BookPayRequest.startPay(this, true, params);
            this.finish();
        } else if (bookBuyInfo == null && buyCount == 1) {
            params.amount = 0;
            params.payType = KEY_PAY_AMOUNT;
            BookPayRequest.startPay(this, true, params);
            this.finish();
        } else if (bookBuyInfo != null) {
            int amount = getPayAmount();
            int balance_amount = bookBuyInfo.giftBalance + bookBuyInfo.balance;
            boolean usevip = vipCheckBox.isChecked();
            boolean usevip2 = vipRow.isShown();
            // VIP dialog case. Example: amount 120 and combined balance 100, with both flags set
            // and the VIP box checked and shown, so the dialog asks for the remaining 20.
            if (balance && wxpay && balance_amount < amount && usevip && usevip2) {
                showRechargeDialog(amount - balance_amount);
            } else if (balance && balance_amount < amount) {
                // 直接调整至充值
                Thread thread = new RechargeThread(this);
                thread.start();
                RechargeActivity.launch(this, balance_amount, bookName + getChapterLabel(), amount);
                ToastHelper.show(this, R.string.err_recharge_book);
            } else {
                CouponInfo cinfo = null;
                // The upper bound keeps the list lookup in range. Otherwise the active coupon is
                // used, and its id and serial go into params as strings.
                if (selectedCouponIndex >= 1 && couponList != null && couponList.size() > 0 && selectedCouponIndex <= couponList.size()) {
                    cinfo = ((CouponInfo) couponList.get(selectedCouponIndex - 1));
                } else if (activeCoupon != null) {
                    cinfo = activeCoupon;
                }
                params.amount = amount;
                params.payType = KEY_PAY_AMOUNT;
                if (cinfo != null) {
                    params.couponId = Integer.toString(cinfo.id);
                    params.couponSerial = Integer.toString(cinfo.serial);
                }
                BookPayRequest.startPay(this, true, params);
                this.finish();
            }
        }
    }

    /**
     * When the charge exceeds the combined balance and allowDiscount is false, the VIP row is
     * shown and checked. There the VIP price is the full price times vipRate, truncated: 100 at
     * 0.8 gives 80. In every other case the row is hidden and unchecked, and both price views are
     * still set. Only the first case attaches BuyCheckedListener.
     */
    private void updateVipRow(int[] price) {
        int balance_amount = 0;
        if (bookBuyInfo != null) {
            balance_amount = bookBuyInfo.balance + bookBuyInfo.giftBalance;
        }
        if (price[1] > balance_amount && bookBuyInfo != null) {
            if (!allowDiscount) {
                setRowVisible(R.id.vipRow, false);
                vipCheckBox.setChecked(true);
                int ratePrice = (int) (price[2] * bookBuyInfo.vipRate);
                setPriceText(this, strikePriceText, price[2], 0, true);
                setPriceText(this, vipPriceText, ratePrice, 2, false);
            } else {
                setRowVisible(R.id.vipRow, true);
                vipCheckBox.setChecked(false);
                setPriceText(this, strikePriceText, price[2], 0, true);
                setPriceText(this, vipPriceText, price[1], 2, false);
            }
            vipCheckBox.setOnCheckedChangeListener(new BuyCheckedListener(this));
        } else {
            setRowVisible(R.id.vipRow, true);
            vipCheckBox.setChecked(false);
            setPriceText(this, strikePriceText, price[2], 0, true);
            setPriceText(this, vipPriceText, price[1], 2, false);
        }
    }

    /**
     * Needs activeCoupon non-null; both shown callers check this first. A null or empty discount
     * counts as weight 1. Non-book charge types have BookBuyInfo.computePrice fill the array,
     * using the discount limit as well.
     */
    private int[] computePrice(BookBuyInfo info) {
        int result[] = null;
        if ("book".equalsIgnoreCase(info.chargeType)) {
            result = computeBookPrice(info);
        } else {
            result = new int[5];
            String weight = activeCoupon.discount;
            float weightf = Float.parseFloat(weight == null || weight.length() == 0 ? "1" : weight);
            info.computePrice(chapterOffset, buyCount, info.boughtChapters, info.chapterData, weightf, activeCoupon.discountLimit, result);
        }
        return result;
    }

    private int[] computePriceWithCoupon(BookBuyInfo info, int couponIndex) {
        return computeBookPriceWithCoupon(info, couponIndex);
    }

    /**
     * Example: chapterOffset 4 and len 10 give "10章(5~14章)"; len 1 gives "1章(第5章)".
     */
    private String describeChapters(int len) {
        if (len == 1) {
            return Integer.toString(len) + "章(" + "第" + (1 + chapterOffset) + "章)";
        }
        return Integer.toString(len) + "章(" + (chapterOffset + 1) + "~" + (chapterOffset + len) + "章)";
    }

    /**
     * Whole-book pricing with the active coupon. thisVCount is min(remaining, 30) minus the
     * chapters already bought. Example: remaining 50 and 5 bought give 25. A buyCount of 30 then
     * costs bookPrice times weight, with slot 3 = 5. A buyCount of 25 or less prices at zero.
     */
    private int[] computeBookPrice(BookBuyInfo info) {
        int[] price = new int[5];
        String weightstr = this.activeCoupon.discount;
        float weight = Float.parseFloat(weightstr == null || weightstr.length() == 0 ? "1" : weightstr);
        int chapterCount = info.boughtChapters.size();
        int thisVCount = remainingCount > 30 ? 30 : remainingCount;
        thisVCount -= chapterCount;
        if (buyCount > thisVCount) {
            price[0] = buyCount;
            price[1] = (int) (info.bookPrice * weight);
            price[2] = info.bookPrice;
            int largestBuyCount = buyCount - thisVCount;
            price[3] = largestBuyCount;
        } else {
            price[0] = buyCount;
            price[1] = 0;
            price[2] = 0;
            price[3] = 0;
        }
        return price;
    }

    /**
     * Null info gives all zeros, and book charge types go to computeChapterPrice. A voucher or
     * mortgage coupon with a positive amount is deducted through computeDeductedPrice; other
     * coupons apply their discount weight and limit. An index of 0 or -1 deducts 0.
     */
    private int[] computeBookPriceWithCoupon(BookBuyInfo info, int couponIndex) {
        int[] price = new int[5];
        if (info == null) {
            price[0] = buyCount;
            price[1] = 0;
            price[2] = 0;
            price[3] = 0;
        } else if ("book".equalsIgnoreCase(info.chargeType)) {
            price = computeChapterPrice(info, couponIndex);
        } else if (couponIndex >= 1 && couponList != null && couponList.size() != 0) {
            if ("voucher".equalsIgnoreCase(((CouponInfo) couponList.get(couponIndex - 1)).type) && ((CouponInfo) couponList.get(couponIndex - 1)).voucherAmount > 0) {
                info.computeDeductedPrice(chapterOffset, buyCount, info.boughtChapters, info.chapterData, ((CouponInfo) couponList.get(couponIndex - 1)).voucherAmount, price);
            } else if ("mortgage".equalsIgnoreCase(((CouponInfo) couponList.get(couponIndex - 1)).type) && ((CouponInfo) couponList
                .get(couponIndex - 1)).mortgageBalance > 0) {

                info.computeDeductedPrice(chapterOffset, buyCount, info.boughtChapters, info.chapterData, ((CouponInfo) couponList.get(couponIndex - 1)).mortgageBalance, price);
            } else {
                String weight = ((CouponInfo) couponList.get(couponIndex - 1)).discount;
                float weightf = Float.parseFloat(weight == null || weight.length() == 0 ? "1" : weight);
                info
                        .computePrice(chapterOffset, buyCount, info.boughtChapters, info.chapterData, weightf, ((CouponInfo) couponList.get(couponIndex - 1)).discountLimit, price);
            }
        } else {// 不使用优惠券
            info.computeDeductedPrice(chapterOffset, buyCount, info.boughtChapters, info.chapterData, 0, price);
        }
        return price;
    }

    /**
     * Gives the count plus the chapter unit for the price row.
     */
    private String formatChapters(int len) {
        if (len == 1) {
            return Integer.toString(len) + "章";
        }
        return Integer.toString(len) + "章";
    }

    /**
     * Sends the VIP recharge action to any receiver registered for it.
     */
    public static void sendVipRechargeBroadcast(Context context) {
        Intent intent = new Intent("ChargingActivity.payvip.recharge");
        context.sendBroadcast(intent);
    }

    /**
     * Sends the close action that registerPayReceiver always adds to its filter.
     */
    public static void sendVipCloseBroadcast(Context context) {
        Intent intent = new Intent("ChargingActivity.payvip.xclose");
        context.sendBroadcast(intent);
    }

    /**
     * Uses the same thisVCount threshold as computeBookPrice. Voucher and mortgage amounts are
     * taken off bookPrice and floored at 0: 100 minus 30 gives 70, and 100 minus 150 gives 0. A
     * discount weight of 0.8 on 100 gives 80. With no coupon the full bookPrice is charged. Counts
     * within the threshold price at zero.
     */
    private int[] computeChapterPrice(BookBuyInfo info, int couponIndex) {
        int[] price = new int[5];
        int chapterCount = info.boughtChapters.size();
        int thisVCount = remainingCount <= 30 ? remainingCount : 30;
        thisVCount -= chapterCount;
        if (couponIndex >= 1 && couponList != null && couponList.size() != 0) {
            if ("voucher".equalsIgnoreCase(((CouponInfo) couponList.get(couponIndex - 1)).type) && ((CouponInfo) couponList.get(couponIndex - 1)).voucherAmount > 0) {
                if (buyCount > thisVCount) {
                    int originalPrice = info.bookPrice - ((CouponInfo) couponList.get(couponIndex - 1)).voucherAmount;
                    originalPrice = originalPrice < 0 ? 0 : originalPrice;
                    price[0] = buyCount;
                    price[1] = originalPrice;
                    price[2] = info.bookPrice;
                    int largestBuyCount = buyCount - thisVCount;
                    price[3] = largestBuyCount;
                } else {
                    price[0] = buyCount;
                    price[1] = 0;
                    price[2] = 0;
                    price[3] = 0;
                }
            } else if ("mortgage".equalsIgnoreCase(((CouponInfo) couponList.get(couponIndex - 1)).type) && ((CouponInfo) couponList
                .get(couponIndex - 1)).mortgageBalance > 0) {
                if (buyCount > thisVCount) {
                    int originalPrice = info.bookPrice - ((CouponInfo) couponList.get(couponIndex - 1)).mortgageBalance;
                    originalPrice = originalPrice < 0 ? 0 : originalPrice;
                    price[0] = buyCount;
                    price[1] = originalPrice;
                    price[2] = info.bookPrice;
                    int largestBuyCount = buyCount - thisVCount;
                    price[3] = largestBuyCount;
                } else {
                    price[0] = buyCount;
                    price[1] = 0;
                    price[2] = 0;
                    price[3] = 0;
                }
            } else {
                String weight = ((CouponInfo) couponList.get(couponIndex - 1)).discount;
                float weightf = Float.parseFloat(weight == null || weight.length() == 0 ? "1" : weight);

                if (buyCount > thisVCount) {
                    price[0] = buyCount;
                    price[1] = (int) (weightf * info.bookPrice);
                    price[2] = info.bookPrice;
                    int largestBuyCount = buyCount - thisVCount;
                    price[3] = largestBuyCount;

                } else {
                    price[0] = buyCount;
                    price[1] = 0;
                    price[2] = 0;
                    price[3] = 0;
                }
            }
        } else {
            if (buyCount > thisVCount) {
                price[0] = buyCount;
                price[1] = (int) (info.bookPrice);
                price[2] = info.bookPrice;
                int largestBuyCount = buyCount - thisVCount;
                price[3] = largestBuyCount;

            } else {
                price[0] = buyCount;
                price[1] = 0;
                price[2] = 0;
                price[3] = 0;
            }

        }

        return price;
    }

    /**
     * The title shows the shortfall in coins. If VIP plans exist, the recharge box is pre-checked
     * and the plan grid is built before bindVipPrices runs. Otherwise the normal box is checked
     * and the grid is hidden. DialogPayClickListener receives the dialog so it can act on it.
     */
    private void showRechargeDialog(int requiredAmount) {
        final ChoiceDialog dialog = new ChoiceDialog(this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_payment, null);
        TextView text = (TextView) view.findViewById(R.id.payTitle);
        text.setText(Html.fromHtml("支付剩余<font color=#0277bd>" + Integer.toString(requiredAmount) + "书币</font>"));
        rechargeCheckBox = (CheckBoxCompat) view.findViewById(R.id.recharge);
        normalCheckBox = (CheckBoxCompat) view.findViewById(R.id.normal);
        rechargeCheckBox.setOnCheckedChangeListener(new CouponCheckListener(this));
        normalCheckBox.setOnCheckedChangeListener(new VipCheckListener(this));
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.vipPriceGroup);
        if (vipPrices != null) {
            rechargeCheckBox.setChecked(true);
            layout.setVisibility(View.VISIBLE);
            int len = vipPrices.length;
            vipPriceViews = new View[len];
            addVipPriceViews(len, layout);
            bindVipPrices();
        } else {
            normalCheckBox.setChecked(true);
            layout.setVisibility(View.GONE);
        }
        View okView = view.findViewById(R.id.payButton);
        okView.setOnClickListener(new DialogPayClickListener(this, dialog));
        dialog.setCustomView(view);

        dialog.build();
        dialog.show();
    }

    /**
     * Maps 2–9 to 10, 11–19 to 20 and 21–29 to 30. 1, 10, 20, 30 and larger pass through
     * unchanged, so the picker can match buyCount to an option.
     */
    private int roundToTen(int amount) {
        if (amount > 0) {
            if (amount > 1 && amount < 10) {
                return 10;
            } else if (amount > 10 && amount < 20) {
                return 20;
            } else if (amount > 20 && amount < 30) {
                return 30;
            }
        }
        return amount;
    }

    /**
     * Also copies chapterOffset into bookBuyInfo. The list is built only when coupons exist beyond
     * an active one (active and more than one, or none active and at least one). Hidden coupons
     * are skipped, so the list can end up empty.
     */
    final void initCoupons() {
        if (bookBuyInfo != null && bookBuyInfo.coupons != null) {
            int len = bookBuyInfo.coupons.length;
            activeCoupon = bookBuyInfo.getActiveCoupon();
            bookBuyInfo.chapterOffset = chapterOffset;
            if (activeCoupon != null && len > 1 || activeCoupon == null && len > 0) {
                couponList = new ArrayList();
                for (int i = 0; i < len; i++) {
                    if (!bookBuyInfo.coupons[i].hidden) {
                        couponList.add(bookBuyInfo.coupons[i]);
                    }
                }
            }
        }
    }

    /**
     * Order matters. The balance step sets allowDiscount, used by the VIP row. initBuyCount sets
     * buyCount, which the coupon pricing and auto-buy box then read.
     */
    void refreshViews() {
        updateBalanceViews();
        initBuyCount();
        updateCouponViews();
        updateVoucherViews();
        updateAutoBuy();
    }

    /**
     * Recomputes allowDiscount on each call. With an active coupon it shows the days left and
     * removes the link; otherwise a "[去开通]" link opens the VIP page through onClick. Which status
     * text shows depends on allowDiscount.
     */
    private void updateBalanceViews() {
        if (bookBuyInfo == null) {
            headerView.setVisibility(View.GONE);
        } else {
            String balance = StringUtil.formatMoney(bookBuyInfo.giftBalance + bookBuyInfo.balance);
            balanceText.setText("余额：" + balance + "书币");
            allowDiscount = isCtmValid();
            if (activeCoupon != null) {
                couponSelectedText.setSelected(true);
                vipStatusText.setTextColor(0xFFFF8800);
                vipStatusText.setText(" [剩" + activeCoupon.remainDays + "天]");
                vipStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                vipStatusText.setOnClickListener(null);
            } else {
                couponSelectedText.setSelected(false);
                vipStatusText.setTextColor(0xFF999999);
                vipStatusText.setText(" [去开通]");
                vipStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_seperator_right_arrow, 0);
                vipStatusText.setOnClickListener(this);
                couponSelectedText.setVisibility(allowDiscount ? View.GONE : View.VISIBLE);
                vipStatusText.setVisibility(!allowDiscount ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Caps the default purchase at 30: 12 remaining gives 12, 45 gives 30.
     */
    private void initBuyCount() {
        buyCount = remainingCount <= 30 ? remainingCount : 30;
        chapterRow.setOnClickListener(this);
        updateSubscribeText();
    }

    /**
     * The two branches differ only in the billing note: per book for "book" charge types, per
     * thousand characters otherwise.
     */
    final void updateSubscribeText() {
        if (bookBuyInfo != null && "book".equalsIgnoreCase(bookBuyInfo.chargeType)) {
            subscribeTitleText.setText("章节订阅");
            subscribeDescText.setText(getRenewText() + "(按本计费)");
            subscribeUnitText.setText(R.string.buy_chapter_count);
            priceText.setText(getPriceLabel());
        } else {
            subscribeTitleText.setText("章节订阅");
            subscribeDescText.setText(getRenewText() + "(按千字计费)");
            subscribeUnitText.setText(R.string.buy_chapter_count);
            priceText.setText(getPriceLabel());
        }
    }

    /**
     * Sets selectedCouponIndex to 0 with an active coupon, to 1 when a pending unpaid order's
     * coupon replaces the whole list, and to -1 when no coupons exist. With a pending order the
     * coupon row is hidden in favour of the voucher row. An index outside the name array shows
     * names[0].
     */
    final void updateCouponViews() {
        if (activeCoupon != null) {
            updateVipRow(computePrice(bookBuyInfo));
            selectedCouponIndex = 0;
            setRowVisible(R.id.couponSelect, true);
        } else {
            if (payOrder != null && payOrder.coupon != null && payOrder.status == 0) {
                if (couponList == null) {
                    couponList = new ArrayList();
                }
                couponList.clear();
                couponList.add(payOrder.coupon);
                selectedCouponIndex = 1;
            }
            if (couponList != null && couponList.size() > 0) {
                String names[] = getCouponNames();
                if (payOrder != null && payOrder.coupon != null && payOrder.status == 0) {
                    setRowVisible(R.id.couponSelect, true);
                } else {
                    setRowVisible(R.id.couponSelect, false);
                    couponRow.setOnClickListener(this);
                    if (selectedCouponIndex >= 0 && selectedCouponIndex < names.length) {
                        couponNameText.setText(names[selectedCouponIndex]);
                    } else {
                        couponNameText.setText(names[0]);
                    }
                }
                if (activeCoupon == null) {
                    updateVipRow(computePriceWithCoupon(bookBuyInfo, selectedCouponIndex));
                }
            } else {
                selectedCouponIndex = -1; // no coupon available.
                setRowVisible(R.id.couponSelect, true);
                if (activeCoupon == null) {
                    updateVipRow(computePriceWithCoupon(bookBuyInfo, -1));
                }
            }
        }
    }

    /**
     * Shows the voucher row with the order's coupon name only for a pending unpaid order that
     * carries a coupon; otherwise it hides it.
     */
    final void updateVoucherViews() {
        if (payOrder != null && payOrder.status == 0 && payOrder.coupon != null) {
            setRowVisible(R.id.voucherRow, false);
            voucherNameText.setText(payOrder.coupon.name);
        } else {
            setRowVisible(R.id.voucherRow, true);
        }
    }

    /**
     * Auto-buy starts checked and is hidden for a one-chapter purchase; the pay button's listener
     * is attached here.
     */
    private void updateAutoBuy() {
        autoBuyCheckBox.setChecked(true);
        if (buyCount == 1) {
            autoBuyCheckBox.setVisibility(View.GONE);
        } else {
            autoBuyCheckBox.setVisibility(View.VISIBLE);
        }
        payButton.setOnClickListener(this);
    }

    private String getChapterLabel() {
        return describeChapters(buyCount);
    }

    private String getPriceLabel() {
        return formatChapters(buyCount);
    }

    /**
     * Example: offset 4 gives "续订第5章" for one chapter and "续订第5~14章" for ten.
     */
    private String getRenewText() {
        return (buyCount == 1) ? "续订第" + (chapterOffset + 1) + "章" : "续订第" + (chapterOffset + 1) + "~"
                + (chapterOffset + buyCount) + "章";

    }

    /**
     * Needs a non-null couponList. Slot 0 is the no-coupon choice, so names line up with
     * selectedCouponIndex. Mortgage coupons get their balance appended.
     */
    private String[] getCouponNames() {
        int nc = couponList.size();
        String names[] = new String[nc + 1];
        names[0] = "不使用优惠券";
        for (int i = 1; i < nc + 1; i++) {
            names[i] = ((CouponInfo) couponList.get(i - 1)).name;
            if ("mortgage".equalsIgnoreCase(((CouponInfo) couponList.get(i - 1)).type)) {
                names[i] = names[i] + "(余额:" + ((CouponInfo) couponList.get(i - 1)).mortgageBalance + ")";
            }
        }
        return names;
    }

    /**
     * len counts the picker options that fit. Remaining 25 gives 2+1+1 = 4; remaining 5 gives 2
     * options (1 and 5); remaining 1 gives 1; remaining 10 gives 2. Item counts are capped at
     * remainingCount. The last item is preselected unless roundToTen(buyCount) equals an option:
     * buyCount 5 rounds to 10 and selects index 1.
     */
    private void showChapterPicker() {
        ChoiceDialog dialog = new ChoiceDialog(this);
        int[] pickCounts = new int[] { 1, 10, 20, 30 };
        int len = (remainingCount) / 10 + (remainingCount > 1 ? 1 : 0) + (remainingCount % 10 == 0 ? 0 : 1);
        if (len > pickCounts.length) {
            len = pickCounts.length;
        }
        String items[] = new String[len];
        int selectedIndex = len - 1;
        int rounded = roundToTen(buyCount);
        for (int i = 0; i < items.length; i++) {
            items[i] = describeChapters(pickCounts[i] > remainingCount ? remainingCount : pickCounts[i]);
            if (rounded == pickCounts[i]) {
                selectedIndex = i;
            }
        }

        dialog.setTitle("选择订阅章节");
        dialog.setItems(items, selectedIndex, new ChapterPickListener(this, items, pickCounts));
        dialog.build();
        dialog.show();
    }

    /**
     * Positions line up with selectedCouponIndex, since getCouponNames puts the no-coupon choice
     * at 0.
     */
    private void showCouponPicker() {
        ChoiceDialog dialog = new ChoiceDialog(this);
        String names[] = getCouponNames();
        dialog.setTitle(R.string.choose_voucher);
        dialog.setItems(names, selectedCouponIndex, new CouponPickListener(this, names));
        dialog.build();
        dialog.show();
    }

    /**
     * Each cell's tag holds its plan index. The price is shown in whole units by integer division
     * by 100 (1500 gives "15元"), and the duration in months as days / 30 (90 gives "3个月"). The
     * last plan is preselected to match selectedVipIndex.
     */
    private void bindVipPrices() {
        if (vipPriceViews != null && vipPrices != null) {
            VipPriceClickListener listener = new VipPriceClickListener(this);
            int len = vipPriceViews.length;
            for (int i = 0; i < len; i++) {
                vipPriceViews[i].setOnClickListener(listener);
                vipPriceViews[i].setTag(i);
                TextView name = (TextView) vipPriceViews[i].findViewById(R.id.name);
                TextView amount = (TextView) vipPriceViews[i].findViewById(R.id.amount);
                String price = vipPrices[i].price / 100 + "元";
                name.setText(vipPrices[i].days / 30 + "个月");
                amount.setText(price);
            }
            vipPriceViews[len - 1].setSelected(true);
            selectedVipIndex = len - 1;
        }
    }

    /**
     * Buys the plan at selectedVipIndex. productId and planId must parse as long, or parseLong
     * throws NumberFormatException.
     */
    final void purchaseVip() {
        VipPayRequest request = new VipPayRequest(this);
        SubmitRequest price = vipPrices[selectedVipIndex];
        VipPurchaseCallback purchaseCallback = new VipPurchaseCallback(this);
        request.setCallback(purchaseCallback);
        request.purchase(Long.parseLong(price.productId), Long.parseLong(price.planId), price.channel);
    }

    /**
     * Without buy info this falls to submitOrder(false, false), which starts payment with amount
     * 0. Otherwise it requests a fixed batch of 30 chapters with no confirmation or coupon fields,
     * and VipOrderCallback handles the reply.
     */
    final void payOrderRequest() {
        if (bookBuyInfo == null) {
            submitOrder(false, false);
        } else {
            VipOrderCallback orderCallback = new VipOrderCallback(this);
            WaitDialog loadingHelper = new WaitDialog(this, true);
            ApplicationInfo.nbsApi.downBatchChapter(this, bookId, volumeId, chapterOffset, 30, true, null, false, null,
                null, null, null, clientVersion, catalogId, payWay, 0, orderCallback, loadingHelper);
        }
    }

    /**
     * The book name is cut to 15 characters. remainingCount is count minus moid: 100 and 40 give
     * 60, and missing ints read as 0. initCoupons runs last because it needs bookBuyInfo and
     * chapterOffset.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("input_data")) {
                bookBuyInfo = (BookBuyInfo) savedInstanceState.getSerializable("input_data");
            }
            if (savedInstanceState.containsKey("vip_price")) {
                ArrayList pricelist = (ArrayList) savedInstanceState.getSerializable("vip_price");
                if (pricelist != null && pricelist.size() > 0) {
                    int len = pricelist.size();
                    vipPrices = new SubmitRequest[len];
                    for (int i = 0; i < len; i++) {
                        vipPrices[i] = ((SubmitRequest) pricelist.get(i));
                    }
                }
            }

            if (savedInstanceState.containsKey("bookname")) {
                bookName = savedInstanceState.getString("bookname");
            }

            if (!StringUtil.isEmpty(bookName) && bookName.length() > 15) {
                bookName = bookName.substring(0, 15);
            }

            bookId = savedInstanceState.getString("mbid");
            volumeId = savedInstanceState.getString("vid");
            chapterOffset = savedInstanceState.getInt("moid");
            int totalChapterCount = savedInstanceState.getInt("count");
            remainingCount = totalChapterCount - chapterOffset;
            if (savedInstanceState.containsKey("cv")) {
                clientVersion = savedInstanceState.getString("cv");
            }
            if (savedInstanceState.containsKey("coid")) {
                catalogId = savedInstanceState.getString("coid");
            }
            if (savedInstanceState.containsKey("rwy")) {
                payWay = savedInstanceState.getString("rwy");
            }

            // 当VIP购买价格为空时，已返回值为准
            if (vipPrices == null && bookBuyInfo != null && bookBuyInfo.vipPrices != null) {
                vipPrices = bookBuyInfo.vipPrices;
            }

            initCoupons();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        setTitle(bookName);
        // Screens wider than 640 pixels get the 600 layout, and the rest get the 480 layout.
        int layoutId = ActivityUtil.getScreenWidth(this) > 640 ? R.layout.activity_payment_600 : R.layout.activity_payment_480;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(layoutId, null);
        setContentView(rootView);
        // init views
        bindViews(rootView);
        refreshViews();

        // Asks for fresh account info after the views have been filled from the restored state.
        requestBuyInfo();
    }

    /**
     * Unregisters the receiver while ignoring any Exception, and clears the field before the
     * superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (payReceiver != null) {
            try {
                unregisterReceiver(payReceiver);
            } catch (Exception e) {
            }
            payReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * The coupon row opens its picker only when coupons exist. The VIP status text opens the
     * store's VIP page, and the pay button goes through submitPayment's repeat-tap guard.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.couponSelect:
            if (couponList != null && couponList.size() > 0) {
                showCouponPicker();
            }
            break;

        case R.id.chapterRow:
            showChapterPicker();
            break;

        case R.id.vipStatus:
            String url = NBSConstant.URL_BOOK_STORE + "User/VIP/";
            OnlineBookStoreActivity.open(this, url, null, null, R.string.tag_vip_leftbar);
            break;

        case R.id.payButton:
            submitPayment();
            break;
        }
    }
}
