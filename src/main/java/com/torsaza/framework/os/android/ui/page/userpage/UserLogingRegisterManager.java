/*
 * Drives the account flows for an Activity: SMS registration and password recovery, plus
 * automatic, manual, one-key and third-party login. It also covers mobile binding, password change
 * and social-app authorization. Most login methods check the network, show the shared WaitDialog
 * and hand a callback to ApplicationInfo.nbsApi; success paths converge on afterLogin, which posts
 * EventBus refresh events, queries sign-in, share-reward and newcomer-task state, clears the store
 * web cache when its version changes and closes pages. A failure with errCode -2 opens a
 * CancelAccountDialog whose positive button stores a recover flag and, in most flows, repeats the
 * same call. Authorization results from the social platform listener become Messages on a
 * main-looper Handler and are republished as "afterAuthorize" events.
 */
package com.torsaza.framework.os.android.ui.page.userpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.torsaza.framework.hd.Home2Activity;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.UserProfileManageService;
import com.torsaza.framework.os.android.model.domain.ThirdPartyLoginInfo;
import com.torsaza.framework.os.android.model.eventbus.BaseEventNew;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.util.SignInInfo;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.os.android.thirdpartyreader.util.RuqestUtlisWoReader;
import com.torsaza.framework.hd.os.android.ui.activity.Splash2Activity;
import com.torsaza.framework.os.android.ui.activity.UserResetPwdActivity;
import com.torsaza.framework.os.android.ui.main.TorsaZaApp;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.view.CancelAccountDialog;
import com.torsaza.framework.os.android.util.ActivityStack;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.MD5Utils;
import com.torsaza.framework.os.android.util.SharedPreferenceUtils;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.sign.SignManager;
import com.sollalix.zhuishushenqi.plugin.social.SocialApiClient;
import com.sollalix.zhuishushenqi.plugin.social.api.PlatformActionListener;
import com.sollalix.zhuishushenqi.plugin.social.api.SocialPlatform;
import com.yuanju.smspay.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Implements Handler.Callback so that authorization results sent to mHandler are handled in
 * handleMessage on the main looper.
 */
public class UserLogingRegisterManager implements Handler.Callback{
    /**
     * Login source codes. checkAppInstalled and authorize map 1 to 3 to a platform,
     * recordUmengStat picks its stat event by them, and handleMessage copies them into
     * ThirdPartyLoginInfo.type.
     */
    public final static int REGISTER_WITH_QQ = 1;
    public final static int REGISTER_WITH_WECHAT = 2;
    public final static int REGISTER_WITH_SINA = 3 ;
    public final static int REGISTER_WITH_HW = 4 ;
	/**
	 * Where the SMS flow was started. doRegister skips the wait dialog only for
	 * WHERE_FIND_PASSWORD and branches its success on this value; recordUmengStat also compares
	 * ThirdPartyLoginInfo.where against value 1.
	 */
	public final static int WHERE_FIND_PASSWORD = 1 ;
	public final static int WHERE_RESET_PASSWORD = 2 ;
	public final static int WHERE_REGISTER_PAGE = 3 ;
	/**
	 * Message.what values sent by the authorize listener; handleMessage reuses the same numbers 1,
	 * 2 and 3 as the int of the posted "afterAuthorize" event.
	 */
	public final static int MSG_AUTH_COMPLETE = 1;
    public final static int MSG_AUTH_ERROR = 2;
    public final static int MSG_AUTH_CANCEL = 3;
    /**
     * Package names that checkAppInstalled looks up through a launch intent.
     */
    private static final String PACKAGE_NAME_WECHAT = "com.tencent.mm";
    private static final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_NAME_SINA = "com.sina.weibo";
	/**
	 * Host activity from the second constructor; dialogs, network calls and started activities all
	 * use it. The no-argument constructor leaves both it and mHandler null.
	 */
	private Activity mContext ;
	/**
	 * One dialog shared by all flows. It is created lazily, hidden on failure so it can be shown
	 * again, and dismissed and set to null in afterLogin.
	 */
	private WaitDialog dialog = null ;
    /**
     * Bound to the activity's main looper, so handleMessage runs on the main thread even when a
     * listener is called on another thread.
     */
    private Handler mHandler;
    //授权类型
    private int authorizeType = -1;

	public UserLogingRegisterManager() {

	}

	/**
	 * The Handler is created only here, so authorization needs this constructor.
	 */
	public UserLogingRegisterManager(Activity context) {
		this.mContext = context;
        mHandler=new Handler(this.mContext.getMainLooper(),this);
	}

	/**
	 * Submits mobile, password and SMS code through exeRegisterNew, and where selects both the
	 * request and the success path. When offline it only shows the network prompt and returns. The
	 * parameters are final so the cancel-account retry can call doRegister again with the same
	 * values.
	 */
	public void doRegister(final String mobile, final String password, final String smscode, final int where) {
		if (!AndroidHardware.networkIsAvailable(mContext)) {
			ApplicationInfo.youNeedToOpenNet(mContext);
			return;
		}

		// The find-password step only verifies the code and then opens another page, so no wait
		// dialog is shown for it.
		if (where!=WHERE_FIND_PASSWORD) {
			this.showWaitDialog();
		}
		
		NBSApiCallback callback = new NBSApiCallback() {

			@Override
			public void onFailed(NBSError err) {
				super.onFailed(err);
				// Hidden rather than dismissed, because the same dialog instance is shown again if
				// the user retries.
				if (UserLogingRegisterManager.this.dialog != null) {
					UserLogingRegisterManager.this.dialog.hide();
				}
				// For errCode -2 the user gets the account-cancellation dialog instead of the
				// generic error message.
				if (err.errCode ==-2){
                    new CancelAccountDialog(mContext).builder().
                            setTitle("账号正在注销中，请选择其他方式登录~").
                            setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setPositiveButton("放弃注销", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The flag is stored before the request is repeated; every
                                    // flow in this class writes the same file and key.
                                    SharedPreferenceUtils.inputIntegerSP(mContext,"recover_login_data","recover_login_data_key",1);
                                    doRegister(mobile, password, smscode, where);
                                }
                            })
                            .show();
                }else {
                    showErr(mContext, err);
                }
			}

			@Override
			public void onFinished(Object data) {
				// Example: where 1 opens UserResetPwdActivity with the mobile as "mob" and the SMS
				// code as "code". Where 2 or 3 records a stat event and finishes as a login; any
				// other value does nothing on success.
				if (where ==WHERE_FIND_PASSWORD ) {
					Intent intent = new Intent() ;
					intent.setClass(mContext, UserResetPwdActivity.class);
					intent.putExtra("mob", mobile) ;
					intent.putExtra("code", smscode) ;
					mContext.startActivity(intent);
				}else if (where ==WHERE_RESET_PASSWORD || where ==WHERE_REGISTER_PAGE ){
					if (where ==WHERE_RESET_PASSWORD){
						UmengEventService.resetpwdPageSubmitSuccess();
					}else{
						UmengEventService.registerPageSubmitSuccess();
					}
					// afterLogin runs before onNewAccount, so the refresh events are posted ahead
					// of the new-user dialog and recommendation events.
					afterLogin() ;
					if (where ==WHERE_REGISTER_PAGE) {
						onNewAccount();
					}
				}
			}

		};
		ApplicationInfo.nbsApi.exeRegisterNew(mContext, mobile, password, smscode, where, callback);

	}

	/**
	 * The keyword is MD5-hashed and lowercased before sending, so a null keyword throws before any
	 * request. There is no network check or wait dialog; the caller's callback receives the
	 * result.
	 */
	public void doGetSmsCode(String mobile, String countrycode, String keyword, NBSApiCallback callback) {
		ApplicationInfo.nbsApi.getSMSCode(mContext, countrycode
                , mobile, MD5Utils.getMD5(keyword.getBytes()).toLowerCase(), callback);
	}

    /**
     * Logs in with an authorized ThirdPartyLoginInfo, such as the one handleMessage posts. It uses
     * the same autoLogin request that doAutoLogin sends with null, and it passes thirdInfo on to
     * recordUmengStat.
     */
    public void doThirdpartyLogin(final ThirdPartyLoginInfo thirdInfo) {
		if (!AndroidHardware.networkIsAvailable(mContext)) {
			ApplicationInfo.youNeedToOpenNet(mContext);
			return;
		}
		this.showWaitDialog();
		NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object data) {
                    afterLogin();
                    // Statistics are recorded only after afterLogin has dismissed the dialog and
                    // posted its events.
                    recordUmengStat(thirdInfo);
            }

            @Override
            public void onFailed(NBSError err) {
                super.onFailed(err);
                if (UserLogingRegisterManager.this.dialog != null) {
                    UserLogingRegisterManager.this.dialog.hide();
                }

                if (err.errCode ==-2){
                    new CancelAccountDialog(mContext).builder().
                            setTitle("账号正在注销中，请选择其他方式登录~").
                            setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setPositiveButton("放弃注销", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPreferenceUtils.inputIntegerSP(mContext,"recover_login_data","recover_login_data_key",1);
                                    doThirdpartyLogin(thirdInfo);
                                }
                            })
                            .show();
                }else {
                    showErr(mContext, err);
                }
            }
        };
		ApplicationInfo.nbsApi.autoLogin(mContext, thirdInfo, callback);

	}

    /**
     * Picks one of six stat events by type and where; a where of WHERE_FIND_PASSWORD selects the
     * first-time variant. Example: type 2 with where 3 calls regWeChatSuccess. Any other type
     * records nothing.
     */
    private void recordUmengStat(ThirdPartyLoginInfo thirdInfo) {
		if (thirdInfo.type ==REGISTER_WITH_QQ){
            if (thirdInfo.where ==WHERE_FIND_PASSWORD){
                UmengEventService.regQQFirstTimePageSuccess();
            }else {
                UmengEventService.regQQSuccess();
            }
        }else if (thirdInfo.type ==REGISTER_WITH_WECHAT){
            if (thirdInfo.where ==WHERE_FIND_PASSWORD){
                UmengEventService.regWeChatFirstTimePageSuccess();
            }else {
                UmengEventService.regWeChatSuccess();
            }
        }else  if (thirdInfo.type ==REGISTER_WITH_SINA){
            if (thirdInfo.where ==WHERE_FIND_PASSWORD){
                UmengEventService.regSinaFirstTimePageSuccess();
            }else {
                UmengEventService.regSinaSuccess();
            }
        }
    }

	/**
	 * One WaitDialog is created lazily and reused. It is hidden on failure and dismissed after login.
	 */
	private void showWaitDialog() {
		if (this.dialog == null) {
			this.dialog = new WaitDialog(this.mContext, true);
		}
        // The message is set on every call, because the reused dialog may have been created for an
        // earlier flow.
        this.dialog.setMessage(R.string.user_center_txt8);
        this.dialog.show();
	}

	/** 自动登录 */
	public void doAutoLogin() {
		// The splash screen gets no wait dialog. afterLogin closes that screen with a
		// "closeScreenPage" event instead of popping the activity stack.
		if (!(mContext instanceof Splash2Activity)) {
			this.showWaitDialog();
		}
		
		NBSApiCallback callback = new NBSApiCallback() {

			@Override
			public void onFailed(NBSError err) {
				super.onFailed(err);
				if (UserLogingRegisterManager.this.dialog != null) {
					UserLogingRegisterManager.this.dialog.hide();
				}

                if (err.errCode ==-2){
                    new CancelAccountDialog(mContext).builder().
                            setTitle("账号正在注销中，请选择其他方式登录~").
                            setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setPositiveButton("放弃注销", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPreferenceUtils.inputIntegerSP(mContext,"recover_login_data","recover_login_data_key",1);
                                    doAutoLogin();
                                }
                            })
                            .show();
                }else {
                    showErr(mContext, err);
                }
			}

			@Override
			public void onFinished(Object data) {
				super.onFinished(data);
				afterLogin() ;
			}
		};

		// This is the same request doThirdpartyLogin sends, with null passed in place of
		// third-party data.
		ApplicationInfo.nbsApi.autoLogin(mContext, null, callback);
	}

    /**
     * Sends a one-key login token through nbsApi.oneKeyLogin with the given context. The wait
     * dialog, error messages and afterLogin still use mContext.
     */
    public void oneKeyLogin(String token,final Context context) {
        if (!(mContext instanceof Splash2Activity)) {
            this.showWaitDialog();
        }

        NBSApiCallback callback = new NBSApiCallback() {

            @Override
            public void onFailed(NBSError err) {
                super.onFailed(err);
                if (UserLogingRegisterManager.this.dialog != null) {
                    UserLogingRegisterManager.this.dialog.hide();
                }

                if (err.errCode ==-2){
                    // This cancel-account dialog is built on the passed context rather than
                    // mContext.
                    new CancelAccountDialog(context).builder().
                            setTitle("账号正在注销中，请选择其他方式登录~").
                            setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setPositiveButton("放弃注销", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPreferenceUtils.inputIntegerSP(mContext,"recover_login_data","recover_login_data_key",1);
                                }
                            })
                            .show();
                }else {
                    showErr(mContext, err);
                }
            }

            @Override
            public void onFinished(Object data) {
                super.onFinished(data);
                LogUtils.i("登录结果成功",data+"");
                afterLogin() ;
            }
        };
        ApplicationInfo.nbsApi.oneKeyLogin(context, token, callback);
    }


	/** 绑定手机号 */
	public void doBindMobile(String mobile, String code, String password, NBSApiCallback callback) {
		// When offline it returns after the network prompt without calling the callback, so the
		// caller receives no result.
		if (!AndroidHardware.networkIsAvailable(mContext)) {
			ApplicationInfo.youNeedToOpenNet(mContext);
			return;
		}
		ApplicationInfo.nbsApi.bindMobile(mContext, mobile, password, code, callback);
	}

	/** 手动登录 */
	public void doManualLogin(final String userName, final String pwd, final INBSApiCallback inCallback) {
		// When offline, inCallback is never invoked.
		if (!AndroidHardware.networkIsAvailable(mContext)) {
			ApplicationInfo.youNeedToOpenNet(mContext);
			return;
		}

		if (!(mContext instanceof Splash2Activity)) {
			this.showWaitDialog();
		}
		
		NBSApiCallback callback = new NBSApiCallback() {

			@Override
			public void onFinished(Object data) {
				// inCallback is told "OK" before afterLogin runs. Failures are not passed to
				// inCallback; they are shown by this class instead.
				if (inCallback != null) {
					inCallback.onFinished("OK");
				}
				afterLogin() ;
			}

			@Override
			public void onFailed(NBSError err) {
				if (UserLogingRegisterManager.this.dialog != null) {
					UserLogingRegisterManager.this.dialog.hide();
				}
				if (err.errCode ==-2){
                    new CancelAccountDialog(mContext).builder().
                            setTitle("账号正在注销中，请选择其他方式登录~").
                            setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setPositiveButton("放弃注销", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPreferenceUtils.inputIntegerSP(mContext,"recover_login_data","recover_login_data_key",1);
                                    doManualLogin(userName, pwd, inCallback) ;
                                }
                            })
                            .show();
                }else {
                    showErr(mContext, err);
                }
			}
		};

		// Both branches get the same callback, so success and failure handling do not depend on
		// whether an account session already exists.
		if (ApplicationInfo.nbsApi != null && ApplicationInfo.nbsApi.isAccountLogin()) {
			// 切换账号
			ApplicationInfo.nbsApi.changeUserLogin(mContext, userName, pwd, callback, null);
		} else {
			// 当前未以账号登录
			ApplicationInfo.nbsApi.userLogin(mContext, userName, pwd, callback, null);
		}
	}

	/**
	 * The refresh events are posted first and the dialog is dismissed afterwards. Pages are closed
	 * last: the splash screen gets a "closeScreenPage" event, and any other activity pops
	 * everything above Home2Activity.
	 */
	public void afterLogin() {
		// The channel id request is made first, ahead of every refresh event below.
		RuqestUtlisWoReader.getChannelid(mContext) ;
		// 刷新书架
		updateShelfBooks();
		updateUser();
		// 获取签到状态
		getSignState(mContext);
		// 获取分享签到数据
        getDailyShareReward(mContext) ;
        // 获取新手任务状态
        getNewComerTask(mContext);
		// updateOthers may clear the WebView cache; it runs while the wait dialog is still
		// visible.
		updateOthers();

		// Nulling the field makes the next showWaitDialog build a fresh dialog instead of reusing
		// the dismissed one.
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}

		if (!(this.mContext instanceof TorsaZaApp)) {
			if (mContext instanceof Splash2Activity) {
                EventBus.getDefault().post(new BaseEventNew.Builder().withInt(1).build(),"closeScreenPage");
			}else {
				// 关闭Home2Activity之上的所有Activity
				ActivityStack.getInstance().popAllActivityUntilCls(Home2Activity.class);
			}
		}
	}

	/** 注册新建了账号：首页弹出新用户礼包（和角色选择），并加载新用户专属的推荐书籍 */
	public static void onNewAccount() {
		// Static, so it can run without an instance. Both events carry int 1 and differ only by
		// tag.
		EventBus.getDefault().post(new BaseEventNew.Builder().withInt(1).build(), "showNewUserDlg");
		EventBus.getDefault().post(new BaseEventNew.Builder().withInt(1).build(), "showrecommend");
	}

    /** 更新用户信息 */
    private void updateUser() {
        // 通知预加载wap
        EventBus.getDefault().post(new BaseEventNew.Builder().withInt(1).build(),"setLoadWap");
        // The profile refresh is requested only when a current profile exists; the "setLoadWap"
        // event is posted either way.
        if (UserProfileManageService.currentUserProfile() != null) {
            UserProfileManageService.updateProfile(mContext, true);
        }
    }
	
	public void updateShelfBooks(){
        EventBus.getDefault().post(new BaseEventNew.Builder().withInt(1).build(),"refreshBookshelf");
	}
	
	/** 更新其他 */
	private void updateOthers() {
		clearStoreCache(mContext);
	}
	
	/**
	 * Clears the WebView cache once for each change of the server's book store version. Example:
	 * stored 1.0 and server "1.2" clears the cache and saves 1.2, and a later call with "1.2" does
	 * nothing. An empty version returns early. An unparsable version stays 1.0, so with the
	 * default stored 1.0 nothing happens.
	 */
	public static void clearStoreCache(Context context) {
		String storeVerStr = ApplicationInfo.nbsApi.getBookStoreVersion() ;
        if (StringUtil.isEmpty(storeVerStr)){
            return;
        }
		float storeVer = 1.0F ;
		try {
			storeVer = Float.parseFloat(storeVerStr) ;
		}catch (Exception e) {}
		float oldVer = StorageService.readBookStoreSetting(context, "store_version", 1.0F) ;
		if (oldVer!=storeVer) {
			boolean clearFlag = false;
			// Both Exception and Error are caught, so failing to create the WebView cannot break
			// the login flow. The version is saved only after a successful clear, so a failed
			// attempt is repeated on the next call.
			try {
				WebView wv = new WebView(context) ;
				wv.clearCache(true);
				clearFlag = true ;
			}catch(Exception e){
			}catch(Error e){
			}
			if (clearFlag){
				StorageService.writeBookStoreSetting(context, "store_version", storeVer) ;
			}
		}
	}

	/** 修改密码 */
	public void doModifyPassword(String oldPwd, String newPwd, NBSApiCallback callback) {
		// There is no network check or wait dialog; results go straight to the caller's callback.
		ApplicationInfo.nbsApi.changePassword(mContext, oldPwd, newPwd, callback, null);
	}

    //处理第三方授权(QQ,微信,新浪微博)
    public void doThirdPartyAuthority(int type) {
        // The missing-app toast does not stop the flow, and authorize is called in every case.
        checkAppInstalled(type);

        authorize(type);

    }

    private static void getNewComerTask(Context context) {
        SignManager.getInstance().getNewComerTaskState(context,null);
    }

	public static void getSignState(Context c) {
		SignManager.getInstance().getUserSignState(c);
	}

    /**
     * Fetches share sign-in data and stores it in AppManager as a SignInInfo. A missing or zero
     * issn stores nothing. The other keys are copied only when present and otherwise keep
     * SignInInfo's defaults.
     */
    public static void getDailyShareReward(Context c) {
        ApplicationInfo.nbsApi.obtainSignIn(c, new NBSApiCallback() {
            @Override
            public void onFinished(Object data) {
                super.onFinished(data);
                // The cast expects obtainSignIn to deliver a JSONArray. Only the first element is
                // read, and an empty array makes getJSONObject throw a JSONException, which is
                // only printed.
                JSONArray result = (JSONArray) data;
                try {
                    JSONObject signObj = result.getJSONObject(0);
                    if (signObj != null) {
                        SignInInfo tmpInfo = new SignInInfo();
                        if (signObj.has("issn")) {
                            int issn = signObj.getInt("issn");
                            if (issn == 0) {
                                return;
                            }
                            tmpInfo.issn = issn;
                            if (signObj.has("rgdt")) {
                                tmpInfo.registerTime = signObj.getString("rgdt");
                            }
                            if (signObj.has("famt")) {
                                tmpInfo.famt = signObj.getString("famt");
                            }
                            if (signObj.has("ibk")) {
                                tmpInfo.ibk = signObj.getString("ibk");
                            }
                            if (signObj.has("ibkm")) {
                                tmpInfo.ibkm = signObj.getString("ibkm");
                            }
                            if (signObj.has("wxscore")) {
                                tmpInfo.wxscore = signObj.getString("wxscore");
                            }
                            AppManager.getInstance().setSignInfo(tmpInfo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    private void checkAppInstalled(int type) {
        String packageName = null;
        String message = null;
        switch (type) {
            case REGISTER_WITH_QQ:
                packageName = PACKAGE_NAME_QQ;
                message = "未安装QQ";
                break;
            case REGISTER_WITH_WECHAT:
                packageName = PACKAGE_NAME_WECHAT;
                message = "未安装微信";
                break;
            case REGISTER_WITH_SINA:
                packageName = PACKAGE_NAME_SINA;
                message = "未安装微博";
                break;
        }
        // A null launch intent for the package is taken to mean the app is not installed, and the
        // toast is shown.
        if (AndroidUtil.getlaunchIntent(mContext, packageName) == null) {
            ToastHelper.show(mContext, message);
        }
    }

    /**
     * The type is kept in authorizeType, and each result carries the type its listener was
     * created with. Any
     * exception from the platform lookup or doAuth is only printed, and no "afterAuthorize" event
     * is posted.
     */
    private void authorize(final int type) {
        // Set before the platform lookup, so it holds the most recently requested type even when
        // authorization fails.
        authorizeType = type;
        String platName = null;
        switch (type) {
            case REGISTER_WITH_QQ:
                platName = "QQ";
                break;
            case REGISTER_WITH_WECHAT:
                platName = "WeixinNew";
                break;
            case REGISTER_WITH_SINA:
                platName = "SinaWeibo";
                break;
        }
        try {
            SocialPlatform platform = SocialApiClient
                    .getPlatform(platName);
            // The listener captures type. The complete message carries it in arg1, and every
            // message carries the int the platform passed in arg2.
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(SocialPlatform platform, int i, HashMap<String, Object> hashMap) {
                    //登录回调
                    Message msg = Message.obtain();
                    msg.what = MSG_AUTH_COMPLETE;
                    msg.arg2 = i;
                    msg.arg1 = type;
                    // The ThirdPartyLoginInfo is built on the listener's thread; only posting the
                    // event is deferred to the Handler.
                    ThirdPartyLoginInfo thirdParty=new ThirdPartyLoginInfo(platform,type);
                    msg.obj = thirdParty;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onError(SocialPlatform platform, int i, Throwable throwable) {
                    //登录错误回调
                    Message msg = Message.obtain();
                    msg.what = MSG_AUTH_ERROR;
                    msg.arg2 = i;
                    msg.obj = platform;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onCancel(SocialPlatform platform, int i) {
                    //登录取消回调
                    Message msg = Message.obtain();
                    msg.what = MSG_AUTH_CANCEL;
                    msg.arg2 = i;
                    msg.obj = platform;
                    mHandler.sendMessage(msg);
                }
            });
            // authorize
            platform.doAuth(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 平台登录结果
    @Override
    public boolean handleMessage(Message msg) {
        // Republishes each result under the "afterAuthorize" tag with int 1, 2 or 3 for complete,
        // error and cancel. Complete carries the ThirdPartyLoginInfo, and the other two carry the
        // platform.
        switch (msg.what) {
            // 成功
            case MSG_AUTH_COMPLETE: {
                ThirdPartyLoginInfo thirdInfo=(ThirdPartyLoginInfo) msg.obj;
                // The type is taken from the value captured when the listener was created.
                thirdInfo.type=msg.arg1;
                // 创建登录信息
                BaseEventNew event = new BaseEventNew.Builder()
                        .withInt(1)
                        .withObject(thirdInfo)
                        .build();
                EventBus.getDefault().post(event, "afterAuthorize");

            }
            break;
            // 失败
            case MSG_AUTH_ERROR: {
                BaseEventNew errorEvent = new BaseEventNew.Builder()
                        .withInt(2)
                        .withObject(msg.obj)
                        .build();
                EventBus.getDefault().post(errorEvent, "afterAuthorize");
            }
            break;
            case MSG_AUTH_CANCEL: {
                // 通知登录取消
                BaseEventNew cancleEvent = new BaseEventNew.Builder()
                        .withInt(3)
                        .withObject(msg.obj)
                        .build();
                EventBus.getDefault().post(cancleEvent, "afterAuthorize");
            }
            break;
        }
        // Returning false lets the Handler's own handleMessage also see the message.
        return false;
    }
}
