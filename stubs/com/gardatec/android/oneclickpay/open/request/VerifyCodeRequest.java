package com.gardatec.android.oneclickpay.open.request;

// Stand-in for the gardatec pay SDK's VerifyCodeRequest: asks the bank for the card's details and an SMS code; answered as a PayRequest (service not available).
public class VerifyCodeRequest extends PayRequest {
}
