package com.torsaza.framework.os.android.ui.main.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.torsaza.framework.model.file.format.online.KOCHeader;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.ReadHistory;
import com.torsaza.framework.model.viewer.config.IViewerSettingDao;
import com.torsaza.framework.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.net.util.KOCFileUtil;
import com.torsaza.framework.os.android.util.StringUtil;
import java.util.List;

public final class StorageService implements IViewerSettingDao {
	/**
	 * Readers take these columns by position (1 URLID, 3 NETBOOKID, 4 NETRECORDID, 5 ISLB, 6 VCT,
	 * 7 CPRS, 8 MOID), so reordering or inserting names here shifts them. SQLite matches "dput" to
	 * the DPUT column because column names ignore case.
	 */
	private static final String[] TABLE_NETBOOKSHELF_URL_FLDS = new String[]{"_ID", "URLID",
			"BOOKID", "NETBOOKID", "NETRECORDID", "ISLB", "VCT", "CPRS", "MOID", "WOID",
			"HEID", "CHEID", "CWOID", "CWOCHID", "READERACCESS", "dput"};
	private static final String[] TABLE_NETBOOKSHELF_ES_FLD = new String[]{"ES"};
	private static final String[] TABLE_NETBOOKSHELF_CPRS_FLD = {"CPRS"};
	private static final String[] TABLE_NETBOOKSHELF_DOWNCOUNT_FLD = {"DOWNCOUNT"};

	private SQLiteDatabase db;

	/**
	 * Returns false only when the CREATE fails. Each ALTER has its own try, so one column that
	 * already exists does not stop the ones after it.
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
	 * Only updates an existing row for this user and book. It never inserts and returns false when
	 * the row is missing. Writing the count also sets CPRS to 2.
	 */
	public boolean insertDownCounts(String netBookId, String userName,
									int downCounts) {
		try {
			if (null == netBookId || !db.isOpen()) {
				return false;
			}
			ContentValues cv = new ContentValues();
			if (hasTheBook(netBookId, userName)) {
				cv.put("DOWNCOUNT", downCounts);
				cv.put("CPRS", 2);// 下载成功改变状态
				String where = "NETBOOKID=? and USERID=?";
				// String.valueOf turns a null userName into the text "null", because Android
				// rejects null bind arguments. Such a call only matches rows whose USERID holds
				// that text.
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
	 * True when at least one row matches. A null or closed database, a null id, or any failure all
	 * give false.
	 */
	public boolean hasTheBook(String netBookId, String userName) {
		boolean has = false;
		try {
			if (null == db || !db.isOpen() || null == netBookId) {
				return has;
			}
			String where = "NETBOOKID=? and USERID=?";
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
	 * Returns 0 both for a stored count of 0 and for a missing row or a failure.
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
	 * Deletes the rows of every user, not only the current one, and empties the in-memory cloud
	 * history to match.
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
		ReadHistory book_history = new ReadHistory();

		if (StringUtil.isEmpty(username))
			return book_history;
		try {
			if (null == db || !db.isOpen()) {
				return book_history;
			}

			// The ORDER BY sits in the selection because query() places the selection right after
			// WHERE. The orderBy argument is left null.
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

				// Rows with URLID 0, or whose BookUrl cannot be found, are skipped, so the history
				// can be shorter than the table. ISLB 1 marks an updated volume.
				BookUrl url = url_id > 0 ? findBookUrlById(url_id) : null;
				if (null != url) {
					url.netBookId = nbookid;
					url.netRecodId = nrecodId;//最后一次更新记录ID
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
			// Only the first matching row is used. Unlike loadCloudReadHistory, cprs and moid are
			// not set on the BookUrl here.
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

			String[] columns = TABLE_NETBOOKSHELF_FLDS;
			Cursor cursor = db.query("NETBOOKSHELF",
					columns, select_string, new String[]{username}, null, null, null);
			cursor.moveToFirst();
			if (false == cursor.isAfterLast()) {
				net_mark = new BookNetMark();

				net_mark.Url.id = cursor.getLong(0);
				net_mark.Url.bookId = cursor.getLong(1);
				net_mark.book_identity = cursor.getLong(2);
				net_mark.recodId = cursor.getLong(3);
				net_mark.online_book_type = cursor.getString(5);
				net_mark.volume_update_time = cursor.getString(6);
				net_mark.front_image_url = cursor.getString(7);
				net_mark.group_name = cursor.getString(8);
				String isLonkString = cursor.getString(9);
				// ISLOCK is stored as text and parsed only when non-empty. Otherwise is_lock keeps
				// its default.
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
	 * Matches on BOOKID, not NETBOOKID. With several rows the first returned wins, and 0 also
	 * means no row or a failure.
	 */
	public int getBookCprs(String username, final long bookId) {
		int cprs = 0;
		try {
			if (null == db || !db.isOpen()) {
				return 0;
			}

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
	 * Keyed by BOOKID like getBookCprs. Returns 0 for a missing row or a failure.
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
			// Walks the list from last to first, so books new to the table get _IDs in reverse
			// list order, and loadCloudReadHistory reads rows back by ascending _ID.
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
							// The downloaded chapter count is the KOC max index plus one, capped
							// by the volume count. For example, maxIndex 9 and vct "8" give
							// downCount 8. A non-numeric vct throws here and ends the whole save
							// with false, after the books already written.
							maxIndex = kocHeader.maxIndex(bookId + "") + 1;
							if (null != netMark.vct) {
								int vctInt = Integer.parseInt(netMark.vct);
								if (vctInt < maxIndex) {
									maxIndex = vctInt;
								}

							}
							netMark.downCount = maxIndex;
						} else {
							// With no KOC file, the downCount passed in is stored unchanged.
							Log.i("applog", "-------------KOC文件不存在---------------");
						}
					}
					saveOrUpdateCloudBookShelf(username, netMark, false, false);
				}
			}

			// True means the loop finished, not that every book was stored, because
			// saveOrUpdateCloudBookShelf results are ignored.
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
		if (null == netMark || null == netMark.Url || !db.isOpen()) {
			return false;
		}
		if (netMark.Url.netBookId <= 0) {// 没有对应网络的书籍ID　表示本地书籍
			return false;// 本地书籍不能添加到云书库!
		}
		if (StringUtil.isEmpty(username)) {
			return false;
		}
		BookUrl url = netMark.Url;
		// Writes only when compareUpdateBookUrl returns true. isNeedUpload selects the narrower
		// update of record, volume, ES and CPRS columns.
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

	private void updateNetMarkAllColum(String userName, BookNetMark netMark,
									   boolean callByDownload, boolean needChange) {
		if (StringUtil.isEmpty(userName)) {
			return;
		}

		long row = findByNetBookId(userName, netMark.Url.netBookId);
		ContentValues cv = new ContentValues();
		// A negative row leads to an insert. Only the insert writes USERID, and it always sets
		// ISLB and dput.
		if (row < 0) {// 没有找到这本书
			cv.put("URLID", netMark.Url.id);
			cv.put("BOOKID", netMark.Url.bookId);
			cv.put("NETBOOKID", netMark.Url.netBookId);
			cv.put("USERID", userName);
			// A netRecodId below 0 leaves the stored NETRECORDID as it was.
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
			boolean reserve = true;
			// A save triggered by a download never touches ISLB. Otherwise ISLB is written only
			// when isVolumeUpate reports a change.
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
		// Text fields are put only when non-empty, so an empty value does not wipe what is stored.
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
		// These columns are written every time, even when the value is null, and replace what the
		// row held.
		cv.put("CPRS", netMark.cprs);
		cv.put("MOID", netMark.moid);
		cv.put("DOWNCOUNT",netMark.downCount);
		cv.put("WOID", netMark.woid);
		cv.put("HEID", netMark.heid);
		cv.put("CHEID", netMark.cheid);
		cv.put("CWOID", netMark.cwoid);
		cv.put("CWOCHID", netMark.cwochid);

		// On update, dput changes only when needChange is set. On insert it was already put above.
		if (needChange) {
			cv.put("dput", netMark.dput);
		}

		try {
			if (row < 0) {
				if (!StringUtil.isEmpty(netMark.vct)) {
					cv.put("VCT", netMark.vct);
				}
				db.insert("NETBOOKSHELF", "_ID", cv);
			} else {
				// With CPRS 3, an existing row keeps its stored VCT.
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
		if (StringUtil.isEmpty(userName)) {
			return;
		}

		long row = findByNetBookId(userName, netMark.Url.netBookId);
		ContentValues cv = new ContentValues();
		if (netMark.Url.netRecodId > -1) {
			cv.put("NETRECORDID", netMark.Url.netRecodId);
		}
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

		// This path never inserts. When no row with _ID above 0 is found, nothing is written.
		if (row > 0) {
			String uri = "_ID="
					+ Long.toString(row);
			db.update("NETBOOKSHELF", cv, uri, null);
		}
	}

}
