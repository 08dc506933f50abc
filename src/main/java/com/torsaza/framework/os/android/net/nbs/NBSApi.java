/*
 * Builds requests for a book-store server's HTTP API, sends them through NBSApiExecuter, and turns
 * the JSON array replies into model objects for INBSApiCallback listeners. Most calls do this
 * through an NBSApiCallbackProxy subclass that parses the reply and then calls super to forward
 * the result. Every request starts from createConnParams for HTTP headers and createQueryParams
 * for the common query fields, plus an "op" value naming the server operation and a path such as
 * "user", "book" or "trade". The shared loginInfo holds the token, login mode and account name:
 * login and registration callbacks write it and persist it through saveLoginInfo, and most other
 * methods read its token or refuse to run without a session. A second group of methods formats
 * book-store page URLs from the token, the login way and screen-size buckets from
 * getDisplayWidthRange and getMSCDisplayWidth.
 */
package com.torsaza.framework.os.android.net.nbs;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.os.android.channel.ChannelID;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.activity.RoleActivity;
import com.torsaza.framework.hd.os.android.ui.activity.RoleInfo;
import com.torsaza.framework.os.android.model.domain.ThirdPartyLoginInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSCategoryInfoSet;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.os.android.net.util.URLHelper;
import com.torsaza.framework.os.android.permission.PermissionUtils;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.DeviceIdUtils;
import com.torsaza.framework.os.android.util.PhoneUtility;
import com.torsaza.framework.os.android.util.SharedPreferenceUtils;
import com.torsaza.framework.os.android.util.StringUtil;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import com.torsaza.framework.os.android.model.nbs.NBSCategoryInfo;
import com.torsaza.framework.os.android.model.nbs.NBSRecommendInfo;
import com.torsaza.framework.os.android.model.nbs.NBSRecommendInfoSet;
import com.torsaza.framework.os.android.util.ValueUtil;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.model.nbs.NBSAdInfo;
import com.torsaza.framework.os.android.model.nbs.NBSAdInfoSet;
import com.torsaza.framework.os.android.model.nbs.NBSBookComment;
import com.torsaza.framework.os.android.model.nbs.NBSBookCommentSet;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfoSet;
import com.torsaza.framework.os.android.model.nbs.NBSBookPaymentInfo;
import com.torsaza.framework.os.android.net.download.DownloadService;
import com.torsaza.framework.os.android.net.download.DownloadTask;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.uicontrols.Toast2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSConsumeRecordSet;
import com.torsaza.framework.os.android.model.nbs.NBSPaymentConfigSet;
import com.torsaza.framework.os.android.model.nbs.NBSRecharge;
import com.torsaza.framework.os.android.model.nbs.NBSRechargeSet;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONException;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.os.android.model.data.FeedbackBean;
import com.torsaza.framework.os.android.net.charge.ChargeRemember;
import com.torsaza.framework.os.android.util.AppManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.os.android.model.nbs.NBSChapterBatchPayInfo;
import com.torsaza.framework.os.android.net.recharge.RechargeInfo;
import com.torsaza.framework.os.android.net.recharge.sms.SMSChargingActivity;
import com.torsaza.framework.os.android.model.data.OneShareInfo;
import com.torsaza.framework.os.android.model.data.OneShareUtil;
import com.torsaza.framework.os.android.model.domain.Response;
import com.torsaza.framework.os.android.model.domain.ShareBean;
import com.torsaza.framework.os.android.model.nbs.NBSChapterBatchListInfo;
import com.torsaza.framework.os.android.net.recharge.PayInfo;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.os.android.util.AndroidUtil;
import java.net.URLEncoder;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.os.android.model.data.MemberConfigModel;
import com.torsaza.framework.os.android.model.data.SendSMSData;
import com.torsaza.framework.os.android.model.data.SignInfo;
import com.torsaza.framework.os.android.model.domain.AdvertInfo;
import com.torsaza.framework.os.android.model.domain.SendSMS;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.os.android.util.ReferenceUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import android.graphics.Bitmap;
import android.text.TextUtils;
import com.torsaza.framework.os.android.model.HWSignModel;
import com.torsaza.framework.os.android.model.KeyConfigHelper;
import com.torsaza.framework.os.android.model.KeyConfigManager;
import com.torsaza.framework.os.android.model.data.NewComerTask;
import com.torsaza.framework.os.android.model.data.ThreeReaderId;
import com.torsaza.framework.os.android.util.ImageUtil;

// Handles login, registration, device identification and user-related requests for the NBS service.
public final class NBSApi {

    /**
     * Cache of the category list for getBookCategories. A non-empty set is handed straight to
     * later callers without a request. It is reset to null when a reply parses to nothing or
     * throws, so the next call asks the server again instead of reusing a half-built list.
     */
    private NBSCategoryInfoSet categories;
    /**
     * True from the moment a login, registration or one-key login request is sent until its
     * onFinished or onFailed runs. The callbacks clear it before forwarding, so a listener that
     * reads loginIsCalling() from inside its own callback already sees false.
     */
    private boolean loginIsCalling;
    /**
     * Payment channel service mark stored by the getSMSTorsazaTid overload that takes pcsid. The
     * main getSMSTorsazaTid reads this field rather than a parameter, and sends it only when pcid
     * is 19.
     */
    private String pcsid;
    /**
     * Message id stored by the getSMSTorsazaTid overload that takes signpmid. The main
     * getSMSTorsazaTid sends it as "pmid" whenever it is non-null. Nothing in this class resets
     * it, so a value stored once also goes out on later calls that did not set it.
     */
    private String pmid;
    /**
     * Cache of the ranking list for getBookRank, filled, reused and reset to null under the same
     * rules as categories.
     */
    private NBSCategoryInfoSet rank;
    /**
     * Profile parsed by the last complete getUserInfo reply. updateUserInfo, changeUserName and
     * changePassword patch it in place when it is non-null; while it is null only loginInfo
     * changes.
     */
    private NBSUserInfo userInfo;
    /**
     * getToken, saveLoginInfo and loginAgainByCode check this for null; most other readers
     * dereference it directly. Login callbacks read the field when the reply arrives, so a
     * setLoginInfo call made while a request is in flight receives that reply's token.
     */
    private NBSLoginInfo loginInfo; // 登录数据所需信息

    // create a new NBSApi object with empty login information
    public NBSApi() {
        // Starts from a fresh NBSLoginInfo rather than null, so the methods that dereference
        // loginInfo can run before any login has happened.
        this(new NBSLoginInfo());
    }

    // create a new NBSApi object with the given login information
    public NBSApi(NBSLoginInfo loginInfo) {
        // The object is kept by reference, so every change the login callbacks make here is
        // visible to any other holder of the same NBSLoginInfo.
        this.loginInfo = loginInfo;
    }

    /**
     * Swaps the session object. Callbacks of requests already sent write into whichever object the
     * field holds when they run, not the one present when they were sent.
     */
    public void setLoginInfo(NBSLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * Gives an empty string only when loginInfo itself is null; otherwise returns the token as is,
     * which can still be null before login. Many URL builders below pass this result straight to
     * URLEncoder.encode.
     */
    public String getToken() {
        return loginInfo == null ? "" : loginInfo.token;
    }

    /**
     * userID is filled from "uid" by getUserInfo and copied from the stored session by autoLogin;
     * before either runs it holds whatever a new NBSLoginInfo starts with.
     */
    public String getUserID()
    {
        return loginInfo.userID;
    }

    /**
     * Returns the stored account name or null. senLogToServer reads it through the global
     * ApplicationInfo.nbsApi, not through this instance.
     */
    public String getUserName() {
        return loginInfo.userName != null ? loginInfo.userName : null;
    }

    /**
     * Only reports the loginIsCalling flag. Nothing in this class refuses a second login request
     * while the flag is set, so any such check has to be made by the caller.
     */
    public boolean loginIsCalling() {
        return loginIsCalling;
    }

    /**
     * isLogin, isDeviceLogin and isAccountLogin delegate to NBSLoginInfo. Many request methods
     * below use one of them as their precondition and return without sending anything when it
     * fails.
     */
    public boolean isLogin() {
        return loginInfo.isLogin();
    }

    // whether it is device login mode
    public boolean isDeviceLogin() {
        return loginInfo.isDeviceLogin();
    }

    // whether it is user name - password login
    public boolean isAccountLogin() {
        return loginInfo.isAccountLogin();
    }

    // get book store version
    public String getBookStoreVersion() {
        // Filled from the "bsrv" field of login replies, and only when the server includes that
        // key.
        return loginInfo.bookStoreVersion;
    }

    /**
     * Decides whether cached profile data must be fetched again by comparing its modification
     * stamp with the one recorded in the session from "ufut". A null info always needs an update.
     * With a StorageService instance present: an info without a stamp needs an update, an empty
     * session stamp means no update, and different stamps mean an update, so "a" against "b" gives
     * true. Matching stamps, or no StorageService instance yet, give false.
     */
    public boolean isUserInfoNeedToUpdate(NBSUserInfo info) {
        if (info == null) {
            return true;
        }
        if (StorageService.instance() != null) {
            // Side effect: the passed info receives the session's userName before any comparison,
            // whatever the result turns out to be.
            info.name = loginInfo.userName;
            if (StringUtil.isEmpty(info.userInfoModifiedTime)) {
                return true;
            } else if (StringUtil.isEmpty(loginInfo.getUserInfoMotdifiedTime())) {
                // An empty session stamp leaves nothing to compare against, so this reports no
                // update even though the info carries a stamp of its own.
                return false;
            } else if (!info.userInfoModifiedTime.equals(loginInfo.getUserInfoMotdifiedTime())) {
                return true;
            }
        }
        // Reached when the two stamps are equal, for example "x" and "x", or when StorageService
        // has no instance yet.
        return false;
    }

    public NBSLoginInfo getLoginUserInfo() {
        return loginInfo;
    }

    // determine whether it is a nbs download task
    public boolean isNBSDownloadTask(String url) {
        // A null url gives false; any other url is treated as an NBS task exactly when it starts
        // with NBSConstant.URL_WEBSITE, compared case-sensitively.
        return url != null && url.startsWith(NBSConstant.URL_WEBSITE);
    }

    // create user cloud bookshelf directory
    public void onCreatUserCloudBookShelfDir(String onlineCacheDir, String userName) {
        // An empty or null userName leaves StorageService.USER_BOOKSHELF_DIR unchanged and creates
        // nothing.
        if (!StringUtil.isEmpty(userName)) {
            // The per-user directory is the cache directory plus one path segment: cache dir "/c"
            // and user "bob" give "/c/bob".
            String userDir = onlineCacheDir + "/" + userName;
            // Names that resolve outside the cache directory or back onto it, such as "../x" or
            // ".", are refused. The global bookshelf path then keeps its previous value.
            if (!isInsideDir(onlineCacheDir + "/", userDir)) {
                return;
            }
            // This static field is process-wide state, so the last login that reaches here decides
            // the bookshelf directory seen by every other reader.
            StorageService.USER_BOOKSHELF_DIR = userDir;
            // The directory is created only when missing; the result of createDir is not checked.
            if (!FileSystem.dirIsExist(StorageService.USER_BOOKSHELF_DIR)) {
                FileSystem.createDir(StorageService.USER_BOOKSHELF_DIR);
            }
        }
    }

    // whether the given path resolves to a location below the base directory
    private static boolean isInsideDir(String baseDir, String path) {
        // Compares canonical paths, which resolve "." and ".." segments, so the decision depends
        // on where the path really points rather than on its text.
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling sharing a text prefix, such as "/c/cache2"
            // against base "/c/cache", from counting as inside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // The length test excludes the base directory itself: a target equal to the prefix has
            // the same length and gives false, while "/c/cache/bob" gives true.
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            // When a path cannot be canonicalized, it is treated as outside the base.
            return false;
        }
    }

    // get book file download address
    public String getDownloadUrl(String cdnUrl, NBSBookVolume volume) {
        // Returns null unless a session exists and the volume, its id and cdnUrl are all non-null.
        // The cdnUrl is only scanned for a marker; its host and path are not reused in the result.
        if (loginInfo.isLogin() && volume != null && volume.id != null && cdnUrl != null) {
            // Volumes whose downloadType is 1 (the parsers below set 1 when "isc" is 1) get no URL
            // in device login mode, only after an account login.
            if (volume.downloadType == 1 && !isAccountLogin()) {
                return null;
            }
            // true adds the session token as "tk" along with the view mode, version and app key.
            HashMap<String, String> params = createQueryParams(true);
            params.put("op", "downloadbookcdn");
            params.put("vid", volume.id);
            // "ak" was already set by createQueryParams with the same value; putting it again only
            // overwrites it. The same repeat appears in most methods below.
            params.put("ak", "tkr_android");
            // The completed payment state is carried over only when the CDN url contains it: a
            // cdnUrl ending "&pst=completed" adds pst=completed to the new URL.
            if (cdnUrl.contains("pst=completed")) {
                params.put("pst", "completed");
            }
            // The book endpoint is the site root plus "book/"; URLHelper turns the map into the
            // query string.
            return URLHelper.createUrl(NBSConstant.URL_WEBSITE + "book/", params);
        }
        return null;
    }

    // report device info to NBSServer
    public void uploadDevicesInformation(Context context, INBSApiCallback callback) {
        // Uses a bare map instead of createQueryParams, so no token, "vw", "vsn" or "ak" goes with
        // this device report.
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> argsMap = createConnParams(context);
        // The device id can be null; the two id fields are then left out instead of being sent
        // empty.
        String dImei = DeviceIdUtils.getDeviceId(context);
        if (dImei != null) {
            // The "oaid" field carries the literal text "imei" here, naming the kind of id in
            // "imei"; uploadDevicesOaidInformation fills it with the real OAID instead.
            params.put("oaid", "imei");
            params.put("imei", dImei);
        }
        params.put("os", "Android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("resolution", PhoneUtility.getDisplayRes(context));
        params.put("app_version", ApplicationInfo.version);
        // Milliseconds since the epoch, as decimal text.
        params.put("create_time", System.currentTimeMillis() + "");
        params.put("app_alias", ChannelID.getChannelID(context));
        params.put("extend", "");
        // The proxy overrides only call super, so results and errors reach the caller's callback
        // unchanged.
        new NBSApiExecuter(context).execute("device", params, argsMap, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object response) {
                super.onFinished(response);
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
            }

        });
    }

    // report device info to NBSServer
    public void uploadDevicesOaidInformation(Context context, INBSApiCallback callback) {
        // Same report as uploadDevicesInformation, except that "oaid" holds the OAID from
        // DeviceIdUtils and "imei" is put even when the device id is null, leaving a null value in
        // the map for that key.
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> argsMap = createConnParams(context);
        String dImei = DeviceIdUtils.getDeviceId(context);
        params.put("oaid", DeviceIdUtils.getOaidDeviceId(context));
        params.put("imei", dImei);
        params.put("os", "Android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("resolution", PhoneUtility.getDisplayRes(context));
        params.put("app_version", ApplicationInfo.version);
        params.put("create_time", System.currentTimeMillis() + "");
        params.put("app_alias", ChannelID.getChannelID(context));
        params.put("extend", "");
        new NBSApiExecuter(context).execute("device", params, argsMap, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object response) {
                super.onFinished(response);
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
            }

        });
    }

    // login in device mode
    // thirdPartyLoginInfo: third-party login information
    // If it's OAuth login, set this parameter, if not set as null
    public void deviceReg(Context context, ThirdPartyLoginInfo thirdPartyLoginInfo, final INBSApiCallback callback) {
        // No-op when a session is already live, and nothing reports back to the caller in that
        // case.
        if (loginInfo.isLogin()) {
            return;
        }
        // Set before the early exit further down; the third-party branch that aborts clears it
        // again itself.
        loginIsCalling = true;
        // Captured now because the callback runs later and needs the directory for
        // onCreatUserCloudBookShelfDir.
        final String dir = StorageService.getOnlineCacheDir();
        // The recover flag from SharedPreferences, 0 when never stored, goes to the server as
        // "is_recover".
        int recoverLoginData = SharedPreferenceUtils.getIntegerSP(context, "recover_login_data", "recover_login_data_key", 0);
        HashMap<String, String> argsMap = createConnParams(context);
        // false: no token is added, because this call is what creates the session.
        HashMap<String, String> params = createQueryParams(false);
        String deviceImei;
        // On API level 29 and above the OAID serves as the device key, below that the device id;
        // in the device-login branch the key is sent as "imei".
        if (Build.VERSION.SDK_INT >= 29) {
            deviceImei = DeviceIdUtils.getOaidDeviceId(context);
        } else {
            deviceImei = DeviceIdUtils.getDeviceId(context);
        }
        params.put("ak", "tkr_android");
        params.put("op", "login");
        params.put("is_recover", recoverLoginData + "");
        // Both raw ids are sent alongside whichever of them became the key, as "imei_no" and
        // "oaid_no".
        params.put("imei_no", DeviceIdUtils.getDeviceId(context));
        params.put("oaid_no", DeviceIdUtils.getOaidDeviceId(context));
        if (thirdPartyLoginInfo == null) {
            // Without a device key the "imei" field is simply left out.
            if (deviceImei != null) {
                params.put("imei", deviceImei);
            }
        } else {
            // A third-party login without a userNote aborts with a toast; loginIsCalling is
            // cleared and the callback is not called.
            if (StringUtil.isEmpty(thirdPartyLoginInfo.userNote)) {
                ToastHelper.show(context, "登录失败，请重新登录");
                loginIsCalling = false;
                return;
            } else {
                // Each known type prefixes the userNote with its own tag (types 1, 3, 2 and 4 are
                // tested in that order). Any other type keeps the device key computed above as
                // "imei".
                if (thirdPartyLoginInfo.type == 1) {
                    deviceImei = "qq_" + thirdPartyLoginInfo.userNote;
                } else {
                    if (thirdPartyLoginInfo.type == 3) {
                        deviceImei = "sinaweibo_" + thirdPartyLoginInfo.userNote;
                    } else {
                        if (thirdPartyLoginInfo.type == 2) {
                            deviceImei = "weixin_" + thirdPartyLoginInfo.userNote;
                        } else if (thirdPartyLoginInfo.type == 4) {
                            deviceImei = "huawei" + "_" + thirdPartyLoginInfo.userNote;
                        }
                    }
                }
            }
            params.put("imei", deviceImei);
            //传递第三方信息给服务器
            params.put("sex", thirdPartyLoginInfo.gender);
            params.put("nn", thirdPartyLoginInfo.userName);
            params.put("ic", thirdPartyLoginInfo.userIcon);
        }
        params.put("os", "Android");
        params.put("osv", Build.VERSION.RELEASE);
        params.put("dp", "mob");
        params.put("br", Build.BRAND);
        params.put("mod", Build.DEVICE);
        params.put("res", PhoneUtility.getDisplayRes(context));
        params.put("mac", PhoneUtility.getMacAddress(context));
        // The phone number is read only when READ_PHONE_STATE is granted, and sent only when
        // non-empty.
        if (PermissionUtils.checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            String phoneNo = PhoneUtility.getPhoneNumber(context);
            if (phoneNo != null && phoneNo.length() > 0) {
                params.put("mob", phoneNo);
            }
        }
        // "dt" is sent empty here and in the other login calls.
        params.put("dt", "");
        params.put("cid", ChannelID.getChannelID(context));
        // Login goes to the "system" path with op "login"; the reply is a JSON array whose first
        // object holds the new session.
        new NBSApiExecuter(context).execute("system", params, argsMap, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object response) {
                try {
                    // An empty array changes nothing in loginInfo, but the listener is still told
                    // the call finished.
                    JSONArray json = (JSONArray) response;
                    if (json.length() > 0) {
                        // Device sessions have no account credentials, so both are cleared before
                        // the reply's fields are applied.
                        loginInfo.password = loginInfo.userName = null;
                        JSONObject jsonObject = json.getJSONObject(0);
                        loginInfo.token = jsonObject.getString("tk");
                        // getString throws when "lw" is absent; the catch then skips the remaining
                        // steps including saveLoginInfo, with the new token already in memory.
                        String loginWay = jsonObject.getString("lw");
                        if (jsonObject.has("bsrv")) {
                            loginInfo.bookStoreVersion = jsonObject.getString("bsrv");
                        }
                        // An empty login way means device mode. Otherwise only "dl", in any letter
                        // case, keeps device mode; any other value such as "ul" switches to
                        // account mode.
                        if (StringUtil.isEmpty(loginWay)) {
                            loginInfo.isDeviceLoginMode = true;
                        } else {
                            loginInfo.isDeviceLoginMode = loginWay.equalsIgnoreCase("dl");
                        }
                        // A user name in the reply also points the cloud bookshelf at that user's
                        // directory.
                        if (jsonObject.has("un")) {
                            loginInfo.userName = jsonObject.getString("un");
                            onCreatUserCloudBookShelfDir(dir, loginInfo.userName);
                        }
                        // Saved after "ufut" is applied, so that field is persisted with the
                        // rest of loginInfo.
                        if (jsonObject.has("ufut")) {
                            loginInfo.setUserInfoMotdifiedTime(jsonObject.getString("ufut"));
                        }
                        saveLoginInfo();
                    }
                } catch (Exception ignored) {
                }
                // Cleared before forwarding, on success and on parse errors alike.
                loginIsCalling = false;
                super.onFinished(response);
            }

            @Override
            public void onFailed(NBSError error) {
                // Network or server errors also clear the flag before the caller hears of them.
                loginIsCalling = false;
                super.onFailed(error);
            }

        });
    }

    // login - device mode
    // token - user's token
    public void deviceLogin(Context context, String token, final INBSApiCallback callback) {
        // Like deviceReg, silent when a session is already live.
        if (loginInfo.isLogin()) {
            return;
        }
        loginIsCalling = true;
        final String dir = StorageService.getOnlineCacheDir();
        int recoverLoginData = SharedPreferenceUtils.getIntegerSP(context, "recover_login_data", "recover_login_data_key", 0);
        HashMap<String, String> argsMap = createConnParams(context);
        HashMap<String, String> params = createQueryParams(false);
        params.put("is_recover", recoverLoginData + "");
        params.put("op", "login");
        // "dl" asks for a device login with the saved token, unlike the "ul" account logins below.
        params.put("lw", "dl");
        params.put("tk", token);
        params.put("ak", "tkr_android");
        params.put("dt", "");
        params.put("cid", ChannelID.getChannelID(context));
        new NBSApiExecuter(context).execute("system", params, argsMap, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object response) {
                try {
                    // Credentials are cleared even when the reply array turns out empty, unlike
                    // deviceReg, which clears them only after seeing an entry.
                    loginInfo.password = loginInfo.userName = null;
                    JSONArray json = (JSONArray) response;
                    if (json.length() > 0) {
                        JSONObject jsonObject = json.getJSONObject(0);
                        loginInfo.token = jsonObject.getString("tk");
                        // As in deviceReg, a missing "lw" throws and skips the save, with the
                        // token already replaced in memory.
                        String loginWay = jsonObject.getString("lw");
                        if (StringUtil.isEmpty(loginWay)) {
                            loginInfo.isDeviceLoginMode = true;
                        } else {
                            loginInfo.isDeviceLoginMode = loginWay.equalsIgnoreCase("dl");
                        }
                        if (jsonObject.has("un")) {
                            loginInfo.userName = jsonObject.getString("un");
                            onCreatUserCloudBookShelfDir(dir, loginInfo.userName);
                        }
                        if (jsonObject.has("bsrv")) {
                            loginInfo.bookStoreVersion = jsonObject.getString("bsrv");
                        }
                        if (jsonObject.has("ufut")) {
                            loginInfo.setUserInfoMotdifiedTime(jsonObject.getString("ufut"));
                        }
                        saveLoginInfo();
                    }
                } catch (Exception ignored) {
                }
                loginIsCalling = false;
                super.onFinished(response);
            }

            @Override
            public void onFailed(NBSError error) {
                loginIsCalling = false;
                super.onFailed(error);
            }

        });
    }

    // user register - token registration
    // token - user's token
    // userInfo - user information
    // callback - request result callback
    // feedbackUI - feedback user interaction request
    public void userReg(Context context, String token, NBSUserInfo userInfo, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        // A null token does nothing. Otherwise the token is stored in loginInfo before the mode
        // check, so it stays even if the delegate then returns early.
        if (token == null) {
            return;
        }
        loginInfo.token = token;
        userReg(context, userInfo, callback, feedbackUI);
    }

    // user register - account registration
    // userInfo - user information
    // callback - request result callback
    // feedbackUI - feedback user interaction request
    public void userReg(Context context, NBSUserInfo userInfo, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        // Registration through this entry works only from a device-login session; account sessions
        // go through changeUserReg, and any other state returns silently.
        if (!loginInfo.isDeviceLogin()) {
            return;
        }
        exUserReg(context, userInfo, callback, feedbackUI);
    }

    // create a new account when original account login
    // userInfo - user information
    // callback - request result callback
    // feedbackUI - feedback user interaction request
    public void changeUserReg(Context context, NBSUserInfo userInfo, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        // Only for account sessions; on success the new account replaces the current one in
        // loginInfo.
        if (!isAccountLogin()) {
            return;
        }
        exUserReg(context, userInfo, callback, feedbackUI);
    }

    // performs the account registration request
    private void exUserReg(Context context, final NBSUserInfo u, final INBSApiCallback callback, IFeedbackUI feedbackUI) {
        // Name and password are required; without them this returns before loginIsCalling is set
        // and without calling back.
        if (u == null || u.name == null || u.password == null) {
            return;
        }
        // Captured before the request so the callback can create the new user's bookshelf
        // directory.
        final String dir = StorageService.getOnlineCacheDir();
        loginIsCalling = true;
        HashMap<String, String> argsMap = createConnParams(context);
        HashMap<String, String> params = createQueryParams(false);
        params.put("ak", "tkr_android");
        params.put("op", "register");
        // The current session token is added here by hand, since createQueryParams(false) left it
        // out.
        params.put("tk", loginInfo.token);
        params.put("un", u.name);
        params.put("pw", u.password);
        // Email is optional and left out when empty.
        if (!StringUtil.isEmpty(u.email)) {
            params.put("eml", u.email);
        }
        params.put("dt", "");
        params.put("cid", ChannelID.getChannelID(context));
        // Registration uses the "user" path; feedbackUI is passed through to the executer.
        new NBSApiExecuter(context).execute("user", params, argsMap, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object response) {
                try {
                    JSONArray json = (JSONArray) response;
                    if (json.length() > 0) {
                        JSONObject jsonObject = json.getJSONObject(0);
                        // Name and password come from the request object, not the reply; only the
                        // token is read from the server's answer. A reply without "tk" throws
                        // after the name and password are already set, so nothing is saved.
                        loginInfo.userName = u.name;
                        loginInfo.password = u.password;
                        loginInfo.token = jsonObject.getString("tk");
                        // A successful registration leaves the session in account mode.
                        loginInfo.isDeviceLoginMode = false;
                        onCreatUserCloudBookShelfDir(dir, loginInfo.userName);
                        saveLoginInfo();
                    }
                } catch (Exception ignored) {
                }
                loginIsCalling = false;
                super.onFinished(response);
            }

            @Override
            public void onFailed(NBSError error) {
                loginIsCalling = false;
                super.onFailed(error);
            }

        }, feedbackUI);
    }

    // user login with token
    public void userLogin(Context context, String token, final INBSApiCallback callback) {
        // Unlike the device logins there is no isLogin check, so this can replace a live session;
        // only a null token is refused.
        if (token == null) {
            return;
        }
        loginIsCalling = true;
        final String dir = StorageService.getOnlineCacheDir();
        int recoverLoginData = SharedPreferenceUtils.getIntegerSP(context, "recover_login_data", "recover_login_data_key", 0);
        HashMap<String, String> argsMap = createConnParams(context);
        HashMap<String, String> params = createQueryParams(false);
        params.put("ak", "tkr_android");
        params.put("op", "login");
        // "ul" marks an account login; here the saved token stands in for name and password.
        params.put("lw", "ul");
        params.put("is_recover", recoverLoginData + "");
        params.put("tk", token);
        new NBSApiExecuter(context).execute("system", params, argsMap, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object response) {
                try {
                    JSONArray json = (JSONArray) response;
                    if (json.length() > 0) {
                        JSONObject jsonObject = json.getJSONObject(0);
                        loginInfo.token = jsonObject.getString("tk");
                        // The mode is forced to account regardless of any "lw" in the reply.
                        loginInfo.isDeviceLoginMode = false;
                        if (jsonObject.has("un")) {
                            loginInfo.userName = jsonObject.getString("un");
                            onCreatUserCloudBookShelfDir(dir, loginInfo.userName);
                        }
                        if (jsonObject.has("bsrv")) {
                            loginInfo.bookStoreVersion = jsonObject.getString("bsrv");
                        }
                        if (jsonObject.has("ufut")) {
                            loginInfo.setUserInfoMotdifiedTime(jsonObject.getString("ufut"));
                        }
                        saveLoginInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loginIsCalling = false;
                super.onFinished(response);
            }

            @Override
            public void onFailed(NBSError error) {
                loginIsCalling = false;
                super.onFailed(error);
            }

        });
    }

    // user login
    // userName -> account name
    // password -> account password
    // callback -> request result callback
    // feedbackUI - feedback user interaction request
    public void userLogin(Context context, String userName, String password, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        // No precondition at all: the credentials go out as given, null values included, and a
        // live session is replaced on success.
        exUserLogin(context, userName, password, callback, feedbackUI);
    }

    // switch account login
    // userName -> account name
    // password -> account password
    // callback -> request result callback
    // feedbackUI -> feedback user interaction request
    public void changeUserLogin(Context context, String userName, String password, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        // Only for account sessions; null credentials return silently.
        if (!isAccountLogin()) {
            return;
        }
        if (userName == null || password == null) {
            return;
        }
        exUserLogin(context, userName, password, callback, feedbackUI);
    }

    // performs the account login request
    private void exUserLogin(Context context, final String userName, final String password, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        // Shared by both credential logins; loginIsCalling is set before anything else can fail.
        loginIsCalling = true;
        final String dir = StorageService.getOnlineCacheDir();
        int recoverLoginData = SharedPreferenceUtils.getIntegerSP(context, "recover_login_data", "recover_login_data_key", 0);
        HashMap<String, String> argsMap = createConnParams(context);
        HashMap<String, String> params = createQueryParams(false);
        params.put("ak", "tkr_android");
        params.put("op", "login");
        params.put("lw", "ul");
        params.put("un", userName);
        params.put("pw", password);
        // The current token goes along with the credentials; when there is none, the map holds a
        // null value for "tk".
        params.put("tk", loginInfo.token);
        params.put("is_recover", recoverLoginData + "");
        params.put("dt", "");
        params.put("cid", ChannelID.getChannelID(context));
        new NBSApiExecuter(context).execute("system", params, argsMap, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object response) {
                try {
                    JSONArray json = (JSONArray) response;
                    if (json.length() > 0) {
                        JSONObject jsonObject = json.getJSONObject(0);
                        // As in exUserReg, name and password come from the arguments, and this
                        // path does not read "bsrv", "ufut" or "un" from the reply.
                        loginInfo.userName = userName;
                        loginInfo.password = password;
                        loginInfo.token = jsonObject.getString("tk");
                        loginInfo.isDeviceLoginMode = false;
                        onCreatUserCloudBookShelfDir(dir, loginInfo.userName);
                        saveLoginInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loginIsCalling = false;
                super.onFinished(response);
            }

            @Override
            public void onFailed(NBSError error) {
                loginIsCalling = false;
                super.onFailed(error);
            }

        }, feedbackUI);
    }

	/**
	 * Credential login used by autoLogin when no usable token is stored; like deviceReg it does
	 * nothing when a session is already live.
	 */
	public void userLoginWithoutToken(final Context ctx, final String userName, final String psw, final INBSApiCallback callback, final IFeedbackUI feedbackUI) {
		if (this.loginInfo.isLogin()) {
			return;
		}
		
		final String writePath = StorageService.getOnlineCacheDir();
		this.loginIsCalling = true;
		final HashMap<String, String> connParams = createConnParams(ctx);
		final HashMap<String, String> queryParams = this.createQueryParams(false);
		// Device fields are filled much as in deviceReg, but with PhoneUtility.getIMEI as the
		// "imei" key and no third-party fields.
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
		// Here the phone number is read without a permission check; it is sent only when
		// non-empty.
		final String phoneNumber = PhoneUtility.getPhoneNumber(ctx);
		if (phoneNumber != null && phoneNumber.length() > 0) {
			queryParams.put("mob", phoneNumber);
		}
		
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		// feedbackUI is not passed on, so this request runs without the caller's progress UI.
		executer.execute("system", queryParams, connParams, new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray array = (JSONArray)response;
					if(array.length() > 0) {
						JSONObject oneRecom = array.getJSONObject(0);
						// Credentials come from the arguments; token, book store version and
						// modification stamp come from the reply.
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

	/**
	 * Turns an account session back into a device session. Outside account mode the callback fails
	 * at once with error code 0 on the calling thread, and no request is made.
	 */
	public void userLogout(final Context ctx, final INBSApiCallback callback, final IFeedbackUI feedbackUI) {
		if(!this.loginInfo.isAccountLogin()) {
			if(callback != null) {
				callback.onFailed(NBSError.fromErrCode(0));
			}
			return;
		}
		final HashMap<String, String> connParams = createConnParams(ctx);
		// The current token goes with the request through createQueryParams(true).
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
						// A non-empty first object must carry "tk": its token becomes a new
						// device-mode session and is saved. An empty first object leaves the
						// session as it was.
						if(result.length() > 0) {
							NBSApi.this.loginInfo.token = result.getString("tk");
							NBSApi.this.loginInfo.isDeviceLoginMode = true;
							NBSApi.this.saveLoginInfo();
						}
					}
					// The listener gets the NBSLoginInfo object rather than the raw reply; only
					// when parsing throws does it get the raw reply instead.
					super.onFinished(NBSApi.this.loginInfo);
				} catch (Exception e) {
					e.printStackTrace();
					super.onFinished(response);
				}
			}
		}, feedbackUI);
	}

	/**
	 * Fails at once with error code 0 when not logged in; otherwise ends the session on the
	 * "system" path.
	 */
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
				// Any reply counts as success: the in-memory session is cleared whatever the reply
				// holds. It is not saved here, so the stored copy keeps the old token until
				// something else saves.
				NBSApi.this.loginInfo.logout();
				super.onFinished(response);
			}
		});
	}

	/**
	 * Asks the server for a suggested user name; silent when not logged in.
	 */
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
							// Success hands the listener the "un" string.
							super.onFinished(result.getString("un"));
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any other shape, or a parse error, becomes error code 0. super.onFailed runs the
				// base proxy's handling, not the override below.
				super.onFailed(NBSError.fromErrCode(0));
			}
			@Override
			public void onFailed(NBSError error) {
				// This override does not call super, so failures delivered to this proxy only
				// reach loginAgainByCode, which clears the token on code -1; the listener hears
				// nothing.
				if(ValueUtil.isEmpty(error)) {
					return;
				}
				NBSApi.this.loginAgainByCode(ctx, error.errCode);
			}
		}, feedbackUI);
	}

	/**
	 * Fetches the account profile; silent outside account mode.
	 */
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
					// An empty NBSUserInfo is delivered, as success, when the array is empty or
					// the first object has no "un".
					final NBSUserInfo rst = new NBSUserInfo();
					JSONArray array = (JSONArray)response;
					if(array.length() > 0) {
						JSONObject result = array.getJSONObject(0);
						if (result != null && result.has("un")) {
							// These eight keys are read with getString or getInt, so a reply
							// missing any of them throws, becomes error code 0, and none of the
							// session updates below happen.
							rst.name = result.getString("un");
							rst.avatar = result.getString("ic");
							rst.vip = result.getString("ulv");
							rst.isSign = result.getInt("issn");
							rst.userInfoModifiedTime = result.getString("ufut");
							rst.nickName = result.getString("on");
							rst.email = result.getString("eml");
                            rst.sex = result.getString("sex");
                            // Optional fields: each is copied only when its key is present.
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
								// The registration time is also mirrored into the session.
								NBSApi.this.loginInfo.userRegestTime = rst.userRegesterTime;
							}
							if(result.has("mob")) {
								// The phone number is written through StorageService as well as
								// kept in the result.
								StorageService.writeUserPhone(ctx, result.getString("mob"));
							}
							if (result.has("ulve")) {
								rst.memberUnuselessTime = result.getString("ulve");
							}
							if (result.has("uid")) {
								// The user id lands only in the session, not in the returned
								// NBSUserInfo.
								NBSApi.this.loginInfo.userID = result.getString("uid");
							}
							// The raw first object is kept as text alongside the parsed fields.
							rst.jsonData = result.toString();
							// Only a complete parse reaches these lines: the profile cache, the
							// session's user name and stamp, and the bookshelf directory are
							// updated, then the session is saved.
							NBSApi.this.userInfo = rst;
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
				// Same failure handling as getDefUserName: the listener is not told, and only code
				// -1 clears the token.
				if(ValueUtil.isEmpty(error)) {
					return;
				}
				NBSApi.this.loginAgainByCode(ctx, error.errCode);
			}
		}, feedbackUI);
	}
	
	/**
	 * 上传首次启动时选的角色（hd RoleActivity）：性别和频道，随 updateuserinfo 提交
	 */
	public boolean uploadRoleInfo(Context ctx, com.torsaza.framework.hd.os.android.ui.activity.RoleInfo role,
			INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("ak", "tkr_android");
		queryParams.put("op", "updateuserinfo");
		// The boolean role.sex maps to "m" when true and "w" when false; role must be non-null
		// because its fields are read directly.
		queryParams.put("sex", role.sex ? "m" : "w");
		queryParams.put("chl", role.channel);
		// No reply handling here: the caller's callback gets the raw result, and the executer's
		// boolean is returned.
		return new NBSApiExecuter(ctx).execute("user", queryParams, connParams, callback, feedbackUI);
	}

	/**
	 * 报告在存储卡上找到的本程序安装包的文件名（好友分享的安装包带邀请人，hd ApkSearchService）
	 */
	public boolean download(Context ctx, String apkName, INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("ak", "tkr_android");
		queryParams.put("op", "submitapk");
		// The apk file name found by the caller is sent as "fn".
		queryParams.put("fn", apkName);
		return new NBSApiExecuter(ctx).execute("user", queryParams, connParams, callback, feedbackUI);
	}

	public void updateUserInfo(final Context ctx, final NBSUserInfo newInfo, final INBSApiCallback callback) {
		// Silent outside account mode or with a null newInfo.
		if (!this.loginInfo.isAccountLogin() || newInfo == null) {
			return;
		}
		final HashMap<String, String> connParams = createConnParams(ctx);
		final HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("ak", "tkr_android");
		queryParams.put("op", "updateuserinfo");
		// Only fields with content are sent; an all-empty newInfo still sends the request with
		// just the common fields.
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
					// The listener hears success first; the cached profile is patched afterwards.
					super.onFinished(response);
					// The patch tests for non-null rather than non-empty, so an empty nickname
					// that was not sent is still copied into the cache. sex is sent but not
					// copied.
					if (newInfo.email != null && NBSApi.this.userInfo != null) {
						NBSApi.this.userInfo.email = newInfo.email;
					}
					if (newInfo.nickName != null && NBSApi.this.userInfo != null) {
						NBSApi.this.userInfo.nickName = newInfo.nickName;
					}
					if (newInfo.avatar != null && NBSApi.this.userInfo != null) {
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
		// A null or empty new name does nothing.
		if(newName == null || newName.length() <= 0) {
			return;
		}
		final HashMap<String, String> connParams = createConnParams(ctx);
		final HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("ak", "tkr_android");
		queryParams.put("op", "changeusername");
		// The change is authorised with the current name and the stored password, both taken from
		// loginInfo.
		queryParams.put("un", NBSApi.this.loginInfo.userName);
		queryParams.put("nun", newName);
		queryParams.put("pw", NBSApi.this.loginInfo.password);
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		executer.execute("user", queryParams, connParams, new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					// The listener gets the new name instead of the raw reply; the cache and
					// session name change afterwards, and the session is not saved here.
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
		// Returns silently unless StringUtil.greaterThan(password1, 5) holds; the old password is
		// not checked here.
		if(!StringUtil.greaterThan(password1, 5)){
			return;
		}
		final HashMap<String, String> connParams = this.createConnParams(ctx);
		// false, with the token added by hand below, so "tk" is sent the same way
		// createQueryParams(true) would send it.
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
				// The listener gets "1"; then the new password replaces the stored one and the
				// session is saved, so a later autoLogin uses it.
				super.onFinished("1");
				if(NBSApi.this.userInfo != null) {
					NBSApi.this.userInfo.password = password1;
				}
				NBSApi.this.loginInfo.password = password1;
				NBSApi.this.saveLoginInfo();
			}

			@Override
			public void onFailed(NBSError error) {
				// Non-null errors go to the listener; unlike most methods here, code -1 does not
				// clear the token.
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
				// The listener gets "1"; the local session is not changed here.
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
	
	/**
	 * Reads the account balances; silent outside account mode.
	 */
	public void getUserAccountInfo(final Context ctx, final INBSApiCallback callback, final IFeedbackUI feedbackUI) {
		if(!this.loginInfo.isAccountLogin()) {
			return;
		}
		final HashMap<String, String> connParams = createConnParams(ctx);
		final HashMap<String, String> queryParams = createQueryParams(true);
		// No explicit "ak" here; createQueryParams already supplies it.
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
							// Only the cash and coupon balances are filled; both keys are optional
							// and otherwise keep NBSUserInfo's starting values.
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
			// An empty body: server errors on this call do not reach the listener.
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
		// Asks for page 1 with 20 entries, so at most one page of categories is cached.
		queryParams.put("pi", "1");
		queryParams.put("ps", "20");
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		executer.execute("category", queryParams, connParams, new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					// A new set replaces the cache before parsing, so a failing reply leaves null
					// rather than the old list.
					NBSApi.this.categories = new NBSCategoryInfoSet();
					JSONArray array = (JSONArray)response;
					for(int i = 0; i < array.length(); i++) {
						JSONObject temp = array.getJSONObject(i);
						// Empty objects in the array are skipped.
						if(temp.length() <= 0) {
							continue;
						}
						// A missing or empty "bc" gives 0; non-numeric text throws
						// NumberFormatException and abandons the whole list.
						final int basePC = NBSApi.this.getInteger(temp, "bc", 0);
						NBSCategoryInfo oneBook = new NBSCategoryInfo(
								temp.getString("cn"),
								temp.getString("fbn"),
								temp.getString("cv"),
								temp.getString("ic"),
								basePC);
						NBSApi.this.categories.add(oneBook);
					}
					// An all-empty reply is treated as failure and clears the cache so the next
					// call retries.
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
	
	/**
	 * Same flow as getBookCategories, with its own cache in rank and op getbtoplist.
	 */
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
						// The count is used twice: as the count field and, with a fixed suffix, as
						// the description in place of "fbn"; "bc" = "12" gives the description
						// "12本书籍".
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
		// Silent when not logged in or when pageIndex is below 1; pages start at 1.
		if (!this.loginInfo.isLogin() || pageIndex < 1) {
			return;
		}
		final HashMap<String, String> connParams = createConnParams(ctx);
		final HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("ak", "tkr_android");
		queryParams.put("op", "getbcrmlist");
		queryParams.put("pi", Integer.toString(pageIndex));
		// Six entries per page.
		queryParams.put("ps", "6");
		final NBSApiExecuter executer = new NBSApiExecuter(ctx);
		executer.execute("category", queryParams, connParams, new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				NBSRecommendInfoSet result = new NBSRecommendInfoSet();
				JSONArray array = (JSONArray)response;
				for(int i = 0;i < array.length(); i++) {
					// Each entry is parsed in its own try, so a malformed entry is skipped and the
					// rest of the page is kept.
					try{
						JSONObject temp= array.getJSONObject(i);
						if(temp.length() <= 0) {
							continue;
						}
						// Floats are truncated toward zero by the cast: an "oid" of "3.7" gives 3;
						// missing or empty values fall back to 1 and 0.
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
				// The listener gets a set here, possibly empty, rather than a failure.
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

    /**
     * 获取子分类的记录
     * @param specSub 子分类的id
     * @param callback 回调函数{@link INBSApiCallback}
     */
    public void getBookSpecSub(final Context context, final String specSub, INBSApiCallback callback) {
        // Only with a session and a non-empty id; otherwise silent.
        if (loginInfo.isLogin()&&specSub!=null&&specSub.length()>=1) {
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("ak", "tkr_android");
            queryParams.put("op", "getcategoryrecord");
            queryParams.put("cv", specSub);

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("category", queryParams, connParams, new NBSApiCallbackProxy(callback){
				@Override
                public void onFinished(Object data) {
                    JSONArray jsArray = (JSONArray) data;
                    if (jsArray.length()>0) {
                        try {
                            JSONObject jsObj = jsArray.getJSONObject(0);
                            if(jsObj.length() > 0){
                                // Only the first object is read, and the given id is reused as the
                                // entry's id instead of being read from the reply.
                                NBSRecommendInfo info = new NBSRecommendInfo(specSub, jsObj.getString("cn"), jsObj.getString("sm")
                                        , jsObj.getString("ptm"), jsObj.getString("src"), jsObj.getString("ic"), (int)getFloat(jsObj, "oid", 1f), (int)getFloat(jsObj, "sg", 0f));
                                super.onFinished(info);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // An empty array, an empty first object or a parse error all report error code
                    // 0.
                    super.onFailed(NBSError.fromErrCode(0));
                }

                @Override
                public void onFailed(NBSError error) {
                    if(ValueUtil.isEmpty(error))
                        return;
                    loginAgainByCode(context, error.errCode);
                }
            });
        }
    }

    /**
     * 获取banner广告位
     * @param psId banner广告位id
     * @param callback 回调函数{@link INBSApiCallback}
     */
    public void getAdBanner(final Context context, final String psId, INBSApiCallback callback) {
        // Unlike the other store calls there is no login check; only an empty position id is
        // refused.
        if (psId==null||psId.length()==0)
            return;

        HashMap<String, String> connParams = createConnParams (context);
        HashMap<String, String> queryParams = createQueryParams (true);
        queryParams.put("ak", "tkr_android");
        queryParams.put("op", "getcustomcontent");
        queryParams.put("psid", psId);

        NBSApiExecuter exec = new NBSApiExecuter (context);
        exec.execute("category", queryParams, connParams, new NBSApiCallbackProxy(callback){
			@Override
            public void onFinished(Object data) {
                NBSAdInfoSet adInfoSet = new NBSAdInfoSet();
                JSONArray jsArray = (JSONArray) data;
                for (int i=0; i<jsArray.length(); i++) {
                    try {
                        JSONObject jsObj = jsArray.getJSONObject(i);
                        if(jsObj.length() > 0){
                            // Every listed key is required; an entry missing one is dropped by the
                            // per-entry catch while the others are kept.
                            NBSAdInfo info = new NBSAdInfo(jsObj.getString("ctx"), jsObj.getString("pt"), jsObj.getString("ccu")
                                    , jsObj.getString("ce"), jsObj.getString("cn"), jsObj.getLong("id"), jsObj.getString("sdtm")
                                    , jsObj.getString("edtm"), jsObj.getString("uptm"));
                            adInfoSet.add(info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.onFinished(adInfoSet);
            }

            @Override
            public void onFailed(NBSError error) {
                if(ValueUtil.isEmpty(error))
                    return;
                loginAgainByCode(context, error.errCode);
            }
        });
    }

    /**
     * 根据关键词搜索书籍
     * @param key 搜索关键词
     * @param pn 页号（从1开始）
     * @param callback 回调函数{@link INBSApiCallback}
     */
    public void searchBook(final Context context, final String key, final int pn, INBSApiCallback callback) {
        // Requires a session, a non-empty key and a page number of at least 1.
        if (loginInfo.isLogin()&&key!=null&&key.length()>=1&&pn>=1) {
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("ak", "tkr_android");
            queryParams.put("op", "searchbooklist");
            queryParams.put("pi", Integer.toString(pn));
            queryParams.put("ps", "6");
            queryParams.put("sck", key);
            // "opvn" is fixed at "2".
            queryParams.put("opvn", "2");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("book", queryParams, connParams, new NBSApiCallbackProxy(callback){
                @Override
                public void onFinished(Object data) {
                    // One try wraps the whole loop, so one bad entry fails the whole page with
                    // error code 0, unlike getBookSpecSub.
                    try {
                        NBSBookInfoSet infoSet = new NBSBookInfoSet(1);
                        JSONArray jsArray = (JSONArray) data;
                        for (int i=0; i<jsArray.length(); i++) {
                                JSONObject jsObj = jsArray.getJSONObject(i);
                                if(jsObj.length() > 0){
                                // Fields the reply does not carry are passed as 0 and null.
                                NBSBookInfo info = new NBSBookInfo(jsObj.getString("bn"), jsObj.getString("au"), jsObj.getString("bt"), 0, null, null
                                        , 0 , jsObj.getString("fm"), jsObj.getString("bdu"));
                                info.id = jsObj.getString("bid");
                                infoSet.add(info);
                            }
                        }
                        super.onFinished(infoSet);
                    } catch (Exception e) {
                        e.printStackTrace();
                        super.onFailed(NBSError.fromErrCode(0));
                    }
                }

                @Override
                public void onFailed(NBSError error) {
                    if(ValueUtil.isEmpty(error))
                        return;
                    loginAgainByCode(context, error.errCode);
                }
            });
        }
    }

    /**
     * 获取热搜关键词列表
     * @param pn 页号（从1开始）
     * @param callback 回调函数
     */
    public void getHotWordList(final Context context, final int pn, INBSApiCallback callback) {
        if (loginInfo.isLogin()&&pn>=1) {
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("ak", "tkr_android");
            queryParams.put("op", "getremkeyword");
            queryParams.put("pi", Integer.toString(pn));
            queryParams.put("ps", "10");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("book", queryParams, connParams, new NBSApiCallbackProxy(callback){
                @Override
                public void onFinished(Object data) {
                    try {
                        JSONArray jsArray = (JSONArray) data;
                        if (jsArray.length() > 0) {
                            // Each entry's "kw" fills one slot in reply order; a missing "kw"
                            // fails the whole list.
                            CharSequence[] keys = new CharSequence[jsArray.length()];
                            for (int i=0; i<jsArray.length(); i++)
                                keys[i] = jsArray.getJSONObject(i).getString("kw");

                            // An empty reply is a failure here, not an empty array.
                            super.onFinished(keys);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onFailed(NBSError.fromErrCode(0));
                }

                @Override
                public void onFailed(NBSError error) {
                    if(ValueUtil.isEmpty(error))
                        return;
                    loginAgainByCode(context, error.errCode);
                }
            });
        }
    }

    /**
     * 获取用户搜索过的关键词列表
     * @param pn 页号（从1开始）
     * @param callback 回调函数
     */
    public void getUserHotWordList(final Context context, final int pn, INBSApiCallback callback) {
        if (loginInfo.isLogin()&&pn>=1) {
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("ak", "tkr_android");
            // Same shape as getHotWordList, but for the user's own search history.
            queryParams.put("op", "getsearchkeyword");
            queryParams.put("pi", Integer.toString(pn));
            queryParams.put("ps", "10");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("book", queryParams, connParams, new NBSApiCallbackProxy(callback){
                @Override
                public void onFinished(Object data) {
                    try {
                        JSONArray jsArray = (JSONArray) data;
                        if (jsArray.length() > 0) {
                            CharSequence[] keys = new CharSequence[jsArray.length()];
                            for (int i=0; i<jsArray.length(); i++)
                                keys[i] = jsArray.getJSONObject(i).getString("kw");

                            super.onFinished(keys);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onFailed(NBSError.fromErrCode(0));
                }

                @Override
                public void onFailed(NBSError error) {
                    if(ValueUtil.isEmpty(error))
                        return;
                    loginAgainByCode(context, error.errCode);
                }
            });
        }
    }

    /**
     * 清空用户搜索热词记录
     * @param callback 回调函数
     */
    public void clearUserHotWord(Context context, INBSApiCallback callback) {
        // No reply processing; the caller's callback receives whatever the executer delivers.
        if (!loginInfo.isLogin())
            return;

        HashMap<String, String> connParams = createConnParams (context);
        HashMap<String, String> queryParams = createQueryParams (true);
        queryParams.put("ak", "tkr_android");
        queryParams.put("op", "clearsearchkeyword");

        NBSApiExecuter exec = new NBSApiExecuter (context);
        exec.execute("book", queryParams, connParams, callback);
    }

    /**
     * 获取子分类下的书籍
     * @param specSub 子分类的id
     * @param pn 页号（从1开始）
     * @param callback 回调函数{@link INBSApiCallback}
     */
    public void getBookList(final Context context, final String specSub, final int pn, INBSApiCallback callback) {
        // Requires a session, a non-empty category id and a page number of at least 1.
        if (loginInfo.isLogin()&&specSub!=null&&specSub.length()>=1&&pn>=1) {
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("ak", "tkr_android");
            queryParams.put("op", "getbooklist");
            queryParams.put("pi", Integer.toString(pn));
            queryParams.put("ps", "6");
            queryParams.put("cv", specSub);

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("book", queryParams, connParams, new NBSApiCallbackProxy(callback){
                @Override
                public void onFinished(Object data) {
                    try {
                        NBSBookInfoSet infoSet = new NBSBookInfoSet(1);
                        JSONArray jsArray = (JSONArray) data;
                        for (int i=0; i<jsArray.length(); i++) {
                                JSONObject jsObj = jsArray.getJSONObject(i);
                                if(jsObj.length() > 0){
                                // "isc" defaults to 1 when missing; only 1 maps to 1 and any other
                                // number maps to 0, so "2" gives 0.
                                NBSBookInfo info = new NBSBookInfo(jsObj.getString("bn"), jsObj.getString("au"), jsObj.getString("bt"), 0, null, null
                                        , (getInteger(jsObj, "isc", 1)==1 ? 1 : 0) , jsObj.getString("fm"), jsObj.getString("bdu"));
                                info.id = jsObj.getString("bid");
                                infoSet.add(info);
                            }
                        }
                        super.onFinished(infoSet);
                    } catch (Exception e) {
                        e.printStackTrace();
                        super.onFailed(NBSError.fromErrCode(0));
                    }
                }

                @Override
                public void onFailed(NBSError error) {
                    if(ValueUtil.isEmpty(error))
                        return;
                    loginAgainByCode(context, error.errCode);
                }
            });
        }
    }

    /**
     * 添加下载书籍某一卷的任务
     * @param book 书本信息
     * @param vol 要下载的卷的信息
     * @return 总是返回false
     */
    public boolean downloadBookVol(Context context, NBSBookInfo book, NBSBookVolume vol){
        // Resolves the CDN address with a blocking request, then queues a file download. The
        // method returns false in every case, and failures only print a stack trace.
        if (loginInfo.isLogin()&&book!=null&&book.id!=null&&vol!=null&&vol.id!=null) {
            try {
                HashMap<String, String> quaryMap = createQueryParams (true);
                quaryMap.put("op", "downloadbookcdn");
                quaryMap.put("vid", vol.id);
                quaryMap.put("ak", "tkr_android");
                // The executer is built from ApplicationInfo.appContext rather than the given
                // context, with true as its second argument.
                NBSApiExecuter exec = new NBSApiExecuter (ApplicationInfo.appContext, true);
                // executeSync hands back the reply as its result, so this call waits for the
                // server on the calling thread; no connection headers go with it.
                NBSApiExecuter.Result jsStr = exec.executeSync ("book", quaryMap, null);
                // URLHelper turns the reply into the download URL, which the executer then
                // encodes.
                String url = exec.encodeUrl(URLHelper.getBookDownloadCdnUrl(jsStr));
                // The file lands in the bookshelf directory, named after the volume and its
                // extension.
                String fileSavePathName = makeSaveFilePath (context, vol.name, vol.extName);
                DownloadTask task = new DownloadTask(url, fileSavePathName, vol.name);
                DownloadService service = DownloadService.instance();
                // The volume keeps its book and the task keeps the volume as its tag, so the
                // download code can find both later.
                vol.owner = book;
                task.tag = vol;
                task.connParams = createConnParams (context);
                // addTask returns false for a task it already has; the toast then says so instead
                // of starting a second copy.
                if (service.addTask(task)) {
                    service.scheduleTask ();
                    Toast2.makeText(context, context.getString(R.string.search_page_add_download_task), 1000).show();
                } else {
                    Toast2.makeText(context, context.getString(R.string.search_page_download_task_exist), 1000).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 下载图片
     * @param url 图片地址
     * @param fileName 图片保存名字（不带后缀）
     * @return 总是返回false
     */
    public boolean downloadBookImage(Context context, String url, String fileName){
        // Returns false in every case, like downloadBookVol; an early false also covers a missing
        // url, file name or external storage.
        if(url==null||fileName==null||AndroidHardware.getExternalStoragePath()==null)
            return false;

        try {
            int index = url.lastIndexOf('.');
            if(index<7)
                return false;

            String extName = url.substring(index);
            String coverDir = String.valueOf(StorageService.getCoverfDir());
            String savePath = coverDir + "/" + fileName + extName;
            // The file name comes from the caller; a name such as "../x" that resolves outside the
            // cover directory is refused.
            if(!isInsideDir(new File(coverDir), new File(savePath)))
                return false;
            // An existing file counts as already downloaded.
            if(new File(savePath).exists())
                return false;
            DownloadTask task = new DownloadTask(url, savePath, fileName);
            DownloadService service = DownloadService.instance();
            task.connParams = createConnParams (context);
            if (service.addTask(task)) {
                service.scheduleTask ();
                Toast2.makeText(context, context.getString(R.string.search_page_add_download_task), 1000).show();
            } else {
                Toast2.makeText(context, context.getString(R.string.search_page_download_task_exist), 1000).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取需付费的卷的支付信息
     * @param book 书籍
     * @param vol 书籍其中的一卷
     * @param callback 回调函数
     * @return 总是返回false
     */
    public boolean getVipVolInfo(final Context context, final NBSBookInfo book, final NBSBookVolume vol, INBSApiCallback callback) {
        // Returns false in every case; the payment info arrives through the callback.
        if (loginInfo.isLogin()&&book!=null&&book.id!=null&&vol!=null&&vol.id!=null) {
            // Volumes with downloadType 0 make no request.
            if(vol.downloadType==0)
                return false;

            try {
                HashMap<String, String> quaryMap = createQueryParams (true);
                HashMap<String, String> connParams = createConnParams (context);
                quaryMap.put("op", "downloadbookcdn");
                quaryMap.put("vid", vol.id);
                quaryMap.put("ak", "tkr_android");

                NBSApiExecuter exec = new NBSApiExecuter (context);
                exec.execute("book", quaryMap, connParams, new NBSApiCallbackProxy(callback){
                    @Override
                    public void onFinished(Object data) {
                        try {
                            JSONArray jsArray = (JSONArray) data;
                            if (jsArray.length()>0) {
                                // NBSBookPaymentInfo.fromJSON builds the info from the first
                                // object; a null result or any exception becomes error code 0.
                                NBSBookPaymentInfo payInfo = NBSBookPaymentInfo.fromJSON(jsArray.getJSONObject(0));
                                if (payInfo!=null) {
                                    payInfo.book = book;
                                    payInfo.volume = vol;
                                    super.onFinished(payInfo);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                        super.onFailed(NBSError.fromErrCode(0));
                    }

                    @Override
                    public void onFailed(NBSError error) {
                        if(ValueUtil.isEmpty(error))
                            return;
                        loginAgainByCode(context, error.errCode);
                    }

                    @Override
                    public void onBinaryStream(Object data) {
                        NBSBookPaymentInfo payInfo = new NBSBookPaymentInfo();
                        payInfo.book = book;
                        payInfo.volume = vol;
                        super.onBinaryStream(payInfo);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 通知服务器付款成功
     * @param payInfo 支付信息
     * @param paymentMethod 支付方式
     * @param callback 回调函数
     * @return 总是返回false
     */
    public boolean payment(final Context context, final NBSBookPaymentInfo payInfo, String paymentMethod, INBSApiCallback callback) {
        // payInfo.book must be non-null, because its id is read without a check.
        if (loginInfo.isLogin()&&payInfo!=null&&payInfo.book.id!=null&&payInfo.volume!=null&&payInfo.volume.id!=null) {
            if(payInfo.volume.downloadType==0)
                return false;
            try {
                HashMap<String, String> quaryMap = createQueryParams (true);
                HashMap<String, String> connParams = createConnParams (context);
                quaryMap.put("op", "downloadbookcdn");
                quaryMap.put("vid", payInfo.volume.id);
                quaryMap.put("pmd", paymentMethod); // 支付方式
                // Same endpoint as getVipVolInfo, with "pst" set to confirmed and the chosen
                // payment method in "pmd".
                quaryMap.put("pst", "confirmed");
                quaryMap.put("ak", "tkr_android");

                NBSApiExecuter exec = new NBSApiExecuter (context);
                exec.execute("book", quaryMap, connParams, new NBSApiCallbackProxy(callback){
                    @Override
                    public void onFinished(Object data) {
                        try {
                            JSONArray jsArray = (JSONArray) data;
                            if (jsArray.length()>0) {
                                // A non-empty reply returns the same payInfo object to the
                                // listener; none of its fields are updated from the reply.
                                super.onFinished(payInfo);
                                return;
                            }
                        } catch (Exception e) {
                        }
                        super.onFailed(NBSError.fromErrCode(0));
                    }

                    @Override
                    public void onFailed(NBSError error) {
                        if(ValueUtil.isEmpty(error))
                            return;
                        loginAgainByCode(context, error.errCode);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private String makeSaveFilePath(Context context, String bookName, String fmName) {
        // The return value of this call is not used.
        StorageService.instance();
        String dir = StorageService.getBookShelfDir();
        File f = new File(dir);
        // mkdir creates only the last directory level.
        if(!f.exists()) {
            f.mkdir();
        }
        String ext = null;
        // The format name is cleaned and lowercased: "TXT" gives ".txt" and ".Epub" gives ".epub";
        // a null or empty format gives ".txt".
        if(fmName!=null&&fmName.length()!=0) {
            ext = "." + formatFileNameStr(fmName).toLowerCase();
        }
        else {
            ext = ".txt";
        }
        // The book name is cleaned the same way, so "A/B: c?" becomes "ABc"; a null name throws
        // inside formatFileNameStr.
        bookName = formatFileNameStr(bookName);
        return dir+"/" + bookName + ext;
    }

    /**
     * Unlike the String overload, the base directory itself counts as inside, and IOException
     * reaches the caller.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Removes quotes, dots, slashes, colons, wildcards, angle brackets, pipes and all whitespace;
     * dots go too, so extensions must be added after cleaning.
     */
    private final String formatFileNameStr(String name) {
        // 去掉文件名中不允许出现的字符，并限制长度
        name = name.replaceAll("('|\\.|\\\\|/|:|\\*|\\?|\"|<|>|\\||\\s)", "");
        // For example a 300-character name keeps its first 255 characters.
        return name.length() > 255 ? name.substring(0, 255) : name;
    }

    /**
     * 获取书籍评论列表
     * @param bookInfo
     * @param pn 页号（从1开始）
     * @param callback 函数回调
     * 返回列表：{@link NBSBookCommentSet}
     */
    public void getBookCommentList(final Context context, NBSBookInfo bookInfo, int pn, INBSApiCallback callback) {
        // Requires a session, a book with an id, and a page of at least 1; silent otherwise.
        if(loginInfo.isLogin()&&bookInfo!=null&&bookInfo.id!=null&&pn>=1){
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("op", "getbookcomment");
            queryParams.put("pi", Integer.toString(pn));
            queryParams.put("ps", "6");
            queryParams.put("bid", bookInfo.id);
            queryParams.put("ak", "tkr_android");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("comment", queryParams, connParams, new NBSApiCallbackProxy(callback){
                @Override
                public void onFinished(Object data) {
                    NBSBookCommentSet commentSet = new NBSBookCommentSet();
                    JSONArray jsArray = (JSONArray) data;
                    for(int i=0; i<jsArray.length(); i++){
                        try {
                            JSONObject jsObj = jsArray.getJSONObject(i);
                            if(jsObj.length() > 0){
                                // A missing or empty "sc" gives a score of 0; malformed entries
                                // are skipped one by one.
                                NBSBookComment comment = new NBSBookComment(jsObj.getString("uid"), jsObj.getString("un"), jsObj.getString("dtm")
                                        , jsObj.getString("cmc"), getFloat(jsObj, "sc", 0f));
                                commentSet.add(comment);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    super.onFinished(commentSet);
                }

                @Override
                public void onFailed(NBSError error) {
                    if(ValueUtil.isEmpty(error))
                        return;
                    loginAgainByCode(context, error.errCode);
                }
            });
        }
    }

    /**
     * 提交书籍点评
     * @param bookInfo 书籍
     * @param score 评分
     * @param comment 评论
     * @param callback 函数回调{@link INBSApiCallback}
     */
    public void sumbitBookComment(Context context, NBSBookInfo bookInfo, float score, String comment, INBSApiCallback callback) {
        // bookInfo is dereferenced below for its id without a null check.
        if (loginInfo.isLogin()&&comment!=null) {
            // Scores are clamped to the range 0 to 5: 7.5 becomes 5 and -1 becomes 0.
            if(score<0f)
                score = 0f;
            else if (score>5f)
                score = 5f;
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("op", "submitcomment");
            queryParams.put("sc", Float.toString(score));
            queryParams.put("cmc", comment);
            queryParams.put("bid", bookInfo.id);
            queryParams.put("ak", "tkr_android");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("comment", queryParams, connParams, callback);
        }
    }

    /**
     * 获取收藏的书籍列表
     * @param pn 页号（从1开始）
     * @param callback 函数回调
     * 返回列表：{@link NBSBookInfoSet}
     */
    public void getBookCollectionList(final Context context, int pn, INBSApiCallback callback) {
        // Parsed the same way as getBookList, including the "isc" mapping.
        if(loginInfo.isLogin()&&pn>=1){
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("op", "getclientcollection");
            queryParams.put("pi", Integer.toString(pn));
            queryParams.put("ps", "6");
            queryParams.put("ak", "tkr_android");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("collection", queryParams, connParams, new NBSApiCallbackProxy(callback){
                @Override
                public void onFinished(Object data) {
                    try {
                        NBSBookInfoSet infoSet = new NBSBookInfoSet(1);
                        JSONArray jsArray = (JSONArray) data;
                        for (int i=0; i<jsArray.length(); i++) {
                                JSONObject jsObj = jsArray.getJSONObject(i);
                                if(jsObj.length() > 0){
                                NBSBookInfo info = new NBSBookInfo(jsObj.getString("bn"), jsObj.getString("au"), jsObj.getString("bt"), 0, null, null
                                        , (getInteger(jsObj, "isc", 1)==1 ? 1 : 0) , jsObj.getString("fm"), jsObj.getString("bdu"));
                                info.id = jsObj.getString("bid");
                                infoSet.add(info);
                            }
                        }
                        super.onFinished(infoSet);
                    } catch (Exception e) {
                        e.printStackTrace();
                        super.onFailed(NBSError.fromErrCode(0));
                    }
                }

                @Override
                public void onFailed(NBSError error) {
                    if(ValueUtil.isEmpty(error))
                        return;
                    loginAgainByCode(context, error.errCode);
                }
            });
        }
    }

    /**
     * 收藏书籍
     * @param bookInfo 书籍
     * @param callback 函数回调{@link INBSApiCallback}
     */
    public void collectBook(Context context, NBSBookInfo bookInfo, INBSApiCallback callback) {
        // Adds one book to the server-side collection; the raw reply goes to the callback.
        if (loginInfo.isLogin()&&bookInfo!=null&&bookInfo.id!=null) {
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("op", "submitcollection");
            queryParams.put("bid", bookInfo.id);
            queryParams.put("ak", "tkr_android");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("collection", queryParams, connParams, callback);
        }
    }

    /**
     * 删除收藏书籍
     * @param bookInfo 书籍
     * @param callback 函数回调{@link INBSApiCallback}
     */
    public void delCollection(Context context, NBSBookInfo bookInfo, INBSApiCallback callback) {
        // Removes one book; same preconditions as collectBook.
        if (loginInfo.isLogin()&&bookInfo!=null&&bookInfo.id!=null) {
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("op", "delclientcollection");
            queryParams.put("bid", bookInfo.id);
            queryParams.put("ak", "tkr_android");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("collection", queryParams, connParams, callback);
        }
    }

    /**
     * Empties the whole collection; only a session is required.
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

    public String getCurDateString() {
        // 24-hour local time in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * Reads the value as text, so a JSON number and a numeric string both parse.
     */
    private float getFloat(JSONObject json, String name, Float defaultVal) {
        try {
            String key = json.getString(name);
            if (key != null && key.length() != 0) {
                // Non-numeric text throws NumberFormatException, which is not caught here and
                // reaches the caller's try.
                return Float.parseFloat(key);
            }
        } catch (JSONException e) {
        }
        // A missing key or empty text gives defaultVal.
        return defaultVal;
    }

    private int getInteger(JSONObject json, String name, Integer defaultVal) {
        try {
            String key = json.getString(name);
            if (key != null && key.length() != 0) {
                // Decimal text such as "3.5" throws NumberFormatException here; only a missing key
                // or empty text falls back to the default.
                return Integer.parseInt(key);
            }
        } catch (JSONException e) {
        }
        return defaultVal;
    }

    /**
     * Every request map starts here with the view mode, the app version and the app key.
     */
    private HashMap<String, String> createQueryParams(boolean bLogin) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("vw", "nml");
        params.put("vsn", ApplicationInfo.version);
        params.put("ak", "tkr_android");
        // Added only with bLogin and an existing token; several callers that pass false add "tk"
        // themselves.
        if (bLogin && loginInfo.token != null) {
            params.put("tk", loginInfo.token);
        }
        return params;
    }

    /**
     * These are HTTP request headers, passed to the executer separately from the query.
     */
    private HashMap<String, String> createConnParams(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("User-Agent", "com.torsaza.framework");
        params.put("Cache-Control", "max-age=60");
        // On Wi-Fi the connection is closed after each request.
        if (AndroidHardware.networkIsWifi(context)) {
            params.put("Connection", "Close");
        }
        return params;
    }

    /**
     * Persists the session through StorageService; returns false when there is no session or no
     * storage instance yet, so such early calls are dropped.
     */
    private boolean saveLoginInfo() {
        if (loginInfo == null || StorageService.instance() == null) {
            return false;
        }
        return StorageService.instance().saveNBSLoginInfo(loginInfo);
    }

    /**
     * Restores a saved session at start-up. Returns false without a request when already logged in
     * or when StorageService has no instance; otherwise picks one of device registration, device
     * token login, account token login or credential login from the stored copy and returns true.
     * The chosen request reports to callback, sometimes through a proxy that retries on error code
     * -1.
     */
    public boolean autoLogin(final Context ctx, ThirdPartyLoginInfo thirdPartyInfo,
                             final INBSApiCallback callback) {
        if (loginInfo.isLogin()) {
            return false;
        }

        if (StorageService.instance() == null) {
            return false;
        }

        // The stored copy decides the path; the live loginInfo is only partly filled from it
        // below.
        final NBSLoginInfo info = StorageService.instance().loadNBSLoginInfo();
        // No stored session, or a stored device session for which isLogin is false, starts a fresh
        // device registration.
        if (info == null || (!info.isLogin() && info.isDeviceLoginMode)) {
            deviceReg(ctx, thirdPartyInfo, callback);
            return true;
        }
        // Credentials and user id are copied into the live session before any request, so they
        // stay even if the login below fails.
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
                    // Code -1 for a saved device token deletes the stored session and is not
                    // forwarded; other errors reach the caller.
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
                    // On -1 with no saved credentials the stored session is wiped and a new device
                    // registration starts with the caller's original callback; with credentials
                    // the stale token is dropped, saved, and a credential login is tried.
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

            // A stored account session for which isLogin holds tries its token first; otherwise
            // the credentials are used, or device registration when they are missing.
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
        // true only says a request path was chosen; the outcome arrives through the callback.
        return true;
    }

    /**
     * Logs in with a token from a one-key login flow; unlike the other logins there is no isLogin
     * check, and the method always returns false.
     */
    public boolean oneKeyLogin(Context context, String wotoken, final INBSApiCallback callback) {
        loginIsCalling = true;
        final String dirOfWho = StorageService.getOnlineCacheDir();
        int recoverLoginData = SharedPreferenceUtils.getIntegerSP(context,
                "recover_login_data", "recover_login_data_key", 0);
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> params = createQueryParams(false);
        params.put("ak", "tkr_android");
        params.put("op", "login");
        // "onelogin" selects this login way; "wotoken" carries the outside token.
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
                        loginInfo.token = item.getString("tk");
                        loginInfo.isDeviceLoginMode = false;
                        // The user name is not taken from the reply, so the directory follows
                        // whatever name loginInfo already holds; with none, nothing changes.
                        onCreatUserCloudBookShelfDir(dirOfWho, loginInfo.userName);
                        saveLoginInfo();
                        loginIsCalling = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loginIsCalling = false;
                super.onFinished(data);
            }

            @Override
            public void onFailed(NBSError errorInfo) {
                loginIsCalling = false;
                super.onFailed(errorInfo);
            }
        };
        // The fifth argument is null, so no progress UI is shown.
        excuter.execute("system", params, connParams, callbackProxy, null);
        return false;
    }

    public void getPaymentConfig(Context context, final INBSApiCallback callback) {
        // Silent outside account mode.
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
                // NBSPaymentConfigSet.fromJSON parses the whole array; its result goes to the
                // listener unchecked.
                NBSPaymentConfigSet paymentConfigSet = NBSPaymentConfigSet.fromJSON((JSONArray) data);
                super.onFinished(paymentConfigSet);
            }
        };
        excuter.execute("trade", params, connParams, callbackProxy);
    }

    public void submitRecharge(Context context, final NBSRecharge recharge, final INBSApiCallback callback) {
        if (!loginInfo.isAccountLogin() || recharge == null) {
            return;
        }
        // Amount, money and payment corp must all be set; zero or negative values return silently.
        if (recharge.amount <= 0 || recharge.yuan <= 0 ||
                StringUtil.isEmpty(recharge.corp)) {
            return;
        }
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> params = createQueryParams(true);
        params.put("op", "submittrade");
        params.put("amt", Integer.toString(recharge.amount));
        // Double.toString keeps a decimal part: 6 becomes "6.0".
        params.put("my", Double.toString(recharge.yuan));
        params.put("pwy", recharge.corp);
        params.put("ak", "tkr_android");
        NBSApiExecuter excuter = new NBSApiExecuter(context);
        NBSApiCallbackProxy callbackProxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    // The id is reset first, so a reply without "tid" leaves it null rather than
                    // stale.
                    recharge.rechargeId = null;
                    JSONArray array = (JSONArray) data;
                    if (array.length() > 0) {
                        JSONObject item = array.getJSONObject(0);
                        recharge.rechargeId = item.getString("tid");
                    }
                } catch (Exception e) {
                }
                // The listener always gets the recharge object; a null rechargeId means no trade
                // id came back.
                super.onFinished(recharge);
            }
        };
        excuter.execute("trade", params, connParams, callbackProxy);
    }

    /**
     * Silent outside account mode; pageIndex and pageSize go as given.
     */
    public void getRechargeHistory(Context context, int pageIndex, int pageSize, int sortField, final INBSApiCallback callback) {
        if (!loginInfo.isAccountLogin()) {
            return;
        }
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> params = createQueryParams(true);
        params.put("op", "getuseramountaddtrade");
        params.put("pi", Integer.toString(pageIndex));
        params.put("ps", Integer.toString(pageSize));
        // sortField 0 sorts by book coins and 2 by coupons; any other value, such as 1, sends no
        // "pmd".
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
                        if (item.length() > 0) {
                            NBSRecharge recharge = new NBSRecharge();
                            // All seven keys are required; one missing key in any entry fails the
                            // whole history with code 0.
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

    /**
     * Silent outside account mode; the whole reply is mapped by Gson.
     */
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
                    // Only a non-empty first object triggers parsing, and then the whole array,
                    // not just that object, is given to Gson as an NBSConsumeRecordSet.
                    if (array != null && array.length() > 0) {
                        JSONObject item = array.getJSONObject(0);
                        if (item != null && item.length() > 0) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<NBSConsumeRecordSet>() {
                            }.getType();
                            nbsConsumeRecordSet = gson.fromJson(array.toString(), listType);
                        }
                    }
                    // null is delivered when the array or its first object is empty.
                    super.onFinished(nbsConsumeRecordSet);
                    return;
                } catch (Exception e) {
                    // A parse error reports failure with a null error.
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
     * Same endpoint as the buy calls but without "pst"; the reply is passed raw to the callback,
     * and the promotion id is optional.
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

    public void confirmedBuyBook(final Context ctx, String volumeId, String promotionID, String promotionType, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> params = createQueryParams(true);
        params.put("op", "downloadbookcdn");
        params.put("vid", volumeId);
        if (promotionID != null) {
            params.put("pmid", promotionID);
        }
        // The payment way goes as "pmd" and the confirmed state as "pst"; pmid is optional.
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
                    // A null parse result, an empty array or an exception all become error code 0.
                    if (paymentInfo != null) {
                        super.onFinished(paymentInfo);
                        return;
                    }
                } catch (Exception e) {
                }
                super.onFailed(NBSError.fromErrCode(0));
            }

            @Override
            public void onFailed(NBSError errorInfo) {
                // Errors delivered here only trigger loginAgainByCode; this override does not call
                // super.
                if (ValueUtil.isNotEmpty(errorInfo)) {
                    loginAgainByCode(ctx, errorInfo.errCode);
                }
            }
        };
        NBSApiExecuter excuter = new NBSApiExecuter(ctx);
        excuter.execute("book", params, connParams, proxy, feedbackUI);
    }

    /**
     * Cancels a pending purchase; the reply goes raw to the callback.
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
        // Optional fields are sent only when given; an empty payCorp is dropped as well.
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
                        // A message in "ms" wins; otherwise the object is parsed as payment info.
                        // An empty array, a null parse or an exception calls nothing at all.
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
                if (ValueUtil.isEmpty(errorInfo)) {
                    return;
                }
                // Here the listener is told first, then code -1 clears the token.
                super.onFailed(errorInfo);
                loginAgainByCode(ctx, errorInfo.errCode);
            }

        };
        NBSApiExecuter excuter = new NBSApiExecuter(ctx);
        excuter.execute("promotion", params, connParams, proxy, feedbackUI);
    }

    //根据bookId获取书籍详情
    public void getBookDetails(Context context, String type, final INBSApiCallback callback, IFeedbackUI feedbackUI) {
        // type carries the book id; silent when not logged in or when it is null.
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
                    // The matching cloud bookshelf entry is refreshed before the listener hears of
                    // the book.
                    updateBookInfo(info);
                    super.onFinished(info);
                    return;
                }
                super.onFailed(NBSError.fromErrCode(0));
            }
        };
        NBSApiExecuter executer = new NBSApiExecuter(context);
        // This call goes to the V3 site with a full URL rather than a path name.
        executer.excuteURL(NBSConstant.URL_WEBSITE_V3 + "book/", params, connParams, proxy, feedbackUI);
    }

    //根据bookId获取书籍详情
    public void getBookDetail(Context context, String id, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        if (!loginInfo.isLogin() || id == null) {
            return;
        }
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> params = createQueryParams(true);
        params.put("op", "getbookdetail");
        params.put("bid", id);
        params.put("ak", "tkr_android");
        NBSApiExecuter executer = new NBSApiExecuter(context);
        // The same request as getBookDetails without parsing; the raw reply goes to the callback.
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
        // Each optional argument is sent only when non-null, leaving the server to choose the
        // rest.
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
                                // "vn", "ext", "vid", "oid", "isc" and "bvt" are required; a
                                // missing one fails the whole list, which is then reported as
                                // success with null.
                                chapterInfo.name = jsonObject.getString("vn"); //章节名称
                                chapterInfo.extName = jsonObject.getString("ext");
                                chapterInfo.word = getInteger(jsonObject, "ws", 0); //字数
                                chapterInfo.size = getInteger(jsonObject, "bs", 0);
                                chapterInfo.downloadType = getInteger(jsonObject, "isc", 1) == 1 ? 1 : 0;
                                chapterInfo.id = jsonObject.getString("vid"); //章节ID
                                // The server's order id is 1-based and the volume index 0-based:
                                // "oid" 1 gives index 0.
                                chapterInfo.index = jsonObject.getInt("oid") - 1;
                                // purchaseType is "isc" plus one: 0 gives 1 and 1 gives 2.
                                chapterInfo.purchaseType = jsonObject.getInt("isc") + 1;
                                chapterInfo.bookVolumeType = jsonObject.getString("bvt");//获取章节的类型

                                if (jsonObject.has("isuc")) {
                                    chapterInfo.iscp = jsonObject.getInt("isuc");
                                }
                                chapterSet.add(chapterInfo);
                            }
                        }
                        // An empty array calls nothing.
                        super.onFinished(chapterSet);
                    }
                } catch (Exception e) {
                    super.onFinished(null);
                }
            }

            @Override
            public void onFailed(NBSError errorInfo) {
                // The error, even a null one, reaches the listener before loginAgainByCode runs.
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
	
	@SuppressWarnings("deprecation")
	public void getBookVolumeRecord(final Context ctx,String bookId,INBSApiCallback apiCallback,
			IFeedbackUI feedbackUI) {
		if (!loginInfo.isLogin() || bookId == null) {
			return;
		}
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "getbookvolumerecord");
		// The id is sent as "vid", although the parameter is named bookId.
		params.put("vid",bookId);
		params.put("ak", "tkr_android");
		final INBSApiCallback apiCallbackProxy = new NBSApiCallbackProxy(
				apiCallback) {
			@Override
			public void onFinished(Object root) {
				try {
					JSONArray arr = (JSONArray) root;
					if (arr.length() <= 0) {
						// An empty reply returns without calling back.
						return;
					}
					NBSBookVolumeSet bookVolumeSet=new NBSBookVolumeSet();
					for(int i=0;i<arr.length();i++){
						JSONObject obj = arr.getJSONObject(i);
						if(obj.length()<=0)
							continue;
						NBSBookVolume nbsBookVolume = new NBSBookVolume();
						nbsBookVolume.name=obj.getString("vn");// 卷名
						nbsBookVolume.extName=obj.getString("ext");// 卷格式
						nbsBookVolume.word = getInteger(obj, "ws", 0);
						nbsBookVolume.size = getInteger(obj, "bs", 0);
						nbsBookVolume.downloadType = getInteger(obj, "isc", 1) == 1 ? 1 : 0;
						nbsBookVolume.id=obj.getString("vid");// 卷索引
						// Same 1-based to 0-based shift as getBookVolumeList.
						nbsBookVolume.index=obj.getInt("oid")-1;
						nbsBookVolume.purchaseType = obj.getInt("isc")+1;
						nbsBookVolume.bookVolumeType=obj.getString("bvt");// 卷类型
						if(obj.has("isuc")){
							nbsBookVolume.iscp=obj.getInt("isuc");
						}
						bookVolumeSet.add(nbsBookVolume);
					}
					super.onFinished(bookVolumeSet);
				} catch (Exception e) {
					// Parse errors are reported as success with null.
					super.onFinished(null);
				}
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error))
					return;
				loginAgainByCode(ctx,error.errCode);
			}
		};
		new NBSApiExecuter(ctx).execute("book", params, connParams,apiCallbackProxy, feedbackUI);
	}

	public void checkIsLatestBookInfo(final Context context, String updateTime, String bookId, String volumeSetId, 
			INBSApiCallback apiCallback,IFeedbackUI feedbackUI) {
		// Silent when not logged in or when the time or book id is missing.
		if (!loginInfo.isLogin() || updateTime == null || bookId == null) {
			return;
		}
		HashMap<String, String> connParams = createConnParams(context);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "checkislatestbookinfo");
		params.put("bid", bookId);
		params.put("cktm", updateTime);
		if (volumeSetId != null) {
			params.put("oid", volumeSetId);
		}
		params.put("ak", "tkr_android");
		final INBSApiCallback apiCallbackProxy = new NBSApiCallbackProxy(apiCallback) {
			@Override
			public void onFinished(Object root) {
				try {
					JSONArray arr = (JSONArray) root;
					if (arr.length() <= 0) {
						return;
					}
					NBSBookVolume nbsBookVolume = null;
					JSONObject obj = arr.getJSONObject(0);
					// The latest volume is built only when the reply names one by "vid".
					if (obj.has("vid")) {
						new NBSBookVolume();
						nbsBookVolume = new NBSBookVolume();
						nbsBookVolume.name = obj.getString("vn");
						nbsBookVolume.extName = obj.getString("ext");
						nbsBookVolume.word = getInteger(obj, "ws", 0);
						nbsBookVolume.size = getInteger(obj, "bs", 0);
						nbsBookVolume.downloadType = getInteger(obj, "isc", 1) == 1 ? 1 : 0;
						nbsBookVolume.id = obj.getString("vid");
						nbsBookVolume.index = obj.getInt("oid") - 1;
						nbsBookVolume.purchaseType = obj.getInt("isc") + 1;
					}
					// "islb" is required; without it the listener gets null.
					int lastest = obj.getInt("islb");
					String updatetime = obj.has("uptm") ? obj.getString("uptm") : null;
					// -1 marks a missing count, so a count of -1 sent by the server is also left
					// out of the map.
					int volumeCount = obj.has("vct") ? obj.getInt("vct") : -1;
					// The listener gets a map with "islb" always present, and "uptm", "vct" and
					// "vol" only when found.
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("islb", new Integer(lastest));
					if (updatetime != null) {
						res.put("uptm", updatetime);
					}
					if (volumeCount != -1) {
						res.put("vct", new Integer(volumeCount));
					}
					if (nbsBookVolume != null) {
						res.put("vol", nbsBookVolume);
					}
					super.onFinished(res);
				} catch (Exception e) {
					super.onFinished(null);
				}
			}
		};
		new NBSApiExecuter(context).execute("book", params, connParams, apiCallbackProxy, feedbackUI);
	}

	/**
	 * Asks for a trade's status; no session precondition here.
	 */
	public boolean checkTradeStatus(final Context ctx, String tradeId, INBSApiCallback apiCallback,
			IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "checktradestatus");
		params.put("tid", tradeId);
		params.put("ak", "tkr_android");
		final INBSApiCallback apiCallbackProxy = new NBSApiCallbackProxy(apiCallback) {
			@Override
			public void onFinished(Object root) {
				try {
					JSONArray arr = (JSONArray) root;
					// An empty reply calls nothing.
					if (arr.length() <= 0) {
						return;
					}
					JSONObject obj = arr.getJSONObject(0);
					if (obj.has("st")) {
						// Delivers the "st" string, or null when the key is missing or parsing
						// fails.
						super.onFinished(obj.getString("st"));
					} else {
						super.onFinished(null);
					}
				} catch (Exception e) {
					super.onFinished(null);
				}
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error))
					return;
				loginAgainByCode(ctx,error.errCode);
			}
		};
		return new NBSApiExecuter(ctx).execute("trade", params, connParams, apiCallbackProxy, feedbackUI);
	}
	
	public boolean submitUserSign(final Context ctx, INBSApiCallback apiCallback,
			IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "submitusersign");
		params.put("ak", "tkr_android");
		final INBSApiCallback apiCallbackProxy = new NBSApiCallbackProxy(apiCallback) {
			@Override
			public void onFinished(Object root) {
				try {
					JSONArray arr = (JSONArray) root;
					if (arr.length() <= 0) {
						return;
					}
					JSONObject obj = arr.getJSONObject(0);
					if (obj.has("ms")) {
						// Delivers the "ms" string, or null when absent.
						super.onFinished(obj.getString("ms"));
					} else {
						super.onFinished(null);
					}
				} catch (Exception e) {
					super.onFinished(null);
				}
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error))
					return;
				loginAgainByCode(ctx,error.errCode);
			}
		};
		return new NBSApiExecuter(ctx).execute("user", params, connParams, apiCallbackProxy, feedbackUI);
	}

	public boolean getUserFeedbackDetails(final Context ctx, String token, INBSApiCallback apiCallback,
			IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "getusersuggest");
		// The token passed in replaces the one createQueryParams added.
		params.put("tk", token);
		params.put("ak", "tkr_android");
		final INBSApiCallback apiCallbackProxy = new NBSApiCallbackProxy(apiCallback) {
			@Override
			public void onFinished(Object root) {
				try {
					JSONArray arr = (JSONArray) root;
					if (arr.length() <= 0) {
						return;
					}
					// FeedbackBean.fromJson parses the whole array.
					super.onFinished(FeedbackBean.fromJson(arr));
				} catch (Exception e) {
					super.onFinished(null);
				}
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error))
					return;
				loginAgainByCode(ctx,error.errCode);
			}
		};
		return new NBSApiExecuter(ctx).execute("user", params, connParams, apiCallbackProxy, feedbackUI);
	}
	/**
	 * 用户反馈回话 
	 * @param ctx
	 * @param content
	 * @param contact
	 * @param mobile
	 * @param token
	 * @param apiCallback
	 * @param feedbackUI
	 * @return
	 */
	public boolean submitUserFeedback(final Context ctx, String content, String contact, String mobile, String token,
			INBSApiCallback apiCallback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "summitusersuggest");
		params.put("usgt", content);
		params.put("mob", mobile);
		// The caller's mobile and contact go as "mob" and "qq"; the token passed in replaces the
		// session one.
		params.put("qq", contact); // 联系方式
		params.put("tk", token);
		params.put("ak", "tkr_android");
		final INBSApiCallback apiCallbackProxy = new NBSApiCallbackProxy(apiCallback) {
			@Override
			public void onFinished(Object root) {
				try {
					// The reply is forwarded raw.
					super.onFinished(root);
				} catch (Exception e) {
					super.onFinished(null);
				}
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error))
					return;
				loginAgainByCode(ctx,error.errCode);
			}
		};
		return new NBSApiExecuter(ctx).execute("user", params, connParams, apiCallbackProxy, feedbackUI);
	}

	/**
	 * 获取登录用户的网络书架
	 * @param ctx
	 * @param apiCallback
	 * @param feedbackUI
	 * @param PI 当前页
	 * @param PS 页面书本数
	 * @return
	 */
	public boolean SyscCloudBookShelf(final Context ctx,final INBSApiCallback apiCallback,final IFeedbackUI feedbackUI, int PI,int PS) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "getuseronlinebookshelfs");
		params.put("ak", "tkr_android");
		// A random number makes each request URL differ.
		params.put("random", Integer.toString(new Random().nextInt()));
		// Paging is sent only when both values are positive; otherwise the server decides.
		if(PI>0 && PS>0){
	    	params.put("pi", Integer.toString(PI));
	    	params.put("ps", Integer.toString(PS));
	    }
		final INBSApiCallback apiCallbackProxy =new NBSApiCallbackProxy(apiCallback) {
			@SuppressWarnings("deprecation")
			@Override
			public void onFinished(Object root) {
				List< BookNetMark > vecBookNetMark = new ArrayList<BookNetMark>();
				try {
					JSONArray jArray = (JSONArray) root;
					int length = jArray.length();
					JSONObject jObj = null;
					for (int i = 0; i < length; i++) {
						jObj = jArray.getJSONObject(i);
						BookNetMark bookNetMark = new BookNetMark();
						//书签标识(网络书架上书签的唯一标示id)
						if(jObj.has("bsid")){
							bookNetMark.recodId = jObj.getLong("bsid");
						}
						// 网络书本主键id
						if(jObj.has("bkid")){
							bookNetMark.book_identity = jObj.getLong("bkid");	
						}
						//网络书的类型
						if(jObj.has("obt")){
							bookNetMark.online_book_type = jObj.getString("obt");	
						}
						
						// 书本的封面URL
						if(jObj.has("fm")){
							bookNetMark.front_image_url = jObj.getString("fm");
						}
						// 最后阅读的书签号,转成0开始
						if(jObj.has("lrbk")){
							// The server's bookmark number is 1-based and is stored 0-based as
							// text: 5 becomes "4"; addCloudBookShelf adds the one back.
							bookNetMark.last_read_bookmark = Integer.toString(jObj.getInt("lrbk")-1);
						}
						// 书本的名字
						if(jObj.has("bn")){
							bookNetMark.book_name = jObj.getString("bn");
						}
						// 最后阅读时间
						if(jObj.has("lrt")){
							bookNetMark.last_read_time = jObj.getString("lrt");
						}
						// 读完的百分比
						if(jObj.has("lrpt")){
							// The percentage arrives as text and is parsed as a float; unparsable
							// text aborts the remaining entries.
							bookNetMark.last_read_percent = Float.parseFloat(jObj.getString("lrpt"));
						}
						// 读完在书本中的位置
						if(jObj.has("lrp")){
							bookNetMark.last_read_position = jObj.getLong("lrp");
						}
						// 最后阅读的内容
						if(jObj.has("lrc")){
							bookNetMark.last_read_content = jObj.getString("lrc");
						}
						// 分组名字
						if(jObj.has("gpn")){
							bookNetMark.group_name = jObj.getString("gpn");
						}
					 // 是否加锁定
						if(jObj.has("islk")){
							bookNetMark.is_lock = jObj.getInt("islk");
						}
					 // 书本的更新时间
						if(jObj.has("vlut")){
							bookNetMark.volume_update_time = jObj.getString("vlut");
						}
					//是否有更新	
						if(jObj.has("islb")){
							// Any non-zero "islb" marks the entry as updated.
							bookNetMark.Url.isUpdated = jObj.getInt("islb") != 0;
						}
						if(jObj.has("now")){
							bookNetMark.timeStamp = jObj.getString("now");
						}
						if(jObj.has("cprs")){
							bookNetMark.cprs = getInteger(jObj, "cprs", 0);	
						}
						if (jObj.has("moid")) {
							bookNetMark.moid = getInteger(jObj, "moid", 0);
						}
						if (jObj.has("woid")) {
							bookNetMark.woid = jObj.getString("woid");
						}
						if (jObj.has("heid")) {
							bookNetMark.heid = jObj.getString("heid");
						}
						if (jObj.has("cheid")) {
							bookNetMark.cheid = jObj.getString("cheid");
						}
						if (jObj.has("cwoid")) {
							bookNetMark.cwoid = jObj.getString("cwoid");
						}
						if (jObj.has("cwochid")) {
							bookNetMark.cwochid = jObj.getString("cwochid");
						}
						if (jObj.has("iswr")) {
							bookNetMark.iswr=jObj.getInt("iswr")+"";
						}
						if (jObj.has("wrvd")) {
							bookNetMark.wrvd = jObj.getString("wrvd");
						}
						if(jObj.has("vct")){
							bookNetMark.vct=jObj.getString("vct");
						}
						if(jObj.has("uat")){
							bookNetMark.uat=jObj.getString("uat");
						}
						if(jObj.has("vn")){
							bookNetMark.vn=jObj.getString("vn");
						}
						if(jObj.has("vid")){
							bookNetMark.vid=jObj.getString("vid");
						}
						if(jObj.has("es")){
							bookNetMark.es=jObj.getString("es");
						}
						if(jObj.has("lvn")){
							bookNetMark.lvn=jObj.getString("lvn");
						}
						if(jObj.has("oid")){
							// "oid" becomes 0-based and "isc" gains one, as in getBookVolumeList,
							// both kept as text.
							bookNetMark.oid=Integer.toString(jObj.getInt("oid")-1);
						}
						if(jObj.has("isc")){
							bookNetMark.isc=Integer.toString(jObj.getInt("isc")+1);
						}
						if(jObj.has("es")){
							bookNetMark.es=jObj.getString("es");
						}
						if(jObj.has("lvn")){
							bookNetMark.lvn=jObj.getString("lvn");
						}
						if(jObj.has("dput")){
							// StringUtil.calculateTime converts the "dput" text before it is
							// stored.
							bookNetMark.dput=StringUtil.calculateTime(jObj.getString("dput"));
						}
						
						// The entry's URL is built after all fields are copied, so it sees them.
						bookNetMark.creatBookUrl();
						// Entries whose "iswr" is "1" are left out of the list.
						if( !bookNetMark.iswr.equalsIgnoreCase("1")){
							vecBookNetMark.add(bookNetMark);
						}
					}
				} catch (Exception e) {
					// A parse error reports failure with null and then still delivers the entries
					// parsed before the error.
					super.onFailed(null);
				}
				super.onFinished(vecBookNetMark);
			}
			@Override
			public void onFailed(NBSError error) {
				// The listener gets a null error first; a non-null error with code -1 then clears
				// the token.
				super.onFailed(null);
				if(ValueUtil.isEmpty(error))
					return;
				loginAgainByCode(ctx,error.errCode);
			}
		};
		return new NBSApiExecuter(ctx).execute("user",params,connParams,apiCallbackProxy, feedbackUI);
	}
	
	/**
	 * 下载别人的公开网络书
	 * @param ctx
	 * @param apiCallback
	 * @param feedbackUI
	 * @param userName
	 * @return
	 */
	public boolean SyscOtherUserCloudBookShelf(final Context ctx, INBSApiCallback apiCallback,
			IFeedbackUI feedbackUI,String userName) {
		// Loads another user's public shelf; an empty name returns false with no request.
		if(StringUtil.isEmpty(userName))
			return false;
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "loaduseronlinebookshelf");
		params.put("ak", "tkr_android");
		params.put("random", Integer.toString(new Random().nextInt()));
		params.put("un", userName);
		final INBSApiCallback apiCallbackProxy =new NBSApiCallbackProxy(apiCallback) {
			@SuppressWarnings("deprecation")
			@Override
			public void onFinished(Object root) {
				List< BookNetMark > vecBookNetMark = new ArrayList<BookNetMark>();
				try {
					JSONArray jArray = (JSONArray) root;
					int length = jArray.length();
					JSONObject jObj = null;
					for (int i = 0; i < length; i++) {
						jObj = jArray.getJSONObject(i);
						BookNetMark bookNetMark = new BookNetMark();
						//书签标识(网络书架上书签的唯一标示id)
						if(jObj.has("bsid")){
							bookNetMark.recodId = jObj.getLong("bsid");
						}
						// 网络书本主键id
						if(jObj.has("bkid")){
							bookNetMark.book_identity = jObj.getLong("bkid");	
						}
						// 网络书本格式类型
						if(jObj.has("obt")){
							bookNetMark.online_book_type = jObj.getString("obt");	
						}
						// 书本的封面URL
						if(jObj.has("fm")){
							bookNetMark.front_image_url = jObj.getString("fm");
						}
						// 最后阅读的书签号,转成0开始
						if(jObj.has("lrbk")){
							bookNetMark.last_read_bookmark = (Integer.toString(jObj.getInt("lrbk")-1));
						}
						// 书本的名字
						if(jObj.has("bn")){
							bookNetMark.book_name = jObj.getString("bn");
						}
						// 最后阅读时间
						if(jObj.has("lrt")){
							bookNetMark.last_read_time = jObj.getString("lrt");
						}
						// 读完的百分比
						if(jObj.has("lrpt")){
							bookNetMark.last_read_percent = Float.parseFloat(jObj.getString("lrpt"));
						}
						// 读完在书本中的位置
						if(jObj.has("lrp")){
							bookNetMark.last_read_position = jObj.getLong("lrp");
						}
						// 最后阅读的内容
						if(jObj.has("lrc")){
							bookNetMark.last_read_content = jObj.getString("lrc");
						}
						// 分组名字
						if(jObj.has("gpn")){
							bookNetMark.group_name = jObj.getString("gpn");
						}
					 // 是否加锁定
						if(jObj.has("islk")){
							bookNetMark.is_lock = jObj.getInt("islk");
						}
					 // 书本的更新时间
						if(jObj.has("vlut")){
							bookNetMark.volume_update_time = jObj.getString("vlut");
						}
					//是否有更新	
						if(jObj.has("islb")){
							bookNetMark.Url.isUpdated = jObj.getInt("islb") != 0;
						}
						if(jObj.has("now")){
							bookNetMark.timeStamp = jObj.getString("now");
						}
						// Here "iswr" is kept as text and entries are not filtered by it.
						if(jObj.has("iswr")){
							bookNetMark.iswr=jObj.getString("iswr");
						}
						if(jObj.has("wrvd")){
							bookNetMark.wrvd = jObj.getString("wrvd");
						}
						if(jObj.has("vct")){
							bookNetMark.vct=jObj.getString("vct");
						}
						if(jObj.has("uat")){
							bookNetMark.uat=jObj.getString("uat");
						}
						if(jObj.has("vn")){
							bookNetMark.vn=jObj.getString("vn");
						}
						if(jObj.has("vid")){
							bookNetMark.vid=jObj.getString("vid");
						}
						if(jObj.has("oid")){
							bookNetMark.oid=Integer.toString(jObj.getInt("oid")-1);
						}
						if(jObj.has("isc")){
							bookNetMark.isc=Integer.toString(jObj.getInt("isc")+1);
						}
						bookNetMark.creatBookUrl();
						vecBookNetMark.add(bookNetMark);
					}
				} catch (Exception e) {
					// Errors deliver whatever was parsed so far, as success.
					super.onFinished(vecBookNetMark);
					return;
				}
				super.onFinished(vecBookNetMark);
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error))
					return;
				loginAgainByCode(ctx,error.errCode);
			}
		};
		return new NBSApiExecuter(ctx).execute("user",params,connParams,apiCallbackProxy, feedbackUI);
	}
	
	public boolean recommendBook(Context context, int type, INBSApiCallback apiCallback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(context);
		HashMap<String, String> params = createQueryParams(true);
		
		params.put("op", "getbooklist");
		params.put("ak", "tkr_android");
		params.put("pi", Integer.toString(1));
		params.put("ps", "6");

		// "cv" is sent only when user info exists, or before it has loaded (a new account) when a
		// role was chosen at start. It picks one list when sex is "m" (a boy) and another otherwise.
		NBSUserInfo userInfo = AppManager.getInstance().getUserInfo();
		RoleInfo role = RoleActivity.loadUserData(context);
		if(userInfo!=null || !StringUtil.isEmpty(role.channel)){
			if(userInfo!=null ? userInfo.sex.equalsIgnoreCase("m") : role.sex){
				params.put("cv", "xrtjnp");
			}
			else{
				params.put("cv", "xrtjnvp");
			}
		}
		// The token comes from the stored session, not from loginInfo, and + "" turns a null token
		// into the text "null".
		params.put("tk", (StorageService.instance().loadNBSLoginInfo()).token +"");
		
		return new NBSApiExecuter(context).execute("book", params, connParams, apiCallback, feedbackUI);
	}
	
	/**
	 * Asks how many chapters a batch download of the book covers.
	 */
	public boolean obtainBookBatchDownloadNum(final Context ctx,String bookId, INBSApiCallback apiCallback,IFeedbackUI feedbackUI){
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> params = createQueryParams(true);
		params.put("op", "getbookrembatchdowncount");
		params.put("ak", "tkr_android");
		params.put("bid", bookId);
		final INBSApiCallback apiCallbackProxy = new NBSApiCallbackProxy(apiCallback) {
			@Override
			public void onFinished(Object root) {
				// A fresh ChargeRemember is the result when keys are missing or parsing fails.
				ChargeRemember chargeRemember = new ChargeRemember();
				try {
					JSONArray arr = (JSONArray) root;
					if (arr.length() <= 0) {
						return;
					}
					JSONObject obj = arr.getJSONObject(0);
					// Both "rgc" and "isrm" must be present for the values to be copied.
					if (obj.has("rgc") && obj.has("isrm")) {
						chargeRemember.num=obj.getInt("rgc");
						chargeRemember.remember= obj.getInt("isrm");
						super.onFinished(chargeRemember);
					} else {
						super.onFinished(chargeRemember);
					}
				} catch (Exception e) {
					super.onFinished(chargeRemember);
				}
			}
			@Override
			public void onFailed(NBSError error) {
				if(ValueUtil.isEmpty(error))
					return;
				// Unlike most methods here, the error is forwarded after loginAgainByCode.
				loginAgainByCode(ctx,error.errCode);
				super.onFailed(error);
			}
		};
		return new NBSApiExecuter(ctx).execute("book", params, connParams, apiCallbackProxy, feedbackUI);
	}

    // 添加云书架
    public boolean addCloudBookShelf(final Context ctx, INBSApiCallback callback, IFeedbackUI ui, BookNetMark mark, String cp, String cv,
                                     String coid, String rwy) {
        // Adds one book to the user's online shelf; the mark supplies the reading position.
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        queryParams.put("op", "adduseronlinebookshelf");
        queryParams.put("ak", "tkr_android");
        // 添加参数
        if (!StringUtil.isEmpty(cp)) {
            // The four source fields are optional and dropped when empty.
            queryParams.put("cp", cp);
        }
        if (!StringUtil.isEmpty(cv)) {
            queryParams.put("cv", cv);
        }
        if (!StringUtil.isEmpty(coid)) {
            queryParams.put("coid", coid);
        }
        if (!StringUtil.isEmpty(rwy)) {
            queryParams.put("rwy", rwy);
        }

        queryParams.put("bkid", mark.book_identity + "");
        queryParams.put("bn", mark.book_name);
        // The online book type is fixed at "line".
        queryParams.put("obt", "line");
        queryParams.put("lrt", mark.Url.lastReadDate);
        int pos = 1;
        try {
            // The 0-based bookmark becomes 1-based: "4" gives "5"; unparsable text gives 1.
            pos = Integer.parseInt(mark.last_read_bookmark) + 1;
        } catch (Exception e) {
        }
        queryParams.put("lrbk", Integer.toString(pos));
        queryParams.put("lrpt", "" + mark.Url.lastReadBmc.percent);
        queryParams.put("lrp", mark.Url.lastReadBmc.txtPos + "");
        queryParams.put("lvut", mark.volume_update_time);
        queryParams.put("lrc", mark.Url.lastReadBmc.content.toString());
        // Cover, group and lock are sent only when set; a lock of 0 or less is left out.
        if(!StringUtil.isEmpty(mark.front_image_url))
            queryParams.put("fm", mark.front_image_url);
        if(!StringUtil.isEmpty(mark.group_name))
            queryParams.put("gpn", mark.group_name);
        if (mark.is_lock > 0) {
            queryParams.put("islk", mark.is_lock + "");
        }

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                // 返回记录ID
                try {
                    JSONArray array = (JSONArray) object;
                    if (array.length() > 0) {
                        JSONObject jsonObject = array.getJSONObject(0);
                        // The listener gets the new record id from "bsid", or null; an empty array
                        // calls nothing.
                        if (jsonObject.has("bsid")) {
                            super.onFinished(jsonObject.getString("bsid"));
                        } else {
                            super.onFinished(null);
                        }
                    }
                } catch (Exception e) {
                    super.onFinished(null);
                }
            }

            @Override
            public void onFailed(NBSError err) {
                if (ValueUtil.isEmpty(err)) {
                    return;
                }
                loginAgainByCode(ctx, err.errCode);
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("user", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 更新云书架
    public boolean updateCloudBookShelf(final Context ctx, INBSApiCallback callback, IFeedbackUI ui, BookNetMark mark) {
        // Sends the current reading position of an existing shelf entry.
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        queryParams.put("op", "updateuseronlinebookshelf");
        queryParams.put("ak", "tkr_android");

        // The record id is sent only when positive.
        if (mark.recodId > 0) {
            queryParams.put("bsid", mark.recodId + "");
        }

        queryParams.put("lrt", mark.Url.lastReadDate);
        int pos = 1;
        try{
            pos = Integer.parseInt(mark.last_read_bookmark) + 1;
        } catch (Exception e) {
        }

        queryParams.put("lrbk", Integer.toString(pos));
        queryParams.put("lrpt", "" + mark.Url.lastReadBmc.percent);
        queryParams.put("lrp", mark.Url.lastReadBmc.txtPos + "");
        queryParams.put("lvut", mark.volume_update_time);
        queryParams.put("lrc", mark.Url.lastReadBmc.content.toString());

        if(!StringUtil.isEmpty(mark.group_name))
            queryParams.put("gpn", mark.group_name);
        if (mark.is_lock > 0) {
            queryParams.put("islk", mark.is_lock + "");
        }

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                // Success is reported with null; the reply is not read.
                super.onFinished(null);
            }

            @Override
            public void onFailed(NBSError err) {
                if (ValueUtil.isEmpty(err)) {
                    return;
                }
                loginAgainByCode(ctx, err.errCode);
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("user", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 删除云阅读书籍
    public boolean deleteCloudBookShelf(final Context ctx, INBSApiCallback callback, IFeedbackUI ui, String bsids) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        queryParams.put("op", "deleteuseronlinebookshelf");
        queryParams.put("ak", "tkr_android");
        // bsids is passed as given; its list format is up to the caller.
        queryParams.put("bsids", bsids);

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                super.onFinished(null);
            }

            @Override
            public void onFailed(NBSError err) {
                if (ValueUtil.isEmpty(err)) {
                    return;
                }
                loginAgainByCode(ctx, err.errCode);
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("user", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 在线书架同步功能
    public boolean upLoadCloudBook(final Context ctx, INBSApiCallback callback, IFeedbackUI ui, List<BookNetMark> markers) {
        int len = markers.size();
        String data = null;
        // An empty list returns false with no request.
        if(len == 0)
            return false;
        try {
            JSONArray array = new JSONArray();
            for(int i = 0; i < len; i++) {
                BookNetMark mark = markers.get(i);
                // Only marks flagged for upload are sent.
                if(mark.Url.isNeedUpload) {
                    JSONObject json = new JSONObject();
                    KJFileUrl url = KJFileUrl.parse(mark.Url.url);
                    // A mark with no inner path counts as bookmark "0".
                    if (StringUtil.isEmpty(url.innerFilePath)) {
                        url.innerFilePath = "0";
                    }
                    if (mark.Url.netRecodId > 0) {
                        json.put("bsid", mark.Url.netRecodId);
                    }
                    json.put("lrt", mark.Url.lastReadDate);
                    int pos = 1;
                    try {
                        // The inner path is read as a 0-based bookmark and sent 1-based: "2"
                        // becomes "3"; unparsable text gives 1.
                        pos = Integer.parseInt(url.innerFilePath) + 1;
                    } catch (Exception e) {
                        pos = 1;
                    }
                    json.put("lrbk", Integer.toString(pos));
                    json.put("lrpt", mark.Url.lastReadBmc.percent);
                    json.put("lrp", mark.Url.lastReadBmc.txtPos);
                    json.put("lvut", mark.volume_update_time);
                    array.put(json);
                }
            }
            // The batch goes as one form body: "uuos=" followed by the JSON array.
            if(array.length() > 0)
                data = "uuos=" + array.toString();
        } catch(Exception e) {
            data = null;
        }
        // No marks to upload, or a JSON error, returns false without a request.
        if(StringUtil.isEmpty(data))
            return false;
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);
        queryParams.put("op", "updatebatchuseronlinebookshelf");
        queryParams.put("ak", "tkr_android");
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object obj) {
                super.onFinished(null);
            }

            @Override
            public void onFailed(NBSError err) {
                if(ValueUtil.isEmpty(err))
                    return;
                else
                    loginAgainByCode(ctx, err.errCode);
            }
        };
        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        // The body is the sixth argument; the query carries the token and op.
        boolean returned = executer.excuteURL(NBSConstant.URL_WEBSITE + "user" + "/", queryParams, connParams, proxy, ui, data);
        return returned;
    }

    // 检测当前书籍的充值属性
    public final boolean checkBookCharge(final Context ctx, String mode, String oid, String bid, String pmid, INBSApiCallback callback,
            IFeedbackUI ui) {
        // Convenience form that leaves the three source fields null.
        return checkBookCharge(ctx, mode, oid, bid, pmid, null, null, null, callback, ui);
    }

    public final boolean checkBookCharge(final Context ctx, String mode, String oid, String bid, String pmid, String cv, String coid, String rwy, INBSApiCallback callback,
            IFeedbackUI ui) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        queryParams.put("op", "downloadbookvalid");
        // mode is sent both as "vid" and "svid", and oid as "soid" even when empty or null.
        queryParams.put("vid", mode);
        queryParams.put("ak", "tkr_android");
        if(pmid != null)
            queryParams.put("pmid", pmid);
        if(!StringUtil.isEmpty(oid))
            queryParams.put("oid", oid);
        if(!StringUtil.isEmpty(bid))
            queryParams.put("bid", bid);
        queryParams.put("svid", mode);
        queryParams.put("soid", oid);
        // Fixed batch values: 200 for "rgc", chapter mode on, pay by amount.
        queryParams.put("rgc", "200");
        queryParams.put("isc", "true");
        queryParams.put("pmd", "amt");
        if(!StringUtil.isEmpty(cv)) {
            queryParams.put("cv", cv);
        }
        if(!StringUtil.isEmpty(coid)) {
            queryParams.put("coid", coid);
        }
        if(!StringUtil.isEmpty(rwy)) {
            queryParams.put("rwy", rwy);
        }

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                try {
                    JSONArray array = (JSONArray) object;
                    if (array.length() > 0) {
                        // "st" gives batch pay info and "ms" gives "ok"; any other shape, or a
                        // parse error, gives null.
                        JSONObject jsonObject = array.getJSONObject(0);
                        // 需要购买
                        if (jsonObject.has("st")) {
                            super.onFinished(NBSChapterBatchPayInfo.fromJSON(jsonObject));
                            return;
                        } else if(jsonObject.has("ms")) {
                            // 返回结果可以直接读取
                            super.onFinished("ok");
                            return;
                        }
                    }
                } catch (Exception e) {
                    super.onFinished(null);
                }
                super.onFinished(null);
            }

            @Override
            public void onFailed(NBSError err) {
                if (ValueUtil.isNotEmpty(err)) {
                    loginAgainByCode(ctx, err.errCode);
                }
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("book", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 检测是否需要密钥
    public boolean checkNeedKey(final Context ctx, String mode, String oid, String bid, String pmid, INBSApiCallback callback, IFeedbackUI ui) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        queryParams.put("op", "downloadcachekey");
        queryParams.put("vid", mode);
        queryParams.put("ak", "tkr_android");
        if(pmid != null)
            queryParams.put("pmid", pmid);
        if(!StringUtil.isEmpty(oid))
            queryParams.put("oid", oid);
        if(!StringUtil.isEmpty(bid))
            queryParams.put("bid", bid);

        queryParams.put("svid", mode);
        queryParams.put("soid", oid);
        // Same request shape as checkBookCharge, with op downloadcachekey and "rgc" 2000.
        queryParams.put("rgc", "2000");
        queryParams.put("isc", "true");
        queryParams.put("pmd", "amt");

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                try {
                    JSONArray array = (JSONArray) object;
                    if (array.length() > 0) {
                        // "st" gives batch pay info, while "vok" hands the raw array to the
                        // listener; anything else gives null.
                        JSONObject jsonObject = array.getJSONObject(0);
                        // 需要购买
                        if (jsonObject.has("st")) {
                            super.onFinished(NBSChapterBatchPayInfo.fromJSON(jsonObject));
                            return;
                        } else if(jsonObject.has("vok")) {
                            // 密钥验证
                            super.onFinished(object);
                            return;
                        }
                    }
                } catch (Exception e) {
                    super.onFinished(null);
                }
                super.onFinished(null);
            }

            @Override
            public void onFailed(NBSError err) {
                if (ValueUtil.isNotEmpty(err)) {
                    loginAgainByCode(ctx, err.errCode);
                }
                // Unlike checkBookCharge, the error is also forwarded.
                super.onFailed(err);
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("book", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 确认是否需要密钥
    public boolean confirmedNeedKey(final Context ctx, String mode, String oid, String bid, String pmid, String pmd, String upmid, String pwy, boolean isrm, INBSApiCallback callback, IFeedbackUI ui) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        queryParams.put("op", "downloadcachekey");
        queryParams.put("vid", mode);
        if(pmid != null)
            queryParams.put("pmid", pmid);
        queryParams.put("pmd", pmd);
        queryParams.put("ak", "tkr_android");
        queryParams.put("pst", "confirmed");
        // isrm goes as "1" or "0".
        if(isrm)
            queryParams.put("isrm", "1");
        else
            queryParams.put("isrm", "0");
        if(!StringUtil.isEmpty(upmid)) {
            queryParams.put("upmid", upmid);
        }
        if(!StringUtil.isEmpty(pwy)) {
            queryParams.put("pwy", pwy);
        }
        if(!StringUtil.isEmpty(oid))
            queryParams.put("oid", oid);
        if(!StringUtil.isEmpty(bid))
            queryParams.put("bid", bid);

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                try {
                    JSONArray array = (JSONArray) object;
                    if (array.length() > 0) {
                        // "vok" is delivered as a string and a "tid" reply as payment info;
                        // anything else gives null.
                        JSONObject jsonObject = array.getJSONObject(0);
                        // 密钥验证
                        if (jsonObject.has("vok")) {
                            super.onFinished(jsonObject.getString("vok"));
                            return;
                        } else if(jsonObject.has("tid")) {
                            // 需要购买
                            super.onFinished(NBSBookPaymentInfo.fromJSON(jsonObject));
                            return;
                        }
                    }
                } catch (Exception e) {
                    super.onFinished(null);
                }
                super.onFinished(null);
            }

            @Override
            public void onFailed(NBSError err) {
                if (ValueUtil.isNotEmpty(err)) {
                    loginAgainByCode(ctx, err.errCode);
                }
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("book", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 密码找回
    public final boolean forgetPassword(final Context ctx, String un, INBSApiCallback callback, IFeedbackUI ui) {
        HashMap<String, String> connParams = createConnParams(ctx);
        // No token: this works without a session.
        HashMap<String, String> queryParams = createQueryParams(false);

        queryParams.put("op", "forgetpassword");
        queryParams.put("un", un);
        queryParams.put("ak", "tkr_android");

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("user", queryParams, connParams, callback, ui);
        return returned;
    }

    // 取消自次收费
    public final boolean changePayMode(final Context ctx, long bid) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        queryParams.put("op", "changebookpaymode");
        queryParams.put("bid", Long.toString(bid));
        queryParams.put("ak", "tkr_android");

        // A plain callback, not a proxy: success shows a toast and failure shows the error, and no
        // outside listener is involved.
        NBSApiCallback proxy = new NBSApiCallback() {
            @Override
            public void onFinished(Object object) {
                ToastHelper.show(ctx, R.string.charge_tip_txt8);
            }

            @Override
            public void onFailed(NBSError err) {
                showErr(ctx, err);

                if(ValueUtil.isNotEmpty(err))
                    loginAgainByCode(ctx, err.errCode);
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        // The wait dialog serves as the feedback UI for this request.
        WaitDialog dlg = new WaitDialog(ctx, true);
        dlg.setMessage(R.string.please_wait);
        boolean returned = executer.execute("user", queryParams, connParams, proxy, dlg);
        return returned;
    }

    // 获取私钥
    public boolean Sign(final Context ctx, String rtxt, String pcsid, String pcid, INBSApiCallback callback, IFeedbackUI ui) {
        // Defaults to the plain key op.
        return Sign(ctx, false, rtxt, pcsid, pcid, callback, ui);
    }

    public boolean Sign(final Context ctx, boolean isdecode, String rtxt, String pcsid, String pcid, INBSApiCallback callback, IFeedbackUI ui) {
        // Defaults to wrapping the reply in the extracting proxy.
        return Sign(ctx, isdecode, rtxt, pcsid, pcid, true, callback, ui);
    }

    /**
     * The pcsid parameter shadows the field of the same name; this method does not touch the
     * field.
     */
    public boolean Sign(final Context ctx, boolean isdecode, String rtxt, String pcsid, String pcid, boolean secondProxy, INBSApiCallback callback, IFeedbackUI ui) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);
        // 密钥比对
        if(isdecode)
            queryParams.put("op", "getprivatekeydecode");
        else
            queryParams.put("op", "getprivatekey");
        queryParams.put("ak", "tkr_android");
        queryParams.put("ctx", rtxt);
        queryParams.put("pks", pcsid);
        queryParams.put("pkt", pcid);

        // With secondProxy the listener gets only the "tcttr" string, or null; without it the
        // caller's callback receives the raw reply and errors unchanged.
        if (secondProxy) {
            NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
                @Override
                public void onFinished(Object object) {
                    String data = null;
                    try {
                        JSONArray array = (JSONArray) object;
                        if (array.length() > 0) {
                            JSONObject jsonObject = array.getJSONObject(0);
                            data = jsonObject.getString("tcttr");
                        }
                    } catch (Exception e) {
                        data = null;
                    }
                    super.onFinished(data);
                }

                @Override
                public void onFailed(NBSError err) {
                    if (ValueUtil.isNotEmpty(err)) {
                        loginAgainByCode(ctx, err.errCode);
                    }
                }
            };
            callback = proxy;
        }
        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("system", queryParams, connParams, callback, ui);
        return returned;
    }

    // 更新快速支付CPI
    public boolean SubmitFastPayInfo(final Context ctx, boolean isfcp, String pcid, String tid, String pscid, String tpcid, INBSApiCallback callback, IFeedbackUI ui) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);
        queryParams.put("op", "submituserpaychannel");
        queryParams.put("ak", "tkr_android");
        // "drt" is fixed at "add"; pscid and tpcid are optional.
        queryParams.put("drt", "add");
        queryParams.put("pcid", pcid);
        queryParams.put("tid", tid);
        if(!StringUtil.isEmpty(pscid))
            queryParams.put("pscid", pscid);
        if(!StringUtil.isEmpty(tpcid))
            queryParams.put("tpcid", tpcid);
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                super.onFinished(object);
            }

            @Override
            public void onFailed(NBSError err) {
                if (ValueUtil.isNotEmpty(err)) {
                    loginAgainByCode(ctx, err.errCode);
                }
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("trade", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 获取默认配置
    public boolean getDefaultPayConfig(final Context ctx, INBSApiCallback callback, IFeedbackUI ui) {
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);

        // 按运营商选择支付渠道服务标记
        String pscid = "";
        // getMNC results 9, 10 and 11 map to yd, lt and dx, matching the pcid to pcsid pairs
        // listed above getSMSTorsazaTid. Any other result sends an empty pcsid.
        switch (SMSChargingActivity.getMNC(ctx)) {
            case 9:
                pscid = "yd";
                break;
            case 10:
                pscid = "lt";
                break;
            case 11:
                pscid = "dx";
                break;
        }

        queryParams.put("op", "getpayconfig");
        queryParams.put("ak", "tkr_android");
        // Sends "iscq" as true and the carrier mark, which stays empty when the network code is
        // not matched.
        queryParams.put("iscq", "true");
        queryParams.put("pcsid", pscid);

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object object) {
                // A blank RechargeInfo is delivered when the reply is empty or fails to parse.
                RechargeInfo info = new RechargeInfo();
                try {
                    JSONArray array = (JSONArray) object;
                    if (array.length() > 0) {
                        info = RechargeInfo.fromJSON(array.getJSONObject(0));
                    }
                } catch (Exception e) {
                }

                super.onFinished(info);
            }
            @Override
            public void onFailed(NBSError err) {
                if (ValueUtil.isNotEmpty(err)) {
                    loginAgainByCode(ctx, err.errCode);
                }
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("trade", queryParams, connParams, proxy, ui);
        return returned;
    }

    // 获取支付Tid
    public boolean getSMSTorsazaTid(final Context ctx, int pcid, String tpcid, String pmid, INBSApiCallback callback, WaitDialog dlg, String signpmid) {
        // Stores signpmid in the pmid field, then forwards; tpcid and pmid land in the amt and my
        // positions of the main overload.
        this.pmid = signpmid;
        return getSMSTorsazaTid(ctx, pcid, tpcid, pmid, callback, dlg);
    }

    public boolean getSMSTorsazaTid(final Context ctx, int pcid, String tpcid, String pmid, String pcsid, INBSApiCallback callback, WaitDialog dlg) {
        // Stores pcsid in the field the main overload reads, then forwards the same way.
        this.pcsid = pcsid;
        return getSMSTorsazaTid(ctx, pcid, tpcid, pmid, callback, dlg);
    }

    // pcid                  支付渠道标记 9、移动短信，10、联通短信，11、电信短信
    // pcsid                  支付渠道服务标记 lt、联通，yd、移动，dx、电信
    // amt                  付款金额
    // my                    购买的余额
    // pmid                  支付消息ID
    public boolean getSMSTorsazaTid(final Context ctx, int pcid, String amt, String my, INBSApiCallback callback, WaitDialog dlg) {
        String pwy = null, ydm = null;
        String op = "submittrade";
        // The switch keeps op "submittrade" for pcid 15 and 17 and changes it for the others it
        // knows.
        int payType = pcid;

        // 兼容其它账单接口
        switch (payType) {
            case 14:
                pwy = "微信支付";
                op = "hdwxpay";
                break;
            case 19:
                pwy = "开阅支付";
                op = "submittradekj";
                break;
            case 18:
                pwy = "RDO支付";
                op = "submittradezssq";
                break;
            case 15:
                pwy = "微派支付";
                break;
            case 17:
                pwy = "优易付支付";
                break;
            case 9: {
                pwy = "移动短信";
                op = "submittradecmcc";
                // Only pcid 9 adds "ydm" with value 1.
                ydm = "1";
            }
            break;

            case 10: {
                pwy = "联通短信";
                op = "submittradecucc";
            }
            break;

            case 11: {
                pwy = "电信短信";
                op = "submittradectcc";
            }
            break;

            default:
                // An unknown pcid sends null op and pwy.
                pwy = null;
                op = null;
                break;
        }
        HashMap<String, String> connParams = createConnParams(ctx);
        HashMap<String, String> queryParams = createQueryParams(true);
        queryParams.put("op", op);
        // Same value createQueryParams already set.
        queryParams.put("vw", "nml");
        queryParams.put("amt", amt);
        queryParams.put("my", my);
        queryParams.put("pwy", pwy);
        queryParams.put("pcid", Integer.toString(payType));
        if(!StringUtil.isEmpty(ydm))
            queryParams.put("ydm", ydm);
        // This is the field stored by an earlier overload call, not a parameter.
        if(pmid != null)
            queryParams.put("pmid", pmid);
        // The pcsid field is sent only for pcid 19.
        if(19 == payType) {
            queryParams.put("pcsid", pcsid);
        }

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        boolean returned = executer.execute("trade", queryParams, connParams, callback, dlg);
        return returned;
    }
	
	// 查询订单状态
	public boolean checkTradeOrderStatus(final Context ctx,
			String tradeOrderId, INBSApiCallback callback,
			IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "checktradestatus");
		queryParams.put("ak", "tkr_android");
		queryParams.put("tid", tradeOrderId);
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				int rs = -1;
				try {
					JSONArray res = (JSONArray) response;
					if (null != res && res.length() > 0) {
						int len = res.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = res.getJSONObject(i);
							String orderStatus = obj.getString("st");
							// The first object with a known status decides: successed maps to 200,
							// failure to 404, ready to 0; otherwise the result stays -1. Statuses
							// "pending" then "ready" give 0.
							if ("successed"
									.equalsIgnoreCase(orderStatus)) {
								rs = 200;
							} else if ("failure"
									.equalsIgnoreCase(orderStatus)) {
								rs = 404;
							} else if ("ready"
									.equalsIgnoreCase(orderStatus)) {
								rs = 0;
							}
							if (-1 != rs) {
								break;
							}
						}
					}
				} catch (Exception ex) {
					// A parse error reports failure with null and then still reports the code
					// reached so far.
					super.onFailed((NBSError) null);
					ex.printStackTrace();
				}
				super.onFinished(rs);
			}

			@Override
			public void onFailed(NBSError nbsError) {
				// The error is replaced by null for the listener; code -1 still clears the token.
				super.onFailed((NBSError) null);
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("trade", queryParams, connParams,
				cbProxy, feedbackUI);
	}

	// 中国联通取验证码
	public boolean getCUCCSMScode(final Context ctx, String fee,
			int feeCode, String payCode, String payName,
			INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "submittradecuccGetSMScode");
		queryParams.put("ak", "tkr_android");
		// The parameter names do not match the keys: fee goes as "mob", feeCode as "my", payCode
		// as "tno" and payName as "ts".
		queryParams.put("mob", fee);
		queryParams.put("my", Integer.toString(feeCode));
		queryParams.put("tno", payCode);
		queryParams.put("ts", payName);
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				// Success is reported with null; the reply is not read.
				super.onFinished(null);
			}
			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("trade", queryParams, connParams,
				cbProxy, feedbackUI);
	}

	// 联通小额支付发送短信验证码
	public boolean sendCUCCSMScode(final Context ctx, String codeNum,
			String fee, int feeCode, String payCode, String payName,
			INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "submittradecuccQuitOrderBySMScode");
		queryParams.put("ak", "tkr_android");
		// Same mapping as getCUCCSMScode, plus the code as "cd".
		queryParams.put("cd", codeNum);
		queryParams.put("mob", fee);
		queryParams.put("my", Integer.toString(feeCode));
		queryParams.put("tno", payCode);
		queryParams.put("ts", payName);
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				super.onFinished(null);
			}
			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("trade", queryParams, connParams,
				cbProxy, feedbackUI);
	}
	
	/**
	 * 获取微信分享配置
	 */
	public boolean getWxShareDetails(Context ctx, String bid, int type, INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "wxconfig");
		queryParams.put("ak", "tkr_android");
		queryParams.put("type", String.valueOf(type));
		queryParams.put("bid", bid);
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray res = (JSONArray) response;
					ShareBean mShareBean = null;
					try {
						// An empty array throws here and yields a null bean, still delivered as
						// success.
						JSONObject obj = res.getJSONObject(0);
						if (null != obj) {
							mShareBean = new Gson().fromJson(obj.toString(),
									ShareBean.class);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onFinished(mShareBean);
				} catch(Exception e) {
					super.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("adv", queryParams,
				connParams, cbProxy, feedbackUI);
	}
	
	/**
	 * 通过分享朋友空间增加书币
	 */
	public boolean addBookMoneyByWxShare(Context ctx, INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "summitwx");
		queryParams.put("ak", "tkr_android");
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback){
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray res = (JSONArray) response;
					// An empty reply gives a blank Response; "rs" and "ms" are required once an
					// object is present.
					Response mRespOnse = new Response();
					if (!(null == res || res.length() <= 0)) {
						JSONObject obj = res.getJSONObject(0);
						if (null != obj) {
							mRespOnse.rs = obj.getInt("rs");
							mRespOnse.ms = obj.getString("ms");
							
							if (obj.has("mt")) {
								mRespOnse.mt = obj.getString("mt");
							}
						}
					}
					super.onFinished(mRespOnse);
				} catch (Exception e) {
					super.onFinished(null);
				}
			}
			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.excuteURL(NBSConstant.URL_WEBSITE_V3 + "promotion/", queryParams, connParams, cbProxy, feedbackUI);
	}
	
	/**
	 * 获取分享
	 */
	public boolean getOneShareDetails(Context context, String bid, INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(context);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "wxconfigV2");
		queryParams.put("ak", "tkr_android");
		queryParams.put("bid", bid);
		NBSApiCallbackProxy cbProxy =new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object result) {
				try {
					JSONArray response = (JSONArray)result;
					Object value = null; 
					if (null != response) {
						// The whole array is parsed by Gson as a list of OneShareUtil.
						value = new Gson().fromJson(response.toString(), new TypeToken<List<OneShareUtil>>(){}.getType());
					}
					super.onFinished(value);
				} catch(Exception e) {
					super.onFinished(null);
				}
			}
			
			@Override
			public void onFailed(NBSError arg0) {
				// The error is replaced by null.
				super.onFailed((NBSError)null);
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.excuteURL(NBSConstant.URL_WEBSITE + "adv/Default.ashx", queryParams, connParams, cbProxy, feedbackUI);
	}

	/**
	 * 获取分享签到信息
	 */
	public boolean getShareSignInfo(final Context context, INBSApiCallback callback) {
		HashMap<String, String> connParams = createConnParams(context);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "getShareSignInfo");
		queryParams.put("ak", "tkr_android");
		NBSApiCallbackProxy cbProxy =new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object result) {
				try {
					JSONArray res = (JSONArray)result;
					OneShareInfo one = null;
					// Same pattern as getWxShareDetails, with OneShareInfo.
					try {
						JSONObject obj = res.getJSONObject(0);
						if (null != obj) {
							one = new Gson().fromJson(obj.toString(), OneShareInfo.class);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onFinished(one);
				} catch(Exception e) {
					super.onFinished(null);
				}
			}
			
			@Override
			public void onFailed(NBSError arg0) {
				super.onFailed(arg0);
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.excuteURL(NBSConstant.URL_WEBSITE_V3 + "share/Default.ashx", queryParams, connParams, cbProxy, null);
	}
	
	/**
	 * 提交分享签到
	 */
	public boolean submitShareSign(final Context context) {
		HashMap<String, String> connParams = createConnParams(context);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "summitShareSign");
		queryParams.put("ak", "tkr_android");
		// The reply's "rs" is read and discarded, and failures are ignored, so nothing reports
		// back.
		NBSApiCallback cbProxy =new NBSApiCallback() {
			@Override
			public void onFinished(Object result) {
				try {
					JSONArray res = (JSONArray)result;
					try {
						JSONObject obj = res.getJSONObject(0);
						if(null != obj) {
							obj.getInt("rs");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch(Exception e) {
				}
			}
			
			@Override
			public void onFailed(NBSError arg0) {
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.excuteURL(NBSConstant.URL_WEBSITE_V3 + "share/Default.ashx", queryParams, connParams, cbProxy, null);
	}
	
	
	/**
	 * 上传点击分享的数量
	 * @param context
	 * @param sourceCode
	 * @param adderCode
	 * @param clickNum
	 * @param callback
	 * @return
	 */
	public boolean upLoadOnClickCount(Context context, String sourceCode, String adderCode, int clickNum, INBSApiCallback callback) {
		// A count of zero or less returns false with no request.
		if(clickNum <= 0)
			return false;
		HashMap<String, String> connParams = createConnParams(context);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "submittotaldt");
		queryParams.put("ak", "tkr_android");
		if (!StringUtil.isEmpty(sourceCode)) {
			queryParams.put("cp", sourceCode);
		}
		if (!StringUtil.isEmpty(adderCode)) {
			queryParams.put("aid", adderCode);
		}
		queryParams.put("ct", Integer.toString(clickNum));
		// A random number makes each request URL differ.
		queryParams.put("rnd", Integer.toString(new Random().nextInt()));
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				super.onFinished(null);
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.excuteURL("http://stats.example/v1/system/", queryParams, connParams, cbProxy, null);
	}

	/**
	 * 书籍整本下载
	 */
	public boolean downBatchChapter(Context context, String objCode,
			String svid, int startOrder, int ordNum, boolean isChapter,
			String nbsPmId, boolean isvip, final String pmd, String pmid,
			String upmid, String th, String sd, String peid, String summary,
			int frompos, INBSApiCallback callback, IFeedbackUI feedbackUI) {
		// Defaults m_fromBookRack to false.
		return downBatchChapter(context, objCode, svid, startOrder, ordNum, isChapter, 
				nbsPmId, isvip, pmd, pmid, upmid, th, sd, peid, summary, false, frompos, callback, feedbackUI);
	}
	
	/**
	 * 书籍整本下载
	 */
	public boolean downBatchChapter(final Context ctx, String objCode,
			String svid, int startOrder, int ordNum, boolean isChapter,
			String nbsPmId, final boolean isvip, final String pmd, String pmid,
			String upmid, String th, String sd, String peid, String summary, boolean m_fromBookRack,int frompos,
			INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "downloadbatchcachekey");
		queryParams.put("ak", "tkr_android");
		queryParams.put("bid", objCode);
		queryParams.put("svid", svid);
		// startOrder is 0-based and sent 1-based: 0 becomes "1".
		queryParams.put("soid", Integer.toString(1 + startOrder));
		queryParams.put("rgc", Integer.toString(ordNum));
		queryParams.put("isc", Boolean.toString(isChapter));
		queryParams.put("pmd", pmd);
		// "isrm" is sent only in the confirmed state, as "1" when started from the bookshelf and
		// "0" otherwise.
		if (!StringUtil.isEmpty(nbsPmId)
				&& "confirmed"
						.equalsIgnoreCase(nbsPmId)) {
			if (m_fromBookRack) {
				queryParams.put("isrm", "1");
			} else {
				queryParams.put("isrm", "0");
			}
		}
		queryParams.put("isfc", Integer.toString(frompos));
		if (isvip) {
			queryParams.put("isvip", "true");
		}
		if (!StringUtil.isEmpty(nbsPmId)) {
			queryParams.put("pst", nbsPmId);
		}
		// Both promotion ids are gated on pmd being non-empty, not on their own values, so a null
		// pmid or upmid is put as a null value.
		if (!StringUtil.isEmpty(pmd)) {
			queryParams.put("pmid", pmid);
		}
		if (!StringUtil.isEmpty(pmd)) {
			queryParams.put("upmid", upmid);
		}
		if (!StringUtil.isEmpty(th)) {
			queryParams.put("pwy", th);
		}
		if (!StringUtil.isEmpty(sd)) {
			queryParams.put("cv", sd);
		}
		if (!StringUtil.isEmpty(peid)) {
			queryParams.put("coid", peid);
		}
		if (!StringUtil.isEmpty(summary)) {
			queryParams.put("rwy", summary);
		}
		queryParams.put("rnd", Integer.toString(new Random().nextInt()));
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray res = (JSONArray) response;
					if (null != res && res.length() > 0) {
						JSONObject obj = res.getJSONObject(0);
						// A reply with "st" needs payment; otherwise the chapter list is parsed
						// from the whole array without VIP, or from the first object with VIP.
						if (obj.has("st")) {
							Object packetResult = NBSChapterBatchPayInfo
									.fromJSON(obj);
							super.onFinished(packetResult);
						} else {
							if(!isvip)
								super.onFinished(NBSChapterBatchListInfo.parseJson(res));
							else
								super.onFinished(NBSChapterBatchListInfo.formJson(obj));
						}
					} else {
						// An empty or null array gives null.
						super.onFinished(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					super.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("book",
				queryParams, connParams, cbProxy, feedbackUI);
	}

	
	/**
	 * 获取免费VIP
	 */
	public boolean obtainFreeVip(final Context ctx, String atid,
			INBSApiCallback callback, IFeedbackUI feedbackUI) {
		if (StringUtil.isEmpty(atid)) {
			return false;
		}
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "submitlotteryactivity");
		queryParams.put("atid", atid);
		queryParams.put("ak", "tkr_android");
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray res = (JSONArray) response;
					if (res.length() > 0) {
						JSONObject obj = res.getJSONObject(0);
						if (obj.has("ms")) {
							// 服务器端错误
							super.onFinished(null);
						} else {
							// Without a message, "pmid" is parsed as an integer: "3" gives 3,
							// empty gives 0, and text such as "3a" throws and gives null.
							String type = obj.getString("pmid");
							Object packetResult = (!StringUtil.isEmpty(type) ? Integer.parseInt(type) : 0);
							super.onFinished(packetResult);
						}
					}
				} catch (Exception e) {
					super.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("promotion", queryParams,
				connParams, cbProxy, feedbackUI);
	}

	/**
	 * 用户签到接口
	 */
	public boolean userSignTag(final Context ctx, String mSignID, String month, String day,
			INBSApiCallback callback, IFeedbackUI feedbackUI) {
		if (StringUtil.isEmpty(mSignID)) {
			return false;
		}
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "submitusersignactivity");
		queryParams.put("ak", "tkr_android");
		queryParams.put("atid", mSignID);
		// The month goes as "dpd" and the day as "dtm"; "pmid" and "isrs" are fixed.
		queryParams.put("dpd", month);
		queryParams.put("dtm", day);
		queryParams.put("pmid", "1");
		queryParams.put("isrs", "true");
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray res = (JSONArray) response;
					if (res.length() > 0) {
						JSONObject obj = res.getJSONObject(0);
						if (obj.has("ms")) {
							// The "ms" value is delivered as whatever type the JSON holds.
							Object packetResult = obj.get("ms");
							super.onFinished(packetResult);
						} else {
							super.onFinished(null);
						}
					}
				} catch (Exception e) {
					super.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("promotion", queryParams,
				connParams, cbProxy, feedbackUI);
	}

	/**
	 * 获取签到信息
	 */
	public boolean obtainSignIn(final Context ctx, INBSApiCallback callback,
			IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "getusersignactivity");
		queryParams.put("cid", ChannelID.getChannelID(ctx));
		queryParams.put("ak", "tkr_android");
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					// The raw reply is forwarded.
					super.onFinished(response);
				} catch (Exception e) {
					super.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("promotion", queryParams,
				connParams, cbProxy, feedbackUI);
	}

	/**
	 * 进行签到
	 */
	public boolean onSignIn(final Context ctx, String signId, String year, String month,
			String day, INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "submitusersignactivity");
		queryParams.put("cid", ChannelID.getChannelID(ctx));
		queryParams.put("ak", "tkr_android");
		queryParams.put("atid", signId);
		// Here year goes as "dpd", month as "dtm", and day as "pmid" when non-empty.
		queryParams.put("dpd", year);
		queryParams.put("dtm", month);
		if (!StringUtil.isEmpty(day)) {
			queryParams.put("pmid", day);
		}
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray res = (JSONArray) response;
					if (null != res && res.length() > 0) {
						int len = res.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = res.getJSONObject(i);
							// The "upmid" values are read but not used; the listener gets the raw
							// reply, or "0" on error.
							if (obj.has("upmid")) {
								obj.getString("upmid");
							}
						}
					}
					super.onFinished(response);
				} catch (Exception e) {
					super.onFinished("0");
				}
			}

			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("promotion", queryParams,
				connParams, cbProxy, feedbackUI);
	}

	/**
	 * 获取短信包月支付扩展信息
	 */
	public boolean getSmssubPayExtendInfo(final Context ctx, int nbsPmId,
			INBSApiCallback callback, IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(ctx);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "getsmssubpayextendinfo");
		queryParams.put("ak", "tkr_android");
		queryParams.put("pcid", Integer.toString(nbsPmId));
		NBSApiCallbackProxy cbProxy = new NBSApiCallbackProxy(callback) {
			@Override
			public void onFinished(Object response) {
				try {
					JSONArray res = (JSONArray) response;
					Object packetResult = null;
					if (null != res && res.length() > 0) {
						JSONObject obj = res.getJSONObject(0);
						// Delivers the "ex" string, or null.
						if (obj.has("ex")) {
							String extendInfo = obj.getString("ex");
							packetResult = extendInfo;
						}
					}
					super.onFinished(packetResult);
				} catch (Exception e) {
					super.onFinished(null);
				}
			}

			@Override
			public void onFailed(NBSError nbsError) {
				if (ValueUtil.isNotEmpty(nbsError)) {
					NBSApi.this.loginAgainByCode(ctx, nbsError.errCode);
				}
			}
		};
		NBSApiExecuter executer = new NBSApiExecuter(ctx);
		return executer.execute("trade", queryParams, connParams,
				cbProxy, feedbackUI);
	}

	/**
	 * 解绑银行卡
	 * @param context
	 * @param callback
	 * @param feedbackUI
	 * @return
	 */
	public boolean unbundlingBank(Context context, INBSApiCallback callback,
			IFeedbackUI feedbackUI) {
		HashMap<String, String> connParams = createConnParams(context);
		HashMap<String, String> queryParams = createQueryParams(true);
		queryParams.put("op", "clearusersubpaychannel");
		queryParams.put("ak", "tkr_android");
		NBSApiExecuter executer = new NBSApiExecuter(context);
		return executer.execute("trade", queryParams, connParams,
				callback, feedbackUI);
	}

    public final boolean OpenFenTuiBook(final Context context, String bid, INBSApiCallback callback,
                                        IFeedbackUI feedback) {
        // A static JSON address for the book; no query or headers are added and no token is sent.
        String url = getBookDetailJsonUrl(bid);
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.excuteURL(url, null, null, new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    JSONArray array = (JSONArray) data;
                    if (array != null && array.length() > 0) {
                        // NBSBookInfo.fromJSON parses the whole array; empty or failing replies
                        // give null.
                        super.onFinished(NBSBookInfo.fromJSON(array));
                        return;
                    }
                } catch (Exception e) {
                }
                super.onFinished(null);
            }

            @Override
            public void onFailed(NBSError error) {
                if (ValueUtil.isNotEmpty(error)) {
                    loginAgainByCode(context, error.errCode);
                }
            }
        }, feedback, null);
    }

    public final boolean getBookRemDetail(final Context context, String bid, INBSApiCallback callback,
                                          IFeedbackUI feedback) {
        HashMap<String, String> connParams = createConnParams(context);

        HashMap<String, String> qparams = createQueryParams(true);
        qparams.put("op", "getbookremdetail");
        qparams.put("ak", "tkr_android");
        qparams.put("bid", bid);

        NBSApiCallbackProxy cbwrapper = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    String description = null;
                    JSONArray array = (JSONArray) data;
                    if (array != null && array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        // Delivers the "decp" description, or null.
                        if (obj.has("decp")) {
                            description = obj.getString("decp");
                        }
                    }
                    super.onFinished(description);
                } catch (Exception e) {
                    super.onFinished(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (ValueUtil.isNotEmpty(error)) {
                    loginAgainByCode(context, error.errCode);
                }
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.execute("book", qparams, connParams, cbwrapper, feedback);
    }

    public final boolean uploadLocalBook(Context context, String param, INBSApiCallback callback,
                                         IFeedbackUI feedback) {
        HashMap<String, String> connParams = createConnParams(context);

        HashMap<String, String> qparams = createQueryParams(true);
        qparams.put("op", "submituserlocalbookdata");
        qparams.put("ak", "tkr_android");

        // A fixed full URL, not built from NBSConstant.
        String url = "http://total.bookstore.example/v1/system/";
        NBSApiExecuter executer = new NBSApiExecuter(context);
        String paramString = null;
        if (param != null) {
            // The data goes as a form body, "ulbd=" plus the text; a null param sends no body.
            paramString = "ulbd=" + param;
        }
        return executer.excuteURL(url, qparams, connParams, callback, feedback, paramString);
    }

    public final boolean senLogToServer(Context context, String text) {
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> qparams = createQueryParams(true);
        qparams.put("op", "errlog");
        qparams.put("ak", "tkr_android");

        // Each report is one block: a line of equals signs, then semicolon-separated fields, then
        // the text on its own line.
        StringBuffer buffer = new StringBuffer();
        buffer.append("==========================================\n");
        buffer.append("time=").append(StringUtil.timeForamt(System.currentTimeMillis())).append(";");
        buffer.append("version=").append(ApplicationInfo.version).append(";");
        buffer.append("buildCode=").append(AndroidHardware.getVersionCode(context)).append(";");
        buffer.append("brand=").append(Build.BRAND).append(";");
        buffer.append("device=").append(Build.DEVICE).append(";");
        // The user name is read from the global ApplicationInfo.nbsApi, which may be a different
        // instance from this one.
        String userName = ApplicationInfo.nbsApi.getUserName();
        if (!StringUtil.isEmpty(userName)) {
            buffer.append("username=").append(userName).append(";\n");
        }
        buffer.append(text).append("\n");

        // The reply is ignored.
        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object data) {
            }
        };

        String url = NBSConstant.URL_WEBSITE + "ErrorLog/";
        String contextBody = buffer.toString();
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.excuteURL(url, qparams, connParams, callback, null, contextBody);
    }

    public boolean onShareGift(final Context context, String bid, INBSApiCallback callback,
                               IFeedbackUI feedback) {
        if (StringUtil.isEmpty(bid)) {
            return false;
        }
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> qparams = createQueryParams(true);
        qparams.put("op", "submitusersharebook");
        qparams.put("ak", "tkr_android");
        qparams.put("bid", bid);

        NBSApiCallbackProxy cbwrapper = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    String description = null;
                    JSONArray array = (JSONArray) data;
                    if (array != null && array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        if (obj.has("ms")) {
                            description = obj.getString("ms");
                        }
                    }
                    super.onFinished(description);
                } catch (Exception e) {
                    // Parse errors deliver an empty string instead of null.
                    super.onFinished("");
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (ValueUtil.isNotEmpty(error)) {
                    loginAgainByCode(context, error.errCode);
                }
            }
        };
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.execute("promotion", qparams, connParams, cbwrapper, feedback);
    }

    /**
     * 上传邀请码
     *
     * @param uname   邀请码
     */
    public boolean uploadYQNumber(Context context, String uname, INBSApiCallback callback, IFeedbackUI feedback) {
        if (StringUtil.isEmpty(uname)) {
            return false;
        }
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> qparams = createQueryParams(true);
        qparams.put("op", "touserinvite");
        qparams.put("ak", "tkr_android");
        // The activity id is fixed at "50"; uname holds the invite code.
        qparams.put("atid", "50");
        qparams.put("un", uname);
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.execute("user", qparams, connParams, callback, feedback);
    }

    /**
     * 手机支付自动冲正购买
     *
     * @param tid      手机支付成功后，服务器返回的订单id
     */
    public boolean smsChargeAutoCompensateLosses(Context context, String tid, INBSApiCallback callback, IFeedbackUI feedback) {
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> qparams = createQueryParams(true);
        qparams.put("op", "smschargeautolosses");
        qparams.put("ak", "tkr_android");
        qparams.put("tid", tid);
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.execute("trade", qparams, connParams, callback, feedback);
    }

    /**
     * 微信支付，请求交易流水号
     */
    public boolean sendWxRequestParmater(Context context, PayInfo payInfo, INBSApiCallback callback, IFeedbackUI feedback) {
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> qparams = createQueryParams(true);
        qparams.put("op", "sendweixinpayparameter");
        qparams.put("ak", "tkr_android");

        // payInfo.user_id is sent as the trade id.
        qparams.put("tid", payInfo.user_id);
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.execute("trade", qparams, connParams, callback, feedback);
    }

    public boolean GetHotSearch(final Context context, final INBSApiCallback callback, IFeedbackUI feedback) {
        NBSApiCallbackProxy wrapper = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    // Calls the original callback directly rather than through super, so callback
                    // must be non-null.
                    callback.onFinished(data);
                } catch (Exception e) {
                    super.onFinished(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (ValueUtil.isNotEmpty(error)) {
                    loginAgainByCode(context, error.errCode);
                }
            }
        };

        String str = loginInfo.token;
        // the token itself is not written to the log
        System.out.println("token=" + (str != null ? "***" : null));
        NBSApiExecuter executer = new NBSApiExecuter(context);
        // getHotSearch returns null when not logged in, and that null is passed on as the URL.
        return executer.excuteURL(getHotSearch(context), null, null, wrapper, feedback);
    }
    public boolean GetLike(final Context context, final INBSApiCallback callback, IFeedbackUI feedback,String bton) {
        NBSApiCallbackProxy wrapper = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    callback.onFinished(data);
                } catch (Exception e) {
                    super.onFinished(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (ValueUtil.isNotEmpty(error)) {
                    loginAgainByCode(context, error.errCode);
                }
            }
        };

        String str = loginInfo.token;
        // the token itself is not written to the log
        System.out.println("token=" + (str != null ? "***" : null));
        NBSApiExecuter executer = new NBSApiExecuter(context);
        // The URL from getLikeUrl carries bton, encoded.
        return executer.excuteURL(getLikeUrl(context,bton), null, null, wrapper, feedback);
    }
    /**
     * The home, category, book list, rank, search, help and classified pages share getHomeUrlImpl,
     * which adds no token.
     */
    public String getHomeUrl(Context context) {
        return getHomeUrlImpl(context, NBSConstant.OP_MAIN_NEW);
    }

    public String getCategoryUrl(Context context) {
        return getHomeUrlImpl(context, NBSConstant.OP_CATEGORY_NEW);
    }

    public String getBookListUrl(Context context) {
        return getHomeUrlImpl(context, NBSConstant.OP_BOOKLIST_NEW);
    }

    public String getChoseUrl(Context context) {
        return getChoseUrlImpl(context, NBSConstant.OP_CHOSE);
    }

    public String getRankUrl(Context context) {
        return getHomeUrlImpl(context, NBSConstant.OP_RANK);
    }

    public String getSearchUrl(Context context) {
        return getHomeUrlImpl(context, NBSConstant.OP_SEARCH_NEW);
    }

    // 帮助中心
    public String getHelpUrl(Context context) {
        return getHomeUrlImpl(context, "Helpinfo");
    }

    // 个人中心
    public String getUserUrl(Context context) {
        // The user page requires a session and carries the token.
        return getUserUrlImpl(context, "user");
    }
    /**
     * 获取分类商城的URL
     *
     * @param context 上下文
     * @return 分类商城的URL
     */
    public String getClassifyUrl(Context context) {
        return getHomeUrlImpl(context, NBSConstant.OP_CLASSIFIED);
    }

    /**
     * 根据页签的标识获取活动的URL
     *
     * @param context 上下文
     * @return 活动的URL的basePath
     */
    public String getActivityUrl(Context context) {
        return getActivityUrl(context, NBSConstant.OP_ACTIVITY);
    }

    /**
     * 分类列表的url
     */
    public String getClassifyList(Context context) {
        if (!isLogin()) {
            return null;
        }
        // sc and msc are the screen buckets from getDisplayWidthRange and getMSCDisplayWidth; lw
        // is "ul" for account and "dl" for device sessions.
        return String.format(
                NBSConstant.URL_BOOK_STORE
                        + "classified/Index/?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    /**
     * 提交五星好评
     */
    public String submitFiveStarPraise(Context context) {
        if (!isLogin()) {
            return null;
        }
        // The activity id comes from ChargeCenter.perfect_comment_id.
        return String.format(
                NBSConstant.URL_WEBSITE
                        + "User/?vw=nml&op=%s&atid=%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                "updateuserfivestars", ChargeCenter.perfect_comment_id, URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    public String getHotSearch(Context context) {
        if (!isLogin()) {
            return null;
        }
        // This result is not used; the token is encoded again in the format call.
        URLEncoder.encode(getToken());
        // A fixed version and channel are sent in place of the app version.
        return String.format(
                NBSConstant.URL_WEBSITE
                        + "Book/?vw=nml&op=%s&tk=%s&ak=tkr_android&vsn=2000000&cid=0",
                "getremkeyword", URLEncoder.encode(getToken()));
    }
    public String getLikeUrl(Context context,String bton) {
        if (!isLogin()) {
            return null;
        }
        URLEncoder.encode(getToken());
        // bton is encoded too, and URLEncoder.encode throws on a null bton.
        return String.format(
                NBSConstant.URL_WEBSITE_V3
                        + "Book/?vw=nml&op=%s&tk=%s&ak=tkr_android&&bton=%s",
                "getbookfrombton", URLEncoder.encode(getToken()), URLEncoder.encode(bton));
    }

    /**
     * 获得活动页面的url
     *
     * @param op      页签的op
     */
    public String getActivityUrl(Context context, String op) {
        if (!isLogin()) {
            return null;
        }
        // op is placed straight after the store base, followed by the query.
        return String.format(
                NBSConstant.URL_BOOK_STORE + "%s?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                op, URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }


    /**
     * 获得送福利的url
     *
     * @param giftOp  福利的op
     */
    public String getGift(Context context, String giftOp) {
        if (!isLogin()) {
            return null;
        }

        // giftOp is followed directly by "&tk=", so giftOp has to bring its own "?" and first
        // parameter.
        return String.format(
                NBSConstant.URL_BOOK_STORE + "%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                giftOp, URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    /**
     * 获得我的活动的url
     */
    public String getMyActivityUrl(Context context) {
        // No session check; lw appears twice, the first time empty.
        return String.format(
                NBSConstant.URL_BOOK_STORE + "User/Promotion/?tk=%s&ak=tkr_android&lw=&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    public String getScreenRecommendUrl(Context context, String url) {
        try {
            // getToken returns an empty string only when loginInfo is null, so the token-less form
            // is chosen only for a session whose token is null.
            if (null != getToken()) {
                return String.format(
                        url + "?tk=%s&ak=tkr_android&lw=&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                        URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                        Integer.toString(getDisplayWidthRange(context)),
                        Integer.toString(getMSCDisplayWidth(context)),
                        ApplicationInfo.version);
            } else {
                return String.format(
                        url + "?ak=tkr_android&lw=&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                        isAccountLogin() ? "ul" : "dl",
                        Integer.toString(getDisplayWidthRange(context)),
                        Integer.toString(getMSCDisplayWidth(context)),
                        ApplicationInfo.version);
            }

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * base url
     */
    public String getBookDetailUrl(Context context, String bookId, String cVer) {
        String tk = getToken();
        // An empty token or book id gives null.
        if (ValueUtil.isStrEmpty(tk)) {
            return null;
        } else if (StringUtil.isEmpty(bookId)) {
            return null;
        }

        if (!NBSConstant.OP_MAIN.equals("home")) {


            // The book id appears twice, in the page path and as "id"; cVer goes as "cv".
            return String.format(
                    NBSConstant.URL_BOOK_STORE
                            + "BookDetail/Index/%s.chtml?id=%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&cv=%s&msc=%s&vsn=%s",
                    bookId, bookId, URLEncoder.encode(tk), isAccountLogin() ? "ul" : "dl",
                    Integer.toString(getDisplayWidthRange(context)),

                    cVer,
                    Integer.toString(getMSCDisplayWidth(context)),
                    ApplicationInfo.version);
        } else {

            return String.format(
                    NBSConstant.URL_BOOK_STORE
                            + "BookDetail/Index/%s.chtml?id=%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&cv=%s&msc=%s&vsn=%s",
                    bookId, bookId, URLEncoder.encode(tk), isAccountLogin() ? "ul" : "dl",
                    Integer.toString(getDisplayWidthRange(context)),

                    cVer,
                    Integer.toString(getMSCDisplayWidth(context)),
                    ApplicationInfo.version);
        }
    }

    /**
     * No token: the page can be opened without a session.
     */
    private String getChoseUrlImpl(Context context, String op) {
        return String.format(
                NBSConstant.URL_BOOK_STORE + "%s?ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                op, isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    private String getHomeUrlImpl(Context context, String op) {

        return String.format(
                NBSConstant.URL_BOOK_STORE + "%s?ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                op, isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    private String getUserUrlImpl(Context context, String op) {
        if (!isLogin()) {
            return null;
        }
        // op names the page folder, followed by "/index".
        return String.format(
                NBSConstant.URL_BOOK_STORE + "%s/index?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                op, URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    public String getBookStoreSeachURL(Context context) {
        // Uses the global ApplicationInfo.nbsApi's token and mode rather than this instance's.
        return String.format(NBSConstant.URL_BOOK_STORE + "search/index.chtml?tk=%s&ak=tkr_android&lw=&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                URLEncoder.encode(ApplicationInfo.nbsApi.getToken()), ApplicationInfo.nbsApi.isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    public String getBookSeachURL(Context context, String down_ver) {
        // down_ver is placed unencoded as the keyword; sc is empty and the login way fixed at
        // "ul".
        return String.format(
                NBSConstant.URL_BOOK_STORE + "Search/List?tk=%s&ak=tkr_android&keyword=%s&lw=ul&ism=1&sc="
                        + "&target=_blank&opvn=2&vsn=" + "%s",
                URLEncoder.encode(ApplicationInfo.nbsApi.getToken()),
                down_ver, ApplicationInfo.version);
    }

    public String getBookComment(Context context, String bid) {
        String tk;
        // Any error, such as URLEncoder throwing on a null token, gives null.
        try {
            tk = URLEncoder.encode(getToken());
            return String
                    .format(NBSConstant.URL_BOOK_STORE
                                    + "BookDetail/Comment/%s.chtml?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                            bid, tk, isAccountLogin() ? "ul" : "dl",
                            Integer.toString(getDisplayWidthRange(context)),
                            Integer.toString(getMSCDisplayWidth(context)),
                            ApplicationInfo.version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 限时免费
     */
    public String getFreeBookUrl(Context context) {
        return String
                .format(NBSConstant.URL_BOOK_STORE
                                + "Class/List1/xsmf.chtml?cv=xsmf&target=_blank&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                        URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                        Integer.toString(getDisplayWidthRange(context)),
                        Integer.toString(getMSCDisplayWidth(context)),
                        ApplicationInfo.version);
    }

    public String getPayWay(Context context) {

        return String.format(NBSConstant.URL_BOOK_STORE
                                + "User/Payway?tk=%s&ak=tkr_android&lw=&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    /**
     * 充值
     */
    public String getBank(Context context, String uid, String mode, String tdn, String gn) {

        // Only gn and the token are encoded; uid, mode and tdn are placed as given.
        return String.format(NBSConstant.URL_BOOK_STORE
                        + "User/Bank?pcid=1&uid=%s&m=%s&pcht=bank&target=_blank&tdn=%s&gn=%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                uid, mode, tdn, URLEncoder.encode(gn), URLEncoder.encode(getToken()),
                isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    /**
     * @param oid     对应服务器的bibid
     * @param svid    本地书籍版本比id(server絮棉版本id)
     * @param bid     本地书籍bid
     * @param bn      本地书籍名字
     * @param total   本地书籍章节数
     */
    public String getBatchChapter(Context context, String oid, String svid, String bid, String bn,
                                  int total, String cVer) {
        // bn is encoded and total formatted as a decimal number.
        return String
                .format(NBSConstant.URL_BOOK_STORE
                                + "BookDetail/BatchDownload?oid=%s&svid=%s&bid=%s&bn=%s&total=%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&cv=%s&msc=%s&vsn=%s",
                        oid, svid, bid, URLEncoder.encode(bn), total, URLEncoder.encode(getToken()),
                        isAccountLogin() ? "ul" : "dl",
                        Integer.toString(getDisplayWidthRange(context)),
                        cVer,
                        Integer.toString(getMSCDisplayWidth(context)),
                        ApplicationInfo.version);
    }

    public String getUserLevel(Context context) {
        return String
                .format(NBSConstant.URL_BOOK_STORE
                                + "Task/Note?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                        URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                        Integer.toString(getDisplayWidthRange(context)),
                        Integer.toString(getMSCDisplayWidth(context)),
                        ApplicationInfo.version);
    }

    public String getBookDetailJsonUrl(String bookid) {
        // The id appears twice, as folder and as part of the file name.
        return String.format("http://rm2.bookstore.example/book/%s/bdu_%s_4.json", bookid, bookid);
    }

    public int getDisplayWidthRange(Context context) {
        // Screen height buckets: up to 960 gives 640, 961 to 1280 gives 768, 1281 to 1920 gives
        // 1080, and anything taller keeps the starting 640; 1280 gives 768 and 2400 gives 640.
        int dw = 640;
        int dh = AndroidUtil.getDisplayHeight(context);
        if (dh <= 960) {
            dw = 640;
        } else if (dh > 960 && dh <= 1280) {
            dw = 768;
        } else if (dh > 1280 && dh <= 1920) {
            dw = 1080;
        }
        return dw;
    }

    public int getMSCDisplayWidth(Context context) {
        // Like getDisplayWidthRange with one more bucket: up to 800 gives 480, so 800 gives 480
        // and 854 gives 640; taller than 1920 gives 640.
        int height = AndroidUtil.getDisplayHeight(context);
        if (height <= 800)
            return 480;
        else if (height <= 960)
            return 640;
        else if (height <= 1280 && height > 960)
            return 768;
        else if (height > 1280 && height <= 1920)
            return 1080;
        else
            return 640;
    }

    public String getBookStoreBaseUrl(Context context, String page, String arg, String argMore) {
        if (StringUtil.isEmpty(page))
            return null;
        // cv is arg followed directly by argMore; page "Channel/Index", arg "x" and no argMore
        // give a path starting "Channel/Index/?cv=x&tk=".
        return String.format(NBSConstant.URL_BOOK_STORE + "%s/?cv=%s%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", page, arg, argMore == null ? "" : argMore, URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
    }

    private String getActionPageStr(String type) {
        // Maps ad types, ignoring case, to store page names; unknown or null types give null.
        if (type == null)
            return null;
        else if (type.equalsIgnoreCase("hot"))
            return "Hot";
        else if (type.equalsIgnoreCase("free"))
            return "LimitFree";
        else if (type.equalsIgnoreCase("sale"))
            return "SalePrice";
        else if (type.equalsIgnoreCase("bl"))
            return "List";
        else if (type.equalsIgnoreCase("blr"))
            return "List1";
        return null;
    }

    public String getClassifiedUrl(Context context, NBSAdInfo ad) {
        String page = getActionPageStr(ad.type);
        if (page == null)
            return null;
        String arg = ad.goUrl;
        String argMore = null;
        // List types add "&ishide=1&target=_blank" after the argument.
        if (ad.type.equalsIgnoreCase("bl") || ad.type.equalsIgnoreCase("blr"))
            argMore = "&ishide=1&target=_blank";
        return getBookStoreBaseUrl(context, "Classified/" + page, arg, argMore);
    }

    public String getChannelUrl(Context context, NBSAdInfo ad) {
        String page = "Channel/Index";
        String arg = ad.goUrl;
        String argMore = null;
        return getBookStoreBaseUrl(context, page, arg, argMore);
    }

    public String getCooperationUrl(Context context, NBSAdInfo ad) {
        String page = "Cooperation/Index";
        String arg = ad.goUrl;
        String argMore = "&target=_blank";
        return getBookStoreBaseUrl(context, page, arg, argMore);
    }

    private String getPromotionUrl(Context context, NBSAdInfo ad) {
        String url = ad.goUrl;
        String page = "Activity/BookActivityDetail";
        if (StringUtil.isEmpty(page))
            return null;
        // goUrl is the activity id, and "bn=1" is always added.
        String argMore = "&bn=1";
        return String.format(NBSConstant.URL_BOOK_STORE + "%s/?atid=%s%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", page, url, argMore, URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
    }

    private String getSubjectUrl(Context context, NBSAdInfo ad) {
        String url = ad.goUrl;
        if (StringUtil.isEmpty(url))
            return null;
        // A URL already on the book store base keeps its path and gets the common parameters,
        // joined with "&" when it has a query and "?" otherwise; any other text becomes the cv of
        // the fixed subject page.
        if (url.toLowerCase().startsWith(NBSConstant.URL_BOOK_STORE.toLowerCase()))
            // 检查是否为书城地址前缀
            return String.format("%s%stk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", url, url.contains("?") ? "&" : "?", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return getBookStoreBaseUrl(context, "Class/Subject/" + "rmzt.chtml", url, "");
    }

    private String getWebADUrl(Context context, String url) {
        if (StringUtil.isEmpty(url))
            return null;
        // Store URLs get the token and screen parameters; other URLs are returned untouched, so no
        // token is attached to them.
        if (url.toLowerCase().startsWith(NBSConstant.URL_BOOK_STORE.toLowerCase()))
            // 检查是否为书城地址前缀
            return String.format("%s%stk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", url, url.contains("?") ? "&" : "?", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public String getUrl(Context context, NBSAdInfo ad) {
        // Checks run in this order and the first match wins, so an ad that is a book detail opens
        // as one whatever else it matches; unmatched ads give null.
        if (ad.isBookDetail()) {
            String url = ad.goUrl;
            return getBookDetailUrl(context, url, "usertip");
        } else if (ad.isActivity()) {
            return getActivityUrl(context);
        } else if (getActionPageStr(ad.type) != null) {
            return getClassifiedUrl(context, ad);
        } else if (ad.isSpecSub())
            return getChannelUrl(context, ad);
        else if (ad.isWebAD())
            return getWebADUrl(context, ad.goUrl);
        else if (ad.isCooperation()) {
            return getCooperationUrl(context, ad);
        } else if (ad.isPromotion()) {
            return getPromotionUrl(context, ad);
        } else if (ad.isSubject()) {
            return getSubjectUrl(context, ad);
        }
        return null;
    }

    public String getGuideUrl(Context context, AdvertInfo mAdInfo) {
        // Advert types "11", "12" and "13" open a book detail, a recommended page and a web page;
        // any other type gives null.
        String goUrl = mAdInfo.getVcGoUrl();

        if (mAdInfo.getiAdvType().equals("11"))
            return getBookDetailUrl(context, goUrl, "usertip");

        if (mAdInfo.getiAdvType().equals("12"))
            return getRecommandUrl(context, goUrl);

        if (mAdInfo.getiAdvType().equals("13"))
            return getWebADUrl(context, goUrl);

        return null;
    }


    public String goDetailWelfareUrl(Context context, AdvertInfo info) {
        String url = info.getVcGoUrl();
        // 专门处理 我的福利部分跳转
        if (url != null && StringUtil.isNumeric(url)) {
            // 作品详情
            return getBookDetailUrl(context, url, "usertip");
        }

        return url;
    }


    private String getRecommandUrl(Context context, String url) {
        if (StringUtil.isEmpty(url))
            return null;
        if (url.toLowerCase().startsWith(NBSConstant.URL_BOOK_STORE.toLowerCase()))
            // 检查是否为书城地址前缀
            return String.format("%s%stk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", url, url.contains("?") ? "&" : "?", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public void getAdvertInfo(final Context context, String type, INBSApiCallback callback) {
        HashMap<String, String> conn = createConnParams(context);
        HashMap<String, String> query = createQueryParams(true);
        // "adtd" selects the advert kind.
        query.put("op", "adv");
        query.put("adtd", type);

        NBSApiExecuter executer = new NBSApiExecuter(context);
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(final Object data) {
                List<AdvertInfo> adverts = new ArrayList<AdvertInfo>();
                try {
                    JSONArray array = (JSONArray) data;
                    if (array != null && array.length() > 0) {
                        // 解析公告数据
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            // Each object is parsed by Gson and kept only when it has an id; an
                            // error stops the loop but keeps those already parsed.
                            AdvertInfo advert = gson.fromJson(json.toString(), AdvertInfo.class);
                            if (ValueUtil.isStrNotEmpty(advert.getId())) {
                                adverts.add(advert);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // 执行回调方法
                super.onFinished(adverts);
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
            }
        };
        executer.execute("adv", query, conn, proxy, null);
    }

    public void downloadAdvertImage(final Context ctx, AdvertInfo advert) {
        if (AndroidHardware.getExternalStoragePath() == null)
            return;

        if (ValueUtil.isEmpty(advert)) {
            return;
        }

        final String imgUrl = advert.getVcImgUrl();
        final String fstTitle = advert.getVcFstTitle();
        try {
            // The extension comes from the last dot, with the same index rule as
            // downloadBookImage.
            int location = imgUrl.lastIndexOf('.');

            if (location < 7) {
                return;
            }

            String suffix = imgUrl.substring(location);
            String coverDir = StorageService.getCoverfDir() + "/";
            // The file is named after the advert's first title; a title that resolves outside the
            // cover directory is refused.
            String imgPath = coverDir + fstTitle + suffix;

            if (!isInsideDir(new File(coverDir), new File(imgPath))) {
                return;
            }

            if (new File(imgPath).exists()) {
                // 图片已经存在
                return;
            }

            HttpUtils http = new HttpUtils();
            // The download runs in the background; on success the local path is stored under
            // "hasAdvertImage", and failures are ignored.
            http.download(imgUrl, imgPath, true, new RequestCallBack<File>() {
                @Override
                // 完成
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // 缓存到本地环境
                    String localPath = responseInfo.result.getPath();
                    ReferenceUtils.setString(ctx, "hasAdvertImage", localPath);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loginAgainByCode(Context context, int code) {
        // Only error code -1 does anything: the token is cleared in memory only and not saved.
        if (-1 == code) {
            // 令牌错误
            if (ValueUtil.isEmpty(this.loginInfo))
                return;

            this.loginInfo.token = null;

            System.out.println("重新登录...");
        }
    }

    protected void updateBookInfo(NBSBookInfo book) {
        if (ValueUtil.isEmpty(book))
            return;

        if (ValueUtil.isStrEmpty(loginInfo.userName))
            return; // 不存在云图书

        try {
            // A non-numeric book id throws here and is caught, leaving the cloud list untouched.
            long bookId = Long.parseLong(book.id);
            List<BookNetMark> bookList = AppManager.instance.getCloudBookList();
            // 更新书籍信息
            if (ValueUtil.isListNotEmpty(bookList)) {
                for (BookNetMark bookInfo : bookList) {
                    BookUrl tmpUrl = bookInfo.Url;

                    if (ValueUtil.isNotEmpty(tmpUrl) && ValueUtil.isNotEmpty(tmpUrl.netBookId)) {
                        // Matching cloud entries get the volume count, as text, and the end flag
                        // from the fresh book info; the list is then written back whole.
                        if (bookId == tmpUrl.netBookId) {
                            // 找到对应的云图书
                            bookInfo.vct = book.volumeCount + ""; // 囊括卷册数
                            bookInfo.es = book.es; // 囊括结束标志
                        }
                    }
                }
            }

            AppManager.instance.setCloudBookList(bookList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 提交回调链接信息
    public void doSubmitTradeback(final Context context, final NBSApiCallback callback) {
        String pcsid = "";
        int mncCode = -1; // mnc值
        // The carrier code picks pcsid as in getDefaultPayConfig; -1 stops here, and any other
        // unmatched code keeps an empty pcsid.
        mncCode = SMSChargingActivity.getMNC(context); // 获取mnc值
        switch (mncCode) {
            case 9:
                pcsid = "yd";
                break;
            case 10:
                pcsid = "lt";
                break;
            case 11:
                pcsid = "dx";
                break;
            default:
                break;
        }
        if (mncCode == -1)
            return;
        String phoneNum = PhoneUtility.getPhoneNumber(context);
        if (ValueUtil.isStrEmpty(phoneNum))
            return;
        // The number is normalized by getPhoneNum and must pass isMobileNO, otherwise no request
        // is sent.
        phoneNum = PhoneUtility.getPhoneNum(phoneNum);
        if (!PhoneUtility.isMobileNO(phoneNum))
            return;
        HashMap<String, String> conn = createConnParams(context);
        HashMap<String, String> query = createQueryParams(true);
        query.put("pcsid", pcsid);
        query.put("mob", phoneNum);
        query.put("op", "SubmitTradeback");
        query.put("vw", "nml");
        query.put("pcid", Integer.toString(mncCode));

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(final Object data) {
                try {
                    JSONArray array = (JSONArray) data;
                    if (array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        // A reply with "st" is parsed into SendSMS and stored globally through
                        // SendSMSData; the listener gets an empty string either way.
                        if (obj.has("st")) {
                            Gson gson = new Gson();
                            SendSMS send = gson.fromJson(obj.toString(), SendSMS.class);
                            if (ValueUtil.isNotEmpty(send)) {
                                SendSMSData.setSendSms(send);
                            }
                        }
                    }

                    // 执行回调方法
                    super.onFinished("");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailed(NBSError error) {
                // Failures are never forwarded.
                if (ValueUtil.isEmpty(error))
                    return;
            }
        };
        String scurl = "http://api.bookstore.example/Api/trade.ashx";
        NBSApiExecuter executer = new NBSApiExecuter(context);
        executer.excuteURL(scurl, query, conn, proxy, null);
    }

    // 提交订购成功，回调链
    public void doTradebackTotel(Context context, final NBSApiCallback callback, String short_num, String order_num) {
        String pcsid = "";
        HashMap<String, String> conn = createConnParams(context);
        HashMap<String, String> query = createQueryParams(true);

        int mncCode = -1; // mnc值
        mncCode = SMSChargingActivity.getMNC(context); // 获取mnc值
        switch (mncCode) {
            case 9:
                pcsid = "yd";
                break;
            case 10:
                pcsid = "lt";
                break;
            case 11:
                pcsid = "dx";
                break;
            default:
                break;
        }
        if (mncCode == -1)
            return;
        String phoneNum = PhoneUtility.getPhoneNumber(context);
        if (ValueUtil.isStrEmpty(phoneNum))
            return;
        System.out.println("mob=" + phoneNum);
        phoneNum = PhoneUtility.getPhoneNum(phoneNum);
        if (!PhoneUtility.isMobileNO(phoneNum))
            return;
        query.put("pcsid", pcsid);
        query.put("mob", phoneNum);
        query.put("op", "Trade");
        query.put("vw", "nml");
        query.put("pcid", Integer.toString(mncCode));
        // short_num and order_num go as "step" and "remark".
        query.put("step", short_num);
        query.put("remark", order_num);

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(final Object data) {
                try {
                    JSONArray array = (JSONArray) data;
                    array.length();
                    // 执行回调方法
                    super.onFinished("");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (ValueUtil.isEmpty(error))
                    return;
            }
        };
        NBSApiExecuter executer = new NBSApiExecuter(context);
        // The first argument is the literal text "TradebackTotel", where other calls pass a full
        // URL.
        executer.excuteURL("TradebackTotel", query, conn, proxy, null);
    }

    // 获取分享地址
    public String getOneShareUrl(Context context) {
        UmengEventService.OneShareBrowseSite(); // 记录友盟事件:一键分享
        // The share page URL with the common parameters; "target=_blank" appears twice.
        String url = String.format(NBSConstant.URL_BOOK_STORE + "Share/Index?target=_blank&target=_blank&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public void getMemberConfig(Context context, INBSApiCallback callback, IFeedbackUI notify) {
        HashMap<String, String> conn = createConnParams(context);
        HashMap<String, String> query = createQueryParams(true);
        // No explicit "ak"; createQueryParams supplies it.
        query.put("op", "MemberConfig");
        NBSApiExecuter executer = new NBSApiExecuter(context);
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(final Object data) {
                try {
                    JSONArray array = (JSONArray) data;
                    if (array.length() > 0) {
                        Gson gson = new Gson();
                        List<MemberConfigModel> items = new ArrayList<MemberConfigModel>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each entry is parsed by Gson into MemberConfigModel; an empty array
                            // gives null and an error becomes a null failure.
                            MemberConfigModel item = gson.fromJson(array.getJSONObject(i).toString(), MemberConfigModel.class);
                            items.add(item);
                        }
                        super.onFinished(items);
                    } else {
                        super.onFinished(null);
                    }
                } catch (Exception ex) {
                    super.onFailed(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(null);
            }
        };
        String scurl = NBSConstant.URL_WEBSITE_V3 + "Config/Default.ashx";
        executer.excuteURL(scurl, query, conn, proxy, notify);
    }

    public void getHWMemberConfig(Context context, INBSApiCallback callback, IFeedbackUI notify) {
        HashMap<String, String> conn = createConnParams(context);
        HashMap<String, String> query = createQueryParams(true);
        // Same as getMemberConfig with a different op.
        query.put("op", "HWPayConfigpmid");
        NBSApiExecuter executer = new NBSApiExecuter(context);
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(final Object data) {
                try {
                    JSONArray array = (JSONArray) data;
                    if (array.length() > 0) {
                        Gson gson = new Gson();
                        List<MemberConfigModel> items = new ArrayList<MemberConfigModel>();
                        for (int i = 0; i < array.length(); i++) {
                            MemberConfigModel item = gson.fromJson(array.getJSONObject(i).toString(), MemberConfigModel.class);
                            items.add(item);
                        }
                        super.onFinished(items);
                    } else {
                        super.onFinished(null);
                    }
                } catch (Exception ex) {
                    super.onFailed(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(null);
            }
        };
        String scurl = NBSConstant.URL_WEBSITE_V3 + "Config/Default.ashx";
        executer.excuteURL(scurl, query, conn, proxy, notify);
    }

    public String getScoreMarketUrl(Context context) {
        // The score market, score history, score spending and task pages below share the same
        // common parameters.
        String url = String.format(NBSConstant.URL_BOOK_STORE + "Share/ScoreMarket?target=_blank&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public String getScoreAddInfoUrl(Context context) {
        String url = String.format(NBSConstant.URL_BOOK_STORE + "Share/ScoreAddInfo?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public String getScoreReduceInfoUrl(Context context) {
        String url = String.format(NBSConstant.URL_BOOK_STORE + "Share/ScoreReduceInfo?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public String getSignUrl(Context context) {
        String url = String.format(NBSConstant.URL_BOOK_STORE + "User/Task?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s", URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public boolean getUserSign(Context context, INBSApiCallback callback, IFeedbackUI notify) {
        HashMap<String, String> conn = createConnParams(context);
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "GetUserSign");
        query.put("ak", "tkr_android");
        NBSApiExecuter executer = new NBSApiExecuter(context);
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(final Object data) {
                try {
                    JSONArray array = (JSONArray) data;
                    SignInfo items = null;
                    if (array != null) {
                        // An empty array throws here and yields null as success.
                        JSONObject obj = array.getJSONObject(0);
                        Gson gson = new Gson();
                        items = gson.fromJson(obj.toString(), SignInfo.class);
                    }
                    super.onFinished(items);
                } catch (Exception ex) {
                    super.onFinished(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(null);
            }
        };
        String scurl = NBSConstant.URL_WEBSITE_V3 + "promotion/";
        return executer.excuteURL(scurl, query, conn, proxy, notify);
    }

    public boolean subbmitUserSign(Context ctx, INBSApiCallback callback, IFeedbackUI mFeedback) {
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "summitUsersign");
        query.put("ak", "tkr_android");

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object object) {
                try {
                    SignInfo data = null;
                    JSONArray webJson = (JSONArray) object;
                    if (null != webJson) {
                        JSONObject jsonObj = webJson.getJSONObject(0);
                        Gson gson = new Gson();
                        data = gson.fromJson(jsonObj.toString(), SignInfo.class);
                    }
                    super.onFinished(data);
                } catch (Exception e) {
                    super.onFinished(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(null);
            }
        };
        String packageCmdName = NBSConstant.URL_WEBSITE_V3 + "promotion/";
        return new NBSApiExecuter(ctx).excuteURL(packageCmdName, query, conn, proxy, mFeedback);
    }

    public boolean getUserTask(Context ctx, INBSApiCallback callback, IFeedbackUI mFeedback) {
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "getusertask");
        query.put("ak", "tkr_android");

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object object) {
                try {
                    NewComerTask data = null;
                    JSONArray webJson = (JSONArray) object;
                    if (null != webJson) {
                        JSONObject jsonObj = webJson.getJSONObject(0);
                        Gson gson = new Gson();
                        data = gson.fromJson(jsonObj.toString(), NewComerTask.class);
                    }
                    super.onFinished(data);
                } catch (Exception e) {
                    super.onFailed(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(null);
            }
        };
        String packageCmdName = NBSConstant.URL_WEBSITE_V3 + "promotion/";
        return new NBSApiExecuter(ctx).excuteURL(packageCmdName, query, conn, proxy, mFeedback);
    }

    public boolean subbmitUserTask(int taskId, Context ctx, INBSApiCallback callback, IFeedbackUI mFeedback) {
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "summitusertask");
        query.put("ak", "tkr_android");
        query.put("taskid", String.valueOf(taskId));
        // The task state is fixed at 4.
        query.put("taskst", String.valueOf(4));

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object object) {
                try {
                    JSONArray webJson = (JSONArray) object;
                    if (null != webJson && webJson.length() > 0){
                        JSONObject jsonObj = webJson.getJSONObject(0);
                        int result = jsonObj.getInt("rs");
                        // Only rs 1 reports success; any other value calls nothing.
                        if (1 == result) {
                            super.onFinished(null);
                        }
                    }
                } catch (Exception e) {
                    super.onFailed(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(null);
            }
        };
        String packageCmdName = NBSConstant.URL_WEBSITE_V3 + "promotion/";
        return new NBSApiExecuter(ctx).excuteURL(packageCmdName, query, conn, proxy, mFeedback);
    }

    public void getSMSCode(Context ctx, String type,String mobile,String mobKey,NBSApiCallback callback){
        HashMap<String, String> conn = createConnParams(ctx);
        // No token: this works before login.
        HashMap<String, String> query = createQueryParams(false);
        query.put("ak", "tkr_android");
        query.put("op", "sendsms");
        query.put("type", type);
        query.put("mobkey",mobKey);
        query.put("mob", mobile);

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        executer.execute("system", query, conn, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object object) {
                try {
                    JSONArray webJson = (JSONArray) object;
                    if (webJson.length() > 0) {
                        JSONObject jsonObj = webJson.getJSONObject(0);
                        // The listener gets the integer "rs"; an empty array calls nothing.
                        super.onFinished(jsonObj.getInt("rs"));
                    }
                } catch (Exception e) {

                }
                // Clears loginIsCalling although this method does not set it; failures are not
                // forwarded.
                loginIsCalling = false;
            }

            @Override
            public void onFailed(NBSError error) {
                loginIsCalling = false;
            }
        }, null);
    }

    public void bindMobile(Context ctx,String mobile ,String password,String code, NBSApiCallback callback) {
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(true);
        query.put("ak", "tkr_android");
        query.put("op", "bindmob");
        query.put("mob", mobile);
        query.put("pw", password);
        query.put("code", code);

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        executer.execute("system", query, conn, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object object) {
                super.onFinished(object);
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
            }
        }, null);
    }

    /**
     * Registers by mobile number with an SMS code.
     */
    public void exeRegisterNew(Context ctx,String mobile,String password,String code,int where, NBSApiCallback callback){
        final String cacheBaseUrl = StorageService.getOnlineCacheDir();
        int regType = SharedPreferenceUtils.getIntegerSP(ctx, "recover_login_data", "recover_login_data_key", 0);
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(false);
        // These id lookups discard their results; the two ids are read again below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            DeviceIdUtils.getOaidDeviceId(ctx);
        }else {
            DeviceIdUtils.getDeviceId(ctx);
        }
        query.put("ak", "tkr_android");
        query.put("op", "regmob");
        query.put("code",code);
        query.put("mob", mobile);
        query.put("pw", password);
        query.put("is_recover",regType+"");
        query.put("imei_no",DeviceIdUtils.getDeviceId(ctx));
        query.put("oaid_no",DeviceIdUtils.getOaidDeviceId(ctx));
        query.put("dt","");
        query.put("cid", ChannelID.getChannelID(ctx));

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        executer.execute("system", query, conn, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object object) {
                try {
                    // where == 1 registers without touching the session; any other value logs in
                    // as the new account, with the mobile number as user name.
                    if(where != 1) {
                        JSONArray webJson = (JSONArray) object;
                        if (webJson.length() > 0) {
                            JSONObject jsonObj = webJson.getJSONObject(0);
                            loginInfo.userName = mobile;
                            loginInfo.password = password;
                            loginInfo.token = jsonObj.getString("tk");
                            loginInfo.isDeviceLoginMode = false;
                            onCreatUserCloudBookShelfDir(cacheBaseUrl, loginInfo.userName);
                            saveLoginInfo();
                        }
                    }
                } catch (Exception e) {

                }
                loginIsCalling = false;
                super.onFinished(object);
            }

            @Override
            public void onFailed(NBSError error) {
                loginIsCalling = false;
                super.onFailed(error);
            }
        }, null);
    }

    public void getWoReaderChannelId(Context context, INBSApiCallback callback) {
        NBSApiExecuter executer = new NBSApiExecuter(context);
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
            }

            @Override
            public void onFinished(Object object) {
                try {
                    JSONArray jsonArray = (JSONArray) object;
                    if (jsonArray.length() > 0) {
                        JSONObject webJson = jsonArray.getJSONObject(0);
                        ThreeReaderId data = new ThreeReaderId();
                        if (webJson.has("heid")) {
                            data.heid = webJson.getString("heid");
                        }
                        if (webJson.has("woid")) {
                            data.woid = webJson.getString("woid");
                        }
                        super.onFinished(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The query is part of the URL, so no createQueryParams map and no token is sent.
        String url = NBSConstant.URL_WEBSITE_V3 + "Config/Default.ashx?op=readconfig&type=androidwoid";
        executer.execute(url, createConnParams(context), proxy);
    }

    public void getOnlineConfig(final Context ctx){
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(false);
        query.put("op","OnlineConfig");
        query.put("type","an_online_config");
        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object object) {
                try {
                    // The reply is turned back into text and parsed by Gson as a list of
                    // KeyConfigHelper, stored in the KeyConfigManager singleton and saved through
                    // StorageService; any error is ignored.
                    List<KeyConfigHelper> list = new Gson().fromJson(object.toString(), new TypeToken<List<KeyConfigHelper>>(){}.getType());
                    KeyConfigManager.getInstance().setConfigData(list);
                    StorageService.startService(ctx).saveOrUpdateConfig(KeyConfigManager.getInstance());
                }catch (Exception e){

                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        String url = NBSConstant.URL_WEBSITE_V3 + "Config/";
        executer.excuteURL(url,query,conn,callback,null);
    }

    /**
     * 阿里支付
     * @param ctx
     * @param payInfo
     * @param callback
     */
    public void getAlipayInnerOrder(Context ctx, PayInfo payInfo, NBSApiCallback callback) {
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(true);
        query.put("ak", "tkr_android");
        query.put("op", "aopalipay");
        query.put("appid", "YOUR_ALIPAY_APP_ID");
        // The title embeds the amount, and "my" sends the money cast to int: 6.9 becomes "6".
        String title = "充值" + payInfo.money +"元";
        query.put("title", title);
        query.put("pwy", payInfo.channal);//支付方式
        query.put("my", (int) payInfo.money+"");
        query.put("amt",payInfo.bookMoney + "");
        if (!TextUtils.isEmpty(payInfo.pmid)) {
            query.put("pmid", payInfo.pmid);
        }
        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        executer.execute("trade", query, conn, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object object) {
                super.onFinished(object);
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
            }
        }, null);
    }

    public void getHelpInfo(Context ctx, String nk,final NBSApiCallback callback){
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "gethelpinfocontent");
        // "nk" selects the help entry.
        query.put("nk", nk);


        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        executer.execute("Helpinfo", query, conn, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object object) {
                super.onFinished(object);
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
            }
        }, null);
    }

    /**
     * 获取华为的下单接口
     * @param ctx
     * @param tl
     * @param my
     * @param pmid
     * @param callback
     */
    public void getHWPayInnerOrder(Context ctx, String tl, int my, String pmid, NBSApiCallback callback) {
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(true);
        query.put("ak", "tkr_android");
        query.put("op", "hwpay");
        query.put("tl", tl);
        // tl and my go as given; pmid is optional.
        query.put("my", String.valueOf(my));
        if (!TextUtils.isEmpty(pmid)) {
            query.put("pmid", pmid);
        }
        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        executer.execute("trade", query, conn, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object object) {

                try {
                    HWSignModel data = null;
                    JSONArray webJson = (JSONArray) object;
                    try{
                        // An empty array throws JSONException here, caught inside, so null is
                        // delivered as success.
                        JSONObject jsonObj = webJson.getJSONObject(0);
                        if (null != jsonObj) {
                            Gson gson = new Gson();
                            data = gson.fromJson(jsonObj.toString(), HWSignModel.class);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    super.onFinished(data);
                } catch (Exception e) {
                    super.onFailed(null);
                    super.onFailed(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
            }
        }, null);
    }

    public void subMitlottery(final Context ctx, String pk, INBSApiCallback callback, IFeedbackUI mFeedback){
        // An empty code does nothing; a code shorter than 9 characters shows a toast and sends
        // nothing.
        if (StringUtil.isEmpty(pk)) return;
        if (pk.length() < 9) {
            ToastHelper.show(ctx, "请输入正确的兑换码");
            return;
        }
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "submitactivitycode");
        query.put("pmcd", pk);
        query.put("ak", "tkr_android");
        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object object) {
                try {
                    JSONArray webJson = (JSONArray) object;
                    if (webJson.length() > 0){
                        JSONObject jsonObj = webJson.getJSONObject(0);
                        if (jsonObj.has("rs")){
                            // get returns the JSON value's own type, so only the string "1"
                            // matches; a numeric 1 takes the else branch.
                            if (jsonObj.get("rs").equals("1")) {
                                if (jsonObj.has("ms")) {
                                    Object msg = jsonObj.get("ms");
                                    super.onFinished("恭喜您获得：" + msg);
                                }else{
                                    super.onFinished("兑换成功");
                                }
                            } else {
                                // A failure code with "ms" delivers the message; without "ms"
                                // nothing is called.
                                if (jsonObj.has("ms")) {
                                    Object msg = jsonObj.get("ms");
                                    super.onFinished(msg);
                                }
                            }
                        }else{
                            // No "rs" at all is a failure with null.
                            super.onFailed(null);
                        }
                    }
                } catch (Exception e) {
                    super.onFailed(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
            }
        };
        String packageCmdName = NBSConstant.URL_WEBSITE_V3 + "promotion/";
        new NBSApiExecuter(ctx).excuteURL(packageCmdName, query, conn, proxy, null);
    }

    public void getEventInfo(Context ctx, INBSApiCallback callback){
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "adv");
        query.put("adtd", "18");
        query.put("cid",ChannelID.getChannelID(ctx));
        // The channel id is read once more for the filter below.
        final String channelID = ChannelID.getChannelID(ctx);
        NBSApiExecuter executer = new NBSApiExecuter(ctx);
        executer.execute("adv", query, conn, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object object) {
                List<AdvertInfo> list = new ArrayList<>();
                try {
                    JSONArray webJson = (JSONArray) object;
                    if (webJson.length() > 0) {
                        Gson gson = new Gson();
                        for (int i=0; i<webJson.length(); i++) {
                            AdvertInfo data = gson.fromJson(webJson.getJSONObject(i).toString(), AdvertInfo.class);
                            if(ValueUtil.isStrNotEmpty(data.getId())) {

                                // An advert with a channel list is kept only when one
                                // comma-separated item equals this app's channel exactly: "a,b"
                                // matches "b", while "a, b" does not because of the space.
                                if(!StringUtil.isEmpty(data.channelIds)) { // 假如渠道id为空，则直接添加
                                    String[] channelIds = data.channelIds.split(",");
                                    for(int k = 0; k < channelIds.length; k++) { // 比对渠道id，假如相等，添加
                                        if(channelIds[k].equals(channelID)) {
                                            list.add(data);
                                            break;
                                        }
                                    }
                                }else {
                                    list.add(data);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onFinished(list);
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
            }
        }, null);
    }

    /**
     * 上传头像url
     * @return
     */
    public String getUploadImgUrl(){
        if (!loginInfo.isLogin()) {
            return null;
        }
        // The upload URL carries the token and the icon op.
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "updateusericon");
        return URLHelper.createUrl(NBSConstant.URL_WEBSITE + "user/", query);
    }

    /**
     * 获取成长页的h5地址
     * @return
     */
    public String getGrowUrl(Context context) {
        if (!isLogin()) {
            return null;
        }
        // "sc" appears twice, first empty; the login way is fixed at "ul" and the token comes from
        // ApplicationInfo.nbsApi.
        String url = String.format(NBSConstant.URL_BOOK_STORE + "User/Grow?tk=%s&ak=tkr_android&pos=3&lw=ul&ism=1&sc=&target=_blank&sc=%s&msc=%s&vsn=%s",
                URLEncoder.encode(ApplicationInfo.nbsApi.getToken()), Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public void getSearchList(Context context, String key, INBSApiCallback callback) {
        HashMap<String, String> conn = createConnParams(context);
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "searchkeylist");
        // "ps" is fixed at 1 and the key goes as "sck".
        query.put("ps", "1");
        query.put("sck", key);

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object object) {
                try {
                    JSONArray webJson = (JSONArray) object;
                    if (webJson.length() > 0) {
                        List<String> list = new ArrayList<>();
                        for (int i=0; i<webJson.length(); i++) {
                            JSONObject jItem = webJson.getJSONObject(i);
                            // Only entries with "name" are collected; an empty result calls
                            // nothing.
                            if (jItem.has("name")) {
                                String name = jItem.getString("name");
                                list.add(name);
                            }
                        }
                        if (list.size() > 0) {
                            super.onFinished(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
            }
        };
        new NBSApiExecuter(context).excuteURL(NBSConstant.URL_WEBSITE_V3 + "book/", query, conn, proxy, null);
    }

    public String getBaiduUrl(Context context) {
        // Activity page URL with the common token and screen parameters.
        String url = String.format("https://activity.example/Activity/maketactivity2?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    /**
     * 获取福利地址
     * @param context
     * @param urlFirst
     * @return
     */
    public String getWelfareUrl(Context context, String urlFirst){
        String url = "";
        // An empty base gives an empty string.
        if (StringUtil.isEmpty(urlFirst)) {
            return url;
        }
        try {
            // A query starting with "?" is appended, so a urlFirst that already has a query ends
            // up with a second "?".
            url = urlFirst + String.format("?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                    URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    public String getGuoqingUrl(Context context) {
        String url = "";
        try {
            url = String.format("https://activity.example/activity/signinfo?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                    URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
    public String getZhongQiuUrl(Context context) {
        String url = "";
        try {
            url = String.format("https://activity.example/class/default?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                    URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    public void uploadUserIcon(Context context, String pathName, NBSApiCallback callback){
        try{
            // getUploadImgUrl is null when not logged in, and that null is passed on to ImageUtil.
            String url = getUploadImgUrl();
            // The picture is decoded against a 150 by 150 bound before upload.
            final int PIC_WIDTH = 150;
            final int PIC_HEIGHT = 150;
            Bitmap pic = ImageUtil.decodeBitmapFromFile(pathName, PIC_WIDTH, PIC_HEIGHT);
            ImageUtil.uploadUserIcon(context, pic, url, callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fixed addresses of static pages, returned without any token.
     */
    public String getQQSSUrl() {
        return "https://activity.example/Static/help/guidelinesForTortClaims.html";
    }

    public String getYHXYUrl() {
        return "https://static.example/html/user-agreement.html";
    }

    public String getYSXYUrl() {
        return "https://static.example/html/privacy-policy.html";
    }
}
