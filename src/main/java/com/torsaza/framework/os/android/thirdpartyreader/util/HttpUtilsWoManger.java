package com.torsaza.framework.os.android.thirdpartyreader.util;

import android.os.Looper;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 第三方阅读的 HTTP 请求：发出请求，把 JSON 回复用 Gson 读成指定的类。sendRequest 异步（回调在主线程），
 * sendSynRequest 同步执行（主线程上调用时由工作线程去取，主线程等它），失败时返回 null。
 */
public class HttpUtilsWoManger {
    private static HttpUtilsWoManger instance;
    private static final int TIMEOUT = 15000;

    private final HttpUtils httpUtils = new HttpUtils();
    private final Gson gson = new Gson();

    public static synchronized HttpUtilsWoManger getInstance() {
        if (instance == null) {
            instance = new HttpUtilsWoManger();
        }
        return instance;
    }

    public void sendRequest(HttpRequest.HttpMethod method, RequestParams params, String url, final Class<?> cls,
            final IHttpCallback callback) {
        httpUtils.send(method, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Object result;
                try {
                    result = gson.fromJson(responseInfo.result, cls);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFinished(result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onError(msg);
                }
            }
        });
    }

    public Object sendSynRequest(final HttpRequest.HttpMethod method, final RequestParams params, final String url,
            final Class<?> cls) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 主线程不能联网
            FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>() {
                public Object call() {
                    return sendSynRequest(method, params, url, cls);
                }
            });
            new Thread(task).start();
            try {
                return task.get();
            } catch (Exception e) {
                return null;
            }
        }
        HttpURLConnection conn = null;
        try {
            String query = params == null ? "" : params.toQueryString();
            boolean post = method == HttpRequest.HttpMethod.POST;
            String target = url;
            if (!post && query.length() > 0) {
                target = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(query.getBytes("UTF-8"));
                os.close();
            }
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return gson.fromJson(new String(buf.toByteArray(), "UTF-8"), cls);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
