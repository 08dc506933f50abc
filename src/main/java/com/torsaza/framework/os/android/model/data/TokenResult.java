package com.torsaza.framework.os.android.model.data;

/**
 * 沃阅读取令牌（user/container）的回复：access_token。
 */
public class TokenResult {
    private String code;
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
