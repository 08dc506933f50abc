package com.gardatec.android.oneclickpay.open;

// Stand-in for the gardatec one-click (Tenpay bank-card) pay SDK's IPayCallback: the result of a pay
// screen, retCode "0" = paid, anything else = not paid.
public interface IPayCallback {

    void onPayCallback(String retCode, String desc);
}
