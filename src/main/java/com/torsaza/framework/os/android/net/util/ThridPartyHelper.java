package com.torsaza.framework.os.android.net.util;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 第三方阅读数据的 JSON 解析（Gson）。
 */
public class ThridPartyHelper {
    /** 把 json 解析成 cls 的对象；json 为空（本地还没有存过）时为 cls 的空对象，解析失败时返回 null */
    public static Object parseDatas(String json, Class<?> cls) {
        try {
            if (json == null || json.trim().length() == 0) {
                return cls.newInstance();
            }
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /** 第三方正文（HTML 段落）转为阅读用的纯文本：段落、换行标记变为换行，去掉其他标签，还原常见实体 */
    public static String RegexContent(String content) {
        if (content == null) {
            return "";
        }
        String text = content.replaceAll("(?i)<br\\s*/?>", "\n");
        text = text.replaceAll("(?i)</p\\s*>", "\n");
        text = text.replaceAll("<[^>]*>", "");
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
        return text.replaceAll("\n{2,}", "\n");
    }

    /** 请求用的时间戳，如 20261216113000 */
    public static String getDateNow() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** 小写十六进制的 MD5；null 按空串算 */
    public static String md5Encode(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest((str == null ? "" : str).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
