package com.torsaza.framework.os.android.ui.main.config;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.viewer.Book;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.model.viewer.config.IViewerSettingDao;
import com.torsaza.framework.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSAdInfo;
import com.torsaza.framework.os.android.model.nbs.NBSAdInfoSet;
import com.torsaza.framework.os.android.util.Base64;
import com.torsaza.framework.os.android.util.StringUtil;
import java.util.List;

import org.json.JSONObject;

public final class StorageService implements IViewerSettingDao {
    private static final String[] TABLE_NETBOOKSHELF_URL_FLDS = new String[]{"_ID", "URLID", "BOOKID", "NETBOOKID", "NETRECORDID", "ISLB", "VCT", "CPRS", "MOID", "WOID", "HEID", "CHEID", "CWOID", "CWOCHID", "READERACCESS", "dput"};
    private static final String[] TABLE_URLS_FLDS = new String[]{"_ID", "BOOKID", "FULLPATH", "LASTREADDATE", "CHAPTERCREATEDATE", "LASTREADPOS", "LASTREADCONTENT", "READPERCENT"};
    private static final String[] TABLE_URLS_FLDS2 = new String[]{"_ID", "BOOKID", "FULLPATH", "LASTREADDATE", "CHAPTERCREATEDATE", "LASTREADPOS", "LASTREADCONTENT", "CHAPTERS", "READPERCENT"};
    private static final String[] TABLE_PWD_FLDS = new String[]{"ID", "PWD", "UNAME", "NOUSE1", "NOUSE2", "NOUSE3"};
    private static final String[] TABLE_WN_FLDS = new String[]{"VERCODE", "VERACT", "NOUSE1", "NOUSE2", "NOUSE3"};
    private static final String[] TABLE_CM_FLDS = new String[]{"ID", "DATA", "READED", "LASTTIME", "NOUSE1", "NOUSE2", "NOUSE3", "NOUSE4"};
    private SQLiteDatabase db;

    private boolean isVolumeUpate(String str, BookNetMark bookNetMark) {
        BookNetMark tempBookNetMark = getBookNetMark(str, bookNetMark.Url.netBookId);
        String volumeUpdateTime = tempBookNetMark.volume_update_time;
        int i = 0;
        int parseInt;
        try {
            parseInt = Integer.parseInt(tempBookNetMark.vct);
            i = Integer.parseInt(bookNetMark.vct);
        } catch (Exception e) {
            parseInt = 0;
        }
        if (parseInt < i) {
            bookNetMark.Url.isUpdated = true;
            return true;
        }
        if (!StringUtil.isEmpty(bookNetMark.volume_update_time) && !StringUtil.isEmpty(volumeUpdateTime)) {
            if (StringUtil.compactTime(volumeUpdateTime, bookNetMark.volume_update_time) < 0) {
                bookNetMark.Url.isUpdated = true;
                return true;
            }
            bookNetMark.volume_update_time = volumeUpdateTime;
            bookNetMark.Url.isUpdated = false;
        }
        return false;
    }

    private boolean compareUpdateBookUrl(String str, BookUrl bookUrl, boolean z) {
        if (bookUrl.isValid()) {
            return true;
        }
        if (bookUrl.url == null) {
            return false;
        }
        KJFileUrl parse = KJFileUrl.parse(bookUrl.url);
        if (parse == null || parse.filePath == null) {
            return false;
        }
        Book book;
        BookUrl findBookUrlByNetBookId = findBookUrlByNetBookId(str, bookUrl.netBookId);
        if (findBookUrlByNetBookId != null) {
            if (z) {
                bookUrl.bookId = findBookUrlByNetBookId.bookId;
                if (bookUrl.url.equalsIgnoreCase(findBookUrlByNetBookId.url)) {
                    saveOrUpdateBookUrl(bookUrl);
                }
            } else if (StringUtil.compactTime(bookUrl.lastReadDate, findBookUrlByNetBookId.lastReadDate) >= 0) {
                bookUrl.bookId = findBookUrlByNetBookId.bookId;
                if (bookUrl.url.equalsIgnoreCase(findBookUrlByNetBookId.url)) {
                    if (bookUrl.lastReadBmc != null && findBookUrlByNetBookId.lastReadBmc != null && bookUrl.lastReadBmc.txtPos == findBookUrlByNetBookId.lastReadBmc.txtPos) {
                        bookUrl.id = findBookUrlByNetBookId.id;
                    } else {
                        bookUrl.id = findBookUrlByNetBookId.id;
                        saveOrUpdateBookUrl(bookUrl);
                    }
                }
            } else {
                bookUrl.bookId = findBookUrlByNetBookId.bookId;
                bookUrl.id = findBookUrlByNetBookId.id;
                bookUrl.lastReadDate = findBookUrlByNetBookId.lastReadDate;
                bookUrl.lastReadBmc = findBookUrlByNetBookId.lastReadBmc;
                bookUrl.url = findBookUrlByNetBookId.url;
                bookUrl.isNeedUpload = true;
            }
        }
        if (bookUrl.isValid()) {
            return true;
        }
        BookUrl findBookUrlByFullPath = findBookUrlByFullPath(bookUrl.url);
        if (findBookUrlByFullPath != null) {
            bookUrl.id = findBookUrlByFullPath.id;
            bookUrl.bookId = findBookUrlByFullPath.bookId;
            if (bookUrl.lastReadBmc != null && findBookUrlByFullPath.lastReadBmc != null) {
                saveOrUpdateBookUrl(bookUrl);
            }
            if (bookUrl.isValid()) {
                return true;
            }
        }
        saveOrUpdateBookUrl(bookUrl);
        book = findBookByPath(parse.filePath);
        if (book == null) {
            book = new Book();
            book.path = parse.filePath;
        }
        book.lastUrlId = bookUrl.id;
        saveOrUpdateBook(book);
        if (bookUrl.bookId <= 0) {
            bookUrl.bookId = book.id;
            saveOrUpdateBookUrl(bookUrl);
        }
        return true;
    }

    public boolean updateVolumeUpdateTime(String str, long j) {
        if (StringUtil.isEmpty(str) || !this.db.isOpen()) {
            return false;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("ISLB", Integer.valueOf(0));
            this.db.update("NETBOOKSHELF", contentValues, "NETBOOKID=" + Long.toString(j) + " and USERID='" + str.replace("'", "''") + "'", null);
        } catch (Exception e) {
            // ignored, the call still counts as done
        }
        return true;
    }

    @Override
    public boolean deletCloudBookShelfOneBook(String str, BookUrl bookUrl) {
        if (StringUtil.isEmpty(str) || bookUrl == null) {
            return false;
        }
        try {
            if (!this.db.isOpen()) {
                return false;
            }
            return this.db.delete("NETBOOKSHELF", "NETBOOKID IN (" + Long.toString(bookUrl.netBookId) + ") and USERID='" + str.replace("'", "''") + "'", null) > 0;
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean deleteCloudMoreRecord(String str, List<BookUrl> list) {
        if (!StringUtil.isEmpty(str)) {
            try {
                if (list != null) {
                    if (list.size() >= 1) {
                        if (!this.db.isOpen()) {
                            return false;
                        }
                        StringBuffer append = new StringBuffer().append("NETBOOKID IN (");
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            BookUrl bookUrl = list.get(i);
                            append.append(bookUrl.netBookId);
                            if (i < list.size() - 1) {
                                append.append(",");
                            }
                        }
                        if (this.db.delete("NETBOOKSHELF", append.append(")").append(" and ").append("USERID").append("='").append(str.replace("'", "''")).append("'").toString(), null) > 0) {
                            return true;
                        }
                    }
                }
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return false;
    }

    private long findByNetBookId(String str, long j) {
        long j2 = -1;
        if (!StringUtil.isEmpty(str)) {
            if (j > 0) {
                try {
                    Cursor query = this.db.query("NETBOOKSHELF", TABLE_NETBOOKSHELF_URL_FLDS, "NETBOOKID=" + Long.toString(j) + " and " + "USERID" + "=" + "'" + str.replace("'", "''") + "'", null, null, null, null);
                    query.moveToFirst();
                    if (!query.isAfterLast()) {
                        j2 = query.getLong(0);
                    }
                    query.close();
                } catch (Error | Exception e) {
                    return j2;
                }
            }
            return j2;
        }
        return -1;
    }

    private boolean createUrlTable() {
        String stringBuilder = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append("URLS").append("(").append("_ID INTEGER PRIMARY KEY autoincrement, ").append("BOOKID LONG, ").append("FULLPATH TEXT, ").append("LASTREADDATE TEXT, ").append("CHAPTERCREATEDATE TEXT, ").append("LASTREADPOS LONG, ").append("LASTREADCONTENT TEXT, ").append("CHAPTERS BLOB NULL, ").append("READPERCENT FLOAT NULL").append(");").toString();
        try {
            this.db.execSQL(stringBuilder);
            this.db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IX_FULLPATH ON " + "URLS" + "(" + "FULLPATH" + ");");
            this.db.execSQL("CREATE INDEX IF NOT EXISTS IX_BOOKID ON " + "URLS" + "(" + "BOOKID" + ");");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private BookUrl findBookUrlByFullPath(String str) {
        if (str != null) {
            str = str.replace("'", "''");
        }
        return findBookUrlImpl("FULLPATH='" + str + "'");
    }

    private BookUrl findBookUrlById(long j) {
        BookUrl bookUrl = null;
        if (j > 0) {
            bookUrl = findBookUrlImpl("_ID=" + j);
        }
        return bookUrl;
    }

    public String findBookPathByName(String str) {
        String str2 = null;
        if (str != null) {
            BookUrl findBookUrlImpl = findBookUrlImpl("FULLPATH like '%" + str.replace("'", "''") + "%'");
            if (findBookUrlImpl != null) {
                str2 = findBookUrlImpl.url;
            }
        }
        return str2;
    }

    public int getDownCountFromURLByPath(String str) {
        BookUrl findBookUrlByFullPath = findBookUrlByFullPath(str);
        String userName = ApplicationInfo.nbsApi.getUserName();
        return (findBookUrlByFullPath == null || userName == null) ? 0 : getBookDownCounts(userName, findBookUrlByFullPath.bookId);
    }

    public int getCopyrightFromURLByPath(String str) {
        BookUrl findBookUrlByFullPath = findBookUrlByFullPath(str);
        String userName = ApplicationInfo.nbsApi.getUserName();
        return (findBookUrlByFullPath == null || userName == null) ? 0 : getBookCprs(userName, findBookUrlByFullPath.bookId);
    }

    private BookUrl findBookUrlImpl(String str) {
        BookUrl bookUrl = null;
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor query = this.db.query("URLS", TABLE_URLS_FLDS, str, null, null, null, null);
                query.moveToFirst();
                if (!query.isAfterLast()) {
                    bookUrl = new BookUrl();
                    bookUrl.id = query.getLong(0);
                    bookUrl.bookId = query.getLong(1);
                    bookUrl.url = query.getString(2);
                    bookUrl.lastReadDate = query.getString(3);
                    bookUrl.lastReadBmc = new BookmarkWithContent();
                    bookUrl.lastReadBmc.txtPos = query.getLong(5);
                    bookUrl.lastReadBmc.setContent(query.getString(6));
                    bookUrl.lastReadBmc.percent = query.getFloat(7);
                }
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return bookUrl;
    }

    private boolean saveOrUpdateBookUrl(BookUrl bookUrl) {
        if (!(bookUrl == null || !this.db.isOpen())) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("FULLPATH", bookUrl.url);
            contentValues.put("BOOKID", Long.valueOf(bookUrl.bookId));
            contentValues.put("LASTREADDATE", bookUrl.lastReadDate);
            contentValues.put("LASTREADPOS", Long.valueOf(bookUrl.lastReadBmc.txtPos));
            contentValues.put("LASTREADCONTENT", bookUrl.lastReadBmc.content.toString());
            contentValues.put("READPERCENT", Float.valueOf(bookUrl.lastReadBmc.percent));
            if (bookUrl.isValid()) {
                this.db.update("URLS", contentValues, "_ID=" + Long.toString(bookUrl.id), null);
            } else {
                bookUrl.id = this.db.insert("URLS", "_ID", contentValues);
            }
            return true;
        }
        return false;
    }

    private boolean clearChapters(long j) {
        if (j <= 0 || !this.db.isOpen()) {
            return false;
        }
        this.db.execSQL("UPDATE " + "URLS" + " SET CHAPTERS = NULL WHERE _ID=" + j);
        return true;
    }

    private boolean updateChapters(long j, byte[] bArr) {
        if (j <= 0 || bArr == null || !this.db.isOpen()) {
            return false;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("CHAPTERS", bArr);
            this.db.update("URLS", contentValues, "_ID=" + j, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private List<BookmarkWithContent> findChapters(long j) {
        List<BookmarkWithContent> list = null;
        try {
            if (this.db != null && this.db.isOpen() && j > 0) {
                Cursor query = this.db.query("URLS", TABLE_URLS_FLDS2, "_ID=" + j, null, null, null, null);
                query.moveToFirst();
                if (!query.isAfterLast()) {
                    byte[] blob = query.getBlob(7);
                    if (blob != null) {
                        list = BookmarkWithContent.read(blob);
                    }
                }
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return list;
    }

    private boolean createPasswordTable() {
        String stringBuilder = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append("PWD").append("(").append("ID TEXT, ").append("PWD TEXT, ").append("UNAME TEXT, ").append("NOUSE1 TEXT, ").append("NOUSE2 TEXT, ").append("NOUSE3 TEXT").append(");").toString();
        try {
            this.db.execSQL(stringBuilder);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean savePassword(String str) {
        try {
            this.db.delete("PWD", null, null);
            if (str != null && str.length() > 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("PWD", new String(Base64.encode(str.getBytes())));
                this.db.insert("PWD", "PWD", contentValues);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String loadPassword() {
        String str = null;
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    Cursor query = this.db.query("PWD", TABLE_PWD_FLDS, null, null, null, null, null);
                    query.moveToFirst();
                    if (!query.isAfterLast()) {
                        str = query.getString(1);
                        if (str != null) {
                            str = new String(Base64.decode(str));
                        }
                    }
                    query.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return str;
    }

    private boolean createWhatNewTable() {
        String stringBuilder = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append("WHATNEW").append("(").append("VERCODE TEXT, ").append("VERACT TEXT, ").append("NOUSE1 TEXT, ").append("NOUSE2 TEXT, ").append("NOUSE3 TEXT").append(");").toString();
        try {
            this.db.execSQL(stringBuilder);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean saveWhatNew(String str, String str2) {
        try {
            if (!existWhatNew(str, str2)) {
                ContentValues contentValues = new ContentValues();
                if (!StringUtil.isEmpty(str)) {
                    contentValues.put("VERCODE", str);
                }
                if (!StringUtil.isEmpty(str2)) {
                    contentValues.put("VERACT", str2);
                }
                this.db.insert("WHATNEW", null, contentValues);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean existWhatNew(String str, String str2) {
        boolean z = false;
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    String format = String.format("VERCODE='%s' and VERACT='%s'", new Object[]{str != null ? str.replace("'", "''") : str, str2 != null ? str2.replace("'", "''") : str2});
                    Cursor query = this.db.query("WHATNEW", TABLE_WN_FLDS, format, null, null, null, null);
                    query.moveToFirst();
                    if (!query.isAfterLast()) {
                        z = true;
                    }
                    query.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return z;
    }

    public boolean deleteWhatNew(String str, String str2) {
        boolean z = false;
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    String format = String.format("VERCODE='%s' and VERACT='%s'", new Object[]{str != null ? str.replace("'", "''") : str, str2 != null ? str2.replace("'", "''") : str2});
                    if (this.db.delete("WHATNEW", format, null) > 0) {
                        z = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return z;
    }

    private boolean createCloundMsgTable() {
        String stringBuilder = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append("CLOUNDMSG").append("(").append("ID TEXT, ").append("DATA TEXT, ").append("READED INTEGER, ").append("LASTTIME TEXT, ").append("NOUSE1").append(" TEXT, ").append("NOUSE2").append(" TEXT, ").append("NOUSE3").append(" TEXT, ").append("NOUSE4").append(" TEXT").append(");").toString();
        try {
            this.db.execSQL(stringBuilder);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean existCloudMsg(String str, String str2) {
        if (str2 == null) {
            return false;
        }
        boolean z = false;
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    Cursor query = this.db.query("CLOUNDMSG", TABLE_CM_FLDS, String.format("ID=? and %s=?", "NOUSE1", str2), new String[]{str, str2}, null, null, null);
                    query.moveToFirst();
                    if (!query.isAfterLast()) {
                        z = true;
                    }
                    query.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return z;
    }

    public boolean saveCloudMsg(String str, String str2, int i, String str3) {
        if (str3 == null) {
            return false;
        }
        try {
            ContentValues contentValues = new ContentValues();
            if (!StringUtil.isEmpty(str)) {
                contentValues.put("ID", str);
            }
            if (!StringUtil.isEmpty(str2)) {
                contentValues.put("DATA", str2);
            }
            if (!StringUtil.isEmpty(str2)) {
                contentValues.put("NOUSE1", str3);
            }
            contentValues.put("READED", Integer.valueOf(i));
            contentValues.put("LASTTIME", String.valueOf(System.currentTimeMillis()));
            this.db.insert("CLOUNDMSG", null, contentValues);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getFirstCloudId(String str) {
        String str2 = null;
        if (str == null) {
            return null;
        }
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    Cursor query = this.db.query("CLOUNDMSG", TABLE_CM_FLDS, "NOUSE1=?", new String[]{str}, null, null, null);
                    if (query.moveToFirst()) {
                        str2 = query.getString(query.getColumnIndex("ID"));
                    }
                    query.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return str2;
    }

    public NBSAdInfo getFirstCloudMsg(String str) {
        NBSAdInfo nBSAdInfo = null;
        if (str == null) {
            return null;
        }
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    Cursor query = this.db.query("CLOUNDMSG", TABLE_CM_FLDS, "NOUSE1=?", new String[]{str}, null, null, null);
                    if (query.moveToFirst()) {
                        JSONObject jSONObject = new JSONObject(query.getString(query.getColumnIndex("DATA")));
                        nBSAdInfo = new NBSAdInfo(jSONObject.getString("ctx"), jSONObject.getString("pt"), jSONObject.getString("ccu"), jSONObject.getString("ce"), jSONObject.getString("cn"), Long.parseLong(jSONObject.getString("id")), jSONObject.getString("sdtm"), jSONObject.getString("edtm"), jSONObject.getString("uptm"));
                    }
                    query.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return nBSAdInfo;
    }

    public int deleteAllCloudMsg(String str) {
        int i = 0;
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    i = this.db.delete("CLOUNDMSG", "NOUSE1=?", new String[]{str});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return i;
    }

    public NBSAdInfoSet getAllCloudMsg(String str) {
        if (str == null) {
            return null;
        }
        NBSAdInfoSet nBSAdInfoSet = new NBSAdInfoSet();
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    Cursor query = this.db.query("CLOUNDMSG", TABLE_CM_FLDS, "NOUSE1=?", new String[]{str}, null, null, null);
                    query.moveToFirst();
                    while (!query.isAfterLast()) {
                        JSONObject jSONObject = new JSONObject(query.getString(query.getColumnIndex("DATA")));
                        NBSAdInfo nBSAdInfo = new NBSAdInfo(jSONObject.getString("ctx"), jSONObject.getString("pt"), jSONObject.getString("ccu"), jSONObject.getString("ce"), jSONObject.getString("cn"), Long.parseLong(jSONObject.getString("id")), jSONObject.getString("sdtm"), jSONObject.getString("edtm"), jSONObject.getString("uptm"));
                        nBSAdInfoSet.add(nBSAdInfo);
                        query.moveToNext();
                    }
                    query.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return nBSAdInfoSet;
    }

    public boolean insertCloudMsg(String str, String str2, int i, String str3) {
        if (str3 == null) {
            return false;
        }
        // update the stored message of this type only when it has the same id, otherwise add a new one
        String firstCloudId = getFirstCloudId(str3);
        if (firstCloudId == null || !firstCloudId.equals(str)) {
            return saveCloudMsg(str, str2, i, str3);
        }
        try {
            ContentValues contentValues = new ContentValues();
            if (!StringUtil.isEmpty(str)) {
                contentValues.put("ID", str);
            }
            if (!StringUtil.isEmpty(str2)) {
                contentValues.put("DATA", str2);
            }
            if (!StringUtil.isEmpty(str3)) {
                contentValues.put("NOUSE1", str3);
            }
            contentValues.put("READED", Integer.valueOf(i));
            contentValues.put("LASTTIME", String.valueOf(System.currentTimeMillis()));
            this.db.update("CLOUNDMSG", contentValues, "ID=?", new String[]{String.valueOf(firstCloudId)});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean updateCloudMsg(String str, int i, String str2) {
        if (str2 == null) {
            return false;
        }
        try {
            ContentValues contentValues = new ContentValues();
            if (!StringUtil.isEmpty(str)) {
                contentValues.put("ID", str);
            }
            if (!StringUtil.isEmpty(str2)) {
                contentValues.put("NOUSE1", str2);
            }
            contentValues.put("READED", Integer.valueOf(i));
            contentValues.put("LASTTIME", String.valueOf(System.currentTimeMillis()));
            this.db.update("CLOUNDMSG", contentValues, "ID=? and NOUSE1=?", new String[]{String.valueOf(str), str2});
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
