/*
 * Shows a user profile screen as a vertical layout: it inflates its views, routes taps to other
 * activities and fills in the avatar, name, level, membership, balances and sign-in streak. When
 * the network is up, refreshData sends two server requests: one for user and membership data and
 * one for account balances. When it is down, it reads a cached avatar file and the user info held
 * by AppManager instead. Both server callbacks write into AppManager's shared user info and redraw
 * through setUserData, so the balances end up stored whichever reply lands first. Pull-to-refresh
 * works only at the top of the scroll view, and RefreshHandler stops its spinner.
 */
package com.torsaza.framework.os.android.ui.uicontrols.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.channel.ChannelID;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.data.SignInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.activity.ApplyMemberActivity;
import com.torsaza.framework.os.android.ui.activity.FeedbackActivity;
import com.torsaza.framework.os.android.ui.activity.HistoryManageActivity;
import com.torsaza.framework.os.android.ui.activity.MyAccountActivity;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.hd.os.android.ui.activity.RechargeActivity;
import com.torsaza.framework.os.android.ui.activity.SetActivity;
import com.torsaza.framework.os.android.ui.activity.UserInfoEditActivity;
import com.torsaza.framework.os.android.ui.activity.WebBookListActivity;
import com.torsaza.framework.os.android.ui.activity.WelfareCenterActivity;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.page.userpage.UserHelperUtil;
import com.torsaza.framework.os.android.ui.uicontrols.CircleImageView;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.ImageUtil;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.sign.SignManager;

import java.lang.ref.WeakReference;

/**
 * The page is its own click listener for every tappable view and the refresh listener of the swipe
 * layout, so each new tappable id needs a case in onClick.
 */
public class UserCenterPage extends LinearLayout implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private CircleImageView headImgIv;
	private TextView userNameTv, userLevelTv, memberStateTv, signStateTv;
	private ImageView userNameEditIv, vipStateIv;
	private Button memberPurchaseIv, signIv;
	private RelativeLayout memberLayout, userSetIBtn, fuliLayout, historyLayout, mUserFeedbackRl;
	/**
	 * Avatar file name under StorageService.getAppRootDir(), read only on the offline path of
	 * refreshData.
	 */
	private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
	private boolean firstToGetHWicon = true;
	/**
	 * Constructor context; openSignCenter and the user_level and user_set cases cast it to
	 * Activity, so those paths need the page to be built with an Activity context.
	 */
	private Context mContext;
	private SwipeRefreshLayout mRefreshLayout;
	private ScrollView mScrollView;

	private TextView mUserRechargeMoneyTv;
	private TextView mUserTaskMoneyTv;
	private TextView mUserAccountIdTv;

	public UserCenterPage(Context context) {
		super(context);
		init(context);
	}

	public UserCenterPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		initUI(context);
		// The handler is created after the views and listeners are wired, and onRefresh is its
		// only user.
		mHandler = new RefreshHandler(this);
	}

	private void initUI(Context context) {
		// With attachToRoot true, inflate returns this page itself, so the lookups below search
		// the inflated children.
		View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_user_center, this, true);
		setOrientation(VERTICAL);
		headImgIv = (CircleImageView) v.findViewById(R.id.user_head_logo);
		userNameTv = (TextView) v.findViewById(R.id.user_name);
		userNameEditIv = (ImageView) v.findViewById(R.id.user_name_edit);
		vipStateIv = (ImageView) v.findViewById(R.id.vip_state);
		userLevelTv = (TextView) v.findViewById(R.id.user_level);
		memberLayout = (RelativeLayout) v.findViewById(R.id.member_layout);
		memberStateTv = (TextView) v.findViewById(R.id.user_member_state);
		memberPurchaseIv = (Button) v.findViewById(R.id.user_purchase);
		fuliLayout = (RelativeLayout) v.findViewById(R.id.fuli_layout);
		signStateTv = (TextView) v.findViewById(R.id.user_sign_day);
		signIv = (Button) v.findViewById(R.id.user_sign);
		userSetIBtn = (RelativeLayout) v.findViewById(R.id.user_set);
		historyLayout = (RelativeLayout) v.findViewById(R.id.user_read_history);
		mScrollView = (ScrollView) v.findViewById(R.id.scroll_view);
		mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayout);
		mUserFeedbackRl = (RelativeLayout) v.findViewById(R.id.user_feedback_option);
		// The same color is passed three times so the refresh spinner never changes color.
		mRefreshLayout.setColorSchemeResources(R.color.kr_swipe_refresh_layout_circle_color, R.color.kr_swipe_refresh_layout_circle_color, R.color.kr_swipe_refresh_layout_circle_color);
		v.findViewById(R.id.user_recharge_record).setOnClickListener(this);
		v.findViewById(R.id.btn_recharge).setOnClickListener(this);
		v.findViewById(R.id.ll_account).setOnClickListener(this);

		mUserAccountIdTv = (TextView) v.findViewById(R.id.tv_user_account_id);
		mUserRechargeMoneyTv = (TextView) v.findViewById(R.id.tv_user_recharge_money);
		mUserTaskMoneyTv = (TextView) v.findViewById(R.id.tv_user_task_money);

		mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				// Swiping is enabled only at scrollY 0; at scrollY 40 it is disabled, so a
				// downward pull scrolls the content back up instead of starting a refresh.
				mRefreshLayout.setEnabled(mScrollView.getScrollY() == 0);
			}
		});

		vipStateIv.setOnClickListener(this);
		userNameEditIv.setOnClickListener(this);
		mRefreshLayout.setOnRefreshListener(this);
		userLevelTv.setOnClickListener(this);
		headImgIv.setOnClickListener(this);
		userNameTv.setOnClickListener(this);
		memberPurchaseIv.setOnClickListener(this);
		memberLayout.setOnClickListener(this);
		fuliLayout.setOnClickListener(this);
		signIv.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		userSetIBtn.setOnClickListener(this);
		mUserFeedbackRl.setOnClickListener(this);

		//头像边框
		headImgIv.setRGBColor(222, 222, 222);
		// Forces a redraw so the new border color takes effect at once.
		headImgIv.invalidate();
	}

	/**
	 * Public entry point for reloading the page; the server path updates the views later in
	 * callbacks, while the offline path updates them immediately.
	 */
	public void refreshData() {
		if (getNetworkIsAvailable()) {
			//从服务端获取
			getMemberStatus();
			getUserAccountInfo();
		} else {
			//从本地缓存获取
			try {
				//从本地头像文件读取图片
				Bitmap bmp = ImageUtil.decodeBitmapFromFile(
						StorageService.getAppRootDir() + "/" + IMAGE_FILE_NAME,
						150, 150);
				// The decode is bounded to 150 by 150, and any failure is caught so the cached
				// user data below still gets shown.
				headImgIv.setImageBitmap(bmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			setUserData(AppManager.getInstance().getUserInfo());
		}
		// The sign-in streak comes from SignManager whether or not the network is up; a null
		// SignInfo leaves the label as it was.
		SignInfo signInfo = SignManager.getInstance().getSignInfo();
		if (signInfo != null) {
			signStateTv.setText("已连续签到" + signInfo.getCc() + "天");
		}
	}

	/**
	 * A null ui leaves every view unchanged. The nickname is shown if present, otherwise the
	 * account name; either one is masked by hidePhoneNumber when it looks like a phone number. Any
	 * exception stops the remaining views from updating.
	 */
	private void setUserData(NBSUserInfo ui) {
		if (ui != null) {
			try {
				// The avatar is requested at size 320 from the URL in the user info.
				headImgIv.setImageUrl(ui.avatar, 320);
				userLevelTv.setText(ui.uvn);
				if (StringUtil.isEmpty(ui.nickName)) {
					if (AndroidUtil.isPhone(ui.name))
						userNameTv.setText(UserHelperUtil.hidePhoneNumber(ui.name));
					else
						userNameTv.setText(ui.name);
				} else {
					if (AndroidUtil.isPhone(ui.nickName))
						userNameTv.setText(UserHelperUtil.hidePhoneNumber(ui.nickName));
					else
						userNameTv.setText(ui.nickName);
				}
				//充值余额
				mUserRechargeMoneyTv.setText(ui.cashBalance + "");
				//任务余额
				mUserTaskMoneyTv.setText(ui.couponBalance + "");
				// The account label is set only when a name exists; otherwise it keeps its old
				// text.
				if (!TextUtils.isEmpty(ui.name)) {
					mUserAccountIdTv.setText("账号：" + ui.name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void downloadUserIcon(String user) {

		NBSApiCallback callBack = new NBSApiCallback() {
			@Override
			public void onFinished(Object result) {
				getMemberStatus();
			}

			@Override
			public void onFailed(NBSError error) {

			}
		};
	}

	/**
	 * 获取会员状态,保存到本地
	 */
	private void getMemberStatus() {
		// Decides membership from the days left before memberUnuselessTime. For example, if
		// getRemainDay returns 12, vipday becomes 12, the VIP icon shows and the button offers
		// renewal. A result of 0 or less sets vipday to 0, hides the icon and offers purchase.
		NBSApiCallback callback = new NBSApiCallback() {
			@Override
			public void onFinished(Object result) {
				String userVipStr = "未开通会员";
				try {
					if (result instanceof NBSUserInfo) {
						NBSUserInfo ui = (NBSUserInfo) result;
						long remainDay = StringUtil.getRemainDay(ui.memberUnuselessTime);
						if (remainDay > 0) {
							userVipStr = ui.memberUnuselessTime + "到期";
							AppManager.getInstance().getUserInfo().vipday = (int) remainDay;
							vipStateIv.setImageResource(R.drawable.user_vip);
							vipStateIv.setVisibility(View.VISIBLE);
							memberPurchaseIv.setText("续费");
						} else {
							//未开通会员或会员已过期
							AppManager.getInstance().getUserInfo().vipday = 0;
							vipStateIv.setVisibility(View.GONE);
							memberPurchaseIv.setText("购买");
						}
						//保留本地的余额
						ui.cashBalance = AppManager.getInstance().getUserInfo().cashBalance;
						ui.couponBalance = AppManager.getInstance().getUserInfo().couponBalance;
						AppManager.getInstance().setUserInfo(ui);
						setUserData(ui);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even after an exception or a non-NBSUserInfo result; in those cases the
					// label falls back to the default not-a-member text.
					memberStateTv.setText(userVipStr);
				}
			}

			@Override
			public void onFailed(NBSError error) {
				// Failures are reported through showErr with the page context, and the membership
				// views keep their previous state.
				showErr(mContext, error);
			}
		};
		// The null third argument is passed through unchanged; the reply arrives in the callback
		// above.
		ApplicationInfo.nbsApi.getUserInfo(mContext, callback, null);
	}

	/**
	 * 获取消费余额和任务余额
	 */
	private void getUserAccountInfo() {
		// Only onFinished is overridden here. It changes just the two balance fields of the stored
		// user info, then redraws every view from that object.
		NBSApiCallback callback = new NBSApiCallback() {

			@Override
			public void onFinished(Object result) {
				// Stores the balances and shows them, whichever of the two replies comes last.
				if (result instanceof NBSUserInfo) {
					try {
						NBSUserInfo info = (NBSUserInfo) result;
						AppManager.getInstance().getUserInfo().cashBalance = info.cashBalance;
						AppManager.getInstance().getUserInfo().couponBalance = info.couponBalance;
						setUserData(AppManager.getInstance().getUserInfo());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		};
		ApplicationInfo.nbsApi.getUserAccountInfo(mContext, callback, null);
	}

	/**
	 * Offline, it asks the user to turn on the network. Online, it opens the sign page only when
	 * logined returns true; otherwise this method does nothing more.
	 */
	public void openSignCenter() {
		if (!getNetworkIsAvailable()) {
			ApplicationInfo.youNeedToOpenNet(mContext);
		} else {
			if (ApplicationInfo.logined(mContext)) {
				String url = ApplicationInfo.nbsApi.getSignUrl(mContext);
				WebBookListActivity.open((Activity) mContext, url, null, null, R.string.recent_page_book_store);
			}
		}
	}

	private boolean getNetworkIsAvailable() {
		return AndroidHardware.networkIsAvailable(mContext);
	}

	@Override
	public void onClick(View v) {
		// Several ids share a target: the member layout, purchase button and VIP icon all open
		// ApplyMemberActivity, and the avatar, name and edit icon all open UserInfoEditActivity.
		switch (v.getId()) {
			case R.id.btn_recharge: {
				// The channel id and name are only logged and do not affect the recharge launch.
				Log.i("渠道", ChannelID.getChannelID(mContext) + "渠道号 = " + ChannelID.getChannel(mContext));
				RechargeActivity.launch(mContext, 0, "开卷充值", 0);
				break;
			}
			//我的福利点击事件
			case R.id.fuli_layout:
				Intent intent2 = new Intent(mContext, WelfareCenterActivity.class);
				mContext.startActivity(intent2);
				break;
			case R.id.member_layout:
			case R.id.user_purchase:
			case R.id.vip_state: {
				Intent intent0 = new Intent(mContext, ApplyMemberActivity.class);
				mContext.startActivity(intent0);
				break;
			}
			case R.id.ll_account:
			case R.id.user_recharge_record: {
				Intent myWelfare = new Intent(mContext, MyAccountActivity.class);
				// Passes the current stored user info, including the latest balances, to the
				// account screen under the key "userInfo".
				myWelfare.putExtra("userInfo", AppManager.getInstance().getUserInfo());
				mContext.startActivity(myWelfare);
				break;
			}
			case R.id.user_feedback_option: {
				Intent feedbackActivity = new Intent(mContext, FeedbackActivity.class);
				mContext.startActivity(feedbackActivity);
				break;
			}
			case R.id.user_head_logo:
			case R.id.user_name:
			case R.id.user_name_edit: {
				Intent intent = new Intent(mContext, UserInfoEditActivity.class);
				mContext.startActivity(intent);
				break;
			}

			case R.id.user_level: {
				String url = ApplicationInfo.nbsApi.getGrowUrl(mContext);
				OnlineBookStoreActivity.open((Activity) mContext, url, null, null, R.string.recent_page_book_store);
				break;
			}

			case R.id.user_read_history: {
				Intent intent = new Intent(mContext, HistoryManageActivity.class);
				mContext.startActivity(intent);
				break;
			}

			// Started for a result with request code 169, so the hosting activity's
			// onActivityResult receives what SetActivity returns.
			case R.id.user_set: {
				Intent intent = new Intent(mContext, SetActivity.class);
				((Activity) mContext).startActivityForResult(intent, 169);
				break;
			}
			case R.id.user_sign: {
				openSignCenter();
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		// Offline, the spinner is stopped at once. Online, it stops after a fixed 1500 ms, whether
		// or not the two requests have finished by then.
		if (!getNetworkIsAvailable()) {
			//无网络时
			mHandler.sendEmptyMessage(REFRESH_MSG);
			return;
		}
		refreshData();
		//展示刷新效果1.5秒后再隐藏刷新动画
		mHandler.sendEmptyMessageDelayed(REFRESH_MSG, 1500);
	}

	/**
	 * The message code RefreshHandler acts on; other codes are ignored.
	 */
	public static final int REFRESH_MSG = 101;
	private RefreshHandler mHandler;

	/**
	 * The handler is static and holds the page only through a weak reference, so a pending delayed
	 * message does not keep the page alive; if the page has been collected, the message is
	 * dropped.
	 */
	public static class RefreshHandler extends Handler {

		WeakReference<UserCenterPage> mPage;

		public RefreshHandler(UserCenterPage page) {
			mPage = new WeakReference<UserCenterPage>(page);
		}

		@Override
		public void handleMessage(Message msg) {
			UserCenterPage page = mPage.get();
			if (page != null) {
				switch (msg.what) {
					case REFRESH_MSG: {
						// Only hides the refresh animation; data loading is driven separately by
						// refreshData.
						page.mRefreshLayout.setRefreshing(false);
						break;
					}
				}
			}
		}
	}


}
