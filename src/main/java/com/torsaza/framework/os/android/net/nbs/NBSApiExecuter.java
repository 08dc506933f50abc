package com.torsaza.framework.os.android.net.nbs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsaza.framework.os.android.model.nbs.NBSError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 向书城服务器发请求：GET url?参数（有 body 时 POST），headers 作请求头。
 * 回复是 JSON 对象 {"ec":错误码(0 为成功),"ms":信息,"dt":[...]}：成功时 onFinished(dt 数组)，
 * 否则 onFailed(NBSError)；不是 JSON 的回复交给 onBinaryStream(byte[])。
 * 异步请求在后台线程执行，回调回到主线程；sync 为 true 时在调用线程执行并直接回调。
 */
public class NBSApiExecuter {

    private static final int TIMEOUT = 20000;

    // 同步请求的结果：result 为回复正文（executeSync 为 String，getSynResultNew 为 byte[]），error 为空表示成功
    public static class Result {
        public Object result;
        public NBSError error;

        public boolean isOK() {
            return error == null;
        }
    }

    private Context context;
    private boolean sync;

    public NBSApiExecuter(Context context) {
        this(context, false);
    }

    public NBSApiExecuter(Context context, boolean sync) {
        this.context = context;
        this.sync = sync;
    }

    public boolean execute(String module, Map<String, String> query, Map<String, String> headers, INBSApiCallback callback) {
        return execute(module, query, headers, callback, null);
    }

    public boolean execute(String module, Map<String, String> query, Map<String, String> headers, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        return excuteURL(NBSConstant.URL_WEBSITE + module + "/", query, headers, callback, feedbackUI);
    }

    // 完整地址（参数已在地址里）
    public boolean execute(String url, Map<String, String> headers, INBSApiCallback callback) {
        return excuteURL(url, null, headers, callback, null);
    }

    public boolean excuteURL(String url, Map<String, String> query, Map<String, String> headers, INBSApiCallback callback, IFeedbackUI feedbackUI) {
        return excuteURL(url, query, headers, callback, feedbackUI, null);
    }

    public boolean excuteURL(final String url, final Map<String, String> query, final Map<String, String> headers,
                             final INBSApiCallback callback, final IFeedbackUI feedbackUI, final String body) {
        if (url == null) {
            return false;
        }
        if (sync) {
            deliver(request(url, query, headers, body), callback);
            return true;
        }
        if (feedbackUI != null) {
            feedbackUI.show();
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = request(url, query, headers, body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (feedbackUI != null) {
                            feedbackUI.hide();
                        }
                        deliver(result, callback);
                    }
                });
            }
        }).start();
        return true;
    }

    // 同步执行模块请求，result 为回复正文
    public Result executeSync(String module, Map<String, String> query, Map<String, String> headers) {
        Result r = request(NBSConstant.URL_WEBSITE + module + "/", query, headers, null);
        if (r.isOK()) {
            r.result = new String((byte[]) r.result, java.nio.charset.Charset.forName("UTF-8"));
        }
        return r;
    }

    // 同步执行并在调用线程回调
    public Result executeSync(String module, Map<String, String> query, Map<String, String> headers, INBSApiCallback callback) {
        Result r = request(NBSConstant.URL_WEBSITE + module + "/", query, headers, null);
        deliver(r, callback);
        if (r.isOK()) {
            r.result = new String((byte[]) r.result, java.nio.charset.Charset.forName("UTF-8"));
        }
        return r;
    }

    // 同步取回任意地址的内容，result 为 byte[]
    public Result getSynResultNew(String url, Map<String, String> query, Map<String, String> headers) {
        return request(url, query, headers, null);
    }

    // 把地址里的中文等字符编码，已编码的部分（%xx）和地址符号保持不变
    public String encodeUrl(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > 0x7f || c == ' ') {
                try {
                    sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
                } catch (Exception e) {
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String buildUrl(String url, Map<String, String> query) throws Exception {
        if (query == null || query.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') >= 0 ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private Result request(String url, Map<String, String> query, Map<String, String> headers, String body) {
        Result r = new Result();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(buildUrl(url, query)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                r.error = NBSError.fromErrCode(code);
                return r;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            r.result = out.toByteArray();
        } catch (SocketTimeoutException e) {
            r.error = NBSError.fromErrCode(-106);
        } catch (Exception e) {
            r.error = NBSError.fromErrCode(-100);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return r;
    }

    private static void deliver(Result r, INBSApiCallback callback) {
        if (callback == null) {
            return;
        }
        if (!r.isOK()) {
            callback.onFailed(r.error);
            return;
        }
        byte[] data = (byte[]) r.result;
        JSONObject json;
        try {
            json = new JSONObject(new String(data, "UTF-8"));
        } catch (Exception e) {
            callback.onBinaryStream(data);
            return;
        }
        // 不是书城协议的 JSON（无 ec、无 dt，如支付渠道的原始订单回复）按原始内容交回
        if (!json.has("ec") && !json.has("dt")) {
            callback.onBinaryStream(data);
            return;
        }
        int ec = json.optInt("ec", 0);
        if (ec != 0) {
            NBSError err = NBSError.fromErrCode(ec);
            err.errMsg = json.optString("ms", err.errMsg);
            callback.onFailed(err);
            return;
        }
        JSONArray dt = json.optJSONArray("dt");
        callback.onFinished(dt != null ? dt : new JSONArray());
    }
}
