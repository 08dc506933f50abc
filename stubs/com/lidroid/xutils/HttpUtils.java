package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Stand-in for xUtils 2 HttpUtils: send(method, url, params, callback) runs a GET (params in the query
// string) or POST (params as a form body) over HttpURLConnection and hands back the body as a String;
// download(url, target, autoResume, callback) fetches the URL into the target file (resuming a partial
// file with a Range request when autoResume is set) and hands back the File. Both work on a background
// thread and tell the callback onStart, then onSuccess or onFailure, on the main thread.
public class HttpUtils {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params, final RequestCallBack<String> callback) {
        start(callback, new Job<String>() {
            @Override
            public ResponseInfo<String> run() throws Exception {
                String query = params == null ? "" : params.toQueryString();
                boolean post = method == HttpRequest.HttpMethod.POST;
                String target = url;
                if (!post && query.length() > 0) {
                    target = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                if (post) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(query.getBytes("UTF-8"));
                    out.close();
                }
                try {
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        throw new HttpException(code, conn.getResponseMessage());
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(conn.getInputStream(), body);
                    return new ResponseInfo<String>(body.toString("UTF-8"), code);
                } finally {
                    conn.disconnect();
                }
            }
        });
    }

    public void download(final String url, final String target, final boolean autoResume, final RequestCallBack<File> callback) {
        start(callback, new Job<File>() {
            @Override
            public ResponseInfo<File> run() throws Exception {
                File file = new File(target);
                long have = autoResume && file.exists() ? file.length() : 0;
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                try {
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                        throw new HttpException(code, conn.getResponseMessage());
                    }
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    copy(conn.getInputStream(), new FileOutputStream(file, code == HttpURLConnection.HTTP_PARTIAL));
                    return new ResponseInfo<File>(file, code);
                } finally {
                    conn.disconnect();
                }
            }
        });
    }

    private interface Job<T> {
        ResponseInfo<T> run() throws Exception;
    }

    private <T> void start(final RequestCallBack<T> callback, final Job<T> job) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo<T> info = null;
                HttpException error = null;
                try {
                    info = job.run();
                } catch (HttpException e) {
                    error = e;
                } catch (Exception e) {
                    error = new HttpException(e);
                }
                final ResponseInfo<T> result = info;
                final HttpException err = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (err == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(err, err.getMessage());
                        }
                    }
                });
            }
        }).start();
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
