package com.torsaza.framework.os.android.ui.main.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.torsaza.framework.model.viewer.Annotation;
import com.torsaza.framework.model.viewer.Annotations;
import com.torsaza.framework.model.viewer.Book;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.model.viewer.config.IViewerSettingDao;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.os.android.util.Base64;
import com.torsaza.framework.os.android.util.StringUtil;
import java.util.ArrayList;
import java.util.List;

public final class StorageService implements IViewerSettingDao {
	// 云消息关键字：云消息是否已读
	private static final String CLOUND_MSG_READED = "READED";
	// ////////////////////////////////////////////////////////////////
	// / 云消息
	// 云消息表字段。
	private static final String[] TABLE_CM_FLDS = new String[] { "ID", "DATA", CLOUND_MSG_READED, "LASTTIME", "NOUSE1", "NOUSE2", "NOUSE3", "NOUSE4" };
	private SQLiteDatabase db;

	public boolean isCloudMsgReaded(String cloudMsgID) {
		boolean isReaded = true;

		if (cloudMsgID == null) {
			return isReaded;
		}

		try {
			if (db == null || !db.isOpen()) {
				return isReaded;
			}

			Cursor cursor = db.query("CLOUNDMSG", TABLE_CM_FLDS, null, null, null, null, null);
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

	// ////////////////////////////////////////////////////////////////
	// / 网书系统
	// / 登录信息存储: 设备ID、用户名、密码、UIC、令牌、登录模式，NOUSE1 存用户ID
	private static final String[] TABLE_NBS_FLDS = new String[] { "DID", "UNAME", "UPWD", "UIC", "UTK", "LMODE", "NOUSE1", "NOUSE2", "NOUSE3" };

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

	public boolean saveNBSLoginInfo(NBSLoginInfo info) {
		saveUserName(info);
		try {
			ContentValues hVal = new ContentValues();

			if (info.token != null) {
				hVal.put("UTK", new String(Base64.encode(info.token.getBytes())));
			}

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

			db.delete("NBS4", null, null);
			db.insert("NBS4", "DID", hVal);
		}
		catch (Exception e) {
			return false;
		}

		return true;
	}

	public boolean deleteNBSLoginInfo() {
		try {
			this.db.delete("NBS4", null, null);
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	public NBSLoginInfo loadNBSLoginInfo() {
		NBSLoginInfo info = null;
		try {
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query("NBS4", TABLE_NBS_FLDS, null, null, null, null, null);
				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					info = new NBSLoginInfo();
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

	private static final String USER_TABLE_NAMETOKEN = "USERS";

	// 存储用户信息修改时间
	private static final String DEVICE_CTABLE_RPWD = "REM_PASWD";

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
	private static final String USER_NAME = "USER_NAME";
	private static final String USER_AVATAR = "AVATAR";
	private static final String USER_JSONDATA = "JSON_DATA";
	// 存储会员有效结束的时间
	private static final String USER_LEVER_VALID = "ULVE";
	private static final String USER_LEVER_VALID_REST = "ULVR";

	private static final String[] TABLE_USER_PROFILE_FLDS = new String[] { USER_NAME, USER_AVATAR, USER_JSONDATA, "NOUSE1",
			"NOUSE2", "NOUSE3", "NOUSE4", "NOUSE5", USER_LEVER_VALID_REST, USER_LEVER_VALID };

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
			String sql = "ALTER TABLE " + USER_PROFILE + " ADD COLUMN " + USER_LEVER_VALID_REST + " LONG";
			db.execSQL(sql);// 这个剩余天数
			sql = "ALTER TABLE " + USER_PROFILE + " ADD COLUMN " + USER_LEVER_VALID + " TEXT";
			db.execSQL(sql);// 这个过期时间
		}
		catch (Exception e) {
		}

		try {
			String sql = hSql.toString();
			this.db.execSQL(sql);
		}
		catch (Exception e) {
			return false;
		}

		return true;
	}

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
	private static final String[] TABLE_ANNOTATION_FLDS = new String[] { "BOOKID", "URLID", "BEGINPOS", "ENDPOS", "BKC", "TC",
			"CONTENT", "CREATEDATE" };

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

	public boolean clearAnnotationByBook(long book) {
		if (book <= 0 || !this.db.isOpen()) {
			return false;
		}

		this.db.delete(TABLE_ANNO, "_ID=" + book, null);
		return true;
	}

	public boolean clearAnnotationByUrl(long url) {
		if (url <= 0 || !this.db.isOpen()) {
			return false;
		}

		this.db.delete(TABLE_ANNO, "URLID=" + url, null);
		return true;
	}

	private Annotations findAnnotationByBook(long book) {
		if (book <= 0 || !this.db.isOpen()) {
			return null;
		}

		return findAnnotationImpl("_ID=" + book);
	}

	private Annotations findAnnotationByUrl(long url) {
		if (url <= 0 || !this.db.isOpen()) {
			return null;
		}

		return findAnnotationImpl("URLID=" + url);
	}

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

	private static final String[] TABLE_BOOKMARK_FLDS = new String[] { "BOOKID", "URLID", "POSITION", "TIME", "CONTENT",
			"CHAPTERINDEX", "CHPATERNAME" };

	private static final String[] TABLE_BOOKMARK_COUNT_FLDS = new String[] { "COUNT(*)" };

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

	private List<BookmarkWithContent> findBookmarksByNetBookID(long netBookID) {
		if (netBookID <= 0 || !this.db.isOpen()) {
			return null;
		}

		return findBookmarksImpl("NETBOOKID=" + netBookID + " order by TIME desc");
	}

	private List<BookmarkWithContent> findBookmarksByUrl(long url) {
		if (url <= 0 || !this.db.isOpen()) {
			return null;
		}

		return findBookmarksImpl("BOOKID=" + url + " order by TIME desc");
	}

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

	private static final String[] TABLE_HISTORY_FLDS = new String[] { "_ID", "URLID", "BOOKID" };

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

		Book lastBook = findBookImpl(null);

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
		if (this.db.isOpen() && fullPfn != null) {
			BookUrl byFullPath = findBookUrlByFullPath(fullPfn);
			if (byFullPath != null) {
				return fullPfn;
			}

			// 全路径未找到时，按所属书籍查找最后阅读的路径
			Book book = findBookByPath(fullPfn);
			if (book == null || !book.isValid()) {
				return fullPfn;
			}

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
		boolean isSuccess = false;

		BookUrl url = findBookUrlByFullPath(fullPfn);

		if (url != null && url.isValid() && bmcs != null) {
			for (BookmarkWithContent bmc : bmcs) {
				bmc.urlId = url.id;
			}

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
		List<BookmarkWithContent> list = null;
		list = findBookmarksByNetBookID(netbookID);

		if (list == null) {
			list = new ArrayList<BookmarkWithContent>();
		}

		return list;
	}

	@Override
	public boolean saveOnlineBookMarks(long netbookID, List<BookmarkWithContent> bmcs) {
		clearBookmarksByNetBook(netbookID);
		return insertBookmarks(netbookID, bmcs);
	}

}
