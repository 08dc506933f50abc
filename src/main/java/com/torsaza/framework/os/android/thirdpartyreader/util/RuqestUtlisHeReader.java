package com.torsaza.framework.os.android.thirdpartyreader.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torsaza.framework.os.android.model.data.BookList;
import com.torsaza.framework.os.android.model.data.HeBookContent;
import com.torsaza.framework.os.android.model.data.HeWholeBuyContent;

/**
 * 三方阅读器-和阅读的请求：配置（短信登录）、登录校验、章节正文、目录，以及章节购买和包月订购。
 * HE_BASE_URL 为和阅读接口地址（可设置，运行时指向本机的替身服务器）。
 * 章节正文的回复：有 productId 的是包月过期（HeWholeBuyContent），其他是 HeBookContent。
 */
public class RuqestUtlisHeReader {

    public static String HE_BASE_URL = "http://wap.cmread.com/rest/";

    private static HttpUtilsWoManger _httpUtils = HttpUtilsWoManger.getInstance();

    /** 和阅读配置：短信登录的接收号、内容和校验参数，回 HeBookContent */
    public static void getHeReaderConfigInfo(IHttpCallback callback) {
        _httpUtils.sendRequest(HttpRequest.HttpMethod.GET, new RequestParams(), HE_BASE_URL + "config",
                HeBookContent.class, callback);
    }

    /** 短信登录后的校验：成功时回登录记录（cookie），否则 onError */
    public static void getLoginVlalidate(String rm, String url, final IHttpCallback callback) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("rm", rm);
        params.addQueryStringParameter("url", url);
        _httpUtils.sendRequest(HttpRequest.HttpMethod.GET, params, HE_BASE_URL + "login", JsonObject.class,
                new IHttpCallback() {
                    @Override
                    public void onFinished(Object result) {
                        JsonObject o = (JsonObject) result;
                        if (o != null && o.has("code") && "0000".equals(o.get("code").getAsString())
                                && o.has("cookie")) {
                            callback.onFinished(o.get("cookie").getAsString());
                        } else {
                            callback.onError(o != null && o.has("message") ? o.get("message").getAsString() : null);
                        }
                    }

                    @Override
                    public void onError(Object reason) {
                        callback.onError(reason);
                    }
                });
    }

    private static RequestParams contentParams(String bid, String cid, String provider) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("bid", bid);
        params.addQueryStringParameter("cid", cid);
        params.addQueryStringParameter("provider", provider);
        return params;
    }

    private static Object parseContent(Object json) {
        if (!(json instanceof JsonObject)) {
            return null;
        }
        JsonObject o = (JsonObject) json;
        if (o.has("productId")) {
            return ThridPartyStaticManger.getGson().fromJson(o, HeWholeBuyContent.class);
        }
        return ThridPartyStaticManger.getGson().fromJson(o, HeBookContent.class);
    }

    /** 同步取章节正文，回 HeBookContent / HeWholeBuyContent，失败时为 null */
    public static Object getSynBookContent(String bid, String cid, String provider) {
        return parseContent(_httpUtils.sendSynRequest(HttpRequest.HttpMethod.GET, contentParams(bid, cid, provider),
                HE_BASE_URL + "content", JsonObject.class));
    }

    public static void getBookContent(String bid, String cid, String provider, final IHttpCallback callback) {
        _httpUtils.sendRequest(HttpRequest.HttpMethod.GET, contentParams(bid, cid, provider), HE_BASE_URL + "content",
                JsonObject.class, new IHttpCallback() {
                    @Override
                    public void onFinished(Object result) {
                        callback.onFinished(parseContent(result));
                    }

                    @Override
                    public void onError(Object reason) {
                        callback.onError(reason);
                    }
                });
    }

    /** 目录的一页：sort 为 asc/desc，page 从 1 起，每页 rows 章，回 BookList */
    public static void getHeReaderBookList(String heid, String sort, String page, String rows, IHttpCallback callback) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("bid", heid);
        params.addQueryStringParameter("sort", sort);
        params.addQueryStringParameter("page", page);
        params.addQueryStringParameter("rows", rows);
        _httpUtils.sendRequest(HttpRequest.HttpMethod.GET, params, HE_BASE_URL + "chapters", BookList.class, callback);
    }

    /** 购买一章（话费支付），回 {code, message}，code "0000" 为已购买 */
    public static void buyChapter(String bid, String cid, IHttpCallback callback) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("bid", bid);
        params.addQueryStringParameter("cid", cid);
        params.addQueryStringParameter("provider", ThridPartyStaticManger.getCMCode());
        _httpUtils.sendRequest(HttpRequest.HttpMethod.GET, params, HE_BASE_URL + "buy", JsonObject.class, callback);
    }

    /** 用短信验证码订购包月，回 {code, message}，code "0000" 为已订购 */
    public static void orderMonthly(String productId, String verifyCode, IHttpCallback callback) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productId", productId);
        params.addQueryStringParameter("code", verifyCode);
        params.addQueryStringParameter("provider", ThridPartyStaticManger.getCMCode());
        _httpUtils.sendRequest(HttpRequest.HttpMethod.GET, params, HE_BASE_URL + "order", JsonObject.class, callback);
    }

    /** 请求包月订购的短信验证码，回 {code, message} */
    public static void getOrderCode(String productId, IHttpCallback callback) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productId", productId);
        _httpUtils.sendRequest(HttpRequest.HttpMethod.GET, params, HE_BASE_URL + "ordercode", JsonObject.class,
                callback);
    }
}
