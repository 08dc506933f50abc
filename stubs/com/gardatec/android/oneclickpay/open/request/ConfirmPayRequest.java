package com.gardatec.android.oneclickpay.open.request;

// Stand-in for the gardatec pay SDK's ConfirmPayRequest: confirms a payment with the SMS code; answered as a PayRequest (service not available).
public class ConfirmPayRequest extends PayRequest {
}
