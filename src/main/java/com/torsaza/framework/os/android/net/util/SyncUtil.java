/*
 * Keeps the signed-in user's cloud bookshelf in step between the NBS server and local storage. A
 * singleton tracks sync state (ready, in progress, done) behind one lock. sync pulls the cloud
 * list, then on a worker thread saves it, prunes local records the cloud no longer has, posts a
 * refresh to the registered listener and uploads local marks. The delete methods remove books on
 * the server and then locally. The static addCloudBook variants and addWithoutCopyrightBook build
 * a BookNetMark from an online resource, store it locally, and add or update it on the server when
 * asked and online. loadUserOnlineBooks refuses to run until a sync has reached the done state.
 */
package com.torsaza.framework.os.android.net.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.file.format.online.CloudBookUpdateManager;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.os.android.listener.UIListener;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.thirdpartyreader.util.ThridPartyStaticManger;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.TimeLogUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.List;

public class SyncUtil {
	/**
	 * Sync states: SYNC_READY is the start state and the state after a failure, a null user or
	 * setSyncReady. SYNC_ING is set while a request is out. SYNC_OK is set after a finished sync
	 * for a non-null user.
	 */
	private static final int SYNC_OK = 0;
	private static final int SYNC_ING = 1;
	private static final int SYNC_READY = 2;

	private static SyncUtil INSTANCE = new SyncUtil();
	private int syncState = SYNC_READY;
	/**
	 * One lock guards both syncState and isNeedRefresh.
	 */
	private Object syncStateLock = new Object();
	/**
	 * Set true when a sync finishes with no listener registered, so a screen attached later can
	 * check it and refresh itself.
	 */
	private boolean isNeedRefresh = false;
	/**
	 * Counts failed syncs. From 1, the first failure makes it 2 and the second makes it 3. The
	 * third and later failures skip the increment and refresh the listener instead.
	 */
	private int index = 1;
	/**
	 * Reset to 0 at the start of every sync that passes the early checks.
	 */
	public static long TIME_OFFSET = 0;
	/**
	 * Shared by every add call; each finished add or update response notifies it with "1".
	 */
	private static UIListener uiListener;

	/**
	 * Callback for the shelf screen. This class calls only onRefresh itself; the listener is also
	 * handed to CloudBookUpdateManager.
	 */
	public static interface OnSyscRefresh {
		public void onRefresh();

		public void showUpdateDialog(List<BookNetMark> bookNetMark);
	}

	private SyncUtil() {
	}

	public static SyncUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * User the current sync is for; the finished callback uses its null check to choose between
	 * SYNC_OK and SYNC_READY.
	 */
	private String curUserId;
	private OnSyscRefresh listener;
	/**
	 * Created when the singleton is built at class initialization, so it binds to the looper of
	 * whichever thread first loads SyncUtil. Runnables posted from the sync worker run on that
	 * thread.
	 */
	private Handler handler = new Handler();

	public boolean getIsNeedRefresh() {
		synchronized (syncStateLock) {
			return isNeedRefresh;
		}
	}

	public void setIsNeedRefresh(boolean isNeedRefresh) {
		synchronized (syncStateLock) {
			this.isNeedRefresh = isNeedRefresh;
		}
	}

	/**
	 * Shared by sync and loadUserOnlineBooks; whichever callback finishes hides it and clears the
	 * field.
	 */
	private WaitDialog progressDlg;

	/**
	 * 
	 * @param ctx
	 * @param userId
	 * @param forceSync
	 * @param showProgressDlg
	 *            首次登录同步数据显示进度条，刷新数据的时候不需要
	 */
	public synchronized void sync(final Context ctx, String userId, boolean forceSync,
			final boolean showProgressDlg) {
		// Without network or a logged-in NBS session, returns quietly and leaves the state
		// unchanged.
		if (!AndroidHardware.networkIsAvailable(ctx))
			return;
		if (ApplicationInfo.nbsApi == null || !ApplicationInfo.nbsApi.isLogin())
			return;
		String oldUserId = ApplicationInfo.nbsApi.getUserName();
		// A user that differs from the session name forces a sync. Session "alice" with userId
		// "bob" is forced; "Alice" with "alice" is not, because the match ignores case. A null
		// userId also forces, and it leaves curUserId null.
		if (oldUserId == null || !oldUserId.equalsIgnoreCase(userId)) {
			curUserId = userId;
			forceSync = true;
		}
		// An unforced call proceeds only from SYNC_READY. Once a sync is running or has succeeded,
		// a later refresh needs forceSync or setSyncReady first.
		if (!forceSync) {
			synchronized (syncStateLock) {
				if (syncState == SYNC_ING || syncState == SYNC_OK)
					return;
			}
		}

		curUserId = userId;
		synchronized (syncStateLock) {
			// Marked in progress before the request goes out, so overlapping unforced calls return
			// at the check above.
			syncState = SYNC_ING;
		}
		TIME_OFFSET = 0;
		if (showProgressDlg) {
			progressDlg = new WaitDialog(ctx, true);
			progressDlg.setMessage(R.string.sync_bookshelf_wait_txt);
			progressDlg.show();
		}
		// 从云端同步数据
		NBSApiCallback apiCallback = new NBSApiCallback() {
			public void onFinished(Object obj) {
				if (showProgressDlg) {
					if (progressDlg != null) {
						progressDlg.hide();
						progressDlg = null;
					}
				}
				// Read at callback time and used as the storage key for the saved history.
				final String currtUser = ApplicationInfo.nbsApi.getUserName();
				// Null only when sync was called with a null userId; that case returns the state
				// to READY and saves nothing.
				if (curUserId != null) {
					synchronized (syncStateLock) {
						syncState = SYNC_OK;
					}
					// A null result still leaves the state at SYNC_OK, but nothing is stored or
					// refreshed.
					if (obj != null) {
						final List<BookNetMark> bookmarks = (List<BookNetMark>) obj;
						// 将云端书签保存到本地
						new Thread() {
							// The order matters: save the history, cache the list, prune deleted
							// records, then post the refresh, so the listener reads the stored
							// data. The upload is sent last, still on this worker thread.
							public void run() {
								// 将云端书签保存到本地
								StorageService.instance().saveCloudReadHistory(currtUser, bookmarks);
								AppManager.getInstance().setCloudBookList(bookmarks);
								checkDeletRecord(bookmarks);
								// 保存完后刷新界面
								handler.post(new Runnable() {

									@Override
									public void run() {
										// Runs on the handler's thread. With no listener, the flag
										// tells a later screen that it must refresh.
										if (listener != null) {
											listener.onRefresh();
											isNeedRefresh = false;
										} else {
											isNeedRefresh = true;
										}
									}
								});
								// 将本地书签数据同步到云端
								ApplicationInfo.nbsApi.upLoadCloudBook(ctx, new NBSApiCallback(), null,
										bookmarks);
							}
						}.start();
						// Runs on the callback thread right after the worker starts, so it may run
						// before the save above completes.
						CloudBookUpdateManager.getInstance().setUpdateRequest(ctx, bookmarks, listener);
					}

				} else {
					synchronized (syncStateLock) {
						syncState = SYNC_READY;
					}
				}

			}

			@Override
			public void onFailed(NBSError error) {
				// Returning to READY lets the next unforced sync retry.
				synchronized (syncStateLock) {
					syncState = SYNC_READY;
				}
				if (showProgressDlg) {
					if (progressDlg != null) {
						progressDlg.hide();
						progressDlg = null;
					}
				}
				System.out.println("index=" + index);
				if (index < 3) {
					index++;
				} else {
					// 多次失败后刷新界面显示提示
					if (listener != null) {
						listener.onRefresh();
						isNeedRefresh = false;
					}
				}
			}
		};
		// Only starts the request; every state change and dialog dismissal happens in the
		// callbacks above.
		ApplicationInfo.nbsApi.SyscCloudBookShelf(ctx, apiCallback, null, 0, 0);
	}

	/**
	 * @Title: checkDeletRecord
	 * @Description: 检查本地被删除的记录
	 * @param bookmarks
	 */
	private void checkDeletRecord(List<BookNetMark> bookmarks) {
		// Removes local history entries that have a positive server record id but whose netBookId
		// is not among the cloud book_identity values. Each one is dropped from memory, the book
		// table and the user's shelf. An empty cloud list returns early, so this never clears
		// everything. Exceptions are printed and swallowed, and any removals made before the
		// exception stay.
		try {
			int cloudSize = bookmarks.size();
			if (cloudSize <= 0)
				return;

			// Keyed only by list position, because the lookup below uses containsValue, which
			// scans every id as a string. With cloud ids 11 and 12, a local book 13 with record id
			// 5 is removed, while book 13 with record id 0 is kept as never uploaded.
			HashMap<String, String> cloudIdList = new HashMap<String, String>();
			for (int i = 0; i < cloudSize; i++) {
				BookNetMark mark = bookmarks.get(i);
				// Null or empty marks are left out, so their books count as absent from the cloud.
				if (ValueUtil.isNotEmpty(mark))
					cloudIdList.put(i + "", mark.book_identity + "");
			}

			int localSize = ApplicationInfo.cloudHistory.size();
			final String currtUser = ApplicationInfo.nbsApi.getUserName();
			for (int i = 0; i < localSize; i++) {
				BookUrl localurl = ApplicationInfo.cloudHistory.get(i);
				if (!cloudIdList.containsValue(localurl.netBookId + "") && localurl.netRecodId > 0l) {
					// 进行删除
					ApplicationInfo.cloudHistory.remove(i);
					// Stepping back keeps the loop on the element that shifted into slot i.
					// Removing index 2 of 5 moves the old index 3 to 2, which is checked next with
					// a size of 4.
					i--;
					localSize--;
					StorageService.instance().deleteBookById(localurl.bookId);
					StorageService.instance().deletCloudBookShelfOneBook(currtUser, localurl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets the next unforced sync run even after an earlier one succeeded.
	 */
	public void setSyncReady() {
		synchronized (syncStateLock) {
			syncState = SYNC_READY;
		}
	}

	/**
	 * Returns 0 when done, 1 while syncing and 2 when ready.
	 */
	public int getSyncState() {
		synchronized (syncStateLock) {
			return syncState;
		}
	}

	/**
	 * 从云端删除指定的书籍
	 * 
	 * @param urls
	 */
	public void deleteCloudBook(final List<BookUrl> urls, Context context) {
		// A null or empty list sends nothing and changes nothing.
		if (ValueUtil.isListEmpty(urls))
			return;
		// After the server confirms, removes those records locally and all of the user's pending
		// batch downloads, then refreshes.
		NBSApiCallback callback = new NBSApiCallback() {
			public void onFinished(Object obj) {
				final String currtUser = ApplicationInfo.nbsApi.getUserName();
				StorageService.instance().deleteCloudMoreRecord(currtUser, urls);
				// 删除该用户对应的所有未下载任务
				StorageService.instance().deletBookBatchDownloadNum(currtUser);
				if (listener != null) {
					listener.onRefresh();
				}
			}
		};
		StringBuilder builder = new StringBuilder();
		// Only urls with netRecodId above -1 are sent, which includes 0. The push topic is
		// unsubscribed for each one before the server answers. Ids 7, -1 and 9 build "7,9,".
		for (BookUrl url : urls) {
			if (url.netRecodId > -1) {
				builder.append(url.netRecodId);
				builder.append(",");
				// 取消推送
				MiPushClient.unsubscribe(ApplicationInfo.appContext, "book_" + url.netBookId, null);
			}
		}
		// Trims the trailing comma, so "7,9," becomes "7,9"; a single "7," is long enough to
		// become "7".
		if (builder.length() > 1)
			builder.delete(builder.length() - 1, builder.length());

		// When nothing qualifies, no request is made and nothing is deleted locally; only the
		// refresh flag is set.
		if (builder.length() == 0) {
			this.setIsNeedRefresh(true);
		} else {
			// The context must be an Activity, or the cast throws ClassCastException.
			ApplicationInfo.nbsApi.deleteCloudBookShelf((Activity) context, callback, null,
					builder.toString());
		}
	}

	/**
	 * 删除云端指定的书籍
	 * 
	 * @param url
	 */
	public void deletOneCloudBook(final BookUrl url, final Context context) {
		if (url == null)
			return;
		// The cast runs before any request, so a non-Activity context fails here even when only
		// local data would be deleted.
		final Activity activity = (Activity) context;
		NBSApiCallback callback = new NBSApiCallback() {
			// Cleans up everything local for this one book: its row, shelf entry, pending
			// downloads and chapters. It also stops the book's push topic and refreshes the
			// listener.
			public void onFinished(Object obj) {
				// 取消推送
				MiPushClient.unsubscribe(ApplicationInfo.appContext, "book_" + url.netBookId, null);
				final String currtUser = ApplicationInfo.nbsApi.getUserName();
				StorageService.startService(activity).deleteBookById(url.bookId);
				StorageService.startService(activity).deletCloudBookShelfOneBook(currtUser, url);
				// 删除该用户该书籍对应的所有未下载任务
				StorageService.startService(activity).deletBookBatchDownloadNum(currtUser, url.netBookId);
				StorageService.startService(activity).deleteChaptersById(Long.toString(url.netBookId));
				if (listener != null) {
					listener.onRefresh();
				}
			}
		};

		// 没有云端记录时只删除本地数据
		if (url.netRecodId <= 0) {
			// Calling the callback directly reuses the same local cleanup, without a dialog or a
			// server call.
			callback.onFinished(null);
			return;
		}

		// The dialog is handed to the API call and is not shown here.
		WaitDialog dlg = new WaitDialog(activity, true);
		dlg.setMessage("删除云书架图书中...");
		ApplicationInfo.nbsApi.deleteCloudBookShelf(activity, callback, dlg, url.netRecodId + "");
	}

	/**
	 * A single slot: a new listener replaces the old one. Null makes later syncs set isNeedRefresh
	 * instead of refreshing.
	 */
	public void setOnRefreshListener(OnSyscRefresh listener) {
		this.listener = listener;
	}

	// 加载订阅用户图书
	public void loadUserOnlineBooks(String userId, final Context act) {
		// An empty userId is ignored. After that, the call works only once the current user's sync
		// has reached SYNC_OK.
		if (StringUtil.isEmpty(userId))
			return;

		synchronized (syncStateLock) {
			if (syncState != SYNC_OK) {
				ToastHelper.show(act, "当前用户还没同步完成，请先刷新");
				return;
			}
		}

		NBSApiCallback apiCallback = new NBSApiCallback() {
			// Stores the other user's shelf under the session user's name, reloads the in-memory
			// history from storage, and only then refreshes.
			public void onFinished(Object obj) {
				if (obj != null) {
					final List<BookNetMark> bookmarks = (List<BookNetMark>) obj;
					// 将云端书签保存到本地
					final String currtUser = ApplicationInfo.nbsApi.getUserName();
					StorageService.instance().saveCloudReadHistory(currtUser, bookmarks);
					ApplicationInfo.cloudHistory = StorageService.instance().loadCloudReadHistory(
							currtUser);
					if (listener != null)
						listener.onRefresh();
				}
				if (progressDlg != null) {
					progressDlg.hide();
					progressDlg = null;
				}
			}

			@Override
			public void onFailed(final NBSError err) {
				if (progressDlg != null) {
					progressDlg.hide();
					progressDlg = null;
				}
				// The error display is posted through the handler; the dialog is dismissed before
				// it.
				handler.post(new Runnable() {
					public void run() {
						showErr(act, err);
					}
				});
			}
		};
		String msg = "同步用户:" + userId + "订阅图书中...";
		// The dialog is shown unconditionally and replaces any dialog the field still holds.
		progressDlg = new WaitDialog(act, true);
		progressDlg.setMessage(msg);
		progressDlg.show();
		ApplicationInfo.nbsApi.SyscOtherUserCloudBookShelf(act, apiCallback, null, userId);
	}

	/**
	 * @Title: addWithoutCopyrightBook
	 * @Description: 添加免版权图书到云书架
	 * @param url
	 * @param resource
	 */
	public static void addWithoutCopyrightBook(final BookUrl url, OnlineResource resource,
			final Context ctx, int nPageIndex, boolean isnotOnline, NBSApiCallback addCallBack) {
		// Builds a shelf mark from the resource and url, saves it locally, and syncs it to the
		// server when the flag and the network allow. Unlike addCloudBook, it forces cprs to 2 and
		// copies downCount only when a server record exists.
		final BookNetMark mark = new BookNetMark();
		mark.Url = url;
		// resource.id must parse as a long or NumberFormatException escapes. The same value
		// becomes both book_identity and netBookId.
		mark.book_identity = Long.parseLong(resource.id);
		mark.book_name = resource.name;
		mark.front_image_url = resource.coverUrl;
		mark.last_read_bookmark = KJFileUrl.parse(url.url).innerFilePath;
		mark.volume_update_time = resource.itemTimestamp;
		mark.Url.netBookId = Long.parseLong(resource.id);
		mark.iswr = resource.supportEntireDownload ? "1" : "0";
		mark.wrvd = resource.wrvd;
		mark.uat = resource.UnitAmountType;
		mark.vct = resource.getItemCount() + "";
		int pageIndex = 0;
		// The reading position comes from the url's inner path: "12" gives page 12, and anything
		// non-numeric leaves 0.
		try {
			pageIndex = Integer.parseInt(mark.last_read_bookmark);
		} catch (Exception e) {
		}
		mark.oid = String.valueOf(pageIndex);
		// When that page has an item, the item's index replaces the page number in oid.
		OnlineResourceItem item = resource.getItem(pageIndex);
		if (item != null) {
			mark.vid = item.id;
			mark.vn = item.title;
			mark.oid = item.index + "";
			mark.isc = item.purchaseType + "";
		}
		final String currtUser = ApplicationInfo.nbsApi.getUserName();
		// An existing record with a positive id turns this into a server update and carries over
		// its id and state fields.
		BookNetMark exitMaker = StorageService.startService(ctx).getBookNetMark(currtUser, mark.Url.netBookId);
		if (exitMaker != null && exitMaker.recodId > 0) {
			mark.recodId = exitMaker.recodId;
			mark.Url.netRecodId = exitMaker.recodId;
			mark.es = exitMaker.es;
			mark.downCount = exitMaker.downCount;
			mark.dput = exitMaker.dput;
		}

		// 添加免版权图书的标记状态，cprs=2
		mark.cprs = 2;

		// Saved locally before any network work, so the book is on the shelf even offline.
		StorageService.instance().addBookToCloudSheets(currtUser, mark, false);
		// 网络可用时同步到云端
		if (isnotOnline && AndroidHardware.networkIsAvailable(ctx)) {
			NBSApiCallback callback = new NBSApiCallback() {
				@Override
				public void onFinished(Object obj) {
					// A non-null result is the record id as a decimal string. It is written to the
					// mark, to the matching history entry and to the database. If the cached cloud
					// list lacks the mark, the mark is added and the book details are fetched to
					// update cprs.
					if (obj != null) {
						String id = (String) obj;
						long recid = Long.parseLong(id);
						mark.recodId = recid;
						mark.Url.netRecodId = recid;
						BookUrl url1 = ApplicationInfo.cloudHistory.find(mark.Url);
						if (url1 != null)
							url1.netRecodId = mark.recodId;
						final String currtUser = ApplicationInfo.nbsApi.getUserName();
						StorageService.instance().updateNetMarkPartColum(currtUser, mark, true, false);
						try {
							List<BookNetMark> cloudList = AppManager.instance.getCloudBookList();
							if (!cloudList.contains(mark)) {
								cloudList.add(mark);
								// 添加云端数据完成之后，需要重新从云端去获取该书籍Json数据，以用于存储到数据库
								ApplicationInfo.nbsApi.getBookDetails(ctx, mark.Url.netBookId + "",
										new NBSApiCallback() {
											@SuppressLint("NewApi")
											@Override
											public void onFinished(Object object) {
												super.onFinished(object);
												try {
													NBSBookInfo bookInfo = (NBSBookInfo) object;
													if (bookInfo != null) {
														StorageService.startService(ctx).updateCPRS(
																bookInfo,
																ApplicationInfo.nbsApi.getUserName());
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (addCallBack != null) {
							addCallBack.onFinished("1");
						}
					} else if (addCallBack != null && (exitMaker == null || exitMaker.recodId <= 0l)) {
						addCallBack.onFinished("0");
					}
					if (ValueUtil.isNotEmpty(uiListener)) {
						uiListener.notifyUI("1");
					}
				}

				@Override
				public void onFailed(NBSError e) {
					// Any failure reports "0" to the caller before the base failure handling runs.
					if (addCallBack != null) {
						addCallBack.onFinished("0");
					}
					super.onFailed(e);
				}
				
			};
			// Chooses update or add by the same existing-record test used above.
			if (exitMaker != null && exitMaker.recodId > 0l) {
				ApplicationInfo.nbsApi.updateCloudBookShelf(ctx, callback, null, mark);
			} else {
				ApplicationInfo.nbsApi.addCloudBookShelf(ctx, callback, null, mark, null, null, null, null);
			}
		}
	}

	/**
	 * 将图书添加进云书架
	 * @param url 图书路径
	 * @param resource 在线书籍资源
	 * @param ctx 上下文Context
	 * @param isnotOnline 为true且网络可用时同步到云端
	 */
	public static void addCloudBook(final BookUrl url, OnlineResource resource, final Context ctx,
			boolean isnotOnline) {
		// Same as the five-argument form with no callback.
		addCloudBook(url, resource, ctx, isnotOnline, null);
	}

	/**
	 * 将图书添加进云书架
	 * @param url 图书路径
	 * @param resource 在线书籍资源
	 * @param ctx 上下文Context
	 * @param isnotOnline 为true且网络可用时同步到云端
	 * @param callback 网络请求回调
	 */
	public static void addCloudBook(final BookUrl url, OnlineResource resource, final Context ctx,
			boolean isnotOnline, NBSApiCallback callback) {
		// Delegates with no tag.
		addCloudBook(null, url, resource, ctx, isnotOnline, callback);
	}

	/**
	 * 
	 * @param tag
	 * @param url
	 * @param resource
	 * @param ctx
	 * @param isnotOnline
	 * @param callback
	 */
	public static void addCloudBook(final String tag, final BookUrl url, OnlineResource resource, final Context ctx,
			boolean isnotOnline, NBSApiCallback callback) {
		// Delegates with no model, line or way.
		addCloudBook(tag, url, resource, ctx, isnotOnline, callback, null,null,null);
	}

	/**
	 * @Title: addCloudBook
	 * @param tag
	 * @param url
	 * @param resource
	 * @param ctx
	 * @param isnotOnline
	 * @param addCallBack
	 * @param model
	 * @param line
	 * @param way
	 */
	public static void addCloudBook(final String tag, final BookUrl url, OnlineResource resource, 
			final Context ctx, boolean isnotOnline, NBSApiCallback addCallBack, final String model,
			final String line, final String way) {
		TimeLogUtil.reset();
		// Same build as addWithoutCopyrightBook, but cprs and the work and chapter ids come from
		// the resource.
		final BookNetMark mark = new BookNetMark();
		mark.Url = url;
		mark.book_identity = Long.parseLong(resource.id);
		mark.book_name = resource.name;
		mark.front_image_url = resource.coverUrl;
		mark.last_read_bookmark = KJFileUrl.parse(url.url).innerFilePath;
		mark.volume_update_time = resource.itemTimestamp;
		mark.Url.netBookId = Long.parseLong(resource.id);
		mark.iswr = resource.supportEntireDownload ? "1" : "0";
		mark.wrvd = resource.wrvd;
		mark.uat = resource.UnitAmountType;
		mark.vct = resource.getItemCount() + "";
		mark.cprs = resource.cprs;
		mark.woid = resource.woid;
		mark.heid = resource.heid;
		mark.cheid = resource.cheid;
		mark.cwoid = resource.cwoid;
		mark.cwochid = resource.cwochid;
		mark.cprs = resource.cprs;
		int nPageIndex = 0;
		try {
			nPageIndex = Integer.parseInt(mark.last_read_bookmark);
		} catch (Exception e) {
		}
		mark.oid = String.valueOf(nPageIndex);
		OnlineResourceItem item = resource.getItem(nPageIndex);
		if (item != null) {
			mark.vid = item.id;
			mark.vn = item.title;
			mark.oid = item.index + "";
			mark.isc = item.purchaseType + "";
		}
		final String currtUser = ApplicationInfo.nbsApi.getUserName();
		BookNetMark exitMaker = StorageService.instance().getBookNetMark(currtUser, mark.Url.netBookId);
		// A positive server id carries over the id, es and dput. Any stored mark, even one never
		// uploaded, also carries over moid and downCount.
		if (exitMaker != null && exitMaker.recodId > 0) {
			mark.recodId = exitMaker.recodId;
			mark.Url.netRecodId = exitMaker.recodId;
			mark.es = exitMaker.es;
			mark.dput = exitMaker.dput;
		}
		if (exitMaker != null) {
			mark.moid = exitMaker.moid;
			mark.downCount = exitMaker.downCount;
		}
		StorageService.startService(ctx).addBookToCloudSheets(currtUser, mark, true);
		// cprs为3时记录阅读器标识
		if(mark.cprs == 3)
			StorageService.instance().setReaderAccess(currtUser, mark.Url.netBookId, 
					ThridPartyStaticManger.getReaderFlag());
		// Same gating as addWithoutCopyrightBook; without both conditions the book stays local
		// only.
		if (isnotOnline && AndroidHardware.networkIsAvailable(ctx)) {
			NBSApiCallback callback = new NBSApiCallback() {
				@Override
				public void onFinished(Object obj) {
					if (obj != null) {
						String id = (String) obj;
						long recid = Long.parseLong(id);
						mark.recodId = recid;
						mark.Url.netRecodId = recid;
						BookUrl url1 = ApplicationInfo.cloudHistory.find(mark.Url);
						if (url1 != null)
							url1.netRecodId = mark.recodId;
						final String currtUser = ApplicationInfo.nbsApi.getUserName();
						StorageService.instance().updateNetMarkPartColum(currtUser, mark, true, false);
						try {
							List<BookNetMark> cloudList = AppManager.instance.getCloudBookList();
							if (!cloudList.contains(mark)) {
								cloudList.add(mark);
								// 添加云端数据完成之后，需要重新从云端去获取该书籍Json数据，以用于存储到数据库
								ApplicationInfo.nbsApi.getBookDetails(ctx, mark.Url.netBookId + "",
										new NBSApiCallback() {
											@SuppressLint("NewApi")
											@Override
											public void onFinished(Object object) {
												super.onFinished(object);
												try {
													NBSBookInfo bookInfo = (NBSBookInfo) object;
													if (bookInfo != null) {
														StorageService.startService(ctx).updateCPRS(
																bookInfo,
																ApplicationInfo.nbsApi.getUserName());
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// After reporting "1", it subscribes to the push topic named "book_" plus
						// book_identity. Both delete methods unsubscribe the same name built from
						// netBookId, which holds the same resource id.
						if (addCallBack != null) {
							addCallBack.onFinished("1");
						}
						
						
						//在添加到云书架后开启云书架消息推送
						MiPushClient.subscribe(ApplicationInfo.appContext, "book_"+mark.book_identity, null);
					} else if (addCallBack != null && (exitMaker == null || exitMaker.recodId <= 0l)) {
						addCallBack.onFinished("0");
					}
					if (ValueUtil.isNotEmpty(uiListener)) {
						uiListener.notifyUI("1");
					}
				}

				@Override
				public void onFailed(NBSError e) {
					if (addCallBack != null) {
						addCallBack.onFinished("0");
					}
					super.onFailed(e);
				}
			};
			// Tag, model, line and way are sent only with a new add, never with an update.
			if (exitMaker != null && exitMaker.recodId > 0l) {
				ApplicationInfo.nbsApi.updateCloudBookShelf(ctx, callback, null, mark);
			} else {
				ApplicationInfo.nbsApi.addCloudBookShelf(ctx, callback, null, mark, tag, model,line,way);
			}
		}
	}

	/**
	 * Static, so one listener serves every add call, and setting a new one replaces it.
	 */
	public static void setRefreshCloudBookShelfListener(UIListener uiListener) {
		SyncUtil.uiListener = uiListener;
	}

}
