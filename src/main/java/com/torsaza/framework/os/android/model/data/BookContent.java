package com.torsaza.framework.os.android.model.data;

/**
 * 沃阅读章节正文接口（cnt/contenttext）的回复，由 Gson 读入：code/innercode 结果码（9999/1002 令牌过期，
 * 9999/1004 需绑定手机，9999/1008 需付费），message 为正文。
 */
public class BookContent {
    private String code;
    private String innercode;
    private String message;

    public String getCode() {
        return code;
    }

    public String getInnercode() {
        return innercode;
    }

    public String getMessage() {
        return message;
    }
}
