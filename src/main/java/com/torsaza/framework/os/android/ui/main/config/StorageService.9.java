package com.torsaza.framework.os.android.ui.main.config;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.torsaza.framework.model.viewer.config.IViewerSettingDao;
import com.torsaza.framework.os.android.model.data.ThridPartyBookVolumeSet;
import com.torsaza.framework.os.android.model.data.WoReaderDBModel;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.net.util.ThridPartyHelper;
import com.torsaza.framework.os.android.util.StringUtil;

public final class StorageService implements IViewerSettingDao {
	private static final String[] TABLE_BD_FLDS = new String[] { "_id", "user_name", "book_id", "vcount", "isremember" };
	/**
	 * Readers use fixed column positions: 0 CHAPTER, 2 name, 3 extension, 4 words, 5 size, 6
	 * download type, 7 volume id, 8 purchase type, 9 HASPAY. Reordering this array breaks every
	 * cursor.getXxx call below.
	 */
	private static final String[] TABLE_BOUGHT_VOLUMS_FLDS = new String[] { "CHAPTER", "BOOKID", "VOLUMENAME", "FILEEXT", "WORDS",
		"SIZE", "DOWNLOADTYPE", "VOLUMEID", "PURCHASETYPE", "HASPAY" };
	private SQLiteDatabase db;
	int lastIndex = 0;
    // 收费目录表的表名
    public String BookChargeList;
    
    /**
	 * 更新批量下载数量记录
	 */
	public void updateBookBatchDownloadNum(String userid, long bookid, long num, long isremember) {
		int _id = -1;
		try {
			if (db != null && db.isOpen()) {
				StringBuffer sb = new StringBuffer();
				sb.append("user_name=?");
				sb.append(" and ");
				sb.append("book_id=" + Long.toString(bookid));
				Cursor cursor = db.query("batch_download_count", TABLE_BD_FLDS, sb.toString(), new String[] { String.valueOf(userid) }, null, null, null);
				if (cursor != null) {
					// When no row matches, getInt throws and the empty catch leaves _id at -1, so
					// the code below inserts a new row instead of updating.
					cursor.moveToFirst();
					_id = cursor.getInt(0);
					cursor.close();
				}
			}
		} catch (Exception e) {
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put("user_name", userid);
		initialValues.put("book_id", bookid);
		initialValues.put("vcount", num);
		initialValues.put("isremember", isremember);;
		try {
			// A null db also ends in this catch, so nothing is written.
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
		
		// An empty user name returns early so no delete is attempted with it.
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

	private boolean createListTable() {
		// The early return skips execSQL when the table is already present, and reports success.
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
	
    
	public void updateChapterIscp(String id, String userid,int chapterindex,boolean flag) {
		try {
			if (id == null || !db.isOpen()) {
				return;
			}
			// flag forces HASPAY to 1. Otherwise only chapters stored as unpaid (0) are promoted.
			// If the chapter is absent, the update matches no rows.
			if (flag || 0 == hasChapter(id, userid, chapterindex)) {
				ContentValues initialValues = new ContentValues();
				initialValues.put("HASPAY", 1);
				String cond = "BOOKID=? and USERID=? and CHAPTER=" + chapterindex;
				db.update("BOOKLIST", initialValues, cond, new String[] { id, String.valueOf(userid) });
			}
		} catch (Exception e) {
		}
	}
	
	public NBSBookVolumeSet findBookBoughtList(int id, String userid) {
		NBSBookVolumeSet bookVolumeSet = new NBSBookVolumeSet();
		try {
			if (db != null && db.isOpen()) {
				if (id > 0) {
					// HASPAY has integer affinity, so the text '1' matches rows stored as integer
					// 1.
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

	public NBSBookVolumeSet findBookVolums(Context context, String id, String userid, int start, int count) {
		NBSBookVolumeSet bookVolumeSet = new NBSBookVolumeSet();
		lastIndex = 0;
		try {
			if (db != null && db.isOpen()) {
				if (id != null) {
					// ORDER BY and LIMIT ride inside the selection text. This works only because
					// groupBy, having and orderBy are passed as null, so the selection ends the
					// generated statement.
					String cond = "BOOKID=? and USERID=? and CHAPTER >= " + start + " order by CHAPTER asc";
					if(count > 0){
						cond = cond + " limit " + count;
					}
					Cursor cursor = db.query("BOOKLIST", TABLE_BOUGHT_VOLUMS_FLDS, cond, new String[] { id, String.valueOf(userid) }, null, null, null);
					cursor.moveToFirst();
					// Starting one below start makes the first row pass the contiguity check only
					// if it is exactly chapter start. For start=1 and stored chapters 1, 2, 4:
					// chapters 1 and 2 are added, and chapter 4 fails because lastIndex is 2.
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
							// On a gap with the network up, every chapter of this book id above
							// the last contiguous one is deleted, for all users, and the scan
							// stops. Offline, the out-of-sequence row is skipped but still becomes
							// lastIndex, so chapter 5 after 4 would be added again.
							if(AndroidHardware.networkIsAvailable(context)){//有网有数据丢失
								//章节不连续，删除此后的章节
								deleteChaptersByIdAndChapterId(id,lastIndex);
								
								break;
							}
							//无网数据缺失使用已缓存数据
						}
						// Left as the last chapter index seen. Callers can read it after the call,
						// and each call resets it to 0 first.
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
	
	public boolean findIfChapterHasBought(int id, String userid,long index){
		boolean isOk = false;
		try {
			if (db != null && db.isOpen()) {
				if (id > 0) {
					// True when the user has any BOOKLIST row for this book.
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
		int iscp = -1;
		try {
			if (db != null && db.isOpen()) {
				if (id != null) {
					// The quoted number still matches because CHAPTER has integer affinity and
					// SQLite converts the text before comparing.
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

	public int getChapterCounts(int id, String userid) {
		int count = 0;
		try {
			if (db != null && db.isOpen()) {
				if (id > 0) {
					String cond = "BOOKID=" + id + " and USERID=?";
					Cursor cursor = db.query("BOOKLIST", TABLE_BOUGHT_VOLUMS_FLDS, cond, new String[] { String.valueOf(userid) }, null, null, null);
					cursor.moveToFirst();
					// Stays 0 when id is not positive or the user has no rows for the book.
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
	 * Removes the book's chapters for every user. Exceptions from delete are not caught here.
	 */
	public void deleteChaptersById(String id) {
		if (null == id || !db.isOpen()) {
			return;
		}
		String cond = "BOOKID=?";
		db.delete("BOOKLIST", cond, new String[] { id });
	}
	public void deleteChaptersByIdAndChapterId(String id,int index) {
		if (null == id || !db.isOpen()) {
			return;
		}
		String cond = "BOOKID=? and CHAPTER>" + index;
		db.delete("BOOKLIST", cond, new String[] { id });
	}
	
	
	
	public static String readBookPath(Context context) {
		SharedPreferences sp = context.getSharedPreferences("lastlocalbook", Context.MODE_PRIVATE);
		// Falls back to getSDCardDir("/") until a path has been saved.
		return sp.getString("bookpath", getSDCardDir("/"));
	}
	
	public static boolean writeBookPath(Context context, String path) {
		SharedPreferences sp = context.getSharedPreferences("lastlocalbook", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("bookpath", path);
		// commit writes synchronously and reports whether the write succeeded.
		return editor.commit();
	}
	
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
		// Stays null when no row has this cntindex or the query fails. BOOKID is never read back.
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
	
	public boolean hasWoReaderTheBook(String cntindex) {
		boolean iscp = false;
		try {
			if (db != null && db.isOpen()) {
					String cond = "CNTINDEX=?";
					String[] vaule  = new String[]{"CNTINDEX"};
					// String.valueOf on a null String returns the text "null", so a null key is
					// searched as that literal rather than as SQL NULL.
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
	
	 public void setReaderAccess(String id, long cntbid, int raccess)
	 {
	   	try {
			if (db != null && db.isOpen()) {
					// The id argument is matched against USERID, and cntbid is concatenated as a
					// number.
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
		 
		 	try {
				if (db != null && db.isOpen()) {
					// A null where clause deletes every WOBOOK row, whatever the arguments.
					String cond = null;
					db.delete("WOBOOK", cond, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
	 }
	 public void DeleteWoShelf(String id,String cntbid)
	 {
		 
		 try {
			 if (db != null && db.isOpen()) {
				 // Matches on the BOOKID column only, using cntbid. The id argument plays no part.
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
	 * Returns false only for a null id or a closed database. Errors inside the loop are logged,
	 * and true is still returned with earlier rows already written.
	 */
	public boolean insertBoughtChapters(String id, String userid,NBSBookVolumeSet bookVolumeSet,boolean needhandler) {
		try {
			if (id == null || !db.isOpen()) {
				return false;
			}
			if (bookVolumeSet != null) {
				ContentValues initialValues = new ContentValues();
				for (NBSBookVolume volum : bookVolumeSet) {
					// One ContentValues is reused, so it must be cleared each round or fields from
					// the previous volume would leak into this row.
					initialValues.clear();
					boolean hashbook = -1 != hasChapter(id, userid, volum.index);
					// An existing row changes only when needhandler is set and purchaseType is 2
					// with iscp 0 or 1. In every other case the values stay empty and the update
					// below is skipped.
					if (hashbook) {
						if(needhandler){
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
						// With needhandler set, a new row whose purchaseType is not 2 gets no
						// HASPAY value at all, so findBookBoughtList never lists it.
						if(needhandler){
							if (volum.purchaseType == 2 && volum.iscp == 1) {
								// 已购买
								initialValues.put("HASPAY", 1);
							} else if (volum.purchaseType == 2 && volum.iscp == 0) {
								// 未购买
								initialValues.put("HASPAY", 0);
							}
						}else{
							initialValues.put("HASPAY", 0);
						}
					}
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

		return true;
	} 
	
	private boolean CreateWoReaderBookListTable()
	{
		
		
		// BookChargeList must be set before this runs and before any method that uses it as a
		// table name. A null name yields "CREATE TABLE IF NOT EXISTS null".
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

	
	public void InsertWoReaderColumBookList(String cntindex,String volumeList,String bookid , boolean force,long chargeNumbs)
	{
		// An existing row is rewritten only when force is set. That rewrite changes only CNTINDEX
		// and VOLUMELIST, never CHARGENUMS or BOOKID. An existing row without force is left as is.
		if (hasWoReaderTheBookList(cntindex) && force)
		{
			//直接更新
			ContentValues initialValues = new ContentValues();
			if (!StringUtil.isEmpty(cntindex))
			{
				initialValues.put("CNTINDEX", cntindex);
			}
			// An empty list leaves the stored VOLUMELIST untouched on update. On insert it leaves
			// the column NULL.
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
		
		// Returns null both when no row exists and when the stored list is empty. Database errors
		// here are not caught and reach the caller.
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
	
	public void InsertHeReaderColumBookList(String bid,String volumeList,int chargeNums,String bookid ,boolean force)
	{
		// Same rules as the charge list table: force updates only BID and VOLUMELIST, and without
		// force an existing row is kept.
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
}
