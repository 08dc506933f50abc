package com.torsaza.framework.os.android.ui.main.config;
import com.torsaza.framework.model.viewer.config.IViewerSettingDao;

public final class StorageService implements IViewerSettingDao {

    /**
     * Starts as null, so any read of it must allow for the unset case.
     */
    private static StorageService MANAGER = null;

    private static final int DATABASE_VERSION = 3;
    /**
     * Changing the file name opens a separate database, leaving data written under the old name
     * unread.
     */
    private static final String DATABASE_NAME = "kingreaderv3.db";


    public static final String PREFERENCES_PATH = "/shared_prefs/kingreaderv3.xml";
    /**
     * Absolute path with the package directory fixed in it, while PREFERENCES_PATH is relative to
     * the app data directory. Both end in PREF_NAME plus ".xml", and all three must change
     * together or they name different files.
     */
    public static final String PREFERENCES_PATH2 = "/data/data/com.torsaza.framework/shared_prefs/kingreaderv3.xml";
    /**
     * Android stores a preferences file named this way as <name>.xml under shared_prefs, which is
     * why the two paths above end in kingreaderv3.xml.
     */
    public static final String PREF_NAME = "kingreaderv3";

    /**
     * These book directory paths each begin with a slash, so they are meant to be appended to a
     * root path that has no trailing separator.
     */
    public static final String ANYVIEW_BOOKS_DIR = "/Anyview/Books";
    public static final String MX_BOOKS_DIR = "/\u58a8\u9999\u641c\u4e66/Books";
    public static final String PANDA_BOOKS_DIR = "/91PandaReader";
    public static final String QQ_BOOKS_DIR = "/QQReader/Download/Books";
    public static final String IREADER_BOOKS_DIR = "/iReader/books";


    public static final String STORE_VERSION = "store_version";
    /**
     * Stored under bookstore_version, a different key from STORE_VERSION's store_version. The two
     * do not share a value.
     */
    private static final String SETTING_PREF_VERSION = "bookstore_version";

    // app
    public static String USER_BOOKSHELF_DIR = "/";

    /**
     * Each directory path starts null and stays null until set, so readers must handle null.
     */
    private static String appRootDir = null;
    private static String appBackDir = null;
    private static String appFontsDir = null;
    private static String appCacheDir = null;
    private static String appCoverDir = null;
    private static String appOnlineCacheDir = null;
    private static String appDownDir = null;
    private static String appShelfDir = null;

    // db begin
    private static final String TABLE_FLD_ID = "_ID";

    private static final String TABLE_NETBOOKSHELF_FLD_ID = "_ID";
    private static final String TABLE_NETBOOKSHELF_FLD_OID = "OID";
    private static final String TABLE_NETBOOKSHELF_FLD_ISC = "ISC";
    private static final String TABLE_NETBOOKSHELF_FLD_URLID = "URLID";
    private static final String TABLE_NETBOOKSHELF_FLD_GROUPNAME = "GROUPNAME";
    private static final String TABLE_NETBOOKSHELF_FLD_BOOKID = "BOOKID";
    private static final String TABLE_NETBOOKSHELF_FLD_WRVD = "WRVD";
    private static final String TABLE_NETBOOKSHELF_FLD_UAT = "UAT";
    private static final String TABLE_NETBOOKSHELF_FLD_VCT = "VCT";
    private static final String TABLE_NETBOOKSHELF_FLD_VID = "VID";
    private static final String TABLE_NETBOOKSHELF_FLD_VN = "VN";
    private static final String TABLE_NETBOOKSHELF_FLD_ISWR = "ISWR";
    private static final String TABLE_NETBOOKSHELF_FLD_ISLOCK = "ISLOCK";
    private static final String TABLE_NETBOOKSHELF_FLD_ISLB = "ISLB";
    private static final String TABLE_NETBOOKSHELF_FLD_ES = "ES";
    private static final String TABLE_NETBOOKSHELF_FLD_DOWNCOUNT = "DOWNCOUNT";
    private static final String TABLE_NETBOOKSHELF_FLD_USERID = "USERID";
    private static final String TABLE_NETBOOKSHELF_FLD_ONLINEBOOKTYPE = "ONLINEBOOKTYPE";
    private static final String TABLE_NETBOOKSHELF_FLD_VOLUMEUPDATETIME = "VOLUMEUPDATETIME";
    private static final String TABLE_NETBOOKSHELF_FLD_IMAGEURL = "IMAGEURL";
    private static final String TABLE_NETBOOKSHELF_FLD_BN = "BN";
    /**
     * The Java name says UPDATE_TIME but the column is dput. Rename the constant freely, but keep
     * the string, or existing rows will no longer be found.
     */
    private static final String TABLE_NETBOOKSHELF_FLD_UPDATE_TIME = "dput";
    private static final String TABLE_NETBOOKSHELF_FLD_NETBOOKID = "NETBOOKID";
    private static final String TABLE_NETBOOKSHELF_FLD_NETRECORDID = "NETRECORDID";

    private static final String TABLE_URLS_FLD_ID = "_ID";
    private static final String TABLE_URLS_FLD_BOOK_ID = "BOOKID";
    private static final String TABLE_URLS_FLD_FULLPATH = "FULLPATH";
    private static final String TABLE_URLS_FLD_READDATE = "LASTREADDATE";
    private static final String TABLE_URLS_FLD_CHAPTERCREATDATE = "CHAPTERCREATEDATE";
    private static final String TABLE_URLS_FLD_READPOS = "LASTREADPOS";
    private static final String TABLE_URLS_FLD_READCONTENT = "LASTREADCONTENT";
    private static final String TABLE_URLS_FLD_CHAPTERS = "CHAPTERS";
    private static final String TABLE_URLS_FLD_PERCENT = "READPERCENT";

    private static final String TABLE_PWD_ID = "ID";
    private static final String TABLE_PWD_PWD = "PWD";
    private static final String TABLE_PWD_USER_NAME = "UNAME";
    // NOUSEX 预留字段
    private static final String TABLE_PWD_NOUSE1 = "NOUSE1";
    private static final String TABLE_PWD_NOUSE2 = "NOUSE2";
    private static final String TABLE_PWD_NOUSE3 = "NOUSE3";
    private static final String TABLE_WN_VER_CODE = "VERCODE";
    private static final String TABLE_WN_VER_ACT = "VERACT";
    // NOUSEX 预留字段
    private static final String TABLE_WN_NOUSE1 = "NOUSE1";
    private static final String TABLE_WN_NOUSE2 = "NOUSE2";
    private static final String TABLE_WN_NOUSE3 = "NOUSE3";

    private static final String TABLE_CM_ID = "ID";
    private static final String TABLE_CM_DATA = "DATA";
    private static final String TABLE_CM_READED = "READED";
    private static final String TABLE_CM_LASTTIME = "LASTTIME";
    // NOUSEX 预留字段
    private static final String TABLE_CM_NOUSE1 = "NOUSE1";
    private static final String TABLE_CM_NOUSE2 = "NOUSE2";
    private static final String TABLE_CM_NOUSE3 = "NOUSE3";
    private static final String TABLE_CM_NOUSE4 = "NOUSE4";

    private static final String TABLE_NBS_DEVICE_ID = "DID";
    /**
     * Same column string as TABLE_PWD_USER_NAME, but it belongs to the NBS4 table.
     */
    private static final String TABLE_NBS_USER_NAME = "UNAME";
    private static final String TABLE_NBS_USER_PWD = "UPWD";
    private static final String TABLE_NBS_USER_ICON = "UIC";
    private static final String TABLE_NBS_USER_TOKEN = "UTK";
    private static final String TABLE_NBS_LOGIN_MODE = "LMODE";
    // NOUSEX 预留字段
    private static final String TABLE_NBS_NOUSE1 = "NOUSE1";
    private static final String TABLE_NBS_NOUSE2 = "NOUSE2";
    private static final String TABLE_NBS_NOUSE3 = "NOUSE3";

    private static final String TABLE_USER_PROFILE_FLD_USER_NAME = "USER_NAME";
    private static final String TABLE_USER_PROFILE_ULVR = "ULVR";
    private static final String TABLE_USER_PROFILE_ULVE = "ULVE";
    private static final String TABLE_USER_PROFILE_FLD_AVATAR = "AVATAR";
    private static final String TABLE_USER_PROFILE_FLD_JSON_DATA = "JSON_DATA";
    // NOUSEX 预留字段
    private static final String TABLE_USER_PROFILE_NOUSE1 = "NOUSE1";
    private static final String TABLE_USER_PROFILE_NOUSE2 = "NOUSE2";
    private static final String TABLE_USER_PROFILE_NOUSE3 = "NOUSE3";
    private static final String TABLE_USER_PROFILE_NOUSE4 = "NOUSE4";
    private static final String TABLE_USER_PROFILE_NOUSE5 = "NOUSE5";

    private static final String TABLE_ANNOTATION_FLD_ID = "_ID";
    private static final String TABLE_ANNOTATION_FLD_BOOKID = "BOOKID";
    private static final String TABLE_ANNOTATION_FLD_URL_ID = "URLID";
    private static final String TABLE_ANNOTATION_FLD_BEGIN_POS = "BEGINPOS";
    private static final String TABLE_ANNOTATION_FLD_END_POS = "ENDPOS";
    private static final String TABLE_ANNOTATION_FLD_BKC = "BKC";
    private static final String TABLE_ANNOTATION_FLD_TC = "TC";
    private static final String TABLE_ANNOTATION_FLD_CONTENT = "CONTENT";
    private static final String TABLE_ANNOTATION_FLD_CREATEDATE = "CREATEDATE";

    private static final String TABLE_BOOKS_FLD_ID = "_ID";
    private static final String TABLE_BOOKS_FLD_BOOKPATH = "BOOKPATH";
    private static final String TABLE_BOOKS_FLD_LASTURL_ID = "LASTURLID";    //最后读取的url
    private static final String TABLE_BOOKS_FLD_FACEBOOK = "FACEBOOK";
    /**
     * The stored column is FACEBOOK3 whatever the constant is called. Only this one, not
     * TABLE_BOOKS_FLD_FACEBOOK, appears in a projection here.
     */
    private static final String TABLE_BOOKS_FLD_FACEBOOK2 = "FACEBOOK3";

    private static final String TABLE_BOUGHT_LIST_ID = "_ID";
    /**
     * Despite the NETBOOKID in its name, this column is stored as BOOKID.
     */
    private static final String TABLE_BOUGHT_LIST_FLD_NETBOOKID = "BOOKID";
    private static final String TABLE_BOUGHT_LIST_USERID = "USERID";

    private static final String TABLE_BOUGHT_FLD_BOUGHT_VOLUMEID = "VOLUMEID";
    private static final String TABLE_BOUGHT_FLD_BOUGHT_VOLUMENAME = "VOLUMENAME";
    private static final String TABLE_BOUGHT_FLD_BOUGHT_FILEEXT = "FILEEXT";
    private static final String TABLE_BOUGHT_FLD_BOUGHT_HASPAY = "HASPAY";
    private static final String TABLE_BOUGHT_FLD_BOUGHT_CHAPTER = "CHAPTER";
    private static final String TABLE_BOUGHT_FLD_BOUGHT_WORDS = "WORDS";
    private static final String TABLE_BOUGHT_FLD_BOUGHT_SIZE = "SIZE";
    private static final String TABLE_BOUGHT_FLD_BOUGHT_DOWNLOADTYPE = "DOWNLOADTYPE";
    private static final String TABLE_BOUGHT_FLD_BOUGHT_PURCHASETYPE = "PURCHASETYPE";

    private static final String TABLE_FENGTUI_FLD_ID = "_ID";
    private static final String TABLE_FENGTUI_FLD_BANID = "BANNER_ID";
    private static final String TABLE_FENGTUI_FLD_COVER = "COVER";
    private static final String TABLE_FENGTUI_FLD_TYPE = "TYPE";
    private static final String TABLE_FENGTUI_FLD_GOURL = "GOURL";
    private static final String TABLE_FENGTUI_FLD_EXTRA = "EXTRA";
    private static final String TABLE_FENGTUI_FLD_CNAME = "CNAME";
    private static final String TABLE_FENGTUI_FLD_XID = "XID";


    private static final String TABLE_BOOKMARK_FLD_ID = "_ID";
    private static final String TABLE_BOOKMARK_FLD_BOOKID = "BOOKID";
    private static final String TABLE_BOOKMARK_FLD_URL_ID = "URLID";
    private static final String TABLE_BOOKMARK_FLD_POS = "POSITION";
    private static final String TABLE_BOOKMARK_FLD_TIME = "TIME";
    private static final String TABLE_BOOKMARK_FLD_CONTENT = "CONTENT";
    private static final String TABLE_BOOKMARK_FLD_CREATEDATE = "CREATEDATE";

    private static final String TABLE_HISTORY_FLD_ID = "_ID";
    private static final String TABLE_HISTORY_FLD_URLID = "URLID";
    private static final String TABLE_HISTORY_FLD_BOOKID = "BOOKID";

    private static final String SOFTWARE_TASKS_FLD_CONTENT = "SOFT_CONTENT";
    private static final String SOFTWARE_TASKS_FLD_ID = "_ID";
    private static final String SOFTWARE_TASKS_FLD_VER = "SOFT_VER";

    private static final String TABLE_TASKS_FLD_ID = "_ID";
    private static final String TABLE_TASKS_FLD_RES_URL = "RES_URL";

    private static final String TABLE_THEME_FLD_ID = "_ID";
    private static final String TABLE_THEME_FLD_NAME = "NAME";
    private static final String TABLE_THEME_FLD_BKG_TYPE = "BKGTYPE";
    private static final String TABLE_THEME_FLD_BKG_COLOR = "BKGCOLOR";
    private static final String TABLE_THEME_FLD_BKG_IMG = "BKGIMG";
    private static final String TABLE_THEME_FLD_BKG_FILL_MODE = "BKGFILLMODE";
    private static final String TABLE_THEME_FLD_FONT_COLOR = "FONTCOLOR";
    private static final String TABLE_THEME_FLD_FONT_SIZE = "FONTSIZE";
    private static final String TABLE_THEME_FLD_FONT_NAME = "FONTNAME";
    private static final String TABLE_THEME_FLD_FONT_COL_GAP = "COLGAP";
    private static final String TABLE_THEME_FLD_FONT_ROW_GAP = "ROWGAP";
    private static final String TABLE_THEME_FLD_FONT_IS_BOLD = "ISBOLD";
    private static final String TABLE_THEME_FLD_FONT_SHADOW = "FONTSHADOW";
    private static final String TABLE_THEME_FLD_FONT_QUALITY = "QUALITY";
    private static final String TABLE_THEME_FLD_INFO_FONT_SIZE = "INFOFONTSIZE";
    private static final String TABLE_THEME_FLD_PADDING_LEFT = "PADDINGLEFT";
    private static final String TABLE_THEME_FLD_PADDING_TOP = "PADDINGTOP";
    private static final String TABLE_THEME_FLD_PADDING_RIGHT = "PADDINGRIGHT";
    private static final String TABLE_THEME_FLD_PADDING_BOTTOM = "PADDINGBOTTOM";
    private static final String TABLE_THEME_FLD_SEL_TXT_COLOR = "SELTXTCOLOR";
    private static final String TABLE_THEME_FLD_SEL_BKG_COLOR = "SELBKGCOLOR";
    private static final String TABLE_THEME_FLD_TXT_LINK_COLOR = "TXTLINKCOLOR";
    private static final String TABLE_THEME_FLD_IMG_LINK_COLOR = "IMGLINKCOLOR";
    private static final String TABLE_THEME_FLD_CLK_LINK_COLOR = "CLKLINKCOLOR";
    private static final String TABLE_THEME_FLD_LINK_UNDERLINE = "LINKUNDERLINE";
    private static final String TABLE_THEME_FLD_ANNO_TXT_COLOR = "ANNOTXTCOLOR";
    private static final String TABLE_THEME_FLD_ANNO_BKG_COLOR = "ANNOBKGCOLOR";





    private static final String TABLE_USER_PROFILE = "USER_PROFILE";
    private static final String TABLE_NETBOOKSHELF = "NETBOOKSHELF";
    private static final String TABLE_URLS = "URLS";
    private static final String TABLE_NAMES = "USERS";
    private static final String TABLE_PWD = "PWD";
    private static final String TABLE_WN = "WHATNEW";
    private static final String TABLE_CM = "CLOUNDMSG";
    /**
     * Table name strings are what the database holds. Changing one, or dropping a suffix such as
     * the 4 here, the 2 in BOOKMARK2 or the 32 in DOWNLOAD_TASKS32, makes queries target a
     * different table.
     */
    private static final String TABLE_NBS = "NBS4";
    private static final String TABLE_ANNOTATION = "ANNOTATION";
    private static final String TABLE_BOOKMARK = "BOOKMARK2";
    private static final String TABLE_HISTORY = "HISTORY";
    private static final String TABLE_BOOKS = "BOOKS";
    private static final String TABLE_BOUGHT_LIST = "BOOKLIST";
    private static final String TABLE_FENGTUI = "FENGTUI";
    private static final String TABLE_SOFTWARE = "SOFTWARE";
    private static final String TABLE_TASKS = "DOWNLOAD_TASKS32";
    private static final String TABLE_THEME = "THEME";

    /**
     * This table and its columns use lowercase names unlike the rest. SQLite matches identifiers
     * without regard to case, so only the spelling matters.
     */
    private static final String TABLE_BATCH_DOWN_COUNT = "batch_download_count";
    private static final String TABLE_BD_FLD_ID = "_id";
    private static final String TABLE_BD_FLD_USER = "user_name";
    private static final String TABLE_BD_FLD_BOOK = "book_id";
    private static final String TABLE_BD_FLD_NUM = "vcount";
    private static final String TABLE_BD_FLD_RM = "isremember";

    /**
     * book_id also names a column in batch_download_count. The two constants belong to different
     * tables.
     */
    private static final String TABLE_FLD_UPLOAD_ID = "book_id";
    private static final String TABLE_FLD_UPLOAD_NAME = "book_name";
    private static final String TABLE_FLD_UPLOAD_PROGRESS = "book_progress";
    private static final String TABLE_FLD_UPLOAD_DATE = "book_readtime";
    private static final String TABLE_FLD_UPLOAD_AUTHOR = "book_author";
    private static final String TABLE_FLD_UPLOAD_CHANNEL = "book_channel";

    private static final String TABLE_FLD_PASWD = "PASWD";
    private static final String TABLE_FLD_NAME = "NAME";
    private static final String TABLE_FLD_REM_PASWD = "REM_PASWD";
    private static final String TABLE_TASKS_FLD_RES_LENGTH = "RES_LEN";
    private static final String TABLE_TASKS_FLD_RES_DESC = "RES_DESC";
    private static final String TABLE_UPLOAD_BOOK = "upload_book";
    private static final String TABLE_TASKS_FLD_RES_SAVE_PATH = "RES_SAVE_PATH";
    private static final String TABLE_TASKS_FLD_RES_DOWNLOAD_LENGTH = "RES_DOWNLOAD_LEN";
    private static final String TABLE_TASKS_FLD_RES_STATUS = "RES_STATUS";
    private static final String TABLE_TASKS_FLD_RES_ERR_CODE = "RES_ERR_CODE";
    private static final String TABLE_TASKS_FLD_ETAG = "RES_ETAG";
    private static final String TABLE_TASKS_FLD_LAST_MODIFY = "RES_LAST_MODIFY";
    private static final String TABLE_TASKS_FLD_TAG = "RES_TAG";
    private static final String TABLE_TASKS_FLD_CONN_PARAMS = "RES_CONN_PARAMS";


    private static final String[] TABLE_BOOKS_FLDS = new String[]{TABLE_BOOKS_FLD_ID, TABLE_BOOKS_FLD_BOOKPATH,
            TABLE_BOOKS_FLD_LASTURL_ID};
    /**
     * Extends TABLE_BOOKS_FLDS by one trailing column, so indexes 0 to 2 mean the same in both and
     * FACEBOOK3 is at 3.
     */
    private static final String[] TABLE_BOOKS_FLDS2 = new String[]{TABLE_BOOKS_FLD_ID, TABLE_BOOKS_FLD_BOOKPATH,
            TABLE_BOOKS_FLD_LASTURL_ID, TABLE_BOOKS_FLD_FACEBOOK2};

    private static final String[] TABLE_FENGTUI_FLDS = new String[]{TABLE_FENGTUI_FLD_ID, TABLE_FENGTUI_FLD_BANID,
            TABLE_FENGTUI_FLD_COVER, TABLE_FENGTUI_FLD_TYPE, TABLE_FENGTUI_FLD_GOURL, TABLE_FENGTUI_FLD_EXTRA, TABLE_FENGTUI_FLD_CNAME, TABLE_FENGTUI_FLD_XID};
    /**
     * Cursor positions follow this order. The 21 named fields come first, then nine more ending
     * with dput, 30 columns in all (dput at index 29). Neither _ID nor ES is included; ES is read
     * on its own through TABLE_NETBOOKSHELF_ES_FLD. Append new columns at the end so existing
     * positions keep their meaning.
     */
    private static final String[] TABLE_NETBOOKSHELF_FLDS = new String[]{TABLE_NETBOOKSHELF_FLD_URLID,
            TABLE_NETBOOKSHELF_FLD_BOOKID, TABLE_NETBOOKSHELF_FLD_NETBOOKID, TABLE_NETBOOKSHELF_FLD_NETRECORDID,
            TABLE_NETBOOKSHELF_FLD_USERID, TABLE_NETBOOKSHELF_FLD_ONLINEBOOKTYPE,
            TABLE_NETBOOKSHELF_FLD_VOLUMEUPDATETIME, TABLE_NETBOOKSHELF_FLD_IMAGEURL, TABLE_NETBOOKSHELF_FLD_GROUPNAME, TABLE_NETBOOKSHELF_FLD_ISLOCK, TABLE_NETBOOKSHELF_FLD_ISWR, TABLE_NETBOOKSHELF_FLD_WRVD,
            TABLE_NETBOOKSHELF_FLD_UAT, TABLE_NETBOOKSHELF_FLD_VCT, TABLE_NETBOOKSHELF_FLD_VID, TABLE_NETBOOKSHELF_FLD_VN, TABLE_NETBOOKSHELF_FLD_OID, TABLE_NETBOOKSHELF_FLD_ISC, TABLE_NETBOOKSHELF_FLD_BN, TABLE_NETBOOKSHELF_FLD_ISLB, TABLE_NETBOOKSHELF_FLD_DOWNCOUNT
            ,"CPRS", "MOID", "WOID", "HEID", "CHEID", "CWOID", "CWOCHID", "READERACCESS", TABLE_NETBOOKSHELF_FLD_UPDATE_TIME};
    /**
     * This is not a prefix of TABLE_NETBOOKSHELF_FLDS. _ID takes index 0, so BOOKID sits at 2 here
     * but at 1 there, and dput sits at 15 of 16. Read each projection with its own positions.
     */
    private static final String[] TABLE_NETBOOKSHELF_URL_FLDS = new String[]{TABLE_FLD_ID, TABLE_NETBOOKSHELF_FLD_URLID, TABLE_NETBOOKSHELF_FLD_BOOKID,
            TABLE_NETBOOKSHELF_FLD_NETBOOKID, TABLE_NETBOOKSHELF_FLD_NETRECORDID, TABLE_NETBOOKSHELF_FLD_ISLB, TABLE_NETBOOKSHELF_FLD_VCT, "CPRS",
            "MOID", "WOID", "HEID", "CHEID", "CWOID",
            "CWOCHID", "READERACCESS", TABLE_NETBOOKSHELF_FLD_UPDATE_TIME
    };
    private static final String[] TABLE_NETBOOKSHELF_ES_FLD = new String[]{TABLE_NETBOOKSHELF_FLD_ES};
    /**
     * CPRS, MOID, WOID, HEID, CHEID, CWOID, CWOCHID and READERACCESS are bare literals, not
     * constants. Renaming a column means editing every array that spells it out, and CPRS appears
     * in three.
     */
    private static final String[] TABLE_NETBOOKSHELF_CPRS_FLD = new String[]{"CPRS"};
    private static final String[] TABLE_NETBOOKSHELF_DOWNCOUNT_FLD = new String[]{TABLE_NETBOOKSHELF_FLD_DOWNCOUNT};
    private static final String[] TABLE_URLS_FLDS = new String[]{TABLE_URLS_FLD_ID, TABLE_URLS_FLD_BOOK_ID,
            TABLE_URLS_FLD_FULLPATH, TABLE_URLS_FLD_READDATE, TABLE_URLS_FLD_CHAPTERCREATDATE,
            TABLE_URLS_FLD_READPOS, TABLE_URLS_FLD_READCONTENT, TABLE_URLS_FLD_PERCENT};
    /**
     * Same as TABLE_URLS_FLDS, but CHAPTERS is inserted at index 7, which pushes READPERCENT from
     * 7 to 8. Code reading by position must know which of the two arrays it queried.
     */
    private static final String[] TABLE_URLS_FLDS2 = new String[]{TABLE_URLS_FLD_ID, TABLE_URLS_FLD_BOOK_ID,
            TABLE_URLS_FLD_FULLPATH, TABLE_URLS_FLD_READDATE, TABLE_URLS_FLD_CHAPTERCREATDATE,
            TABLE_URLS_FLD_READPOS, TABLE_URLS_FLD_READCONTENT, TABLE_URLS_FLD_CHAPTERS,
            TABLE_URLS_FLD_PERCENT};
    private static final String[] TABLE_PWD_FLDS = new String[]{TABLE_PWD_ID, TABLE_PWD_PWD,
            TABLE_PWD_USER_NAME, TABLE_PWD_NOUSE1, TABLE_PWD_NOUSE2, TABLE_PWD_NOUSE3};
    private static final String[] TABLE_WN_FLDS = new String[]{TABLE_WN_VER_CODE, TABLE_WN_VER_ACT,
            TABLE_WN_NOUSE1, TABLE_WN_NOUSE2, TABLE_WN_NOUSE3};
    private static final String[] TABLE_CM_FLDS = new String[]{TABLE_CM_ID, TABLE_CM_DATA,
            TABLE_CM_READED, TABLE_CM_LASTTIME, TABLE_CM_NOUSE1, TABLE_CM_NOUSE2, TABLE_CM_NOUSE3, TABLE_CM_NOUSE4};
    private static final String[] TABLE_NBS_FLDS = new String[]{TABLE_NBS_DEVICE_ID,
            TABLE_NBS_USER_NAME, TABLE_NBS_USER_PWD, TABLE_NBS_USER_ICON, TABLE_NBS_USER_TOKEN,
            TABLE_NBS_LOGIN_MODE, TABLE_NBS_NOUSE1, TABLE_NBS_NOUSE2, TABLE_NBS_NOUSE3};
    /**
     * ULVR and ULVE come after the five reserved columns, at indexes 8 and 9. New columns belong
     * after them so the earlier positions stay put.
     */
    private static final String[] TABLE_USER_PROFILE_FLDS = new String[]{
            TABLE_USER_PROFILE_FLD_USER_NAME,
            TABLE_USER_PROFILE_FLD_AVATAR,
            TABLE_USER_PROFILE_FLD_JSON_DATA,
            TABLE_USER_PROFILE_NOUSE1,
            TABLE_USER_PROFILE_NOUSE2,
            TABLE_USER_PROFILE_NOUSE3,
            TABLE_USER_PROFILE_NOUSE4,
            TABLE_USER_PROFILE_NOUSE5,
            TABLE_USER_PROFILE_ULVR,
            TABLE_USER_PROFILE_ULVE
    };

    /**
     * Begins at BOOKID. _ID is not selected, so annotation rows read through this array carry no
     * row id.
     */
    private static final String[] TABLE_ANNOTATION_FLDS = new String[]{TABLE_ANNOTATION_FLD_BOOKID,
            TABLE_ANNOTATION_FLD_URL_ID, TABLE_ANNOTATION_FLD_BEGIN_POS, TABLE_ANNOTATION_FLD_END_POS,
            TABLE_ANNOTATION_FLD_BKC, TABLE_ANNOTATION_FLD_TC, TABLE_ANNOTATION_FLD_CONTENT,
            TABLE_ANNOTATION_FLD_CREATEDATE};


    /**
     * _ID and CREATEDATE are not selected. CHAPTERINDEX and CHPATERNAME are literals and must
     * match the stored column names character for character.
     */
    private static final String[] TABLE_BOOKMARK_FLDS = new String[]{TABLE_BOOKMARK_FLD_BOOKID,
            TABLE_BOOKMARK_FLD_URL_ID, TABLE_BOOKMARK_FLD_POS, TABLE_BOOKMARK_FLD_TIME,
            TABLE_BOOKMARK_FLD_CONTENT, "CHAPTERINDEX", "CHPATERNAME"};
    /**
     * Selecting COUNT(*) gives one row with one column, so the count is read at index 0 and no
     * bookmark columns come back.
     */
    private static final String[] TABLE_BOOKMARK_COUNT_FLDS = new String[]{"COUNT(*)"};
    private static final String[] TABLE_HISTORY_FLDS = new String[]{TABLE_HISTORY_FLD_ID,
            TABLE_HISTORY_FLD_URLID, TABLE_HISTORY_FLD_BOOKID};
    private static final String[] TABLE_SOFTWARE_FLDS = new String[]{SOFTWARE_TASKS_FLD_ID,
            SOFTWARE_TASKS_FLD_VER, SOFTWARE_TASKS_FLD_CONTENT};
    /**
     * 12 columns. _ID is at 0 and RES_CONN_PARAMS is last at 11.
     */
    private static final String[] TABLE_TASKS_FLDS = new String[]{TABLE_TASKS_FLD_ID,
            TABLE_TASKS_FLD_RES_URL, TABLE_TASKS_FLD_RES_DESC, TABLE_TASKS_FLD_RES_SAVE_PATH,
            TABLE_TASKS_FLD_RES_LENGTH, TABLE_TASKS_FLD_RES_DOWNLOAD_LENGTH, TABLE_TASKS_FLD_RES_STATUS,
            TABLE_TASKS_FLD_RES_ERR_CODE, TABLE_TASKS_FLD_ETAG, TABLE_TASKS_FLD_LAST_MODIFY,
            TABLE_TASKS_FLD_TAG, TABLE_TASKS_FLD_CONN_PARAMS};
    /**
     * 27 columns, with _ID at 0 and NAME at 1. Cursor positions follow this order.
     */
    private static final String[] TABLE_THEME_FLDS = new String[]{
            TABLE_THEME_FLD_ID, TABLE_THEME_FLD_NAME,
            TABLE_THEME_FLD_BKG_TYPE, TABLE_THEME_FLD_BKG_COLOR,
            TABLE_THEME_FLD_BKG_IMG, TABLE_THEME_FLD_BKG_FILL_MODE,
            TABLE_THEME_FLD_FONT_COLOR, TABLE_THEME_FLD_FONT_SIZE,
            TABLE_THEME_FLD_FONT_NAME, TABLE_THEME_FLD_FONT_COL_GAP,
            TABLE_THEME_FLD_FONT_ROW_GAP, TABLE_THEME_FLD_FONT_IS_BOLD,
            TABLE_THEME_FLD_FONT_SHADOW, TABLE_THEME_FLD_FONT_QUALITY,
            TABLE_THEME_FLD_INFO_FONT_SIZE, TABLE_THEME_FLD_PADDING_LEFT,
            TABLE_THEME_FLD_PADDING_TOP, TABLE_THEME_FLD_PADDING_RIGHT,
            TABLE_THEME_FLD_PADDING_BOTTOM, TABLE_THEME_FLD_SEL_TXT_COLOR,
            TABLE_THEME_FLD_SEL_BKG_COLOR, TABLE_THEME_FLD_TXT_LINK_COLOR,
            TABLE_THEME_FLD_IMG_LINK_COLOR, TABLE_THEME_FLD_CLK_LINK_COLOR,
            TABLE_THEME_FLD_LINK_UNDERLINE, TABLE_THEME_FLD_ANNO_TXT_COLOR,
            TABLE_THEME_FLD_ANNO_BKG_COLOR};
    /**
     * Selects only NAME, for listing themes without loading their full settings.
     */
    private static final String[] TABLE_THEME_FLDS2 = new String[]{TABLE_THEME_FLD_NAME};
    private static final String[] TABLE_UPLOAD_FLDS = new String[]{TABLE_FLD_UPLOAD_ID,
            TABLE_FLD_UPLOAD_NAME, TABLE_FLD_UPLOAD_PROGRESS, TABLE_FLD_UPLOAD_DATE,
            TABLE_FLD_UPLOAD_AUTHOR, TABLE_FLD_UPLOAD_CHANNEL};
    private static final String[] TABLE_BD_FLDS = new String[]{TABLE_BD_FLD_ID, TABLE_BD_FLD_USER, TABLE_BD_FLD_BOOK, TABLE_BD_FLD_NUM, TABLE_BD_FLD_RM};
    // db end

}
