package com.tencent.tauth;

import android.content.Intent;

// Stand-in for the Tencent (QQ) SDK's Tencent: no QQ sign-in or share is ever started, so no activity
// result belongs to it: onActivityResultData handles none (returns false, calls no listener method).
public class Tencent {

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
