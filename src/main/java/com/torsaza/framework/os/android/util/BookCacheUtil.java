package com.torsaza.framework.os.android.util;

import android.content.Context;

import com.torsaza.framework.model.file.format.online.OnlineResourceItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 已下载章节的离线可读判断：缓存标志 1（已购买）一直可读；2（包月）、3（限时免费）在期限（yyyy-MM-dd）当天及之前可读。
 */
public class BookCacheUtil {

    public static boolean isOffChapter(Context context, OnlineResourceItem item) {
        if (item == null) {
            return false;
        }
        if (item.flag != 2 && item.flag != 3) {
            return true;
        }
        if (item.dateTime == null || item.dateTime.length() < 10) {
            return false;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return item.dateTime.substring(0, 10).compareTo(today) >= 0;
    }
}
