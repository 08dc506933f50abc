package com.torsaza.framework.os.android.net.nbs;

import android.content.Context;
import android.os.Build;
import com.torsaza.framework.os.android.model.nbs.NBSCategoryInfo;
import com.torsaza.framework.os.android.model.nbs.NBSCategoryInfoSet;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.model.nbs.NBSRecommendInfo;
import com.torsaza.framework.os.android.model.nbs.NBSRecommendInfoSet;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.util.PhoneUtility;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NBSApi{

	private NBSLoginInfo loginInfo;
	private boolean loginIsCalling;
	private NBSUserInfo userInfo;
	private NBSCategoryInfoSet categories;
	private NBSCategoryInfoSet rank;

	public void userLoginWithoutToken(final Context ctx, final String userName, final String psw, final INBSApiCallback callback, final IFeedbackUI feedbackUI) {
		if (this.loginInfo.isLogin()) {
			return;
		}
		
		final String writePath = StorageService.getOnlineCacheDir();
		this.loginIsCalling = true;
		final HashMap<String, String> connParams = createConnParams(ctx);
		final HashMap<String, String> queryParams = this.createQueryParams(false);
		final String imei = PhoneUtility.getIMEI(ctx);
		queryParams.put("ak", "tkr_android");
		queryParams.put("op", "login");
		if (imei != null) {
			queryParams.put("imei", imei);
		}
		queryParams.put("os", "Android");
		queryParams.put("osv", Build.VERSION.RELEASE);
		queryParams.put("dp", "mob");
		queryParams.put("br", Build.BRAND);
		queryParams.put("mod", Build.DEVICE);
		queryParams.put("res", PhoneUtility.getDisplayRes(ctx));
		queryParams.put("mac", PhoneUtility.getMacAddress(ctx));
		queryParams.put("un", userName);
		queryParams.put("pw", psw);
		queryParams.put("lw", "ul");
		final String phoneNumber = PhoneUtility.getPhoneNumber(ctx);
		if (phoneNumber != null && phoneNumber.length() > 0) {
			queryParams.put("mob", phoneNumber);
		}
		
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		executer.execute("system", queryParams, connParams, new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray array = (JSONArray)response;
					if(array.length() > 0) {
						JSONObject oneRecom = array.getJSONObject(0);
						NBSApi.this.loginInfo.userName = userName;
						NBSApi.this.loginInfo.password = psw;
						NBSApi.this.loginInfo.token = oneRecom.getString("tk");
						NBSApi.this.loginInfo.isDeviceLoginMode = false;
						if (oneRecom.has("bsrv")) {
							NBSApi.this.loginInfo.bookStoreVersion = oneRecom.getString("bsrv");
						}
						if (oneRecom.has("ufut")) {
							NBSApi.this.loginInfo.setUserInfoMotdifiedTime(oneRecom.getString("ufut"));
						}
						NBSApi.this.onCreatUserCloudBookShelfDir(writePath, NBSApi.this.loginInfo.userName);
						NBSApi.this.saveLoginInfo();
					}
				} catch (Exception e) {
				}
				NBSApi.this.loginIsCalling = false;
				super.onFinished(response);
			}
			@Override
			public void onFailed(NBSError error) {
				NBSApi.this.loginIsCalling = false;
				super.onFailed(error);
			}
		});
	}

	public void userLogout(final Context ctx, final INBSApiCallback callback, final IFeedbackUI feedbackUI) {
		if(!this.loginInfo.isAccountLogin()) {
			if(callback != null) {
				callback.onFailed(NBSError.fromErrCode(0));
			}
			return;
		}
		final HashMap<String, String> connParams = createConnParams(ctx);
		final HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "userloginout");
		queryParams.put("ak", "tkr_android");
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		executer.execute("user", queryParams, connParams, new NBSApiCallbackProxy(callback){
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray array = (JSONArray)response;
					if(array.length() > 0) {
						JSONObject result = array.getJSONObject(0);
						if(result.length() > 0) {
							NBSApi.this.loginInfo.token = result.getString("tk");
							NBSApi.this.loginInfo.isDeviceLoginMode = true;
							NBSApi.this.saveLoginInfo();
						}
					}
					super.onFinished(NBSApi.this.loginInfo);
				} catch (Exception e) {
					e.printStackTrace();
					super.onFinished(response);
				}
			}
		}, feedbackUI);
	}

	public void logout(final Context ctx, final INBSApiCallback callback) {
		if (!this.loginInfo.isLogin()) {
			if (callback != null) {
				callback.onFailed(NBSError.fromErrCode(0));
			}
			return;
		}
		final HashMap<String, String> connParams = createConnParams(ctx);
		final HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "loginout");
		queryParams.put("ak", "tkr_android");
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		executer.execute("system", queryParams, connParams, new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				NBSApi.this.loginInfo.logout();
				super.onFinished(response);
			}
		});
	}

	public void getDefUserName(final Context ctx, final INBSApiCallback callback, final IFeedbackUI feedbackUI) {
		if (!this.loginInfo.isLogin()) {
			return;
		}
		final HashMap<String, String> connParams = createConnParams(ctx);
		final HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "getdefaultusername");
		queryParams.put("ak", "tkr_android");
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		executer.execute("user", queryParams, connParams, new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray array = (JSONArray)response;
					if(array.length() > 0) {
						JSONObject result = array.getJSONObject(0);
						if(result.length() > 0) {
							super.onFinished(result.getString("un"));
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onFailed(NBSError.fromErrCode(0));
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error)) {
					return;
				}
				NBSApi.this.loginAgainByCode(ctx, error.errCode);
			}
		}, feedbackUI);
	}

	public void getUserInfo(final Context ctx, final INBSApiCallback callback, final IFeedbackUI feedbackUI) {
		if (!this.loginInfo.isAccountLogin()) {
			return;
		}
		
		final String writePath = StorageService.getOnlineCacheDir();
		final HashMap<String, String> connParams = createConnParams(ctx);
		final HashMap<String, String> queryParams = this.createQueryParams(true);
		queryParams.put("ak", "tkr_android");
		queryParams.put("op", "getuserinfo");
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		
		executer.execute("user", queryParams, connParams, new NBSApiCallbackProxy(callback){
			@Override
			public void onFinished(Object response) {
				try {
					final NBSUserInfo rst = new NBSUserInfo();
					JSONArray array = (JSONArray)response;
					if(array.length() > 0) {
						JSONObject result = array.getJSONObject(0);
						if (result != null && result.has("un")) {
							rst.name = result.getString("un");
							rst.avatar = result.getString("ic");
							rst.vip = result.getString("ulv");
							rst.isSign = result.getInt("issn");
							rst.userInfoModifiedTime = result.getString("ufut");
							rst.nickName = result.getString("on");
							rst.email = result.getString("eml");
                            rst.sex = result.getString("sex");
                            if(result.has("mob")) {
                                rst.mobile = result.getString("mob");
                            }
                            if(result.has("bindmob")){
                                rst.bindmod = result.getInt("bindmob");
                            }
							if (result.has("uva")) {
								rst.unValue = result.getString("uva");
							}
							if (result.has("uvn")) {
								rst.uvn = result.getString("uvn");
							}
							if (result.has("ulvr")) {
								rst.vipday = result.getInt("ulvr");
							}
							if (result.has("ctm")) {
								rst.userRegesterTime = result.getString("ctm");
								NBSApi.this.loginInfo.userRegestTime = rst.userRegesterTime;
							}
							if(result.has("mob")) {
								StorageService.writeUserPhone(ctx, result.getString("mob"));
							}
							if (result.has("ulve")) {
								rst.memberUnuselessTime = result.getString("ulve");
							}
							if (result.has("uid")) {
								NBSApi.this.loginInfo.userID = result.getString("uid");
							}
							rst.jsonData = result.toString();
							NBSApi.this.loginInfo.userName = rst.name;
							NBSApi.this.loginInfo.setUserInfoMotdifiedTime(rst.userInfoModifiedTime);
							NBSApi.this.onCreatUserCloudBookShelfDir(writePath, NBSApi.this.loginInfo.userName);
							NBSApi.this.saveLoginInfo();
						}
					}
					super.onFinished(rst);
				} catch (Exception e) {
					e.printStackTrace();
					super.onFailed(NBSError.fromErrCode(0));
				}
			}
			
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error)) {
					return;
				}
				NBSApi.this.loginAgainByCode(ctx, error.errCode);
			}
		}, feedbackUI);
	}
	
	public void updateUserInfo(final Context ctx, final NBSUserInfo newInfo, final INBSApiCallback callback) {
		if (!this.loginInfo.isAccountLogin() || newInfo == null) {
			return;
		}
		final HashMap<String, String> connParams = createConnParams(ctx);
		final HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("ak", "tkr_android");
		queryParams.put("op", "updateuserinfo");
		if(newInfo.email != null && newInfo.email.length() > 0) {
			queryParams.put("eml", newInfo.email);
		}
		if(!StringUtil.isEmpty(newInfo.nickName)) {
			queryParams.put("on", newInfo.nickName);
		}
		if(!StringUtil.isEmpty(newInfo.avatar)) {
			queryParams.put("ic", newInfo.avatar);
		}
		if(!StringUtil.isEmpty(newInfo.sex)) {
			queryParams.put("sex", newInfo.sex);
		}
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		executer.execute("user", queryParams, connParams, new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					super.onFinished(response);
					if (newInfo.email != null) {
						NBSApi.this.userInfo.email = newInfo.email;
					}
					if (newInfo.nickName != null) {
						NBSApi.this.userInfo.nickName = newInfo.nickName;
					}
					if (newInfo.avatar != null) {
						NBSApi.this.userInfo.avatar = newInfo.avatar;
					}
				} catch (Exception e) {
					e.printStackTrace();
					super.onFailed(NBSError.fromErrCode(0));
				}
			}
			
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error)) {
					return;
				}
				NBSApi.this.loginAgainByCode(ctx, error.errCode);
			}
		});
	}

	public void changeUserName(final Context ctx, final String newName, final INBSApiCallback callback) {
		if(!this.loginInfo.isAccountLogin()) {
			return;
		}
		if(newName == null || newName.length() <= 0) {
			return;
		}
		final HashMap<String, String> connParams = createConnParams(ctx);
		final HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("ak", "tkr_android");
		queryParams.put("op", "changeusername");
		queryParams.put("un", NBSApi.this.loginInfo.userName);
		queryParams.put("nun", newName);
		queryParams.put("pw", NBSApi.this.loginInfo.password);
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		executer.execute("user", queryParams, connParams, new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					super.onFinished(newName);
					if (NBSApi.this.userInfo != null) {
						NBSApi.this.userInfo.name = newName;
					}
					NBSApi.this.loginInfo.userName = newName;
				} catch (Exception e) {
					e.printStackTrace();
					super.onFailed(NBSError.fromErrCode(0));
				}
			}
			
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error)) {
					return;
				}
				NBSApi.this.loginAgainByCode(ctx, error.errCode);
			}
		});
	}
	
	public void changePassword(final Context ctx, final String old, final String password1, final INBSApiCallback callback, final IFeedbackUI feedbackUI) {
		if (!this.loginInfo.isAccountLogin()) {
			return;
		}
		if(!StringUtil.greaterThan(password1, 5)){
			return;
		}
		final HashMap<String, String> connParams = this.createConnParams(ctx);
		final HashMap<String, String> queryParams = this.createQueryParams(false);
		queryParams.put("ak", "tkr_android");
		queryParams.put("op", "changepassword");
		queryParams.put("tk", this.loginInfo.token);
		queryParams.put("un", this.loginInfo.userName);
		queryParams.put("opw", old);
		queryParams.put("npw", password1);
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		executer.execute("user", queryParams, connParams, new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				super.onFinished("1");
				if(NBSApi.this.userInfo != null) {
					NBSApi.this.userInfo.password = password1;
				}
				NBSApi.this.loginInfo.password = password1;
				NBSApi.this.saveLoginInfo();
			}

			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error)){
					return;
				}
				super.onFailed(error);
			}
		}, feedbackUI);
	}
	
	public void cancelAccount(final Context ctx, final INBSApiCallback callback, final IFeedbackUI feedbackUI) {
		if (!this.loginInfo.isAccountLogin()) {
			return;
		}
		final HashMap<String, String> connParams = this.createConnParams(ctx);
		final HashMap<String, String> queryParams = this.createQueryParams(false);
		queryParams.put("ak", "tkr_android");
		queryParams.put("op", "canceluser");
		queryParams.put("tk", this.loginInfo.token);
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		executer.execute("user", queryParams, connParams, new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				super.onFinished("1");
			}

			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error)){
					return;
				}
				super.onFailed(error);
			}
		}, feedbackUI);
	}
	
	public void getUserAccountInfo(final Context ctx, final INBSApiCallback callback, final IFeedbackUI feedbackUI) {
		if(!this.loginInfo.isAccountLogin()) {
			return;
		}
		final HashMap<String, String> connParams = createConnParams(ctx);
		final HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "getuseraccountinfo");
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		executer.execute("user", queryParams, connParams, new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					final NBSUserInfo rst = new NBSUserInfo();
					JSONArray array = (JSONArray)response;
					if(array.length() > 0) {
						JSONObject result = array.getJSONObject(0);
						if(result != null) {
							if(result.has("ramt")) {
								rst.cashBalance = result.getInt("ramt");
							}
							if(result.has("rpot")) {
								rst.couponBalance = result.getInt("rpot");
							}
						}
					}
					super.onFinished(rst);
				}catch (Exception e) {
					e.printStackTrace();
					super.onFailed(NBSError.fromErrCode(0));
				}
			}
			@Override
			public void onFailed(NBSError error) {}
		}, feedbackUI);
	}
	
	public void getBookCategories(final Context ctx, final INBSApiCallback callback) {
		if (!this.loginInfo.isLogin()) {
			return;
		}
		// cached list is handed back without a request
		if (this.categories != null && !this.categories.isEmpty()) {
			if (callback != null) {
				callback.onFinished(this.categories);
			}
			return;
		}
		final HashMap<String, String> connParams = this.createConnParams(ctx);
		final HashMap<String, String> queryParams = this.createQueryParams(true);
		queryParams.put("ak", "tkr_android");
		queryParams.put("op", "getbooktypelist");
		queryParams.put("pi", "1");
		queryParams.put("ps", "20");
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		executer.execute("category", queryParams, connParams, new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					NBSApi.this.categories = new NBSCategoryInfoSet();
					JSONArray array = (JSONArray)response;
					for(int i = 0; i < array.length(); i++) {
						JSONObject temp = array.getJSONObject(i);
						if(temp.length() <= 0) {
							continue;
						}
						final int basePC = NBSApi.this.getInteger(temp, "bc", 0);
						NBSCategoryInfo oneBook = new NBSCategoryInfo(
								temp.getString("cn"),
								temp.getString("fbn"),
								temp.getString("cv"),
								temp.getString("ic"),
								basePC);
						NBSApi.this.categories.add(oneBook);
					}
					if(NBSApi.this.categories.isEmpty()) {
						NBSApi.this.categories = null;
						super.onFailed(NBSError.fromErrCode(0));
					}else {
						super.onFinished(NBSApi.this.categories);
					}
				}catch(Exception e){
					NBSApi.this.categories = null;
					super.onFailed(NBSError.fromErrCode(0));
				}
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error)){
					return;
				}
				NBSApi.this.loginAgainByCode(ctx, error.errCode);
			}
		});
	}
	
	public void getBookRank(final Context ctx, final INBSApiCallback callback) {
		if(!this.loginInfo.isLogin()){
			return;
		}
		if(this.rank != null && !this.rank.isEmpty()){
			if(callback != null){
				callback.onFinished(this.rank);
			}
			return;
		}
		final HashMap<String, String> connParams = createConnParams(ctx);
		final HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("ak", "tkr_android");
		queryParams.put("op", "getbtoplist");
		queryParams.put("pi", "1");
		queryParams.put("ps", "20");
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		executer.execute("category", queryParams, connParams, new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					NBSApi.this.rank = new NBSCategoryInfoSet();
					JSONArray array = (JSONArray)response;
					for(int i = 0;i < array.length(); i++) {
						JSONObject temp= array.getJSONObject(i);
						if(temp.length() <= 0) {
							continue;
						}
						final int bPC = NBSApi.this.getInteger(temp, "bc", 0);
						NBSCategoryInfo oneBook = new NBSCategoryInfo(
								temp.getString("cn"),
								bPC+"本书籍", 
								temp.getString("cv"),
								temp.getString("ic"),
								bPC);
						NBSApi.this.rank.add(oneBook);
					}
					if(NBSApi.this.rank.isEmpty()) {
						NBSApi.this.rank = null;
						super.onFailed(NBSError.fromErrCode(0));
					}else {
						super.onFinished(NBSApi.this.rank);
					}
				}catch (Exception e) {
					NBSApi.this.rank = null;
					super.onFailed(NBSError.fromErrCode(0));
				}
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error)) {
					return;
				}
				NBSApi.this.loginAgainByCode(ctx, error.errCode);
			}
		});
	}
	
	public void getBookSpecSub(final Context ctx, final int pageIndex, final INBSApiCallback callback) {
		if (!this.loginInfo.isLogin() || pageIndex < 1) {
			return;
		}
		final HashMap<String, String> connParams = createConnParams(ctx);
		final HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("ak", "tkr_android");
		queryParams.put("op", "getbcrmlist");
		queryParams.put("pi", Integer.toString(pageIndex));
		queryParams.put("ps", "6");
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		executer.execute("category", queryParams, connParams, new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				NBSRecommendInfoSet result = new NBSRecommendInfoSet();
				JSONArray array = (JSONArray)response;
				for(int i = 0;i < array.length(); i++) {
					try{
						JSONObject temp= array.getJSONObject(i);
						if(temp.length() <= 0) {
							continue;
						}
						result.add(new NBSRecommendInfo(
								temp.getString("cv"), 
								temp.getString("cn"), 
								temp.getString("sm"), 
								temp.getString("ptm"), 
								temp.getString("src"), 
								temp.getString("ic"), 
								(int)NBSApi.this.getFloat(temp, "oid", Float.valueOf(1.0f)),
								(int)NBSApi.this.getFloat(temp, "sg", Float.valueOf(0.0f))));
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onFinished(result);
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error)){
					return;
				}
				NBSApi.this.loginAgainByCode(ctx, error.errCode);
			}
		});
	}
}
