package com.gardatec.android.oneclickpay.open.request;

// Stand-in for the gardatec pay SDK's InitRequest: starts a payment (token check, bank list, bound card); answered as a PayRequest (service not available).
public class InitRequest extends PayRequest {
}
