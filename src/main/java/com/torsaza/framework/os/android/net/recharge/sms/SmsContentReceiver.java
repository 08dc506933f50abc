package com.torsaza.framework.os.android.net.recharge.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库：收到新短信时取最新一条收件箱短信里的验证码（4 到 6 位数字），交给监听者。
 */
public class SmsContentReceiver extends ContentObserver {

    public interface OnSMSReceiverListener {
        void onReceiver(String code);
    }

    private Context mContext;
    // SIM 卡运营商（9 移动，10 联通，11 电信）
    private int mnc;
    private OnSMSReceiverListener listener;
    // 只看这个号码发来、含关键字的短信（付款确认短信），符合时正文交给 resultCallback
    private String smsAddress;
    private String smsKeyword;
    private NBSApiCallback resultCallback;

    public SmsContentReceiver(Handler handler, Context context, int mnc) {
        super(handler);
        this.mContext = context;
        this.mnc = mnc;
    }

    public void setOnSMSReceiverListener(OnSMSReceiverListener listener) {
        this.listener = listener;
    }

    public void setSmsFilter(String address, String keyword) {
        this.smsAddress = address;
        this.smsKeyword = keyword;
    }

    public void setResultCallback(NBSApiCallback callback) {
        this.resultCallback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"body", "address"}, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                String body = cursor.getString(0);
                String address = cursor.getString(1);
                if (resultCallback != null && body != null
                        && (smsAddress == null || smsAddress.equals(address))
                        && (smsKeyword == null || body.contains(smsKeyword))) {
                    resultCallback.onFinished(body);
                }
                Matcher m = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)").matcher(body == null ? "" : body);
                if (m.find() && listener != null) {
                    listener.onReceiver(m.group(1));
                }
            }
        } catch (Exception e) {
            // 没有读短信的权限时不自动填写
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
