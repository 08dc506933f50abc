package com.torsaza.framework.os.android.net.nbs;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.os.android.channel.ChannelID;
import com.torsaza.framework.os.android.model.ApplicationInfo;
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

// Handles login, registration, device identification and user-related requests for the NBS service.
public final class NBSApi {

    /**
     * loginIsCalling is true from the start of each login or registration request until its
     * success or failure callback. Early returns leave it untouched.
     */
    private NBSCategoryInfoSet categories;
    private boolean loginIsCalling;
    private String pcsid;
    private String pmid;
    private NBSCategoryInfoSet rank;
    private NBSUserInfo userInfo;
    private NBSLoginInfo loginInfo;

    // create a new NBSApi object with empty login information
    public NBSApi() {
        this(new NBSLoginInfo());
    }

    // create a new NBSApi object with the given login information
    public NBSApi(NBSLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public void setLoginInfo(NBSLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * Returns an empty string when no login info is set.
     */
    public String getToken() {
        return loginInfo == null ? "" : loginInfo.token;
    }

    public String getUserID()
    {
        return loginInfo.userID;
    }

    public String getUserName() {
        return loginInfo.userName != null ? loginInfo.userName : null;
    }

    public boolean loginIsCalling() {
        return loginIsCalling;
    }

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
        return loginInfo.bookStoreVersion;
    }

    /**
     * A null info always needs an update. As a side effect, info.name is overwritten with the
     * logged-in user name. An empty time on info means update. An empty stored time means no
     * update. Otherwise any difference means update. If StorageService has no instance, the answer
     * is false.
     */
    public boolean isUserInfoNeedToUpdate(NBSUserInfo info) {
        if (info == null) {
            return true;
        }
        if (StorageService.instance() != null) {
            info.name = loginInfo.userName;
            if (StringUtil.isEmpty(info.userInfoModifiedTime)) {
                return true;
            } else if (StringUtil.isEmpty(loginInfo.getUserInfoMotdifiedTime())) {
                return false;
            } else if (!info.userInfoModifiedTime.equals(loginInfo.getUserInfoMotdifiedTime())) {
                return true;
            }
        }
        return false;
    }

    public NBSLoginInfo getLoginUserInfo() {
        return loginInfo;
    }

    // determine whether it is a nbs download task
    public boolean isNBSDownloadTask(String url) {
        // Only URLs under the NBS website prefix count as NBS downloads. Null gives false.
        return url != null && url.startsWith(NBSConstant.URL_WEBSITE);
    }

    // create user cloud bookshelf directory
    public void onCreatUserCloudBookShelfDir(String onlineCacheDir, String userName) {
        if (!StringUtil.isEmpty(userName)) {
            String userDir = onlineCacheDir + "/" + userName;
            if (!isInsideDir(onlineCacheDir + "/", userDir)) {
                return;
            }
            StorageService.USER_BOOKSHELF_DIR = userDir;
            if (!FileSystem.dirIsExist(StorageService.USER_BOOKSHELF_DIR)) {
                FileSystem.createDir(StorageService.USER_BOOKSHELF_DIR);
            }
        }
    }

    // whether the given path resolves to a location below the base directory
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/data/cache2" from matching base
            // "/data/cache". The length check rejects the base itself, as produced by a user name
            // like "a/..".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    // get book file download address
    public String getDownloadUrl(String cdnUrl, NBSBookVolume volume) {
        if (loginInfo.isLogin() && volume != null && volume.id != null && cdnUrl != null) {
            if (volume.downloadType == 1 && !isAccountLogin()) {
                return null;
            }
            HashMap<String, String> params = createQueryParams(true);
            params.put("op", "downloadbookcdn");
            params.put("vid", volume.id);
            params.put("ak", "tkr_android");
            if (cdnUrl.contains("pst=completed")) {
                params.put("pst", "completed");
            }
            return URLHelper.createUrl(NBSConstant.URL_WEBSITE + "book/", params);
        }
        return null;
    }

    // report device info to NBSServer
    public void uploadDevicesInformation(Context context, INBSApiCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> argsMap = createConnParams(context);
        // "oaid" is sent as the literal "imei", together with the imei value, only when a device
        // id is available. Otherwise both keys are left out.
        String dImei = DeviceIdUtils.getDeviceId(context);
        if (dImei != null) {
            params.put("oaid", "imei");
            params.put("imei", dImei);
        }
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

    // report device info to NBSServer
    public void uploadDevicesOaidInformation(Context context, INBSApiCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> argsMap = createConnParams(context);
        // Unlike uploadDevicesInformation, "oaid" and "imei" are both always put into the map,
        // even when a lookup returns null.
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
        // Already logged in: returns without invoking the callback, and loginIsCalling is left
        // unchanged.
        if (loginInfo.isLogin()) {
            return;
        }
        loginIsCalling = true;
        final String dir = StorageService.getOnlineCacheDir();
        int recoverLoginData = SharedPreferenceUtils.getIntegerSP(context, "recover_login_data", "recover_login_data_key", 0);
        HashMap<String, String> argsMap = createConnParams(context);
        HashMap<String, String> params = createQueryParams(false);
        String deviceImei;
        // On API level 29 and above, the OAID identifier replaces the device id as the "imei"
        // value. Both raw identifiers are still sent separately as imei_no and oaid_no.
        if (Build.VERSION.SDK_INT >= 29) {
            deviceImei = DeviceIdUtils.getOaidDeviceId(context);
        } else {
            deviceImei = DeviceIdUtils.getDeviceId(context);
        }
        params.put("ak", "tkr_android");
        params.put("op", "login");
        params.put("is_recover", recoverLoginData + "");
        params.put("imei_no", DeviceIdUtils.getDeviceId(context));
        params.put("oaid_no", DeviceIdUtils.getOaidDeviceId(context));
        if (thirdPartyLoginInfo == null) {
            if (deviceImei != null) {
                params.put("imei", deviceImei);
            }
        } else {
            // A third-party login without userNote cannot build an identity. The flag is cleared
            // here because it was already set above, and the callback is never invoked.
            if (StringUtil.isEmpty(thirdPartyLoginInfo.userNote)) {
                ToastHelper.show(context, "登录失败，请重新登录");
                loginIsCalling = false;
                return;
            } else {
                // The prefix keeps third-party identities apart from device ids: 1 "qq_", 2
                // "weixin_", 3 "sinaweibo_", 4 "huawei_". Any other type falls back to the device
                // identifier chosen above.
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
        // The phone number is sent only when READ_PHONE_STATE is granted and the number is
        // non-empty.
        if (PermissionUtils.checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            String phoneNo = PhoneUtility.getPhoneNumber(context);
            if (phoneNo != null && phoneNo.length() > 0) {
                params.put("mob", phoneNo);
            }
        }
        params.put("dt", "");
        params.put("cid", ChannelID.getChannelID(context));
        new NBSApiExecuter(context).execute("system", params, argsMap, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object response) {
                try {
                    // getString throws if "tk" or "lw" is missing. The catch then skips every
                    // later field and saveLoginInfo, but the flag is still cleared and the
                    // callback still runs.
                    JSONArray json = (JSONArray) response;
                    if (json.length() > 0) {
                        loginInfo.password = loginInfo.userName = null;
                        JSONObject jsonObject = json.getJSONObject(0);
                        loginInfo.token = jsonObject.getString("tk");
                        String loginWay = jsonObject.getString("lw");
                        if (jsonObject.has("bsrv")) {
                            loginInfo.bookStoreVersion = jsonObject.getString("bsrv");
                        }
                        // An empty login way is treated as device login. Otherwise only "dl", in
                        // any case, means device mode.
                        if (StringUtil.isEmpty(loginWay)) {
                            loginInfo.isDeviceLoginMode = true;
                        } else {
                            loginInfo.isDeviceLoginMode = loginWay.equalsIgnoreCase("dl");
                        }
                        if (jsonObject.has("un")) {
                            loginInfo.userName = jsonObject.getString("un");
                            onCreatUserCloudBookShelfDir(dir, loginInfo.userName);
                        }
                        // Saved before "ufut" is applied, so that field is set on loginInfo after
                        // this save.
                        saveLoginInfo();
                        if (jsonObject.has("ufut")) {
                            loginInfo.setUserInfoMotdifiedTime(jsonObject.getString("ufut"));
                        }
                    }
                } catch (Exception ignored) {
                }
                // Cleared after the try block so that a parse failure or an empty array never
                // leaves the flag stuck.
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

    // login - device mode
    // token - user's token
    public void deviceLogin(Context context, String token, final INBSApiCallback callback) {
        // Already logged in: returns without invoking the callback.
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
        params.put("lw", "dl");
        params.put("tk", token);
        params.put("ak", "tkr_android");
        params.put("dt", "");
        params.put("cid", ChannelID.getChannelID(context));
        new NBSApiExecuter(context).execute("system", params, argsMap, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object response) {
                try {
                    // Cleared before the length check, so even an empty response drops the stored
                    // user name and password.
                    loginInfo.password = loginInfo.userName = null;
                    JSONArray json = (JSONArray) response;
                    if (json.length() > 0) {
                        JSONObject jsonObject = json.getJSONObject(0);
                        loginInfo.token = jsonObject.getString("tk");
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
                        // Saved last here, after "bsrv" and "ufut" have been applied.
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
        // A null token returns without invoking the callback. A non-null token is stored on
        // loginInfo before the mode check, so it stays even if the delegate returns early.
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
        // Registration from this path is allowed only while in device login mode.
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
        // Only allowed while logged in with an account.
        if (!isAccountLogin()) {
            return;
        }
        exUserReg(context, userInfo, callback, feedbackUI);
    }

    // performs the account registration request
    private void exUserReg(Context context, final NBSUserInfo u, final INBSApiCallback callback, IFeedbackUI feedbackUI) {
        // Missing user info, name or password returns before loginIsCalling is set, and the
        // callback is not invoked.
        if (u == null || u.name == null || u.password == null) {
            return;
        }
        final String dir = StorageService.getOnlineCacheDir();
        loginIsCalling = true;
        HashMap<String, String> argsMap = createConnParams(context);
        HashMap<String, String> params = createQueryParams(false);
        params.put("ak", "tkr_android");
        params.put("op", "register");
        // Sends the current token so the server can tie the new account to the existing session.
        params.put("tk", loginInfo.token);
        params.put("un", u.name);
        params.put("pw", u.password);
        if (!StringUtil.isEmpty(u.email)) {
            params.put("eml", u.email);
        }
        params.put("dt", "");
        params.put("cid", ChannelID.getChannelID(context));
        new NBSApiExecuter(context).execute("user", params, argsMap, new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object response) {
                try {
                    JSONArray json = (JSONArray) response;
                    if (json.length() > 0) {
                        JSONObject jsonObject = json.getJSONObject(0);
                        // Name and password come from the request, not the response. Only the
                        // token is read from the server.
                        loginInfo.userName = u.name;
                        loginInfo.password = u.password;
                        loginInfo.token = jsonObject.getString("tk");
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
        // Unlike the device login methods, this runs even when already logged in. The "ul" login
        // way marks an account login.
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
                        // The stored password is left untouched here. Only token, mode and the
                        // optional fields change.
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
        // No null checks on this path, unlike changeUserLogin.
        exUserLogin(context, userName, password, callback, feedbackUI);
    }

    // switch account login
    // userName -> account name
    // password -> account password
    // callback -> request result callback
    // feedbackUI -> feedback user interaction request
    public void changeUserLogin(Context context, String userName, String password, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        // Switching accounts requires an existing account login and non-null credentials.
        // Otherwise it returns without invoking the callback.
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
        // The current token is sent along with the credentials.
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
                        // Stored only after a non-empty response, using the credentials that were
                        // sent rather than values from the server.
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

}
