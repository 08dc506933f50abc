package com.torsaza.framework.os.android.net.util;

import android.content.Context;

import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.model.file.format.online.KOCHeader;
import com.torsaza.framework.model.file.format.online.KOCResourceSerializer;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 在线书的离线章节缓存：整本的缓存文件 <online>/<用户>/<书名>.koc（文件头记着已缓存的章节），
 * 单章缓存文件 <online>/<用户>/<书名>/<书名>_<序号>.koc。
 */
public class KOCFileUtil {

    public static String getBookPath(Context context, String userName, String bookName) {
        return StorageService.getFullChapterKocFilePath(userName, bookName);
    }

    public static String getSingleKocPath(Context context, String userName, String bookName) {
        StorageService.getOnlineCacheDir();
        return StorageService.getSingleChapterKocDirectory(userName, bookName);
    }

    public static String getKocTempPath(Context context, String userName, String bookName) {
        return getBookPath(context, userName, bookName) + ".tmp";
    }

    private static String singleKocFile(String userName, String bookName, int index) {
        StorageService.getOnlineCacheDir();
        return StorageService.getSingleChapterKocFilePath(userName, bookName, index);
    }

    public static boolean isSingleKocExist(Context context, String userName, String bookName, int index) {
        return FileSystem.fileIsExist(singleKocFile(userName, bookName, index));
    }

    // 整本缓存文件的头，没有文件或读不出时为 null
    public static KOCHeader readKocHeader(String userName, String bookName, String bookId) {
        String path = StorageService.getFullChapterKocFilePath(userName, bookName);
        if (!FileSystem.fileIsExist(path))
            return null;
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
            return new KOCResourceSerializer().readHeader(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    // 第 index 章的缓存：先找单章文件，再找整本文件；没有时为 null
    public static OnlineResourceItem readChapter(Context context, String userName, String bookName,
                                                 String bookId, int index) {
        KOCResourceSerializer ser = new KOCResourceSerializer();
        InputStream in = null;
        try {
            String single = singleKocFile(userName, bookName, index);
            if (FileSystem.fileIsExist(single)) {
                in = new BufferedInputStream(new FileInputStream(single));
                return ser.readItem(in);
            }
            String path = StorageService.getFullChapterKocFilePath(userName, bookName);
            if (!FileSystem.fileIsExist(path))
                return null;
            in = new BufferedInputStream(new FileInputStream(path));
            KOCHeader head = ser.readHeader(in);
            if (!head.contains(bookId, index))
                return null;
            OnlineResourceItem item;
            while ((item = ser.readItem(in)) != null) {
                if (item.index == index)
                    return item;
            }
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean canOfflineReadInWholeKOC(Context context, String userName, String bookName,
                                                   String bookId, int index) {
        KOCHeader head = readKocHeader(userName, bookName, bookId);
        return head != null && head.contains(bookId, index);
    }

    public static boolean canOfflineRead(Context context, String userName, String bookName, String bookId, int index) {
        return isSingleKocExist(context, userName, bookName, index)
                || canOfflineReadInWholeKOC(context, userName, bookName, bookId, index);
    }

    // 当前章可以离线读而目标章（前一章或后一章）不能
    public static boolean isLastOfflineRead(Context context, String userName, String bookName, String bookId,
                                            int curIndex, int targetIndex) {
        return canOfflineRead(context, userName, bookName, bookId, curIndex)
                && !canOfflineRead(context, userName, bookName, bookId, targetIndex);
    }

    /**
     * 当前章可以离线读时返回 true，ret 为包含当前章的一段连续可离线读的章节的首末序号。
     */
    public static boolean offlineChapterPos(Context context, String userName, String bookName, String bookId,
                                            int index, int[] ret) {
        if (!canOfflineRead(context, userName, bookName, bookId, index))
            return false;
        int first = index;
        while (first > 0 && canOfflineRead(context, userName, bookName, bookId, first - 1))
            first--;
        int last = index;
        while (canOfflineRead(context, userName, bookName, bookId, last + 1))
            last++;
        ret[0] = first;
        ret[1] = last;
        return true;
    }

    private static void close(InputStream in) {
        try {
            if (in != null)
                in.close();
        } catch (IOException e) {
        }
    }
}
