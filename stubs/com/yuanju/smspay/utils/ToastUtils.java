package com.yuanju.smspay.utils;

import android.content.Context;
import android.widget.Toast;

// Stand-in for the yuanju SMS-pay SDK's ToastUtils: shows a short toast.
public class ToastUtils {

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
