package com.umeng.message;

// Stand-in for the Umeng push SDK's UmengMessageHandler: base class of the app's push message handler
// (given to PushAgent.setMessageHandler); the stand-in push service delivers no messages.
public class UmengMessageHandler {
}
