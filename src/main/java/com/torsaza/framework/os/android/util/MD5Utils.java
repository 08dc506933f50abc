package com.torsaza.framework.os.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// MD5 摘要，结果为大写十六进制字符串。
public class MD5Utils {

    public static String getMD5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
