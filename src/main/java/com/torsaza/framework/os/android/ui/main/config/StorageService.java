/*
 * Persists the reader's local state in one SQLite database and one SharedPreferences file, and
 * works out folders on external storage. A single instance is created by startService. Its
 * constructor opens the preferences and calls reopenDatabase, which creates each table if missing
 * and then upgrades old schemas. After that, instance methods read and write rows for local books,
 * URLs, history, bookmarks and annotations. They also handle the per-user cloud bookshelf,
 * purchased-chapter lists, login and profile data, themes, download tasks and assorted
 * configuration. The static helpers build cache and cover paths and must be given folders by
 * initAppRootDir before backup, restore or the single-chapter cache paths are used.
 */
package com.torsaza.framework.os.android.ui.main.config;
import com.torsaza.framework.model.viewer.config.IViewerSettingDao;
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
import com.torsaza.framework.os.android.model.nbs.NBSAdInfo;
import com.torsaza.framework.os.android.util.StringUtil;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.torsaza.framework.model.file.format.online.KOCHeader;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.ReadHistory;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.net.util.KOCFileUtil;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.os.android.model.nbs.NBSAdInfoSet;
import com.torsaza.framework.os.android.util.Base64;
import org.json.JSONObject;
import com.torsaza.framework.model.viewer.Annotation;
import com.torsaza.framework.model.viewer.Annotations;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.model.viewer.config.Theme;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.net.download.DownloadTask;
import com.torsaza.framework.os.android.net.download.content.DownloadInfoPackage;
import com.torsaza.framework.os.android.net.download.content.DownloadInfoSet;
import com.torsaza.framework.os.android.net.search.BookInfo;
import java.io.ByteArrayInputStream;
import java.util.LinkedList;
import android.app.Activity;
import com.torsaza.framework.model.file.encoding.TextEncoding;
import com.torsaza.framework.model.viewer.config.GlobSetting;
import com.torsaza.framework.model.viewer.config.HtmlSetting;
import com.torsaza.framework.model.viewer.config.HyperLinkTheme;
import com.torsaza.framework.model.viewer.config.InfoArea;
import com.torsaza.framework.model.viewer.config.MultimediaSetting;
import com.torsaza.framework.model.viewer.config.PicNormalSetting;
import com.torsaza.framework.model.viewer.config.PluginSetting;
import com.torsaza.framework.model.viewer.config.ScrollMode;
import com.torsaza.framework.model.viewer.config.SelectionTheme;
import com.torsaza.framework.model.viewer.config.TextBackground;
import com.torsaza.framework.model.viewer.config.TextFont;
import com.torsaza.framework.model.viewer.config.TextGestureSetting;
import com.torsaza.framework.model.viewer.config.TextNormalSetting;
import com.torsaza.framework.model.viewer.config.TextTypeset;
import com.torsaza.framework.model.viewer.config.Toolbar;
import com.torsaza.framework.model.viewer.config.UpdateSetting;
import com.torsaza.framework.model.viewer.config.WorkArea;
import com.torsaza.framework.hd.os.android.ui.page.ThemePage;
import com.torsaza.framework.os.android.net.charge.ChargeRemember;
import android.annotation.SuppressLint;
import com.torsaza.framework.os.android.model.data.ThridPartyBookVolumeSet;
import com.torsaza.framework.os.android.model.data.WoReaderDBModel;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.net.util.ThridPartyHelper;
import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.os.android.model.FontInfo;
import com.torsaza.framework.os.android.model.FontInfoSet;
import com.torsaza.framework.os.android.model.KeyConfigManager;
import com.torsaza.framework.os.android.model.UserReadHistory;
import com.torsaza.framework.os.android.model.UserReadHistorySet;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.util.MLog;

/**
 * Implements IViewerSettingDao, so the viewer reaches books, bookmarks, annotations, history,
 * themes and settings through this class. Every table method shares the one db handle held here.
 * Most query methods catch every exception and Error and return a default value, so callers see
 * null, 0, false or an empty collection rather than a failure.
 */
public final class StorageService implements IViewerSettingDao {

    /**
     * The only live instance. startService assigns it when none exists, and stopService closes it
     * and sets it back to null.
     */
    private static StorageService MANAGER = null;

    /**
     * Schema level that updateDatabase upgrades to. That method and the open call use the literal
     * value 3 and the literal file name rather than these constants, so a change here must also be
     * made there.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "kingreaderv3.db";


    /**
     * Suffix appended to the app's data directory by getPrefPath. PREFERENCES_PATH2 is the fixed
     * full path that getPrefPath falls back on when the data directory cannot be read.
     */
    public static final String PREFERENCES_PATH = "/shared_prefs/kingreaderv3.xml";
    public static final String PREFERENCES_PATH2 = "/data/data/com.torsaza.framework/shared_prefs/kingreaderv3.xml";
    public static final String PREF_NAME = "kingreaderv3";

    public static final String ANYVIEW_BOOKS_DIR = "/Anyview/Books";
    public static final String MX_BOOKS_DIR = "/\u58a8\u9999\u641c\u4e66/Books";
    public static final String PANDA_BOOKS_DIR = "/91PandaReader";
    public static final String QQ_BOOKS_DIR = "/QQReader/Download/Books";
    public static final String IREADER_BOOKS_DIR = "/iReader/books";


    /**
     * SETTING_PREF_VERSION equals the preferences file name that the book-store, book-list-tips
     * and related static helpers open.
     */
    public static final String STORE_VERSION = "store_version";
    private static final String SETTING_PREF_VERSION = "bookstore_version";

    // app
    public static String USER_BOOKSHELF_DIR = "/";

    /**
     * Cached external-storage folders. Each is filled lazily by its getter or all at once by
     * initAppRootDir. appBackDir is filled only by initAppRootDir, so backup and restore need that
     * call first.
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

    /**
     * NETBOOKSHELF holds one row per user and per net book. USERID and NETBOOKID together form the
     * key that most cloud methods filter on. URLID and BOOKID link the row to the local URLS and
     * BOOKS tables.
     */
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
    private static final String TABLE_NETBOOKSHELF_FLD_UPDATE_TIME = "dput";
    private static final String TABLE_NETBOOKSHELF_FLD_NETBOOKID = "NETBOOKID";
    private static final String TABLE_NETBOOKSHELF_FLD_NETRECORDID = "NETRECORDID";

    /**
     * Column names for URLS, which holds one row per opened file location. It stores the last read
     * position, snippet and percent, plus a CHAPTERS blob for text books.
     */
    private static final String TABLE_URLS_FLD_ID = "_ID";
    private static final String TABLE_URLS_FLD_BOOK_ID = "BOOKID";
    private static final String TABLE_URLS_FLD_FULLPATH = "FULLPATH";
    private static final String TABLE_URLS_FLD_READDATE = "LASTREADDATE";
    private static final String TABLE_URLS_FLD_CHAPTERCREATDATE = "CHAPTERCREATEDATE";
    private static final String TABLE_URLS_FLD_READPOS = "LASTREADPOS";
    private static final String TABLE_URLS_FLD_READCONTENT = "LASTREADCONTENT";
    private static final String TABLE_URLS_FLD_CHAPTERS = "CHAPTERS";
    private static final String TABLE_URLS_FLD_PERCENT = "READPERCENT";

    /**
     * The PWD table holds at most one row, because savePassword deletes every row before
     * inserting.
     */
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

    /**
     * CLOUNDMSG columns. NOUSE1 stores the message type string that every cloud-message query
     * filters on.
     */
    private static final String TABLE_CM_ID = "ID";
    private static final String TABLE_CM_DATA = "DATA";
    private static final String TABLE_CM_READED = "READED";
    private static final String TABLE_CM_LASTTIME = "LASTTIME";
    // NOUSEX 预留字段
    private static final String TABLE_CM_NOUSE1 = "NOUSE1";
    private static final String TABLE_CM_NOUSE2 = "NOUSE2";
    private static final String TABLE_CM_NOUSE3 = "NOUSE3";
    private static final String TABLE_CM_NOUSE4 = "NOUSE4";

    /**
     * NBS4 stores the single current login. UNAME, UPWD, UTK and NOUSE1 (the user id) are written
     * Base64-encoded by saveNBSLoginInfo.
     */
    private static final String TABLE_NBS_DEVICE_ID = "DID";
    private static final String TABLE_NBS_USER_NAME = "UNAME";
    private static final String TABLE_NBS_USER_PWD = "UPWD";
    private static final String TABLE_NBS_USER_ICON = "UIC";
    private static final String TABLE_NBS_USER_TOKEN = "UTK";
    private static final String TABLE_NBS_LOGIN_MODE = "LMODE";
    // NOUSEX 预留字段
    private static final String TABLE_NBS_NOUSE1 = "NOUSE1";
    private static final String TABLE_NBS_NOUSE2 = "NOUSE2";
    private static final String TABLE_NBS_NOUSE3 = "NOUSE3";

    /**
     * USER_PROFILE columns. ULVR holds the remaining member days and ULVE the expiry time, and
     * both are added by ALTER TABLE in createUserProfileTable.
     */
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

    /**
     * ANNOTATION columns. Each row stores a highlighted range (BEGINPOS to ENDPOS) in one URL of
     * one book, with a colour in BKC and a note in CONTENT.
     */
    private static final String TABLE_ANNOTATION_FLD_ID = "_ID";
    private static final String TABLE_ANNOTATION_FLD_BOOKID = "BOOKID";
    private static final String TABLE_ANNOTATION_FLD_URL_ID = "URLID";
    private static final String TABLE_ANNOTATION_FLD_BEGIN_POS = "BEGINPOS";
    private static final String TABLE_ANNOTATION_FLD_END_POS = "ENDPOS";
    private static final String TABLE_ANNOTATION_FLD_BKC = "BKC";
    private static final String TABLE_ANNOTATION_FLD_TC = "TC";
    private static final String TABLE_ANNOTATION_FLD_CONTENT = "CONTENT";
    private static final String TABLE_ANNOTATION_FLD_CREATEDATE = "CREATEDATE";

    /**
     * BOOKS columns. A book is one file path, and LASTURLID points at the URLS row read most
     * recently. Cover bytes go in FACEBOOK3, which TABLE_BOOKS_FLD_FACEBOOK2 names.
     */
    private static final String TABLE_BOOKS_FLD_ID = "_ID";
    private static final String TABLE_BOOKS_FLD_BOOKPATH = "BOOKPATH";
    private static final String TABLE_BOOKS_FLD_LASTURL_ID = "LASTURLID";    //最后读取的url
    private static final String TABLE_BOOKS_FLD_FACEBOOK = "FACEBOOK";
    private static final String TABLE_BOOKS_FLD_FACEBOOK2 = "FACEBOOK3";

    /**
     * BOOKLIST columns. Each row is one chapter of one net book for one user, and HASPAY records
     * whether it was bought.
     */
    private static final String TABLE_BOUGHT_LIST_ID = "_ID";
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

    /**
     * FENGTUI columns. These hold banner entries, and BANNER_ID groups the entries of one banner.
     */
    private static final String TABLE_FENGTUI_FLD_ID = "_ID";
    private static final String TABLE_FENGTUI_FLD_BANID = "BANNER_ID";
    private static final String TABLE_FENGTUI_FLD_COVER = "COVER";
    private static final String TABLE_FENGTUI_FLD_TYPE = "TYPE";
    private static final String TABLE_FENGTUI_FLD_GOURL = "GOURL";
    private static final String TABLE_FENGTUI_FLD_EXTRA = "EXTRA";
    private static final String TABLE_FENGTUI_FLD_CNAME = "CNAME";
    private static final String TABLE_FENGTUI_FLD_XID = "XID";


    /**
     * BOOKMARK2 columns. updateDatabase adds CHAPTERINDEX, CHPATERNAME and NETBOOKID later, so
     * they are not listed here.
     */
    private static final String TABLE_BOOKMARK_FLD_ID = "_ID";
    private static final String TABLE_BOOKMARK_FLD_BOOKID = "BOOKID";
    private static final String TABLE_BOOKMARK_FLD_URL_ID = "URLID";
    private static final String TABLE_BOOKMARK_FLD_POS = "POSITION";
    private static final String TABLE_BOOKMARK_FLD_TIME = "TIME";
    private static final String TABLE_BOOKMARK_FLD_CONTENT = "CONTENT";
    private static final String TABLE_BOOKMARK_FLD_CREATEDATE = "CREATEDATE";

    /**
     * HISTORY links a URL and its book. Each read saved through saveReadHistory adds a row, and
     * the newest _ID marks the last book read.
     */
    private static final String TABLE_HISTORY_FLD_ID = "_ID";
    private static final String TABLE_HISTORY_FLD_URLID = "URLID";
    private static final String TABLE_HISTORY_FLD_BOOKID = "BOOKID";

    /**
     * SOFTWARE keeps a single packed blob with its version number.
     */
    private static final String SOFTWARE_TASKS_FLD_CONTENT = "SOFT_CONTENT";
    private static final String SOFTWARE_TASKS_FLD_ID = "_ID";
    private static final String SOFTWARE_TASKS_FLD_VER = "SOFT_VER";

    /**
     * Columns of the download task table. RES_TAG and RES_CONN_PARAMS hold JSON text.
     */
    private static final String TABLE_TASKS_FLD_ID = "_ID";
    private static final String TABLE_TASKS_FLD_RES_URL = "RES_URL";

    /**
     * THEME columns, in the same order as TABLE_THEME_FLDS. loadAllUserThemes reads them by
     * position.
     */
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





    /**
     * Table names. Many methods write these names as literals instead of using the constants, so a
     * rename must update both.
     */
    private static final String TABLE_USER_PROFILE = "USER_PROFILE";
    private static final String TABLE_NETBOOKSHELF = "NETBOOKSHELF";
    private static final String TABLE_URLS = "URLS";
    private static final String TABLE_NAMES = "USERS";
    private static final String TABLE_PWD = "PWD";
    private static final String TABLE_WN = "WHATNEW";
    private static final String TABLE_CM = "CLOUNDMSG";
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
     * batch_download_count stores, per user and book, a remembered chapter count (vcount) and a
     * remember flag.
     */
    private static final String TABLE_BATCH_DOWN_COUNT = "batch_download_count";
    private static final String TABLE_BD_FLD_ID = "_id";
    private static final String TABLE_BD_FLD_USER = "user_name";
    private static final String TABLE_BD_FLD_BOOK = "book_id";
    private static final String TABLE_BD_FLD_NUM = "vcount";
    private static final String TABLE_BD_FLD_RM = "isremember";

    /**
     * upload_book columns. book_name holds the URL string and book_progress holds the read percent
     * as text.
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


    /**
     * Projection for findBookImpl, which reads _ID at 0, BOOKPATH at 1 and LASTURLID at 2.
     */
    private static final String[] TABLE_BOOKS_FLDS = new String[]{TABLE_BOOKS_FLD_ID, TABLE_BOOKS_FLD_BOOKPATH,
            TABLE_BOOKS_FLD_LASTURL_ID};
    /**
     * Extends TABLE_BOOKS_FLDS by one trailing column, so indexes 0 to 2 mean the same in both and
     * FACEBOOK3 is at 3.
     * FACEBOOK3 is at index 3, which getFaceBookImpl reads.
     */
    private static final String[] TABLE_BOOKS_FLDS2 = new String[]{TABLE_BOOKS_FLD_ID, TABLE_BOOKS_FLD_BOOKPATH,
            TABLE_BOOKS_FLD_LASTURL_ID, TABLE_BOOKS_FLD_FACEBOOK2};

    /**
     * findAdinfoById reads this projection by position: COVER 2, GOURL 4, EXTRA 5, CNAME 6 and XID
     * 7. TYPE at 3 is not mapped back.
     */
    private static final String[] TABLE_FENGTUI_FLDS = new String[]{TABLE_FENGTUI_FLD_ID, TABLE_FENGTUI_FLD_BANID,
            TABLE_FENGTUI_FLD_COVER, TABLE_FENGTUI_FLD_TYPE, TABLE_FENGTUI_FLD_GOURL, TABLE_FENGTUI_FLD_EXTRA, TABLE_FENGTUI_FLD_CNAME, TABLE_FENGTUI_FLD_XID};
    /**
     * Full cloud row of 30 names, read by getBookNetMark by position. The positions are URLID 0,
     * BOOKID 1, NETBOOKID 2, NETRECORDID 3, ONLINEBOOKTYPE 5, VOLUMEUPDATETIME 6, IMAGEURL 7,
     * GROUPNAME 8, ISLOCK 9, ISWR to ISC 10 to 17, BN 18, ISLB 19, DOWNCOUNT 20, CPRS 21, MOID 22,
     * WOID to CWOCHID 23 to 27, READERACCESS 28 and dput 29. Inserting a name shifts every later
     * read.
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
     * Readers take these columns by position (1 URLID, 3 NETBOOKID, 4 NETRECORDID, 5 ISLB, 6 VCT,
     * 7 CPRS, 8 MOID), so reordering or inserting names here shifts them. SQLite matches "dput" to
     * the DPUT column because column names ignore case.
     */
    private static final String[] TABLE_NETBOOKSHELF_URL_FLDS = new String[]{TABLE_FLD_ID, TABLE_NETBOOKSHELF_FLD_URLID, TABLE_NETBOOKSHELF_FLD_BOOKID,
            TABLE_NETBOOKSHELF_FLD_NETBOOKID, TABLE_NETBOOKSHELF_FLD_NETRECORDID, TABLE_NETBOOKSHELF_FLD_ISLB, TABLE_NETBOOKSHELF_FLD_VCT, "CPRS",
            "MOID", "WOID", "HEID", "CHEID", "CWOID",
            "CWOCHID", "READERACCESS", TABLE_NETBOOKSHELF_FLD_UPDATE_TIME
    };
    /**
     * Single-column projections for getBookEs, getBookCprs and the down-count queries. Each reads
     * its value at position 0.
     */
    private static final String[] TABLE_NETBOOKSHELF_ES_FLD = new String[]{TABLE_NETBOOKSHELF_FLD_ES};
    private static final String[] TABLE_NETBOOKSHELF_CPRS_FLD = new String[]{"CPRS"};
    private static final String[] TABLE_NETBOOKSHELF_DOWNCOUNT_FLD = new String[]{TABLE_NETBOOKSHELF_FLD_DOWNCOUNT};
    /**
     * URLS projection read by findBookUrlImpl: _ID 0, BOOKID 1, FULLPATH 2, LASTREADDATE 3,
     * LASTREADPOS 5, LASTREADCONTENT 6 and READPERCENT 7. CHAPTERCREATEDATE at 4 is not mapped.
     */
    private static final String[] TABLE_URLS_FLDS = new String[]{TABLE_URLS_FLD_ID, TABLE_URLS_FLD_BOOK_ID,
            TABLE_URLS_FLD_FULLPATH, TABLE_URLS_FLD_READDATE, TABLE_URLS_FLD_CHAPTERCREATDATE,
            TABLE_URLS_FLD_READPOS, TABLE_URLS_FLD_READCONTENT, TABLE_URLS_FLD_PERCENT};
    /**
     * This matches TABLE_URLS_FLDS except that CHAPTERS is inserted at 7, which pushes READPERCENT
     * to 8. findChapters reads the blob at 7.
     */
    private static final String[] TABLE_URLS_FLDS2 = new String[]{TABLE_URLS_FLD_ID, TABLE_URLS_FLD_BOOK_ID,
            TABLE_URLS_FLD_FULLPATH, TABLE_URLS_FLD_READDATE, TABLE_URLS_FLD_CHAPTERCREATDATE,
            TABLE_URLS_FLD_READPOS, TABLE_URLS_FLD_READCONTENT, TABLE_URLS_FLD_CHAPTERS,
            TABLE_URLS_FLD_PERCENT};
    /**
     * loadPassword reads the encoded password at position 1.
     */
    private static final String[] TABLE_PWD_FLDS = new String[]{TABLE_PWD_ID, TABLE_PWD_PWD,
            TABLE_PWD_USER_NAME, TABLE_PWD_NOUSE1, TABLE_PWD_NOUSE2, TABLE_PWD_NOUSE3};
    /**
     * Projection for existWhatNew, which only checks whether a row exists.
     */
    private static final String[] TABLE_WN_FLDS = new String[]{TABLE_WN_VER_CODE, TABLE_WN_VER_ACT,
            TABLE_WN_NOUSE1, TABLE_WN_NOUSE2, TABLE_WN_NOUSE3};
    // ////////////////////////////////////////////////////////////////
    // / 云消息
    // 云消息表字段。
    private static final String[] TABLE_CM_FLDS = new String[]{TABLE_CM_ID, TABLE_CM_DATA,
            TABLE_CM_READED, TABLE_CM_LASTTIME, TABLE_CM_NOUSE1, TABLE_CM_NOUSE2, TABLE_CM_NOUSE3, TABLE_CM_NOUSE4};
    // ////////////////////////////////////////////////////////////////
    // / 网书系统
    // / 登录信息存储: 设备ID、用户名、密码、UIC、令牌、登录模式，NOUSE1 存用户ID
    private static final String[] TABLE_NBS_FLDS = new String[]{TABLE_NBS_DEVICE_ID,
            TABLE_NBS_USER_NAME, TABLE_NBS_USER_PWD, TABLE_NBS_USER_ICON, TABLE_NBS_USER_TOKEN,
            TABLE_NBS_LOGIN_MODE, TABLE_NBS_NOUSE1, TABLE_NBS_NOUSE2, TABLE_NBS_NOUSE3};
    /**
     * loadUserProfile looks columns up by name, so the order here does not matter.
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
     * findAnnotationImpl reads BEGINPOS at 2, ENDPOS at 3, BKC at 4 and CONTENT at 6.
     */
    private static final String[] TABLE_ANNOTATION_FLDS = new String[]{TABLE_ANNOTATION_FLD_BOOKID,
            TABLE_ANNOTATION_FLD_URL_ID, TABLE_ANNOTATION_FLD_BEGIN_POS, TABLE_ANNOTATION_FLD_END_POS,
            TABLE_ANNOTATION_FLD_BKC, TABLE_ANNOTATION_FLD_TC, TABLE_ANNOTATION_FLD_CONTENT,
            TABLE_ANNOTATION_FLD_CREATEDATE};


    /**
     * findBookmarksImpl reads URLID at 1, POSITION at 2, TIME at 3, CONTENT at 4, CHAPTERINDEX at
     * 5 and CHPATERNAME at 6. The last two columns exist only after updateDatabase has added them.
     */
    private static final String[] TABLE_BOOKMARK_FLDS = new String[]{TABLE_BOOKMARK_FLD_BOOKID,
            TABLE_BOOKMARK_FLD_URL_ID, TABLE_BOOKMARK_FLD_POS, TABLE_BOOKMARK_FLD_TIME,
            TABLE_BOOKMARK_FLD_CONTENT, "CHAPTERINDEX", "CHPATERNAME"};
    /**
     * A COUNT(*) projection. tableIsExist also uses it against sqlite_master, so the first column
     * holds a row count there too.
     */
    private static final String[] TABLE_BOOKMARK_COUNT_FLDS = new String[]{"COUNT(*)"};
    /**
     * findUrlIdByBookId and loadReadHistory read URLID at position 1.
     */
    private static final String[] TABLE_HISTORY_FLDS = new String[]{TABLE_HISTORY_FLD_ID,
            TABLE_HISTORY_FLD_URLID, TABLE_HISTORY_FLD_BOOKID};
    private static final String[] TABLE_SOFTWARE_FLDS = new String[]{SOFTWARE_TASKS_FLD_ID,
            SOFTWARE_TASKS_FLD_VER, SOFTWARE_TASKS_FLD_CONTENT};
    /**
     * find() reads this projection by position. _ID is at 0, RES_URL 1, RES_DESC 2, RES_SAVE_PATH
     * 3, lengths 4 and 5, status 6, error 7, etag 8, tag 10 and connection params 11.
     */
    private static final String[] TABLE_TASKS_FLDS = new String[]{TABLE_TASKS_FLD_ID,
            TABLE_TASKS_FLD_RES_URL, TABLE_TASKS_FLD_RES_DESC, TABLE_TASKS_FLD_RES_SAVE_PATH,
            TABLE_TASKS_FLD_RES_LENGTH, TABLE_TASKS_FLD_RES_DOWNLOAD_LENGTH, TABLE_TASKS_FLD_RES_STATUS,
            TABLE_TASKS_FLD_RES_ERR_CODE, TABLE_TASKS_FLD_ETAG, TABLE_TASKS_FLD_LAST_MODIFY,
            TABLE_TASKS_FLD_TAG, TABLE_TASKS_FLD_CONN_PARAMS};
    /**
     * There are 27 theme columns. loadAllUserThemes skips NAME at 1, INFOFONTSIZE at 14 and
     * ANNOTXTCOLOR at 25 when reading.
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
    private static final String[] TABLE_THEME_FLDS2 = new String[]{TABLE_THEME_FLD_NAME};
    /**
     * Projection for readUpload. It maps id at 0, name at 1, progress at 2 and read time at 3.
     */
    private static final String[] TABLE_UPLOAD_FLDS = new String[]{TABLE_FLD_UPLOAD_ID,
            TABLE_FLD_UPLOAD_NAME, TABLE_FLD_UPLOAD_PROGRESS, TABLE_FLD_UPLOAD_DATE,
            TABLE_FLD_UPLOAD_AUTHOR, TABLE_FLD_UPLOAD_CHANNEL};
    /**
     * findBookBatchDownloadNum reads vcount at 3 and isremember at 4. updateBookBatchDownloadNum
     * reads _id at 0.
     */
    private static final String[] TABLE_BD_FLDS = new String[]{TABLE_BD_FLD_ID, TABLE_BD_FLD_USER, TABLE_BD_FLD_BOOK, TABLE_BD_FLD_NUM, TABLE_BD_FLD_RM};
    // db end

    private static final String[] TABLE_BOUGHT_VOLUMS_FLDS = new String[]{
            "CHAPTER", "BOOKID", "VOLUMENAME", "FILEEXT", "WORDS", "SIZE",
            "DOWNLOADTYPE", "VOLUMEID", "PURCHASETYPE", "HASPAY"};

    /**
     * The open database. close() sets it to null, and after that every method that checks db for
     * null returns its default value.
     */
    private SQLiteDatabase db;

    private Context context;

    // 收费目录表的表名
    public String BookChargeList;

    private final String HEBOOKLIST;
    private final String WOBOOK;
    /**
     * sp is the main preferences handle. spe is an editor that is non-null only while saveSetting
     * or saveOnlyNetSetting runs, and the save helpers write through it.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor spe;
    /**
     * findBookVolums leaves here the chapter index it examined last.
     */
    int lastIndex = 0;

    /**
     * Returns the current singleton, or null before startService or after stopService.
     */
    public static StorageService instance() {
        return MANAGER;
    }

    /**
     * Creates the instance only when none exists and a context is given. A null context with no
     * instance returns null.
     */
    public static StorageService startService(Context context) {
        if (instance() == null && context != null) {
            MANAGER = new StorageService(context);
        }
        return instance();
    }

    /**
     * Closes the database through close() and then drops the singleton, so the next startService
     * opens it again.
     */
    public static void stopService() {
        if (instance() != null) {
            instance().close();
            MANAGER = null;
        }
    }

    /**
     * Any exception or Error is treated as "exists", so callers assume an existing database when
     * the check itself fails.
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

    /**
     * The table-name fields are set before reopenDatabase, because table creation reads
     * BookChargeList. The preferences handle is fetched before the database is opened.
     */
    protected StorageService(Context context) {
        this.WOBOOK = "WOBOOK";
        this.BookChargeList = "WOBOOKLIST";
        this.HEBOOKLIST = "HEBOOKLIST";
        this.context = context;
        sp = this.context.getSharedPreferences("kingreaderv3", Context.MODE_PRIVATE);
        this.context = context;
        sp = this.context.getSharedPreferences("kingreaderv3", Context.MODE_PRIVATE);
        // Opens or creates the database, then creates missing tables and upgrades old ones. Open
        // failures are only printed, which leaves db null or closed.
        reopenDatabase();
    }

    /**
     * Safety net that closes the database if the instance is garbage-collected while still open.
     */
    @Override
	protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * context and sp are cleared only when an open database was closed. With db already closed
     * they keep their values.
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
     * Closes any open handle before opening a new one, so restore can swap the file underneath.
     * createTable runs before updateDatabase because the migration's ALTER statements need
     * BOOKMARK2 to exist.
     */
    protected void reopenDatabase() {
        try {
            if (this.db != null && this.db.isOpen()) {
                this.db.close();
            }
            this.db = this.context.openOrCreateDatabase("kingreaderv3.db", Context.MODE_PRIVATE,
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
     * Migrates by comparing the stored version with 3. The version is written first, then
     * databases below 2 lose their cloud bookshelf rows. Below 3, three BOOKMARK2 columns are
     * added. For example, a fresh database reports 0, so it is set to 3, NETBOOKSHELF is emptied
     * and the columns are added. On the next open it reports 3 and nothing runs.
     */
    protected void updateDatabase() {
        int version = this.db.getVersion();
        if (version < 3) {
            this.db.setVersion(3);
            if (version < 2) {
                this.db.delete("NETBOOKSHELF", null, null);
            }
            // createBookmarkTable does not declare these three columns, so this step is the only
            // place they are created.
            this.db.execSQL("ALTER TABLE BOOKMARK2 ADD COLUMN CHAPTERINDEX LONG");
            this.db.execSQL("ALTER TABLE BOOKMARK2 ADD COLUMN CHPATERNAME TEXT");
            this.db.execSQL("ALTER TABLE BOOKMARK2 ADD COLUMN NETBOOKID LONG");
        }
    }

    /**
     * Uses the app's real data directory when it can be read. Otherwise it falls back to the fixed
     * path in PREFERENCES_PATH2.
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
     * Copies the live database file and then the main preferences XML into appBackDir. Each
     * failure is only logged, so a partial backup can still return normally.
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
     * Copies the backup files over the live database and preferences. If either copy fails it
     * throws the localized not-found message.
     */
    public static void restore(Context context) throws Exception {
        String strSrc = context.getDatabasePath("kingreaderv3.db").getAbsolutePath();
        String strSrc2 = getPrefPath(context);
        String strDest2 = appBackDir + "/kingreaderv3.db";

        // The || stops early, so when the database copy fails the preferences copy is not
        // attempted.
        if (!FileSystem.copyFile(strDest2, strSrc, false)
                || !FileSystem.copyFile(appBackDir + "/kingreaderv3.xml", strSrc2, false)) {
            throw new Exception(
                    context.getString(R.string.err_restore_not_found_bkdir));
        }
        // The live instance reopens so its handle sees the restored file. sp is not refreshed
        // here; reloadSetting does that.
        if (instance() != null) {
            instance().reopenDatabase();
        }
    }

    //判断SD卡是否存在
    public static boolean isSdCardExist() {
        // Compares the external storage state with the "mounted" state string.
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * Computed once from external storage and cached. initAppRootDir also overwrites it.
     */
    public static String getAppRootDir() {
        if (appRootDir == null) {
            appRootDir = getSDCardDir("/TorsaZa");
        }
        return appRootDir;
    }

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
        // Returns the external storage root with the suffix appended, for example "/storage/x"
        // plus "/TorsaZa". It returns null when the directory cannot be obtained.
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
     * Builds "<online cache>/<book>/<chapter>" from appOnlineCacheDir as it stands. That field is
     * filled only by getOnlineCacheDir, getFullChapterKocFilePath or initAppRootDir, so one of
     * them must run first. The context argument does not enter the result.
     */
    public static String getOnlineSingleChapterCacheDir(
            Context context, String strBookId, String strChapterId) {
        return appOnlineCacheDir + "/" + strBookId + "/" + strChapterId;
    }

    /**
     * Lazily fills the online cache folder, then builds a whole-chapter file path. For book "12"
     * and chapter "7" the result is "<root>/.Online/12/7.koc".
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
     * Makes sure the per-chapter folder exists, then returns the file path for one segment. The
     * segment is named by chapter and start index.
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
     * Folder for segment files. It ends with "/", for example "<root>/.Online/12/7/".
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
     * Segment file inside the chapter folder. For chapter "7" at startIndex 300 it returns
     * "<root>/.Online/12/7/7_300.koc". This reads appOnlineCacheDir directly, so that field must
     * already be set.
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
     * Fixes every folder under the external storage root and creates any that are missing. This is
     * the only place appBackDir is set, so it must run before backup or restore.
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
     * Creates each table if missing. Every helper catches its own failure and returns false, and
     * the results are ignored, so one failed table does not stop the rest.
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
     * Checks sqlite_master for a table of this name through a COUNT(*) query. Any failure or a
     * closed database gives false.
     */
    private boolean tableIsExist(String strTableName) {
        boolean blResult = false;
        long lCount = 0L;
        Cursor localCursor = null;
        try {
            if ((this.db != null) && (this.db.isOpen())) {
                // The result row holds the count at position 0. For example, an existing "THEME"
                // table gives 1 and therefore true.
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

    /**
     * Empties HISTORY only. BOOKS and URLS rows stay until deleteUnuseBookInfosInDb removes those
     * no longer referenced.
     */
    public void clearLocalBookShelf() {
        try {
            this.db.delete("HISTORY", null, null);
        }
        catch (Exception e) {

        }
        catch (Error e) {

        }
    }

    /**
     * Wipes the local reading tables and the bought-chapter list, then removes download tasks
     * whose RES_STATUS is 8. A failure part-way leaves the earlier deletes in place.
     */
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
     * VACUUM rebuilds the database file to give back the space freed by deletes.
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
     * The unique index on BOOKPATH keeps one BOOKS row per path. The FACEBOOK3 column is added
     * afterwards.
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

        // The ALTER throws once the column exists, and that error is ignored. Old and new
        // databases therefore both end up with FACEBOOK3.
        try {
            this.db.execSQL("ALTER TABLE BOOKS ADD COLUMN FACEBOOK3 BLOB NULL");
        }
        catch (Exception e) {

        }

        return true;
    }

    /**
     * Single quotes are doubled so the path can sit inside a SQL string literal. For example,
     * "it's.txt" becomes 'it''s.txt'.
     */
    public Book findBookByPath(String path) {
        if (path != null) {
            path = path.replace("'", "''");
        }
        return findBookImpl("BOOKPATH='" + path + "'");
    }

    /**
     * Ids of zero or less return null without querying.
     */
    public Book findBookById(long bookId) {
        if (bookId > 0) {
            return findBookImpl("_ID=" + bookId);
        }
        return null;
    }

    /**
     * Renames a book and its URLs. BOOKPATH is updated first, then every URLS row of the book has
     * the old path text replaced by the new one. It returns false when no valid book has the old
     * path.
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
            values.clear();
            // The new URL values are collected while the cursor is open and written only after it
            // is closed. That way the updates do not change rows the cursor is still walking.
            while (!cursor.isAfterLast()) {
                BookUrl bu = new BookUrl();
                bu.url = cursor.getString(2);
                bu.id = cursor.getLong(0);
                if (bu.url != null) {
                    // String.replace swaps every occurrence. For example, old "/sd/a.zip" turns
                    // "/sd/a.zip/c1.txt" into "/sd/b.zip/c1.txt".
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
     * strSel is raw SQL. Only the first matching row is mapped, and null means no match or a
     * closed database.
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
     * A Book that is not yet valid is inserted, and the new row id is stored in b.id. Otherwise
     * its row is updated by _ID. It returns true even when the update matched no row.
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
     * BOOKS rows are matched on _ID; the other tables here are matched on BOOKID.
     */
    public void deleteBookById(long bookdId) {
        // Does nothing for ids of zero or less or when the database is closed.
        if (bookdId > 0 && this.db.isOpen()) {
            this.db.delete("HISTORY", "BOOKID=" + bookdId, null);
            this.db.delete("BOOKMARK2", "BOOKID=" + bookdId, null);
            this.db.delete("URLS", "BOOKID=" + bookdId, null);
            this.db.delete("ANNOTATION", "BOOKID=" + bookdId, null);
            this.db.delete("BOOKS", "_ID=" + bookdId, null);
            this.db.delete("BOOKLIST", "BOOKID=" + bookdId, null);
        }
    }

    /**
     * Empties the six local reading tables and leaves the cloud bookshelf untouched.
     */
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
        // This array and bookIdNames are paired by index. For example, i = 3 deletes from
        // BOOKS by _ID.
        String[] tbnames = {"BOOKMARK2", "URLS", "ANNOTATION", "BOOKS"};
        String[] bookIdNames = {"BOOKID", "BOOKID", "BOOKID", "_ID"};
        try {
            // For i = 0 this runs "delete from BOOKMARK2 where BOOKID not in (select BOOKID from
            // HISTORY) and BOOKID not in (select BOOKID from NETBOOKSHELF)". The tests read
            // HISTORY and NETBOOKSHELF only, so deleting BOOKS last does not change which rows go.
            for (int i = 0; i < tbnames.length; i++) {
                this.db.execSQL(String.format("delete from %1$s where %2$s not in (select BOOKID from HISTORY) and %2$s not in (select BOOKID from NETBOOKSHELF)", new Object[]{tbnames[i], bookIdNames[i]}));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the stored cover bytes. It returns null when there is no cover or the bytes cannot
     * be decoded.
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

    /**
     * True when the book's FACEBOOK3 column holds any bytes.
     */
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
     * Stores the bitmap in FACEBOOK3 as PNG; a null bitmap writes null, which clears the cover. It
     * succeeds only when a BOOKS row with this id exists.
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
                    // PNG is lossless, so the quality value 100 does not change the output.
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
     * Creates the banner table. It returns false only when CREATE fails.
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
     * Lists every stored entry of one banner. An empty id, a closed database or a failure returns
     * an empty list, not null.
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

    /**
     * Removes every entry of one banner. An empty id does nothing.
     */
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
     * Replaces a banner's entries: the old rows are deleted first, then one row per info is
     * inserted. Empty strings are left out, so those columns stay null, while XID is always
     * written.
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

	/**
	 * Creates the cloud bookshelf with its first columns. The later columns are added one ALTER at
	 * a time.
	 */
	private boolean createCloudBookshelfTable() {
		// 云书库网络书架上的书
		String sql = "CREATE TABLE IF NOT EXISTS NETBOOKSHELF("
				+ "_ID INTEGER PRIMARY KEY autoincrement, "
				+ "URLID LONG, BOOKID LONG, NETBOOKID LONG, NETRECORDID LONG, "
				+ "USERID TEXT, ONLINEBOOKTYPE TEXT, VOLUMEUPDATETIME TEXT, IMAGEURL TEXT, "
				+ "GROUPNAME TEXT, ISWR TEXT, WRVD TEXT, UAT TEXT, VCT TEXT, VID TEXT, "
				+ "VN TEXT, OID TEXT, ISC TEXT, BN TEXT, ISLOCK TEXT);";
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			return false;
		}
		// 旧数据库中补充缺少的字段，字段已存在时忽略异常
		try {
			// Each ALTER has its own try block, so a column that already exists raises an error
			// that is ignored without skipping the others.
			db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN ISLB LONG");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN ES LONG");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN CPRS LONG");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN MOID LONG");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN DOWNCOUNT INTEGER");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN WOID TEXT");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN HEID TEXT");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN CHEID TEXT");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN CWOID TEXT");
		} catch (Exception e) {
		}

		// These two columns share one try block, so if the first ALTER throws, the second is not
		// attempted in that run.
		try {
			db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN  CWOCHID TEXT");
			db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN  READERACCESS INTEGER");
		} catch (Exception e) {
		}

		try {
			db.execSQL("ALTER TABLE NETBOOKSHELF ADD COLUMN DPUT TEXT");
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Only updates an existing (net book, user) row. It sets DOWNCOUNT and sets CPRS to 2. It
	 * returns false when the row is missing, the id is null or an error occurs.
	 */
	public boolean insertDownCounts(String netBookId, String userName,
									int downCounts) {
		try {
			if (null == netBookId || !db.isOpen()) {
				return false;
			}
			ContentValues cv = new ContentValues();
			// The existence check runs first, so true means a matching row was there to update.
			if (hasTheBook(netBookId, userName)) {
				cv.put("DOWNCOUNT", downCounts);
				cv.put("CPRS", 2);// 下载成功改变状态
				String where = "NETBOOKID=? and USERID=?";
				db.update("NETBOOKSHELF", cv, where,
						new String[]{netBookId, String.valueOf(userName)});
				return true;
			}
			return false;
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Copies the book's cprs and es into an existing row for this user. It returns false when no
	 * row exists.
	 */
	public boolean updateCPRS(NBSBookInfo bookInfo,
							  String userName) {
		try {
			if (null == bookInfo || !db.isOpen()) {
				return false;

			}
			ContentValues cv = new ContentValues();
			if (hasTheBook(bookInfo.id, userName)) {
				cv.put("CPRS", bookInfo.cprs);//分享也以此为判断
				cv.put("ES", bookInfo.es);

				String where = "NETBOOKID=? and USERID=?";
				db.update("NETBOOKSHELF", cv, where,
						new String[]{String.valueOf(bookInfo.id), String.valueOf(userName)});
				return true;
			}
			return false;
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * True when a row exists for this net book id and user. String.valueOf binds a null user as
	 * the text "null".
	 */
	public boolean hasTheBook(String netBookId, String userName) {
		boolean has = false;
		try {
			if (null == db || !db.isOpen() || null == netBookId) {
				return has;
			}
			String where = "NETBOOKID=? and USERID=?";
			// DOWNCOUNT is fetched only to give the query a column; presence of a row is what
			// counts.
			String[] columns = TABLE_NETBOOKSHELF_DOWNCOUNT_FLD;
			Cursor cursor = db.query("NETBOOKSHELF",
					columns, where, new String[]{netBookId, String.valueOf(userName)}, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				has = true;
			}
			cursor.close();
		} catch (Error | Exception e) {

		}
		return has;
	}

	/**
	 * Returns DOWNCOUNT for the row, or 0 when there is no row, the database is closed or the id
	 * is null.
	 */
	public int getTheBookDownCount(String netBookId, String userName) {
		int result = 0;
		try {
			if (null == db || !db.isOpen() || null == netBookId) {
				return result;
			}
			String where = "NETBOOKID=? and USERID=?";
			String[] columns = TABLE_NETBOOKSHELF_DOWNCOUNT_FLD;
			Cursor cursor = db.query("NETBOOKSHELF",
					columns, where, new String[]{netBookId, String.valueOf(userName)}, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				result = cursor.getInt(0);
			}
			cursor.close();
		} catch (Error | Exception e) {

		}
		return result;
	}

	/**
	 * Empties the cloud bookshelf for every user and clears the in-memory cloud history list too.
	 */
	public void clearCloudTable() {
		try {
			db.delete("NETBOOKSHELF", null, null);
			if (null != ApplicationInfo.cloudHistory) {
				ApplicationInfo.cloudHistory.clear();
			}
		} catch (Exception | Error e) {
		}
	}

	// 从数据库加载云书库历史
	@Override
	public ReadHistory loadCloudReadHistory(String username) {
		// Builds the user's cloud list in _ID order. Each NETBOOKSHELF row is joined to its URLS
		// row through URLID, and the cloud fields (net ids, update flag, vct, cprs, moid) are
		// copied onto that BookUrl. Rows with no URL or a missing URLS row are skipped.
		ReadHistory book_history = new ReadHistory();

		if (StringUtil.isEmpty(username))
			return book_history;
		try {
			if (null == db || !db.isOpen()) {
				return book_history;
			}

			// The ORDER BY rides in the selection string. It lands after WHERE in the query SQLite
			// runs, so rows come back oldest insert first.
			String select_string = "USERID=? order by _ID asc";

			String[] columns = TABLE_NETBOOKSHELF_URL_FLDS;
			Cursor cursor = db.query("NETBOOKSHELF",
					columns, select_string, new String[]{username}, null, null, null);
			long url_id;
			long nbookid;
			long nrecodId;
			long cprs;
			long moid;
			for (cursor.moveToFirst(); false == cursor.isAfterLast(); cursor.moveToNext()) {
				url_id = cursor.getLong(1);//书id
				nbookid = cursor.getLong(3);
				nrecodId = cursor.getLong(4);
				long isUpdated = cursor.getLong(5);
				String vct = cursor.getString(6);
				cprs = cursor.getLong(7);
				moid = cursor.getLong(8);

				// A URLID of zero or less means no local location, so the row is not added.
				BookUrl url = url_id > 0 ? findBookUrlById(url_id) : null;
				if (null != url) {
					url.netBookId = nbookid;
					url.netRecodId = nrecodId;//最后一次更新记录ID
					// ISLB is stored as 1 or 0, so only 1 counts as updated.
					url.isUpdated = isUpdated == 1;
					url.vct = vct;
					url.cprs = cprs;
					url.moid = moid;
					book_history.add(url);
				}
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		return book_history;
	}

	/**
	 * 根据网络书籍ID获取某本书的封面图片Url
	 */
	public String getBookFaceUrl(String username, final long netbookid) {
		// Returns IMAGEURL for this user's copy of the net book, or null when the user is empty or
		// no row exists.
		String facedir = null;
		if (StringUtil.isEmpty(username))
			return facedir;
		try {
			if (null == db || !db.isOpen()) {
				return facedir;
			}
			String select_string = "USERID=? and NETBOOKID="
					+ Long.toString(netbookid);

			String[] columns = new String[]{"IMAGEURL"};
			Cursor cursor = db.query("NETBOOKSHELF",
					columns, select_string, new String[]{username}, null, null, null);
			cursor.moveToFirst();
			if (false == cursor.isAfterLast()) {
				facedir = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return facedir;
	}

	/**
	 * Replaces the user's row for the book. Deleting first means the save that follows finds no
	 * row and inserts a fresh one. The URL is then added to the in-memory cloud history. Nothing
	 * happens without a mark, its Url, the cloud list or a database.
	 */
	public void addBookToCloudSheets(String username, BookNetMark netmark,
									 boolean callByDownLoad) {
		if (null == netmark || null == netmark.Url
				|| null == ApplicationInfo.cloudHistory || null == db) {
			return;
		}
		if (StringUtil.isEmpty(username))
			return;
		// 先删除要更新的书籍
		deletCloudBookShelfOneBook(username, netmark.Url);
		// 添加书信息
		saveOrUpdateCloudBookShelf(username, netmark, callByDownLoad, false);
		// 添加到云书架历史
		ApplicationInfo.cloudHistory.add(netmark.Url);
	}

	/**
	 * Like loadCloudReadHistory for a single book. It returns the matching BookUrl with its cloud
	 * fields filled in, or null.
	 */
	public BookUrl findBookUrlByNetBookId(String username, final long netBookId) {
		BookUrl bookUrl = null;
		if (StringUtil.isEmpty(username))
			return bookUrl;
		try {
			if (null == db || !db.isOpen()) {
				return bookUrl;
			}
			String select_string = "USERID=? and NETBOOKID="
					+ Long.toString(netBookId);

			String[] columns = TABLE_NETBOOKSHELF_URL_FLDS;
			Cursor cursor = db.query("NETBOOKSHELF",
					columns, select_string, new String[]{username}, null, null, null);
			long nbookid;
			cursor.moveToFirst();
			// getCount guards the reads after moveToFirst, because an empty cursor has no current
			// row.
			if (cursor.getCount() > 0) {
				long url_id = cursor.getLong(1);
				nbookid = cursor.getLong(3);
				long nrecodId = cursor.getLong(4);
				long isUpdated = cursor.getLong(5);
				String vct = cursor.getString(6);
				bookUrl = url_id > 0 ? findBookUrlById(url_id) : null;
				if (null != bookUrl) {
					bookUrl.netBookId = nbookid;
					bookUrl.netRecodId = nrecodId;
					bookUrl.isUpdated = isUpdated == 1;
					bookUrl.vct = vct;

				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return bookUrl;

	}

	/**
	 * Rebuilds a full BookNetMark from the 30-column projection. It returns null when the user is
	 * empty, the database is closed or no row matches.
	 */
	public BookNetMark getBookNetMark(String username, final long netbookid) {
		BookNetMark net_mark = null;

		if (StringUtil.isEmpty(username)) {
			return net_mark;
		}
		try {
			if (null == db || !db.isOpen()) {
				return net_mark;
			}
			String select_string = "USERID=? and NETBOOKID=" + netbookid;

			// Positions follow TABLE_NETBOOKSHELF_FLDS exactly, so index 19 is ISLB, 20 DOWNCOUNT
			// and 21 CPRS.
			String[] columns = TABLE_NETBOOKSHELF_FLDS;
			Cursor cursor = db.query("NETBOOKSHELF",
					columns, select_string, new String[]{username}, null, null, null);
			cursor.moveToFirst();
			if (false == cursor.isAfterLast()) {
				net_mark = new BookNetMark();

				// Position 0 is URLID. It becomes the mark's Url.id, which links it to the URLS
				// table.
				net_mark.Url.id = cursor.getLong(0);
				net_mark.Url.bookId = cursor.getLong(1);
				net_mark.book_identity = cursor.getLong(2);
				net_mark.recodId = cursor.getLong(3);
				net_mark.online_book_type = cursor.getString(5);
				net_mark.volume_update_time = cursor.getString(6);
				net_mark.front_image_url = cursor.getString(7);
				net_mark.group_name = cursor.getString(8);
				// ISLOCK is a TEXT column, so it is parsed here. An empty value leaves is_lock at
				// its default.
				String isLonkString = cursor.getString(9);
				if (!StringUtil.isEmpty(isLonkString)) {
					net_mark.is_lock = Integer.parseInt(isLonkString);
				}
				net_mark.iswr = cursor.getString(10);
				net_mark.wrvd = cursor.getString(11);
				net_mark.uat = cursor.getString(12);
				net_mark.vct = cursor.getString(13);
				net_mark.Url.vct = net_mark.vct;
				net_mark.vid = cursor.getString(14);
				net_mark.vn = cursor.getString(15);
				net_mark.oid = cursor.getString(16);
				net_mark.isc = cursor.getString(17);
				net_mark.book_name = cursor.getString(18);
				net_mark.Url.isUpdated = cursor.getLong(19) == 0 ? false : true;

				// 下载信息
				net_mark.es = getBookEs(username, Long.toString(netbookid));
				// ES is not in this projection, so the line above fetches it with a separate query
				// through getBookEs.
				net_mark.cprs = cursor.getLong(21);
				net_mark.downCount = cursor.getInt(20);
				net_mark.moid = cursor.getLong(22);
				net_mark.woid = cursor.getString(23);
				net_mark.heid = cursor.getString(24);
				net_mark.cheid = cursor.getString(25);
				net_mark.cwoid = cursor.getString(26);
				net_mark.cwochid = cursor.getString(27);
				net_mark.readeraccess = cursor.getInt(28);
				net_mark.dput = cursor.getLong(29);
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		return net_mark;
	}

	/**
	 * Reads the ES text for one user and net book id. It returns null when there is no row.
	 */
	public String getBookEs(String username, final String netbookid) {
		String eStr = null;
		try {
			if (null == db || !db.isOpen()) {
				return null;
			}

			String select_string = "USERID=? and NETBOOKID=?";
			String[] columns = TABLE_NETBOOKSHELF_ES_FLD;
			Cursor cursor = db.query("NETBOOKSHELF",
					columns, select_string,
					new String[]{String.valueOf(username), String.valueOf(netbookid)}, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				eStr = cursor.getString(0);
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		return eStr;
	}

	/**
	 * Matches on the local BOOKID rather than NETBOOKID. It returns 0 when there is no row.
	 */
	public int getBookCprs(String username, final long bookId) {
		int cprs = 0;
		try {
			if (null == db || !db.isOpen()) {
				return 0;
			}

			// The book id is concatenated into the SQL, and the user name is bound as a parameter.
			String select_string = "USERID=? and BOOKID=" + Long.toString(bookId);
			String[] columns = TABLE_NETBOOKSHELF_CPRS_FLD;
			Cursor cursor = db.query("NETBOOKSHELF",
					columns, select_string, new String[]{String.valueOf(username)}, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				cprs = cursor.getInt(0);
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return cprs;

	}

	/**
	 * Same as getBookCprs but keyed by the net book id.
	 */
	public int getBookCprsByNetBookId(String username, String netBookId) {
		int cprs = 0;
		try {
			if (null == db || !db.isOpen()) {
				return 0;
			}

			String select_string = "USERID=? and NETBOOKID=?";
			String[] columns = TABLE_NETBOOKSHELF_CPRS_FLD;
			Cursor cursor = db.query("NETBOOKSHELF",
					columns, select_string,
					new String[]{String.valueOf(username), String.valueOf(netBookId)}, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				cprs = cursor.getInt(0);
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return cprs;

	}

	/**
	 * DOWNCOUNT for the row with this local BOOKID, or 0.
	 */
	public int getBookDownCounts(String username, final long bookid) {
		int downCount = 0;
		try {
			if (null == db || !db.isOpen()) {
				return 0;
			}

			String select_string = "USERID=? and BOOKID=" + Long.toString(bookid);
			String[] columns = TABLE_NETBOOKSHELF_DOWNCOUNT_FLD;
			Cursor cursor = db.query("NETBOOKSHELF",
					columns, select_string, new String[]{String.valueOf(username)}, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				downCount = cursor.getInt(0);
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return downCount;

	}

	/**
	 * Saves each mark of a cloud history list for the user. It returns true once the whole list
	 * has been processed and false on any failure.
	 */
	@Override
	public boolean saveCloudReadHistory(String username,
										List<BookNetMark> history) {
		try {
			if (null == history || !db.isOpen()) {
				return false;
			}
			if (StringUtil.isEmpty(username)) {
				return false;
			}
			// The loop runs from the last item to the first. New rows are therefore inserted in
			// reverse list order, and loadCloudReadHistory's _ID ordering later returns them that
			// way.
			for (int i = history.size() - 1; i >= 0; i--) {
				BookNetMark netMark = history.get(i);
				if (null != netMark) {
					// 判断内存中的书是否真实存在
					if (netMark.cprs == 2) {
						String bookName = netMark.book_name;
						long bookId = netMark.book_identity;
						int maxIndex = 0;
						KOCHeader kocHeader = KOCFileUtil.readKocHeader(
								ApplicationInfo.nbsApi.getUserName(), bookName,
								bookId + "");
						if (null != kocHeader) {
							// The download count becomes the highest index in the local file
							// header plus one, capped by vct. For example, maxIndex 9 gives 10;
							// with vct "8" the count is 8, with vct "12" it stays 10. A
							// non-numeric vct throws, which ends the loop with false.
							maxIndex = kocHeader.maxIndex(bookId + "") + 1;
							if (null != netMark.vct) {
								// Without a header the stored downCount is kept and only a log
								// line is written.
								int vctInt = Integer.parseInt(netMark.vct);
								if (vctInt < maxIndex) {
									maxIndex = vctInt;
								}

							}
							netMark.downCount = maxIndex;
						} else {
							Log.i("applog", "-------------KOC文件不存在---------------");
						}
					}
					// Saved as a non-download call with needChange false, so dput is written only
					// when a new row is inserted.
					saveOrUpdateCloudBookShelf(username, netMark, false, false);
				}
			}

			return true;
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	// 保存或添加到本地云书架
	@Override
	public boolean saveOrUpdateCloudBookShelf(String username,
											  BookNetMark netMark, boolean callByDownLoad, boolean needChange) {
		// Rejects a null mark, a null Url or a closed database before any lookup.
		if (null == netMark || null == netMark.Url || !db.isOpen()) {
			return false;
		}
		// A net book id of zero or less marks a local-only book, which does not belong on the
		// cloud bookshelf.
		if (netMark.Url.netBookId <= 0) {// 没有对应网络的书籍ID　表示本地书籍
			return false;// 本地书籍不能添加到云书库!
		}
		if (StringUtil.isEmpty(username)) {
			return false;
		}
		BookUrl url = netMark.Url;
		// compareUpdateBookUrl makes sure matching URLS and BOOKS rows exist and fills in url.id
		// and bookId. When the stored copy is newer it also sets isNeedUpload, which picks the
		// partial update.
		if (compareUpdateBookUrl(username, url, callByDownLoad)) {
			if (url.isNeedUpload) {
				updateNetMarkPartColum(username, netMark, callByDownLoad,needChange);
			} else {
				updateNetMarkAllColum(username, netMark, callByDownLoad,needChange);
			}
			return true;
		}
		return false;
	}

	/**
	 * Writes a cloud row in full. When no row exists for this user and net book it inserts link
	 * ids, times, image and ISLB. Otherwise it updates the link ids and may refresh ISLB.
	 */
	private void updateNetMarkAllColum(String userName, BookNetMark netMark,
									   boolean callByDownload, boolean needChange) {
		if (StringUtil.isEmpty(userName)) {
			return;
		}

		// findByNetBookId returns -1 when there is no row, and that value selects the insert
		// branch.
		long row = findByNetBookId(userName, netMark.Url.netBookId);
		ContentValues cv = new ContentValues();
		if (row < 0) {// 没有找到这本书
			cv.put("URLID", netMark.Url.id);
			cv.put("BOOKID", netMark.Url.bookId);
			cv.put("NETBOOKID", netMark.Url.netBookId);
			cv.put("USERID", userName);
			if (netMark.Url.netRecodId > -1) {
				cv.put("NETRECORDID", netMark.Url.netRecodId);
			}
			cv.put("VOLUMEUPDATETIME", netMark.volume_update_time);
			if (StringUtil.isEmpty(netMark.front_image_url) == false) {
				cv.put("IMAGEURL", netMark.front_image_url);
			}
			cv.put("ISLB", netMark.Url.isUpdated ? 1 : 0);

			cv.put("dput", netMark.dput);
		} else {
			cv.put("URLID", netMark.Url.id);
			cv.put("BOOKID", netMark.Url.bookId);
			cv.put("NETBOOKID", netMark.Url.netBookId);
			if (netMark.Url.netRecodId > -1) {
				cv.put("NETRECORDID", netMark.Url.netRecodId);
			}
			if (StringUtil.isEmpty(netMark.front_image_url) == false) {
				cv.put("IMAGEURL", netMark.front_image_url);
			}
			// Download-driven saves leave ISLB as stored. Otherwise isVolumeUpate decides whether
			// the book counts as updated and sets url.isUpdated to match.
			boolean reserve = true;
			if (!callByDownload) {
				reserve = isVolumeUpate(userName, netMark);
				if (reserve) {
					cv.put("ISLB", netMark.Url.isUpdated ? 1 : 0);
				}
			}
			if(!StringUtil.isEmpty(netMark.volume_update_time)){
				cv.put("VOLUMEUPDATETIME", netMark.volume_update_time);
			}
		}
		// Text fields are written only when non-empty, so empty incoming values never blank out
		// stored ones.
		if(!StringUtil.isEmpty(netMark.iswr)){
			cv.put("ISWR", netMark.iswr);
		}
		if (!StringUtil.isEmpty(netMark.wrvd)) {
			cv.put("WRVD", netMark.wrvd);
		}
		if(!StringUtil.isEmpty(netMark.uat)){
			cv.put("UAT", netMark.uat);
		}
		if(!StringUtil.isEmpty(netMark.vid)){
			cv.put("VID", netMark.vid);
		}
		if(!StringUtil.isEmpty(netMark.vn)){
			cv.put("VN", netMark.vn);
		}
		if (!StringUtil.isEmpty(netMark.oid)){
			cv.put("OID", netMark.oid);
		}

		if(!StringUtil.isEmpty(netMark.isc)){
			cv.put("ISC", netMark.isc);
		}
		if(!StringUtil.isEmpty(netMark.book_name)){
			cv.put("BN", netMark.book_name);
		}

		// Es和Cprs字段存取
		if (!StringUtil.isEmpty(netMark.es)) {
			cv.put("ES", netMark.es);
		}
		// These are written unconditionally, so a null woid or heid does overwrite the stored
		// value.
		cv.put("CPRS", netMark.cprs);
		cv.put("MOID", netMark.moid);
		cv.put("DOWNCOUNT",netMark.downCount);
		cv.put("WOID", netMark.woid);
		cv.put("HEID", netMark.heid);
		cv.put("CHEID", netMark.cheid);
		cv.put("CWOID", netMark.cwoid);
		cv.put("CWOCHID", netMark.cwochid);

		// dput is written on update only when the caller asks. New rows already got it above.
		if (needChange) {
			cv.put("dput", netMark.dput);
		}

		try {
			// VCT is written on insert whenever it is present. On update it is skipped while cprs
			// is 3, so the stored chapter count is kept.
			if (row < 0) {
				if (!StringUtil.isEmpty(netMark.vct)) {
					cv.put("VCT", netMark.vct);
				}
				db.insert("NETBOOKSHELF", "_ID", cv);
			} else {
				if (netMark.cprs != 3) {
					if (!StringUtil.isEmpty(netMark.vct)) {
						cv.put("VCT", netMark.vct);
					}
				}
				String uri = "_ID="
						+ Long.toString(row);
				db.update("NETBOOKSHELF", cv, uri, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//只更新左翻或者其他有变化的字段
	public void updateNetMarkPartColum(String userName, BookNetMark netMark,
									   boolean callByDownload, boolean needChange) {
		// Partial update of an existing row: record id, ISLB, update time, VCT, ES and CPRS, plus
		// dput when needChange is set. It writes nothing when no row exists.
		if (StringUtil.isEmpty(userName)) {
			return;
		}

		// Rows are found by user and net book id, and the _ID found here drives the final update.
		long row = findByNetBookId(userName, netMark.Url.netBookId);
		ContentValues cv = new ContentValues();
		if (netMark.Url.netRecodId > -1) {
			cv.put("NETRECORDID", netMark.Url.netRecodId);
		}
		boolean reserve = true;
		// The update flag is recomputed only when a row exists and the call did not come from a
		// download.
		if (!callByDownload && row > 0) {
			reserve = isVolumeUpate(userName, netMark);
			if (reserve) {
				cv.put("ISLB", netMark.Url.isUpdated ? 1 : 0);
			}
		}
		if(!StringUtil.isEmpty(netMark.volume_update_time)){
			cv.put("VOLUMEUPDATETIME", netMark.volume_update_time);
		}

		if (!StringUtil.isEmpty(netMark.vct)) {
			cv.put("VCT", netMark.vct);
		}
		// Es和Cprs字段存取
		if (!StringUtil.isEmpty(netMark.es)) {
			cv.put("ES", netMark.es);
		}
		cv.put("CPRS", netMark.cprs);

		if (needChange) {
			cv.put("dput", netMark.dput);
		}

		// Unlike updateNetMarkAllColum this never inserts, so a missing row is left missing.
		if (row > 0) {
			String uri = "_ID="
					+ Long.toString(row);
			db.update("NETBOOKSHELF", cv, uri, null);
		}
	}

    /**
     * Decides whether an incoming mark means new content. It first compares chapter counts (vct),
     * then update times. It also sets the mark's Url.isUpdated and, when not newer, puts the
     * stored time back onto the mark.
     */
    private boolean isVolumeUpate(String userName, BookNetMark bookNetMark) {
        BookNetMark tempBookNetMark = getBookNetMark(userName, bookNetMark.Url.netBookId);
        String volumeUpdateTime = tempBookNetMark.volume_update_time;
        int newVct = 0;
        int storedVct;
        // If either count fails to parse, both counts end as 0. For example, stored "x" with new
        // "12" gives 0 against 0, so the time comparison decides.
        try {
            storedVct = Integer.parseInt(tempBookNetMark.vct);
            newVct = Integer.parseInt(bookNetMark.vct);
        } catch (Exception e) {
            storedVct = 0;
        }
        // More chapters than stored means updated. For example, stored "10" with new "12" returns
        // true.
        if (storedVct < newVct) {
            bookNetMark.Url.isUpdated = true;
            return true;
        }
        // Time is compared only when both times are present. A negative
        // StringUtil.compactTime(stored, incoming) counts as updated.
        if (!StringUtil.isEmpty(bookNetMark.volume_update_time) && !StringUtil.isEmpty(volumeUpdateTime)) {
            if (StringUtil.compactTime(volumeUpdateTime, bookNetMark.volume_update_time) < 0) {
                bookNetMark.Url.isUpdated = true;
                return true;
            }
            // Otherwise the stored time overwrites the incoming one, so the later save does not
            // change VOLUMEUPDATETIME.
            bookNetMark.volume_update_time = volumeUpdateTime;
            bookNetMark.Url.isUpdated = false;
        }
        return false;
    }

    /**
     * Makes sure the mark's BookUrl has matching URLS and BOOKS rows and ids. It returns false
     * only for a missing or unparsable url.
     */
    private boolean compareUpdateBookUrl(String username, BookUrl bookUrl, boolean callByDownLoad) {
        // A URL that already has a row id needs no lookup.
        if (bookUrl.isValid()) {
            return true;
        }
        if (bookUrl.url == null) {
            return false;
        }
        // The parsed file path is used further down to find or create the BOOKS row.
        KJFileUrl parse = KJFileUrl.parse(bookUrl.url);
        if (parse == null || parse.filePath == null) {
            return false;
        }
        Book book;
        // If this user already has a cloud row for the net book, that row's URL supplies the ids,
        // and the read dates choose which copy wins.
        BookUrl findBookUrlByNetBookId = findBookUrlByNetBookId(username, bookUrl.netBookId);
        if (findBookUrlByNetBookId != null) {
            // Download-driven saves adopt the stored bookId and save the URL only when both URLs
            // match, ignoring case.
            if (callByDownLoad) {
                bookUrl.bookId = findBookUrlByNetBookId.bookId;
                if (bookUrl.url.equalsIgnoreCase(findBookUrlByNetBookId.url)) {
                    saveOrUpdateBookUrl(bookUrl);
                }
            } else if (StringUtil.compactTime(bookUrl.lastReadDate, findBookUrlByNetBookId.lastReadDate) >= 0) {
                // Reached when StringUtil.compactTime(incoming date, stored date) is zero or more.
                // The incoming copy takes the stored ids, and the URL row is rewritten only when
                // the text positions differ.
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
                // The stored copy is newer, so its position and url replace the incoming ones.
                // isNeedUpload makes saveOrUpdateCloudBookShelf take the partial-update path.
                bookUrl.bookId = findBookUrlByNetBookId.bookId;
                bookUrl.id = findBookUrlByNetBookId.id;
                bookUrl.lastReadDate = findBookUrlByNetBookId.lastReadDate;
                bookUrl.lastReadBmc = findBookUrlByNetBookId.lastReadBmc;
                bookUrl.url = findBookUrlByNetBookId.url;
                bookUrl.isNeedUpload = true;
            }
        }
        // Done once an id has been adopted from the cloud row.
        if (bookUrl.isValid()) {
            return true;
        }
        // Next fallback is a URLS row with the same full path. Its ids are adopted, and the row is
        // rewritten when both sides carry a position.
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
        // There is no existing row, so the URL is inserted first to get an id the book can point
        // to through lastUrlId.
        saveOrUpdateBookUrl(bookUrl);
        book = findBookByPath(parse.filePath);
        if (book == null) {
            book = new Book();
            book.path = parse.filePath;
        }
        book.lastUrlId = bookUrl.id;
        saveOrUpdateBook(book);
        // A new book gets its id only when saved above. The URL is saved a second time to store
        // that BOOKID.
        if (bookUrl.bookId <= 0) {
            bookUrl.bookId = book.id;
            saveOrUpdateBookUrl(bookUrl);
        }
        return true;
    }

    /**
     * Clears ISLB for one user's copy of a net book. Quotes in the name are doubled for the SQL
     * literal.
     */
    public boolean updateVolumeUpdateTime(String userName, long netBookId) {
        if (StringUtil.isEmpty(userName) || !this.db.isOpen()) {
            return false;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("ISLB", Integer.valueOf(0));
            this.db.update("NETBOOKSHELF", contentValues, "NETBOOKID=" + Long.toString(netBookId) + " and USERID='" + userName.replace("'", "''") + "'", null);
        } catch (Exception e) {
            // ignored, the call still counts as done
        }
        return true;
    }

    /**
     * Deletes one user's row for the URL's net book. It returns whether a row went, and true when
     * an exception was caught.
     */
    @Override
    public boolean deletCloudBookShelfOneBook(String username, BookUrl bookUrl) {
        if (StringUtil.isEmpty(username) || bookUrl == null) {
            return false;
        }
        try {
            if (!this.db.isOpen()) {
                return false;
            }
            return this.db.delete("NETBOOKSHELF", "NETBOOKID IN (" + Long.toString(bookUrl.netBookId) + ") and USERID='" + username.replace("'", "''") + "'", null) > 0;
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return true;
    }

    /**
     * Deletes several net books for one user in a single statement. It is true only when at least
     * one row was deleted.
     */
    @Override
    public boolean deleteCloudMoreRecord(String username, List<BookUrl> list) {
        if (!StringUtil.isEmpty(username)) {
            try {
                if (list != null) {
                    if (list.size() >= 1) {
                        if (!this.db.isOpen()) {
                            return false;
                        }
                        // For net book ids 5 and 9 and user bob this builds "NETBOOKID IN (5,9)
                        // and USERID='bob'".
                        StringBuffer where = new StringBuffer().append("NETBOOKID IN (");
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            BookUrl bookUrl = list.get(i);
                            where.append(bookUrl.netBookId);
                            if (i < list.size() - 1) {
                                where.append(",");
                            }
                        }
                        if (this.db.delete("NETBOOKSHELF", where.append(")").append(" and ").append("USERID").append("='").append(username.replace("'", "''")).append("'").toString(), null) > 0) {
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

    /**
     * Returns the _ID of the user's row for this net book, or -1 for an empty user, an id of zero
     * or less, no match or an error.
     */
    private long findByNetBookId(String userName, long netBookId) {
        long row = -1;
        if (!StringUtil.isEmpty(userName)) {
            if (netBookId > 0) {
                try {
                    Cursor cursor = this.db.query("NETBOOKSHELF", TABLE_NETBOOKSHELF_URL_FLDS, "NETBOOKID=" + Long.toString(netBookId) + " and " + "USERID" + "=" + "'" + userName.replace("'", "''") + "'", null, null, null, null);
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        // Position 0 of TABLE_NETBOOKSHELF_URL_FLDS is _ID.
                        row = cursor.getLong(0);
                    }
                    cursor.close();
                } catch (Error | Exception e) {
                    return row;
                }
            }
            return row;
        }
        return -1;
    }

    /**
     * The unique FULLPATH index allows only one URLS row per location. The BOOKID index speeds up
     * per-book lookups and deletes.
     */
    private boolean createUrlTable() {
        String sql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append("URLS").append("(").append("_ID INTEGER PRIMARY KEY autoincrement, ").append("BOOKID LONG, ").append("FULLPATH TEXT, ").append("LASTREADDATE TEXT, ").append("CHAPTERCREATEDATE TEXT, ").append("LASTREADPOS LONG, ").append("LASTREADCONTENT TEXT, ").append("CHAPTERS BLOB NULL, ").append("READPERCENT FLOAT NULL").append(");").toString();
        try {
            this.db.execSQL(sql);
            this.db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IX_FULLPATH ON " + "URLS" + "(" + "FULLPATH" + ");");
            this.db.execSQL("CREATE INDEX IF NOT EXISTS IX_BOOKID ON " + "URLS" + "(" + "BOOKID" + ");");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Quotes are doubled exactly as in findBookByPath.
     */
    private BookUrl findBookUrlByFullPath(String path) {
        if (path != null) {
            path = path.replace("'", "''");
        }
        return findBookUrlImpl("FULLPATH='" + path + "'");
    }

    /**
     * Ids of zero or less return null without a query.
     */
    private BookUrl findBookUrlById(long urlId) {
        BookUrl bookUrl = null;
        if (urlId > 0) {
            bookUrl = findBookUrlImpl("_ID=" + urlId);
        }
        return bookUrl;
    }

    /**
     * Returns the first URL whose full path contains the name. LIKE treats % and _ inside the name
     * as wildcards.
     */
    public String findBookPathByName(String name) {
        String path = null;
        if (name != null) {
            BookUrl findBookUrlImpl = findBookUrlImpl("FULLPATH like '%" + name.replace("'", "''") + "%'");
            if (findBookUrlImpl != null) {
                path = findBookUrlImpl.url;
            }
        }
        return path;
    }

    /**
     * Path → URLS row → local bookId → NETBOOKSHELF DOWNCOUNT for the current user. It gives 0
     * when the URL or user is missing.
     */
    public int getDownCountFromURLByPath(String path) {
        BookUrl findBookUrlByFullPath = findBookUrlByFullPath(path);
        String userName = ApplicationInfo.nbsApi.getUserName();
        return (findBookUrlByFullPath == null || userName == null) ? 0 : getBookDownCounts(userName, findBookUrlByFullPath.bookId);
    }

    /**
     * Same chain as getDownCountFromURLByPath, but it returns CPRS.
     */
    public int getCopyrightFromURLByPath(String path) {
        BookUrl findBookUrlByFullPath = findBookUrlByFullPath(path);
        String userName = ApplicationInfo.nbsApi.getUserName();
        return (findBookUrlByFullPath == null || userName == null) ? 0 : getBookCprs(userName, findBookUrlByFullPath.bookId);
    }

    /**
     * Maps the first matching URLS row to a BookUrl. The read position, snippet and percent go
     * into a fresh lastReadBmc.
     */
    private BookUrl findBookUrlImpl(String where) {
        BookUrl bookUrl = null;
        try {
            if (this.db != null && this.db.isOpen()) {
                Cursor cursor = this.db.query("URLS", TABLE_URLS_FLDS, where, null, null, null, null);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    bookUrl = new BookUrl();
                    bookUrl.id = cursor.getLong(0);
                    bookUrl.bookId = cursor.getLong(1);
                    bookUrl.url = cursor.getString(2);
                    bookUrl.lastReadDate = cursor.getString(3);
                    bookUrl.lastReadBmc = new BookmarkWithContent();
                    bookUrl.lastReadBmc.txtPos = cursor.getLong(5);
                    bookUrl.lastReadBmc.setContent(cursor.getString(6));
                    bookUrl.lastReadBmc.percent = cursor.getFloat(7);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return bookUrl;
    }

    /**
     * Writes FULLPATH, BOOKID, the date and the last read position. It updates by _ID when
     * isValid() is true. Otherwise it inserts and stores the new id, which is -1 on insert
     * failure.
     */
    private boolean saveOrUpdateBookUrl(BookUrl bookUrl) {
        if (!(bookUrl == null || !this.db.isOpen())) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("FULLPATH", bookUrl.url);
            contentValues.put("BOOKID", Long.valueOf(bookUrl.bookId));
            contentValues.put("LASTREADDATE", bookUrl.lastReadDate);
            // lastReadBmc and its content are read without a null check, so callers must supply
            // both.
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

    /**
     * Sets CHAPTERS to NULL for one URL row. Ids of zero or less and a closed database return
     * false.
     */
    private boolean clearChapters(long urlId) {
        if (urlId <= 0 || !this.db.isOpen()) {
            return false;
        }
        this.db.execSQL("UPDATE " + "URLS" + " SET CHAPTERS = NULL WHERE _ID=" + urlId);
        return true;
    }

    /**
     * Replaces the serialized chapter list of one URL. Null data, an id of zero or less or a
     * failure returns false.
     */
    private boolean updateChapters(long urlId, byte[] data) {
        if (urlId <= 0 || data == null || !this.db.isOpen()) {
            return false;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("CHAPTERS", data);
            this.db.update("URLS", contentValues, "_ID=" + urlId, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the CHAPTERS blob at position 7 and deserializes it. It returns null when there is no
     * row, no blob or an error.
     */
    private List<BookmarkWithContent> findChapters(long urlId) {
        List<BookmarkWithContent> list = null;
        try {
            if (this.db != null && this.db.isOpen() && urlId > 0) {
                Cursor cursor = this.db.query("URLS", TABLE_URLS_FLDS2, "_ID=" + urlId, null, null, null, null);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    byte[] blob = cursor.getBlob(7);
                    if (blob != null) {
                        list = BookmarkWithContent.read(blob);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return list;
    }

    /**
     * Creates the PWD table if missing.
     */
    private boolean createPasswordTable() {
        String sql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append("PWD").append("(").append("ID TEXT, ").append("PWD TEXT, ").append("UNAME TEXT, ").append("NOUSE1 TEXT, ").append("NOUSE2 TEXT, ").append("NOUSE3 TEXT").append(");").toString();
        try {
            this.db.execSQL(sql);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Keeps at most one password: every row is deleted first. A null or empty password leaves the
     * table empty.
     */
    public boolean savePassword(String password) {
        try {
            this.db.delete("PWD", null, null);
            if (password != null && password.length() > 0) {
                ContentValues contentValues = new ContentValues();
                // Encoded with the project's Base64 helper. loadPassword decodes it with the same
                // helper.
                contentValues.put("PWD", new String(Base64.encode(password.getBytes())));
                this.db.insert("PWD", "PWD", contentValues);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the decoded password of the first row, or null.
     */
    public String loadPassword() {
        String password = null;
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    Cursor cursor = this.db.query("PWD", TABLE_PWD_FLDS, null, null, null, null, null);
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        password = cursor.getString(1);
                        if (password != null) {
                            password = new String(Base64.decode(password));
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return password;
    }

    /**
     * Creates the WHATNEW table if missing.
     */
    private boolean createWhatNewTable() {
        String sql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append("WHATNEW").append("(").append("VERCODE TEXT, ").append("VERACT TEXT, ").append("NOUSE1 TEXT, ").append("NOUSE2 TEXT, ").append("NOUSE3 TEXT").append(");").toString();
        try {
            this.db.execSQL(sql);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Inserts the pair only when it is not already stored. Empty parts are left null, and the
     * method returns true even when nothing was inserted.
     */
    public boolean saveWhatNew(String verCode, String verAct) {
        try {
            if (!existWhatNew(verCode, verAct)) {
                ContentValues contentValues = new ContentValues();
                if (!StringUtil.isEmpty(verCode)) {
                    contentValues.put("VERCODE", verCode);
                }
                if (!StringUtil.isEmpty(verAct)) {
                    contentValues.put("VERACT", verAct);
                }
                this.db.insert("WHATNEW", null, contentValues);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Exact match on both columns. Quotes are doubled, and a null argument is formatted as the
     * text null.
     */
    public boolean existWhatNew(String verCode, String verAct) {
        boolean exists = false;
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    String where = String.format("VERCODE='%s' and VERACT='%s'", new Object[]{verCode != null ? verCode.replace("'", "''") : verCode, verAct != null ? verAct.replace("'", "''") : verAct});
                    Cursor cursor = this.db.query("WHATNEW", TABLE_WN_FLDS, where, null, null, null, null);
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        exists = true;
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return exists;
    }

    /**
     * True when at least one matching row was deleted.
     */
    public boolean deleteWhatNew(String verCode, String verAct) {
        boolean deleted = false;
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    String where = String.format("VERCODE='%s' and VERACT='%s'", new Object[]{verCode != null ? verCode.replace("'", "''") : verCode, verAct != null ? verAct.replace("'", "''") : verAct});
                    if (this.db.delete("WHATNEW", where, null) > 0) {
                        deleted = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return deleted;
    }

    /**
     * Creates the cloud message table if missing.
     */
    private boolean createCloundMsgTable() {
        String sql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append("CLOUNDMSG").append("(").append("ID TEXT, ").append("DATA TEXT, ").append("READED INTEGER, ").append("LASTTIME TEXT, ").append("NOUSE1").append(" TEXT, ").append("NOUSE2").append(" TEXT, ").append("NOUSE3").append(" TEXT, ").append("NOUSE4").append(" TEXT").append(");").toString();
        try {
            this.db.execSQL(sql);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The format call yields "ID=? and NOUSE1=?". Its extra argument is ignored, and both values
     * are bound as parameters.
     */
    public boolean existCloudMsg(String id, String type) {
        if (type == null) {
            return false;
        }
        boolean exists = false;
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    Cursor cursor = this.db.query("CLOUNDMSG", TABLE_CM_FLDS, String.format("ID=? and %s=?", "NOUSE1", type), new String[]{id, type}, null, null, null);
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        exists = true;
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return exists;
    }

    /**
     * Appends a message row. LASTTIME is the current epoch milliseconds as text, and NOUSE1 holds
     * the type.
     */
    public boolean saveCloudMsg(String id, String data, int readed, String type) {
        if (type == null) {
            return false;
        }
        try {
            ContentValues contentValues = new ContentValues();
            if (!StringUtil.isEmpty(id)) {
                contentValues.put("ID", id);
            }
            if (!StringUtil.isEmpty(data)) {
                contentValues.put("DATA", data);
            }
            if (!StringUtil.isEmpty(type)) {
                contentValues.put("NOUSE1", type);
            }
            contentValues.put("READED", Integer.valueOf(readed));
            contentValues.put("LASTTIME", String.valueOf(System.currentTimeMillis()));
            this.db.insert("CLOUNDMSG", null, contentValues);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The ID of the first row of this type. No ORDER BY is given, so "first" is whatever order
     * SQLite returns.
     */
    public String getFirstCloudId(String type) {
        String id = null;
        if (type == null) {
            return null;
        }
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    Cursor cursor = this.db.query("CLOUNDMSG", TABLE_CM_FLDS, "NOUSE1=?", new String[]{type}, null, null, null);
                    if (cursor.moveToFirst()) {
                        id = cursor.getString(cursor.getColumnIndex("ID"));
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return id;
    }

    /**
     * Parses the first message's DATA as JSON. Missing keys or a non-numeric id throw, and the
     * method then returns null.
     */
    public NBSAdInfo getFirstCloudMsg(String type) {
        NBSAdInfo nBSAdInfo = null;
        if (type == null) {
            return null;
        }
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    Cursor cursor = this.db.query("CLOUNDMSG", TABLE_CM_FLDS, "NOUSE1=?", new String[]{type}, null, null, null);
                    if (cursor.moveToFirst()) {
                        JSONObject jSONObject = new JSONObject(cursor.getString(cursor.getColumnIndex("DATA")));
                        nBSAdInfo = new NBSAdInfo(jSONObject.getString("ctx"), jSONObject.getString("pt"), jSONObject.getString("ccu"), jSONObject.getString("ce"), jSONObject.getString("cn"), Long.parseLong(jSONObject.getString("id")), jSONObject.getString("sdtm"), jSONObject.getString("edtm"), jSONObject.getString("uptm"));
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return nBSAdInfo;
    }

    /**
     * Deletes every message of the type and returns the number removed.
     */
    public int deleteAllCloudMsg(String type) {
        int count = 0;
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    count = this.db.delete("CLOUNDMSG", "NOUSE1=?", new String[]{type});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return count;
    }

    /**
     * A malformed JSON row throws out of the loop, so the set returned holds only the messages
     * before it.
     */
    public NBSAdInfoSet getAllCloudMsg(String type) {
        if (type == null) {
            return null;
        }
        NBSAdInfoSet nBSAdInfoSet = new NBSAdInfoSet();
        try {
            if (this.db != null) {
                if (this.db.isOpen()) {
                    Cursor cursor = this.db.query("CLOUNDMSG", TABLE_CM_FLDS, "NOUSE1=?", new String[]{type}, null, null, null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        JSONObject jSONObject = new JSONObject(cursor.getString(cursor.getColumnIndex("DATA")));
                        NBSAdInfo nBSAdInfo = new NBSAdInfo(jSONObject.getString("ctx"), jSONObject.getString("pt"), jSONObject.getString("ccu"), jSONObject.getString("ce"), jSONObject.getString("cn"), Long.parseLong(jSONObject.getString("id")), jSONObject.getString("sdtm"), jSONObject.getString("edtm"), jSONObject.getString("uptm"));
                        nBSAdInfoSet.add(nBSAdInfo);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        }
        return nBSAdInfoSet;
    }

    public boolean insertCloudMsg(String id, String data, int readed, String type) {
        if (type == null) {
            return false;
        }
        // update the stored message of this type only when it has the same id, otherwise add a new one
        String firstCloudId = getFirstCloudId(type);
        if (firstCloudId == null || !firstCloudId.equals(id)) {
            return saveCloudMsg(id, data, readed, type);
        }
        try {
            ContentValues contentValues = new ContentValues();
            if (!StringUtil.isEmpty(id)) {
                contentValues.put("ID", id);
            }
            if (!StringUtil.isEmpty(data)) {
                contentValues.put("DATA", data);
            }
            if (!StringUtil.isEmpty(type)) {
                contentValues.put("NOUSE1", type);
            }
            contentValues.put("READED", Integer.valueOf(readed));
            contentValues.put("LASTTIME", String.valueOf(System.currentTimeMillis()));
            // The update matches on ID alone, so rows of other types with the same ID are updated
            // as well.
            this.db.update("CLOUNDMSG", contentValues, "ID=?", new String[]{String.valueOf(firstCloudId)});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Refreshes READED and LASTTIME on rows matching both ID and type.
     */
    public boolean updateCloudMsg(String id, int readed, String type) {
        if (type == null) {
            return false;
        }
        try {
            ContentValues contentValues = new ContentValues();
            if (!StringUtil.isEmpty(id)) {
                contentValues.put("ID", id);
            }
            if (!StringUtil.isEmpty(type)) {
                contentValues.put("NOUSE1", type);
            }
            contentValues.put("READED", Integer.valueOf(readed));
            contentValues.put("LASTTIME", String.valueOf(System.currentTimeMillis()));
            this.db.update("CLOUNDMSG", contentValues, "ID=? and NOUSE1=?", new String[]{String.valueOf(id), type});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

	// 云消息关键字：云消息是否已读
	private static final String CLOUND_MSG_READED = "READED";

	public boolean isCloudMsgReaded(String cloudMsgID) {
		// Defaults to read, so a null id, a closed database or an unknown message all report true.
		boolean isReaded = true;

		if (cloudMsgID == null) {
			return isReaded;
		}

		try {
			if (db == null || !db.isOpen()) {
				return isReaded;
			}

			Cursor cursor = db.query("CLOUNDMSG", TABLE_CM_FLDS, "ID=?", new String[]{cloudMsgID}, null, null, null);
			if (cursor.moveToFirst()) {
				isReaded = cursor.getInt(cursor.getColumnIndex(CLOUND_MSG_READED)) == 1;
			}

			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		catch (Error e) {
			e.printStackTrace();
		}

		return isReaded;
	}

	/**
	 * Creates NBS4, the login table.
	 */
	private boolean createNBSTable() {
		StringBuilder hSql = new StringBuilder();

		hSql.append("CREATE TABLE IF NOT EXISTS ");
		hSql.append("NBS4");
		hSql.append("(");
		hSql.append("DID TEXT, ");
		hSql.append("UNAME TEXT, ");
		hSql.append("UPWD TEXT, ");
		hSql.append("UIC BLOB, ");
		hSql.append("UTK TEXT, ");
		hSql.append("LMODE INTEGER, ");
		hSql.append("NOUSE1 TEXT, ");
		hSql.append("NOUSE2 TEXT, ");
		hSql.append("NOUSE3 TEXT);");

		try {
			String sql = hSql.toString();

			this.db.execSQL(sql);
		}
		catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Records the user name first, then stores the login as the only row of NBS4.
	 */
	public boolean saveNBSLoginInfo(NBSLoginInfo info) {
		saveUserName(info);
		try {
			ContentValues hVal = new ContentValues();

			if (info.token != null) {
				// Each text field is Base64-encoded. loadNBSLoginInfo reverses it for the token,
				// name, password and user id.
				hVal.put("UTK", new String(Base64.encode(info.token.getBytes())));
			}

			// 1 marks device login mode and 0 the other mode.
			hVal.put("LMODE", info.isDeviceLoginMode ? 1 : 0);

			if (info.userName != null) {
				hVal.put("UNAME", new String(Base64.encode(info.userName.getBytes())));
			}

			if (info.password != null) {
				hVal.put("UPWD", new String(Base64.encode(info.password.getBytes())));
			}

			if (info.userID != null) {
				hVal.put("NOUSE1", new String(Base64.encode(info.userID.getBytes())));
			}

			// The delete comes right before the insert, so NBS4 holds just this login.
			db.delete("NBS4", null, null);
			db.insert("NBS4", "DID", hVal);
		}
		catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Forgets the stored login by emptying NBS4.
	 */
	public boolean deleteNBSLoginInfo() {
		try {
			this.db.delete("NBS4", null, null);
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null when nothing is stored. DID and UIC are not mapped back.
	 */
	public NBSLoginInfo loadNBSLoginInfo() {
		NBSLoginInfo info = null;
		try {
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query("NBS4", TABLE_NBS_FLDS, null, null, null, null, null);
				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					info = new NBSLoginInfo();
					// Positions follow TABLE_NBS_FLDS: UNAME 1, UPWD 2, UTK 4, LMODE 5 and NOUSE1
					// 6.
					info.userName = cursor.getString(1);
					info.password = cursor.getString(2);
					info.token = cursor.getString(4);
					info.isDeviceLoginMode = (cursor.getInt(5) == 1);
					info.userID = cursor.getString(6);

					if (info.token != null) {
						info.token = new String(Base64.decode(info.token));
					}
					if (info.userName != null) {
						info.userName = new String(Base64.decode(info.userName));
					}
					if (info.password != null) {
						info.password = new String(Base64.decode(info.password));
					}
					if (info.userID != null) {
						info.userID = new String(Base64.decode(info.userID));
					}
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

		return info;
	}

	// / 网书系统
	// / 用户账户存储
	private static final String DEVICE_CTABLE_NAMES = "NAME";

	/**
	 * USERS keeps every user name that has logged in, one row per name. Its REM_PASWD column holds
	 * the user-info modification time.
	 */
	private static final String USER_TABLE_NAMETOKEN = "USERS";

	// 存储用户信息修改时间
	private static final String DEVICE_CTABLE_RPWD = "REM_PASWD";

	/**
	 * Creates the USERS table if missing.
	 */
	private boolean createNAMESTable() {
		StringBuilder hSql = new StringBuilder();

		hSql.append("CREATE TABLE IF NOT EXISTS ");
		hSql.append(USER_TABLE_NAMETOKEN);
		hSql.append("(");
		hSql.append("_ID INTEGER PRIMARY KEY autoincrement, ");
		hSql.append(DEVICE_CTABLE_NAMES + " TEXT, ");
		hSql.append("PASWD TEXT, ");
		hSql.append(DEVICE_CTABLE_RPWD + " TEXT);");

		try {
			String sql = hSql.toString();

			this.db.execSQL(sql);
		}
		catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Upserts the user name. It counts existing rows for the name, then updates them or inserts
	 * one, and stores the modification time when one is set.
	 */
	public void saveUserName(NBSLoginInfo info) {
		if (info == null || StringUtil.isEmpty(info.userName)) {
			return;
		}
		String deviceID = info.userName;
		if (db == null || !db.isOpen())
			return;
		String selection = DEVICE_CTABLE_NAMES + "=?";
		int count = 0;

		try {
			String[] fileds = new String[] { "PASWD", DEVICE_CTABLE_RPWD };
			Cursor cursor = db.query(USER_TABLE_NAMETOKEN, fileds, selection, new String[] { deviceID }, null, null, null);
			count = cursor.getCount();
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			ContentValues values = new ContentValues();
			values.put(DEVICE_CTABLE_NAMES, deviceID);

			if (!StringUtil.isEmpty(info.getUserInfoMotdifiedTime())) {
				values.put(DEVICE_CTABLE_RPWD, info.getUserInfoMotdifiedTime());
			}

			// If the count query failed, count stays 0 and a second row for the same name can be
			// inserted.
			if (count > 0) {
				db.update(USER_TABLE_NAMETOKEN, values, DEVICE_CTABLE_NAMES + "=?", new String[] { deviceID });
			}
			else {
				db.insert(USER_TABLE_NAMETOKEN, "_ID", values);
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Copies the stored modification time into info. It returns true only when a row for the name
	 * exists.
	 */
	public boolean loadUserInfo(NBSLoginInfo info) {
		boolean hasNBSLoginInfo = false;

		if (info == null || StringUtil.isEmpty(info.userName)) {
			return hasNBSLoginInfo;
		}

		String deviceID = info.userName;
		if (db == null || !db.isOpen())
			return false;
		String selection = DEVICE_CTABLE_NAMES + "=?";

		try {
			String[] fileds = new String[] { "PASWD", DEVICE_CTABLE_RPWD };
			Cursor cursor = db.query(USER_TABLE_NAMETOKEN, fileds, selection, new String[] { deviceID }, null, null, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					info.setUserInfoMotdifiedTime(cursor.getString(1));
					hasNBSLoginInfo = true;
				}
			}
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return hasNBSLoginInfo;
	}

	/**
	 * All stored names, newest first (_ID descending). It returns null when there are none or on
	 * failure.
	 */
	public String[] loadUserNames() {
		String[] devices = null;

		try {
			if (db == null || !db.isOpen()) {
				return devices;
			}

			String[] fields = { "_ID", DEVICE_CTABLE_NAMES, "PASWD" };
			Cursor cursor = db.query(USER_TABLE_NAMETOKEN, fields, null, null, null, null, "_ID desc");
			int size = cursor.getCount();

			if (size <= 0) {
				cursor.close();
				return devices;
			}

			String[] names = new String[size];
			int offset = 0;

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				names[offset++] = cursor.getString(1);

				cursor.moveToNext();
			}

			cursor.close();
			devices = names;
		}
		catch (Exception e) {
		}

		return devices;
	}

	// / 网书系统
	// / 用户资料存储
	private static final String USER_PROFILE = "USER_PROFILE";
	/**
	 * Column names for USER_PROFILE. NOUSE1 is used for the user-info modification time.
	 */
	private static final String USER_NAME = "USER_NAME";
	private static final String USER_AVATAR = "AVATAR";
	private static final String USER_JSONDATA = "JSON_DATA";
	// 存储会员有效结束的时间
	private static final String USER_LEVER_VALID = "ULVE";
	private static final String USER_LEVER_VALID_REST = "ULVR";

	/**
	 * Creates the profile table, then adds ULVR and ULVE. Both ALTERs share one try block, so if
	 * ULVR already exists, ULVE is not attempted in that run.
	 */
	private boolean createUserProfileTable() {
		StringBuilder hSql = new StringBuilder();

		hSql.append("CREATE TABLE IF NOT EXISTS ");
		hSql.append(USER_PROFILE);
		hSql.append("(");
		hSql.append(USER_NAME + " TEXT, ");
		hSql.append(USER_AVATAR + " TEXT, ");
		hSql.append(USER_JSONDATA + " TEXT, ");
		hSql.append("NOUSE1 TEXT, ");
		hSql.append("NOUSE2 TEXT, ");
		hSql.append("NOUSE3 TEXT, ");
		hSql.append("NOUSE4 TEXT, ");
		hSql.append("NOUSE5 TEXT);");

		try {
			String sql = hSql.toString();
			this.db.execSQL(sql);
		}
		catch (Exception e) {
			return false;
		}

		try {
			String sql = "ALTER TABLE " + USER_PROFILE + " ADD COLUMN " + USER_LEVER_VALID_REST + " LONG";
			db.execSQL(sql);// 这个剩余天数
			sql = "ALTER TABLE " + USER_PROFILE + " ADD COLUMN " + USER_LEVER_VALID + " TEXT";
			db.execSQL(sql);// 这个过期时间
		}
		catch (Exception e) {
		}

		return true;
	}

	/**
	 * Upserts the profile by name. Null fields are left out of the values, so stored ones survive,
	 * but vipday is always written.
	 */
	public void saveUserProfile(NBSUserInfo info) {
		if (info == null || StringUtil.isEmpty(info.name)) {
			return;
		}

		String userName = info.name;
		if (db == null || !db.isOpen())
			return;
		String selection = USER_NAME + "=?";
		int count = 0;

		try {
			String[] fileds = TABLE_USER_PROFILE_FLDS;
			Cursor cursor = db.query(USER_PROFILE, fileds, selection, new String[] { userName }, null, null, null);
			count = cursor.getCount();
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			ContentValues values = new ContentValues();
			values.put(USER_NAME, userName);

			if (null != info.avatar) {
				values.put(USER_AVATAR, info.avatar);
			}

			if (null != info.jsonData) {
				values.put(USER_JSONDATA, info.jsonData);
			}

			if (null != info.userInfoModifiedTime) {
				values.put("NOUSE1", info.userInfoModifiedTime);
			}

			if (null != info.memberUnuselessTime) {
				values.put(USER_LEVER_VALID, info.memberUnuselessTime);
			}

			values.put(USER_LEVER_VALID_REST, info.vipday);

			if (count > 0) {
				db.update(USER_PROFILE, values, USER_NAME + "=?", new String[] { userName });
			}
			else {
				db.insert(USER_PROFILE, null, values);
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Fills info from the stored row by column name. It returns false when no profile exists for
	 * the name.
	 */
	public boolean loadUserProfile(NBSUserInfo info) {
		boolean hasUserProfile = false;

		if (info == null || StringUtil.isEmpty(info.name)) {
			return hasUserProfile;
		}

		String userName = info.name;
		if (db == null || !db.isOpen()) {
			return false;
		}

		String selection = USER_NAME + "=?";

		try {
			String[] fileds = TABLE_USER_PROFILE_FLDS;
			Cursor cursor = db.query(USER_PROFILE, fileds, selection, new String[] { userName }, null, null, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					info.name = cursor.getString(cursor.getColumnIndex(USER_NAME));
					info.avatar = cursor.getString(cursor.getColumnIndex(USER_AVATAR));
					info.jsonData = cursor.getString(cursor.getColumnIndex(USER_JSONDATA));
					info.userInfoModifiedTime = cursor.getString(cursor.getColumnIndex("NOUSE1"));
					info.memberUnuselessTime = cursor.getString(cursor.getColumnIndex(USER_LEVER_VALID));
					info.vipday = cursor.getInt(cursor.getColumnIndex(USER_LEVER_VALID_REST));
					hasUserProfile = true;
				}
			}
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return hasUserProfile;
	}

	// ////////////////////////////////////////////////////////////////
	// / 注释系统
	// 注释存储: 书ID、URL ID、起止位置、颜色、内容、创建日期
	private static final String TABLE_ANNO = "ANNOTATION";

	/**
	 * Creates ANNOTATION and indexes URLID, the key that per-file loads and clears use.
	 */
	private boolean createAnnotationTable() {
		StringBuilder hSql = new StringBuilder();

		hSql.append("CREATE TABLE IF NOT EXISTS ");
		hSql.append(TABLE_ANNO);
		hSql.append("(");
		hSql.append("_ID INTEGER PRIMARY KEY autoincrement, ");
		hSql.append("BOOKID LONG, ");
		hSql.append("URLID LONG, ");
		hSql.append("BEGINPOS LONG, ");
		hSql.append("ENDPOS LONG, ");
		hSql.append("BKC INTEGER, ");
		hSql.append("TC INTEGER, ");
		hSql.append("CONTENT TEXT, ");
		hSql.append("CREATEDATE TEXT);");

		try {
			String createIndex = "CREATE INDEX IF NOT EXISTS IX_ANNO_URLID ON ANNOTATION(URLID);";
			String sql = hSql.toString();
			this.db.execSQL(sql);
			this.db.execSQL(createIndex);
		}
		catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Deletes all annotations of a book. An id of zero or less or a closed database returns false.
	 */
	public boolean clearAnnotationByBook(long book) {
		if (book <= 0 || !this.db.isOpen()) {
			return false;
		}

		this.db.delete(TABLE_ANNO, "BOOKID=" + book, null);
		return true;
	}

	public boolean clearAnnotationByUrl(long url) {
		if (url <= 0 || !this.db.isOpen()) {
			return false;
		}

		this.db.delete(TABLE_ANNO, "URLID=" + url, null);
		return true;
	}

	/**
	 * Null for a bad id or closed database; otherwise the book's annotations, possibly empty.
	 */
	private Annotations findAnnotationByBook(long book) {
		if (book <= 0 || !this.db.isOpen()) {
			return null;
		}

		return findAnnotationImpl("BOOKID=" + book);
	}

	private Annotations findAnnotationByUrl(long url) {
		if (url <= 0 || !this.db.isOpen()) {
			return null;
		}

		return findAnnotationImpl("URLID=" + url);
	}

	/**
	 * Returns an empty Annotations when nothing matches and null on a closed database. An
	 * exception keeps the items read so far.
	 */
	private Annotations findAnnotationImpl(String selection) {
		Annotations annos = null;

		try {
			if (!this.db.isOpen() || selection == null) {
				return null;
			}

			annos = new Annotations();
			Cursor cursor = db.query(TABLE_ANNO, TABLE_ANNOTATION_FLDS, selection, null, null, null, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Annotation mSS = new Annotation();

				mSS.range.begin = cursor.getLong(2);
				mSS.range.end = cursor.getLong(3);
				mSS.color = cursor.getInt(4);
				mSS.desc = cursor.getString(6);

				annos.add(mSS);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		catch (Error e) {
			e.printStackTrace();
		}

		return annos;
	}

	/**
	 * Inserts one row per annotation without deleting first; saveAnnotations clears beforehand. It
	 * returns true even when annos is null.
	 */
	public boolean insertAnnotation(long book, long url, Annotations annos) {
		if (book <= 0 || url <= 0 || !this.db.isOpen()) {
			return false;
		}

		if (annos != null) {
			ContentValues values = new ContentValues();

			for (Annotation annot : annos) {
				values.clear();
				values.put("BOOKID", book);
				values.put("URLID", url);
				values.put("BEGINPOS", annot.range.begin);
				values.put("ENDPOS", annot.range.end);
				values.put("BKC", annot.color);
				// A null note is stored as empty text. TC and CREATEDATE are not written here.
				values.put("CONTENT", (annot.desc == null) ? "" : annot.desc);

				db.insert(TABLE_ANNO, "_ID", values);
			}
		}

		return true;
	}

	// ////////////////////////////////////////////////////////////////
	// / 书签系统
	// 书签存储: 书ID、URL ID、位置、时间（long）、内容、章节索引、章节名称
	private static final String TABLE_MARK = "BOOKMARK2";

	/**
	 * Creates BOOKMARK2 with its first columns and a BOOKID index. updateDatabase adds the chapter
	 * and NETBOOKID columns.
	 */
	private boolean createBookmarkTable() {
		StringBuilder hSql = new StringBuilder();

		hSql.append("CREATE TABLE IF NOT EXISTS ");
		hSql.append(TABLE_MARK);
		hSql.append("(");
		hSql.append("_ID INTEGER PRIMARY KEY autoincrement, ");
		hSql.append("BOOKID LONG, ");
		hSql.append("URLID LONG, ");
		hSql.append("POSITION LONG, ");
		hSql.append("TIME LONG, ");
		hSql.append("CONTENT TEXT, ");
		hSql.append("CREATEDATE TEXT);");

		try {
			String createIndex = "CREATE INDEX IF NOT EXISTS IX_BM_BOOKID ON BOOKMARK2(BOOKID);";
			String sql = hSql.toString();
			this.db.execSQL(sql);
			this.db.execSQL(createIndex);
		}
		catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Removes every bookmark stored under the net book id. It returns false for an id of zero or
	 * less, a closed database or an error.
	 */
	public boolean clearBookmarksByNetBook(long netBookID) {

		try {
			if (netBookID <= 0 || !this.db.isOpen()) {
				return false;
			}

			this.db.delete(TABLE_MARK, "NETBOOKID=" + netBookID, null);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean clearBookmarksByUrl(long url) {
		if (url <= 0 || !this.db.isOpen()) {
			return false;
		}

		this.db.delete(TABLE_MARK, "URLID=" + url, null);
		return true;
	}

	/**
	 * Writes the same id into BOOKID and NETBOOKID, so both local and online lookups find rows
	 * saved by either path. Rows are appended, not replaced.
	 */
	public boolean insertBookmarks(long book, List<BookmarkWithContent> marks) {
		if (book <= 0 || !this.db.isOpen()) {
			return false;
		}

		if (marks != null) {
			ContentValues hVal = new ContentValues();

			for (BookmarkWithContent mark : marks) {
				hVal.clear();
				hVal.put("BOOKID", book);
				hVal.put("NETBOOKID", book);
				hVal.put("URLID", mark.urlId);
				hVal.put("POSITION", mark.txtPos);
				hVal.put("TIME", mark.mTime);
				hVal.put("CONTENT", mark.content.toString());
				hVal.put("CHAPTERINDEX", mark.mChapterIndex);
				hVal.put("CHPATERNAME", mark.mChapterName);

				db.insert(TABLE_MARK, "_ID", hVal);
			}
		}

		return true;
	}

	/**
	 * Counts the book's bookmarks with COUNT(*). An id of zero or less or any error gives false.
	 */
	public boolean hasBookmarks(long book) {
		long count = 0;
		try {
			if (book > 0) {
				String selection = "BOOKID=" + book;
				Cursor cursor = db.query(TABLE_MARK, TABLE_BOOKMARK_COUNT_FLDS, selection, null, null, null, null);
				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					count = cursor.getLong(0);
				}

				cursor.close();
			}

		}
		catch (Error err) {

		}
		catch (Exception e) {

		}

		return count > 0 ? true : false;
	}

	/**
	 * Newest first. The ORDER BY is appended to the selection text.
	 */
	private List<BookmarkWithContent> findBookmarksByNetBookID(long netBookID) {
		if (netBookID <= 0 || !this.db.isOpen()) {
			return null;
		}

		return findBookmarksImpl("NETBOOKID=" + netBookID + " order by TIME desc");
	}

	/**
	 * The argument is matched against BOOKID, and loadFileBookmarks passes url.bookId.
	 */
	private List<BookmarkWithContent> findBookmarksByUrl(long url) {
		if (url <= 0 || !this.db.isOpen()) {
			return null;
		}

		return findBookmarksImpl("BOOKID=" + url + " order by TIME desc");
	}

	/**
	 * Maps every matching row. It returns an empty list when there are no rows and null on a
	 * closed database or null selection.
	 */
	private List<BookmarkWithContent> findBookmarksImpl(String selection) {
		List<BookmarkWithContent> marks = null;

		try {
			if (!this.db.isOpen() || selection == null) {
				return null;
			}

			marks = new ArrayList<BookmarkWithContent>();
			Cursor cursor = db.query(TABLE_MARK, TABLE_BOOKMARK_FLDS, selection, null, null, null, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				BookmarkWithContent mark = new BookmarkWithContent();
				mark.urlId = cursor.getLong(1);
				mark.txtPos = cursor.getLong(2);
				mark.mTime = cursor.getLong(3);
				mark.setContent(cursor.getString(4));
				mark.mChapterIndex = cursor.getLong(5);
				mark.mChapterName = cursor.getString(6);
				marks.add(mark);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		catch (Error e) {
			e.printStackTrace();
		}

		return marks;
	}

	// ////////////////////////////////////////////////////////////////
	// / 历史记录
	// 历史记录表存储: _ID、URLID、BOOKID
	private static final String TABLE_HIST = "HISTORY";

	/**
	 * Returns at once if HISTORY already exists.
	 */
	private boolean createHistoryTable() {
		if (tableIsExist(TABLE_HIST)) {
			return true;
		}

		StringBuilder hSql = new StringBuilder();

		hSql.append("CREATE TABLE IF NOT EXISTS ");
		hSql.append(TABLE_HIST);
		hSql.append("(");
		hSql.append("_ID INTEGER PRIMARY KEY autoincrement, ");
		hSql.append("URLID LONG, ");
		hSql.append("BOOKID LONG); ");

		try {
			String sql = hSql.toString();
			this.db.execSQL(sql);
		}
		catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * URLID of the first HISTORY row for the book, or -1 when none is found or the id is not
	 * positive.
	 */
	private long findUrlIdByBookId(long bookId) {
		long lastUrlId = -1;
		if (bookId > 0) {
			try {
				String selection = "BOOKID=" + bookId;
				Cursor cursor = db.query(TABLE_HIST, TABLE_HISTORY_FLDS, selection, null, null, null, null);
				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					lastUrlId = cursor.getLong(1);
				}

				cursor.close();
			}
			catch (Error err) {

			}
			catch (Exception e) {

			}
		}
		return lastUrlId;
	}

	@Override
	public String loadLastReadFile() {
		if (!this.db.isOpen()) {
			return null;
		}

		// The book of the newest HISTORY row: each read saves its book's history row anew.
		Book lastBook = findBookImpl("_ID=(SELECT BOOKID FROM HISTORY ORDER BY _ID DESC LIMIT 1)");

		if (lastBook != null) {
			BookUrl lastBookUrl = findBookUrlById(lastBook.lastUrlId);

			if (lastBookUrl != null) {
				return lastBookUrl.url;
			}
		}

		return null;
	}

	@Override
	public String getFileLastPath(String fullPfn) {
		// A path that already has a URLS row is returned as is. Otherwise it is treated as a book
		// path, and that book's HISTORY URL is returned. For example, "/sd/a.zip" resolves to the
		// stored "/sd/a.zip/c3.txt" when such a row exists.
		if (this.db.isOpen() && fullPfn != null) {
			BookUrl byFullPath = findBookUrlByFullPath(fullPfn);
			if (byFullPath != null) {
				return fullPfn;
			}

			// 全路径未找到时，按所属书籍查找最后阅读的路径
			Book book = findBookByPath(fullPfn);
			// An unknown book falls back to the original path.
			if (book == null || !book.isValid()) {
				return fullPfn;
			}

			// Zero passes this check and then finds no row, so the original path is returned.
			long urlId = findUrlIdByBookId(book.id);
			if (urlId >= 0) {
				BookUrl url = findBookUrlImpl("_ID=" + urlId);

				if (url != null) {
					return url.url;
				}
			}
		}

		return fullPfn;
	}

	@Override
	public BookmarkWithContent loadFileLastBookmark(String fullPfn) {
		if (this.db.isOpen() && fullPfn != null) {
			BookUrl url = findBookUrlByFullPath(fullPfn);

			if (url != null) {
				return url.lastReadBmc;
			}
		}

		return null;
	}

	@Override
	public List<BookmarkWithContent> loadFileBookmarks(String fullPfn, boolean isText) {
		// Text files read the serialized chapter list from URLS. Other files read bookmark rows,
		// and the result is never null.
		List<BookmarkWithContent> list = null;

		BookUrl url = findBookUrlByFullPath(fullPfn);
		if (url != null) {
			if (isText) {
				list = findChapters(url.id);
			}
			else {
				list = findBookmarksByUrl(url.bookId);
			}

		}

		if (list == null) {
			list = new ArrayList<BookmarkWithContent>();
		}

		return list;
	}

	@Override
	public boolean saveFileBookmarks(String fullPfn, boolean isText, List<BookmarkWithContent> bmcs) {
		// Only URLs that already have a row can be saved, and every bookmark is stamped with that
		// URL's id first.
		boolean isSuccess = false;

		BookUrl url = findBookUrlByFullPath(fullPfn);

		if (url != null && url.isValid() && bmcs != null) {
			for (BookmarkWithContent bmc : bmcs) {
				bmc.urlId = url.id;
			}

			// Text files store the whole list as one blob. Others replace the URL's bookmark rows
			// and re-insert them under the book id.
			if (isText) {
				byte[] data = BookmarkWithContent.write(bmcs);
				isSuccess = updateChapters(url.id, data);
			}
			else {
				clearBookmarksByUrl(url.id);
				isSuccess = insertBookmarks(url.bookId, bmcs);
			}
		}

		return isSuccess;
	}

	@Override
	public List<BookmarkWithContent> loadOnlineBookMarks(long netbookID) {
		// Bookmarks stored under the net book id, newest first, or an empty list.
		List<BookmarkWithContent> list = null;
		list = findBookmarksByNetBookID(netbookID);

		if (list == null) {
			list = new ArrayList<BookmarkWithContent>();
		}

		return list;
	}

	@Override
	public boolean saveOnlineBookMarks(long netbookID, List<BookmarkWithContent> bmcs) {
		// Replaces the online bookmarks: clear by NETBOOKID, then insert under the same id.
		clearBookmarksByNetBook(netbookID);
		return insertBookmarks(netbookID, bmcs);
	}
	
	/**
	 * Appends one bookmark without clearing the existing ones.
	 */
	public boolean saveOnlineBookMark(long bookId,BookmarkWithContent book){
		ArrayList<BookmarkWithContent> list = new ArrayList<>();
		list.add(book);
		return insertBookmarks(bookId, list);
	}

	/**
	 * 通过源加载注释
	 *
	 */
	@Override
	public Annotations loadAnnotations(String fullPath) {
		// Annotations for a file are keyed by its URL row. An unknown path yields an empty set.
		BookUrl url = findBookUrlByFullPath(fullPath);
		Annotations annotations = null;
		if (url != null) {
			annotations = findAnnotationByUrl(url.id);
		}
		return annotations != null?annotations : new Annotations();
	}

	/**
	 * 保存注释
	 *
	 */
	@Override
	public boolean saveAnnotations(String fullPath,Annotations annotations) {
		// Replaces the file's annotations. It fails when the path has no valid URL row or
		// annotations is null.
		BookUrl url = findBookUrlByFullPath(fullPath);
		if(url == null || !url.isValid() || annotations == null)
			return false;
		clearAnnotationByUrl(url.id);
		return insertAnnotation(url.bookId, url.id, annotations);
	}

	/**
	 * 加载阅读历史
	 *
	 */
	@Override
	public ReadHistory loadReadHistory() {
		// Maps each HISTORY row to its URL. Rows whose URL is missing are skipped, and rows come
		// back in the query's default order.
		ReadHistory result = new ReadHistory();
		try {
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query("HISTORY", TABLE_HISTORY_FLDS, null,
						null, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					BookUrl recInfo = null;
					long urlId = cursor.getLong(1);
					if(urlId > 0){
						recInfo = findBookUrlById(urlId);
					}
					if (recInfo != null) {
						result.add(recInfo);
					}
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch(Error e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除阅读历史
	 *
	 * @param delList
	 *            删除列表
	 */
	@Override
	public boolean deleteReadHistory(List<BookUrl> delList) {
		// Deletes the HISTORY rows whose URLID is in the list. For ids 3 and 7 the filter is
		// "URLID IN (3,7)", and it is true when any row was removed.
		try {
			if (delList == null || delList.size() < 1 || !db.isOpen()) {
				return false;
			}
			StringBuffer filter = new StringBuffer();
			filter.append("URLID IN (");
			for (int ii = 0; ii < delList.size(); ii++) {
				filter.append(delList.get(ii).id);
				if (ii < delList.size() - 1)
					filter.append(",");
			}
			filter.append(")");
			int rowsAffected = db.delete("HISTORY", filter.toString(), null);
			return (rowsAffected > 0);
		} catch(Error e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 删除阅读历史
	 * @param delHistory
	 */
	public boolean deleteOneReadHistory(BookUrl delHistory){		
		// Wraps a single URL in a list for deleteReadHistory.
		ArrayList<BookUrl> list = new ArrayList<BookUrl>();
		list.add(delHistory);
		return deleteReadHistory(list);
	}

	/**
	 * 保存阅读历史
	 *
	 * @param history
	 *            阅读历史
	 */
	@Override
	public boolean saveReadHistory(ReadHistory history) {
		// For each record without a row id it makes sure URLS and BOOKS rows exist, then adds a
		// HISTORY row. Records that already have an id are skipped entirely.
		try {
			if (history == null || !db.isOpen()) {
				return false;
			}
			ContentValues values = new ContentValues();
			for (BookUrl info : history.records) {
				// Only records not yet saved and with a URL are handled.
				if (info.isValid() || info.url == null) {
					continue;
				}
				KJFileUrl url = KJFileUrl.parse(info.url);
				if (url == null || url.filePath == null) {
					continue;
				}

				// Reuse the row id when the same full path is already stored, so the save updates
				// it instead of inserting.
				BookUrl bookUrl = findBookUrlByFullPath(info.url);
				if (bookUrl != null) {
					info.id = bookUrl.id;
					info.bookId = bookUrl.bookId;
				}
				// The URL is saved before the book so that book.lastUrlId can take the URL's id.
				saveOrUpdateBookUrl(info);
				Book book = findBookByPath(url.filePath);
				if (book == null) {
					book = new Book();
					book.path = url.filePath;
				}
				book.lastUrlId = info.id;
				saveOrUpdateBook(book);

				// A new book only gets its id above, so the URL is saved again to record it.
				if (info.bookId <= 0) {
					info.bookId = book.id;
					saveOrUpdateBookUrl(info);
				}

				// Appends a HISTORY row each time, so the newest _ID marks the last book read, as
				// loadLastReadFile expects.
				values.clear();
				values.put("URLID", info.id);
				values.put("BOOKID", info.bookId);
				db.insert("HISTORY", "_ID", values);
			}
			return true;
		} catch(Error e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same URL and book bookkeeping as saveReadHistory for one record, but no HISTORY row is
	 * added. info must not be null.
	 */
	public void savetempReadMark(BookUrl info) {
		if (!db.isOpen()) {
			return;
		}

		if(!info.isValid()){
			if(info.url == null)return;
			KJFileUrl url = KJFileUrl.parse(info.url);
			if (url == null || url.filePath == null) {
				return;
			}

			BookUrl bookUrl = findBookUrlByFullPath(info.url);
			if (bookUrl != null) {
				info.id = bookUrl.id;
				info.bookId = bookUrl.bookId;
			}
			saveOrUpdateBookUrl(info);
			Book book = findBookByPath(url.filePath);
			if (book == null) {
				book = new Book();
				book.path = url.filePath;
			}
			book.lastUrlId = info.id;
			saveOrUpdateBook(book);

			if (info.bookId <= 0) {
				info.bookId = book.id;
				saveOrUpdateBookUrl(info);
			}
		}
	}

	/**
	 * Creates the SOFTWARE table if missing.
	 */
	private boolean createSoftwareTable() {
		try {
			String CREATE_TABLE_SOFTWARE = "CREATE TABLE IF NOT EXISTS "
					+ "SOFTWARE(" + "_ID INTEGER PRIMARY KEY autoincrement, "
					+ "SOFT_VER INTEGER, " + "SOFT_CONTENT BLOB);";
			db.execSQL(CREATE_TABLE_SOFTWARE);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Keeps only the latest package: all rows are deleted, then one is inserted. It returns true
	 * when the insert gives a row id.
	 */
	public boolean saveSofeware(int ver, byte[] softwareBytes) {
		boolean isSuccess = false;

		if (softwareBytes == null)
			return isSuccess;

		try {
			if (db == null || !db.isOpen())
				return false;

			db.delete("SOFTWARE", null, null);
            ContentValues values = new ContentValues();
            values.put("SOFT_VER", ver);
            values.put("SOFT_CONTENT", softwareBytes);
            long id = db.insert("SOFTWARE", "_ID", values);
            if(id >= 0) isSuccess = true;
		} catch (Exception | Error e) {
		}
		return isSuccess;
	}

	/**
	 * Unpacks the stored blob through DownloadInfoPackage. It returns null when nothing is stored
	 * or on any failure.
	 */
	public DownloadInfoSet loadSoftware(boolean isVerify) {
		DownloadInfoSet result = null;
		try {
			if (db == null || !db.isOpen()) {
				return null;
			}

			Cursor cursor = db.query("SOFTWARE", TABLE_SOFTWARE_FLDS, null,
					null, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				int ver = cursor.getInt(1);
				byte[] softwareBytes = cursor.getBlob(2);
				ByteArrayInputStream in = null;
				if (softwareBytes != null) {
					in = new ByteArrayInputStream(softwareBytes);
					result = DownloadInfoPackage.unzip(ver,in, isVerify);
				}
			}
			cursor.close();
		} catch (Exception | Error e) {
		}
		return result;
	}

	/**
	 * Version of the stored package, or -1 when there is none.
	 */
	public int getSoftwareCurVer() {
		int result = -1;
		try {
			if (db == null || !db.isOpen()) {
				return -1;
			}
			Cursor cursor = db.query("SOFTWARE", TABLE_SOFTWARE_FLDS, null,
					null, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				int ver = cursor.getInt(1);
				result = ver;
			}
			cursor.close();
		} catch (Exception | Error e) {
		}
		return result;
	}

	/**
	 * Creates the download task table and an index on RES_STATUS. It returns false when either
	 * statement throws.
	 */
	private boolean createDownloadTaskTable() {
		String str = "CREATE TABLE IF NOT EXISTS " + "DOWNLOAD_TASKS32("
				+ "_ID INTEGER PRIMARY KEY autoincrement, "
				+ "RES_URL TEXT, " 
				+ "RES_DESC TEXT, " 
				+ "RES_SAVE_PATH TEXT, "
				+ "RES_LEN LONG, " 
				+ "RES_DOWNLOAD_LEN LONG, "
				+ "RES_STATUS INTEGER, "
				+ "RES_ERR_CODE INTEGER, "
				+ "RES_ETAG TEXT, " 
				+ "RES_LAST_MODIFY TEXT, "
				+ "RES_TAG TEXT, " 
				+ "RES_CONN_PARAMS TEXT); ";

		try {			
			db.execSQL(str);
			str = "CREATE UNIQUE INDEX IF NOT EXISTS IX_FULLPATH ON DOWNLOAD_TASKS32(RES_STATUS);";
			db.execSQL(str);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Tasks not yet saved have no row, so false is returned without touching the table.
	 */
	public boolean removeTask(DownloadTask task) {
		if (task == null || task.isAddNew()) {
			return false;
		}
		db.delete("DOWNLOAD_TASKS32", "_ID=" + Long.toString(task.id), null);
		return true;
	}

	/**
	 * Deletes every task with the given status code.
	 */
	public boolean removeTasks(int status) {
		try {
		db.delete("DOWNLOAD_TASKS32", "RES_STATUS=" + Integer.toString(status), null);
		} catch (Exception | Error e){
			return false;
		}
		return true;
	}

	/**
	 * A null filter loads every task.
	 */
	public boolean loadAllTask(List<DownloadTask> list) {
		return find(null, list);
	}

	public void saveAllTask(List<DownloadTask> list) {
		if (list == null)
			return;
		for (DownloadTask task : list) {
			saveOrUpdate(task);
		}
	}

	/**
	 * Appends tasks matching the raw filter to list. A closed database returns true with the list
	 * unchanged.
	 */
	protected boolean find(String filter, List<DownloadTask> list) {
		if (db == null || !db.isOpen())
			return true;
		Cursor cursor = db.query("DOWNLOAD_TASKS32", TABLE_TASKS_FLDS, filter,
				null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// The constructor takes url, save path and description, in that order, taken from
			// positions 1, 3 and 2.
			DownloadTask task = new DownloadTask(cursor.getString(1),
					cursor.getString(3), cursor.getString(2));
			task.resLength = cursor.getInt(4);
			task.downloadLength = cursor.getInt(5);
			task.status = cursor.getInt(6);
			task.errCode = cursor.getInt(7);
			task.etag = cursor.getString(8);
			task.id = cursor.getInt(0);
			// A bad or missing tag or connection-params JSON only skips those fields. The task is
			// still added.
			try {
				String str = cursor.getString(10);
				JSONObject jsObj = new JSONObject(str);
				String clsName = jsObj.getString("cls_name");
				// cls_name picks the tag type, and unknown names leave tag unset.
				if (clsName.equalsIgnoreCase("NBSBookVolume")) {
					task.tag = NBSBookVolume.fromJSON(jsObj);
				} else if (clsName.equalsIgnoreCase("BookInfo")) {
					task.tag = BookInfo.fromJSON(jsObj);
				}
				str = cursor.getString(11);
				jsObj = new JSONObject(str);
				task.connParamsFromJSON(jsObj);
			} catch (Exception | Error e) {
			}
			list.add(task);
			cursor.moveToNext();
		}
		cursor.close();

		return true;
	}

	/**
	 * Serializes known tag types and connection params to JSON, then inserts new tasks or updates
	 * by id. A failed insert leaves id 0.
	 */
	protected boolean saveOrUpdate(DownloadTask task) {
		if (task == null || db == null || !db.isOpen()){
			return false;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("RES_URL", task.url);
			values.put("RES_DESC", task.desc);
			values.put("RES_SAVE_PATH", task.savePath);
			values.put("RES_LEN", task.resLength);
			values.put("RES_DOWNLOAD_LEN", task.downloadLength);
			values.put("RES_STATUS", task.status);
			values.put("RES_ERR_CODE", task.errCode);
			values.put("RES_ETAG", task.etag);
			try {
				if(task.tag instanceof NBSBookVolume){
					values.put("RES_TAG", ((NBSBookVolume)task.tag).toJSON());
				} else if(task.tag instanceof BookInfo) {
					values.put("RES_TAG", ((BookInfo)task.tag).toJSON());
				}
				if(task.connParams != null){
					values.put("RES_CONN_PARAMS", task.connParamsToJSON());
				}
				} catch (Exception | Error e) {
			}

			// task.id receives the new row id, so the next save of this task takes the update
			// branch.
			if (task.isAddNew()) {
				task.id = db.insert("DOWNLOAD_TASKS32", "_ID", values);
				if (task.id < 0) {
					task.id = 0;
				}
			} else {
				db.update("DOWNLOAD_TASKS32", values,
						"_ID=" + Long.toString(task.id), null);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	/**
	 * Returns at once if THEME already exists.
	 */
	private boolean createThemeTable() {
		if(tableIsExist("THEME")){
			return true;
		}
		try {
			String str = "CREATE TABLE IF NOT EXISTS " + "THEME("
					+ "_ID INTEGER PRIMARY KEY autoincrement, " + "NAME  TEXT, "
					+ "BKGTYPE INTEGER, " + "BKGCOLOR INTEGER, " + "BKGIMG  TEXT, "
					+ "BKGFILLMODE INTEGER, " 
					+ "FONTCOLOR INTEGER, "
					+ "FONTSIZE INTEGER, "
					+ "FONTNAME  TEXT, "
					+ "COLGAP INTEGER, "
					+ "ROWGAP INTEGER, "
					+ "ISBOLD INTEGER, "
					+ "FONTSHADOW INTEGER, "
					+ "QUALITY INTEGER, "
					+ "INFOFONTSIZE INTEGER, "
					+ "PADDINGLEFT INTEGER, "
					+ "PADDINGTOP INTEGER, "
					+ "PADDINGRIGHT INTEGER, "
					+ "PADDINGBOTTOM INTEGER, "
					+ "SELTXTCOLOR INTEGER, "
					+ "SELBKGCOLOR INTEGER, "
					+ "TXTLINKCOLOR INTEGER, "
					+ "IMGLINKCOLOR INTEGER, "
					+ "CLKLINKCOLOR INTEGER, "
					+ "LINKUNDERLINE INTEGER, "
					+ "ANNOTXTCOLOR INTEGER, "
					+ "ANNOBKGCOLOR INTEGER);";
			db.execSQL(str);
		} catch (Exception | Error e) {
			return false;
		}
		return true;
	}
	@Override
	public List<Theme> loadAllUserThemes() {
		// Loads every saved theme in table order. It returns an empty list when the database is
		// closed.
		List<Theme> result = new LinkedList<Theme>();
		try {
			if (db == null || !db.isOpen())
				return result;
			Cursor cursor = db.query("THEME", TABLE_THEME_FLDS, null, null,
					null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Theme theme = new Theme();
				theme.id = cursor.getLong(0);
				theme.bkg.useImage = cursor.getInt(2) == 1;
				theme.bkg.bkColor = cursor.getInt(3);
				theme.bkg.imgName = cursor.getString(4);
				theme.bkg.bkcFillMode = cursor.getInt(5);
				theme.font.color = cursor.getInt(6);
				theme.font.size = cursor.getInt(7);
				theme.font.name = cursor.getString(8);
				theme.font.colGap = cursor.getInt(9);
				theme.font.rowGap = cursor.getInt(10);
				theme.font.isBold = cursor.getInt(11) == 1;
				theme.font.withShadow = cursor.getInt(12) == 1;
				theme.font.renderQuality = cursor.getInt(13);				
				// Position 14 (info font size) is skipped. Padding starts at 15, following
				// TABLE_THEME_FLDS.
				theme.padding.left = cursor.getInt(15);
				theme.padding.top = cursor.getInt(16);
				theme.padding.right = cursor.getInt(17);
				theme.padding.bottom = cursor.getInt(18);
				theme.selTheme.txtColor = cursor.getInt(19);
				theme.selTheme.bkgColor = cursor.getInt(20);
				theme.linkTheme.txtLinkColor = cursor.getInt(21);
				theme.linkTheme.imgLinkColor = cursor.getInt(22);
				theme.linkTheme.clickedLinkColor = cursor.getInt(23);
				theme.linkTheme.showUnderline = cursor.getInt(24) == 1;
				theme.selTheme.annoBkgColor = cursor.getInt(26);
				result.add(theme);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch(Error e){
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void saveUserTheme(Theme theme) {
		if (theme == null || db == null || !db.isOpen())
			return;
		// Checks whether a row with this _ID exists, then updates it or inserts one and stores the
		// new id.
		try {
			boolean isAddNew = true;
			// The id is quoted. SQLite applies the column's integer affinity, so '5' still matches
			// row 5.
			String filter = "_ID='" + theme.id + "'";
			Cursor cursor = db.query("THEME", TABLE_THEME_FLDS, filter, null,
					null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				isAddNew = false;
			}
			cursor.close();
			// A density of 1.0 keeps sizes unchanged, apart from rounding.
			ContentValues values = saveThemeToContentValues(theme, 1.0f);
			if (values == null)
				return;
			if (isAddNew) {
				theme.id = db.insert("THEME", "_ID", values);
			} else {
				db.update("THEME", values, filter, null);
			}
		} catch(Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one theme. An id of zero or less returns false.
	 */
	@Override
	public boolean clearUserTheme(long id) {
		if (id <= 0 || !db.isOpen()) {
			return false;
		}
		db.delete("THEME", "_ID=" + id, null);
		return true;
	}

	/**
	 * Deletes every user theme.
	 */
	@Override
	public void resetUserTheme() {
		if(db == null || !db.isOpen()){
			return;
		}
		try {
		db.delete("THEME", null, null);
		} catch (Exception e){
			e.printStackTrace();
		} catch (Error e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 由于不同设备的像素密度不同，渲染的时候采用不同的属性值，本方法可以根据当前的屏幕的dpi将字体大小等字体属性值进行缩放
	 * @param theme 要进行转换用户主题
	 * @param density 缩放比例
	 * @return 失败时返回null
	 */
	private ContentValues saveThemeToContentValues(Theme theme,float density){
		// Scales font size and gaps by density and rounds to nearest. For example, size 21 at 1.5
		// gives (int)(31.5 + 0.5) = 32, and the fixed info size 15 at 1.0 stays 15. ANNOTXTCOLOR
		// is not written.
		if(theme == null || theme == null){
			return null;
		}
		ContentValues values = null;
		try {
			ContentValues tmpValues = new ContentValues();
			tmpValues.put("BKGTYPE", theme.bkg.useImage ? 1 : 0);
			tmpValues.put("BKGCOLOR", theme.bkg.bkColor);
			tmpValues.put("BKGIMG", theme.bkg.imgName);
			tmpValues.put("BKGFILLMODE", theme.bkg.bkcFillMode);
			tmpValues.put("FONTCOLOR", theme.font.color);
			tmpValues.put("FONTSIZE", (int)(theme.font.size * density + 0.5f));
			tmpValues.put("FONTNAME", theme.font.name);
			tmpValues.put("COLGAP", (int)(theme.font.colGap * density + 0.5f));
			tmpValues.put("ROWGAP", (int)(theme.font.rowGap * density + 0.5f));
			tmpValues.put("ISBOLD", theme.font.isBold ? 1 : 0);
			tmpValues.put("FONTSHADOW", theme.font.withShadow ? 1 : 0);
			tmpValues.put("QUALITY", theme.font.renderQuality);
			tmpValues.put("INFOFONTSIZE", (int)(15.f * density + 0.5f));
			tmpValues.put("PADDINGLEFT", theme.padding.left);
			tmpValues.put("PADDINGTOP", theme.padding.top);
			tmpValues.put("PADDINGRIGHT", theme.padding.right);
			tmpValues.put("PADDINGBOTTOM", theme.padding.bottom);
			tmpValues.put("SELTXTCOLOR", theme.selTheme.txtColor);
			tmpValues.put("SELBKGCOLOR", theme.selTheme.bkgColor);
			tmpValues.put("TXTLINKCOLOR", theme.linkTheme.txtLinkColor);
			tmpValues.put("IMGLINKCOLOR", theme.linkTheme.imgLinkColor);
			tmpValues.put("CLKLINKCOLOR", theme.linkTheme.clickedLinkColor);
			tmpValues.put("LINKUNDERLINE", theme.linkTheme.showUnderline ? 1 : 0);
			tmpValues.put("ANNOBKGCOLOR", theme.selTheme.annoBkgColor);
			values = tmpValues;
		} catch (Exception | Error e) {
		}
		return values;
	}
	/**
	 * 重新加载配置信息
	 *
	 * @param conf
	 */
	@Override
	public boolean reloadSetting(ViewerSetting conf) {
		// Gets a fresh preferences handle before reading, so values replaced on disk by restore
		// are picked up. A null handle is left null, and loadSetting then returns false.
		if (sp != null) {
			sp = null;
			sp = context.getSharedPreferences("kingreaderv3",
					Context.MODE_PRIVATE);
		}
		return loadSetting(conf);
	}
	/**
	 * True when the preferences XML exists at getPrefPath.
	 */
	public boolean settingExist(){
		String path = getPrefPath(context);
		return FileSystem.fileIsExist(path);
	}
	/**
	 * 加载配置
	 *
	 * @param conf
	 *            配置
	 */
	@Override
	public boolean loadSetting(ViewerSetting conf) {
		// Loads each settings group into conf. Keys absent from preferences keep conf's current
		// values as defaults.
		if (sp == null)
			return false;
		
		// loadGlobSetting runs before loadTextSetting because it resets the gesture defaults that
		// loadTextSetting then overrides. The day and night loaders also default screen light to
		// the global value read first.
		loadGlobSetting(conf);
		loadTextSetting(conf);
		loadDayTimeModeSetting(conf);
		loadNeightModeSetting(conf);
		loadPicSetting(conf);
		loadHtmlSetting(conf);
		loadNetSetting(conf);
		return true;
	}

	/**
	 * Opens one editor, lets every group helper write to it and commits once. The helpers write
	 * through spe, so they only work inside this sequence.
	 */
	@Override
	public boolean saveSetting(ViewerSetting profile) {
		if (sp == null) {
			return false;
		}

		spe = sp.edit();
		saveGlobSetting(profile);
		saveTextSetting(profile);
		saveDayTimeModeTextSetting(profile);
		saveNeightModeTextSetting(profile);
		savePicSetting(profile);
		saveHtmlSetting(profile);
		saveNetSetting(profile);
		// commit writes synchronously. Its result is ignored, so true is returned either way.
		spe.commit();
		spe = null;
		return true;
	}

	/**
	 * 注释：仅保存更新的配置。
	 */
	public boolean saveOnlyNetSetting(ViewerSetting set) {
		// Saves only the update-time group, and only when the preferences file already exists. It
		// returns the commit result.
		if (instance() != null && instance().settingExist()) {
			if (sp == null) {
				return false;
			}
			spe = sp.edit();
			saveNetSetting(set);
			boolean isEnable = spe.commit();
			spe = null;
			return isEnable;
		}
		return false;
	}

	/**
	 * putInt and putBoolean store values as strings, while spe.putInt and putBoolean on the editor
	 * store native types. Each key must be read back the same way it was written, or
	 * SharedPreferences throws a ClassCastException.
	 */
	private void saveGlobSetting(ViewerSetting set) {
		GlobSetting data = set.globSetting;
		putInt("sys_set_common_screen_mode", data.screenMode);
		putInt("sys_set_common_keep_screen_on", data.screenCanSuspend);
		putInt("sys_set_common_screen_light1", data.screenLight);
		putInt("sys_set_common_auto_save_secs", data.autoSaveSeconds);
		spe.putBoolean("sys_set_common_show_last_read", data.startupShowBookShelf);
		spe.putBoolean("sys_set_show_sys_caption", data.showSysCaptionBar);
		spe.putBoolean("sys_set_show_quit_dlg1", data.showQuitConfirmDlg);
		spe.putString("sys_txt_def_tool", data.txtDefaultToolName);
		spe.putString("sys_pic_def_tool", data.picDefaultToolName);
		putInt("sys_set_screen_reading_mode", data.readingFontMode);

		WorkArea workArea = set.workArea;
		spe.putInt("sys_set_workarea_margin_top_v2", workArea.pageVGap0);
		spe.putInt("sys_set_workarea_margin_bottom_v2", workArea.pageVGap1);
		spe.putInt("sys_set_workarea_margin_left_v2", workArea.pageHGap0);
		spe.putInt("sys_set_workarea_margin_right_v2", workArea.pageHGap1);

		MultimediaSetting multimediaSetting = set.mediaSetting;
		spe.putBoolean("sys_set_enable_sound_fx", multimediaSetting.enableSoundFX);
		putInt("sys_set_txt_page_fx_type", multimediaSetting.aniFXTxtNextPage.fxType);
		putInt("sys_set_pic_page_fx_type", multimediaSetting.aniFXPicNextPage.fxType);
		putInt("sys_set_file_change_fx_type", multimediaSetting.aniFXFileChanged.fxType);
		putInt("sys_set_navigate_fx_type", multimediaSetting.aniFXNavigateFront.fxType);
		putInt("sys_set_fx_duration", multimediaSetting.aniFXTxtNextPage.fxDuration);

		InfoArea infoArea = set.infoArea;
		spe.putInt("sys_set_infoarea_font_size", infoArea.infoFontSize);
		spe.putBoolean("sys_set_infoarea_show_bettery_icon", infoArea.showBatteryIcon);

		Toolbar toolBar = set.toolbar;
		// The toolbar arrays must hold at least five entries each, or these indexes throw.
		putInt("sys_set_txt_tb_1", toolBar.txtCmds[0]);
		putInt("sys_set_txt_tb_2", toolBar.txtCmds[1]);
		putInt("sys_set_txt_tb_3", toolBar.txtCmds[2]);
		putInt("sys_set_txt_tb_4", toolBar.txtCmds[3]);
		putInt("sys_set_txt_tb_5", toolBar.txtCmds[4]);

		putInt("sys_set_pic_tb_1", toolBar.picCmds[0]);
		putInt("sys_set_pic_tb_2", toolBar.picCmds[1]);
		putInt("sys_set_pic_tb_3", toolBar.picCmds[2]);
		putInt("sys_set_pic_tb_4", toolBar.picCmds[3]);
		putInt("sys_set_pic_tb_5", toolBar.picCmds[4]);

		putInt("sys_set_html_tb_1", toolBar.htmlCmds[0]);
		putInt("sys_set_html_tb_2", toolBar.htmlCmds[1]);
		putInt("sys_set_html_tb_3", toolBar.htmlCmds[2]);
		putInt("sys_set_html_tb_4", toolBar.htmlCmds[3]);
		putInt("sys_set_html_tb_5", toolBar.htmlCmds[4]);

		PluginSetting plugin = set.pluginSetting;
		spe.putBoolean("sys_set_plugin_pdf", plugin.pdfIsEnable);
		spe.putBoolean("sys_set_plugin_comic", plugin.comicIsEnable);
		spe.putBoolean("sys_set_plugin_mx", plugin.mxIsEnable);
		spe.putBoolean("sys_set_plugin_voice", plugin.voiceIsEnable);
	}

	private void saveTextSetting(ViewerSetting set) {
		ScrollMode data = set.txtSetting.settingScrollMode;
		// Scroll timing and speed are native ints, while the scroll mode is a string int.
		putInt("txt_set_scroll_mode", data.scrollMode);
		spe.putInt("txt_set_scroll_timing", data.waitTime);
		spe.putInt("txt_set_scroll_speed", data.scrollPixels);
		TextNormalSetting textdata = set.txtSetting;
		spe.putBoolean("txt_set_common_show_summary", textdata.showInfoInFullScreen);
		spe.putBoolean("txt_set_common_search_from_begin", textdata.isSearchFromBegin);

		spe.putBoolean("txt_set_common_auto_next_file", textdata.autoNextFile);
		spe.putBoolean("txt_set_common_keep_last_line", textdata.saveLastLine);

		// 设置默认编码
		spe.putString("txt_set_common_def_charset_name", TextEncoding.DefaultAnsiCharsetName);

		// 设置内存拉升大小
		putInt("sys_set_common_reading_cache", (int) set.globSetting.vmMinHeapSize);

		TextTypeset typeset = set.txtTypeset;
		spe.putBoolean("txt_set_typeset_indent", typeset.isFirstLineIndent);
		putInt("txt_set_typeset_zip_blank", typeset.zipBlankCount);
		spe.putBoolean("txt_set_typeset_work_break", typeset.isWordBreak);
		spe.putBoolean("txt_set_typeset_combine_break_line", typeset.isSmartEnter);
		spe.putBoolean("txt_set_typeset_vertical_mode", typeset.isVertical);
		putInt("txt_set_typeset_chinese_covert_mode", typeset.chineseCovertMode);

		TextGestureSetting gesture = set.txtGesture;
		putBoolean("txt_set_gesture_l2r_v2", gesture.gtl2rIsTurnPage);
		putBoolean("txt_set_gesture_t2b", gesture.gtt2bIsAniScroll);
		putBoolean("txt_set_gesture_show_menu", gesture.gtShowMenu);
		putInt("txt_set_gesture_clk", gesture.gtclkMode);
		putInt("txt_set_gesture_clk_interval", gesture.gtClickInterval);
		putBoolean("txt_set_gesture_lt2lb", gesture.gtlt2lbIsAdjustBrightness);
		putBoolean("txt_set_gesture_rt2rb", gesture.gtrt2tbIsDynaimcZoom);
		spe.putBoolean("txt_set_gesture_mulpt_zoom", gesture.gtMultiPtsZoom);

		TextBackground background = set.txtTheme.bkg;
		spe.putInt("txt_set_theme_bkg_color_v2", background.bkColor);
		putInt("txt_set_theme_bkg_color_fill_mode_v2", background.bkcFillMode);
		spe.putBoolean("txt_set_theme_bkg_use_img_v2", background.useImage);
		// Passing null to putString removes the key, so a theme without an image leaves no stored
		// image name.
		spe.putString("txt_set_theme_bkg_img_v2", background.useImage ? background.imgName : null);

		TextFont font = set.txtTheme.font;
		spe.putBoolean("txt_set_theme_font_bold", font.isBold);
		spe.putBoolean("txt_set_theme_font_anti_flicker", font.isAntiFlicker);
		spe.putBoolean("txt_set_theme_font_shadow", font.withShadow);
		spe.putString("txt_set_theme_font_name", font.name);
		putInt("txt_set_theme_font_render_quality", font.renderQuality);
		spe.putInt("txt_set_theme_font_size_v2", font.size);
		spe.putInt("txt_set_theme_font_row_gap", font.rowGap);
		spe.putInt("txt_set_theme_font_color_v2", font.color);

		HyperLinkTheme linkTheme = set.txtTheme.linkTheme;
		spe.putInt("txt_set_theme_link_tc", linkTheme.txtLinkColor);
		spe.putInt("txt_set_theme_link_ic", linkTheme.imgLinkColor);
		spe.putInt("txt_set_theme_link_cc", linkTheme.clickedLinkColor);

		SelectionTheme selTheme = set.txtTheme.selTheme;
		spe.putInt("txt_set_theme_sel_bkc", selTheme.bkgColor);
		spe.putInt("txt_set_theme_sel_tc", selTheme.txtColor);
		spe.putInt("txt_set_theme_anno_bkc", selTheme.annoBkgColor);

		// Saves the static selected-theme id from ThemePage rather than a field of set.
		spe.putLong("txt_set_theme_cur_sel", ThemePage.CUR_SEL_ID);

		spe.putInt("txt_set_kb_vol_up", set.txtKeyboard.keyVolUp);
		spe.putInt("txt_set_kb_vol_down", set.txtKeyboard.keyVolDown);
	}

	/************************************************ 日间模式保存 *******************************************************/
	private void saveDayTimeModeTextSetting(ViewerSetting set) {
		// Day mode uses the same keys as the main text theme with a "daytime_" prefix, plus its
		// own screen light.
		TextBackground background = set.txtDayTimeTheme.bkg;
		spe.putInt("daytime_txt_set_theme_bkg_color_v2", background.bkColor);
		putInt("daytime_txt_set_theme_bkg_color_fill_mode_v2", background.bkcFillMode);
		spe.putBoolean("daytime_txt_set_theme_bkg_use_img_v2", background.useImage);
		spe.putString("daytime_txt_set_theme_bkg_img_v2", background.useImage ? background.imgName : null);

		TextFont font = set.txtDayTimeTheme.font;
		spe.putBoolean("daytime_txt_set_theme_font_bold", font.isBold);
		spe.putBoolean("daytime_txt_set_theme_font_anti_flicker", font.isAntiFlicker);
		spe.putBoolean("daytime_txt_set_theme_font_shadow", font.withShadow);
		spe.putString("daytime_txt_set_theme_font_name", font.name);
		putInt("daytime_txt_set_theme_font_render_quality", font.renderQuality);
		spe.putInt("daytime_txt_set_theme_font_size_v2", font.size);
		spe.putInt("daytime_txt_set_theme_font_row_gap", font.rowGap);
		spe.putInt("daytime_txt_set_theme_font_color_v2", font.color);

		HyperLinkTheme linkTheme = set.txtDayTimeTheme.linkTheme;
		spe.putInt("daytime_txt_set_theme_link_tc", linkTheme.txtLinkColor);
		spe.putInt("daytime_txt_set_theme_link_ic", linkTheme.imgLinkColor);
		spe.putInt("daytime_txt_set_theme_link_cc", linkTheme.clickedLinkColor);

		SelectionTheme selTheme = set.txtDayTimeTheme.selTheme;
		spe.putInt("daytime_txt_set_theme_sel_bkc", selTheme.bkgColor);
		spe.putInt("daytime_txt_set_theme_sel_tc", selTheme.txtColor);
		spe.putInt("daytime_txt_set_theme_anno_bkc", selTheme.annoBkgColor);
		/******************************** 日间模式屏幕亮度保存 *********************************/
		spe.putInt("daytime_screenlight", set.txtDayTimeTheme.screenLight);
	}

	/************************************************ 夜间模式保存 *******************************************************/
	private void saveNeightModeTextSetting(ViewerSetting set) {
		// Night mode uses the same layout with the "neight_" prefix.
		TextBackground background = set.txtNeightTheme.bkg;
		spe.putInt("neight_txt_set_theme_bkg_color_v2", background.bkColor);
		putInt("neight_txt_set_theme_bkg_color_fill_mode_v2", background.bkcFillMode);
		spe.putBoolean("neight_txt_set_theme_bkg_use_img_v2", background.useImage);
		spe.putString("neight_txt_set_theme_bkg_img_v2", background.useImage ? background.imgName : null);

		TextFont font = set.txtNeightTheme.font;
		spe.putBoolean("neight_txt_set_theme_font_bold", font.isBold);
		spe.putBoolean("neight_txt_set_theme_font_anti_flicker", font.isAntiFlicker);
		spe.putBoolean("neight_txt_set_theme_font_shadow", font.withShadow);
		spe.putString("neight_txt_set_theme_font_name", font.name);
		putInt("neight_txt_set_theme_font_render_quality", font.renderQuality);
		spe.putInt("neight_txt_set_theme_font_size_v2", font.size);
		spe.putInt("neight_txt_set_theme_font_row_gap", font.rowGap);
		spe.putInt("neight_txt_set_theme_font_color_v2", font.color);

		HyperLinkTheme linkTheme = set.txtNeightTheme.linkTheme;
		spe.putInt("neight_txt_set_theme_link_tc", linkTheme.txtLinkColor);
		spe.putInt("neight_txt_set_theme_link_ic", linkTheme.imgLinkColor);
		spe.putInt("neight_txt_set_theme_link_cc", linkTheme.clickedLinkColor);

		SelectionTheme selTheme = set.txtNeightTheme.selTheme;
		spe.putInt("neight_txt_set_theme_sel_bkc", selTheme.bkgColor);
		spe.putInt("neight_txt_set_theme_sel_tc", selTheme.txtColor);
		spe.putInt("neight_txt_set_theme_anno_bkc", selTheme.annoBkgColor);

		spe.putInt("neight_screenlight", set.txtNeightTheme.screenLight);
	}

	/**
	 * Picture open and align modes are string ints. loadPicSetting narrows them to byte.
	 */
	private void savePicSetting(ViewerSetting set) {
		PicNormalSetting data = set.picSetting;
		putInt("pic_set_open_mode", data.picOpenMode);
		putInt("pic_set_align_mode", data.picAlignMode);
		spe.putBoolean("pic_set_comic_mode", data.keepLastZoomScale);
	}

	/**
	 * Stores the web view options as native preference values.
	 */
	private void saveHtmlSetting(ViewerSetting set) {
		HtmlSetting data = set.htmlSetting;
		// 是否自动调整图片适应屏幕宽度
		spe.putBoolean("html_set_auto_fit_screen_width", data.autoFitScreenWidth);
		// 是否禁止下载网络图片
		spe.putBoolean("html_set_block_network_image", data.blockNetworkImage);
		// 页面的渲染方式
		spe.putBoolean("html_set_is_text_mode", data.isTextMode);
		// 是否允许显示缩放按钮
		spe.putBoolean("html_set_show_zoom_controls", data.showZoomInControls);
		// 当前缩放比例
		spe.putInt("html_set_scale", data.scale);
	}

	/**
	 * 保存阅读更新设置。
	 */
	private void saveNetSetting(ViewerSetting set) {
		// Five timestamps and modes stored as native longs.
		UpdateSetting data = set.updateSetting;
		spe.putLong("update_time", data.lastUpdateTime);
		spe.putLong("shelf_show_mode", data.shelfShowMode);
		spe.putLong("check_notification_time", data.lastCheckNotificationTime);
		spe.putLong("enter_bookstore_time", data.lastEnterBookStoreTime);
		spe.putLong("check_upload_book_time", data.lastUploadBookTime);
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// 载入设置

	private void loadGlobSetting(ViewerSetting set) {
		// Stays -1 when the window brightness cannot be read, for example when context is not an
		// Activity.
		float lum = -1;
		try {
			lum = AndroidHardware.getActivityBrightness((Activity) context);
		} catch (Exception e) {
		} catch (Error e) {
		}

		// Brightness is scaled to a percent, so 0.5 becomes 50. It only serves as the default when
		// no screen light is stored.
		int intLum = (int) (lum == -1 ? -1 : 100 * lum);

		GlobSetting data = set.globSetting;
		data.screenMode = getInt("sys_set_common_screen_mode", data.screenMode);
		data.screenCanSuspend = getInt("sys_set_common_keep_screen_on", data.screenCanSuspend);
		// The stored screen light wins. The current window brightness is only the fallback.
		data.screenLight = getInt("sys_set_common_screen_light1", intLum);
		data.autoSaveSeconds = getInt("sys_set_common_auto_save_secs", data.autoSaveSeconds);
		data.startupShowBookShelf = sp.getBoolean("sys_set_common_show_last_read", data.startupShowBookShelf);
		data.showSysCaptionBar = sp.getBoolean("sys_set_show_sys_caption", data.showSysCaptionBar);
		data.showQuitConfirmDlg = sp.getBoolean("sys_set_show_quit_dlg1", data.showQuitConfirmDlg);
		data.txtDefaultToolName = sp.getString("sys_txt_def_tool", data.txtDefaultToolName);
		data.picDefaultToolName = sp.getString("sys_pic_def_tool", data.picDefaultToolName);
		data.readingFontMode = getInt("sys_set_screen_reading_mode", 0);

		// Gestures are reset to defaults here. loadTextSetting then applies any stored gesture
		// values on top.
		set.txtGesture.setDefault();

		WorkArea workData = set.workArea;
		workData.pageVGap0 = sp.getInt("sys_set_workarea_margin_top_v2", workData.pageVGap0);
		workData.pageVGap1 = sp.getInt("sys_set_workarea_margin_bottom_v2", workData.pageVGap1);
		workData.pageHGap0 = sp.getInt("sys_set_workarea_margin_left_v2", workData.pageHGap0);
		workData.pageHGap1 = sp.getInt("sys_set_workarea_margin_right_v2", workData.pageHGap1);

		MultimediaSetting multimediaSetting = set.mediaSetting;
		multimediaSetting.enableSoundFX = sp.getBoolean("sys_set_enable_sound_fx", multimediaSetting.enableSoundFX);

		multimediaSetting.aniFXTxtNextPage.fxType = getInt("sys_set_txt_page_fx_type",
				multimediaSetting.aniFXTxtNextPage.fxType);

		multimediaSetting.aniFXPicNextPage.fxType = getInt("sys_set_pic_page_fx_type",
				multimediaSetting.aniFXPicNextPage.fxType);

		multimediaSetting.aniFXNavigateFront.fxType = getInt("sys_set_navigate_fx_type",
				multimediaSetting.aniFXNavigateFront.fxType);

		multimediaSetting.aniFXFileChanged.fxType = getInt("sys_set_file_change_fx_type",
				multimediaSetting.aniFXFileChanged.fxType);

		// The page-effect types are read first so these setters can rebuild the effects from them.
		// Duration defaults to 400.
		multimediaSetting.setTxtTurnPageAni(multimediaSetting.aniFXTxtNextPage.fxType);
		multimediaSetting.setPicTurnPageAni(multimediaSetting.aniFXPicNextPage.fxType);
		multimediaSetting.setNavigationAni(multimediaSetting.aniFXNavigateFront.fxType);
		multimediaSetting.setDuration(getInt("sys_set_fx_duration", 400));

		InfoArea infoArea = set.infoArea;
		infoArea.showBatteryIcon = sp.getBoolean("sys_set_infoarea_show_bettery_icon", infoArea.showBatteryIcon);

		Toolbar toolBar = set.toolbar;
		toolBar.txtCmds[0] = getInt("sys_set_txt_tb_1", toolBar.txtCmds[0]);
		toolBar.txtCmds[1] = getInt("sys_set_txt_tb_2", toolBar.txtCmds[1]);
		toolBar.txtCmds[2] = getInt("sys_set_txt_tb_3", toolBar.txtCmds[2]);
		toolBar.txtCmds[3] = getInt("sys_set_txt_tb_4", toolBar.txtCmds[3]);
		toolBar.txtCmds[4] = getInt("sys_set_txt_tb_5", toolBar.txtCmds[4]);

		toolBar.picCmds[0] = getInt("sys_set_pic_tb_1", toolBar.picCmds[0]);
		toolBar.picCmds[1] = getInt("sys_set_pic_tb_2", toolBar.picCmds[1]);
		toolBar.picCmds[2] = getInt("sys_set_pic_tb_3", toolBar.picCmds[2]);
		toolBar.picCmds[3] = getInt("sys_set_pic_tb_4", toolBar.picCmds[3]);
		toolBar.picCmds[4] = getInt("sys_set_pic_tb_5", toolBar.picCmds[4]);

		toolBar.htmlCmds[0] = getInt("sys_set_html_tb_1", toolBar.htmlCmds[0]);
		toolBar.htmlCmds[1] = getInt("sys_set_html_tb_2", toolBar.htmlCmds[1]);
		toolBar.htmlCmds[2] = getInt("sys_set_html_tb_3", toolBar.htmlCmds[2]);
		toolBar.htmlCmds[3] = getInt("sys_set_html_tb_4", toolBar.htmlCmds[3]);
		toolBar.htmlCmds[4] = getInt("sys_set_html_tb_5", toolBar.htmlCmds[4]);

		PluginSetting plugin = set.pluginSetting;
		plugin.pdfIsEnable = sp.getBoolean("sys_set_plugin_pdf", plugin.pdfIsEnable);
		plugin.comicIsEnable = sp.getBoolean("sys_set_plugin_comic", plugin.comicIsEnable);
		plugin.mxIsEnable = sp.getBoolean("sys_set_plugin_mx", plugin.mxIsEnable);
		plugin.voiceIsEnable = sp.getBoolean("sys_set_plugin_voice", plugin.voiceIsEnable);
	}

    /**
     * Reads the text settings. After reading the background it falls back to a template theme when
     * the chosen background image is gone.
     */
    private void loadTextSetting(ViewerSetting setting) {
        ScrollMode scrollMode = setting.txtSetting.settingScrollMode;
        scrollMode.scrollMode = getInt("txt_set_scroll_mode", scrollMode.scrollMode);
        scrollMode.waitTime = sp.getInt("txt_set_scroll_timing", scrollMode.waitTime);
        scrollMode.scrollPixels = sp.getInt("txt_set_scroll_speed", scrollMode.scrollPixels);

        TextNormalSetting tns = setting.txtSetting;
        tns.showInfoInFullScreen = sp.getBoolean("txt_set_common_show_summary",
                tns.showInfoInFullScreen);
        tns.isSearchFromBegin = sp.getBoolean("txt_set_common_search_from_begin",
                tns.isSearchFromBegin);

        GlobSetting gs = setting.globSetting;
        // Defaults to 0 rather than the current value when nothing is stored.
        gs.vmMinHeapSize = getInt("sys_set_common_reading_cache", 0);

        tns.autoNextFile = sp.getBoolean("txt_set_common_auto_next_file", tns.autoNextFile);
        tns.saveLastLine = sp.getBoolean("txt_set_common_keep_last_line", tns.saveLastLine);

        // Writes straight into the static default charset, so the stored value affects all text
        // decoding.
        TextEncoding.DefaultAnsiCharsetName = sp.getString("txt_set_common_def_charset_name",
                TextEncoding.DefaultAnsiCharsetName);

        TextTypeset tt = setting.txtTypeset;
        tt.isFirstLineIndent = sp.getBoolean("txt_set_typeset_indent", tt.isFirstLineIndent);
        tt.zipBlankCount = getInt("txt_set_typeset_zip_blank", tt.zipBlankCount);
        tt.chineseCovertMode = getInt("txt_set_typeset_chinese_covert_mode", tt.chineseCovertMode);

        tt.isWordBreak = sp.getBoolean("txt_set_typeset_work_break", tt.isWordBreak);
        tt.isSmartEnter = sp.getBoolean("txt_set_typeset_combine_break_line", tt.isSmartEnter);
        tt.isVertical = sp.getBoolean("txt_set_typeset_vertical_mode", tt.isVertical);

        TextGestureSetting tgs = setting.txtGesture;
        tgs.gtl2rIsTurnPage = getBoolean("txt_set_gesture_l2r_v2", tgs.gtl2rIsTurnPage);
        tgs.gtt2bIsAniScroll = getBoolean("txt_set_gesture_t2b", tgs.gtt2bIsAniScroll);
        tgs.gtShowMenu = getBoolean("txt_set_gesture_show_menu", tgs.gtShowMenu);
        tgs.gtclkMode = getInt("txt_set_gesture_clk", tgs.gtclkMode);
        tgs.gtClickInterval = getInt("txt_set_gesture_clk_interval", tgs.gtClickInterval);
        tgs.gtlt2lbIsAdjustBrightness = getBoolean("txt_set_gesture_lt2lb", tgs.gtlt2lbIsAdjustBrightness);
        tgs.gtrt2tbIsDynaimcZoom = getBoolean("txt_set_gesture_rt2rb", tgs.gtrt2tbIsDynaimcZoom);
        tgs.gtMultiPtsZoom = sp.getBoolean("txt_set_gesture_mulpt_zoom", tgs.gtMultiPtsZoom);

        // Set when an image background is chosen but its name is missing, or when the name is
        // neither a built-in resource (-1) nor an existing file.
        boolean needSetDefTheme = false;
        TextBackground tb = setting.txtTheme.bkg;
        tb.bkcFillMode = getInt("txt_set_theme_bkg_color_fill_mode_v2", tb.bkcFillMode);
        tb.bkColor = sp.getInt("txt_set_theme_bkg_color_v2", tb.bkColor);
        tb.useImage = sp.getBoolean("txt_set_theme_bkg_use_img_v2", tb.useImage);
        if (tb.useImage) {
            tb.imgName = sp.getString("txt_set_theme_bkg_img_v2", tb.imgName);

            if (tb.imgName == null) {
                needSetDefTheme = true;
            } else if (tb.getBkImageRes() == -1) {
                if (!FileSystem.fileIsExist(tb.imgName)) {
                    needSetDefTheme = true;
                }
            }
        }

        TextFont tf = setting.txtTheme.font;
        tf.isBold = sp.getBoolean("txt_set_theme_font_bold", tf.isBold);
        tf.renderQuality = getInt("txt_set_theme_font_render_quality", tf.renderQuality);
        tf.name = sp.getString("txt_set_theme_font_name", tf.name);
        tf.fontPaths = getFontPaths();
        tf.isAntiFlicker = sp.getBoolean("txt_set_theme_font_anti_flicker", tf.isAntiFlicker);
        tf.withShadow = sp.getBoolean("txt_set_theme_font_shadow", tf.withShadow);
        tf.size = sp.getInt("txt_set_theme_font_size_v2", tf.size);
        tf.rowGap = sp.getInt("txt_set_theme_font_row_gap", tf.rowGap);
        tf.color = sp.getInt("txt_set_theme_font_color_v2", tf.color);

        // Applied after the font fields, so whatever template 9 assigns replaces the values just
        // loaded. Link and selection colours are read afterwards and stay as stored.
        if (needSetDefTheme) {
            setting.txtTheme.setThemeTemplate(9);
        }

        HyperLinkTheme lk = setting.txtTheme.linkTheme;
        lk.txtLinkColor = sp.getInt("txt_set_theme_link_tc", lk.txtLinkColor);
        lk.imgLinkColor = sp.getInt("txt_set_theme_link_ic", lk.imgLinkColor);
        lk.clickedLinkColor = sp.getInt("txt_set_theme_link_cc", lk.clickedLinkColor);

        SelectionTheme selTheme = setting.txtTheme.selTheme;
        selTheme.bkgColor = sp.getInt("txt_set_theme_sel_bkc", selTheme.bkgColor);
        selTheme.txtColor = sp.getInt("txt_set_theme_sel_tc", selTheme.txtColor);
        selTheme.annoBkgColor = sp.getInt("txt_set_theme_anno_bkc", selTheme.annoBkgColor);
        // Loads into the static selected-theme id on ThemePage.
        ThemePage.CUR_SEL_ID = sp.getLong("txt_set_theme_cur_sel", ThemePage.CUR_SEL_ID);

        setting.txtKeyboard.keyVolUp = sp.getInt("txt_set_kb_vol_up", setting.txtKeyboard.keyVolUp);
        setting.txtKeyboard.keyVolDown = sp.getInt("txt_set_kb_vol_down", setting.txtKeyboard.keyVolDown);

        // The picture viewer always uses the text viewer's volume-key settings.
        setting.picKeyboard.keyVolUp = setting.txtKeyboard.keyVolUp;
        setting.picKeyboard.keyVolDown = setting.txtKeyboard.keyVolDown;
    }

    /**
     * Returns a new empty list; font paths are not gathered here.
     */
    private ArrayList<String> getFontPaths() {
        ArrayList<String> v = new ArrayList<String>();
        return v;
    }

    /**
     * Day-mode twin of the text theme block in loadTextSetting, with the same image check and
     * template 9.
     */
    private void loadDayTimeModeSetting(ViewerSetting setting) {

        boolean needSetDefTheme = false;
        TextBackground tb = setting.txtDayTimeTheme.bkg;
        tb.bkcFillMode = getInt("daytime_txt_set_theme_bkg_color_fill_mode_v2", tb.bkcFillMode);
        tb.bkColor = sp.getInt("daytime_txt_set_theme_bkg_color_v2", tb.bkColor);
        tb.useImage = sp.getBoolean("daytime_txt_set_theme_bkg_use_img_v2", tb.useImage);
        if (tb.useImage) {
            tb.imgName = sp.getString("daytime_txt_set_theme_bkg_img_v2", tb.imgName);

            if (tb.imgName == null) {
                needSetDefTheme = true;
            } else if (tb.getBkImageRes() == -1) {
                if (!FileSystem.fileIsExist(tb.imgName)) {
                    needSetDefTheme = true;
                }
            }
        }

        TextFont tf = setting.txtDayTimeTheme.font;
        tf.isBold = sp.getBoolean("daytime_txt_set_theme_font_bold", tf.isBold);
        tf.renderQuality = getInt("daytime_txt_set_theme_font_render_quality", tf.renderQuality);
        tf.name = sp.getString("daytime_txt_set_theme_font_name", tf.name);
        tf.isAntiFlicker = sp.getBoolean("daytime_txt_set_theme_font_anti_flicker", tf.isAntiFlicker);
        tf.withShadow = sp.getBoolean("daytime_txt_set_theme_font_shadow", tf.withShadow);
        tf.size = sp.getInt("daytime_txt_set_theme_font_size_v2", tf.size);
        tf.rowGap = sp.getInt("daytime_txt_set_theme_font_row_gap", tf.rowGap);
        tf.color = sp.getInt("daytime_txt_set_theme_font_color_v2", tf.color);

        if (needSetDefTheme) {
            setting.txtDayTimeTheme.setThemeTemplate(9);
        }

        HyperLinkTheme lk = setting.txtDayTimeTheme.linkTheme;
        lk.txtLinkColor = sp.getInt("daytime_txt_set_theme_link_tc", lk.txtLinkColor);
        lk.imgLinkColor = sp.getInt("daytime_txt_set_theme_link_ic", lk.imgLinkColor);
        lk.clickedLinkColor = sp.getInt("daytime_txt_set_theme_link_cc", lk.clickedLinkColor);

        SelectionTheme selTheme = setting.txtDayTimeTheme.selTheme;
        selTheme.bkgColor = sp.getInt("daytime_txt_set_theme_sel_bkc", selTheme.bkgColor);
        selTheme.txtColor = sp.getInt("daytime_txt_set_theme_sel_tc", selTheme.txtColor);
        selTheme.annoBkgColor = sp.getInt("daytime_txt_set_theme_anno_bkc", selTheme.annoBkgColor);

        // The global screen light loaded earlier is the default for day mode.
        setting.txtDayTimeTheme.screenLight = sp.getInt("daytime_screenlight", setting.globSetting.screenLight);
    }

    /**
     * Night-mode twin; a missing background image falls back to template 5 instead of 9.
     */
    private void loadNeightModeSetting(ViewerSetting setting) {

        boolean needSetDefTheme = false;
        TextBackground tb = setting.txtNeightTheme.bkg;
        tb.bkcFillMode = getInt("neight_txt_set_theme_bkg_color_fill_mode_v2", tb.bkcFillMode);
        tb.bkColor = sp.getInt("neight_txt_set_theme_bkg_color_v2", tb.bkColor);
        tb.useImage = sp.getBoolean("neight_txt_set_theme_bkg_use_img_v2", tb.useImage);
        if (tb.useImage) {
            tb.imgName = sp.getString("neight_txt_set_theme_bkg_img_v2", tb.imgName);

            if (tb.imgName == null) {
                needSetDefTheme = true;
            } else if (tb.getBkImageRes() == -1) {
                if (!FileSystem.fileIsExist(tb.imgName)) {
                    needSetDefTheme = true;
                }
            }
        }

        TextFont tf = setting.txtNeightTheme.font;
        tf.isBold = sp.getBoolean("neight_txt_set_theme_font_bold", tf.isBold);
        tf.renderQuality = getInt("neight_txt_set_theme_font_render_quality", tf.renderQuality);
        tf.name = sp.getString("neight_txt_set_theme_font_name", tf.name);
        tf.isAntiFlicker = sp.getBoolean("neight_txt_set_theme_font_anti_flicker", tf.isAntiFlicker);
        tf.withShadow = sp.getBoolean("neight_txt_set_theme_font_shadow", tf.withShadow);
        tf.size = sp.getInt("neight_txt_set_theme_font_size_v2", tf.size);
        tf.rowGap = sp.getInt("neight_txt_set_theme_font_row_gap", tf.rowGap);
        tf.color = sp.getInt("neight_txt_set_theme_font_color_v2", tf.color);

        if (needSetDefTheme) {
            setting.txtNeightTheme.setThemeTemplate(5);
        }

        HyperLinkTheme lk = setting.txtNeightTheme.linkTheme;
        lk.txtLinkColor = sp.getInt("neight_txt_set_theme_link_tc", lk.txtLinkColor);
        lk.imgLinkColor = sp.getInt("neight_txt_set_theme_link_ic", lk.imgLinkColor);
        lk.clickedLinkColor = sp.getInt("neight_txt_set_theme_link_cc", lk.clickedLinkColor);

        SelectionTheme selTheme = setting.txtNeightTheme.selTheme;
        selTheme.bkgColor = sp.getInt("neight_txt_set_theme_sel_bkc", selTheme.bkgColor);
        selTheme.txtColor = sp.getInt("neight_txt_set_theme_sel_tc", selTheme.txtColor);
        selTheme.annoBkgColor = sp.getInt("neight_txt_set_theme_anno_bkc", selTheme.annoBkgColor);

        // Night mode also defaults to the global screen light.
        setting.txtNeightTheme.screenLight = sp.getInt("neight_screenlight", setting.globSetting.screenLight);
    }

    private void loadPicSetting(ViewerSetting setting) {
        PicNormalSetting setting2 = setting.picSetting;

        // Values stored as string ints are parsed and narrowed to byte.
        setting2.picOpenMode = (byte) getInt("pic_set_open_mode", setting2.picOpenMode);
        setting2.picAlignMode = (byte) getInt("pic_set_align_mode", setting2.picAlignMode);
        setting2.keepLastZoomScale = sp.getBoolean("pic_set_comic_mode", setting2.keepLastZoomScale);
    }

    /**
     * Reads the web view options saved by saveHtmlSetting.
     */
    private void loadHtmlSetting(ViewerSetting setting) {
        HtmlSetting setting2 = setting.htmlSetting;

        setting2.autoFitScreenWidth = sp.getBoolean("html_set_auto_fit_screen_width", setting2.autoFitScreenWidth);
        setting2.blockNetworkImage = sp.getBoolean("html_set_block_network_image", setting2.blockNetworkImage);
        setting2.isTextMode = sp.getBoolean("html_set_is_text_mode", setting2.isTextMode);
        setting2.showZoomInControls = sp.getBoolean("html_set_show_zoom_controls", setting2.showZoomInControls);
        setting2.scale = sp.getInt("html_set_scale", setting2.scale);
    }

    private void loadNetSetting(ViewerSetting setting) {
        UpdateSetting setting2 = setting.updateSetting;

        setting2.lastUpdateTime = sp.getLong("update_time", setting2.lastUpdateTime);
        setting2.shelfShowMode = sp.getLong("shelf_show_mode", setting2.shelfShowMode);
        setting2.lastCheckNotificationTime = sp.getLong("check_notification_time",
                setting2.lastCheckNotificationTime);
        // A missing book-store entry time defaults to now, and a missing upload time to 0.
        setting2.lastEnterBookStoreTime = sp.getLong("enter_bookstore_time", System.currentTimeMillis());
        setting2.lastUploadBookTime = sp.getLong("check_upload_book_time", 0);
    }

    /**
     * Reads a string from any named preferences file. It returns null when either name is empty.
     */
    public static String readPreferences(Context ctx, String simpleName,
                                         String propertyName, String defaultValue) {
        if (StringUtil.isEmpty(simpleName) || StringUtil.isEmpty(propertyName)) {
            return null;
        }
        SharedPreferences sp = ctx.getSharedPreferences(simpleName, Context.MODE_PRIVATE);
        return sp.getString(propertyName, defaultValue);
    }

    /**
     * Writes a string synchronously. It returns false for empty names, otherwise the commit
     * result.
     */
    public static boolean writePreferences(Context ctx, String simpleName,
                                           String propertyName, String value) {
        if (StringUtil.isEmpty(simpleName) || StringUtil.isEmpty(propertyName)) {
            return false;
        }
        SharedPreferences sp = ctx.getSharedPreferences(simpleName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(propertyName, value);
        return spe.commit();
    }

    /**
     * Float values kept in the book-store preferences file.
     */
    public static float readBookStoreSetting(Context ctx, String name, float defaultValue) {
        SharedPreferences sp = ctx.getSharedPreferences("bookstore_version", Context.MODE_PRIVATE);
        return sp.getFloat(name, defaultValue);
    }

    public static boolean writeBookStoreSetting(Context ctx, String name, float value) {
        SharedPreferences sp = ctx.getSharedPreferences("bookstore_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putFloat(name, value);
        return spe.commit();
    }

    /**
     * Last click time on the book list, 0 when never stored.
     */
    public static long readBookListTips(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("bookstore_version", Context.MODE_PRIVATE);
        return sp.getLong("booklist_click_time", 0);
    }

    public static boolean writeBookListTips(Context ctx, long click_time) {
        SharedPreferences sp = ctx.getSharedPreferences("bookstore_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putLong("booklist_click_time", click_time);
        return spe.commit();
    }

    /**
     * Phone number from the user_data preferences file, or an empty string.
     */
    public static String readUserPhone(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        return sp.getString("phone", "");
    }

    public static boolean writeUserPhone(Context ctx, String phone) {
        SharedPreferences sp = ctx.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("phone", phone);
        return spe.commit();
    }

    /**
     * Integer kept under test_ip_v6 in the ip_address file.
     */
    public static int readIPSetting(Context ctx, int defaultV) {
        SharedPreferences sp = ctx.getSharedPreferences("ip_address", Context.MODE_PRIVATE);
        return sp.getInt("test_ip_v6", defaultV);
    }

    public static boolean writeIPSetting(Context ctx, int v) {
        SharedPreferences sp = ctx.getSharedPreferences("ip_address", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("test_ip_v6", v);
        return spe.commit();
    }

    /**
     * Flag kept in the bkshelf_menu file.
     */
    public static boolean readNewIconMenuSeting(Context ctx, boolean defaultV) {
        SharedPreferences sp = ctx.getSharedPreferences("bkshelf_menu", Context.MODE_PRIVATE);
        return sp.getBoolean("isshow", defaultV);
    }

    public static boolean writeNewIconMenuSeting(Context ctx, boolean v) {
        SharedPreferences sp = ctx.getSharedPreferences("bkshelf_menu", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("isshow", v);
        return spe.commit();
    }

    /**
     * Flag kept in the shelfstyle file under islist.
     */
    public static boolean readShelfStyle(Context ctx, boolean defaultV) {
        SharedPreferences sp = ctx.getSharedPreferences("shelfstyle", Context.MODE_PRIVATE);
        return sp.getBoolean("islist", defaultV);
    }

    public static boolean writeShelfStyle(Context ctx, boolean v) {
        SharedPreferences sp = ctx.getSharedPreferences("shelfstyle", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("islist", v);
        return spe.commit();
    }

    /**
     * Ints kept as strings. For example, 3 is stored as "3" and read back by parsing. A
     * non-numeric stored string throws NumberFormatException.
     */
    private int getInt(String name, int def) {
        return Integer.parseInt(sp.getString(name, Integer.toString(def)));
    }

    private void putInt(String name, int v) {
        spe.putString(name, Integer.toString(v));
    }

    /**
     * Booleans kept as "true" or "false". Any other stored text parses as false.
     */
    private boolean getBoolean(String name, boolean def) {
        return Boolean.parseBoolean(sp.getString(name, Boolean.toString(def)));
    }

    private void putBoolean(String name, boolean v) {
        spe.putString(name, Boolean.toString(v));
    }

    /**
     * Creates upload_book if missing.
     */
    private boolean createUploadBookTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append("upload_book")
                .append('(')
                .append("book_id")
                .append(" INTEGER PRIMARY KEY autoincrement, ")
                .append("book_name").append(" TEXT, ")
                .append("book_progress").append(" TEXT, ")
                .append("book_readtime").append(" TEXT, ")
                .append("book_author").append(" TEXT, ")
                .append("book_channel").append(" TEXT");
        sb.append(");");
        try {
            db.execSQL(sb.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Maps every upload row to a BookUrl. book_name becomes url and book_progress becomes the
     * percent.
     */
    public ReadHistory readUpload() {
        ReadHistory history = new ReadHistory();
        Cursor cursor = null;
        try {
            if (db == null || !db.isOpen()) {
                return history;
            }
            cursor = db.query("upload_book", TABLE_UPLOAD_FLDS, null, null, null, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                BookUrl bu = new BookUrl();
                bu.lastReadBmc = new BookmarkWithContent();
                bu.id = cursor.getInt(0);
                bu.url = cursor.getString(1);
                String re = cursor.getString(2);
                // A progress that is not a number throws here, and the rows after it are not read.
                float percent = Float.parseFloat(re);
                bu.lastReadBmc.percent = percent;
                bu.lastReadDate = cursor.getString(3);
                history.add(bu);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }
        return history;
    }

    /**
     * Inserts the URL, percent as text and read date. Author and channel stay null.
     */
    public void addUpload(BookUrl url) {
        if (url != null && db.isOpen()) {
            ContentValues values = new ContentValues();
            String percent = Float.toString(url.lastReadBmc.percent);
            values.put("book_name", url.url);
            values.put("book_progress", percent);
            values.put("book_readtime", url.lastReadDate);
            db.insert("upload_book", "book_id", values);
        }
    }

    /**
     * Updates the row whose book_id equals url.id.
     */
    public void updateUpload(BookUrl url) {
        if (url != null && db.isOpen()) {
            ContentValues values = new ContentValues();
            String percent = Float.toString(url.lastReadBmc.percent);
            values.put("book_name", url.url);
            values.put("book_progress", percent);
            values.put("book_readtime", url.lastReadDate);
            db.update("upload_book", values, "book_id" + "=" +
                    Long.toString(url.id), null);
        }
    }

    /**
     * Creates batch_download_count if missing.
     */
    private boolean createBatchDownloadTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append("batch_download_count")
                .append('(')
                .append("_id")
                .append(" INTEGER PRIMARY KEY autoincrement, ")
                .append("user_name").append(" TEXT, ")
                .append("book_id").append(" LONG, ")
                .append("vcount").append(" LONG, ")
                .append("isremember").append(" LONG");
        sb.append(");");
        try {
            db.execSQL(sb.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the remembered count and flag for a user and book, or a default ChargeRemember.
     */
    public ChargeRemember findBookBatchDownloadNum(String username, long bookid) {
        ChargeRemember cremeber = new ChargeRemember();
        Cursor cursor = null;
        try {
            if (db == null || !db.isOpen()) {
                return cremeber;
            }
            // The book id is concatenated into the SQL; the user name is bound.
            String where = "user_name" + "=?" + " and " + "book_id" + "=" + Long.toString(bookid);
            cursor = db.query("batch_download_count", TABLE_BD_FLDS, where, new String[]{username}, null, null, null);
            if (cursor != null) {
                // When no row matches, moveToFirst returns false and the ChargeRemember keeps its
                // default values. If several rows match, only the first one is read.
                if (cursor.moveToFirst()) {
                    cremeber.num = cursor.getLong(3);
                    cremeber.remember = cursor.getLong(4);
                }
                cursor.close();
            }
        } catch (Exception ex) {

        }
        return cremeber;
    }
    
    /**
	 * 更新批量下载数量记录
	 */
	public void updateBookBatchDownloadNum(String userid, long bookid, long num, long isremember) {
		// Upserts the per-user, per-book batch record. A failed lookup also leaves _id at -1 and
		// leads to an insert.
		int _id = -1;
		try {
			if (db != null && db.isOpen()) {
				StringBuffer sb = new StringBuffer();
				sb.append("user_name=?");
				sb.append(" and ");
				sb.append("book_id=" + Long.toString(bookid));
				Cursor cursor = db.query("batch_download_count", TABLE_BD_FLDS, sb.toString(), new String[] { String.valueOf(userid) }, null, null, null);
				if (cursor != null) {
					// When no row matches, _id stays at -1, so the code below inserts a new row
					// instead of updating.
					if (cursor.moveToFirst()) {
						_id = cursor.getInt(0);
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
		}

		// The same values serve both the insert and the update.
		ContentValues initialValues = new ContentValues();
		initialValues.put("user_name", userid);
		initialValues.put("book_id", bookid);
		initialValues.put("vcount", num);
		initialValues.put("isremember", isremember);;
		try {
			if (_id < 0) {
				db.insert("batch_download_count", "_id", initialValues);
			} else {
				db.update("batch_download_count", initialValues, "_id=" + Long.toString(_id), null);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 删除指定用户指定书籍的批量下载记录
	 */
	public void deletBookBatchDownloadNum(String userid, long bookid) {
		
		// Removes one book's batch record for the user. An empty user does nothing.
		if (StringUtil.isEmpty(userid)) {
			return;
		}
		try {
			if (db != null && db.isOpen()) {
				StringBuffer sb = new StringBuffer();
				sb.append("user_name=?");
				sb.append(" and ");
				sb.append("book_id=" + Long.toString(bookid));
				db.delete("batch_download_count", sb.toString(), new String[] { userid });
			}
		} catch (Exception e) {
		}
	}

	
	/**
	 * Removes all batch records of a user.
	 */
	public void deletBookBatchDownloadNum(String userid) {
		if (StringUtil.isEmpty(userid)) {
			return;
		}
		try {
			if (db != null && db.isOpen()) {
				StringBuffer sb = new StringBuffer();
				sb.append("user_name=?");
			
				db.delete("batch_download_count", sb.toString(), new String[] { userid });
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns at once if BOOKLIST already exists.
	 */
	private boolean createListTable() {
		if (tableIsExist("BOOKLIST")) {
			return true;
		}
		StringBuilder bulider = new StringBuilder();
		bulider.append("CREATE TABLE IF NOT EXISTS BOOKLIST(");
		bulider.append("_ID INTEGER PRIMARY KEY autoincrement, ");
		bulider.append("USERID TEXT, ");
		bulider.append("BOOKID LONG, ");
		bulider.append("CHAPTER INTEGER, ");
		bulider.append("VOLUMENAME TEXT, ");
		bulider.append("FILEEXT TEXT, ");
		bulider.append("WORDS INTEGER, ");
		bulider.append("SIZE INTEGER, ");
		bulider.append("DOWNLOADTYPE INTEGER, ");
		bulider.append("VOLUMEID TEXT, ");
		bulider.append("HASPAY INTEGER, ");
		bulider.append("PURCHASETYPE INTEGER); ");
		try {
			String createTable = bulider.toString();
			db.execSQL(createTable);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
    
	/**
	 * Marks one chapter as bought. With flag it always writes. Without flag it writes only when
	 * the stored HASPAY is 0, and a missing row gives -1, which skips the write.
	 */
	public void updateChapterIscp(String id, String userid,int chapterindex,boolean flag) {
		try {
			if (id == null || !db.isOpen()) {
				return;
			}
			if (flag || 0 == hasChapter(id, userid, chapterindex)) {
				ContentValues initialValues = new ContentValues();
				initialValues.put("HASPAY", 1);
				String cond = "BOOKID=? and USERID=? and CHAPTER=" + chapterindex;
				db.update("BOOKLIST", initialValues, cond, new String[] { id, String.valueOf(userid) });
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the bought chapters (HASPAY 1) of a book for a user, ordered by chapter. It is empty
	 * for ids of zero or less.
	 */
	public NBSBookVolumeSet findBookBoughtList(int id, String userid) {
		NBSBookVolumeSet bookVolumeSet = new NBSBookVolumeSet();
		try {
			if (db != null && db.isOpen()) {
				if (id > 0) {
					// The quoted '1' is converted by the integer column's affinity, so it matches
					// HASPAY 1.
					String cond = "BOOKID=" + id + " and USERID=? and HASPAY='1' order by CHAPTER asc" ;
					Cursor cursor = db.query("BOOKLIST", TABLE_BOUGHT_VOLUMS_FLDS, cond, new String[] { String.valueOf(userid) }, null, null, null);
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) {
						NBSBookVolume volum = new NBSBookVolume();
						volum.index = cursor.getInt(0);
						volum.name = cursor.getString(2);
						volum.extName = cursor.getString(3);
						volum.word = cursor.getInt(4);
						volum.size = cursor.getInt(5);
						volum.downloadType = cursor.getInt(6);
						volum.id = cursor.getString(7);
						volum.purchaseType = cursor.getInt(8);
						volum.iscp = cursor.getInt(9);
						
						bookVolumeSet.add(volum);
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
		} catch (Error e) {
		} catch (Exception e) {
		}
		return bookVolumeSet;
	}

	/**
	 * Returns the book's chapters from start upward, at most count of them when count is positive,
	 * as long as their indexes run without gaps.
	 */
	public NBSBookVolumeSet findBookVolums(Context context, String id, String userid, int start, int count) {
		NBSBookVolumeSet bookVolumeSet = new NBSBookVolumeSet();
		lastIndex = 0;
		try {
			if (db != null && db.isOpen()) {
				if (id != null) {
					// ORDER BY and LIMIT are appended to the selection text.
					String cond = "BOOKID=? and USERID=? and CHAPTER >= " + start + " order by CHAPTER asc";
					if(count > 0){
						cond = cond + " limit " + count;
					}
					Cursor cursor = db.query("BOOKLIST", TABLE_BOUGHT_VOLUMS_FLDS, cond, new String[] { id, String.valueOf(userid) }, null, null, null);
					cursor.moveToFirst();
					// Seeded so the first chapter must equal start. For example, start 1 with
					// stored chapters 1, 2, 3 and 5 returns 1, 2 and 3.
					lastIndex = start - 1;
					while (cursor.isAfterLast() == false) {
						NBSBookVolume volum = new NBSBookVolume();
						volum.index = cursor.getInt(0);
						volum.name = cursor.getString(2);
						volum.extName = cursor.getString(3);
						volum.word = cursor.getInt(4);
						volum.size = cursor.getInt(5);
						volum.downloadType = cursor.getInt(6);
						volum.id = cursor.getString(7);
						volum.purchaseType = cursor.getInt(8);
						volum.iscp = cursor.getInt(9);
						
						if(lastIndex == volum.index-1){
							bookVolumeSet.add(volum);
						}else{
							// With a network available, a gap deletes every stored chapter after
							// the last one in sequence and ends the scan so the list can be
							// fetched again.
							if(AndroidHardware.networkIsAvailable(context)){//有网有数据丢失
								//章节不连续，删除此后的章节
								deleteChaptersByIdAndChapterId(id,lastIndex);
								
								break;
							}
							//无网数据缺失使用已缓存数据
						}
						// Offline, the out-of-sequence chapter is left out, but tracking moves to
						// its index. For example, after 3 and 5, chapter 6 is added again.
						lastIndex = volum.index;
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bookVolumeSet;
	}
	
	/**
	 * True when the user has any stored chapter row for this book.
	 */
	public boolean findIfChapterHasBought(int id, String userid,long index){
		boolean isOk = false;
		try {
			if (db != null && db.isOpen()) {
				if (id > 0) {
					String cond = "BOOKID=" + id + " and USERID=? order by CHAPTER asc" ;
					Cursor cursor = db.query("BOOKLIST", TABLE_BOUGHT_VOLUMS_FLDS, cond, new String[] { String.valueOf(userid) }, null, null, null);
					cursor.moveToFirst();
					
					isOk = cursor.isAfterLast() == false?true:false;
					
					cursor.close();
				}
			}
		} catch (Error e) {
		} catch (Exception e) {
		}
		return isOk;
	}
	
	/**
	 * 查询本地章节的购买状态
	 * @return 章节的 HASPAY 值；本地不存在该章节时返回 -1
	 */
	public int hasChapter(String id, String userid,int index) {
		// CHAPTER is compared as quoted text, which integer affinity converts to a number.
		int iscp = -1;
		try {
			if (db != null && db.isOpen()) {
				if (id != null) {
					String cond = "BOOKID=? and USERID=? and CHAPTER='" + index + "'";
					Cursor cursor = db.query("BOOKLIST", TABLE_BOUGHT_VOLUMS_FLDS, cond, new String[] { id, String.valueOf(userid) }, null, null, null);
					cursor.moveToFirst();
					if (cursor.isAfterLast() == false) {
						iscp = cursor.getInt(9);
					}
					cursor.close();
				}
			}
		} catch (Error e) {
		} catch (Exception e) {
		}
		return iscp;
	}

	/**
	 * Number of stored chapters of the book for the user, or 0.
	 */
	public int getChapterCounts(int id, String userid) {
		int count = 0;
		try {
			if (db != null && db.isOpen()) {
				if (id > 0) {
					String cond = "BOOKID=" + id + " and USERID=?";
					Cursor cursor = db.query("BOOKLIST", TABLE_BOUGHT_VOLUMS_FLDS, cond, new String[] { String.valueOf(userid) }, null, null, null);
					cursor.moveToFirst();
					if (cursor.isAfterLast() == false) {
						count = cursor.getCount();
					}
					cursor.close();
				}
			}
		} catch (Error e) {
		} catch (Exception e) {
		}
		return count;
	}

	/**
	 * Deletes all chapter rows of a book for every user.
	 */
	public void deleteChaptersById(String id) {
		if (null == id || !db.isOpen()) {
			return;
		}
		String cond = "BOOKID=?";
		db.delete("BOOKLIST", cond, new String[] { id });
	}
	/**
	 * Deletes chapters with index above the given one for every user. For example, index 3 keeps
	 * 1, 2 and 3.
	 */
	public void deleteChaptersByIdAndChapterId(String id,int index) {
		if (null == id || !db.isOpen()) {
			return;
		}
		String cond = "BOOKID=? and CHAPTER>" + index;
		db.delete("BOOKLIST", cond, new String[] { id });
	}
	
	
	
	/**
	 * Last folder browsed for local books, defaulting to the external storage root followed by
	 * "/".
	 */
	public static String readBookPath(Context context) {
		SharedPreferences sp = context.getSharedPreferences("lastlocalbook", Context.MODE_PRIVATE);
		return sp.getString("bookpath", getSDCardDir("/"));
	}
	
	/**
	 * Commits synchronously and returns whether the write succeeded.
	 */
	public static boolean writeBookPath(Context context, String path) {
		SharedPreferences sp = context.getSharedPreferences("lastlocalbook", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("bookpath", path);
		return editor.commit();
	}
	
	/**
	 * Creates the WOBOOK table. BEGINCHARPTER and BOOKID are added afterwards, in one try block,
	 * so if the first ALTER throws the second is not attempted.
	 */
	private boolean  CreateWoReaderBookTable()
	{
		StringBuilder bulider = new StringBuilder();
		bulider.append("CREATE TABLE IF NOT EXISTS WOBOOK(");
		bulider.append("_ID INTEGER PRIMARY KEY autoincrement, ");
		bulider.append("CNTINDEX TEXT, ");
		bulider.append("CHAPTERALLINDEX TEXT, ");
		bulider.append("VOLUMEALLINDEX TEXT, ");
		bulider.append("CHAPTERSENO LONG NULL);");
		try {
			String createTable = bulider.toString();
			db.execSQL(createTable);
			
		
		} catch (Exception e) {
			return false;
		}
		//兼容旧表：补充 BEGINCHARPTER 和 BOOKID 字段
		try {
			String sql  = "ALTER TABLE WOBOOK ADD COLUMN BEGINCHARPTER LONG";
			db.execSQL(sql);
			
			sql  = "ALTER TABLE WOBOOK ADD COLUMN BOOKID TEXT";
			db.execSQL(sql);
			
		
		} catch (Exception e) {
			
		}
		return true;
	}
	
	//插入记录
	public void InsertWoReaderAllColum(String cntindex,String cpterindex,String volumeindex,long seno ,long beginCharpter,String bookid)
	{
		//不存在
		if (!hasWoReaderTheBook(cntindex))
		{
				// Inserts only when no row with this CNTINDEX exists; an existing row is not
				// updated. Empty strings are left out, and the numbers and bookid are always
				// written.
				ContentValues initialValues = new ContentValues();
				if (!StringUtil.isEmpty(cntindex))
				{
				  initialValues.put("CNTINDEX", cntindex);
				}
				if (!StringUtil.isEmpty(cpterindex))
				{
				  initialValues.put("CHAPTERALLINDEX", cpterindex);
				}
				if (!StringUtil.isEmpty(volumeindex))
				{
				  initialValues.put("VOLUMEALLINDEX", volumeindex);
				}
				  initialValues.put("CHAPTERSENO", seno);
				  initialValues.put("BEGINCHARPTER", beginCharpter);
				  initialValues.put("BOOKID", bookid);
				try {
					db.insert("WOBOOK", "_ID", initialValues);
				} catch (Exception e) {
				}
		}
	}
	

	
	//读取记录
	public WoReaderDBModel GetWoReaderBook(String cntindex)
	{
		// Maps the first WOBOOK row with this CNTINDEX, or returns null.
		WoReaderDBModel dbModel  = null;
		try {
			if (db != null && db.isOpen()) {
					String cond = "CNTINDEX=?";
					String[] vaule  = new String[]{"CNTINDEX","CHAPTERALLINDEX","VOLUMEALLINDEX","CHAPTERSENO","BEGINCHARPTER"};
					Cursor cursor = db.query("WOBOOK", vaule, cond, new String[] { String.valueOf(cntindex) }, null, null, null);
					cursor.moveToFirst();
					if (cursor.isAfterLast() == false) {
						dbModel = new WoReaderDBModel();
						dbModel.cntindex = cursor.getString(0);
						dbModel.chapterallindex = cursor.getString(1);
						dbModel.volumeallindex = cursor.getString(2);
						dbModel.chapterseno = cursor.getLong(3);
						dbModel.begincharpter = cursor.getLong(4);
					}
					cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return dbModel;
	}
	
	/**
	 * True when a WOBOOK row has this CNTINDEX.
	 */
	public boolean hasWoReaderTheBook(String cntindex) {
		boolean iscp = false;
		try {
			if (db != null && db.isOpen()) {
					String cond = "CNTINDEX=?";
					String[] vaule  = new String[]{"CNTINDEX"};
					Cursor cursor = db.query("WOBOOK", vaule, cond, new String[] { String.valueOf(cntindex) }, null, null, null);
					cursor.moveToFirst();
					if (cursor.isAfterLast() == false) {
						iscp = true;
					}
					cursor.close();
			}
		} catch (Error e) {
		} catch (Exception e) {
		}
		return iscp;
	}
	
	 /**
	  * Sets READERACCESS on the user's cloud row for this net book.
	  */
	 public void setReaderAccess(String id, long cntbid, int raccess)
	 {
	   	try {
			if (db != null && db.isOpen()) {
					String cond = "USERID=? and NETBOOKID=" + Long.toString(cntbid);
					ContentValues initialValues = new ContentValues();
					initialValues.put("READERACCESS", raccess);
					db.update("NETBOOKSHELF", initialValues, cond, new String[] { String.valueOf(id) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	 }
	 
	 
	 /**
	  * 修改书架书籍的章节数
	  */
	 public void setBookMaxNum(String id, long cntbid, int maxNum)
	 {
	   	// Writes the chapter count into VCT for the user's cloud row.
	   	try {
			if (db != null && db.isOpen()) {
					String cond = "USERID=? and NETBOOKID=" + Long.toString(cntbid);
					ContentValues initialValues = new ContentValues();
					initialValues.put("VCT", maxNum);
					db.update("NETBOOKSHELF", initialValues, cond, new String[] { String.valueOf(id) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	 }

	 //清空WoReader书籍表
	 public void DeleteWoreaderBoook(String id)
	 {
		 
		 	// Removes every WOBOOK row.
		 	try {
				if (db != null && db.isOpen()) {
					String cond = null;
					db.delete("WOBOOK", cond, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
	 }
	 /**
	  * Removes WOBOOK rows whose BOOKID equals cntbid.
	  */
	 public void DeleteWoShelf(String id,String cntbid)
	 {
		 
		 try {
			 if (db != null && db.isOpen()) {
				 String cond = " BOOKID=?";
				 db.delete("WOBOOK", cond, new String[] { String.valueOf(cntbid) });
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 } catch (Error e) {
			 e.printStackTrace();
		 }
	 }
	 
	/**
	 * Merges a chapter list into BOOKLIST. Existing chapters may get their HASPAY changed; new
	 * chapters are inserted whole. It returns true even when a failure stops it part-way.
	 */
	public boolean insertBoughtChapters(String id, String userid,NBSBookVolumeSet bookVolumeSet,boolean needhandler) {
		try {
			if (id == null || !db.isOpen()) {
				return false;
			}
			if (bookVolumeSet != null) {
				ContentValues initialValues = new ContentValues();
				for (NBSBookVolume volum : bookVolumeSet) {
					initialValues.clear();
					// hasChapter returns -1 when the row is missing, so any other value means the
					// chapter is stored.
					boolean hashbook = -1 != hasChapter(id, userid, volum.index);
					if (hashbook) {
						if(needhandler){
							// Pay state is copied only for purchase type 2. It is 1 when bought
							// and 0 when not, and other types leave HASPAY untouched.
							if (volum.purchaseType == 2 && volum.iscp == 1) {
								// 找到该卷且已经购买过
								initialValues.put("HASPAY", 1);
							} else if (volum.purchaseType == 2 && volum.iscp == 0) {
								// 找到该卷且未 购买过
								initialValues.put("HASPAY", 0);
							}
						}
					} else {
						// 没有找到该卷
						initialValues.put("USERID", userid);
						initialValues.put("BOOKID", id);
						initialValues.put("CHAPTER", volum.index);
						initialValues.put("VOLUMENAME", volum.name);
						initialValues.put("FILEEXT", volum.extName);
						initialValues.put("WORDS", volum.word);
						initialValues.put("SIZE", volum.size);
						initialValues.put("DOWNLOADTYPE", volum.downloadType);
						initialValues.put("VOLUMEID", volum.id);
						initialValues.put("PURCHASETYPE", volum.purchaseType);
						if(needhandler){
							if (volum.purchaseType == 2 && volum.iscp == 1) {
								// 已购买
								initialValues.put("HASPAY", 1);
							} else if (volum.purchaseType == 2 && volum.iscp == 0) {
								// 未购买
								initialValues.put("HASPAY", 0);
							}
						}else{
							// Without needhandler, new chapters always start as unpaid.
							initialValues.put("HASPAY", 0);
						}
					}
					// Writes are serialized on the database object, so concurrent callers that
					// lock it do not interleave.
					synchronized (db) {
						if (hashbook) {
							if (initialValues.size() > 0) {
								String cond = "BOOKID=? and USERID=? and CHAPTER=" + volum.index;
								db.update("BOOKLIST", initialValues,cond, new String[] { id, String.valueOf(userid) });
							}
							Log.i("YAN", "" + volum.index);
						} else {
							db.insert("BOOKLIST", "_ID", initialValues);
						}
					}
				}
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached after errors too, because exceptions are caught inside.
		return true;
	} 
	
	private boolean CreateWoReaderBookListTable()
	{
		
		
		// The table name comes from BookChargeList, which the constructor sets before this runs.
		String createTable = "CREATE TABLE IF NOT EXISTS " + BookChargeList + "(" 
										+ "CNTINDEX TEXT, "
										+ "VOLUMELIST TEXT, "
										+ "CHARGENUMS INTEGER, "
										+ "BOOKID TEXT "
										+ ");";
		try {
			db.execSQL(createTable);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	
	/**
	 * With force an existing row gets its VOLUMELIST replaced. A missing row is inserted with
	 * every column. An existing row without force is left alone.
	 */
	public void InsertWoReaderColumBookList(String cntindex,String volumeList,String bookid , boolean force,long chargeNumbs)
	{
		if (hasWoReaderTheBookList(cntindex) && force)
		{
			//直接更新
			ContentValues initialValues = new ContentValues();
			if (!StringUtil.isEmpty(cntindex))
			{
				initialValues.put("CNTINDEX", cntindex);
			}
			if (!StringUtil.isEmpty(volumeList))
			{
				initialValues.put("VOLUMELIST", volumeList);
			}
			try {
				String cond = "CNTINDEX=?";
				long value = db.update(BookChargeList, initialValues, cond, new String[] { String.valueOf(cntindex) });
				System.out.println(value);
			} catch (Exception e) {
				e.getStackTrace();
			} 
		}
		else if (!hasWoReaderTheBookList(cntindex))
		{
				//不存在
				ContentValues initialValues = new ContentValues();
				if (!StringUtil.isEmpty(cntindex))
				{
				  initialValues.put("CNTINDEX", cntindex);
				}
				if (!StringUtil.isEmpty(volumeList))
				{
				  initialValues.put("VOLUMELIST", volumeList);
				}
				  initialValues.put("BOOKID", bookid);
				  initialValues.put("CHARGENUMS", chargeNumbs);
				try {
					long value = db.insert(BookChargeList, null, initialValues);
					System.out.println(value);
				} catch (Exception e) {
					e.getStackTrace();
				}
		}
	}
	
	
	/**
	 * True when the charge-list table has a row with this CNTINDEX.
	 */
	public boolean hasWoReaderTheBookList(String cntindex) {
		boolean iscp = false;
		try {
			if (db != null && db.isOpen()) {
					String cond = "CNTINDEX=?";
					String[] vaule  = new String[]{"CNTINDEX"};
					Cursor cursor = db.query(BookChargeList, vaule, cond, new String[] { String.valueOf(cntindex) }, null, null, null);
					cursor.moveToFirst();
					if (cursor.isAfterLast() == false) {
						iscp = true;
					}
					cursor.close();
			}
		} catch (Error e) {
		} catch (Exception e) {
		}
		return iscp;
	}
	
	/**
	 * CHARGENUMS of the row, or 0.
	 */
	public int GetWoReaderTheBookListNums(String cntindex) {
		int iscp = 0;
		try {
			if (db != null && db.isOpen()) {
					String cond = "CNTINDEX=?";
					String[] vaule  = new String[]{"CHARGENUMS"};
					Cursor cursor = db.query(BookChargeList, vaule, cond, new String[] { String.valueOf(cntindex) }, null, null, null);
					cursor.moveToFirst();
					if (cursor.isAfterLast() == false) {
						iscp = cursor.getInt(0);
					}
					cursor.close();
			}
		} catch (Error e) {
		} catch (Exception e) {
		}
		return iscp;
	}
	
	/**
	 * 从本地读取目录及收费章节数
	 */
	@SuppressLint("NewApi")
	public ThridPartyBookVolumeSet GetBooklistJson(String cntIndex) {
		// Parses the stored chapter list JSON and pairs it with the charge count. It returns null
		// when nothing is stored, and errors are not caught here.
		String booklist = "";
		int chargeNum = 0;
		if (db != null && db.isOpen()) {
			String cond = "CNTINDEX=?";
			String[] vaule  = new String[]{"VOLUMELIST","CHARGENUMS"};
			
			Cursor cursor = db.query(BookChargeList, vaule, cond, new String[] { String.valueOf(cntIndex) }, null, null, null);
			cursor.moveToFirst();
			if (cursor.isAfterLast() == false) {
				booklist = cursor.getString(0);
				chargeNum = cursor.getInt(1);
			}
			cursor.close();
		}
		
		// An empty or missing list returns null.
		if (!StringUtil.isEmpty(booklist)){
			ThridPartyBookVolumeSet thridPartyBookVolumeSet = new ThridPartyBookVolumeSet();
			NBSBookVolumeSet netbooklist = (NBSBookVolumeSet)ThridPartyHelper.parseDatas(booklist,NBSBookVolumeSet.class);
			thridPartyBookVolumeSet.SetBookVolumLists(netbooklist);
			thridPartyBookVolumeSet.setNum(chargeNum);
			return thridPartyBookVolumeSet;
		}else {
			return null;
		}
	}
	
	/**
	 * 从本地读取原始目录字符串
	 */
	@SuppressLint("NewApi")
	public String GetBooklistString(String cntIndex) {
		// Raw stored list text, or an empty string when there is no row.
		String booklist = "";
		if (db != null && db.isOpen()) {
			String cond = "CNTINDEX=?";
			String[] vaule  = new String[]{"VOLUMELIST","CHARGENUMS"};
			
			Cursor cursor = db.query(BookChargeList, vaule, cond, new String[] { String.valueOf(cntIndex) }, null, null, null);
			cursor.moveToFirst();
			if (cursor.isAfterLast() == false) {
				booklist = cursor.getString(0);
			}
			cursor.close();
		}
		return booklist;
	}
	
	/**
	 * Deletes the charge-list row for this CNTINDEX.
	 */
	public void DeleteBooklist(String cntindex)
	{
		try {
			if (db != null && db.isOpen()) {
					String cond = "CNTINDEX=?";
				   int count =	db.delete(BookChargeList, cond, new String[] { String.valueOf(cntindex) });
				   System.out.println(count);
			}
		} catch (Error e) {
		} catch (Exception e) {
		}
	}
	
	
	
	//创建HeReader书籍列表表
	private boolean CreateHeReaderBookListTable()
	{
		// Creates HEBOOKLIST, keyed in practice by BID.
		StringBuilder bulider = new StringBuilder();
		bulider.append("CREATE TABLE IF NOT EXISTS HEBOOKLIST(");
		bulider.append("_ID INTEGER PRIMARY KEY autoincrement, ");
		bulider.append("BID TEXT, ");
		bulider.append("BOOKID TEXT, ");
		bulider.append("CHARGENUMS INTEGER, ");
		bulider.append("VOLUMELIST TEXT); ");
		try {
			String createTable = bulider.toString();
			db.execSQL(createTable);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Same force and insert rules as InsertWoReaderColumBookList, keyed by BID.
	 */
	public void InsertHeReaderColumBookList(String bid,String volumeList,int chargeNums,String bookid ,boolean force)
	{
		if (hasHeReaderTheBookList(bid) && force)
		{
			//直接更新
			ContentValues initialValues = new ContentValues();
			if (!StringUtil.isEmpty(bid))
			{
				initialValues.put("BID", bid);
			}
			if (!StringUtil.isEmpty(volumeList))
			{
				initialValues.put("VOLUMELIST", volumeList);
			}
			try {
				String cond = "BID=?";
				long value = db.update("HEBOOKLIST", initialValues, cond, new String[] { String.valueOf(bid) });
				System.out.println(value);
			} catch (Exception e) {
				e.getStackTrace();
			} 
		}
		else if (!hasHeReaderTheBookList(bid))
		{
				//不存在
				ContentValues initialValues = new ContentValues();
				if (!StringUtil.isEmpty(bid))
				{
				  initialValues.put("BID", bid);
				}
				if (!StringUtil.isEmpty(volumeList))
				{
				  initialValues.put("VOLUMELIST", volumeList);
				}
				  initialValues.put("BOOKID", bookid);
				  initialValues.put("CHARGENUMS", chargeNums);
				try {
					long value = db.insert("HEBOOKLIST", null, initialValues);
					System.out.println(value);
				} catch (Exception e) {
					e.getStackTrace();
				}
		}
	}

    //鹤阅榜  这两个数据库操作，，
    public boolean hasHeReaderTheBookList(String bookName) {
        // True when a HEBOOKLIST row has this BID.
        boolean hasData = false;
        try {
            if (db != null && db.isOpen()) {
                String selectStrs = "BID=?";
                String[] columns = {"BID"};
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

    /**
     * Parses the stored list for this BID with its charge count. It returns null when nothing is
     * stored.
     */
    @SuppressLint("NewApi")
    public ThridPartyBookVolumeSet GetHeBooklistJson(String bookName) {
        String json = "";
        int number = 0;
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
        // Compares each incoming mark with the stored one by dput and returns those that are
        // newer. Marks not on the shelf are skipped.
        ArrayList<BookNetMark> needs = new ArrayList<BookNetMark>();
        BookNetMark old = null, ne = null;
        for (BookNetMark mk : lists) {
            old = null;
            if ((old = getBookNetMark(userName, mk.book_identity)) == null)
                continue;
            // A stored dput of 0 means no time has been recorded, so the incoming values are
            // adopted without being reported.
            if (old.dput != 0) {
                if (mk.dput > old.dput) {
                    ne = mk;
                    needs.add(ne);
                    saveSingleCloudReadHistory(userName, old, false);
                } else {
                    // Not newer, so the stored mark takes the incoming dput, moid and vct. Saving
                    // with needChange true writes the new dput. For example, stored 100 and
                    // incoming 90 stores 90.
                    old.dput = mk.dput;
                    old.moid = mk.moid;
                    old.vct = mk.vct;
                    saveSingleCloudReadHistory(userName, old, true);
                }
            } else {
                // The first time a dput is seen it is recorded in the same way.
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
        // Runs on a new background thread, so the callback also fires on that thread after every
        // book has been handled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userName = ApplicationInfo.nbsApi.getUserName();
                for (BookNetMark bookNetMark : list) {
                    // Drops the book's BOOKLIST rows for every user, then deletes its files.
                    StorageService.this.db.delete("BOOKLIST", "BOOKID=?",
                            new String[]{String.valueOf(bookNetMark.book_identity)});
                    String epubPath = KOCFileUtil.getBookPath(context, userName, bookNetMark.book_name);
                    String kocPath = KOCFileUtil.getSingleKocPath(context, userName, bookNetMark.book_name);
                    File bookPdf = new File(epubPath);
                    if (bookPdf.exists()) {
                        boolean deleteResult = FileSystem.deleteAllFile(bookPdf);
                        MLog.d("Berlin", "---------call deleteAllFile result----------" + deleteResult);
                    }
                    File kocDetailDir = new File(kocPath);
                    if (kocDetailDir.exists()) {
                        boolean result = kocDetailDir.delete();
                        MLog.d("Berlin", "---------call file.delete() result----------" + result);
                    }
                    // Re-saves the mark with needChange true, which also writes its dput.
                    StorageService.this.saveSingleCloudReadHistory(userName, bookNetMark, true);
                }
                if (callBack != null) {
                    callBack.onFinished(null);
                }
            }
        }).start();
    }

    /**
     * Recomputes downCount for a downloaded book (cprs 2) and saves the mark, with isLogin passed
     * on as needChange. It returns false if anything throws.
     */
    public boolean saveSingleCloudReadHistory(String userName, BookNetMark bookNetMark,
                                              boolean isLogin) {
        boolean needRecord = false;
        try {
            if (bookNetMark != null) {
                // Same rule as in saveCloudReadHistory: header maxIndex plus one, capped by vct.
                // For example, maxIndex 4 and vct "3" give 3.
                if (bookNetMark.cprs == 2) {
                    KOCHeader header = KOCFileUtil.readKocHeader(ApplicationInfo.nbsApi.getUserName(),
                            bookNetMark.book_name, bookNetMark.book_identity + "");
                    if (header != null) {
                        int count = header.maxIndex(Long.toString(bookNetMark.book_identity)) + 1;
                        if (bookNetMark.vct != null) {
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

            // needRecord is false here, so the save is not treated as a download.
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
        // Creates USER_FONTS_TABLE if missing.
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

    /**
     * A found row sets id from its FONT_PATH column. id stays -1 only when no row is found or the
     * read fails.
     */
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

    /**
     * All fonts with a name, newest first.
     */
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

    /**
     * False when nothing was deleted. An exception is printed, and true is still returned.
     */
    public boolean deleteFont(String fontName) {
        if (StringUtil.isEmpty(fontName))
            return false;
        try {
            if (!db.isOpen())
                return false;

            String strWhere = "FONT_NAME=?";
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
        // Creates KEY_CONFIG_TABLE. Its single logical row is marked ID = 1.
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

    /**
     * Copies row ID 1 into a new manager. Without that row the defaults are returned.
     */
    public KeyConfigManager loadKeyConfig() {
        KeyConfigManager lists = new KeyConfigManager();
        try {
            if (db == null || !db.isOpen())
                return lists;
            Cursor cursor = db.query("KEY_CONFIG_TABLE",
                    new String[]{"SELECT_RDO_AREAVID",
                            "JUMP_ADVERT_TIME", "SHOW_BAIDU_ADVERT",
                            "GDT_ADVERT_DEFINE", "SHOW_FULI_BAIDU",
                            "UPLOAD_LOG", "TRIGGER_DNS_SERVICE",
                            "TRIGGER_HTTPS_SERVICE",
                            "PHONE_AREA", "TRIGGER_HWPAY"},
                    "ID = 1",
                    null, null, null, null);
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
     * True when row ID 1 exists.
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

    /**
     * Inserts row ID 1 the first time and updates it afterwards.
     */
    public boolean saveOrUpdateConfig(KeyConfigManager lists) {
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
        if (!hasKeyConfig()) {
            values.put("ID", 1);
            db.insert("KEY_CONFIG_TABLE", "_ID", values);
            updateResult = true;
        } else {
            // Any update count of zero or more counts as success.
            int queryNum = db.update("KEY_CONFIG_TABLE", values, "ID=1", null);
            if (queryNum >= 0) {
                updateResult = true;
            }
        }
        return updateResult;
    }


    // 用户阅读历史记录表
    private boolean createUserReadHistoryTable() {
        // Creates USER_READ_HISTORY_TABLE if missing.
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

    /**
     * Adds or refreshes the user's entry for a net book, stamping the current date, day and time.
     * It returns true only for a new insert; an update falls through to false.
     */
    public boolean addUserReadHistory(String userName, String netBookID,
                                      String bookName, String bookVolume) {
        if (StringUtil.isEmpty(bookName)) {
            return false;
        }
        boolean volumeIsNull = StringUtil.isEmpty(bookVolume);
        try {
            // A blank volume is stored as a single space.
            if (volumeIsNull)
                bookVolume = " ";
            String dateStr = String.valueOf(StringUtil.getCurrentTime());
            String dayStr = String.valueOf(StringUtil.getCurrentDate());
            String timeStr = String.valueOf(StringUtil.getCurrentTime2());

            ContentValues values = new ContentValues();
            // Entries are keyed by net book id and user name.
            boolean saveExist = findUserReadHistoryExist(userName, netBookID);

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
                db.update("USER_READ_HISTORY_TABLE", values,
                        "HISTORY_NETBOOKID=? and USER_NAME=?",
                        new String[]{String.valueOf(netBookID), String.valueOf(userName)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same presence test as findFontExist, using the title column.
     */
    private boolean findUserReadHistoryExist(String userName, String netBookID) {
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

    /**
     * The user's entries, newest HISTORY_DATE first, capped at 300 rows.
     */
    public UserReadHistorySet loadUserReadHistory(String userName) {
        UserReadHistorySet lists = new UserReadHistorySet();
        try {
            if (db == null || !db.isOpen())
                return lists;
            // ORDER BY and LIMIT travel in the selection text.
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

    /**
     * False for an empty id or when nothing was deleted.
     */
    public boolean deleteUserReadHistory(String userName, String netBookID) {
        if (StringUtil.isEmpty(netBookID))
            return false;
        try {
            if (!db.isOpen())
                return false;

            String strWhere = "HISTORY_NETBOOKID =? and USER_NAME =?";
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

    /**
     * Deletes every entry of the user. It returns false when nothing was deleted.
     */
    public boolean deleteAllUserReadHistory(String userName) {
        try {
            if (!db.isOpen())
                return false;

            String strWhere = "USER_NAME=?";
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
