package com.umeng.message;

// Stand-in for the Umeng push SDK's UmengNotificationClickHandler: base class of the app's push
// notification click handler (given to PushAgent.setNotificationClickHandler); no push notifications come.
public class UmengNotificationClickHandler {
}
