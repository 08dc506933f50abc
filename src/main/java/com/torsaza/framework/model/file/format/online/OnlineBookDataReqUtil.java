/*
 * Fetches chapter data for online books from the book API and fills an OnlineResource with it.
 * Chapter content is fetched synchronously in two stages: an API request that yields a CDN
 * download URL, then a download of that URL, each tried up to MAX_RETRY_TIMES. Chapter lists come
 * from the local database page around a position, or from a paged server request when the cached
 * page is incomplete; that request's callback writes items into the resource and stores them for
 * the user. Two third-party sources, chosen by an integer type, check an in-memory cache and then
 * the database before calling their own request helpers, guarded by one shared static loading
 * flag.
 */
package com.torsaza.framework.model.file.format.online;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.data.ThridPartyBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallbackProxy;
import com.torsaza.framework.os.android.net.nbs.NBSApiExecuter;
import com.torsaza.framework.os.android.net.util.OpenFailedReason;
import com.torsaza.framework.os.android.net.util.URLHelper;
import com.torsaza.framework.os.android.thirdpartyreader.util.ChareCenterHeReaderManger;
import com.torsaza.framework.os.android.thirdpartyreader.util.RuqestUtlisWoReader;
import com.torsaza.framework.os.android.thirdpartyreader.util.ThridPartyStaticManger;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineBookDataReqUtil {

    /**
     * Chapters per page for the native chapter list; the local cache query and the server's pi/ps
     * paging both use it, so cache pages and server pages line up.
     */
    public final static int DEF_VOL_PAGE_SIZE = 30;
    /**
     * Chapters per page for third-party lists; with 200, position 450 falls in page 3, which
     * starts at index 400.
     */
    public final static int THIRD_DEF_VOL_PAGE_SIZE = 200;
    /**
     * Attempt cap shared by both stages of content download.
     */
    private static final int MAX_RETRY_TIMES = 5;

    /**
     * 防止频繁请求数据，当卷集正在加载中的标识
     */
    private static boolean isInLoadingVolums;

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static OnlineBookDataReqUtil INSTANCE = new OnlineBookDataReqUtil();

    private OnlineBookDataReqUtil() {
    }

    public static OnlineBookDataReqUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 获取在线书详细章节内容
     */
    public byte[] queryResourceItemContent(OnlineResourceItem item, String bookid, boolean isCprs) {
        // Returns the chapter bytes, or null when either stage still fails after five attempts; on
        // the last failed attempt ApplicationInfo.openFailedReason is set for this book, with the
        // timeout message when the error code is -106.
        byte[] result = null;
        OpenFailedReason openFailedReason = null;
        // 设置http头参数
        int i;
        Map<String, String> headMap = new HashMap();
        headMap.put("User-Agent", "com.torsaza.framework");
        headMap.put("Cache-Control", "max-age=60");
        // On Wi-Fi the request asks the server to close the connection after the response.
        if (AndroidHardware.networkIsWifi(ApplicationInfo.appContext))
            headMap.put("Connection", "Close");

        // 电子书信息参数
        Map<String, String> TempMap = new HashMap<String, String>();
        TempMap.put("vw", "nml");
        TempMap.put("vsn", ApplicationInfo.version);
        // token
        if (ApplicationInfo.nbsApi.getToken() != null) {
            TempMap.put("tk", ApplicationInfo.nbsApi.getToken());
        }
        // isCprs only selects the op value sent to the server; both variants go through the same
        // download stage below.
        if (isCprs)
            TempMap.put("op", "downloadcprsVolume");
        else
            TempMap.put("op", "downloadcacheCdn");
        TempMap.put("vid", item.id);
        TempMap.put("ak", "tkr_android");
        // The server's oid is one-based while item.index is zero-based, so item index 0 is sent as
        // oid 1.
        TempMap.put("oid", Integer.toString(item.index + 1));
        TempMap.put("bid", bookid);
        // 连接
        NBSApiExecuter runner = new NBSApiExecuter(ApplicationInfo.appContext, true);
        NBSApiExecuter.Result postResult = null;
        // Retries at once, with no delay; a null result on the last attempt leaves
        // openFailedReason untouched.
        for (i = 0; i < MAX_RETRY_TIMES; i++) {
            postResult = runner.executeSync("book", TempMap, headMap);
            // 判断
            if (postResult == null || !postResult.isOK()) {
                if (i == MAX_RETRY_TIMES - 1 && postResult != null) {
                    String errMsg = "网络异常，请重试";
                    if (postResult.error.errCode == -106) {
                        errMsg = "请求超时，请重试";
                    }
                    // bookid must parse as a long here, otherwise NumberFormatException is thrown
                    // on the final failed attempt.
                    openFailedReason = new OpenFailedReason(Long.parseLong(bookid), errMsg);
                    ApplicationInfo.openFailedReason = openFailedReason;
                }
            } else {
                break;
            }
        }
        // Stops before any download when all API attempts failed.
        if (postResult == null || !postResult.isOK()) {
            return null;
        }
        // When the response gives no URL, result stays null and null is returned without a failure
        // reason being set.
        String url = URLHelper.getBookDownloadCdnUrl(postResult);
        if (url != null) {
            for (i = 0; i < MAX_RETRY_TIMES; i++) {
                // 最多重新下载5次
                postResult = runner.getSynResultNew(url, null, null);
                if (postResult.isOK()) {
                    // On success the payload is the raw chapter bytes.
                    result = (byte[]) postResult.result;
                    break;
                }
                if (i == MAX_RETRY_TIMES - 1) {
                    String errMsg = "章节加载失败";
                    if (postResult.error.errCode == -106) {
                        errMsg = "请求超时";
                    }
                    openFailedReason = new OpenFailedReason(Long.parseLong(bookid), errMsg);
                    ApplicationInfo.openFailedReason = openFailedReason;
                }
            }
            if (postResult == null || !postResult.isOK()) {
                return null;
            }
        }
        // 返回
        return result;
    }

    public void queryThirdResourceItemVoluemFromDB(final OnlineResource onlineRes, int position,
                                                   final int ThridPartyType) {

        // Pages are one-based here: position 450 gives pageIndex 3 and startIndex 400, position
        // 199 gives pageIndex 1 and startIndex 0.
        int pageIndex = position / THIRD_DEF_VOL_PAGE_SIZE + 1;
        final int startIndex = (pageIndex - 1) * THIRD_DEF_VOL_PAGE_SIZE;
        boolean isSaved = false;
        int TotalCout = 0;
        // Type 1 works on the woid list; any other value works on the heid list.
        if (ThridPartyType == 1) {
            ThridPartyBookVolumeSet mThridPartyBookVolumeSet = ThridPartyStaticManger.GetWoBookVolums(onlineRes.woid);
            int totalVolumes = 0;
            int pageSize = THIRD_DEF_VOL_PAGE_SIZE;
            // Neither branch of this cache miss sets isSaved, so a request follows unless one is
            // already running.
            if (mThridPartyBookVolumeSet == null) {
                //后台无资源，再查看保存在本地数据库的booklist数据
                ThridPartyBookVolumeSet tmpThridParty = StorageService.instance().GetBooklistJson(onlineRes.woid);
                if (tmpThridParty != null) {
                    // A list found in the database only goes into the memory cache for the next
                    // call; it is not copied into onlineRes on this call.
                    ThridPartyStaticManger.SetWoBookVolums(tmpThridParty);
                } else if (position > THIRD_DEF_VOL_PAGE_SIZE) {//有可能当前是第二页
                    // 从第一页起一次取到当前页
                    pageSize = pageIndex * THIRD_DEF_VOL_PAGE_SIZE;
                    // With nothing cached, the request starts at page 1 and asks for every chapter
                    // up to the current page: position 450 gives pageSize 600 from page 1, while
                    // startIndex keeps its value of 400.
                    pageIndex = 1;
                }
            } else {
                NBSBookVolumeSet volumes = mThridPartyBookVolumeSet.getBookVolumList();
                totalVolumes = mThridPartyBookVolumeSet.getNum();
                int size = volumes.size();
                //判断如果剩余的资源不足5条，就去拉新的书籍列表数据
                if (size == totalVolumes || position + 5 < volumes.get(size - 1).index) {
                    if (onlineRes.getItem(position + 5) != null)
                        return;
                    // Otherwise the cached list is copied into onlineRes from slot 0 and no
                    // request is made.
                    saveThirdVolumes(onlineRes, volumes);
                    isSaved = true;
                }
            }

            // The static flag allows one third-party list request at a time across all resources;
            // only the callback clears it.
            if (!isSaved && !isInLoadingVolums) {
                isInLoadingVolums = true;
                // 请求服务端接口
                int numVolumes = 0;
                // Sends the cached total when known, else the resource's current item count.
                if (totalVolumes == 0)
                    numVolumes = onlineRes.getItemCount();
                else
                    numVolumes = totalVolumes;
                NBSApiCallback callback = new NBSApiCallback() {
                    @Override
                    public void onFinished(Object result) {
                        super.onFinished(result);
                        // Cleared before saving, so a later call may request again even when the
                        // result is null.
                        isInLoadingVolums = false;
                        if (result != null) {
                            NBSBookVolumeSet newVolumes = (NBSBookVolumeSet) result;
                            saveThirdVolumes(onlineRes, newVolumes);
                        }
                    }
                };
                RuqestUtlisWoReader.GetBookChapters(onlineRes.woid, onlineRes.cwochid, onlineRes.cwoid, String.valueOf(pageIndex), pageSize, onlineRes.id, callback, true, numVolumes, startIndex, null);
            }
        } else {
            // 如果是第三方Reader的资源
            ThridPartyBookVolumeSet mHereaderVolums = ThridPartyStaticManger.getHeBookVolumLists(onlineRes.heid);
            NBSBookVolumeSet volumes = null;
            if (mHereaderVolums == null) {
                //后台无资源，再查看保存在本地数据库的booklist数据
                mHereaderVolums = StorageService.instance().GetBooklistJson(onlineRes.heid);
                if (mHereaderVolums != null) {
                    ThridPartyStaticManger.SetHeBookVolums(mHereaderVolums);
                }
            } else {
                volumes = mHereaderVolums.getBookVolumList();
                TotalCout = mHereaderVolums.getNum();
            }
            // volumes stays null when the list was read from the database on this call, so that
            // list is cached but not applied.
            if (mHereaderVolums != null && volumes != null) {
                int size = volumes.size();
                //判断如果剩余的资源不足5条，就去拉新的书籍列表数据
                if (size == TotalCout || position + 5 < volumes.get(size - 1).index) {
                    if (onlineRes.getItem(position + 5) != null)
                        return;
                    saveThirdVolumes(onlineRes, volumes);
                    isSaved = true;
                }
            }

            if (!isSaved && !isInLoadingVolums) {
                isInLoadingVolums = true;
                // 请求服务端接口
                int numVolumes = 0;
                // Unlike type 1, position plays no part in this request; the count comes from the
                // cached total or the item count.
                if (TotalCout == 0)
                    numVolumes = onlineRes.getItemCount();
                else
                    numVolumes = TotalCout;

                NBSApiCallback callback = new NBSApiCallback() {
                    @Override
                    public void onFinished(Object result) {
                        super.onFinished(result);
                        isInLoadingVolums = false;
                        if (result != null) {
                            //保存书籍列表
                            NBSBookVolumeSet newVolumes = (NBSBookVolumeSet) result;
                            saveThirdVolumes(onlineRes, newVolumes);
                        }
                    }
                };
                NBSBookInfo mBookInfo = new NBSBookInfo();
                mBookInfo.id = onlineRes.id;
                mBookInfo.heid = onlineRes.heid;
                ChareCenterHeReaderManger.getInstance().getHeReaderBookList(mBookInfo, "asc", "1", String.valueOf(numVolumes), true, false, callback, null);
            }
        }
    }

    /**
     * Writes the list into onlineRes by list position from slot 0, reusing existing items;
     * vol.index is stored on the item but does not choose the slot.
     */
    private void saveThirdVolumes(OnlineResource onlineRes, NBSBookVolumeSet newVolumes) {
        int size = newVolumes.size();
        for (int i = 0; i < size; i++) {
            NBSBookVolume vol = newVolumes.get(i);
            OnlineResourceItem item = onlineRes.getItem(i);
            if (item == null) {
                item = new OnlineResourceItem();
            }
            item.init(vol.id, vol.index, vol.purchaseType, vol.name);
            onlineRes.setItem(i, item);
        }

    }

    /**
     * 查询卷集信息
     */
    public void queryResourceItemVolueFromDB(OnlineResource onlineRes, int position) {
        if (onlineRes == null) {
            return;
        }

        // 查询本地缓存
        String userId = ApplicationInfo.nbsApi.getUserName();

        // Pages are zero-based here: position 45 gives pageIndex 1 and startIndex 30.
        int pageIndex = position / DEF_VOL_PAGE_SIZE;
        int startIndex = pageIndex * DEF_VOL_PAGE_SIZE;
        boolean lastPageValidate = false;
        // Reads up to one page of cached chapters for the current user, starting at startIndex.
        NBSBookVolumeSet volumes = ApplicationInfo.loadVolums(null,
                onlineRes.id, userId, startIndex, DEF_VOL_PAGE_SIZE);
        // 获取总的章节数
        int bookvct = ApplicationInfo.getBookVct(Long.parseLong(onlineRes.id));
        // -1 means no stored chapter count, so the resource's item count is used.
        if (bookvct == -1)
            bookvct = onlineRes.getItemCount();
        // With 95 chapters this gives 4 pages and a last page of 5; with 90 it also gives 4 pages,
        // with a last page count of 0.
        int pageLimites = bookvct / DEF_VOL_PAGE_SIZE + 1; // 总页数
        int lastPageCount = bookvct % DEF_VOL_PAGE_SIZE;// 最后一页的章节数
        int size = volumes.size();
        // 请求到最后一页且章节数小于分页数
        lastPageValidate = (pageIndex + 1 == pageLimites)
                && (size == lastPageCount);
        // A full page, or a last page holding exactly the remainder, is served from cache;
        // anything else, such as 25 rows where 30 are expected, requests that page from the
        // server. With 95 chapters and position 92, pageIndex is 3, pageIndex+1 equals 4, so 5
        // cached rows suffice.
        if (size != DEF_VOL_PAGE_SIZE && !lastPageValidate) {
            queryResourceItemVolume(onlineRes, DEF_VOL_PAGE_SIZE, position);
        } else {
            // 缓存的数据刚刚满足一页数量，在缓存里面有可能并不是从第一页的数据
            saveVolumes(onlineRes, volumes, startIndex);
        }
    }

    /**
     * 保存卷集信息
     */
    private void saveVolumes(OnlineResource onlineRes,
                             NBSBookVolumeSet newVolumes, int startIndex) {

        // Places chapters in consecutive slots from startIndex, so list order must match chapter
        // order; chapters with iscp 1 also get the key "key" plus their id.
        int size = newVolumes.size();
        for (int i = 0; i < size; i++) {
            NBSBookVolume vol = newVolumes.get(i);
            OnlineResourceItem item = onlineRes.getItem(startIndex);
            if (item == null) {
                item = new OnlineResourceItem();
            }
            item.init(vol.id, vol.index, vol.purchaseType, vol.name);
            if (vol.iscp == 1)
                item.setKey("key" + vol.id);
            onlineRes.setItem(startIndex, item);

            startIndex++;
        }
    }

    /**
     * 查询卷集信息
     */
    private void queryResourceItemVolume(final OnlineResource onlineRes,
                                         final int pageSize, final int position) {
        if (onlineRes == null) {
            return;
        }
        // The server's pi is one-based: position 45 with page size 30 sends pi 2, the same page
        // read from the cache as zero-based page 1.
        int pageIndex = position / pageSize + 1;
        // 设置http头参数
        Map<String, String> headMap = new HashMap();
        headMap.put("User-Agent", "com.torsaza.framework");
        headMap.put("Cache-Control", "max-age=60");
        if (AndroidHardware.networkIsWifi(ApplicationInfo.appContext))
            headMap.put("Connection", "Close");
        // 书籍信息
        Map<String, String> TempMap = new HashMap();
        TempMap.put("vw", "nml");
        TempMap.put("vsn", ApplicationInfo.version);
        if (ApplicationInfo.nbsApi.getToken() != null) {
            TempMap.put("tk", ApplicationInfo.nbsApi.getToken());
        }
        TempMap.put("op", "getbookvolumelist");
        TempMap.put("bid", onlineRes.id);
        TempMap.put("pi", Integer.toString(pageIndex));
        TempMap.put("ps", Integer.toString(pageSize)); // 卷集分页使用
        TempMap.put("ak", "tkr_android");
        TempMap.put("iscp", "true");
        // Nothing is saved until every row has parsed, so any JSON or cast error is printed and
        // drops the whole page.
        NBSApiCallbackProxy callback = new NBSApiCallbackProxy(null) {
            @Override
            public void onFinished(Object result) {
                try {
                    JSONArray volumesJSON = (JSONArray) result;
                    int jsonSize = volumesJSON.length();

                    // An empty array leaves the resource and the database unchanged.
                    if (jsonSize > 0) {
                        NBSBookVolumeSet newVolumes = new NBSBookVolumeSet();
                        for (int i = 0; i < jsonSize; i++) {
                            JSONObject jsonData = volumesJSON.getJSONObject(i);

                            // Empty objects are skipped, which moves later rows down one slot,
                            // since saveVolumes places by list order.
                            if (jsonData.length() > 0) {
                                NBSBookVolume vol = new NBSBookVolume();
                                vol.name = jsonData.getString("vn");
                                vol.extName = jsonData.getString("ext");
                                vol.word = getInteger(jsonData, "ws", 0);
                                vol.size = getInteger(jsonData, "bs", 0);
                                // A missing or empty isc counts as 1, giving downloadType 1; any
                                // other value gives 0.
                                vol.downloadType = getInteger(jsonData, "isc", 1) == 1 ? 1
                                        : 0;
                                vol.id = jsonData.getString("vid");
                                // Converts the server's one-based oid to the zero-based index used
                                // by items.
                                vol.index = jsonData.getInt("oid") - 1;
                                // isc 0 gives purchaseType 1; unlike the line above, a missing isc
                                // throws here.
                                vol.purchaseType = jsonData.getInt("isc") + 1;
                                if (jsonData.has("isuc")) {
                                    vol.iscp = jsonData.getInt("isuc");
                                }
                                newVolumes.add(vol);
                            }
                        }
                        // Slots follow the requested page, so page 2 of 30 starts at slot 30.
                        int startIndex = pageSize * (pageIndex - 1); // 那一卷开始
                        saveVolumes(onlineRes, newVolumes, startIndex);
                        String userID = ApplicationInfo.nbsApi.getUserName();
                        StorageService.instance().insertBoughtChapters(onlineRes.id, userID, newVolumes, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
                // Only failures carrying an error object show a toast.
                if (error != null) {
                    ToastHelper.show(ApplicationInfo.appContext, error.errMsg);
                }
            }
        };
        // 连接
        NBSApiExecuter runner = new NBSApiExecuter(ApplicationInfo.appContext,
                true);
        // Uses the callback form of executeSync, unlike queryResourceItemContent, which reads the
        // Result directly.
        runner.executeSync("book", TempMap, headMap, callback);
    }

    /**
     * A missing field or an empty string yields defVal, but non-numeric text throws
     * NumberFormatException, which is not caught here and reaches the caller's handler.
     */
    private int getInteger(JSONObject jObj, String name, Integer defVal) {
        try {
            String v = jObj.getString(name);
            if (v == null || v.length() == 0)
                return defVal;
            return Integer.parseInt(v);
        } catch (JSONException e) {
            return defVal;
        }
    }
}
