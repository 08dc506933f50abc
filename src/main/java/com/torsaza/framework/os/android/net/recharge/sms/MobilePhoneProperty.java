package com.torsaza.framework.os.android.net.recharge.sms;

/**
 * 手机号所属运营商：9 中国移动，10 中国联通，11 中国电信，-1 不是手机号或号段不明。
 */
public class MobilePhoneProperty {

    private static final String[] CMCC = {"134", "135", "136", "137", "138", "139", "147", "150", "151", "152",
            "157", "158", "159", "172", "178", "182", "183", "184", "187", "188", "195", "197", "198"};
    private static final String[] CUCC = {"130", "131", "132", "145", "155", "156", "166", "167", "171", "175",
            "176", "185", "186", "196"};
    private static final String[] CTCC = {"133", "149", "153", "162", "173", "174", "177", "180", "181", "189",
            "190", "191", "193", "199"};

    public static int judgePhone(String phone) {
        if (phone == null || !phone.matches("^1\\d{10}$")) {
            return -1;
        }
        String head = phone.substring(0, 3);
        if (has(CMCC, head)) {
            return 9;
        }
        if (has(CUCC, head)) {
            return 10;
        }
        if (has(CTCC, head)) {
            return 11;
        }
        return -1;
    }

    private static boolean has(String[] heads, String head) {
        for (String h : heads) {
            if (h.equals(head)) {
                return true;
            }
        }
        return false;
    }
}
