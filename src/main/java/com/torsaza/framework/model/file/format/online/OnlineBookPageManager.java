/*
 * Tracks the chain of online book detail pages the user has opened, kept as parallel stacks of
 * book ids, URLs, scroll offsets and fetched book info. initUrl takes the book id from a detail
 * URL and, when asked to, fetches details and pushes the id, URL and scroll offset. The details
 * callback pushes the info later, and only for some formats, so the info stack can be shorter than
 * the others. popBookPage unwinds one level and re-reads the previous URL without pushing again,
 * and popAll clears every stack.
 */
package com.torsaza.framework.model.file.format.online;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class OnlineBookPageManager {
    /**
     * View types for IOnlineViewerCallback.updateView; initUrl sends TYPE_VIEW_FEEDBACK for a URL
     * that is not a book detail page.
     */
    public static final int TYPE_VIEW_FEEDBACK = 0;
    public static final int TYPE_VIEW_OFFLINE = 1;
    public static final int TYPE_VIEW_THIRD_PARTY = 3; //第三方书库

    /**
     * Set on the first getInstance call and reused after.
     */
    public static OnlineBookPageManager mInstance;
    private String mBookId;
    private String mBookUrl;
    public String mBookName;
    private Stack<String> mBookIdStack = null;
    private Stack<String> mBookUrlStack = null;
    /**
     * Receives details only for books whose first volume is not one of the listed packaged
     * formats, so it does not stay index-aligned with the id stack.
     */
    private Stack<NBSBookInfo> mBookInfoStack = null;
    private Stack<Integer> mScrollYStack = null;
    private NBSBookInfo mCurrentInfo;
    /**
     * -1 makes getCurrentScrollY fall back to the top of the scroll stack.
     */
    private int mScrollY = 0;
    private String mUserId;

    public OnlineBookPageManager() {
        // The fields are still null at this point, so each stack is always created fresh.
        this.mBookIdStack = this.mBookIdStack == null ? new Stack() : mBookIdStack;
        this.mBookUrlStack = this.mBookUrlStack == null ? new Stack() : mBookUrlStack;
        this.mScrollYStack = this.mScrollYStack == null ? new Stack() : mScrollYStack;
        this.mBookInfoStack = this.mBookInfoStack == null ? new Stack() : mBookInfoStack;
        // The user id is captured here and refreshed before each hasBook lookup.
        mUserId = ApplicationInfo.nbsApi.getUserName();
    }

    public static OnlineBookPageManager getInstance() {
        if (mInstance == null) {
            mInstance = new OnlineBookPageManager();
        }
        return mInstance;
    }

    /**
     * 设置当前bookid
     */
    public void setCurrentBookId(String bookid) {
        this.mBookId = bookid;
    }

    /**
     * 根据url获取id
     *
     * @param url
     * @param ntype     是否入栈并获取书籍详情
     * @param needCache 是否缓存书籍信息
     */
    public void initUrl(Context mContext, String url, IOnlineViewerCallback callback,
                        boolean needCache, boolean ntype, int scrollY) {
        // URL and scroll offset are stored even when the URL turns out to be invalid.
        this.mBookUrl = url;
        this.mScrollY = scrollY;
        // Only URLs containing BookDetail/Index are accepted; the id comes from an id query
        // parameter first, else from the text between BookDetail/Index/ and .chtml, so
        // .../BookDetail/Index/123.chtml gives 123.
        if (!StringUtil.isEmpty(url) && url.contains("BookDetail/Index")) {
            Map<String, String> params = AndroidUtil.getUrlParams(url);
            if (params != null) {
                mBookId = params.get("id");
            }
            // Runs only while mBookId is null, so when params is null an id left from an earlier
            // call is kept; a failed substring, such as when .chtml is absent and end is -1, is
            // swallowed and leaves mBookId null.
            if (mBookId == null) {
                try {
                    int start = url.indexOf("BookDetail/Index/");
                    int end = url.indexOf(".chtml");
                    mBookId = url.substring(start + "BookDetail/Index/".length(), end);
                } catch (Exception e) {
                }
            }
            // hasBook runs before the request and refreshes mUserId.
            if (ntype)
                getBookDetails(mContext, hasBook(mContext), needCache);
        } else {
            // 无效
            mBookId = "10086";
            if (callback != null)
                callback.updateView(TYPE_VIEW_FEEDBACK, false);
        }

        // Invalid URLs are pushed too, with the placeholder id; mCurrentInfo is reset so
        // getCurrentBookInfo searches the info stack again.
        if (ntype) {
            mBookIdStack.push(mBookId);
            mBookUrlStack.push(mBookUrl);
            mScrollYStack.push(mScrollY);
            mCurrentInfo = null;
        }
    }

    /**
     * 获取详细信息
     *
     * @param hasBook
     * @param needCache 是否缓存并预加载书籍信息
     */
    public void getBookDetails(final Context mContext, boolean hasBook, final boolean needCache) {
        // Without a network no request is made, so nothing is added to the info stack.
        if (!AndroidHardware.networkIsAvailable(mContext)) {
            ApplicationInfo.youNeedToOpenNet(mContext);
        } else {
            NBSApiCallback callback = new NBSApiCallback() {
                @SuppressLint("NewApi")
                @Override
                public void onFinished(Object result) {
                    super.onFinished(result);
                    try {
                        NBSBookInfo bookInfo = (NBSBookInfo) result;
                        if (bookInfo != null) {
                            mBookName = bookInfo.name;
                        }
                        // Only books with at least one volume qualify, and the format check looks
                        // at the first volume alone.
                        if (bookInfo != null && bookInfo.vols != null && bookInfo.vols.size() > 0) {
                            Log.d("BookInfoManager", "Save bookInfo:" + bookInfo.name + " to BookInfoManager");
                            NBSBookVolume bookVolume = bookInfo.vols.get(0);
                            //是zip格式 不做操作
                            if (bookVolume == null
                                    || !("epub".equalsIgnoreCase(bookVolume.extName)
                                    || "keb".equalsIgnoreCase(bookVolume.extName)
                                    || "kea".equalsIgnoreCase(bookVolume.extName)
                                    || "cbz".equalsIgnoreCase(bookVolume.extName)
                                    || "epub2".equalsIgnoreCase(bookVolume.extName))) {
                                // needCache only controls caching and preloading; the push below
                                // happens either way for accepted formats.
                                if (needCache) {// 数据下载成功后，预加载信息
                                    BookInfoManager.getInstance().saveBookInfo(
                                            bookInfo);
                                    BookInfoManager.getInstance().preLoadData(
                                            mContext, bookInfo);
                                }
                                // This push happens when the request completes, so it can lag
                                // behind the id and URL pushes made in initUrl.
                                mBookInfoStack.push(bookInfo);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            ApplicationInfo.nbsApi.getBookDetails(mContext, mBookId, callback, null);
        }
    }

    private boolean hasBook(Context mContext) {
        // Re-reads the user name so the lookup uses the account signed in now, not the one at
        // construction.
        mUserId = ApplicationInfo.nbsApi.getUserName();
        boolean downed = StorageService.startService(mContext).hasTheBook(
                mBookId, mUserId);
        return downed;
    }

    /**
     * 获取堆栈中的bookinfo
     */
    private NBSBookInfo findBookInfoFromStack(String bookId) {
        // Scans from bottom to top and returns the first case-insensitive id match; an empty stack
        // or empty id gives null.
        if (!mBookInfoStack.isEmpty() && !StringUtil.isEmpty(bookId)) {
            Iterator<NBSBookInfo> iter = mBookInfoStack.iterator();
            while (iter.hasNext()) {
                NBSBookInfo info = iter.next();
                if (info != null && info.id != null && info.id.equalsIgnoreCase(bookId)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Returns true whenever the intent carries a URI with a non-blank path, after logging an
     * analytics event; the path is not checked further.
     */
    public boolean judgeMyApp(Context context, Intent intent) {
        boolean judge = false;
        Uri uri = intent.getData();
        if (!ValueUtil.isEmpty(uri)) {
            String path = uri.getPath();
            if (path != null && !StringUtil.isEmpty(path)) {
                path = path.trim();
                String id = path.substring(Math.min(path.indexOf("ebook/") + 6, path.length()));
                MobclickAgent.onEvent(context, "inapp", "应用宝跳转");
                judge = true;
            }
        }
        return judge;
    }

    public Stack<String> getBookIdStack() {
        return this.mBookIdStack == null ? null : mBookIdStack;
    }

    public Stack<String> getBookUrlStack() {
        return this.mBookUrlStack == null ? null : this.mBookUrlStack;
    }

    public Stack<Integer> getScrollYStack() {
        return this.mScrollYStack == null ? null : this.mScrollYStack;
    }

    public String getCurrentBookId() {
        // Falls back to the top of the id stack when mBookId is null or empty, and caches that
        // value in mBookId.
        if (!StringUtil.isEmpty(this.mBookId)) {
            return mBookId;
        } else if (!getBookIdStack().isEmpty()) {
            this.mBookId = mBookIdStack.lastElement();
        }
        return mBookId;
    }

    public String getCurrentBookUrl() {
        if (!StringUtil.isEmpty(this.mBookUrl)) {
            return mBookUrl;
        } else if (!getBookIdStack().isEmpty()) {
            this.mBookUrl = mBookUrlStack.lastElement();
        }
        return mBookUrl;
    }

    public NBSBookInfo getCurrentBookInfo() {
        // The cached info wins; otherwise the info matching the top id is looked up and cached,
        // which can be null when that book's details were never pushed.
        if (!ValueUtil.isEmpty(mCurrentInfo)) {
            return mCurrentInfo;
        } else if (!getBookIdStack().isEmpty()) {
            this.mCurrentInfo = findBookInfoFromStack(mBookIdStack.lastElement());
        }
        return mCurrentInfo;
    }

    public int getCurrentScrollY() {
        if (mScrollY != -1) {
            return mScrollY;
        } else if (!getBookIdStack().isEmpty()) {
            this.mScrollY = mScrollYStack.lastElement();
        }
        return mScrollY;
    }

    // 执行pop操作
    public void popBookPage(Context mContext, IOnlineViewerCallback iCallback) {
        // Order matters: id, URL and info are popped first, so initUrl re-reads the previous
        // page's URL with ntype false, which parses its id again without pushing or fetching; the
        // scroll stack is left for popScrollY.
        popBookId();
        popBookUrl();
        popBookInfo();// 扭转mCurrentInfo的值
        initUrl(mContext, mBookUrl, iCallback, false, false, getCurrentScrollY());
    }

    private void popBookId() {
        // With one entry left, the pop empties the stack and mBookId keeps the popped value; the
        // other pop helpers behave the same way.
        if (!mBookIdStack.isEmpty()) {
            mBookIdStack.pop();
            if (!mBookIdStack.isEmpty()) {
                this.mBookId = mBookIdStack.lastElement();
            }
        }
    }

    private void popBookUrl() {
        if (!mBookUrlStack.isEmpty()) {
            mBookUrlStack.pop();
            if (!mBookUrlStack.isEmpty()) {
                this.mBookUrl = mBookUrlStack.lastElement();
            }
        }
    }

    private void popBookInfo() {
        if (!mBookInfoStack.isEmpty()) {
            mBookInfoStack.pop();
            if (!mBookInfoStack.isEmpty()) {
                this.mCurrentInfo = mBookInfoStack.lastElement();
            }
        }
    }

    public void popScrollY() {
        if (!mScrollYStack.isEmpty()) {
            mScrollYStack.pop();
            if (!mScrollYStack.isEmpty()) {
                this.mScrollY = mScrollYStack.lastElement();
            }
        }
    }

    public void popAll() {
        // Clears all four stacks and the current id, URL and info; mScrollY keeps its value.
        popAllBookId();
        popAllBookUrl();
        popAllScrollY();
        popAllBookInfo();
        mCurrentInfo = null;
        mBookId = null;
        mBookUrl = null;
    }

    private void popAllBookId() {
        while (!mBookIdStack.isEmpty()) {
            mBookIdStack.pop();
        }
    }

    private void popAllBookUrl() {
        while (!mBookUrlStack.isEmpty()) {
            mBookUrlStack.pop();
        }
    }

    private void popAllBookInfo() {
        while (!mBookInfoStack.isEmpty()) {
            mBookInfoStack.pop();
        }
    }

    private void popAllScrollY() {
        while (!mScrollYStack.isEmpty()) {
            mScrollYStack.pop();
        }
    }

}
