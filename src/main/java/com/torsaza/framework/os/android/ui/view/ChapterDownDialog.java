/*
 * A bottom-anchored dialog that lets the user pick how many chapters to buy, or buy a whole book.
 * It shows the price and coin balances, then reports the chosen purchase through
 * XCharge.completeNotify. Callers pass payment and subscription data through setInfo, then call
 * show(). show() runs initViews, which binds the views and runs initPageParams: vip card
 * extraction, user and book parameters, the option grid or a direct price, and cache flags.
 * Tapping an option updates downCount and the price. The buy button runs onPayBook, which either
 * completes the purchase or opens recharge and registers a receiver that retries it. Dismissal
 * clears AppManager's dialog flag and passes cancelDlg to the listener.
 */
package com.torsaza.framework.os.android.ui.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.listener.OnDlgDimissListener;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookPromotion;
import com.torsaza.framework.os.android.model.nbs.NBSChapterBatchPayInfo;
import com.torsaza.framework.os.android.net.charge.SubscribeChapterInfo;
import com.torsaza.framework.os.android.net.charge.XCharge;
import com.torsaza.framework.os.android.net.util.BuyInfo;
import com.torsaza.framework.os.android.ui.activity.ApplyMemberActivity;
import com.torsaza.framework.hd.os.android.ui.activity.RechargeActivity;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.StringUtil;

import java.util.ArrayList;

/** 选择下载章节数量 DLG */
public class ChapterDownDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

    /**
     * Used for inflation, resources, starting activities, and registering or unregistering the
     * recharge receiver, so it must outlive the receiver.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private OnDlgDimissListener mDimissListener;

    private View view;
    private GridViewForScrollView gridView;

    /// UI ///
    private TextView titleTv;
    private TextView titleTv2;
    private TextView titleTv3;
    private TextView titleInfoTv;//buy_info

    private TextView subscibePriceTv;//价格
    private TextView discountTv;
    private TextView downTipsTv;

    private CheckBox autoPayCheck;
    private Button applyMemberBtn;
    private Button buyBtn;

    private TextView rechargeCoinTv;
    private TextView giveCoinTv;
    private TextView memberTipsTv;//升级会员说明
    private ImageView bookTypeIv;//书籍类型-普通、精品
    private ImageView closeIv;
    private TextView cacheTv; //缓存提示 info
    private ImageView buyInfoBack;
    private ImageView buyInfoClose;
    private LinearLayout cacheLayout;
    private FrameLayout buyInfoLayout;
    private FrameLayout nightView;
    /// UI ///


    /// Parameters ///
    private int m_oid = 0;
    /**
     * Number of chapters the current choice buys. initBookParams caps it at MAX_CHAPTER, and each
     * initSelection resets it from chapterCount and maxCount. onPayBook passes it on as
     * canDownCount.
     */
    private int downCount = 2000;
    /**
     * Chapters left from the order id onward, set in initUserParams. The default of 2000 stays
     * when no subscription info is given.
     */
    private int maxCount = 2000;
    private boolean wholeBook;
    /**
     * Never null: initUserParams maps a null extension to "". Extensions epub, epub2, kea, keb and
     * cbz skip the option grid and are priced as a whole book.
     */
    private String ext = "";

    private String volumeName = "";
    private boolean isShowed;

    /**
     * Fallback free flag, read only when mPayInfo is null. Otherwise mPayInfo.freeflag decides.
     */
    public int freeFlag = 0;
    public String freeDate;

    // 章节的图标状态：1=所有者、2=包月用户、3、没购买章节且今天是免费的
    public int cacheflag;
    /**
     * Expiry date sent with the purchase, set by setCacheInfo alongside cacheflag.
     */
    public String dateTime;

    /**
     * True for a vip-priced book whose award coins may still be spent. It selects the "common"
     * book icon ahead of the other icons.
     */
    private boolean isCommonBook;
    private boolean isVipPay; // 是否是精品
    private boolean isVip; //是否为Vip会员，非精品
    private boolean awardCoinCanBuy; // 是否赠币可以购买
    /**
     * Set only by the close buttons, and by the apply-member button through fall-through. It is
     * handed to the dismiss listener, so a purchase dismissal reports false.
     */
    private boolean cancelDlg;
    // 0=不显示 2=显示包月提示 3显示免费提示
    private int showCacheTitle;
    /**
     * Either this or mSubscribeInfo may be null. Many branches below check mPayInfo for null
     * before reading balances or prices.
     */
    private NBSChapterBatchPayInfo mPayInfo;
    private SubscribeChapterInfo mSubscribeInfo;
    /**
     * Chapter counts offered by grid positions 0 to 3, with index equal to grid position.
     * MAX_CHAPTER can be used before its declaration because it is a compile-time constant.
     */
    final int[] chapterCount = {1, 30, 100, MAX_CHAPTER};
    private static final int MAX_CHAPTER = 2000;

    private SelectAdapter mAdapter;
    /**
     * One SelectOrder per chapterCount entry, in the same order. showSelectChapter rebuilds the
     * list and the adapter reads it directly.
     */
    private ArrayList<SelectOrder> mOrderList = new ArrayList<>();

    ///广播
    private static final String PAY_BOOK_RECHARGE = "ChargingActivity.paybook.recharge";
    /**
     * Together with PAY_BOOK_RECHARGE, these actions make the receiver from onRegister unregister
     * itself. Only the book action also retries the purchase.
     */
    private static final String PAY_VIP_RECHARGE = "ChargingActivity.payvip.recharge";
    private static final String PAY_VIP_CLOSE = "ChargingActivity.payvip.xclose";
    /**
     * At most one receiver is kept: onRegister unregisters the previous one before creating a new
     * one, and the receiver nulls this field once it unregisters.
     */
    private BroadcastReceiver receiver;
    ///广播

    private NBSBookPromotion vipCard = null;

    /**
     * Uses the base dialog theme.
     */
    public ChapterDownDialog(Context context) {
        this(context, R.style.Theme_Dialog_Base);
    }

    /**
     * Only stores the context and inflater. Views are inflated and filled on each show().
     */
    public ChapterDownDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setDismissListener(OnDlgDimissListener l) {
        mDimissListener = l;
    }

    /**
     * Must be called before show(), because initViews reads both objects on every show. Null
     * values are allowed and lead to the fallback branches.
     */
    public void setInfo(NBSChapterBatchPayInfo payInfo,
                        SubscribeChapterInfo info) {
        this.mPayInfo = payInfo;
        this.mSubscribeInfo = info;
    }

    /**
     * View holder cached in the item view's tag so recycled views skip findViewById.
     */
    public class Holder {
        LinearLayout layout;
        TextView mainTitle;
    }

    /**
     * Grid adapter over mOrderList, with the item id equal to the position.
     */
    private class SelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mOrderList.size();
        }

        @Override
        public Object getItem(int position) {
            return mOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            Holder holder = null;
            if (v == null) {
                holder = new Holder();
                v = LayoutInflater.from(mContext).inflate(R.layout.order_select_gridtem, null);
                holder.layout = (LinearLayout) v.findViewById(R.id.layout);
                holder.mainTitle = (TextView) v.findViewById(R.id.tv_main_title);
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }

            SelectOrder order = mOrderList.get(position);
            if (order != null) {
                holder.mainTitle.setText(order.main);
                // Disabled options are recognized by their placeholder text, not by a flag, so the
                // text here must match the one written in showSelectChapter and checked in
                // initSelection.
                if (!order.main.equals("不支持该选项")) {
                    holder.layout.setEnabled(true);
                    // Status "1" marks the single selected option, which initSelection sets.
                    if (order.status.equals("1")) {
                        holder.layout.setBackgroundResource(R.drawable.buy_kuang_sel);
                    } else {
                        holder.layout.setBackgroundResource(R.drawable.buy_kuang);
                    }
                } else {
                    // 不支持该选项
                    holder.layout.setEnabled(false);
                    holder.mainTitle.setTextColor(mContext.getResources().getColor(R.color.text_color_3));
                    holder.layout.setBackgroundResource(R.drawable.buy_kuang_no);
                }
            }
            return v;
        }

    }

    /**
     * One grid option: its label and its selection status as a string.
     */
    public class SelectOrder {
        String main;
        String status = "0"; // 0未选择   1 选择的
    }

    /**
     * The string values used for SelectOrder.status. The code above compares against the literals
     * "0" and "1".
     */
    public interface STATUS {
        String UNSELECTED = "0";
        String SELECTED = "1";
    }


    ///
    private void initViews() {

        // The content view is inflated once and reused across shows. Lookups and listeners below
        // are redone on each show.
        if (view == null) {
            view = mInflater.inflate(R.layout.dlg_recharge_chapterbuy, null);
        }
        // Full-width, content-height window anchored to the bottom, with a slide animation.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(lp);
        // An empty BitmapDrawable replaces the theme's window background behind the layout.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        setCanceledOnTouchOutside(true);

        // Must precede the findViewById calls below, which search this layout.
        setContentView(view);

        // The title views and the grid live inside the head_new sub-layout, so they are looked up
        // from it.
        View infoV = view.findViewById(R.id.head_new);
        titleTv = (TextView) infoV.findViewById(R.id.tv_title);
        titleTv2 = (TextView) infoV.findViewById(R.id.tv_title2);
        titleTv3 = (TextView) infoV.findViewById(R.id.tv_title3);
        titleInfoTv = (TextView) infoV.findViewById(R.id.tv_buy_info);

        gridView = (GridViewForScrollView) infoV.findViewById(R.id.gv_list);
        closeIv = (ImageView) view.findViewById(R.id.close);

        subscibePriceTv = (TextView) view.findViewById(R.id.dingyue);
        discountTv = (TextView) view.findViewById(R.id.discount_label);
        downTipsTv = (TextView) view.findViewById(R.id.down_tips);

        rechargeCoinTv = (TextView) view.findViewById(R.id.chongzhi_coin);
        giveCoinTv = (TextView) view.findViewById(R.id.jiangli_coin);
        autoPayCheck = (CheckBox) view.findViewById(R.id.auto_pay_check);
        applyMemberBtn = (Button) view.findViewById(R.id.apply_member);
        buyBtn = (Button) view.findViewById(R.id.pay_recharge);
        memberTipsTv = (TextView) view.findViewById(R.id.member_tips);
        bookTypeIv = (ImageView) view.findViewById(R.id.book_type);
        cacheTv = (TextView) view.findViewById(R.id.tv_cacheText);
        cacheLayout = (LinearLayout) view.findViewById(R.id.ll_cacheRemid);

        buyInfoLayout = (FrameLayout) view.findViewById(R.id.buy_info_layout);
        buyInfoBack = (ImageView) view.findViewById(R.id.info_back);
        buyInfoClose = (ImageView) view.findViewById(R.id.info_close);

        nightView = (FrameLayout) view.findViewById(R.id.night_view);

        titleInfoTv.setOnClickListener(this);
        buyInfoBack.setOnClickListener(this);
        buyInfoClose.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        applyMemberBtn.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        setOnDismissListener(this);
        // Runs after every lookup because it writes into these views. Its steps are ordered: the
        // vip card affects isVip(), user params set maxCount and ext for the book params, and
        // setCacheInfo may override the book-type icon last.
        initPageParams();
        setNightMode();
    }

    // 图标章节的状态
    private void initPageParams() {
        //提取vip卡
        takeOutVipCard();
        // 初始化页面信息
        initUserParams();
        //初始信息
        initBookParams();
        //设置付费后图标状态
        setCacheInfo();
    }

    /**
     * 设置付费后图标状态
     **/

    public void setCacheInfo() {
        // Derives cacheflag and dateTime. A member (vipday > 0) on a non-vip-priced book that is
        // not free today gets 2 with the member expiry. A free-today book gets 3. Everything else
        // gets 1 with a far-future date.
        try {
            int vipday = AppManager.getInstance().getUserInfo().vipday;
            // The free flag comes from mPayInfo when present, else from freeFlag. Example: vipday
            // 5, isVipPay false, freeflag 0 gives state 2, while freeflag 1 goes to state 3
            // instead.
            if (!isVipPay && vipday > 0 && (mPayInfo != null ? mPayInfo.freeflag != 1 : freeFlag != 1)) {
                cacheflag = 2;
                dateTime = AppManager.getInstance().getUserInfo().memberUnuselessTime;
            } else {
                // 非包月，且今天是免费的
                if (mPayInfo != null ? mPayInfo.freeflag == 1 : freeFlag == 1) {
                    cacheflag = 3;
                    dateTime = mPayInfo != null ? mPayInfo.freedate : freeDate;
                    // Replaces any book-type icon set earlier in initUserParams, since
                    // setCacheInfo runs after it.
                    bookTypeIv.setVisibility(View.VISIBLE);
                    bookTypeIv.setImageResource(R.drawable.chapter_mianfei);
                } else {
                    cacheflag = 1;
                    dateTime = "3000-01-01";
                }
            }
        } catch (Exception e) {
            // Any exception while reading user info falls back to the owner state.
            cacheflag = 1;
            dateTime = "3000-01-01";
        }
    }

    // 设置缓存顶部的提示信息
    private void setViewCache() {
        // Only values 2 and 3 change the text. initUserParams calls this only when showCacheTitle
        // exceeds 1.
        if (showCacheTitle == 2) {
            String text = mContext.getResources().getString(R.string.cache_title_vip);
            cacheTv.setText(text);
        }
        if (showCacheTitle == 3) {
            String text = mContext.getResources().getString(R.string.cache_title_free);
            cacheTv.setText(text);
        }
    }

    // 计算最大下载数量
    private void initBookParams() {
        // Example: maxCount 2500 gives downCount 2000, and maxCount 40 gives 40. initSelection
        // later narrows this to the chosen option.
        downCount = maxCount > MAX_CHAPTER ? MAX_CHAPTER : maxCount;
        initalChapter();
    }

    // 计算可以购买的章节
    private void initalChapter() {
        // File-type books are priced directly, without building grid options or making an initial
        // selection.
        if (ext.equalsIgnoreCase("epub")
                || ext.equalsIgnoreCase("kea")
                || ext.equalsIgnoreCase("keb")
                || ext.equalsIgnoreCase("cbz")
                || ext.equalsIgnoreCase("epub2")) {
            initPromotionPrice();
        } else {
            showSelectChapter();
        }
    }

    //初始UserParams信息
    private void initUserParams() {
        // Without subscription info, every field keeps its default value.
        if (mSubscribeInfo != null) {
            volumeName = mSubscribeInfo.getVolumeName();
            freeFlag = mSubscribeInfo.getFreeFlag();
            freeDate = mSubscribeInfo.getFreeDate();
            showCacheTitle = mSubscribeInfo.getShowCacheTitle();
            m_oid = mSubscribeInfo.getOrderID();
            // Example: getMaxCount 120 and order id 20 leave maxCount 100.
            maxCount = mSubscribeInfo.getMaxCount() - m_oid;
            ext = mSubscribeInfo.getExtensionName() == null ? "" : mSubscribeInfo.getExtensionName();  //判断文件的类型
            wholeBook = mSubscribeInfo.isBuyWholeBook();
            isVipPay = mSubscribeInfo.getIsVipPay() == 1 ? true : false;
            awardCoinCanBuy = mSubscribeInfo.getiAmtPay() == 0 ? true : false;
            isVip = mSubscribeInfo.isVip();
            // A vip-priced book where award coins also pay (iAmtPay 0) counts as a common book.
            if (isVipPay == true && mSubscribeInfo.getiAmtPay() == 0) {
                isCommonBook = true;
            }
        }

        String str;
        //充值和赠币
        if (mPayInfo == null) {
            rechargeCoinTv.setVisibility(View.GONE);
            giveCoinTv.setVisibility(View.GONE);
        } else {
            rechargeCoinTv.setVisibility(View.VISIBLE);
            giveCoinTv.setVisibility(View.VISIBLE);
            str = "充值书币余额：" + StringUtil.perThousandSign(mPayInfo.cashBalance) + "书币";
            rechargeCoinTv.setText(str);

            str = "奖励书币余额：" + StringUtil.perThousandSign(mPayInfo.couponBalance) + "书币";
            giveCoinTv.setText(str);

            // iamtpay 1 means award coins cannot pay. The award line turns into a grey notice, and
            // onPayBook and setPrice then count only the cash balance.
            if (mPayInfo.iamtpay == 1) {
                giveCoinTv.setText(mContext.getString(R.string.recharge_wholebuy_jiangli_no));
                giveCoinTv.setTextColor(mContext.getResources().getColor(R.color.text_color_3));
            }

            // Same common-book rule as above, taken from the pay info.
            if (mPayInfo.ivippay == 1 && mPayInfo.iamtpay == 0) {
                isCommonBook = true;
            }
        }

        // isVip() is true for members and for anyone holding a vip card. Both hide the upgrade
        // button and tips.
        if (isVip()) {
            applyMemberBtn.setVisibility(View.GONE);
            memberTipsTv.setVisibility(View.GONE);
        } else {
            if (isVipPay == false && awardCoinCanBuy == true) {
                memberTipsTv.setText(mContext.getString(R.string.member_buy_tips));
            }
        }

        if (showCacheTitle > 1) {
            cacheLayout.setVisibility(View.VISIBLE);
            setViewCache();
        } else {
            cacheLayout.setVisibility(View.GONE);
        }
        // Icon priority: common book, then vip-priced, then award-coin-payable. If none applies,
        // the icon's visibility is left as the layout sets it.
        if (isCommonBook) {
            bookTypeIv.setVisibility(View.VISIBLE);
            bookTypeIv.setImageResource(R.drawable.chapter_putong);
        } else if (isVipPay) {
            bookTypeIv.setVisibility(View.VISIBLE);
            bookTypeIv.setImageResource(R.drawable.chapter_jingping);
        } else if (awardCoinCanBuy) {
            bookTypeIv.setVisibility(View.VISIBLE);
            bookTypeIv.setImageResource(R.drawable.chapter_vip);
        }

        // Underlines the text that opens the buy-info panel. setFlags replaces all paint flags
        // with this one.
        titleInfoTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Whole-book mode hides the chapter grid and auto-pay option. Chapter mode instead turns
        // off cancelling, so Back does not close the dialog.
        if (wholeBook) {
            gridView.setVisibility(View.GONE);
            autoPayCheck.setVisibility(View.GONE);
            titleTv.setText("您将购买");
            titleTv2.setText("《" + volumeName + "》");
            titleTv3.setVisibility(View.GONE);
        } else {
            setCancelable(false);
            titleTv2.setText(volumeName);
            downTipsTv.setVisibility(View.GONE);
        }
    }

    /**
     * 提取vip卡
     */
    private void takeOutVipCard() {
        // The card is taken only when a promotion exists. Otherwise vipCard keeps its earlier
        // value.
        if (mPayInfo != null && mPayInfo.promotion != null) {
            vipCard = mPayInfo.getVipCard();
        }
    }

    // 选择下载的章节
    private void showSelectChapter() {
        // length is how many leading options are enabled. Later entries get the placeholder label
        // and render disabled.
        int length = getItemCount(chapterCount);
        // Each show rebuilds the options, so the ones of an earlier show are dropped first.
        mOrderList.clear();
        for (int i = 0; i < chapterCount.length; i++) {
            SelectOrder order = new SelectOrder();

            if (i < length) {
                // Each count is capped at maxCount. Example: maxCount 50 gives length 3, so the
                // options are 1 chapter, 30 chapters, 50 chapters and one disabled entry.
                int res = chapterCount[i] <= maxCount ? chapterCount[i] : maxCount;
                if (res == 1) {
                    order.main = "单章购买";
                    // Buy-chapter state 3 switches the labels to the "后N章" wording.
                    if (mSubscribeInfo != null && 3 == mSubscribeInfo.getBuyChapterState()) {
                        order.main = "购买后1章";
                    }
                } else {
                    order.main = "购买" + res + "章";
                    if (mSubscribeInfo != null && 3 == mSubscribeInfo.getBuyChapterState()) {
                        order.main = "购买后" + res + "章";
                    }
                }

            } else {
                order.main = "不支持该选项";
            }
            mOrderList.add(order);
        }

        mAdapter = new SelectAdapter();
        gridView.setAdapter(mAdapter);
        // Selecting the first option sets downCount and the shown price right after the grid is
        // built.
        initSelection(0);
    }

    /**
     * Returns how many options to enable, between 1 and chapterCount.length. Below 200: over 100
     * gives 4, over 30 gives 3, 1 or less gives 1, and otherwise 2. From 200 up the value always
     * exceeds the array length, for example 250 gives 4*31+2=126, so the cap returns 4.
     */
    private int getItemCount(int[] chapterCount) {

        int itemCount = 1;
        if (maxCount / 200 >= 1) {

            itemCount = 4 * (maxCount / 8);

            int other = maxCount % 8;

            if (other > 100) {
                itemCount += 4;
            } else if (other > 30) {
                itemCount += 3;
            } else {
                itemCount += 2;
            }

        } else {
            //小于200
            if (maxCount > 100) {
                itemCount = 4;
            } else if (maxCount > 30) {
                itemCount = 3;
            } else if (maxCount <= 1) {
                itemCount = 1;
            } else {
                itemCount = 2;
            }
        }

        if (itemCount > chapterCount.length) {
            itemCount = chapterCount.length;
        }

        return itemCount;
    }


    @Override
    public void show() {
        // The views are built after super.show() and on every call, so data passed to setInfo
        // between shows takes effect on the next show. AppManager is flagged before the window
        // appears.
        if (!isShowed) {
            isShowed = true;
        }
        AppManager.getInstance().setChapterDlgShow(true);
        super.show();
        initViews();
    }

    /// 广播
    private void onRegister(String rechargeAction) {

        // unregisterReceiver throws if the receiver is no longer registered, so any exception or
        // error here is ignored.
        if (receiver != null) {
            try {
                mContext.unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
            } catch (Error error) {
            }
        }

        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {

                if (intent == null) {
                    return;
                }
                String action = intent.getAction();

                // The close action only drops the receiver, without buying.
                if (PAY_VIP_CLOSE.equals(action)) {
                    mContext.unregisterReceiver(receiver);
                    receiver = null;
                    return;
                }
                //开通包月成功返回广播
                else if ((receiver != null) && (PAY_VIP_RECHARGE.equals(action) || PAY_BOOK_RECHARGE.equals(action))) {
                    mContext.unregisterReceiver(receiver);
                    receiver = null;
                }
                if (PAY_BOOK_RECHARGE.equals(action)) {
                    // Passing false prevents the retry from opening the recharge screen again,
                    // even if the balance is still short.
                    onPayBook(false);
                } else if (PAY_VIP_RECHARGE.equals(action)) {
                }
            }
        };
        // Listens for the given recharge action and also for close, so a later closeNotify can
        // remove this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(rechargeAction);
        filter.addAction(PAY_VIP_CLOSE);
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * 包月
     */
    public static void completeForVipNotify(Context mContext) {
        // Broadcasts the vip recharge action. A receiver from onRegister unregisters on it when
        // its filter includes this action.
        mContext.sendBroadcast(new Intent(PAY_VIP_RECHARGE));
    }

    /**
     * 书籍
     */
    public static void completeForBookNotify(Context mContext) {
        // Broadcasts the book recharge action, which makes a registered receiver unregister and
        // retry the purchase through onPayBook(false).
        mContext.sendBroadcast(new Intent(PAY_BOOK_RECHARGE));
    }

    /**
     * 退出
     */

    private void closeNotify(Context mContext) {
        // A global broadcast: every receiver registered by onRegister, in any dialog instance,
        // unregisters on it.
        mContext.sendBroadcast(new Intent(PAY_VIP_CLOSE));
    }

    /// 广播

    //自动购买返回
    private void onPayBook(boolean recharge) {
        // Gathers the chapter count, the auto-pay choice and the cache state into a BuyInfo. It
        // then completes the purchase, dismisses, or starts a recharge.
        BuyInfo buyInfo = new BuyInfo();
        // 可下载章节数
        buyInfo.canDownCount = downCount;
        //充值自动购买
        buyInfo.isRemenberPay = autoPayCheck.isChecked();

        // 更新生效时间，主要时间主要包月或者免费的缓存时候，取值由页面参数来
        buyInfo.cacheflag = cacheflag;
        buyInfo.dateTime = dateTime;
        // Chapter books without pay info complete at price 0. File-type books without pay info
        // fall through and are only dismissed below.
        if (!(ext.equalsIgnoreCase("epub") || ext.equalsIgnoreCase("epub2") || ext.equalsIgnoreCase("kea")
                || ext.equalsIgnoreCase("keb") || ext.equalsIgnoreCase("cbz"))) {

            if (mPayInfo == null && downCount >= 1) {
                buyInfo.bookmoney = 0;
                buyInfo.pmd = "amt";
                XCharge.completeNotify(mContext, true, buyInfo);
                dismiss();
                return;
            }
        }

        // 初始化数据失败
        if (mPayInfo == null) {
            dismiss();
            return;
        }

        // 本次买书价格
        int money = getBookMoney();

        // Example: cash 300 and coupons 200 give 500, so a price of 400 proceeds. With iamtpay 1
        // only the 300 counts, which triggers recharge when called from the buy button.
        int balance = mPayInfo.cashBalance + mPayInfo.couponBalance;
        if (mPayInfo.iamtpay == 1) {
            balance = mPayInfo.cashBalance;
        }

        // 余额不足，先充值，再买书
        if (recharge && balance < money) {
            // Sends close first so any older receiver removes itself, waits 500 ms, then registers
            // a fresh receiver for the book recharge result.
            new Thread() {
                @Override
                public void run() {
                    closeNotify(mContext);
                    try {
                        sleep(500);
                    } catch (Exception e) {
                    }
                    onRegister(PAY_BOOK_RECHARGE);
                }

            }.start();
            int rechargeMoney = money;
            // The recharge screen gets the current balance and the full price. The dialog stays
            // open while the receiver waits.
            RechargeActivity.launch(mContext, balance, null, rechargeMoney);
            return;
        }


        // When a vip card exists, its promotion ids go with the purchase.
        NBSBookPromotion vip = vipCard;

        buyInfo.bookmoney = money;
        buyInfo.pmd = "amt";
        if (vip != null) {
            buyInfo.pmid = Integer.toString(vip.pmid);
            buyInfo.upmid = Integer.toString(vip.upmid);
        }

        XCharge.completeNotify(mContext, true, buyInfo);
        dismiss();

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the dialog-shown flag on every dismissal, whether from a purchase, a close button
        // or outside touch.
        AppManager.getInstance().setChapterDlgShow(false);
        if (mDimissListener != null) {
            mDimissListener.onDlgDismiss(cancelDlg);
        }
    }

    @Override
    public void onClick(View v) {
        // apply_member has no break, so after opening the member screen it also sets cancelDlg;
        // dismiss() is called twice.
        switch (v.getId()) {
            case R.id.apply_member:
                Intent intent = new Intent(mContext, ApplyMemberActivity.class);
                mContext.startActivity(intent);
                dismiss();
                // falls through
            case R.id.close:
            case R.id.info_close:
                cancelDlg = true;
                dismiss();
                break;
            case R.id.info_back:
                buyInfoLayout.setVisibility(View.GONE);
                break;
            // The buy-info panel is shown by the underlined text and hidden by info_back.
            case R.id.tv_buy_info:
                buyInfoLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.pay_recharge:
                onPayBook(true);
                break;
            default:
                break;
        }
    }

    //选择购买章节
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The grid position is used directly as an index into mOrderList and chapterCount.
        initSelection(i);
    }

    /**
     * Ignores disabled options. Otherwise it marks exactly one option selected, refreshes the
     * grid, resets downCount and reprices.
     */
    private void initSelection(int position) {
        int count = mOrderList.size();
        SelectOrder order = mOrderList.get(position);
        if (order.main.equalsIgnoreCase("不支持该选项")) {
            return;
        }

        for (int index = 0; index < count; index++) {
            SelectOrder orderTemp = mOrderList.get(index);
            if (index == position) {
                orderTemp.status = "1";
            } else {
                orderTemp.status = "0";
            }
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        if (position >= 0 && position < chapterCount.length) {
            // Example: maxCount 50 and position 2 give min(100, 50) = 50 chapters.
            downCount = chapterCount[position] <= maxCount ? chapterCount[position] : maxCount;
        }
        initPromotionPrice();
    }

    /**
     * 得包月的折扣
     * money[0]最大值
     * money[1]包月价格
     * money[2]正常价格
     **/
    private int[] getDiscoutBookMoneyNew(NBSChapterBatchPayInfo mBookCountInfo) {
        // Returns an array whose [1] is the member price and [2] the normal price. With no pay
        // info, only [0] is set, to downCount, and both prices are 0.
        int[] money = new int[5];
        if (mBookCountInfo == null) {
            money[0] = downCount;
            money[1] = 0;
            money[2] = 0;
            money[3] = 0;
            return money;
        } else if ("book".equalsIgnoreCase(mBookCountInfo.bookType)) {
            if (ext.equalsIgnoreCase("epub") || ext.equalsIgnoreCase("epub2")
                    || ext.equalsIgnoreCase("kea") || ext.equalsIgnoreCase("keb") || ext.equalsIgnoreCase("cbz")) {
                money = mBookCountInfo.getEpubWholeBookMoney();
            } else {
                money = mBookCountInfo.getWholeBookMoney(downCount, maxCount);
            }
        } else {
            // Other book types hand the start order id, downCount and the array to
            // getKilocharMoney, and the same array is returned.
            mBookCountInfo.getKilocharMoney(m_oid, downCount, money);
        }
        return money;
    }

    /**
     * 设置价格
     */
    private void initPromotionPrice() {
        final int[] money = getDiscoutBookMoneyNew(mPayInfo);
        setPrice(money);
    }

    private void setPrice(final int[] money) {
        SpannableString spanString;
        // Members and vip-card holders see money[1], and others see money[2].
        String str = !isVip() ? money[2] + "书币" : money[1] + "书币";
        subscibePriceTv.setText(str);

        if (isVip()) {
            // The discount label appears only when the member price differs from the normal price.
            // A member price of 0 also sets its free text.
            if (money[2] == money[1]) {
                discountTv.setVisibility(View.GONE);
            } else {
                discountTv.setVisibility(View.VISIBLE);
                if (money[1] == 0) {
                    discountTv.setText(R.string.recharge_wholebuy_free);
                }

                String normal = String.valueOf(money[2]) + "书币";
                String vip = String.valueOf(money[1]) + "书币";
                // Example: normal 100 and vip 80 give "100书币 80书币". Characters 0 to 5 are struck
                // through, and 5 to 10, the space plus "80书币", are red.
                spanString = new SpannableString(normal + " " + vip);
                spanString.setSpan(new StrikethroughSpan(), 0, normal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 中划线

                spanString.setSpan(new ForegroundColorSpan(Color.RED), normal.length(), normal.length() + vip.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                subscibePriceTv.setText(spanString);
            }
        } else {
            discountTv.setVisibility(View.GONE);
        }

        // The button text is chosen by comparing the shown price with the spendable balance. That
        // is cash only when iamtpay is 1, else cash plus coupons. A price at or under the balance
        // picks recharge_wholebuy_charge, otherwise recharge_wholebuy_buy.
        if (mPayInfo != null) {
            int strId = R.string.recharge_wholebuy_buy;
            if (mPayInfo.iamtpay == 1) {
                int balance = mPayInfo.cashBalance;
                if (isVip()) {
                    strId = money[1] <= balance ? R.string.recharge_wholebuy_charge : R.string.recharge_wholebuy_buy;
                } else {
                    strId = money[2] <= balance ? R.string.recharge_wholebuy_charge : R.string.recharge_wholebuy_buy;
                }
            } else {
                int balance = mPayInfo.cashBalance + mPayInfo.couponBalance;

                if (isVip()) {
                    strId = money[1] <= balance ? R.string.recharge_wholebuy_charge : R.string.recharge_wholebuy_buy;
                } else {
                    strId = money[2] <= balance ? R.string.recharge_wholebuy_charge : R.string.recharge_wholebuy_buy;
                }
            }
            buyBtn.setText(mContext.getString(strId));
        }
    }

    // 书价
    private int getBookMoney() {
        // Recomputes the price from the current downCount with the same member/normal rule as
        // setPrice, so the charged amount matches the displayed one.
        int[] money = getDiscoutBookMoneyNew(mPayInfo);
        return isVip() ? money[1] : money[2];
    }


    ///
    private void setNightMode() {
        // Shows the night overlay when night mode is on. Nothing here hides it again.
        if (ApplicationInfo.getDayOrNeightMode()==true)
        {
           nightView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * A vip card counts as membership for pricing, even when isVip from the subscription info is
     * false.
     */
    private boolean isVip() {
        return vipCard != null || isVip;
    }
}
