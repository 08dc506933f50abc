/*
 * Shows one of three paged account histories, chosen by the "type" intent extra: 0 for recharge, 1
 * for consumption, and any other value for exchange. The chosen mode, held in currIndex, sets the
 * title, picks which page field is bound to the shared list view, picks the request and sets the
 * empty-state tip and tip-button target. Requests go through ApplicationInfo.nbsApi with a start
 * index and PAGE_COUNT. Each callback replaces the held list when start is 1 and appends to it
 * otherwise, then passes the whole list to the page. Without network a no-network panel is shown
 * instead, and tapping it reloads from start 1.
 */
package com.torsaza.framework.os.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.Home2Activity;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.hd.os.android.ui.activity.RechargeActivity;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSConsumeRecord;
import com.torsaza.framework.os.android.model.nbs.NBSConsumeRecordSet;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSRecharge;
import com.torsaza.framework.os.android.model.nbs.NBSRechargeSet;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.page.MyAccountPage;

public class ConsumeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mode read once from the intent. Each branch in the class tests for 0 and 1 and treats every
     * other value as exchange.
     */
    private int currIndex;
    /**
     * Page size sent with every history request.
     */
    public static final int PAGE_COUNT = 20;
    private LinearLayout mAccountTipLl;
    private ImageView mAccountTipImg;
    private TextView mAccountTipTv;
    private Button mAccountTipBtn, mBookCityBtn;
    private LinearLayout layout,mNoNetLl;

    /**
     * Accumulated recharge and exchange records: the first page's set replaces them and later
     * pages are appended. Only the list matching currIndex is ever filled.
     */
    private NBSRechargeSet mChongzhiList, mDuihuanList;
    private NBSConsumeRecordSet mXiaofeiList;

    /**
     * initView assigns only one of these, always from the same mp_listView view. Each page is
     * touched only inside the matching currIndex branch.
     */
    private MyAccountPage mChongzhiPage, mxiaofeiPage, mDuihuanPage;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);

        View mainView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_consume, null);
        setContentView(mainView);

        // A missing extra defaults to 0, so the activity opens in recharge mode.
        currIndex = getIntent().getIntExtra("type", 0);
        if (currIndex == 0) {
            setTitle(getResources().getString(R.string.consume_recharge_title));
        } else if (currIndex == 1) {
            setTitle(getResources().getString(R.string.consume_consume_title));
        } else {
            setTitle(getResources().getString(R.string.consume_welfare_title));
        }
        // Runs after setContentView and after currIndex is set, because it looks up views and
        // branches on the mode.
        initView();
    }

    private void initView() {
        mAccountTipLl = (LinearLayout) findViewById(R.id.ll_account_tip);
        mAccountTipImg = (ImageView) findViewById(R.id.img_account_tip);
        mAccountTipTv = (TextView) findViewById(R.id.tv_account_tip);
        mAccountTipBtn = (Button) findViewById(R.id.btn_book_city);
        // The tip button's destination depends on the mode; see onClick.
        mAccountTipBtn.setOnClickListener(this);
        mBookCityBtn = (Button) findViewById(R.id.btn_book_city);
        mNoNetLl = (LinearLayout) findViewById(R.id.no_net);
        // Tapping the no-network panel retries loading from the first page.
        mNoNetLl.setOnClickListener(this);

        if (currIndex == 0) {   //充值
            mChongzhiPage = (MyAccountPage) findViewById(R.id.mp_listView);
            // Recharge and exchange share getRechargeHistory; the request carries currIndex to
            // tell the two apart.
            getRechargeHistory(1);
        } else if(currIndex == 1){  //消费
            mxiaofeiPage = (MyAccountPage) findViewById(R.id.mp_listView);
            // currIndex is 1 here, so this requests the first consumption page with start 1.
            getConsumeHistory(currIndex);
        } else {   //兑换
            mDuihuanPage = (MyAccountPage) findViewById(R.id.mp_listView);
            getRechargeHistory(1);
        }

        // Adds the feedback icon to the caption bar.
        setRightPanel(true);
    }

    private ImageView mFeedbackTv;
    private FrameLayout.LayoutParams params;

    private void setRightPanel(boolean lhdj) {
        mFeedbackTv = new ImageView(this);
        mFeedbackTv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mFeedbackTv.setImageResource(R.drawable.src_feedback);
        // Converts 10dp to pixels for this display; at density 2.0 that gives 20px of padding on
        // each side.
        final int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,   // 10dp
                10f, getResources().getDisplayMetrics());
        mFeedbackTv.setPadding(p, p, p, p);
        mFeedbackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ConsumeActivity.this, FeedbackActivity.class));
            }
        });
        setRightLayout(lhdj);
    }

    private void setRightLayout(boolean lhdj) {
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Anchors the icon to the right edge, vertically centered in the caption panel.
        params.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        setCaptionPanelView(mFeedbackTv, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_net:
                // A retry always uses start 1, so the list is replaced rather than appended to.
                pullDownToRefresh(1);
                break;
            case R.id.btn_book_city:
                // Sends the user to the recharge screen, to the home screen with the book-city
                // flag, or to the welfare center, by mode.
                if (currIndex == 0) //充值
                    RechargeActivity.launch(this, 0, "开卷充值", 0);
                else if (currIndex == 1) { //消费
                    Intent intent = new Intent(this, Home2Activity.class);
                    intent.putExtra("open_book_city", 1);
                    startActivity(intent);
                } else
                    startActivity(new Intent(this, WelfareCenterActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * A start of 1 reloads and replaces the list, and a larger start appends the next page. Every
     * mode except 1 uses the recharge request.
     */
    public void pullDownToRefresh(int start) {
        if (currIndex != 1) getRechargeHistory(start);
        else getConsumeHistory(start);
    }

    private void getRechargeHistory(final int start) {
        // When offline, the no-network panel is shown, the tip is hidden and no request is made,
        // so no callback runs.
        if (!getNetworkIsAvailable()) {
            mNoNetLl.setVisibility(View.VISIBLE);
            mAccountTipLl.setVisibility(View.GONE);
            return;
        }

        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object result) {
                super.onFinished(result);
                if (result instanceof NBSRechargeSet) {
                    NBSRechargeSet rechargeSet = (NBSRechargeSet) result;
                    // An empty later page means the records have run out, and the shown list is
                    // kept. An empty first page shows the empty-state tip instead.
                    if (rechargeSet.size() == 0) {
                        if (start > 1)
                            return;
                        mNoNetLl.setVisibility(View.GONE);
                        showNoDataTip();
                        return;
                    } else {
                        mAccountTipLl.setVisibility(View.GONE);
                        mNoNetLl.setVisibility(View.GONE);
                    }
                    if (currIndex == 0) { //充值
                        // On the first page the returned set becomes the held list and the page
                        // index is reset. Later pages copy each record into the held list.
                        // Example: a first page of 20 and a second page of 7 give the page 27
                        // records.
                        if (start == 1) {
                            mChongzhiList = rechargeSet;
                            mChongzhiPage.resetPageIndex();
                        } else {
                            int size = rechargeSet.size();
                            for (int i = 0; i < size; i++) {
                                NBSRecharge recharge = rechargeSet.get(i);
                                mChongzhiList.add(recharge);
                            }
                        }
                        mChongzhiPage.setRechargeData(mChongzhiList, currIndex);
                    } else if (currIndex == 2) { //兑换
                        if (start == 1) {
                            mDuihuanList = rechargeSet;
                            mDuihuanPage.resetPageIndex();
                        } else {
                            int size = rechargeSet.size();
                            for (int i = 0; i < size; i++) {
                                NBSRecharge recharge = rechargeSet.get(i);
                                mDuihuanList.add(recharge);
                            }
                        }
                        mDuihuanPage.setRechargeData(mDuihuanList, currIndex);
                    }
                }
                // A null first-page result only hides the no-network panel; later pages ignore it.
                if (result == null) {
                    if (start > 1)
                        return;
                    mNoNetLl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
                // A failed later page leaves the current list and panels untouched. Only a failed
                // first page shows the empty tip.
                if (start == 1) {
                    showNoDataTip();
                    mNoNetLl.setVisibility(View.GONE);
                }
            }
        };
        // Passes currIndex so one request serves both recharge (0) and exchange (2).
        ApplicationInfo.nbsApi.getRechargeHistory(this, start, PAGE_COUNT, currIndex, callback);
    }

    private void getConsumeHistory(final int start) {
        if (!getNetworkIsAvailable()) {
            mNoNetLl.setVisibility(View.VISIBLE);
            mAccountTipLl.setVisibility(View.GONE);
            return;
        }

        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object result) {
                super.onFinished(result);
                if (result instanceof NBSConsumeRecordSet) {
                    NBSConsumeRecordSet consumeSet = (NBSConsumeRecordSet) result;
                    // Same paging rule as the recharge callback: an empty later page is ignored
                    // and an empty first page shows the tip.
                    if (consumeSet.size() == 0) {        //没有数据
                        if (start > 1)
                            return;
                        showNoDataTip();
                        mNoNetLl.setVisibility(View.GONE);
                        return;
                    } else {
                        mAccountTipLl.setVisibility(View.GONE);
                        mNoNetLl.setVisibility(View.GONE);
                    }
                    if (currIndex == 1) {
                        // On the first page the result becomes the list and the page index is
                        // reset. Later pages are appended record by record before the whole list
                        // is rebound.
                        if (start == 1) {// 初始化列表
                            mXiaofeiList = consumeSet;
                            mxiaofeiPage.resetPageIndex();
                        } else {
                            int size = consumeSet.size();
                            for (int i = 0; i < size; i++) {
                                NBSConsumeRecord consumeRecord = consumeSet.get(i);
                                mXiaofeiList.add(consumeRecord);
                            }
                        }
                        mxiaofeiPage.setConsumeData(mXiaofeiList, currIndex);
                    }
                }
                // In this callback a null first-page result also shows the empty-state tip, not
                // only hides the no-network panel.
                if (result == null) {
                    if (start > 1)
                        return;
                    showNoDataTip();
                    mNoNetLl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
                if (start == 1) {
                    showNoDataTip();
                    mNoNetLl.setVisibility(View.GONE);
                }
            }
        };
        // Takes no mode argument, since only the consumption mode calls it.
        ApplicationInfo.nbsApi.getConsumeHistory(this, start, PAGE_COUNT, callback);
    }

    private boolean getNetworkIsAvailable() {
        // The result decides, before each request, whether to show the no-network panel.
        return AndroidHardware.networkIsAvailable(this);
    }

    /**
     * Shows the tip panel and fills its image, message and button text for the current mode.
     * Callers hide the no-network panel themselves.
     */
    public void showNoDataTip() {
        mAccountTipLl.setVisibility(View.VISIBLE);
        if (currIndex == 0){ // 充值
            mAccountTipImg.setImageResource(R.drawable.src_recharge_tip);
            mAccountTipTv.setText(getResources().getString(R.string.consume_recharge_tip));
            mAccountTipBtn.setText(getResources().getString(R.string.consume_recharge_go_tip));
        } else if (currIndex == 1){ // 消费
            mAccountTipImg.setImageResource(R.drawable.src_consume_tip);
            mAccountTipTv.setText(getResources().getString(R.string.consume_consume_tip));
            mAccountTipBtn.setText(getResources().getString(R.string.consume_consume_go_tip));
        } else { // 兑换
            mAccountTipImg.setImageResource(R.drawable.src_welfare_tip);
            mAccountTipTv.setText(getResources().getString(R.string.consume_welfare_tip));
            mAccountTipBtn.setText(getResources().getString(R.string.consume_welfare_go_tip));
        }
    }
}
