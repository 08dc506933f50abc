package com.umeng.message.entity;

import java.util.Map;

// Stand-in for the Umeng push SDK's UMessage: a push message as the SDK hands it to the app's handlers
// (here only the sender's key-value extras).
public class UMessage {
    public Map<String, String> extra;
}
