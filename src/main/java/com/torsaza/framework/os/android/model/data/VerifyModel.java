package com.torsaza.framework.os.android.model.data;

/**
 * 沃阅读令牌状态（user/tokenstate）的回复：code "0000" 且 access_token_state "1" 为有效，expire_time 为到期时间
 * （"yyyy-MM-dd hh:mm:ss"）。
 */
public class VerifyModel {
    private String code;
    private String access_token_state;
    private String expire_time;

    public String getCode() {
        return code;
    }

    public String getAccess_token_state() {
        return access_token_state;
    }

    public String getExpire_time() {
        return expire_time;
    }
}
