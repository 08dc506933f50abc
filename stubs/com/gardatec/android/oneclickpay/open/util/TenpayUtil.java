package com.gardatec.android.oneclickpay.open.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.util.regex.Pattern;

import javax.crypto.spec.SecretKeySpec;

// Stand-in for the gardatec pay SDK's TenpayUtil: helpers of the pay screen: resource ids by name, an
// MD5 hex hash, regex check, the 18-digit (GB 11643 check digit) / 15-digit ID-card number check, small
// file read/delete, hex <-> bytes and a DESede key from key bytes.
public class TenpayUtil {

    public static int getLayoutResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getIdResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getStyleResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static String hash(String data) {
        try {
            return bytesToHex(MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean matchRegex(String text, String regex) {
        return text != null && Pattern.compile(regex).matcher(text).find();
    }

    public static boolean isValidIdCard(String id) {
        if (id == null) {
            return false;
        }
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    // The whole file as text, or null when it cannot be read.
    public static String readFile(String dir, String name) {
        File file = new File(dir, name);
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toString();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // A 24-byte DESede key: the key bytes repeated (16 bytes k1k2 give k1k2k1) and cut to 24.
    public static Key toDesKey(byte[] keyBytes) {
        byte[] key = new byte[24];
        for (int i = 0; i < key.length; i++) {
            key[i] = keyBytes[i % keyBytes.length];
        }
        return new SecretKeySpec(key, "DESede");
    }
}
