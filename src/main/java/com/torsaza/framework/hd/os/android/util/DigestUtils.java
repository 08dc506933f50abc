package com.torsaza.framework.hd.os.android.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Short stable names for cached files: encode gives the Base64 text of the MD5 of the data.
 */
public class DigestUtils {

    public static byte[] encode(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            return Base64.encode(md5, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            return Base64.encode(data, Base64.NO_WRAP);
        }
    }
}
