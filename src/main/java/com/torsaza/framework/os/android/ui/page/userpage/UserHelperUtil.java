package com.torsaza.framework.os.android.ui.page.userpage;

// 账号显示工具。
public class UserHelperUtil {

    // 手机号中间四位显示为 ****（13812345678 -> 138****5678）；不足 11 位的原样返回
    public static String hidePhoneNumber(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
