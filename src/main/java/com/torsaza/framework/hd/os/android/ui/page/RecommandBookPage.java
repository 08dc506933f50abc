/*
 * Shows up to six recommended books in fixed slots. refresh() fetches a recommendation page from
 * the network when one is available, and otherwise fills the slots from a cached JSON file. The
 * network request uses a page index derived from values in the "recommand_bookshelf_book"
 * preferences. The result goes to a RecommendCallback and the fetch shows a LoadingHelper.
 * saveCache, putPrefInt and todayKey are package-visible final helpers for writing that cache and
 * those preferences. requestLastBook asks for the detail of the last loaded book and counts
 * lastIndex down.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.core.book.Bookmark;
import com.torsaza.framework.hd.core.book.FileDocument;
import com.torsaza.framework.hd.core.common.FileInfo;
import com.torsaza.framework.hd.core.common.net.data.AccountInfo;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.model.book.BookInfo;
import com.torsaza.framework.hd.os.android.model.book.BookList2;
import com.torsaza.framework.hd.os.android.model.book.RecommendParams;
import com.torsaza.framework.hd.os.android.net.callback.LoadingHelper;
import com.torsaza.framework.hd.os.android.net.callback.ResultCallback;
import com.torsaza.framework.hd.os.android.net.util.AccountManager;
import com.torsaza.framework.hd.os.android.net.util.AnalyticsUtil;
import com.torsaza.framework.hd.os.android.net.util.BookConverter;
import com.torsaza.framework.hd.os.android.net.util.BookOpenRequest;
import com.torsaza.framework.hd.os.android.ui.main.helper.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.main.helper.AppConfig;
import com.torsaza.framework.hd.os.android.ui.uicontrols.WebImageView;
import com.torsaza.framework.hd.os.android.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从后台获取推荐书籍并展示，进行缓存管理
 * 
 */
public class RecommandBookPage extends FrameLayout {

	BookList2 books;
	Context context;
	private String userId;
	/**
	 * There are six slots in all. Books past the sixth are parsed but never bound.
	 */
	int[] bookViewIds = new int[] { R.id.book_1, R.id.book_2, R.id.book_3, R.id.book_4, R.id.book_5, R.id.book_6 };
	BookOpenRequest loader = null;

	/**
	 * Set to the last book's index by requestLastBook and decremented in requestBooks. For six
	 * books it goes 5 and then 4.
	 */
	int lastIndex = 0;

	public RecommandBookPage(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Reads from the same preference file that putPrefInt writes, and returns the given default
	 * when the key is absent.
	 */
	private int getPrefInt(Context context, String key, int value) {
		SharedPreferences pref = context.getSharedPreferences("recommand_bookshelf_book", Context.MODE_PRIVATE);
		value = pref.getInt(key, value);
		return value;
	}

	/**
	 * Expects a JSONArray. A wrong type or a JSON error is caught silently. Each book is added as
	 * soon as it is built, so the result keeps every book parsed before the failure. Missing
	 * "bid", "fm" or "bn" keys leave those fields at their defaults.
	 */
	private BookList2 parseBooks(Object content) {
		BookList2 result = new BookList2();
		try {
			JSONArray arr = (JSONArray) content;
			if (arr.length() > 0) {
				int len = arr.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = arr.getJSONObject(i);
					BookInfo book = new BookInfo();
					if (item.has("bid")) {
						book.bookId = item.getString("bid");
					}
					if (item.has("fm")) {
						book.coverUrl = item.getString("fm");
					}
					if (!StringUtil.isEmpty(book.coverUrl)) {
						book.coverUrl = book.coverUrl.trim();
					}
					if (item.has("bn")) {
						book.name = item.getString("bn");
					}
					result.add(book);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Makes the slot visible and wires a click listener for the given book. The cover is requested
	 * at 320 only when a URL is present, so without a URL the layout's own image stays.
	 */
	private void bindBookView(int resId, final BookInfo book) {
		View v = findViewById(resId);
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(new BookClickListener(this, book));

		WebImageView wiv = (WebImageView) v.findViewById(R.id.img_cover);
		if (!StringUtil.isEmpty(book.coverUrl)) {
			wiv.setImageUrl(book.coverUrl, 320);
		}
		TextView name = (TextView) v.findViewById(R.id.text_bookname);
		name.setText(book.name);
	}

	private void initView(Context context) {
		this.context = context;
		int recommandLayout = R.layout.page_recommand;
		// Screens at least 640 px wide get the alternate layout. Both layouts must contain the six
		// book ids and the child ids used in bindBookView.
		if (context.getResources().getDisplayMetrics().widthPixels >= 640) {
			recommandLayout = R.layout.page_recommand_7;
		}

		inflate(this.context, recommandLayout, this);
		// Every slot starts hidden, and bindBookView shows only the slots that get a book. With
		// three books, slots four to six stay gone.
		for (int i = 0; i < bookViewIds.length; i++) {
			findViewById(bookViewIds[i]).setVisibility(View.GONE);
		}

		loader = new BookOpenRequest(this.context);
		AccountManager accMgr = new AccountManager(this.context);
		loader.setAccountManager(accMgr);

		loader.start(null, null, null);
	}

	/**
	 * Does nothing unless an activity is current. Note that it reads the user id from
	 * ApplicationInfo.account, not from this page's userId field. With a non-empty id, it builds
	 * the path "<bookDir>/<userId>/<bookId>.kot" and prepares a FileDocument with a fresh
	 * Bookmark. It then reports a "cll" event with the book's stat source, position and extra.
	 */
	private void openRecommend(RecommendParams book) {
		if (ActivityUtil.getCurrentActivity() != null) {
			AccountInfo acInfo = BookConverter.toAccountInfo(book);
			BookConverter.save(context, acInfo);
			String userId = ApplicationInfo.account.getUserId();

			if (!StringUtil.isEmpty(userId)) {
				String bp = AppConfig.getBookDir(context) + "/" + userId + "/" + book.bookId + ".kot";
				String filePath = FileInfo.resolvePath(bp, "0");
				FileDocument bookInfo = new FileDocument(filePath);
				bookInfo.bookmark = new Bookmark();
				bookInfo.prepare();

				AnalyticsUtil.report("cll", bookInfo, acInfo, context, false, null, book.statSource, book.statPosition,
						book.statExtra);
			}
		}

	}

	private void requestBooks(String bid, ResultCallback callback) {
		// Decrements before the fetch, so lastIndex points one below the book being requested.
		lastIndex--;
		BookDetailCallback cb = new BookDetailCallback(this, callback);
		ApplicationInfo.account.fetchBookDetail(context, bid, cb, null);
	}

	private void loadRecommendFromNetwork() {
		int prevDay = getPrefInt(context, "day", 0);
		boolean nextDay = prevDay != todayKey();
		// Both values default when the preferences are empty: a day of 0, which always differs
		// from todayKey, and a page of 1.
		int pi = getPrefInt(context, "pi", 1);

		// 换天时翻到下一页
		int newpi = (nextDay ? 1 : 0) + pi % 6;
		RecommendCallback cb = new RecommendCallback(this, newpi);
		LoadingHelper lh = new LoadingHelper(context, true);

		ApplicationInfo.account.fetchRecommendBooks(context, newpi, cb, lh);

	}

	/**
	 * Replaces the whole file, since append is false. Any I/O error is swallowed, so a failed
	 * write leaves the old or partial file in place.
	 */
	final void saveCache(String content) {
		String appPath = AppConfig.getAppDir(context);
		String path = appPath + "/recommand_bookshelf_book.ms";
		File f = new File(path);
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			FileOutputStream os = new FileOutputStream(f, false);
			try {
				os.write(content.getBytes("UTF-8"));
				os.flush();
			} finally {
				os.close();
			}
		} catch (Exception e) {
		}
	}

	final boolean putPrefInt(Context context, String key, int value) {
		SharedPreferences pref = context.getSharedPreferences("recommand_bookshelf_book", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	private void loadCache() {
		String content = readCache();
		// readCache returns null when no cache file exists, so a first run without a network
		// leaves every slot hidden.
		if (!StringUtil.isEmpty(content)) {
			try {
				JSONArray array = new JSONArray(content);
				// parse
				books = parseBooks(array);
				// 展示
				if (books != null && books.size() > 0) {
					int count = books.size();
					// Stops at six even if the cache holds more books.
					for (int i = 0; i < 6 && i < count; i++) {
						bindBookView(bookViewIds[i], (BookInfo) books.get(i));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the file as UTF-8 in 1024-char chunks. Returns null only when the file is missing. A
	 * read error after some chunks returns whatever text was read so far.
	 */
	private String readCache() {
		String appPath = AppConfig.getAppDir(context);
		String path = appPath + "/recommand_bookshelf_book.ms";
		File f = new File(path);
		StringBuffer ret = new StringBuffer();
		try {
			if (!f.exists()) {
				return null;
			}
			FileInputStream is = new FileInputStream(f);
			try {
				char buf[] = new char[1024];
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				int len = isr.read(buf);
				while (len > -1) {
					ret.append(buf, 0, len);
					len = isr.read(buf);
				}
				isr.close();
			} finally {
				is.close();
			}
		} catch (Exception e) {
		}
		return ret.toString();
	}

	final int todayKey() {
		long now = System.currentTimeMillis();
		// Keeps only the month and day as MMdd: month 3, day 15 gives 315. The same month and day
		// in another year compare equal.
		long value = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(now)) % 10000;
		return (int) value;
	}

	public RecommandBookPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RecommandBookPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void refresh() {
		if (ActivityUtil.isNetworkAvailable(context)) {
			// 从网络获取信息
			loadRecommendFromNetwork();
		} else {
			loadCache();
		}
	}

	public void requestLastBook(ResultCallback callback) {
		if (books != null && books.size() > 0) {
			lastIndex = books.size() - 1;
			String bid = ((BookInfo) books.get(lastIndex)).bookId;
			requestBooks(bid, callback);
		} else {
			if (callback != null) {
				// With no books loaded, the callback gets "0" at once and no request is made.
				callback.onResult("0");
			}
		}
	}

	public boolean isCurrentUser(String id) {
		// Case-insensitive. Returns false for a null id and also whenever setUserId has not been
		// called.
		return id != null && id.equalsIgnoreCase(userId);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
