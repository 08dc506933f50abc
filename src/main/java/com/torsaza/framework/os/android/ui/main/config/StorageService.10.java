package com.torsaza.framework.os.android.ui.main.config;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.model.file.format.online.KOCHeader;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.config.IViewerSettingDao;
import com.torsaza.framework.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.FontInfo;
import com.torsaza.framework.os.android.model.FontInfoSet;
import com.torsaza.framework.os.android.model.KeyConfigManager;
import com.torsaza.framework.os.android.model.UserReadHistory;
import com.torsaza.framework.os.android.model.UserReadHistorySet;
import com.torsaza.framework.os.android.model.data.ThridPartyBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.util.KOCFileUtil;
import com.torsaza.framework.os.android.net.util.ThridPartyHelper;
import com.torsaza.framework.os.android.util.MLog;
import com.torsaza.framework.os.android.util.StringUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StorageService implements IViewerSettingDao {

    private SQLiteDatabase db;
    private Context context;

    //鹤阅榜  这两个数据库操作，，
    public boolean hasHeReaderTheBookList(String bookName) {
        boolean hasData = false;
        try {
            if (db != null && db.isOpen()) {
                String selectStrs = "BID=?";
                String[] columns = {"BID"};
                // bookName is matched against the BID column. Any error is swallowed and reported
                // as no data.
                Cursor cursor = db.query("HEBOOKLIST", columns, selectStrs, new String[]{bookName}, null, null,
                        null);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    hasData = true;
                }
                cursor.close();
            }
        } catch (Error | Exception e) {

        }

        return hasData;
    }

    @SuppressLint("NewApi")
    public ThridPartyBookVolumeSet GetHeBooklistJson(String bookName) {
        String json = "";
        int number = 0;
        // There is no try block here, so query errors reach the caller.
        if (db != null && db.isOpen()) {
            String selectStrs = "BID=?";
            String[] columns = {"VOLUMELIST", "CHARGENUMS"};
            Cursor cursor = db.query("HEBOOKLIST", columns, selectStrs, new String[]{bookName}, null, null,
                    null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                json = cursor.getString(0);
                number = cursor.getInt(1);
            }
            cursor.close();
        }
        ThridPartyBookVolumeSet bookVolumeSet = null;
        // Returns null when there is no row or the stored volume list is empty. CHARGENUMS becomes
        // the set's number.
        if (!StringUtil.isEmpty(json)) {
            bookVolumeSet = new ThridPartyBookVolumeSet();
            NBSBookVolumeSet bookVolumes = (NBSBookVolumeSet) ThridPartyHelper.parseDatas(json,
                    NBSBookVolumeSet.class);
            bookVolumeSet.SetBookVolumLists(bookVolumes);
            bookVolumeSet.setNum(number);
        }
        return bookVolumeSet;
    }

    // 两个的书架更新比较
    public List<BookNetMark> checkNeedUpdateChapters(String userName,
                                                     List<BookNetMark> lists) {
        ArrayList<BookNetMark> needs = new ArrayList<BookNetMark>();
        BookNetMark old = null, ne = null;
        for (BookNetMark mk : lists) {
            old = null;
            // Marks with no stored record for this user are skipped and never reported.
            if ((old = getBookNetMark(userName, mk.book_identity)) == null)
                continue;
            // A stored dput of zero counts as never synced: the incoming dput, moid and vct are
            // copied in and saved with isLogin true, and the mark is not reported.
            if (old.dput != 0) {
                // Only a strictly larger incoming dput is reported as needing an update. The
                // stored record is then re-saved unchanged with isLogin false. Otherwise the
                // incoming values overwrite it.
                if (mk.dput > old.dput) {
                    ne = mk;
                    needs.add(ne);
                    saveSingleCloudReadHistory(userName, old, false);
                } else {
                    old.dput = mk.dput;
                    old.moid = mk.moid;
                    old.vct = mk.vct;
                    saveSingleCloudReadHistory(userName, old, true);
                }
            } else {
                old.moid = mk.moid;
                old.vct = mk.vct;
                old.dput = mk.dput;
                saveSingleCloudReadHistory(userName, old, true);
            }
        }
        return needs;
    }


    // 清空本地缓存
    public void deleteLocalCache(final List<BookNetMark> list,
                                 final NBSApiCallback callBack) {
        // Runs on a new thread, so the callback also fires on that thread, with a null argument,
        // after every mark is handled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userName = ApplicationInfo.nbsApi.getUserName();
                for (BookNetMark bookNetMark : list) {
                    // This delete has no where clause, so every BOOKLIST row is removed, not just
                    // the row for this mark.
                    StorageService.this.db.delete("BOOKLIST", null, null);
                    String epubPath = KOCFileUtil.getBookPath(context, userName, bookNetMark.book_name);
                    String kocPath = KOCFileUtil.getSingleKocPath(context, userName, bookNetMark.book_name);
                    File bookPdf = new File(epubPath);
                    if (bookPdf.exists()) {
                        boolean deleteResult = FileSystem.deleteAllFile(bookPdf);
                        MLog.d("Berlin", "---------call deleteAllFile result----------" + deleteResult);
                    }
                    File kocDetailDir = new File(kocPath);
                    if (kocDetailDir.exists()) {
                        // File.delete removes a directory only when it is empty. The result is
                        // only logged.
                        boolean result = kocDetailDir.delete();
                        MLog.d("Berlin", "---------call file.delete() result----------" + result);
                    }
                    // The mark is saved back after its files are gone, so the count logic above
                    // sees the KOC header as it is after deletion.
                    StorageService.this.saveSingleCloudReadHistory(userName, bookNetMark, true);
                }
                if (callBack != null) {
                    callBack.onFinished(null);
                }
            }
        }).start();
    }

    public boolean saveSingleCloudReadHistory(String userName, BookNetMark bookNetMark,
                                              boolean isLogin) {
        boolean needRecord = false;
        try {
            if (bookNetMark != null) {
                if (bookNetMark.cprs == 2) {
                    KOCHeader header = KOCFileUtil.readKocHeader(ApplicationInfo.nbsApi.getUserName(),
                            bookNetMark.book_name, bookNetMark.book_identity + "");
                    if (header != null) {
                        // The download count is capped at the highest KOC index plus one. For
                        // example, maxIndex 9 gives count 10, so vct "7" gives downCount 7 and vct
                        // "12" gives 10.
                        int count = header.maxIndex(Long.toString(bookNetMark.book_identity)) + 1;
                        if (bookNetMark.vct != null) {
                            // A vct that is not a number throws here. The catch below then returns
                            // false before anything is saved.
                            if (Integer.parseInt(bookNetMark.vct) < count) {
                                bookNetMark.downCount = Integer.parseInt(bookNetMark.vct);
                            } else {
                                bookNetMark.downCount = count;
                            }
                        } else {
                            bookNetMark.downCount = count;
                        }
                    } else {
                        Log.i("yanlog", "-------------KOC文件不存在---------------");
                    }
                }
            }

            // needRecord is always false here. A null mark still reaches this call, and the result
            // is true whenever the call does not throw.
            saveOrUpdateCloudBookShelf(userName, bookNetMark, needRecord, isLogin);
            return true;
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 字体表
    private boolean createFontsTable() {
        // IF NOT EXISTS makes this safe to repeat on every open. Any SQL failure is reported as
        // false.
        String strSql = "CREATE TABLE IF NOT EXISTS " + "USER_FONTS_TABLE" + "("
                + "_ID" + " INTEGER PRIMARY KEY autoincrement, "
                + "FONT_NAME" + " TEXT, "
                + "FONT_PATH" + " TEXT, "
                + "FONT_SDPATH" + " TEXT); ";
        try {
            db.execSQL(strSql);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public boolean addFont(String fontPath) {
        if (StringUtil.isEmpty(fontPath)) {
            return false;
        }
        try {
            String savePath = "file://" + fontPath;
            String savePathName = FileInfo.getFileName(savePath);
            String fontName = FileInfo.getFileNameWithoutExeName(savePathName);
            ContentValues values = new ContentValues();
            // Fonts are deduplicated by name only. A second path with the same name is not
            // inserted and the method returns false.
            boolean fontExist = findFontExist(fontName);
            if (!fontExist) {
                values.put("FONT_PATH", savePath);
                values.put("FONT_NAME", fontName);
                values.put("FONT_SDPATH", fontPath);
                db.insert("USER_FONTS_TABLE", "_ID", values);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean findFontExist(String fontName) {
        if (StringUtil.isEmpty(fontName)) {
            return false;
        }
        boolean exist = false;
        try {
            String selectStrs = "FONT_NAME =?";
            String[] columns = {"FONT_PATH"};
            Cursor cursor = db.query("USER_FONTS_TABLE", columns, selectStrs, new String[]{fontName}, null,
                    null, null);
            long id = -1;
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                // With no row, id stays -1 and the font counts as absent. Any thrown error also
                // counts as absent.
                id = cursor.getLong(0);
            }
            cursor.close();
            if (id >= 0) {
                exist = true;
            }
        } catch (Error | Exception e) {

        }

        return exist;
    }

    public FontInfoSet loadFonts() {
        FontInfoSet lists = new FontInfoSet();
        try {
            if (db == null || !db.isOpen())
                return lists;
            Cursor cursor = db.query("USER_FONTS_TABLE", new String[]{
                            "FONT_PATH", "FONT_NAME", "FONT_SDPATH"},
                    "FONT_NAME is not NULL order by _ID desc", null, null, null, null);
            FontInfo fontInfo = null;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                fontInfo = new FontInfo();
                fontInfo.fontPath = cursor.getString(0);
                fontInfo.fontName = cursor.getString(1);
                fontInfo.SDPath = cursor.getString(2);
                lists.add(fontInfo);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lists;
    }

    public boolean deleteFont(String fontName) {
        if (StringUtil.isEmpty(fontName))
            return false;
        try {
            if (!db.isOpen())
                return false;

            String strWhere = "FONT_NAME=?";
            // Returns false only for an empty name, a closed database or no matching row. A caught
            // error still ends in true.
            if (db.delete("USER_FONTS_TABLE", strWhere, new String[]{fontName}) <= 0)
                return false;
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    // 用户参数设置表
    private boolean createKeyConfigTable() {
        // IF NOT EXISTS makes this safe to repeat on every open. Any SQL failure is reported as
        // false.
        String strSql = "CREATE TABLE IF NOT EXISTS " + "KEY_CONFIG_TABLE" + "("
                + "_ID" + " INTEGER PRIMARY KEY autoincrement, "
                + "ID" + " INTEGER, "
                + "SELECT_RDO_AREAVID" + " TEXT, "
                + "JUMP_ADVERT_TIME" + " TEXT, "
                + "SHOW_BAIDU_ADVERT" + " TEXT, "
                + "GDT_ADVERT_DEFINE" + " TEXT, "
                + "SHOW_FULI_BAIDU" + " TEXT, "
                + "UPLOAD_LOG" + " TEXT, "
                + "TRIGGER_DNS_SERVICE" + " TEXT, "
                + "TRIGGER_HTTPS_SERVICE" + " TEXT, "
                + "PHONE_AREA" + " TEXT, "
                + "TRIGGER_HWPAY" + " TEXT); ";

        try {
            db.execSQL(strSql);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public KeyConfigManager loadKeyConfig() {
        KeyConfigManager lists = new KeyConfigManager();
        try {
            if (db == null || !db.isOpen())
                return lists;
            // The projection order must stay in step with the getString indices below.
            Cursor cursor = db.query("KEY_CONFIG_TABLE",
                    new String[]{"SELECT_RDO_AREAVID",
                            "JUMP_ADVERT_TIME", "SHOW_BAIDU_ADVERT",
                            "GDT_ADVERT_DEFINE", "SHOW_FULI_BAIDU",
                            "UPLOAD_LOG", "TRIGGER_DNS_SERVICE",
                            "TRIGGER_HTTPS_SERVICE",
                            "PHONE_AREA", "TRIGGER_HWPAY"},
                    "ID = 1",
                    null, null, null, null);
            // With no row, the returned manager keeps its defaults. Column indices follow the
            // order of the projection above.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                String adoArea = cursor.getString(0);
                String jumpTime = cursor.getString(1);
                String showBaidu = cursor.getString(2);
                String showGdtArea = cursor.getString(3);
                String showBaiduFulis = cursor.getString(4);
                String uploadLog = cursor.getString(5);
                String dnsServiceStr = cursor.getString(6);
                String dnsHttpsStr = cursor.getString(7);
                String phoneArea = cursor.getString(8);
                String triggerHwPay = cursor.getString(9);
                lists.setAdoArea(adoArea);
                lists.setJumpTime(jumpTime);
                lists.setShowBaiduAdvert(showBaidu);
                lists.setShowGdtAdvert(showGdtArea);
                lists.setShowBaiduFuli(showBaiduFulis);
                lists.setUploadLogSwitchOn(uploadLog);
                lists.setTriggerDNSService(dnsServiceStr);
                lists.setTriggerHttpsService(dnsHttpsStr);
                lists.setPhoneArea(phoneArea);
                lists.setTriggerHwPay(triggerHwPay);
            }
            cursor.close();
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * The key config table holds a single logical row, marked by ID 1.
     */
    private boolean hasKeyConfig() {
        boolean hasData = false;
        try {
            if (db == null || !db.isOpen()) {
                return hasData;
            }

            Cursor cursor = db.query("KEY_CONFIG_TABLE",
                    new String[]{"SELECT_RDO_AREAVID"},
                    "ID = 1", null, null, null, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                hasData = true;
            }
            cursor.close();
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return hasData;
    }

    public boolean saveOrUpdateConfig(KeyConfigManager lists) {
        // db is dereferenced without a null check here, unlike the load methods.
        if (lists == null || !db.isOpen()) {
            return false;
        }
        boolean updateResult = false;
        ContentValues values = new ContentValues();
        values.put("SELECT_RDO_AREAVID", lists.getAdoArea());
        values.put("JUMP_ADVERT_TIME", lists.getJumpTime());
        values.put("SHOW_BAIDU_ADVERT", lists.getShowBaiduAdvert());
        values.put("GDT_ADVERT_DEFINE", lists.getShowGdtAdvert());
        values.put("SHOW_FULI_BAIDU", lists.getShowBaiduFuli());
        values.put("UPLOAD_LOG", lists.getUploadLogSwitchOn());
        values.put("TRIGGER_DNS_SERVICE", lists.getDNSState());
        values.put("TRIGGER_HTTPS_SERVICE", lists.getHttpsState());
        values.put("PHONE_AREA", lists.getPhoneArea());
        values.put("TRIGGER_HWPAY", lists.getHWPayState());
        // ID is set only on the first insert. Later saves update the row that has ID 1.
        if (!hasKeyConfig()) {
            values.put("ID", 1);
            db.insert("KEY_CONFIG_TABLE", "_ID", values);
            updateResult = true;
        } else {
            int queryNum = db.update("KEY_CONFIG_TABLE", values, "ID=1", null);
            // update never returns a negative count, so any save that does not throw reports
            // success.
            if (queryNum >= 0) {
                updateResult = true;
            }
        }
        return updateResult;
    }


    // 用户阅读历史记录表
    private boolean createUserReadHistoryTable() {
        // IF NOT EXISTS makes this safe to repeat on every open. Any SQL failure is reported as
        // false.
        String strSql = "CREATE TABLE IF NOT EXISTS " + "USER_READ_HISTORY_TABLE" + "("
                + "_ID" + " INTEGER PRIMARY KEY autoincrement, "
                + "USER_NAME" + " TEXT, "
                + "HISTORY_NETBOOKID" + " TEXT, "
                + "HISTORY_TITLE" + " TEXT, "
                + "HISTORY_VOLUME" + " TEXT, "
                + "HISTORY_DATE" + " TEXT, "
                + "HISTORY_DAY" + " TEXT, "
                + "HISTORY_TIME" + " TEXT); ";
        try {
            db.execSQL(strSql);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean addUserReadHistory(String userName, String netBookID,
                                      String bookName, String bookVolume) {
        if (StringUtil.isEmpty(bookName)) {
            return false;
        }
        boolean volumeIsNull = StringUtil.isEmpty(bookVolume);
        try {
            // An empty volume is stored as a single space rather than null.
            if (volumeIsNull)
                bookVolume = " ";
            // Three timestamps are stored. HISTORY_DATE orders the list, and HISTORY_DAY and
            // HISTORY_TIME are for display.
            String dateStr = String.valueOf(StringUtil.getCurrentTime());
            String dayStr = String.valueOf(StringUtil.getCurrentDate());
            String timeStr = String.valueOf(StringUtil.getCurrentTime2());

            ContentValues values = new ContentValues();
            boolean saveExist = findUserReadHistoryExist(userName, netBookID);

            // Returns true only when a new row is inserted. Updating an existing row falls through
            // and returns false.
            if (!saveExist) {
                values.put("USER_NAME", userName);
                values.put("HISTORY_NETBOOKID", netBookID);
                values.put("HISTORY_TITLE", bookName);
                values.put("HISTORY_VOLUME", bookVolume);
                values.put("HISTORY_DATE", dateStr);
                values.put("HISTORY_DAY", dayStr);
                values.put("HISTORY_TIME", timeStr);
                db.insert("USER_READ_HISTORY_TABLE", "_ID", values);
                return true;
            } else {
                values.put("HISTORY_VOLUME", bookVolume);
                values.put("HISTORY_DATE", dateStr);
                values.put("HISTORY_DAY", dayStr);
                values.put("HISTORY_TIME", timeStr);
                // This update matches on book id alone, so it changes rows for every user who has
                // this book, not just userName.
                db.update("USER_READ_HISTORY_TABLE", values,
                        "HISTORY_NETBOOKID=?", new String[]{String.valueOf(netBookID)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean findUserReadHistoryExist(String userName, String netBookID) {
        // An empty book id counts as not found, so addUserReadHistory inserts a new row for it
        // every time.
        if (StringUtil.isEmpty(netBookID)) {
            return false;
        }
        boolean exist = false;
        try {
            String selectStrs = "HISTORY_NETBOOKID =? and USER_NAME =?";
            String[] columns = {"HISTORY_TITLE"};
            Cursor cursor = db.query("USER_READ_HISTORY_TABLE", columns, selectStrs,
                    new String[]{netBookID, String.valueOf(userName)}, null, null, null);
            long id = -1;
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                // With no row, id stays -1 and the entry counts as absent. Any thrown error also
                // counts as absent.
                id = cursor.getLong(0);
            }
            cursor.close();
            if (id >= 0) {
                exist = true;
            }
        } catch (Error | Exception e) {

        }

        return exist;
    }

    public UserReadHistorySet loadUserReadHistory(String userName) {
        UserReadHistorySet lists = new UserReadHistorySet();
        try {
            if (db == null || !db.isOpen())
                return lists;
            // HISTORY_DATE is a TEXT column, so the newest-first order is a string comparison.
            // Only the first 300 rows come back.
            String sb = "USER_NAME =?"
                    + " and HISTORY_NETBOOKID is not NULL"
                    + " order by HISTORY_DATE desc"
                    + " limit 300";

            Cursor cursor = db.query("USER_READ_HISTORY_TABLE", new String[]{
                            "HISTORY_TITLE", "HISTORY_VOLUME",
                            "HISTORY_DAY", "HISTORY_TIME",
                            "HISTORY_NETBOOKID"},
                    sb, new String[]{String.valueOf(userName)}, null, null, null);
            UserReadHistory historyInfo = null;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                historyInfo = new UserReadHistory();
                historyInfo.bookName = cursor.getString(0);
                historyInfo.bookVolume = cursor.getString(1);
                historyInfo.readDate = cursor.getString(2);
                historyInfo.readTime = cursor.getString(3);
                historyInfo.netBookID = cursor.getString(4);
                lists.add(historyInfo);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lists;
    }

    public boolean deleteUserReadHistory(String userName, String netBookID) {
        if (StringUtil.isEmpty(netBookID))
            return false;
        try {
            if (!db.isOpen())
                return false;

            String strWhere = "HISTORY_NETBOOKID =? and USER_NAME =?";
            // Returns false only for an empty id, a closed database or no matching row. A caught
            // error still ends in true.
            if (db.delete("USER_READ_HISTORY_TABLE", strWhere,
                    new String[]{netBookID, String.valueOf(userName)}) <= 0)
                return false;
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean deleteAllUserReadHistory(String userName) {
        try {
            if (!db.isOpen())
                return false;

            String strWhere = "USER_NAME=?";
            // A user with no history rows gets false. A caught error still ends in true.
            if (db.delete("USER_READ_HISTORY_TABLE", strWhere, new String[]{String.valueOf(userName)}) <= 0)
                return false;
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


}
