package com.torsaza.framework.os.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// 图片工具：按大小限制解码图片文件；把头像以 JPEG 正文 POST 到上传地址。
public class ImageUtil {

    // 读图片资源（16 位色，省内存）
    public static Bitmap readBitMap(android.content.res.Resources res, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, resId, opt);
    }

    public static Bitmap decodeBitmapFromFile(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(pathName, opts);
    }

    // 按屏幕大小解码图片文件
    public static Bitmap decodeNormalBitmapFromFile(Context context, String pathName) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return decodeBitmapFromFile(pathName, dm.widthPixels, dm.heightPixels);
    }

    public static void uploadUserIcon(Context context, final Bitmap bitmap, final String url, final NBSApiCallback callback) {
        if (bitmap == null || url == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                HttpURLConnection conn = null;
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "image/jpeg");
                    OutputStream os = conn.getOutputStream();
                    os.write(bytes.toByteArray());
                    os.close();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        reply = out.toString("UTF-8");
                    }
                } catch (Exception e) {
                    reply = null;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String result = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result == null) {
                            callback.onFailed(NBSError.fromErrCode(-100));
                            return;
                        }
                        // 回复与其他书城接口相同：{"ec":0,"dt":[...]} 成功时交出 dt，否则交出 ec/ms；不是 JSON 时交出原文
                        try {
                            JSONObject root = new JSONObject(result);
                            int ec = root.optInt("ec", 0);
                            if (ec == 0) {
                                callback.onFinished(root.optJSONArray("dt"));
                            } else {
                                NBSError error = NBSError.fromErrCode(ec);
                                error.errMsg = root.optString("ms", error.errMsg);
                                callback.onFailed(error);
                            }
                        } catch (JSONException e) {
                            callback.onFinished(result);
                        }
                    }
                });
            }
        }).start();
    }
}
