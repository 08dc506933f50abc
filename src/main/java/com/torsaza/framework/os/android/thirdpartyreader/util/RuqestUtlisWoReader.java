/*
 * Builds signed GET requests to a third-party reading service's REST API and turns the replies
 * into the app's token, book-detail, chapter-text and chapter-list models. Every request carries a
 * timestamp, client id, key version, channel id and an MD5 passcode made from the timestamp, the
 * fixed client id value, the key version and a secret key; the content, info, chapter and
 * token-state requests also send the access token kept in ThridPartyStaticManger. Before fetching
 * book data, callers run a verifyToken overload, which reuses the cached or saved token while its
 * stored expiry lies ahead and otherwise calls GetToken or GetSynToken; those then trigger
 * VerifyToken to save the new expiry under the "WoToken" preferences. Endpoint URLs are static
 * strings derived from WO_BASE_URL, so setBaseUrl must run before a changed base takes effect.
 * getChannelid fills the channel id that every request reads when it is built.
 */
package com.torsaza.framework.os.android.thirdpartyreader.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.data.BookContent;
import com.torsaza.framework.os.android.model.data.BookDetailModel;
import com.torsaza.framework.os.android.model.data.ChapterList;
import com.torsaza.framework.os.android.model.data.ChapterLstModel;
import com.torsaza.framework.os.android.model.data.CharpterInfoModel;
import com.torsaza.framework.os.android.model.data.ThreeReaderId;
import com.torsaza.framework.os.android.model.data.ThridPartyBookVolumeSet;
import com.torsaza.framework.os.android.model.data.TokenResult;
import com.torsaza.framework.os.android.model.data.VerifyModel;
import com.torsaza.framework.os.android.model.data.WoReaderDBModel;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.IFeedbackUI;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.util.ThridPartyHelper;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.util.SharedPreferenceUtils;
import com.torsaza.framework.os.android.util.StringUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 三方阅读器-沃阅读
 */
public class RuqestUtlisWoReader {

    /**
     * Client id value hashed into every passcode; the clientid query parameter may carry a
     * different value (clientId or cwoid), but the passcode always uses this one.
     */
    private static final String CLIENTIDVALUE = "1089";
    /**
     * Sent as the keyversion parameter and also hashed into each passcode, so both must stay in
     * step.
     */
    private static final String KEYVERSIONValue = "1";
    // passcode 签名所用的密钥
    private static final String PASSCODE_KEY = "WO_PASSCODE_KEY_PLACEHOLDER";
    // 沃阅读接口地址，setBaseUrl 可改（运行时指向本机的替身服务器）
    public static String WO_BASE_URL = "http://iread.wo.com.cn";
    /**
     * Query parameter names as the service expects them; the values are filled in per request.
     */
    private static final String CLIENTID = "clientid";
    private static final String TIMESTAMP = "timestamp";
    private static final String KEYVERSION = "keyversion";

    /**
     * Parameter names for the book, chapter and paging data sent by the content, info and
     * chapter-list requests.
     */
    private static final String CHAPTERSENO = "chapterseno";
    private static final String CNTINDEX = "cntindex";
    private static final String CHAPTERALLINDEX = "chapterallindex";
    private static final String VOLUMEALLINDEX = "volumeallindex";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String PAGE_NUM = "page_num";
    private static final String PAGE_COUNT = "page_count";
    private static final String SORT_TYPE = "sort_type";
    private static final String CHANNELID = "channelid";
    private static final String PASSCODE = "passcode";

    /**
     * Parameters that identify the app user on token requests; the user name is sent as both id
     * and nickname, and its MD5 as the sign name.
     */
    private static final String OTH_SIGN_NAME = "oth_sign_name";
    private static final String OTH_USERID = "oth_userid";
    private static final String OTH_NICK_NAME = "oth_nick_name";

    /**
     * Shared HTTP helper: sendRequest answers through an IHttpCallback, while sendSynRequest
     * blocks and returns the parsed object, which callers here check for null.
     */
    private static HttpUtilsWoManger _httpUtilsWoManger = HttpUtilsWoManger.getInstance();
    /**
     * Used to serialise chapter lists before they are stored and after merging with a stored list.
     */
    private static Gson gson = ThridPartyStaticManger.getGson();

    private static final String TokenResult = null;
    /**
     * These URLs are computed once at class load from the WO_BASE_URL of that moment; assigning
     * WO_BASE_URL directly does not update them, only setBaseUrl does.
     */
    private static String _uriGetToken = WO_BASE_URL + "/rest/apiread/user/container/11";

    private static String _urlVerifyToken = WO_BASE_URL + "/rest/apiread/user/tokenstate/11";
    private static String _urlGetBookContent = WO_BASE_URL + "/rest/apiread/cnt/contenttext/11";
    private static String _urlGetBookInfo = WO_BASE_URL + "/rest/apiread/cnt/contentinfo/11";
    private static String _urlGetBookChapters = WO_BASE_URL + "/rest/apiread/cnt/chapters/11";

    /**
     * Rebuilds each endpoint as the new base followed by its fixed path; requests read these
     * fields when built, so calls already in flight keep the old address.
     */
    public static void setBaseUrl(String baseUrl) {
        WO_BASE_URL = baseUrl;
        _uriGetToken = WO_BASE_URL + "/rest/apiread/user/container/11";
        _urlVerifyToken = WO_BASE_URL + "/rest/apiread/user/tokenstate/11";
        _urlGetBookContent = WO_BASE_URL + "/rest/apiread/cnt/contenttext/11";
        _urlGetBookInfo = WO_BASE_URL + "/rest/apiread/cnt/contentinfo/11";
        _urlGetBookChapters = WO_BASE_URL + "/rest/apiread/cnt/chapters/11";
    }

    //*******************************************三方阅读器接口*************************************


    /**
     * 获得Token
     *
     * @param clientId
     * @param callBack 返回TokenResult或null
     * @param context
     */
    public static void GetToken(final Context context, String clientId, final IRequestCallBack callBack) {
        // The app user name identifies the user to the service; it is captured as final because
        // the background thread later saves it next to the token so a stored token can be matched
        // to its owner.
        final String userid = ApplicationInfo.nbsApi.getUserName();
        RequestParams params = new RequestParams();
        // The same datetime string goes into both the timestamp parameter and the passcode, so the
        // two always agree.
        String datetime = ThridPartyHelper.getDateNow();
        params.addQueryStringParameter(TIMESTAMP, datetime);
        params.addQueryStringParameter(CLIENTID, clientId);
        params.addQueryStringParameter(KEYVERSION, KEYVERSIONValue);
        params.addQueryStringParameter(CHANNELID, ThridPartyStaticManger.getWoChild());
        // Passcode input is timestamp + "1089" + "1" + secret key, then MD5-hashed; for a
        // timestamp T the parameter is md5(T + "1089" + "1" + key), independent of the clientId
        // argument.
        String passcode = datetime + CLIENTIDVALUE + KEYVERSIONValue + PASSCODE_KEY;
        params.addQueryStringParameter(PASSCODE, ThridPartyHelper.md5Encode(passcode));
        params.addQueryStringParameter(OTH_SIGN_NAME, ThridPartyHelper.md5Encode(userid));
        params.addQueryStringParameter(OTH_USERID, userid);
        params.addQueryStringParameter(OTH_NICK_NAME, userid);

        // Asynchronous; on success the reply is parsed into a TokenResult and handed to
        // onFinished.
        _httpUtilsWoManger.sendRequest(HttpRequest.HttpMethod.GET, params, _uriGetToken, TokenResult.class, new IHttpCallback() {
            @Override
            public void onFinished(Object result) {
                final TokenResult result1 = (TokenResult) result;
                // The token is stored in memory before the callback, so a request built inside the
                // callback (as in GetBookInfo) already uses it; the callback receives the non-null
                // TokenResult, which verifyToken callers treat as success.
                ThridPartyStaticManger.setWo_Token_Acess(result1.getAccess_token());
                callBack.getResult(result);
                // VerifyToken reads the token from ThridPartyStaticManger, so it has to follow
                // setWo_Token_Acess.
                VerifyToken(context);
                // Preference writes run on a separate thread, so the saved "token" and "userId"
                // may land after the callback; verifyToken's fallback branch reads them back when
                // the in-memory token is empty.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferenceUtils.inputSP(context, "WoToken", "token", result1.getAccess_token());
                        SharedPreferenceUtils.inputSP(context, "WoToken", "userId", userid);
                    }
                }).start();
            }

            @Override
            public void onError(Object msg) {
                // A null result tells the caller the token could not be obtained; GetBookInfo then
                // answers null without requesting the book.
                callBack.getResult(null);
            }
        });
    }

    /**
     * 获取验证Token
     */
    private static void VerifyToken(final Context context) {
        // Asks the service for the state of the current token and saves its expiry, which the
        // verifyToken overloads compare with the clock.
        RequestParams requestParams = new RequestParams();
        String timestamp = ThridPartyHelper.getDateNow();
        //添加请求参数，参数key，参数value
        requestParams.addQueryStringParameter(TIMESTAMP, timestamp);
        // Unlike the other requests, the clientid parameter here is always the fixed
        // CLIENTIDVALUE.
        requestParams.addQueryStringParameter(CLIENTID, CLIENTIDVALUE);
        requestParams.addQueryStringParameter(KEYVERSION, KEYVERSIONValue);
        requestParams.addQueryStringParameter(CHANNELID, ThridPartyStaticManger.getWoChild());
        String passcode = timestamp + CLIENTIDVALUE + KEYVERSIONValue + PASSCODE_KEY;
        requestParams.addQueryStringParameter(PASSCODE, ThridPartyHelper.md5Encode(passcode));
        requestParams.addQueryStringParameter(ACCESS_TOKEN, ThridPartyStaticManger.getWo_Token_Acess());

        _httpUtilsWoManger.sendRequest(HttpRequest.HttpMethod.GET, requestParams, _urlVerifyToken, VerifyModel.class, new IHttpCallback() {
            @Override
            public void onFinished(Object o) {
                // Any exception in the handler, such as a failed cast or a null field, is
                // swallowed and leaves the previously saved expiry in place.
                VerifyModel data = null;
                try {
                    data = (VerifyModel) o;
                    String access_token_state = data.getAccess_token_state();
                    String code = data.getCode();
                    if (data != null && access_token_state != null && code != null) {
                        // The expiry is saved only when the token state is "1" and the code is
                        // "0000"; any other reply keeps the old "datetime" value.
                        if (access_token_state.equals("1") && code.equals("0000")) {
                            SharedPreferenceUtils.inputSP(context, "WoToken", "datetime", data.getExpire_time());
                        }
                    }
                } catch (Exception ex) {//这个地方什么都不需要做
                    return;
                }
            }

            // Errors are ignored, so a failed check leaves the previous expiry (or none) in the
            // preferences.
            @Override
            public void onError(Object o) {

            }
        });

    }

    /**
     * 同步获取Token
     *
     * @param clientId
     */
    private static void GetSynToken(String clientId) {
        // Blocking counterpart of GetToken with no callback; everything runs inside one try, so
        // any failure leaves the in-memory token unchanged.
        try {
            final String userid = ApplicationInfo.nbsApi.getUserName();
            RequestParams params = new RequestParams();
            final String datetime = ThridPartyHelper.getDateNow();
            params.addQueryStringParameter(TIMESTAMP, datetime);
            params.addQueryStringParameter(CLIENTID, clientId);
            params.addQueryStringParameter(KEYVERSION, KEYVERSIONValue);
            params.addQueryStringParameter(CHANNELID, ThridPartyStaticManger.getWoChild());
            String passcode = datetime + CLIENTIDVALUE + KEYVERSIONValue + PASSCODE_KEY;
            params.addQueryStringParameter(PASSCODE, ThridPartyHelper.md5Encode(passcode));
            params.addQueryStringParameter(OTH_SIGN_NAME, ThridPartyHelper.md5Encode(userid));
            params.addQueryStringParameter(OTH_USERID, userid);
            params.addQueryStringParameter(OTH_NICK_NAME, userid);
            // Blocks the calling thread until the token reply is parsed or fails.
            final Object result = _httpUtilsWoManger.sendSynRequest(HttpRequest.HttpMethod.GET, params, _uriGetToken, TokenResult.class);
            if (null != result) {
                final TokenResult result1 = (TokenResult) result;
                // The token is set synchronously so the request the caller builds next (as in
                // GetSynBookContent) carries it.
                ThridPartyStaticManger.setWo_Token_Acess(result1.getAccess_token());
                // Saving the token and user and calling VerifyToken happen on a background thread,
                // so the new expiry may be stored only after the caller's next request.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferenceUtils.inputSP(ApplicationInfo.appContext, "WoToken", "token", result1.getAccess_token());
                        SharedPreferenceUtils.inputSP(ApplicationInfo.appContext, "WoToken", "userId", userid);
                        VerifyToken(ApplicationInfo.appContext);
                    }
                }).start();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 验证Token是否过期
     */
    @SuppressLint("NewApi")
    private static void verifyToken(String clientId, IRequestCallBack back) {
        // The callback receives 0 when the existing token is kept, or GetToken's result (a
        // TokenResult or null) when a new one is fetched.
        String token = ThridPartyStaticManger.getWo_Token_Acess();
        if ((token != null && !token.isEmpty())) {
            //先看是否过期
            try {
                String wodatetime = SharedPreferenceUtils.getSP(ApplicationInfo.appContext, "WoToken", "datetime", "");
                Date date = new Date();
                // Parses the expiry string saved by VerifyToken; a string that does not fit this
                // pattern throws and lands in the catch below.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                if (wodatetime != null && !wodatetime.isEmpty()) {
                    Date date1 = sdf.parse(wodatetime);
                    // Now at or after the expiry means the token is stale: with expiry 10:00:00
                    // and now 10:00:01 the difference is positive and a new token is fetched.
                    if ((date.getTime() - date1.getTime()) >= 0) {
                        GetToken(ApplicationInfo.appContext, clientId, back);
                    } else {
                        back.getResult(0);
                    }
                } else {
                    // With no saved expiry the in-memory token is kept and reported as valid.
                    back.getResult(0);
                }

            } catch (Exception ex) {
                // A parse failure returns without calling back, so the caller's callback never
                // runs in this case.
                return;
            }

        } else {
            //从SP中去取
            String userid = ApplicationInfo.nbsApi.getUserName();
            // The in-memory token is empty (for example in a fresh process), so the saved token,
            // its owner and its expiry are read from preferences.
            token = SharedPreferenceUtils.getSP(ApplicationInfo.appContext, "WoToken", "token", "");
            String id = SharedPreferenceUtils.getSP(ApplicationInfo.appContext, "WoToken", "userId", "");
            String wodatetime = SharedPreferenceUtils.getSP(ApplicationInfo.appContext, "WoToken", "datetime", "");
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            // Nothing saved: a new token is always fetched.
            if (token == null || StringUtil.isEmpty(token)) {
                GetToken(ApplicationInfo.appContext, clientId, back);
            } else {
                //判断同一个人，且没有过期
                try {
                    // An empty or malformed saved expiry throws ParseException here, which leads
                    // to fetching a new token.
                    Date date1 = sdf.parse(wodatetime);
                    // The saved token is reused only when it belongs to the current user and its
                    // expiry is still ahead; it is then put back in memory and reported as 0.
                    if (userid != null && userid.equals(id) && !token.isEmpty()) {
                        if ((date.getTime() - date1.getTime()) < 0) {
                            ThridPartyStaticManger.setWo_Token_Acess(token);
                            back.getResult(0);
                        } else {
                            GetToken(ApplicationInfo.appContext, clientId, back);
                        }
                    } else {
                        GetToken(ApplicationInfo.appContext, clientId, back);
                    }
                } catch (ParseException e) {
                    GetToken(ApplicationInfo.appContext, clientId, back);
                }
            }
        }

    }

    /**
     * 验证Token是否过期(无返回,同步方式)
     */
    @SuppressLint("NewApi")
    private static void verifyToken(String clientId) {

        // Same decisions as the callback overload, but refreshing blocks through GetSynToken and
        // nothing is reported to the caller.
        String token = ThridPartyStaticManger.getWo_Token_Acess();
        if ((token != null && !StringUtil.isEmpty(token))) {
            //先看是否过期
            try {
                String wodatetime = SharedPreferenceUtils.getSP(ApplicationInfo.appContext, "WoToken", "datetime", "");
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                // With no saved expiry the in-memory token is kept as is.
                if (!StringUtil.isEmpty(wodatetime)) {
                    Date date1 = sdf.parse(wodatetime);
                    // Expired (now at or after expiry): refreshes before returning, so the
                    // caller's next request reads the new token.
                    if ((date.getTime() - date1.getTime()) >= 0) {
                        GetSynToken(clientId);
                    }
                }

            } catch (Exception ex) {
                // Parse failures keep the current token without refreshing.
                return;
            }

        } else {
            //从SP中去取
            String userid = ApplicationInfo.nbsApi.getUserName();
            // In-memory token empty, so the saved token, owner and expiry are read from
            // preferences.
            token = SharedPreferenceUtils.getSP(ApplicationInfo.appContext, "WoToken", "token", "");
            String id = SharedPreferenceUtils.getSP(ApplicationInfo.appContext, "WoToken", "userId", "");
            String wodatetime = SharedPreferenceUtils.getSP(ApplicationInfo.appContext, "WoToken", "datetime", "");
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            if (token == null || token.isEmpty()) {
                GetSynToken(clientId);
            } else {
                //判断同一个人，且没有过期
                try {
                    Date date1 = sdf.parse(wodatetime);
                    // A refresh is needed if there is no current user, the saved token belongs to
                    // someone else, it is empty, or its expiry has passed; otherwise the saved
                    // token is restored into memory.
                    if (userid == null || !userid.equals(id) || token.isEmpty() || (date.getTime() - date1.getTime()) >= 0) {
                        GetSynToken(clientId);
                    } else {
                        ThridPartyStaticManger.setWo_Token_Acess(token);
                    }
                } catch (ParseException e) {
                    // An empty or malformed saved expiry leads to a fresh token.
                    GetSynToken(clientId);
                }
            }
        }

    }

    /**
     * 同步更新书籍信息
     *
     * @param cntindex
     * @param chapterallindex
     * @param volumeallindex
     * @param chapterseno
     */
    public static BookContent GetSynBookContent(String cntindex, String chapterallindex, String volumeallindex, String chapterseno, String cwoid) {
        // Public entry point that allows one retry after a rejected token.
        return GetSynBookContent(cntindex, chapterallindex, volumeallindex, chapterseno, cwoid, true);
    }

    /**
     * Blocking fetch of one chapter's text; returns null on any failure or empty reply.
     */
    private static BookContent GetSynBookContent(String cntindex, String chapterallindex, String volumeallindex, String chapterseno, String cwoid, boolean retry) {
        try {
            // The token is checked and refreshed before the parameters are built, so ACCESS_TOKEN
            // below reads the current value.
            verifyToken(cwoid);
            RequestParams requestParams = new RequestParams();
            String timestamp = ThridPartyHelper.getDateNow();
            //添加请求参数，参数key，参数value
            requestParams.addQueryStringParameter(TIMESTAMP, timestamp);
            // clientid carries cwoid, while the passcode is still computed from CLIENTIDVALUE.
            requestParams.addQueryStringParameter(CLIENTID, cwoid);
            requestParams.addQueryStringParameter(KEYVERSION, KEYVERSIONValue);
            requestParams.addQueryStringParameter(CHANNELID, ThridPartyStaticManger.getWoChild());
            String passcode = timestamp + CLIENTIDVALUE + KEYVERSIONValue + PASSCODE_KEY;
            requestParams.addQueryStringParameter(PASSCODE, ThridPartyHelper.md5Encode(passcode));
            requestParams.addQueryStringParameter(ACCESS_TOKEN, ThridPartyStaticManger.getWo_Token_Acess());

            requestParams.addQueryStringParameter(CNTINDEX, cntindex);
            requestParams.addQueryStringParameter(CHAPTERALLINDEX, chapterallindex);
            requestParams.addQueryStringParameter(VOLUMEALLINDEX, volumeallindex);
            requestParams.addQueryStringParameter(CHAPTERSENO, chapterseno);
            // Blocks until the chapter text is parsed or the request fails.
            final Object obj = _httpUtilsWoManger.sendSynRequest(HttpRequest.HttpMethod.GET, requestParams, _urlGetBookContent, BookContent.class);
            if (obj != null) {
                final BookContent data = (BookContent) obj;
                // A reply with code 9999 and inner code 1002 is treated as a rejected token: a new
                // token is fetched and the request repeated once with retry false, so a second
                // such reply is returned as is. Non-numeric codes make parseInt throw, which
                // returns null.
                if (retry && Integer.parseInt(data.getCode()) == 9999 && Integer.parseInt(data.getInnercode()) == 1002) {
                    //获取token
                    GetSynToken(cwoid);
                    return GetSynBookContent(cntindex, chapterallindex, volumeallindex, chapterseno, cwoid, false);
                }
                return data;
            }
        } catch (Exception ex) {
            // Any exception, including a failed number parse, yields null.
            return null;
        }
        return null;
    }

    /**
     * 更新书籍内容
     *
     * @param cntindex
     * @param chapterallindex
     * @param volumeallindex
     * @param chapterseno
     */
    public static void GetBookContent(final String cntindex, final String chapterallindex, final String volumeallindex, final String chapterseno, final String cwoid, final IRequestCallBack callBack) {
        // The blocking verifyToken runs on the calling thread before the asynchronous request is
        // sent.
        verifyToken(cwoid);

        RequestParams requestParams = new RequestParams();
        String timestamp = ThridPartyHelper.getDateNow();
        //添加请求参数，参数key，参数value
        requestParams.addQueryStringParameter(TIMESTAMP, timestamp);
        requestParams.addQueryStringParameter(CLIENTID, cwoid);
        requestParams.addQueryStringParameter(KEYVERSION, KEYVERSIONValue);
        requestParams.addQueryStringParameter(CHANNELID, ThridPartyStaticManger.getWoChild());
        String passcode = timestamp + CLIENTIDVALUE + KEYVERSIONValue + PASSCODE_KEY;
        requestParams.addQueryStringParameter(PASSCODE, ThridPartyHelper.md5Encode(passcode));
        requestParams.addQueryStringParameter(ACCESS_TOKEN, ThridPartyStaticManger.getWo_Token_Acess());

        requestParams.addQueryStringParameter(CNTINDEX, cntindex);
        requestParams.addQueryStringParameter(CHAPTERALLINDEX, chapterallindex);
        requestParams.addQueryStringParameter(VOLUMEALLINDEX, volumeallindex);
        requestParams.addQueryStringParameter(CHAPTERSENO, chapterseno);
        // The reply is parsed into BookContent and handled in onFinished.
        _httpUtilsWoManger.sendRequest(HttpRequest.HttpMethod.GET, requestParams, _urlGetBookContent, BookContent.class, new IHttpCallback() {
            @Override
            public void onFinished(Object o) {
                final BookContent data = (BookContent) o;
                // On code 9999 with inner code 1002, a new token is fetched synchronously inside
                // the handler and the whole call repeated; each such reply triggers another fetch
                // and request, and callBack is answered by the attempt that gets a different
                // reply.
                if (Integer.parseInt(data.getCode()) == 9999 && Integer.parseInt(data.getInnercode()) == 1002) {
                    //获取token
                    GetSynToken(cwoid);
                    GetBookContent(cntindex, chapterallindex, volumeallindex, chapterseno, cwoid, callBack);
                    return;
                }
                // callBack may be null; the request still runs.
                if (null != callBack) {
                    callBack.getResult(data);
                }
            }

            @Override
            public void onError(Object o) {
                // Failures are reported as null.
                if (null != callBack) {
                    callBack.getResult(null);
                }

            }
        });
    }


    /**
     * 同步更新书籍内容信息
     *
     * @param cntindex
     * @return
     */
    public static BookDetailModel GetSynBookInfo(String cntindex, String cwochid, String cwoid) {
        // Blocking fetch of a book's detail record; returns null when the reply is empty or
        // anything throws.
        try {
            // Refreshes the token first so ACCESS_TOKEN reflects any new value.
            verifyToken(cwoid);

            RequestParams requestParams = new RequestParams();
            String timestamp = ThridPartyHelper.getDateNow();
            //添加请求参数，参数key，参数value
            requestParams.addQueryStringParameter(TIMESTAMP, timestamp);
            requestParams.addQueryStringParameter(CLIENTID, cwoid);
            requestParams.addQueryStringParameter(KEYVERSION, KEYVERSIONValue);
            requestParams.addQueryStringParameter(CHANNELID, ThridPartyStaticManger.getWoChild());
            String passcode = timestamp + CLIENTIDVALUE + KEYVERSIONValue + PASSCODE_KEY;
            requestParams.addQueryStringParameter(PASSCODE, ThridPartyHelper.md5Encode(passcode));
            requestParams.addQueryStringParameter(ACCESS_TOKEN, ThridPartyStaticManger.getWo_Token_Acess());
            requestParams.addQueryStringParameter(CNTINDEX, cntindex);
            // Blocks until the reply is parsed into BookDetailModel or the request fails.
            final Object obj = _httpUtilsWoManger.sendSynRequest(HttpRequest.HttpMethod.GET,
                    requestParams, _urlGetBookInfo, BookDetailModel.class);
            if (obj != null) {
                BookDetailModel result = (BookDetailModel) obj;
                return result;
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }


    /**
     * 更新书籍内容信息
     *
     * @param cntindex
     */
    public static void GetBookInfo(final String cntindex, final String cwoid, final IRequestCallBack callBack) {
        // The request is built inside the token callback so it reads the token after any refresh.
        verifyToken(cwoid, new IRequestCallBack() {
            @Override
            public void getResult(Object object) {
                RequestParams requestParams = new RequestParams();
                String timestamp = ThridPartyHelper.getDateNow();
                //添加请求参数，参数key，参数value
                requestParams.addQueryStringParameter(TIMESTAMP, timestamp);
                requestParams.addQueryStringParameter(CLIENTID, cwoid);
                requestParams.addQueryStringParameter(KEYVERSION, KEYVERSIONValue);
                requestParams.addQueryStringParameter(CHANNELID, ThridPartyStaticManger.getWoChild());
                String passcode = timestamp + CLIENTIDVALUE + KEYVERSIONValue + PASSCODE_KEY;
                requestParams.addQueryStringParameter(PASSCODE, ThridPartyHelper.md5Encode(passcode));
                requestParams.addQueryStringParameter(ACCESS_TOKEN, ThridPartyStaticManger.getWo_Token_Acess());
                requestParams.addQueryStringParameter(CNTINDEX, cntindex);
                // A null result means the token fetch failed, so null is reported and no book
                // request is sent; 0 or a TokenResult both continue.
                if (object == null) {
                    callBack.getResult(null);
                } else {
                    _httpUtilsWoManger.sendRequest(HttpRequest.HttpMethod.GET, requestParams, _urlGetBookInfo, BookDetailModel.class, new IHttpCallback() {
                        @Override
                        public void onFinished(Object o) {
                            if (o != null) {
                                try {
                                    // A reply that cannot be cast is reported as null.
                                    BookDetailModel result = (BookDetailModel) o;
                                    callBack.getResult(result);
                                } catch (Exception ex) {
                                    callBack.getResult(null);
                                }
                            }
                        }

                        @Override
                        public void onError(Object o) {
                            // Network or parse errors are reported as null.
                            callBack.getResult(null);
                        }
                    });
                }
            }
        });
    }


    /**
     * 获取书籍目录
     *
     * @param cntindex
     * @param pageNum
     * @param pageCount
     */
    public static void GetBookChapters(final String cntindex, final String cwochid, final String cwoid, String pageNum, final int pageCount, final String bookid, final NBSApiCallback callback, final boolean isfrist, final int nums, final int begin, final IFeedbackUI uifeedback) {
        // Progress is shown first and hidden in both callback branches, including after a caught
        // exception.
        if (null != uifeedback) {
            uifeedback.show();
        }
        // Blocking token check on the calling thread before the request is built.
        verifyToken(cwoid);

        RequestParams requestParams = new RequestParams();
        String timestamp = ThridPartyHelper.getDateNow();
        //添加请求参数，参数key，参数value
        requestParams.addQueryStringParameter(TIMESTAMP, timestamp);
        requestParams.addQueryStringParameter(CLIENTID, cwoid);
        requestParams.addQueryStringParameter(KEYVERSION, KEYVERSIONValue);
        String passcode = timestamp + CLIENTIDVALUE + KEYVERSIONValue + PASSCODE_KEY;
        requestParams.addQueryStringParameter(PASSCODE, ThridPartyHelper.md5Encode(passcode));
        requestParams.addQueryStringParameter(ACCESS_TOKEN, ThridPartyStaticManger.getWo_Token_Acess());
        requestParams.addQueryStringParameter(CNTINDEX, cntindex);
        requestParams.addQueryStringParameter(CHANNELID, ThridPartyStaticManger.getWoChild());
        // Paging: pageNum is passed through as given, pageCount is sent as text, and sort_type is
        // always "0".
        requestParams.addQueryStringParameter(PAGE_NUM, pageNum);
        requestParams.addQueryStringParameter(PAGE_COUNT, pageCount + "");
        requestParams.addQueryStringParameter(SORT_TYPE, "0");
        _httpUtilsWoManger.sendRequest(HttpRequest.HttpMethod.GET, requestParams, _urlGetBookChapters, ChapterList.class
                , new IHttpCallback() {
                    @Override
                    public void onFinished(Object o) {
                        try {
                            // Flattens the reply into chapters numbered from begin; a null reply
                            // gives null, which skips storage and the callback but still hides
                            // progress.
                            NBSBookVolumeSet vols = getVols(o, cntindex, cwochid, cwoid, begin);
                            if (null != vols) {
                                String datas = gson.toJson(vols);
                                // nums is the chapter count the caller expects; when the page size
                                // differs, the new size is saved as the book's maximum for the
                                // current user and used from then on. A non-numeric bookid throws
                                // here and ends in the catch.
                                int newnum = nums;
                                int size = vols.size();
                                if (size != nums) {
                                    String s = ApplicationInfo.nbsApi.getUserName();
                                    StorageService.instance().setBookMaxNum(s, Long.parseLong(bookid), size);
                                    newnum = size;
                                }
                                // Loads the chapter list stored for this book. If its first
                                // chapter number differs from the new page's first, the page is
                                // appended: stored chapters 1-50 plus a page starting at 51 give
                                // 1-100. If both start with the same chapter, the new page
                                // replaces the stored list.
                                NBSBookVolumeSet libvols = (NBSBookVolumeSet) ThridPartyHelper.parseDatas(StorageService.instance().GetBooklistString(cntindex), NBSBookVolumeSet.class);
                                if (libvols.size() > 0 && libvols.get(0).chapterseno != vols.get(0).chapterseno) {
                                    libvols.addAll(vols);
                                    vols = libvols;
                                    datas = gson.toJson(vols);
                                }
                                if (null != callback) {
                                    // Wraps the list and count and publishes them through
                                    // ThridPartyStaticManger before notifying the caller.
                                    ThridPartyBookVolumeSet tempbook = new ThridPartyBookVolumeSet();
                                    tempbook.SetBookVolumLists(vols);
                                    tempbook.setNum(newnum);
                                    ThridPartyStaticManger.SetWoBookVolums(tempbook);
                                    callback.onFinished(vols);
                                }
                                // The list is stored after the callback, so the next page can
                                // merge with it; isfrist is passed through to storage.
                                StorageService.instance().InsertWoReaderColumBookList(cntindex, datas, bookid, isfrist, newnum);
                            }
                        } catch (Exception ex) {
                            // Any exception in processing is reported to the caller as null.
                            if (null != callback) {
                                callback.onFinished(null);
                            }
                        }
                        if (null != uifeedback) {
                            uifeedback.hide();
                        }
                    }

                    @Override
                    public void onError(Object o) {
                        // Request errors are reported as null and progress is hidden.
                        if (null != callback) {
                            callback.onFinished(null);
                        }
                        if (null != uifeedback) {
                            uifeedback.hide();
                        }
                    }
                });
    }

    /**
     * Converts the service's volumes and chapters into one flat list; index runs on across
     * volumes, so begin 100 with volumes of 3 and 2 chapters gives indices 100 to 104.
     */
    private static NBSBookVolumeSet getVols(Object o, String cntindex, String cwochid, String cwoid, int begin) {
        final NBSBookVolumeSet vols = new NBSBookVolumeSet();
        final ChapterList data = (ChapterList) o;
        // A null reply returns null rather than an empty list.
        if (null == data) {
            return null;
        }
        // A null message list returns an empty set.
        List<ChapterLstModel> list = data.getMessage();

        int index = begin;
        if (list != null) {
            // The free-chapter boundary is looked up once per page, not per chapter.
            long beginCharge = getBeginCharge(cntindex);
            for (int j = 0; j < list.size(); j++) {
                ChapterLstModel chapterLstModel = data.getMessage().get(j);
                List<CharpterInfoModel> charpterinfo = chapterLstModel.getCharpterinfo();
                for (int k = 0; k < charpterinfo.size(); k++) {
                    CharpterInfoModel model = charpterinfo.get(k);
                    NBSBookVolume chapter = new NBSBookVolume();
                    chapter.name = model.getChaptertitle();
                    chapter.id = model.getChapterid();
                    int chapterseno = model.getChapterseno();
                    chapter.index = index;
                    chapter.chapterallindex = model.getChapterallindex();
                    chapter.volumeallindex = model.getVolumeallindex();
                    chapter.cntindex = cntindex;
                    chapter.chapterseno = chapterseno;
                    // Chapters past the boundary get purchaseType 2, others 1: with beginCharge
                    // 20, chapter 20 gets 1 and chapter 21 gets 2. With no stored record the
                    // boundary is 0, so every chapter numbered above 0 gets 2.
                    chapter.purchaseType = chapterseno > beginCharge ? 2 : 1;
                    chapter.iscp = 0;
                    vols.add(chapter);
                    index++;
                }
            }
        }
        return vols;
    }

    private static long getBeginCharge(String cntindex) {
        //获取最后免费截止的章节
        long begincharge = 0;
        // Uses the model cached in ThridPartyStaticManger when getWoreaderInfo reports it for this
        // book, and otherwise reads the stored record.
        if (ThridPartyStaticManger.getWoreaderInfo(cntindex)) {
            WoReaderDBModel dbmodle = ThridPartyStaticManger.getWoReaderDBModel();
            begincharge = dbmodle.getBegincharpter();
        } else {
            WoReaderDBModel cmreader = StorageService.instance().GetWoReaderBook(cntindex);
            // No stored record leaves the boundary at 0.
            if (cmreader != null) {
                begincharge = cmreader.getBegincharpter();
            }
        }
        return begincharge;
    }


    /**
     * 获得沃阅读器的ChannelId
     *
     * @param context
     */
    public static void getChannelid(Context context) {
        // Without nbsApi nothing happens and the channel id keeps its previous value, which
        // requests then send.
        if (ApplicationInfo.nbsApi != null) {
            ApplicationInfo.nbsApi.getWoReaderChannelId(context, new NBSApiCallback() {
                @Override
                public void onFinished(Object obj) {
                    // On success the woid becomes the channel id read by every request, and the
                    // heid is stored as the CM code.
                    if (obj != null && obj instanceof ThreeReaderId) {
                        ThreeReaderId id = (ThreeReaderId) obj;
                        ThridPartyStaticManger.setWoChild(id.getWoid());
                        ThridPartyStaticManger.setCMCode(id.getHeid());
                    }
                }

                @Override
                public void onFailed(final NBSError er) {
                    // Failures go to the base handler and leave both ids unchanged.
                    super.onFailed(er);
                }
            });
        }

    }
}
