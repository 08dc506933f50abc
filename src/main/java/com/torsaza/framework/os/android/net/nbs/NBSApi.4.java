package com.torsaza.framework.os.android.net.nbs;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsaza.framework.os.android.channel.ChannelID;
import com.torsaza.framework.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.domain.ThirdPartyLoginInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookPaymentInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSConsumeRecordSet;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.model.nbs.NBSPaymentConfigSet;
import com.torsaza.framework.os.android.model.nbs.NBSRecharge;
import com.torsaza.framework.os.android.model.nbs.NBSRechargeSet;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.util.SharedPreferenceUtils;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the query and header maps for each NBS endpoint and wraps callbacks to turn JSON replies
 * into model objects. loginInfo is read without a null check in most methods, so it must be set
 * before any of them is called. Methods guarded by a login check return silently and never invoke
 * the callback.
 */
public final class NBSApi {
    private NBSLoginInfo loginInfo;
    private boolean loginIsCalling;

    /**
     * Needs any login, device or account. Otherwise it returns without calling back.
     */
    public void clearCollection(Context context, INBSApiCallback callback) {
        if (!loginInfo.isLogin()) {
            return;
        }
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> params = createQueryParams(true);
        NBSApiExecuter excuter = new NBSApiExecuter(context);
        params.put("op", "clearclientcollection");
        params.put("ak", "tkr_android");
        excuter.execute("collection", params, connParams, callback);
    }

    /**
     * A new formatter is made per call because SimpleDateFormat is not thread-safe. The time is in
     * the device's default time zone.
     */
    public String getCurDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * Returns the default for a missing key or an empty string. org.json renders a numeric value
     * as text, so 2.5 parses back to 2.5. Non-numeric text throws NumberFormatException, which is
     * not caught here.
     */
    private float getFloat(JSONObject json, String name, Float defaultVal) {
        try {
            String key = json.getString(name);
            if (key != null && key.length() != 0) {
                return Float.parseFloat(key);
            }
        } catch (JSONException e) {
        }
        return defaultVal;
    }

    /**
     * Same rules as getFloat. Example: "ws": 1200 yields 1200, and "ws": "" yields the default.
     */
    private int getInteger(JSONObject json, String name, Integer defaultVal) {
        try {
            String key = json.getString(name);
            if (key != null && key.length() != 0) {
                return Integer.parseInt(key);
            }
        } catch (JSONException e) {
        }
        return defaultVal;
    }

    /**
     * Base parameters for every request. "tk" is added only when bLogin is true and a token
     * exists. Callers that put "ak" again overwrite it with the same value.
     */
    private HashMap<String, String> createQueryParams(boolean bLogin) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("vw", "nml");
        params.put("vsn", ApplicationInfo.version);
        params.put("ak", "tkr_android");
        if (bLogin && loginInfo.token != null) {
            params.put("tk", loginInfo.token);
        }
        return params;
    }

    /**
     * HTTP headers for the request. "Connection: Close" is sent only on Wi-Fi.
     */
    private HashMap<String, String> createConnParams(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("User-Agent", "com.torsaza.framework");
        params.put("Cache-Control", "max-age=60");
        if (AndroidHardware.networkIsWifi(context)) {
            params.put("Connection", "Close");
        }
        return params;
    }

    /**
     * Returns false when there is nothing to save or storage is not ready.
     */
    private boolean saveLoginInfo() {
        if (loginInfo == null || StorageService.instance() == null) {
            return false;
        }
        return StorageService.instance().saveNBSLoginInfo(loginInfo);
    }

    /**
     * Returns true when a registration or login request was started. Returns false when already
     * logged in or when storage is not ready.
     */
    public boolean autoLogin(final Context ctx, ThirdPartyLoginInfo thirdPartyInfo,
                             final INBSApiCallback callback) {
        if (loginInfo.isLogin()) {
            return false;
        }

        if (StorageService.instance() == null) {
            return false;
        }

        final NBSLoginInfo info = StorageService.instance().loadNBSLoginInfo();
        // Registers the device anew when nothing is stored, or when a device-mode record holds no
        // valid login. In that case true is returned immediately.
        if (info == null || (!info.isLogin() && info.isDeviceLoginMode)) {
            deviceReg(ctx, thirdPartyInfo, callback);
            return true;
        }
        // Only identity fields are copied. The stored token is passed straight to the login call
        // instead.
        loginInfo.userName = info.userName;
        loginInfo.password = info.password;
        loginInfo.userID = info.userID;

        if (!StringUtil.isEmpty(info.userName)) {
            onCreatUserCloudBookShelfDir(StorageService.getOnlineCacheDir(), loginInfo.userName);
        }

        if (info.isDeviceLoginMode) {
            NBSApiCallbackProxy callbackProxy = new NBSApiCallbackProxy(callback) {
                @Override
                public void onFailed(NBSError errorInfo) {
                    // In device mode errCode -1 only deletes the stored login. The caller's
                    // callback is not invoked for that code.
                    if (errorInfo.errCode == -1) {
                        StorageService.instance().deleteNBSLoginInfo();
                    } else {
                        super.onFailed(errorInfo);
                    }
                }
            };
            deviceLogin(ctx, info.token, callbackProxy);

        } else { //账号登录
            NBSApiCallbackProxy callbackProxy = new NBSApiCallbackProxy(callback) {
                @Override
                public void onFailed(NBSError errorInfo) {
                    // errCode -1 on a token login is handled here. Without a stored user name and
                    // password, the saved state is wiped and a fresh device registration starts.
                    // Otherwise the dead token is cleared and saved before logging in again by
                    // password, so a later autoLogin won't retry it.
                    if (errorInfo.errCode == -1) {
                        if (StringUtil.isEmpty(info.userName) || StringUtil.isEmpty(info.password)) {
                            info.logout();
                            StorageService.instance().deleteNBSLoginInfo();
                            deviceReg(ctx, null, callback);
                        } else { //如果当前有账号密码则 使用当前账号密码重新登录
                            info.token = null;
                            StorageService.instance().saveNBSLoginInfo(info);
                            userLoginWithoutToken(ctx, info.userName, info.password, callback, null);
                        }
                    } else {
                        super.onFailed(errorInfo);
                    }
                }
            };

            // Logs in by token only while the stored info reports a login. Otherwise it falls back
            // to password login, or to device registration when credentials are missing.
            if (info.isLogin()) {
                userLogin(ctx, info.token, callbackProxy);
            } else {
                if (StringUtil.isEmpty(info.userName) || StringUtil.isEmpty(info.password)) {
                    deviceReg(ctx, null, callback);
                } else {
                    userLoginWithoutToken(ctx, info.userName, info.password, callback, null);
                }
            }
        }
        return true;
    }

    /**
     * Always returns false; the result arrives through the callback. loginIsCalling stays true
     * until either onFinished or onFailed runs.
     */
    public boolean oneKeyLogin(Context context, String wotoken, final INBSApiCallback callback) {
        loginIsCalling = true;
        final String dirOfWho = StorageService.getOnlineCacheDir();
        // "is_recover" comes from shared preferences and defaults to 0 when never written.
        int recoverLoginData = SharedPreferenceUtils.getIntegerSP(context,
                "recover_login_data", "recover_login_data_key", 0);
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> params = createQueryParams(false);
        params.put("ak", "tkr_android");
        params.put("op", "login");
        params.put("lw", "onelogin");
        params.put("wotoken", wotoken);
        params.put("is_recover", "" + recoverLoginData);
        params.put("dt", "");
        String channelID = ChannelID.getChannelID(context);
        params.put("cid", channelID);
        NBSApiExecuter excuter = new NBSApiExecuter(context);
        NBSApiCallbackProxy callbackProxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    JSONArray array = (JSONArray) data;
                    if (array.length() > 0) {
                        JSONObject item = array.getJSONObject(0);
                        // Only the token is taken from the reply. The first array element is the
                        // one read.
                        loginInfo.token = item.getString("tk");
                        loginInfo.isDeviceLoginMode = false;
                        // Uses the cache directory captured when the call started, not the one
                        // current when the reply arrives.
                        onCreatUserCloudBookShelfDir(dirOfWho, loginInfo.userName);
                        saveLoginInfo();
                        loginIsCalling = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared whatever the parse outcome, so a malformed reply does not leave the flag
                // set.
                loginIsCalling = false;
                super.onFinished(data);
            }

            @Override
            public void onFailed(NBSError errorInfo) {
                loginIsCalling = false;
                super.onFailed(errorInfo);
            }
        };
        excuter.execute("system", params, connParams, callbackProxy, null);
        return false;
    }

    /**
     * Needs an account login, which is stricter than the isLogin check used elsewhere.
     */
    public void getPaymentConfig(Context context, final INBSApiCallback callback) {
        if (!loginInfo.isAccountLogin()) {
            return;
        }
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> params = createQueryParams(true);
        params.put("op", "getpayconfig");
        params.put("ak", "tkr_android");
        NBSApiExecuter excuter = new NBSApiExecuter(context);
        NBSApiCallbackProxy callbackProxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                NBSPaymentConfigSet paymentConfigSet = NBSPaymentConfigSet.fromJSON((JSONArray) data);
                super.onFinished(paymentConfigSet);
            }
        };
        excuter.execute("trade", params, connParams, callbackProxy);
    }

    public void submitRecharge(Context context, final NBSRecharge recharge, final INBSApiCallback callback) {
        // Invalid input is dropped silently. amount and yuan must be positive and corp non-empty,
        // otherwise no request is sent.
        if (!loginInfo.isAccountLogin() || recharge == null) {
            return;
        }
        if (recharge.amount <= 0 || recharge.yuan <= 0 ||
                StringUtil.isEmpty(recharge.corp)) {
            return;
        }
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> params = createQueryParams(true);
        params.put("op", "submittrade");
        params.put("amt", Integer.toString(recharge.amount));
        // Double.toString sends whole amounts with a fraction, so 6 becomes "6.0".
        params.put("my", Double.toString(recharge.yuan));
        params.put("pwy", recharge.corp);
        params.put("ak", "tkr_android");
        NBSApiExecuter excuter = new NBSApiExecuter(context);
        NBSApiCallbackProxy callbackProxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    // Reset first so an empty reply or a parse error hands back the same recharge
                    // object with a null rechargeId. The callback always receives recharge.
                    recharge.rechargeId = null;
                    JSONArray array = (JSONArray) data;
                    if (array.length() > 0) {
                        JSONObject item = array.getJSONObject(0);
                        recharge.rechargeId = item.getString("tid");
                    }
                } catch (Exception e) {
                }
                super.onFinished(recharge);
            }
        };
        excuter.execute("trade", params, connParams, callbackProxy);
    }

    public void getRechargeHistory(Context context, int pageIndex, int pageSize, int sortField, final INBSApiCallback callback) {
        if (!loginInfo.isAccountLogin()) {
            return;
        }
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> params = createQueryParams(true);
        params.put("op", "getuseramountaddtrade");
        params.put("pi", Integer.toString(pageIndex));
        params.put("ps", Integer.toString(pageSize));
        // sortField 0 sorts by coins and 2 by coupons. Any other value sends no "pmd", so the
        // server's default order applies.
        if (sortField == 0) {
            params.put("pmd", "amt"); //按交易充值的书币排序
        } else if (sortField == 2) {
            params.put("pmd", "pot"); //按交易获取的点券排序
        }

        NBSApiExecuter excuter = new NBSApiExecuter(context);
        NBSApiCallbackProxy callbackProxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    NBSRechargeSet rechargeSet = new NBSRechargeSet();
                    JSONArray array = (JSONArray) data;
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject item = array.getJSONObject(i);
                        // Empty objects are skipped. A missing field in any non-empty item fails
                        // the whole page with error code 0.
                        if (item.length() > 0) {
                            NBSRecharge recharge = new NBSRecharge();
                            recharge.amount = item.getInt("amt"); //书币
                            recharge.pot = item.getInt("pot"); //点券
                            recharge.yuan = item.getDouble("my");
                            recharge.corp = item.getString("src");
                            recharge.rechargeId = item.getString("tid");
                            recharge.submitDate = item.getString("dtm");
                            recharge.status = item.getString("st");
                            rechargeSet.add(recharge);
                        }
                    }
                    super.onFinished(rechargeSet);
                } catch (Exception e) {
                    super.onFailed(NBSError.fromErrCode(0));
                }
            }

            @Override
            public void onFailed(NBSError errorInfo) {
                super.onFailed(errorInfo);
            }
        };
        excuter.execute("trade", params, connParams, callbackProxy);
    }

    public void getConsumeHistory(Context context, int pageIndex, int pageSize, final NBSApiCallback callback) {
        if (!loginInfo.isAccountLogin()) {
            return;
        }
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> params = createQueryParams(true);
        params.put("op", "getuserconsumehistory");
        params.put("pi", Integer.toString(pageIndex));
        params.put("ps", Integer.toString(pageSize));
        params.put("dsdr", "pvd");

        NBSApiExecuter excuter = new NBSApiExecuter(context);
        NBSApiCallbackProxy callbackProxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    NBSConsumeRecordSet nbsConsumeRecordSet = null;
                    JSONArray array = (JSONArray) data;
                    // An empty reply gives onFinished(null). Otherwise the whole array is mapped
                    // by Gson onto NBSConsumeRecordSet.
                    if (array != null && array.length() > 0) {
                        JSONObject item = array.getJSONObject(0);
                        if (item != null && item.length() > 0) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<NBSConsumeRecordSet>() {
                            }.getType();
                            nbsConsumeRecordSet = gson.fromJson(array.toString(), listType);
                        }
                    }
                    super.onFinished(nbsConsumeRecordSet);
                    return;
                } catch (Exception e) {
                    super.onFailed(null);
                    super.onFailed(null);
                    return;
                }
            }


            @Override
            public void onFailed(NBSError errorInfo) {
                super.onFailed(errorInfo);
            }
        };
        excuter.execute("trade", params, connParams, callbackProxy, null);
    }

    /**
     * No login check here. "tk" is still sent when a token exists.
     */
    public void infBookPrice(Context context, String volumeId, String promotionID, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> params = createQueryParams(true);
        params.put("op", "downloadbookcdn");
        params.put("vid", volumeId);
        params.put("ak", "tkr_android");
        if (promotionID != null) {
            params.put("pmid", promotionID);
        }

        NBSApiExecuter excuter = new NBSApiExecuter(context);
        excuter.execute("book", params, connParams, callback, feedbackUI);
    }

    /**
     * Same operation as the price query. pst=confirmed commits the purchase, and "pmd" is always
     * sent, even when null.
     */
    public void confirmedBuyBook(final Context ctx, String volumeId, String promotionID, String promotionType, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> params = createQueryParams(true);
        params.put("op", "downloadbookcdn");
        params.put("vid", volumeId);
        if (promotionID != null) {
            params.put("pmid", promotionID);
        }
        params.put("pmd", promotionType);
        params.put("ak", "tkr_android");
        params.put("pst", "confirmed");
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    NBSBookPaymentInfo paymentInfo = null;
                    JSONArray array = (JSONArray) data;
                    if (array.length() > 0) {
                        JSONObject jsonObject = array.getJSONObject(0);
                        paymentInfo = NBSBookPaymentInfo.fromJSON(jsonObject);
                    }
                    if (paymentInfo != null) {
                        super.onFinished(paymentInfo);
                        return;
                    }
                } catch (Exception e) {
                }
                // An empty reply or an unparseable first item is reported as error code 0.
                super.onFailed(NBSError.fromErrCode(0));
            }

            @Override
            public void onFailed(NBSError errorInfo) {
                // Server errors go to loginAgainByCode instead of to the caller's onFailed.
                if (ValueUtil.isNotEmpty(errorInfo)) {
                    loginAgainByCode(ctx, errorInfo.errCode);
                }
            }
        };
        NBSApiExecuter excuter = new NBSApiExecuter(ctx);
        excuter.execute("book", params, connParams, proxy, feedbackUI);
    }

    /**
     * Same operation as the price query, with pst=canceled to back out of the purchase.
     */
    public void cancelBuyBook(Context context, String volumeId, String promotionID, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> params = createQueryParams(true);
        params.put("op", "downloadbookcdn");
        params.put("vid", volumeId);
        if (promotionID != null) {
            params.put("pmid", promotionID);
        }
        params.put("pst", "canceled");
        params.put("ak", "tkr_android");
        NBSApiExecuter excuter = new NBSApiExecuter(context);
        excuter.execute("book", params, connParams, callback, feedbackUI);
    }

    public void doPromotion(final Context ctx, String activityID, String promotionID,
                            String status, String type, String payCorp,
                            INBSApiCallback callback, IFeedbackUI feedbackUI) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> params = createQueryParams(true);
        params.put("op", "submitpromotionuserpay");
        params.put("atid", activityID);
        params.put("pmid", promotionID);
        if (!StringUtil.isEmpty(payCorp)) {
            params.put("pwy", payCorp);
        }
        if (status != null) {
            params.put("pst", status);
        }
        if (type != null) {
            params.put("pmd", type);
        }
        params.put("ak", "tkr_android");
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    JSONArray array = (JSONArray) data;
                    JSONObject jsonObject = null;
                    if (array.length() > 0) {
                        jsonObject = array.getJSONObject(0);
                        // A reply carrying "ms" is delivered as that message string. Otherwise the
                        // first item is parsed as payment info.
                        if (jsonObject != null && jsonObject.has("ms")) {
                            super.onFinished(jsonObject.getString("ms"));
                        } else if (jsonObject != null) {
                            NBSBookPaymentInfo paymentInfo = NBSBookPaymentInfo.fromJSON(jsonObject);
                            if (paymentInfo != null) {
                                super.onFinished(paymentInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(NBSError errorInfo) {
                // A null or empty error is ignored. Any other error is forwarded, then checked for
                // re-login by its code.
                if (ValueUtil.isEmpty(errorInfo)) {
                    return;
                }
                super.onFailed(errorInfo);
                loginAgainByCode(ctx, errorInfo.errCode);
            }

        };
        NBSApiExecuter excuter = new NBSApiExecuter(ctx);
        excuter.execute("promotion", params, connParams, proxy, feedbackUI);
    }

    //根据bookId获取书籍详情
    public void getBookDetails(Context context, String type, final INBSApiCallback callback, IFeedbackUI feedbackUI) {
        // The "type" argument is sent as the book id.
        if (!loginInfo.isLogin() || type == null) {
            return;
        }
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> params = createQueryParams(true);
        params.put("op", "getbookdetail");
        params.put("bid", type);
        params.put("ak", "tkr_android");
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                NBSBookInfo info = NBSBookInfo.fromJSON((JSONArray) data);
                if (info != null) {
                    // The shared book info is updated before the caller sees the result. A null
                    // parse result is reported as error code 0.
                    updateBookInfo(info);
                    super.onFinished(info);
                    return;
                }
                super.onFailed(NBSError.fromErrCode(0));
            }
        };
        NBSApiExecuter executer = new NBSApiExecuter(context);
        // Goes to the v3 website URL directly rather than through a named endpoint like the other
        // calls.
        executer.excuteURL(NBSConstant.URL_WEBSITE_V3 + "book/", params, connParams, proxy, feedbackUI);
    }

    //根据bookId获取书籍详情
    public void getBookDetail(Context context, String id, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        // Sends the raw reply to the caller unparsed, unlike getBookDetails.
        if (!loginInfo.isLogin() || id == null) {
            return;
        }
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> params = createQueryParams(true);
        params.put("op", "getbookdetail");
        params.put("bid", id);
        params.put("ak", "tkr_android");
        NBSApiExecuter executer = new NBSApiExecuter(context);
        executer.excuteURL(NBSConstant.URL_WEBSITE_V3 + "book/", params, connParams, callback, feedbackUI);
    }

    public void getBookVolumeList(Context ctx, String bookId, String startOrder, String pageIndex, String pageSize,
                                  String orw, String bvt, String iscp, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        if (!loginInfo.isLogin() || bookId == null) {
            return;
        }
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> params = createQueryParams(true);
        params.put("op", "getbookvolumelist");
        params.put("bid", bookId);
        // Every paging and filter parameter is optional, and a null leaves it out of the request.
        if (startOrder != null) {
            params.put("oid", startOrder); //起始章节
        }
        if (pageIndex != null) {
            params.put("pi", pageIndex); //起始“页”索引
        }
        if (pageSize != null) {
            params.put("ps", pageSize); //每“页”的记录个数
        }
        if (orw != null) {
            params.put("orw", orw); //获取方向
        }
        if (bvt != null) {
            params.put("bvt", bvt); //书籍卷类型
        }
        if (iscp != null) {
            params.put("iscp", iscp);
        }
        params.put("ak", "tkr_android");

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    JSONArray array = (JSONArray) data;
                    if (array.length() > 0) {
                        NBSBookVolumeSet chapterSet = new NBSBookVolumeSet();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            if (jsonObject.length() > 0) {
                                NBSBookVolume chapterInfo = new NBSBookVolume();
                                chapterInfo.name = jsonObject.getString("vn"); //章节名称
                                chapterInfo.extName = jsonObject.getString("ext");
                                chapterInfo.word = getInteger(jsonObject, "ws", 0); //字数
                                chapterInfo.size = getInteger(jsonObject, "bs", 0);
                                // A missing "isc" counts as 1 here. The getInt on the same key a
                                // few lines below still throws when it is absent, which fails the
                                // whole page. Example: isc 0 gives downloadType 0, and isc 1 gives
                                // downloadType 1.
                                chapterInfo.downloadType = getInteger(jsonObject, "isc", 1) == 1 ? 1 : 0;
                                chapterInfo.id = jsonObject.getString("vid"); //章节ID
                                // The server's "oid" is 1-based and index is 0-based, so oid 1
                                // becomes index 0.
                                chapterInfo.index = jsonObject.getInt("oid") - 1;
                                // The purchase type is shifted up by one, so isc 0 becomes 1 and
                                // isc 1 becomes 2.
                                chapterInfo.purchaseType = jsonObject.getInt("isc") + 1;
                                chapterInfo.bookVolumeType = jsonObject.getString("bvt");//获取章节的类型

                                // "isuc" is optional, so iscp keeps its default when the key is
                                // absent.
                                if (jsonObject.has("isuc")) {
                                    chapterInfo.iscp = jsonObject.getInt("isuc");
                                }
                                chapterSet.add(chapterInfo);
                            }
                        }
                        super.onFinished(chapterSet);
                    }
                } catch (Exception e) {
                    // A parse error is delivered as onFinished(null), not as a failure. Callers
                    // must handle a null volume set.
                    super.onFinished(null);
                }
            }

            @Override
            public void onFailed(NBSError errorInfo) {
                // The error is forwarded first. Only a non-empty error then triggers the re-login
                // check for its code.
                super.onFailed(errorInfo);
                if (ValueUtil.isEmpty(errorInfo)) {
                    return;
                }
                loginAgainByCode(ctx, errorInfo.errCode);
            }
        };
        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        executer.execute("book", params, connParams, proxy, feedbackUI);
    }
}
