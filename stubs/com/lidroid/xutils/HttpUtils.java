package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Stand-in for xUtils 2 HttpUtils: download(url, target, autoResume, callback) fetches the URL over
// HttpURLConnection on a background thread into the target file (resuming a partial file with a Range
// request when autoResume is set) and reports the File or the failure on the main thread.
public class HttpUtils {

    public void download(final String url, final String target, final boolean autoResume, final RequestCallBack<File> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                int code = 0;
                HttpException error = null;
                try {
                    long have = autoResume && file.exists() ? file.length() : 0;
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (have > 0) {
                        conn.setRequestProperty("Range", "bytes=" + have + "-");
                    }
                    code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                        error = new HttpException(code, conn.getResponseMessage());
                    } else {
                        if (file.getParentFile() != null) {
                            file.getParentFile().mkdirs();
                        }
                        InputStream in = conn.getInputStream();
                        FileOutputStream out = new FileOutputStream(file, code == HttpURLConnection.HTTP_PARTIAL);
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        out.close();
                        in.close();
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    error = new HttpException(e);
                }
                final HttpException err = error;
                final int status = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (err == null) {
                            callback.onSuccess(new ResponseInfo<File>(file, status));
                        } else {
                            callback.onFailure(err, err.getMessage());
                        }
                    }
                });
            }
        }).start();
    }
}
