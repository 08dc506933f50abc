package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// Stand-in for the China Unicom Unipay SDK's Utils: there is no Unicom pay service, so a pay request is
// answered on the main thread with PayResult flag 2 (failed), never paid.
public class Utils {

    public enum MonthType {
        Other
    }

    public interface UnipayPayResultListener {
        void PayResult(String consumeCode, int flag, String payInfo);

        void FlowPackageResult(int code, String arg1, String arg2, String arg3, String arg4);
    }

    public static final int PAY_FAILED = 2;

    private static Utils instance;

    public static synchronized Utils getInstances() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public void initSDK(Context context, int mode, UnipayPayResultListener listener) {
    }

    public void pay(Context context, final String consumeCode, MonthType type, String userId, String orderId,
            final UnipayPayResultListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.PayResult(consumeCode, PAY_FAILED, "Unicom pay service not available");
            }
        });
    }
}
