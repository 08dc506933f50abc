package com.torsaza.framework.os.android.net.util;

/**
 * 在线书章节打不开的原因：书 id 和提示文字。
 */
public class OpenFailedReason {
    public long bookId;
    public String reason;

    public OpenFailedReason(long bookId, String reason) {
        this.bookId = bookId;
        this.reason = reason;
    }
}
