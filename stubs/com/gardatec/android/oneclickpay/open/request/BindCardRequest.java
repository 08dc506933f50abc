package com.gardatec.android.oneclickpay.open.request;

// Stand-in for the gardatec pay SDK's BindCardRequest: binds a card / pays with a bound card (action 0 new card, 1 bound card); answered as a PayRequest (service not available).
public class BindCardRequest extends PayRequest {
}
