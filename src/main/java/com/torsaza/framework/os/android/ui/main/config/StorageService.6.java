package com.torsaza.framework.os.android.ui.main.config;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.viewer.Annotations;
import com.torsaza.framework.model.viewer.Book;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.model.viewer.ReadHistory;
import com.torsaza.framework.model.viewer.config.IViewerSettingDao;
import com.torsaza.framework.model.viewer.config.Theme;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.net.download.DownloadTask;
import com.torsaza.framework.os.android.net.download.content.DownloadInfoPackage;
import com.torsaza.framework.os.android.net.download.content.DownloadInfoSet;
import com.torsaza.framework.os.android.net.search.BookInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public final class StorageService implements IViewerSettingDao {
	private Context context;
	private SQLiteDatabase db;
	private SharedPreferences sp;
	
	private static final String[] TABLE_HISTORY_FLDS = new String[] {		
		"_ID",
		"URLID",
		"BOOKID"
	};

	private static final String[] TABLE_SOFTWARE_FLDS = new String[] {
		"_ID",
		"SOFT_VER",
		"SOFT_CONTENT"
	};
	
	/**
	 * Wraps the single bookmark in a list so it goes through the same insert path as a batch.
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
		BookUrl url = findBookUrlByFullPath(fullPath);
		Annotations annotations = null;
		if (url != null) {
			annotations = findAnnotationByUrl(url.id);
		}
		// Never returns null. An unknown path or missing annotations give an empty Annotations.
		return annotations != null?annotations : new Annotations();
	}

	/**
	 * 保存注释
	 *
	 */
	@Override
	public boolean saveAnnotations(String fullPath,Annotations annotations) {
		BookUrl url = findBookUrlByFullPath(fullPath);
		if(url == null || !url.isValid() || annotations == null)
			return false;
		// Existing annotations for this URL are cleared first, so the insert replaces them rather
		// than adding to them.
		clearAnnotationByUrl(url.id);
		return insertAnnotation(url.bookId, url.id, annotations);
	}

	/**
	 * 加载阅读历史
	 *
	 */
	@Override
	public ReadHistory loadReadHistory() {
		ReadHistory result = new ReadHistory();
		try {
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query("HISTORY", TABLE_HISTORY_FLDS, null,
						null, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					BookUrl recInfo = null;
					// Column 1 is URLID, following the order of TABLE_HISTORY_FLDS. Ids of zero or
					// below, and ids with no matching URL row, are left out of the result.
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
		try {
			// An empty or null list returns false before the database is touched.
			if (delList == null || delList.size() < 1 || !db.isOpen()) {
				return false;
			}
			// Builds an inline id list, e.g. ids 3 and 7 give "URLID IN (3,7)".
			StringBuffer filter = new StringBuffer();
			filter.append("URLID IN (");
			for (int ii = 0; ii < delList.size(); ii++) {
				filter.append(delList.get(ii).id);
				if (ii < delList.size() - 1)
					filter.append(",");
			}
			filter.append(")");
			int rowsAffected = db.delete("HISTORY", filter.toString(), null);
			// Also false when none of the ids had a HISTORY row.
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
		try {
			if (history == null || !db.isOpen()) {
				return false;
			}
			ContentValues values = new ContentValues();
			for (BookUrl info : history.records) {
				// Records that are already valid are skipped, so only new entries get a URL row, a
				// book row and a HISTORY row here. Entries with no URL are skipped too.
				if (info.isValid() || info.url == null) {
					continue;
				}
				KJFileUrl url = KJFileUrl.parse(info.url);
				if (url == null || url.filePath == null) {
					continue;
				}

				BookUrl bookUrl = findBookUrlByFullPath(info.url);
				if (bookUrl != null) {
					info.id = bookUrl.id;
					info.bookId = bookUrl.bookId;
				}
				// The URL row is saved first so that info.id can be copied into book.lastUrlId
				// below.
				saveOrUpdateBookUrl(info);
				Book book = findBookByPath(url.filePath);
				if (book == null) {
					book = new Book();
					book.path = url.filePath;
				}
				book.lastUrlId = info.id;
				saveOrUpdateBook(book);

				// A new URL row has no book yet. Once saveOrUpdateBook has run, the book's id is
				// copied in and the URL row is saved a second time to store it.
				if (info.bookId <= 0) {
					info.bookId = book.id;
					saveOrUpdateBookUrl(info);
				}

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
	 * Runs the same URL and book steps as saveReadHistory but writes no HISTORY row. Records that
	 * are already valid are left alone.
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

	public boolean saveSofeware(int ver, byte[] softwareBytes) {
		boolean isSuccess = false;

		if (softwareBytes == null)
			return isSuccess;

		try {
			if (db == null || !db.isOpen())
				return false;

			// Every row is deleted before the insert, so the table holds at most one package.
			// loadSoftware and getSoftwareCurVer read only the first row.
			db.delete("SOFTWARE", null, null);
            ContentValues values = new ContentValues();
            values.put("SOFT_VER", ver);
            values.put("SOFT_CONTENT", softwareBytes);
            long id = db.insert("SOFTWARE", "_ID", values);
            // SQLiteDatabase.insert returns -1 on failure, so a non-negative id means the row was
            // written.
            if(id >= 0) isSuccess = true;
		} catch (Exception | Error e) {
		}
		return isSuccess;
	}

	/**
	 * Returns null if the database is closed, the table is empty, the blob is null, or unpacking
	 * throws.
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
	 * Returns -1 if the database is closed, no package is stored, or the query fails.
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

	public boolean removeTask(DownloadTask task) {
		// A task that was never inserted has no row to delete.
		if (task == null || task.isAddNew()) {
			return false;
		}
		db.delete("DOWNLOAD_TASKS32", "_ID=" + Long.toString(task.id), null);
		return true;
	}

	public boolean removeTasks(int status) {
		try {
		db.delete("DOWNLOAD_TASKS32", "RES_STATUS=" + Integer.toString(status), null);
		} catch (Exception | Error e){
			return false;
		}
		return true;
	}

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
	 * Returns true even when the database is closed, leaving the list unchanged.
	 */
	protected boolean find(String filter, List<DownloadTask> list) {
		if (db == null || !db.isOpen())
			return true;
		Cursor cursor = db.query("DOWNLOAD_TASKS32", TABLE_TASKS_FLDS, filter,
				null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DownloadTask task = new DownloadTask(cursor.getString(1),
					cursor.getString(3), cursor.getString(2));
			task.resLength = cursor.getInt(4);
			task.downloadLength = cursor.getInt(5);
			task.status = cursor.getInt(6);
			task.errCode = cursor.getInt(7);
			task.etag = cursor.getString(8);
			task.id = cursor.getInt(0);
			// RES_TAG and RES_CONN_PARAMS are parsed in one try block. A missing or malformed tag
			// also skips the connection parameters, but the task is still added.
			try {
				String str = cursor.getString(10);
				JSONObject jsObj = new JSONObject(str);
				String clsName = jsObj.getString("cls_name");
				// Matches the class name case-insensitively. Tags of any other class leave
				// task.tag unset.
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
			// Only NBSBookVolume and BookInfo tags are written, the same two types find restores.
			// Any other tag leaves RES_TAG out of the row.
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

			if (task.isAddNew()) {
				task.id = db.insert("DOWNLOAD_TASKS32", "_ID", values);
				// A failed insert returns -1. It is stored as 0 so task.id never holds a negative
				// value.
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
	private boolean createThemeTable() {
		// Skips the CREATE statement when the table already exists.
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
		List<Theme> result = new LinkedList<Theme>();
		try {
			if (db == null || !db.isOpen())
				return result;
			Cursor cursor = db.query("THEME", TABLE_THEME_FLDS, null, null,
					null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Theme theme = new Theme();
				// Indexes 1, 14 and 25 are never read, so the stored name, info font size and
				// annotation text colour are not restored.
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
		try {
			boolean isAddNew = true;
			// The existence check and a later update both use this id filter. If no row has this
			// id, a new row is inserted and theme.id is replaced with the generated id.
			String filter = "_ID='" + theme.id + "'";
			Cursor cursor = db.query("THEME", TABLE_THEME_FLDS, filter, null,
					null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				isAddNew = false;
			}
			cursor.close();
			// A density of 1.0 stores the values unscaled. For example, font size 20 becomes 20 *
			// 1.0 + 0.5 = 20.5, which truncates back to 20.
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

	@Override
	public boolean clearUserTheme(long id) {
		// Ids of zero or below are rejected because autoincrement ids start at 1.
		if (id <= 0 || !db.isOpen()) {
			return false;
		}
		db.delete("THEME", "_ID=" + id, null);
		return true;
	}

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
			// Adding 0.5 before the int cast rounds to nearest for positive values. For example,
			// size 16 at density 1.5 gives 24.5, which truncates to 24.
			tmpValues.put("FONTSIZE", (int)(theme.font.size * density + 0.5f));
			tmpValues.put("FONTNAME", theme.font.name);
			tmpValues.put("COLGAP", (int)(theme.font.colGap * density + 0.5f));
			tmpValues.put("ROWGAP", (int)(theme.font.rowGap * density + 0.5f));
			tmpValues.put("ISBOLD", theme.font.isBold ? 1 : 0);
			tmpValues.put("FONTSHADOW", theme.font.withShadow ? 1 : 0);
			tmpValues.put("QUALITY", theme.font.renderQuality);
			// The info font size is always stored as 15 scaled by density, whatever the theme
			// holds.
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
		// Preferences are fetched again only if they were already open. If sp is null it stays
		// null and loadSetting returns false.
		if (sp != null) {
			sp = null;
			sp = context.getSharedPreferences("kingreaderv3",
					Context.MODE_PRIVATE);
		}
		return loadSetting(conf);
	}
	public boolean settingExist(){
		// Checks only that the preferences file exists on disk. Its content is not read.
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
		if (sp == null)
			return false;
		
		// Each group of settings is filled into conf in turn. Nothing is read when sp is null.
		loadGlobSetting(conf);
		loadTextSetting(conf);
		loadDayTimeModeSetting(conf);
		loadNeightModeSetting(conf);
		loadPicSetting(conf);
		loadHtmlSetting(conf);
		loadNetSetting(conf);
		return true;
	}


}
