package com.torsaza.framework.os.android.net.nbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsaza.framework.os.android.channel.ChannelID;
import com.torsaza.framework.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.HWSignModel;
import com.torsaza.framework.os.android.model.KeyConfigHelper;
import com.torsaza.framework.os.android.model.KeyConfigManager;
import com.torsaza.framework.os.android.model.data.NewComerTask;
import com.torsaza.framework.os.android.model.data.SignInfo;
import com.torsaza.framework.os.android.model.data.ThreeReaderId;
import com.torsaza.framework.os.android.model.domain.AdvertInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.net.recharge.PayInfo;
import com.torsaza.framework.os.android.net.util.URLHelper;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.DeviceIdUtils;
import com.torsaza.framework.os.android.util.ImageUtil;
import com.torsaza.framework.os.android.util.SharedPreferenceUtils;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request method builds connection params with createConnParams and query params with
 * createQueryParams, then hands them to NBSApiExecuter with a proxy that reshapes the JSONArray
 * response before it reaches the caller's callback.
 */
public final class NBSApi {

    /**
     * Parses the first array element into SignInfo. Any parse error, including getJSONObject(0) on
     * an empty array, is reported as onFinished(null), not as a failure. A network failure reaches
     * the caller as onFailed(null), so the original NBSError is dropped.
     */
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
                    // A non-array response throws ClassCastException here, which ends in
                    // onFinished(null). A null response skips parsing and also yields
                    // onFinished(null).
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

    /**
     * Unlike subbmitUserSign, a parse error here goes to onFailed(null), while a null response
     * still gives onFinished(null).
     */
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

    /**
     * taskst is always sent as 4. The callback gets onFinished(null) only when rs == 1. Other rs
     * values or an empty array invoke no callback at all.
     */
    public boolean subbmitUserTask(int taskId, Context ctx, INBSApiCallback callback, IFeedbackUI mFeedback) {
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "summitusertask");
        query.put("ak", "tkr_android");
        query.put("taskid", String.valueOf(taskId));
        query.put("taskst", String.valueOf(4));

        NBSApiCallbackProxy proxy = new NBSApiCallbackProxy(callback) {

            @Override
            public void onFinished(Object object) {
                try {
                    JSONArray webJson = (JSONArray) object;
                    if (null != webJson && webJson.length() > 0){
                        JSONObject jsonObj = webJson.getJSONObject(0);
                        // getInt throws if "rs" is missing or not numeric; this is caught and
                        // reported as onFailed(null).
                        int result = jsonObj.getInt("rs");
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

    /**
     * No token is added (createQueryParams(false)). On success the callback receives "rs" as an
     * Integer. On failure, an empty array or an exception, the caller's callback is not invoked
     * and only loginIsCalling is cleared.
     */
    public void getSMSCode(Context ctx, String type,String mobile,String mobKey,NBSApiCallback callback){
        HashMap<String, String> conn = createConnParams(ctx);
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
                    // A null response throws NullPointerException here; it is caught silently.
                    if (webJson.length() > 0) {
                        JSONObject jsonObj = webJson.getJSONObject(0);
                        super.onFinished(jsonObj.getInt("rs"));
                    }
                } catch (Exception e) {

                }
                loginIsCalling = false;
            }

            @Override
            public void onFailed(NBSError error) {
                loginIsCalling = false;
            }
        }, null);
    }

    /**
     * Response and error are passed through unchanged. bindMobile, getAlipayInnerOrder and
     * getHelpInfo all follow this pattern.
     */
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
     * When where == 1 the response is forwarded without touching loginInfo. Otherwise the "tk"
     * token is stored and the login saved before forwarding. is_recover comes from preferences and
     * defaults to 0.
     */
    public void exeRegisterNew(Context ctx,String mobile,String password,String code,int where, NBSApiCallback callback){
        // Read before the request so the callback can create the per-user cloud bookshelf
        // directory under it.
        final String cacheBaseUrl = StorageService.getOnlineCacheDir();
        int regType = SharedPreferenceUtils.getIntegerSP(ctx, "recover_login_data", "recover_login_data_key", 0);
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(false);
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
                    if(where != 1) {
                        JSONArray webJson = (JSONArray) object;
                        if (webJson.length() > 0) {
                            JSONObject jsonObj = webJson.getJSONObject(0);
                            // All fields are set before saveLoginInfo so the persisted state
                            // includes the new token. isDeviceLoginMode false marks an account
                            // login.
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
                // Cleared whether or not parsing succeeded. The raw response is forwarded in
                // either case.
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

    /**
     * loginIsCalling is cleared in the SMS and registration callbacks. loginInfo is overwritten by
     * a successful registration.
     */
    private boolean loginIsCalling;
    private NBSLoginInfo loginInfo;

    /**
     * The query is embedded in the URL itself. "heid" and "woid" are optional and keep
     * ThreeReaderId's defaults when absent. An empty array or a parse error invokes no callback.
     */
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
        // Uses execute with a full URL and no query map, unlike the other calls that pass op/ak
        // separately.
        String url = NBSConstant.URL_WEBSITE_V3 + "Config/Default.ashx?op=readconfig&type=androidwoid";
        executer.execute(url, createConnParams(context), proxy);
    }

    /**
     * The whole response string is parsed as a list of KeyConfigHelper, stored in the
     * KeyConfigManager singleton, then persisted. If parsing throws, setConfigData is never
     * reached and the caller sees nothing.
     */
    public void getOnlineConfig(final Context ctx){
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(false);
        query.put("op","OnlineConfig");
        query.put("type","an_online_config");
        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object object) {
                try {
                    // object.toString() is parsed directly, so the response must serialize to a
                    // JSON array of config entries.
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
        String title = "充值" + payInfo.money +"元";
        query.put("title", title);
        query.put("pwy", payInfo.channal);//支付方式
        // "my" is the amount cast to int, so a fractional amount is truncated, e.g. 6.9 becomes
        // "6", while the title keeps the unconverted value.
        query.put("my", (int) payInfo.money+"");
        query.put("amt",payInfo.bookMoney + "");
        // pmid is sent only when non-empty. The same rule applies in getHWPayInnerOrder.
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
        // A JSONException, such as an empty array, is swallowed and reported as onFinished(null).
        // Other exceptions, such as a null or non-array response, go to onFailed(null).
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(true);
        query.put("ak", "tkr_android");
        query.put("op", "hwpay");
        query.put("tl", tl);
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
        // An empty code returns with no request, toast or callback. A code shorter than 9
        // characters only shows a toast.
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
                            // "rs" is compared with the string "1" through equals, so a numeric 1
                            // in the JSON never matches (Integer.equals("1") is false) and falls
                            // to the else branch.
                            if (jsonObj.get("rs").equals("1")) {
                                if (jsonObj.has("ms")) {
                                    Object msg = jsonObj.get("ms");
                                    super.onFinished("恭喜您获得：" + msg);
                                }else{
                                    super.onFinished("兑换成功");
                                }
                            } else {
                                // When rs is not "1" and there is no "ms", no callback is invoked.
                                if (jsonObj.has("ms")) {
                                    Object msg = jsonObj.get("ms");
                                    super.onFinished(msg);
                                }
                            }
                        }else{
                            // A response without "rs" is reported as onFailed(null).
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

    /**
     * adtd is always 18. Ads with an empty id are dropped. Ads with an empty channelIds are kept.
     * Otherwise an ad is kept only if one comma-separated entry equals this channel exactly, e.g.
     * "10,20" matches "20" but not " 20", since entries are not trimmed.
     */
    public void getEventInfo(Context ctx, INBSApiCallback callback){
        HashMap<String, String> conn = createConnParams(ctx);
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "adv");
        query.put("adtd", "18");
        query.put("cid",ChannelID.getChannelID(ctx));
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
                // Always called, even after a parse error, with whatever ads were collected before
                // it, possibly an empty list.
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
        // Returns null when not logged in. uploadUserIcon passes that null straight on to
        // ImageUtil.uploadUserIcon.
        if (!loginInfo.isLogin()) {
            return null;
        }
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "updateusericon");
        // Built on URL_WEBSITE, not URL_WEBSITE_V3 like the other user endpoints here.
        return URLHelper.createUrl(NBSConstant.URL_WEBSITE + "user/", query);
    }

    /**
     * 获取成长页的h5地址
     * @return
     */
    public String getGrowUrl(Context context) {
        // Returns null when not logged in. The token is read through ApplicationInfo.nbsApi, not
        // this instance, and "lw" is always "ul".
        if (!isLogin()) {
            return null;
        }
        String url = String.format(NBSConstant.URL_BOOK_STORE + "User/Grow?tk=%s&ak=tkr_android&pos=3&lw=ul&ism=1&sc=&target=_blank&sc=%s&msc=%s&vsn=%s",
                URLEncoder.encode(ApplicationInfo.nbsApi.getToken()), Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        return url;
    }

    public void getSearchList(Context context, String key, INBSApiCallback callback) {
        HashMap<String, String> conn = createConnParams(context);
        HashMap<String, String> query = createQueryParams(true);
        query.put("op", "searchkeylist");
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
        // "lw" is "ul" for an account login and "dl" otherwise. Single-argument URLEncoder.encode
        // uses the platform default charset.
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
        // An empty urlFirst returns "" without building anything.
        if (StringUtil.isEmpty(urlFirst)) {
            return url;
        }
        try {
            // urlFirst becomes part of the format pattern, so any '%' in it is read as a format
            // specifier. A resulting exception is caught and "" is returned.
            url = String.format(urlFirst+"?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                    URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl", Integer.toString(getDisplayWidthRange(context)), Integer.toString(getMSCDisplayWidth(context)), ApplicationInfo.version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    public String getGuoqingUrl(Context context) {
        String url = "";
        // Any exception while building the URL returns "". getZhongQiuUrl follows the same rule.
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
            String url = getUploadImgUrl();
            // The picture is decoded bounded to 150 x 150 before upload.
            final int PIC_WIDTH = 150;
            final int PIC_HEIGHT = 150;
            Bitmap pic = ImageUtil.decodeBitmapFromFile(pathName, PIC_WIDTH, PIC_HEIGHT);
            ImageUtil.uploadUserIcon(context, pic, url, callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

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
