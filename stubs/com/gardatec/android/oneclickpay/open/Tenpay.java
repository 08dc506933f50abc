package com.gardatec.android.oneclickpay.open;

// Stand-in for the gardatec pay SDK's Tenpay: holds the callback that PayActivity tells the result of the
// running payment.
public class Tenpay {

    public static IPayCallback callback;
}
