package com.torsaza.framework.os.android.ui.main.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.model.viewer.Book;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.config.IViewerSettingDao;
import com.torsaza.framework.os.android.model.nbs.NBSAdInfo;
import com.torsaza.framework.os.android.util.StringUtil;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StorageService implements IViewerSettingDao {
    private static StorageService MANAGER = null;
    private static String appBackDir = null;
    private static String appCacheDir = null;
    private static String appCoverDir = null;
    private static String appDownDir = null;
    private static String appFontsDir = null;
    private static String appOnlineCacheDir = null;
    private static String appRootDir = null;
    private static String appShelfDir = null;
    private static final String[] TABLE_BOOKMARK_COUNT_FLDS = new String[]{"COUNT(*)"};
    private static final String[] TABLE_BOOKS_FLDS = new String[]{"_ID",
            "BOOKPATH", "LASTURLID"};
    /**
     * FACEBOOK3 is at index 3, which getFaceBookImpl reads.
     */
    private static final String[] TABLE_BOOKS_FLDS2 = new String[]{"_ID",
            "BOOKPATH", "LASTURLID", "FACEBOOK3"};
    private static final String[] TABLE_BOUGHT_VOLUMS_FLDS = new String[]{
            "CHAPTER", "BOOKID", "VOLUMENAME", "FILEEXT", "WORDS", "SIZE",
            "DOWNLOADTYPE", "VOLUMEID", "PURCHASETYPE", "HASPAY"};
    private static final String[] TABLE_FENGTUI_FLDS = new String[]{"_ID",
            "BANNER_ID", "COVER", "TYPE", "GOURL", "EXTRA", "CNAME", "XID"};
    private static final String[] TABLE_URLS_FLDS = new String[]{"_ID",
            "BOOKID", "FULLPATH", "LASTREADDATE", "CHAPTERCREATEDATE",
            "LASTREADPOS", "LASTREADCONTENT", "READPERCENT"};

    private SQLiteDatabase db;

    private Context context;

    public String BookChargeList;

    private final String HEBOOKLIST;
    private final String WOBOOK;
    private SharedPreferences sp;
    private SharedPreferences.Editor spe;
    int lastIndex = 0;

    /**
     * This is null before startService and after stopService.
     */
    public static StorageService instance() {
        return MANAGER;
    }

    /**
     * A new instance is built only when none exists and context is not null. If there is no
     * instance and context is null, this returns null.
     */
    public static StorageService startService(Context context) {
        if (instance() == null && context != null) {
            MANAGER = new StorageService(context);
        }
        return instance();
    }

    public static void stopService() {
        if (instance() != null) {
            instance().close();
            MANAGER = null;
        }
    }

    /**
     * If the check itself fails, this reports that the database exists.
     */
    public static boolean existDatabase(Context context) {
        try {
            File f = context.getDatabasePath("kingreaderv3.db");
            return f.exists();
        }
        catch (Error | Exception e) {
            return true;
        }
    }

    protected StorageService(Context context) {
        this.WOBOOK = "WOBOOK";
        this.BookChargeList = "WOBOOKLIST";
        this.HEBOOKLIST = "HEBOOKLIST";
        this.context = context;
        sp = this.context.getSharedPreferences("kingreaderv3", 0);
        this.context = context;
        sp = this.context.getSharedPreferences("kingreaderv3", 0);
        reopenDatabase();
    }

    @Override
	protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Context and prefs are dropped only when the database was open. After that the instance
     * cannot reopen, so stopService discards it and startService builds a new one.
     */
    @Override
    public void close() {
        if (this.db != null && this.db.isOpen()) {
            this.db.close();
            this.db = null;
            context = null;
            sp = null;
        }
    }

    /**
     * Any open handle is closed first so that a file copied in by restore is the one read. Tables
     * are created before updateDatabase because its ALTER statements need BOOKMARK2 to exist.
     * Errors are only printed, so db can be left null or closed afterwards.
     */
    protected void reopenDatabase() {
        try {
            if (this.db != null && this.db.isOpen()) {
                this.db.close();
            }
            this.db = this.context.openOrCreateDatabase("kingreaderv3.db", 0,
                    null);
            createTable();
            updateDatabase();
        }
        catch (Error e) {
            e.printStackTrace();
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * A new database reports version 0, so it takes this path too: NETBOOKSHELF is emptied and
     * BOOKMARK2 gains three columns. The version is written before the ALTERs run, and an
     * exception from them goes to the catch in reopenDatabase.
     */
    protected void updateDatabase() {
        int version = this.db.getVersion();
        if (version < 3) {
            this.db.setVersion(3);
            if (version < 2) {
                this.db.delete("NETBOOKSHELF", null, null);
            }
            this.db.execSQL("ALTER TABLE BOOKMARK2 ADD COLUMN CHAPTERINDEX LONG");
            this.db.execSQL("ALTER TABLE BOOKMARK2 ADD COLUMN CHPATERNAME TEXT");
            this.db.execSQL("ALTER TABLE BOOKMARK2 ADD COLUMN NETBOOKID LONG");
        }
    }

    /**
     * The file name matches getSharedPreferences("kingreaderv3"). The fixed path is used only when
     * dataDir is unavailable.
     */
    private static String getPrefPath(Context ctx) {
        String strPath = "/data/data/com.torsaza.framework/shared_prefs/kingreaderv3.xml";
        try {
            String dataDir = ctx.getApplicationInfo().dataDir;
            if (dataDir != null) {
                strPath = dataDir + "/shared_prefs/kingreaderv3.xml";
            }
        }
        catch (Error e) {
        }
        catch (Exception e2) {
        }
        return strPath;
    }

    /**
     * The copies go into appBackDir, which only initAppRootDir sets, so that must run first. Copy
     * failures are only logged and are not thrown.
     */
    public static void backup(Context context) throws Exception {
        String strSrc = context.getDatabasePath("kingreaderv3.db").getAbsolutePath();
        String strDest = appBackDir + "/kingreaderv3.db";
        boolean ret = FileSystem.copyFile(strSrc, strDest, false);
        if (!ret) {
            Log.e("", "Backup database:kingreaderv3.db failed");
        }
        strSrc = getPrefPath(context);
        strDest = appBackDir + "/kingreaderv3.xml";
        ret = FileSystem.copyFile(strSrc, strDest, false);
        if (!ret) {
            Log.e("", "Backup database:kingreaderv3.xml failed");
        }
    }

    /**
     * The backup copies are written over the live files, database first. If that copy fails, the
     * prefs copy is skipped because of ||, and the method throws. The live instance is reopened so
     * it reads the restored database.
     */
    public static void restore(Context context) throws Exception {
        String strSrc = context.getDatabasePath("kingreaderv3.db").getAbsolutePath();
        String strSrc2 = getPrefPath(context);
        String strDest2 = appBackDir + "/kingreaderv3.db";

        if (!FileSystem.copyFile(strDest2, strSrc, false)
                || !FileSystem.copyFile(appBackDir + "/kingreaderv3.xml", strSrc2, false)) {
            throw new Exception(
                    context.getString(R.string.err_restore_not_found_bkdir));
        }
        if (instance() != null) {
            instance().reopenDatabase();
        }
    }

    //判断SD卡是否存在
    public static boolean isSdCardExist() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * A null result is not cached, so the next call tries again.
     */
    public static String getAppRootDir() {
        if (appRootDir == null) {
            appRootDir = getSDCardDir("/TorsaZa");
        }
        return appRootDir;
    }

    /**
     * If getSDCardDir returns null, Java concatenation stores "null/Fonts". The same holds for the
     * other derived folders.
     */
    public static String getAppFontDir() {
        if (appFontsDir == null) {
            appFontsDir = getSDCardDir("/TorsaZa") + "/Fonts";
        }
        return appFontsDir;
    }

    public static String getBookShelfDir() {
        if (appShelfDir == null) {
            appShelfDir = getSDCardDir("/TorsaZa") + "/BookShelf";
        }
        return appShelfDir;
    }

    //获取SD卡路径
    public static String getSDCardDir(String strAppendStr) {
        String strPath = null;
        try {
            File dir = Environment.getExternalStorageDirectory();
            if (dir != null) {
                strPath = dir.getAbsolutePath() + strAppendStr;
            }
        }
        catch (Exception e) {
        }
        return strPath;
    }

    public static String getCoverfDir() {
        if (appCoverDir == null) {
            appCoverDir = getSDCardDir("/TorsaZa") + "/Covers";
        }
        return appCoverDir;
    }

    public static String getCacheDir() {
        if (appCacheDir == null) {
            appCacheDir = getSDCardDir("/TorsaZa") + "/.Cache";
        }
        return appCacheDir;
    }

    public static String getAppDownloadDir() {
        if (appDownDir == null) {
            appDownDir = getSDCardDir("/TorsaZa") + "/Downloads";
        }
        return appDownDir;
    }

    public static String getOnlineCacheDir() {
        if (appOnlineCacheDir == null) {
            appOnlineCacheDir = getSDCardDir("/TorsaZa") + "/.Online";
        }
        return appOnlineCacheDir;
    }

    /**
     * This reads appOnlineCacheDir directly, so getOnlineCacheDir or initAppRootDir must have set
     * it first.
     */
    public static String getOnlineSingleChapterCacheDir(
            Context context, String strBookId, String strChapterId) {
        return appOnlineCacheDir + "/" + strBookId + "/" + strChapterId;
    }

    /**
     * This gives <online>/12/7.koc for book "12" and chapter "7". The file sits beside the
     * directory of per-index pieces, <online>/12/7/.
     */
    public static String getFullChapterKocFilePath(String strBookId,
                                                   String strChapterId) {
        if (appOnlineCacheDir == null) {
            appOnlineCacheDir = getSDCardDir("/TorsaZa") + "/.Online";
        }
        return new StringBuilder(appOnlineCacheDir).append("/")
                .append(strBookId)
                .append("/")
                .append(strChapterId)
                .append(".koc")
                .toString();
    }

    /**
     * The chapter directory is created before the path is returned, so the caller can write the
     * file straight away.
     */
    public static String assureSingleChapterKocPath(String strBookId,
                                                    String strChapterId, int startIndex) {
        String strDir = getSingleChapterKocDirectory(strBookId, strChapterId);
        if (!FileSystem.dirIsExist(strDir)) {
            FileSystem.createDir(strDir);
        }
        return getSingleChapterKocFilePath(strBookId, strChapterId, startIndex);
    }

    /**
     * This needs appOnlineCacheDir already set. It gives <online>/12/7/ for book "12" and chapter
     * "7".
     */
    public static String getSingleChapterKocDirectory(
            String strBookId, String strChapterId) {
        return new StringBuilder(appOnlineCacheDir).append("/")
                .append(strBookId)
                .append("/")
                .append(strChapterId)
                .append("/")
                .toString();
    }

    /**
     * This needs appOnlineCacheDir already set. For book "12", chapter "7" and startIndex 0 it
     * gives <online>/12/7/7_0.koc.
     */
    public static String getSingleChapterKocFilePath(
            String strBookId, String strChapterId, int startIndex) {
        return new StringBuilder(appOnlineCacheDir).append("/")
                .append(strBookId)
                .append("/")
                .append(strChapterId)
                .append("/")
                .append(strChapterId)
                .append("_")
                .append(startIndex)
                .append(".koc")
                .toString();
    }

    /**
     * This sets every directory path at once, replacing any lazily computed value, and creates
     * each folder that is missing. It is the only place that sets appBackDir.
     */
    public static void initAppRootDir() throws Exception {
        appRootDir = getSDCardDir("/TorsaZa");
        if (!FileSystem.dirIsExist(appRootDir)) {
            FileSystem.createDir(appRootDir);
        }
        appBackDir = appRootDir + "/Backup";
        if (!FileSystem.dirIsExist(appBackDir)) {
            FileSystem.createDir(appBackDir);
        }
        appFontsDir = appRootDir + "/Fonts";
        if (!FileSystem.dirIsExist(appFontsDir)) {
            FileSystem.createDir(appFontsDir);
        }
        appDownDir = appRootDir + "/Downloads";
        if (!FileSystem.dirIsExist(appDownDir)) {
            FileSystem.createDir(appDownDir);
        }
        appShelfDir = appRootDir + "/BookShelf";
        if (!FileSystem.dirIsExist(appShelfDir)) {
            FileSystem.createDir(appShelfDir);
        }
        appCoverDir = appRootDir + "/Covers";
        if (!FileSystem.dirIsExist(appCoverDir)) {
            FileSystem.createDir(appCoverDir);
        }
        appCacheDir = appRootDir + "/.Cache";
        if (!FileSystem.dirIsExist(appCacheDir)) {
            FileSystem.createDir(appCacheDir);
        }
        appOnlineCacheDir = appRootDir + "/.Online";
        if (!FileSystem.dirIsExist(appOnlineCacheDir)) {
            FileSystem.createDir(appOnlineCacheDir);
        }
    }

    /**
     * This must run before updateDatabase. The shown creators use IF NOT EXISTS, so running them
     * again is harmless.
     */
    public void createTable() {
        createBookTable();
        createUrlTable();
        createCloudBookshelfTable();
        createBookmarkTable();
        createHistoryTable();
        createDownloadTaskTable();
        createSoftwareTable();
        createThemeTable();
        createAnnotationTable();
        createNBSTable();
        createNAMESTable();
        createPasswordTable();
        createWhatNewTable();
        createCloundMsgTable();
        createBannerTable();
        createUserProfileTable();
        createUploadBookTable();
        createBatchDownloadTable();
        createListTable();

        CreateWoReaderBookTable();
        CreateWoReaderBookListTable();
        CreateHeReaderBookListTable();
        createFontsTable();
        createKeyConfigTable();
        createUserReadHistoryTable();
    }

    /**
     * The table name is concatenated into the SQL. The result is false when the database is closed
     * or when any error occurs.
     */
    private boolean tableIsExist(String strTableName) {
        boolean blResult = false;
        long lCount = 0L;
        Cursor localCursor = null;
        try {
            if ((this.db != null) && (this.db.isOpen())) {
                localCursor = this.db.query("sqlite_master", TABLE_BOOKMARK_COUNT_FLDS,
                        "type='table' and name='" + strTableName + "'", null,
                        null, null, null);
                localCursor.moveToFirst();
                if (!localCursor.isAfterLast()) {
                    lCount = localCursor.getLong(0);
                }
                try {
                    localCursor.close();
                }
                catch (Exception e) {

                }
                catch (Error e) {

                }
            }
        }
        catch (Exception e) {
        }
        catch (Error e) {
        }
        if (lCount > 0L) {
            blResult = true;
        }
        return blResult;
    }

    public void clearLocalBookShelf() {
        try {
            this.db.delete("HISTORY", null, null);
        }
        catch (Exception e) {

        }
        catch (Error e) {

        }
    }

    public void clearDB() {
        try {
            this.db.delete("ANNOTATION", null, null);
            this.db.delete("BOOKMARK2", null, null);
            this.db.delete("BOOKS", null, null);
            this.db.delete("URLS", null, null);
            this.db.delete("HISTORY", null, null);
            this.db.delete("BOOKLIST", null, null);
            removeTasks(8);
        }
        catch (Exception e) {

        }
        catch (Error e) {

        }
    }

    /**
     * VACUUM rewrites the whole file, and its errors are ignored.
     */
    public void compressDB() {
        try {
            this.db.execSQL("VACUUM");
        }
        catch (Exception e) {

        }
        catch (Error e) {

        }
    }

    /**
     * The unique index on BOOKPATH keeps one BOOKS row per path. The ALTER for FACEBOOK3 runs on
     * every open and throws once the column exists; that exception is swallowed, and the method
     * still returns true. Covers are read and written through FACEBOOK3 only.
     */
    private boolean createBookTable() {
        String strSql = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ").append("BOOKS(")
                .append("_ID INTEGER PRIMARY KEY autoincrement, ")
                .append("BOOKPATH TEXT, ").append("LASTURLID LONG, ")
                .append("FACEBOOK BLOB NULL);")
                .toString();
        try {
            this.db.execSQL(strSql);
            this.db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IX_BOOKPATH ON BOOKS(BOOKPATH);");
        }
        catch (Exception e) {
            return false;
        }

        try {
            this.db.execSQL("ALTER TABLE BOOKS ADD COLUMN FACEBOOK3 BLOB NULL");
        }
        catch (Exception e) {

        }

        return true;
    }

    /**
     * Single quotes are doubled so the path stays one SQL literal, e.g. it's becomes 'it''s'. A
     * null path turns into the text BOOKPATH='null' and matches only a row whose path is that
     * text.
     */
    public Book findBookByPath(String path) {
        if (path != null) {
            path = path.replace("'", "''");
        }
        return findBookImpl("BOOKPATH='" + path + "'");
    }

    public Book findBookById(long bookId) {
        if (bookId > 0) {
            return findBookImpl("_ID=" + bookId);
        }
        return null;
    }

    /**
     * Renaming updates the BOOKS row, then rewrites FULLPATH in every URLS row of that book by
     * replacing each occurrence of the old path. URLS rows with a null FULLPATH are left as they
     * are. The rows are read in full and the cursor is closed before any update runs.
     */
    public boolean renameBook(String bookPath, String newFn) {
        try {
            Book book = findBookByPath(bookPath);
            if (book == null || !book.isValid()) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("BOOKPATH", newFn);
            this.db.update("BOOKS", values, "_ID=" + book.id, null);
            List<BookUrl> vct = new ArrayList<>();
            Cursor cursor = this.db.query("URLS", TABLE_URLS_FLDS, "BOOKID=" + book.id, null, null, null, null);
            cursor.moveToFirst();
            // The same ContentValues is reused, so it is cleared here to keep BOOKPATH out of the
            // URLS updates.
            values.clear();
            while (!cursor.isAfterLast()) {
                BookUrl bu = new BookUrl();
                bu.url = cursor.getString(2);
                bu.id = cursor.getLong(0);
                if (bu.url != null) {
                    bu.url = bu.url.replace(bookPath, newFn);
                    vct.add(bu);
                }
                cursor.moveToNext();
            }
            cursor.close();
            for (int i = 0; i < vct.size(); i++) {
                BookUrl bu = vct.get(i);
                values.put("FULLPATH", bu.url);
                this.db.update("URLS", values, "_ID=" + bu.id, null);
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Error e2) {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * Only the first matching row is used. The result is null when nothing matches or the database
     * is closed.
     */
    private Book findBookImpl(String strSel) {
        Book localBook = null;
        Cursor localCursor = null;
        try {
            if ((this.db != null) && (this.db.isOpen())) {
                localCursor = this.db.query("BOOKS", TABLE_BOOKS_FLDS, strSel,
                        null, null, null, null);
                localCursor.moveToFirst();
                if (!localCursor.isAfterLast()) {
                    localBook = new Book();
                    localBook.id = localCursor.getLong(0);
                    localBook.path = localCursor.getString(1);
                    localBook.lastUrlId = localCursor.getLong(2);
                }
                localCursor.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Error e2) {
            e2.printStackTrace();
        }
        return localBook;
    }

    /**
     * A book that is not valid is inserted, and b.id takes the new row id, or -1 if the insert
     * fails. Otherwise the row with b.id is updated.
     */
    private boolean saveOrUpdateBook(Book b) {
        if ((b != null) && (this.db.isOpen())) {
            ContentValues values = new ContentValues();
            values.put("BOOKPATH", b.path);
            values.put("LASTURLID", Long.valueOf(b.lastUrlId));
            if (!b.isValid()) {
                b.id = this.db.insert("BOOKS", "_ID", values);
            } else {
                this.db.update("BOOKS", values, "_ID="
                        + Long.toString(b.id), null);
            }
            return true;
        }
        return false;
    }

    /**
     * ANNOTATION rows are matched on _ID, as in deleteUnuseBookInfosInDb. The other tables here
     * are matched on BOOKID.
     */
    public void deleteBookById(long bookdId) {
        if (bookdId > 0 && this.db.isOpen()) {
            this.db.delete("HISTORY", "BOOKID=" + bookdId, null);
            this.db.delete("BOOKMARK2", "BOOKID=" + bookdId, null);
            this.db.delete("URLS", "BOOKID=" + bookdId, null);
            this.db.delete("ANNOTATION", "_ID=" + bookdId, null);
            this.db.delete("BOOKS", "_ID=" + bookdId, null);
            this.db.delete("BOOKLIST", "BOOKID=" + bookdId, null);
        }
    }

    public void clearAllBook() {
        if (this.db.isOpen()) {
            this.db.delete("HISTORY", null, null);
            this.db.delete("BOOKMARK2", null, null);
            this.db.delete("URLS", null, null);
            this.db.delete("ANNOTATION", null, null);
            this.db.delete("BOOKS", null, null);
            this.db.delete("BOOKLIST", null, null);
        }
    }

    // Removes book rows that belong to neither the local history nor the cloud bookshelf
    public void deleteUnuseBookInfosInDb() {
        // This array and bookIdNames are paired by index. For example, i = 2 deletes from
        // ANNOTATION by _ID.
        String[] tbnames = {"BOOKMARK2", "URLS", "ANNOTATION", "BOOKS"};
        String[] bookIdNames = {"BOOKID", "BOOKID", "_ID", "_ID"};
        try {
            for (int i = 0; i < tbnames.length; i++) {
                // %2$s appears twice, so one column is tested against both HISTORY and
                // NETBOOKSHELF.
                this.db.execSQL(String.format("delete from %1$s where %2$s not in (select BOOKID from HISTORY) and %2$s not in (select BOOKID from NETBOOKSHELF)", new Object[]{tbnames[i], bookIdNames[i]}));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A decode failure gives null, the same as having no cover.
     */
    public Bitmap getFaceBook(long lBookId) {
        Bitmap localBitmap = null;
        byte[] arrayOfByte = getFaceBookImpl(lBookId);
        if (arrayOfByte != null) {
            try {
                localBitmap = BitmapFactory.decodeByteArray(arrayOfByte, 0,
                        arrayOfByte.length);
            }
            catch (Exception e) {
            }
            catch (Error e) {
            }
        }
        return localBitmap;
    }

    public boolean hasFaceBook(long lBookId) {
        return getFaceBookImpl(lBookId) != null;
    }

    private byte[] getFaceBookImpl(long lBookId) {
        Cursor localCursor = null;
        byte[] arrayOfByte = null;
        String strSel = "_ID=" + lBookId;
        try {
            if ((this.db != null) && (this.db.isOpen())) {
                localCursor = this.db.query("BOOKS", TABLE_BOOKS_FLDS2, strSel,
                        null, null, null, null);
                localCursor.moveToFirst();
                if (!localCursor.isAfterLast()) {
                    arrayOfByte = localCursor.getBlob(3);
                }
                localCursor.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Error e) {
            e.printStackTrace();
        }
        return arrayOfByte;
    }

    /**
     * A null bitmap writes NULL into FACEBOOK3 and so clears the cover. PNG ignores the quality
     * value of 100. The result is true only when a BOOKS row with this id was updated.
     */
    public boolean saveFaceBook(long lBookId, Bitmap b) {
        byte[] arrayOfByte = null;
        boolean blResult = false;
        String strSel = "_ID=" + lBookId;
        try {
            if ((this.db != null) && (this.db.isOpen())) {
                ContentValues localContentValues = new ContentValues();
                if (b != null) {
                    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.PNG, 100,
                            localByteArrayOutputStream);
                    arrayOfByte = localByteArrayOutputStream.toByteArray();
                    localByteArrayOutputStream.close();
                }
                localContentValues.put("FACEBOOK3", arrayOfByte);
                if (this.db.update("BOOKS", localContentValues, strSel, null) > 0) {
                    blResult = true;
                }
            }
        }
        catch (Exception e) {
        }

        return blResult;
    }


    /**
     * The column order here matches the indices used with TABLE_FENGTUI_FLDS.
     */
    private boolean createBannerTable() {
        String sql = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ").append("FENGTUI(").append("_ID INTEGER PRIMARY KEY autoincrement, ").append("BANNER_ID TEXT, ").append("COVER TEXT, ").append("TYPE TEXT, ").append("GOURL TEXT, ").append("EXTRA TEXT, ").append("CNAME TEXT, ").append("XID LONG)").toString();
        try {
            this.db.execSQL(sql);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }


    /**
     * This never returns null; an empty id, a closed database or an error gives an empty list.
     * Columns 1 (BANNER_ID) and 3 (TYPE) are not read into NBSAdInfo.
     */
    public List<NBSAdInfo> findAdinfoById(String id) {
        Cursor cursor = null;
        List<NBSAdInfo> infos = new ArrayList<>();

        if (StringUtil.isEmpty(id)) {
            return infos;
        }
        try {
            if (this.db != null && this.db.isOpen()) {
                cursor = db.query("FENGTUI", TABLE_FENGTUI_FLDS, "BANNER_ID=?", new String[]{id}, null, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    NBSAdInfo adInfo = new NBSAdInfo();
                    adInfo.coverUrl = cursor.getString(2);
                    adInfo.goUrl = cursor.getString(4);
                    adInfo.extra = cursor.getString(5);
                    adInfo.categoryName = cursor.getString(6);
                    adInfo.id = cursor.getLong(7);
                    infos.add(adInfo);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Error e) {
            e.printStackTrace();
        }
        return infos;
    }

    public void deletByBannerId(String bannerId) {

        if (StringUtil.isEmpty(bannerId)) {
            return;
        }
        try {
            if (this.db != null && this.db.isOpen()) {
                this.db.delete("FENGTUI", "BANNER_ID=?", new String[]{bannerId});
            }
        }
        catch (Exception e) {

        }
    }


    /**
     * Rows for this banner are replaced: the old rows are deleted and the new ones inserted. An
     * empty or null list returns before the delete, so old rows stay. Empty strings are not put,
     * so those columns are stored as NULL.
     */
    public void saveBannerS(String bannerId, List<NBSAdInfo> infos) {
        if (infos == null || infos.size() == 0 || StringUtil.isEmpty(bannerId)) {
            return;
        }
        //如果存在相同bannerId将其删除
        deletByBannerId(bannerId);
        try {
            if (this.db != null && this.db.isOpen()) {
                for (NBSAdInfo info : infos) {
                    ContentValues values = new ContentValues();
                    values.put("BANNER_ID", bannerId);
                    if (!(StringUtil.isEmpty(info.coverUrl))) {
                        values.put("COVER", info.coverUrl);
                    }
                    if (!(StringUtil.isEmpty(info.type))) {
                        values.put("TYPE", info.type);
                    }
                    if (!(StringUtil.isEmpty(info.goUrl))) {
                        values.put("GOURL", info.goUrl);
                    }
                    if (!(StringUtil.isEmpty(info.extra))) {
                        values.put("EXTRA", info.extra);
                    }
                    if (!(StringUtil.isEmpty(info.categoryName))) {
                        values.put("CNAME", info.categoryName);
                    }
                    values.put("XID", Long.valueOf(info.id));
                    this.db.insert("FENGTUI", "_ID", values);
                }
            }
        }
        catch (Exception e) {

        }
    }
}
