package com.torsaza.framework.os.android.net.util;

import com.torsaza.framework.os.android.net.nbs.NBSApiExecuter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

// 地址工具：拼出带参数的地址；从章节下载接口的回复里取出 CDN 地址。
public class URLHelper {

    public static String createUrl(String base, HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder(base);
        char sep = base.indexOf('?') >= 0 ? '&' : '?';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    // 连接的输入流（gzip 时解压）
    public static java.io.InputStream getInputStream(java.net.URLConnection conn) throws java.io.IOException {
        java.io.InputStream in = conn.getInputStream();
        if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
            return new java.util.zip.GZIPInputStream(in);
        }
        return in;
    }

    // Content-Type 里的 charset，没有时为 defEncoding
    public static String getEncoding(java.net.URLConnection conn, String defEncoding) {
        String type = conn.getContentType();
        if (type != null) {
            int i = type.toLowerCase().indexOf("charset=");
            if (i >= 0) {
                return type.substring(i + 8).split(";")[0].trim();
            }
        }
        return defEncoding;
    }

    // 回复 {"dt":[{"url":...}]} 中的 url，没有时为 null
    public static String getBookDownloadCdnUrl(NBSApiExecuter.Result result) {
        if (result == null || !result.isOK() || result.result == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result.result.toString());
            JSONArray dt = json.optJSONArray("dt");
            if (dt != null && dt.length() > 0) {
                return dt.getJSONObject(0).optString("url", null);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
