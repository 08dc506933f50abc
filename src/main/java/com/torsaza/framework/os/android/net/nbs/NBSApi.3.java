package com.torsaza.framework.os.android.net.nbs;

import android.content.Context;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSAdInfo;
import com.torsaza.framework.os.android.model.nbs.NBSAdInfoSet;
import com.torsaza.framework.os.android.model.nbs.NBSBookComment;
import com.torsaza.framework.os.android.model.nbs.NBSBookCommentSet;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfoSet;
import com.torsaza.framework.os.android.model.nbs.NBSBookPaymentInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.model.nbs.NBSRecommendInfo;
import com.torsaza.framework.os.android.net.download.DownloadService;
import com.torsaza.framework.os.android.net.download.DownloadTask;
import com.torsaza.framework.os.android.net.util.URLHelper;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.Toast2;
import com.torsaza.framework.os.android.util.ValueUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the NBS server operations. Every request carries "ak" and an "op" name and is sent to
 * a module endpoint: "category", "book", "comment" or "collection". When the input check fails,
 * the methods return without invoking the callback.
 */
public final class NBSApi {
    /**
     * Most methods check isLogin first and do nothing at all when it is false. getAdBanner and
     * downloadBookImage skip this check.
     */
    private NBSLoginInfo loginInfo;

    /**
     * 获取子分类的记录
     * @param specSub 子分类的id
     * @param callback 回调函数{@link INBSApiCallback}
     */
    public void getBookSpecSub(final Context context, final String specSub, INBSApiCallback callback) {
        if (loginInfo.isLogin()&&specSub!=null&&specSub.length()>=1) {
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("ak", "tkr_android");
            queryParams.put("op", "getcategoryrecord");
            queryParams.put("cv", specSub);

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("category", queryParams, connParams, new NBSApiCallbackProxy(callback){
				@Override
                public void onFinished(Object data) {
                    JSONArray jsArray = (JSONArray) data;
                    if (jsArray.length()>0) {
                        try {
                            JSONObject jsObj = jsArray.getJSONObject(0);
                            if(jsObj.length() > 0){
                                // The floats from getFloat are cast to int, which truncates toward
                                // zero. For example, 2.9 becomes 2.
                                NBSRecommendInfo info = new NBSRecommendInfo(specSub, jsObj.getString("cn"), jsObj.getString("sm")
                                        , jsObj.getString("ptm"), jsObj.getString("src"), jsObj.getString("ic"), (int)getFloat(jsObj, "oid", 1f), (int)getFloat(jsObj, "sg", 0f));
                                super.onFinished(info);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // super.onFailed is called on purpose. Calling this.onFailed would only run
                    // the relogin path and leave the caller without a result. An empty array, an
                    // empty first object or a missing key all end here with code 0.
                    super.onFailed(NBSError.fromErrCode(0));
                }

                @Override
                public void onFailed(NBSError error) {
                    // Server and transport errors stop here. This override only calls
                    // loginAgainByCode and never forwards to super.onFailed, so the caller's
                    // callback hears about parse failures (code 0) but not about these. A null
                    // error is ignored.
                    if(ValueUtil.isEmpty(error))
                        return;
                    loginAgainByCode(context, error.errCode);
                }
            });
        }
    }

    /**
     * 获取banner广告位
     * @param psId banner广告位id
     * @param callback 回调函数{@link INBSApiCallback}
     */
    public void getAdBanner(final Context context, final String psId, INBSApiCallback callback) {
        // Unlike most calls here, there is no login check, so banners are requested for anonymous
        // users as well. A null or empty psId returns without calling the callback.
        if (psId==null||psId.length()==0)
            return;

        HashMap<String, String> connParams = createConnParams (context);
        HashMap<String, String> queryParams = createQueryParams (true);
        queryParams.put("ak", "tkr_android");
        queryParams.put("op", "getcustomcontent");
        queryParams.put("psid", psId);

        NBSApiExecuter exec = new NBSApiExecuter (context);
        exec.execute("category", queryParams, connParams, new NBSApiCallbackProxy(callback){
			@Override
            public void onFinished(Object data) {
                NBSAdInfoSet adInfoSet = new NBSAdInfoSet();
                JSONArray jsArray = (JSONArray) data;
                // Each entry is parsed inside its own try, so one bad entry is skipped and the
                // rest are kept. The set is always delivered, even when it is empty.
                for (int i=0; i<jsArray.length(); i++) {
                    try {
                        JSONObject jsObj = jsArray.getJSONObject(i);
                        if(jsObj.length() > 0){
                            NBSAdInfo info = new NBSAdInfo(jsObj.getString("ctx"), jsObj.getString("pt"), jsObj.getString("ccu")
                                    , jsObj.getString("ce"), jsObj.getString("cn"), jsObj.getLong("id"), jsObj.getString("sdtm")
                                    , jsObj.getString("edtm"), jsObj.getString("uptm"));
                            adInfoSet.add(info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.onFinished(adInfoSet);
            }

            @Override
            public void onFailed(NBSError error) {
                if(ValueUtil.isEmpty(error))
                    return;
                loginAgainByCode(context, error.errCode);
            }
        });
    }

    /**
     * 根据关键词搜索书籍
     * @param key 搜索关键词
     * @param pn 页号（从1开始）
     * @param callback 回调函数{@link INBSApiCallback}
     */
    public void searchBook(final Context context, final String key, final int pn, INBSApiCallback callback) {
        if (loginInfo.isLogin()&&key!=null&&key.length()>=1&&pn>=1) {
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("ak", "tkr_android");
            queryParams.put("op", "searchbooklist");
            queryParams.put("pi", Integer.toString(pn));
            // The page size is fixed at 6 here and for book lists, comments and collections.
            // Keyword lists use 10.
            queryParams.put("ps", "6");
            queryParams.put("sck", key);
            queryParams.put("opvn", "2");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("book", queryParams, connParams, new NBSApiCallbackProxy(callback){
                @Override
                public void onFinished(Object data) {
                    // One malformed entry makes the whole page fail with code 0, because the try
                    // wraps the entire loop. The ad and comment lists skip bad entries one by one
                    // instead.
                    try {
                        NBSBookInfoSet infoSet = new NBSBookInfoSet(1);
                        JSONArray jsArray = (JSONArray) data;
                        for (int i=0; i<jsArray.length(); i++) {
                                JSONObject jsObj = jsArray.getJSONObject(i);
                                if(jsObj.length() > 0){
                                // Search results always get 0 for this constructor argument. The
                                // category and collection lists derive it from "isc".
                                NBSBookInfo info = new NBSBookInfo(jsObj.getString("bn"), jsObj.getString("au"), jsObj.getString("bt"), 0, null, null
                                        , 0 , jsObj.getString("fm"), jsObj.getString("bdu"));
                                info.id = jsObj.getString("bid");
                                infoSet.add(info);
                            }
                        }
                        super.onFinished(infoSet);
                    } catch (Exception e) {
                        e.printStackTrace();
                        super.onFailed(NBSError.fromErrCode(0));
                    }
                }

                @Override
                public void onFailed(NBSError error) {
                    if(ValueUtil.isEmpty(error))
                        return;
                    loginAgainByCode(context, error.errCode);
                }
            });
        }
    }

    /**
     * 获取热搜关键词列表
     * @param pn 页号（从1开始）
     * @param callback 回调函数
     */
    public void getHotWordList(final Context context, final int pn, INBSApiCallback callback) {
        if (loginInfo.isLogin()&&pn>=1) {
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("ak", "tkr_android");
            queryParams.put("op", "getremkeyword");
            queryParams.put("pi", Integer.toString(pn));
            queryParams.put("ps", "10");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("book", queryParams, connParams, new NBSApiCallbackProxy(callback){
                @Override
                public void onFinished(Object data) {
                    try {
                        JSONArray jsArray = (JSONArray) data;
                        // An empty keyword list is reported as failure code 0, not as an empty
                        // array. Book lists, by contrast, deliver an empty set.
                        if (jsArray.length() > 0) {
                            CharSequence[] keys = new CharSequence[jsArray.length()];
                            for (int i=0; i<jsArray.length(); i++)
                                keys[i] = jsArray.getJSONObject(i).getString("kw");

                            super.onFinished(keys);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onFailed(NBSError.fromErrCode(0));
                }

                @Override
                public void onFailed(NBSError error) {
                    if(ValueUtil.isEmpty(error))
                        return;
                    loginAgainByCode(context, error.errCode);
                }
            });
        }
    }

    /**
     * 获取用户搜索过的关键词列表
     * @param pn 页号（从1开始）
     * @param callback 回调函数
     */
    public void getUserHotWordList(final Context context, final int pn, INBSApiCallback callback) {
        if (loginInfo.isLogin()&&pn>=1) {
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("ak", "tkr_android");
            queryParams.put("op", "getsearchkeyword");
            queryParams.put("pi", Integer.toString(pn));
            queryParams.put("ps", "10");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("book", queryParams, connParams, new NBSApiCallbackProxy(callback){
                @Override
                public void onFinished(Object data) {
                    try {
                        JSONArray jsArray = (JSONArray) data;
                        if (jsArray.length() > 0) {
                            CharSequence[] keys = new CharSequence[jsArray.length()];
                            for (int i=0; i<jsArray.length(); i++)
                                keys[i] = jsArray.getJSONObject(i).getString("kw");

                            super.onFinished(keys);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onFailed(NBSError.fromErrCode(0));
                }

                @Override
                public void onFailed(NBSError error) {
                    if(ValueUtil.isEmpty(error))
                        return;
                    loginAgainByCode(context, error.errCode);
                }
            });
        }
    }

    /**
     * 清空用户搜索热词记录
     * @param callback 回调函数
     */
    public void clearUserHotWord(Context context, INBSApiCallback callback) {
        if (!loginInfo.isLogin())
            return;

        HashMap<String, String> connParams = createConnParams (context);
        HashMap<String, String> queryParams = createQueryParams (true);
        queryParams.put("ak", "tkr_android");
        queryParams.put("op", "clearsearchkeyword");

        NBSApiExecuter exec = new NBSApiExecuter (context);
        // The caller's callback is passed straight through, without a proxy, so an error here does
        // not trigger loginAgainByCode.
        exec.execute("book", queryParams, connParams, callback);
    }

    /**
     * 获取子分类下的书籍
     * @param specSub 子分类的id
     * @param pn 页号（从1开始）
     * @param callback 回调函数{@link INBSApiCallback}
     */
    public void getBookList(final Context context, final String specSub, final int pn, INBSApiCallback callback) {
        if (loginInfo.isLogin()&&specSub!=null&&specSub.length()>=1&&pn>=1) {
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("ak", "tkr_android");
            queryParams.put("op", "getbooklist");
            queryParams.put("pi", Integer.toString(pn));
            queryParams.put("ps", "6");
            queryParams.put("cv", specSub);

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("book", queryParams, connParams, new NBSApiCallbackProxy(callback){
                @Override
                public void onFinished(Object data) {
                    try {
                        NBSBookInfoSet infoSet = new NBSBookInfoSet(1);
                        JSONArray jsArray = (JSONArray) data;
                        for (int i=0; i<jsArray.length(); i++) {
                                JSONObject jsObj = jsArray.getJSONObject(i);
                                if(jsObj.length() > 0){
                                NBSBookInfo info = new NBSBookInfo(jsObj.getString("bn"), jsObj.getString("au"), jsObj.getString("bt"), 0, null, null
                                        , (getInteger(jsObj, "isc", 1)==1 ? 1 : 0) , jsObj.getString("fm"), jsObj.getString("bdu"));
                                info.id = jsObj.getString("bid");
                                infoSet.add(info);
                            }
                        }
                        super.onFinished(infoSet);
                    } catch (Exception e) {
                        e.printStackTrace();
                        super.onFailed(NBSError.fromErrCode(0));
                    }
                }

                @Override
                public void onFailed(NBSError error) {
                    if(ValueUtil.isEmpty(error))
                        return;
                    loginAgainByCode(context, error.errCode);
                }
            });
        }
    }

    /**
     * 添加下载书籍某一卷的任务
     * @param book 书本信息
     * @param vol 要下载的卷的信息
     * @return 总是返回false
     */
    public boolean downloadBookVol(Context context, NBSBookInfo book, NBSBookVolume vol){
        if (loginInfo.isLogin()&&book!=null&&book.id!=null&&vol!=null&&vol.id!=null) {
            try {
                HashMap<String, String> quaryMap = createQueryParams (true);
                quaryMap.put("op", "downloadbookcdn");
                quaryMap.put("vid", vol.id);
                quaryMap.put("ak", "tkr_android");
                NBSApiExecuter exec = new NBSApiExecuter (ApplicationInfo.appContext, true);
                // executeSync blocks the calling thread until the CDN response arrives. It uses
                // the application context rather than the caller's context. Any exception from the
                // request, the URL building or the queueing is swallowed below, so the user sees
                // no toast at all.
                String jsStr = exec.executeSync ("book", quaryMap, null);
                // The CDN address is taken from the raw JSON reply and then encoded by the same
                // executer before it is queued.
                String url = exec.encodeUrl(URLHelper.getBookDownloadCdnUrl(jsStr));
                String fileSavePathName = makeSaveFilePath (context, vol.name, vol.extName);
                DownloadTask task = new DownloadTask(url, fileSavePathName, vol.name);
                DownloadService service = DownloadService.instance();
                // The owner and tag are set before addTask, so whoever later reads task.tag finds
                // the volume already linked to its book.
                vol.owner = book;
                task.tag = vol;
                // Connection parameters are stored on the task so that the later download sends
                // the same connection headers as the API call.
                task.connParams = createConnParams (context);
                // addTask returning false means the task was not added. The "task exists" message
                // is shown instead, and scheduleTask is not called.
                if (service.addTask(task)) {
                    service.scheduleTask ();
                    Toast2.makeText(context, context.getString(R.string.search_page_add_download_task), 1000).show();
                } else {
                    Toast2.makeText(context, context.getString(R.string.search_page_download_task_exist), 1000).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Always false, whatever the outcome. The real result is shown only as a toast.
        return false;
    }

    /**
     * 下载图片
     * @param url 图片地址
     * @param fileName 图片保存名字（不带后缀）
     * @return 总是返回false
     */
    public boolean downloadBookImage(Context context, String url, String fileName){
        // Requires external storage to be present, but the file is saved under the cover directory
        // from StorageService.
        if(url==null||fileName==null||AndroidHardware.getExternalStoragePath()==null)
            return false;

        try {
            // Only the text from the last dot onward is used as the extension. With no dot the
            // index is -1, and a last dot before index 7 also makes the method return without
            // queuing anything. For example, "a.b" gives index 1 and is rejected.
            int index = url.lastIndexOf('.');
            if(index<7)
                return false;

            String extName = url.substring(index);
            String coverDir = String.valueOf(StorageService.getCoverfDir());
            String savePath = coverDir + "/" + fileName + extName;
            // fileName comes from the caller and may contain "../". A target that resolves outside
            // the cover directory is refused before any task is created.
            if(!isInsideDir(new File(coverDir), new File(savePath)))
                return false;
            // An existing cover file is never downloaded again. Returning here also means no toast
            // is shown.
            if(new File(savePath).exists())
                return false;
            DownloadTask task = new DownloadTask(url, savePath, fileName);
            DownloadService service = DownloadService.instance();
            task.connParams = createConnParams (context);
            if (service.addTask(task)) {
                service.scheduleTask ();
                Toast2.makeText(context, context.getString(R.string.search_page_add_download_task), 1000).show();
            } else {
                Toast2.makeText(context, context.getString(R.string.search_page_download_task_exist), 1000).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取需付费的卷的支付信息
     * @param book 书籍
     * @param vol 书籍其中的一卷
     * @param callback 回调函数
     * @return 总是返回false
     */
    public boolean getVipVolInfo(final Context context, final NBSBookInfo book, final NBSBookVolume vol, INBSApiCallback callback) {
        if (loginInfo.isLogin()&&book!=null&&book.id!=null&&vol!=null&&vol.id!=null) {
            // A volume with downloadType 0 returns at once, and the callback is never invoked. The
            // payment method further down applies the same rule.
            if(vol.downloadType==0)
                return false;

            try {
                HashMap<String, String> quaryMap = createQueryParams (true);
                HashMap<String, String> connParams = createConnParams (context);
                quaryMap.put("op", "downloadbookcdn");
                quaryMap.put("vid", vol.id);
                quaryMap.put("ak", "tkr_android");

                NBSApiExecuter exec = new NBSApiExecuter (context);
                exec.execute("book", quaryMap, connParams, new NBSApiCallbackProxy(callback){
                    @Override
                    public void onFinished(Object data) {
                        try {
                            JSONArray jsArray = (JSONArray) data;
                            if (jsArray.length()>0) {
                                NBSBookPaymentInfo payInfo = NBSBookPaymentInfo.fromJSON(jsArray.getJSONObject(0));
                                if (payInfo!=null) {
                                    payInfo.book = book;
                                    payInfo.volume = vol;
                                    super.onFinished(payInfo);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                        super.onFailed(NBSError.fromErrCode(0));
                    }

                    @Override
                    public void onFailed(NBSError error) {
                        if(ValueUtil.isEmpty(error))
                            return;
                        loginAgainByCode(context, error.errCode);
                    }

                    @Override
                    public void onBinaryStream(Object data) {
                        NBSBookPaymentInfo payInfo = new NBSBookPaymentInfo();
                        payInfo.book = book;
                        payInfo.volume = vol;
                        super.onBinaryStream(payInfo);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 通知服务器付款成功
     * @param payInfo 支付信息
     * @param paymentMethod 支付方式
     * @param callback 回调函数
     * @return 总是返回false
     */
    public boolean payment(final Context context, final NBSBookPaymentInfo payInfo, String paymentMethod, INBSApiCallback callback) {
        // payInfo.book is dereferenced without a null check of its own. Callers pass objects built
        // by getVipVolInfo, where book is always set.
        if (loginInfo.isLogin()&&payInfo!=null&&payInfo.book.id!=null&&payInfo.volume!=null&&payInfo.volume.id!=null) {
            if(payInfo.volume.downloadType==0)
                return false;
            try {
                HashMap<String, String> quaryMap = createQueryParams (true);
                HashMap<String, String> connParams = createConnParams (context);
                quaryMap.put("op", "downloadbookcdn");
                quaryMap.put("vid", payInfo.volume.id);
                quaryMap.put("pmd", paymentMethod); // 支付方式
                // Uses the same op as the payment-info query. Only the "pst"/"pmd" pair turns the
                // request into a confirmation.
                quaryMap.put("pst", "confirmed");
                quaryMap.put("ak", "tkr_android");

                NBSApiExecuter exec = new NBSApiExecuter (context);
                exec.execute("book", quaryMap, connParams, new NBSApiCallbackProxy(callback){
                    @Override
                    public void onFinished(Object data) {
                        try {
                            JSONArray jsArray = (JSONArray) data;
                            if (jsArray.length()>0) {
                                // Success hands back the caller's own payInfo object unchanged.
                                // The response body is only checked for being non-empty and is not
                                // parsed.
                                super.onFinished(payInfo);
                                return;
                            }
                        } catch (Exception e) {
                        }
                        super.onFailed(NBSError.fromErrCode(0));
                    }

                    @Override
                    public void onFailed(NBSError error) {
                        if(ValueUtil.isEmpty(error))
                            return;
                        loginAgainByCode(context, error.errCode);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private String makeSaveFilePath(Context context, String bookName, String fmName) {
        StorageService.instance();
        String dir = StorageService.getBookShelfDir();
        File f = new File(dir);
        if(!f.exists()) {
            // mkdir creates only the last directory level. If a parent is missing, the directory
            // is not created, and the download target path is returned unchanged anyway.
            f.mkdir();
        }
        String ext = null;
        if(fmName!=null&&fmName.length()!=0) {
            // The format name goes through the same filter as the book name, so dots and spaces
            // are removed before the leading dot is added. For example, "TXT" becomes ".txt". A
            // missing or empty format name falls back to ".txt".
            ext = "." + formatFileNameStr(fmName).toLowerCase();
        }
        else {
            ext = ".txt";
        }
        bookName = formatFileNameStr(bookName);
        return dir+"/" + bookName + ext;
    }

    /**
     * Both paths are made canonical first, so "..", "." and symbolic links are resolved before
     * comparing. The separator is appended so that a sibling such as "/sd/covers2/a.jpg" is not
     * taken as inside "/sd/covers". An IOException from getCanonicalPath reaches the caller's
     * catch, and no task is queued.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    private final String formatFileNameStr(String name) {
        // 去掉文件名中不允许出现的字符，并限制长度
        name = name.replaceAll("('|\\.|\\\\|/|:|\\*|\\?|\"|<|>|\\||\\s)", "");
        return name.length() > 255 ? name.substring(0, 255) : name;
    }

    /**
     * 获取书籍评论列表
     * @param bookInfo
     * @param pn 页号（从1开始）
     * @param callback 函数回调
     * 返回列表：{@link NBSBookCommentSet}
     */
    public void getBookCommentList(final Context context, NBSBookInfo bookInfo, int pn, INBSApiCallback callback) {
        if(loginInfo.isLogin()&&bookInfo!=null&&bookInfo.id!=null&&pn>=1){
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("op", "getbookcomment");
            queryParams.put("pi", Integer.toString(pn));
            queryParams.put("ps", "6");
            queryParams.put("bid", bookInfo.id);
            queryParams.put("ak", "tkr_android");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("comment", queryParams, connParams, new NBSApiCallbackProxy(callback){
                @Override
                public void onFinished(Object data) {
                    // Comments are parsed one by one, and bad entries are dropped. The score comes
                    // from "sc" through getFloat.
                    NBSBookCommentSet commentSet = new NBSBookCommentSet();
                    JSONArray jsArray = (JSONArray) data;
                    for(int i=0; i<jsArray.length(); i++){
                        try {
                            JSONObject jsObj = jsArray.getJSONObject(i);
                            if(jsObj.length() > 0){
                                NBSBookComment comment = new NBSBookComment(jsObj.getString("uid"), jsObj.getString("un"), jsObj.getString("dtm")
                                        , jsObj.getString("cmc"), getFloat(jsObj, "sc", 0f));
                                commentSet.add(comment);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    super.onFinished(commentSet);
                }

                @Override
                public void onFailed(NBSError error) {
                    if(ValueUtil.isEmpty(error))
                        return;
                    loginAgainByCode(context, error.errCode);
                }
            });
        }
    }

    /**
     * 提交书籍点评
     * @param bookInfo 书籍
     * @param score 评分
     * @param comment 评论
     * @param callback 函数回调{@link INBSApiCallback}
     */
    public void sumbitBookComment(Context context, NBSBookInfo bookInfo, float score, String comment, INBSApiCallback callback) {
        // Only comment is null-checked. bookInfo and its id are used as given.
        if (loginInfo.isLogin()&&comment!=null) {
            // The score is clamped to the range 0 to 5 before sending. For example, -1 is sent as
            // "0.0" and 7.5 as "5.0".
            if(score<0f)
                score = 0f;
            else if (score>5f)
                score = 5f;
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("op", "submitcomment");
            queryParams.put("sc", Float.toString(score));
            queryParams.put("cmc", comment);
            queryParams.put("bid", bookInfo.id);
            queryParams.put("ak", "tkr_android");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("comment", queryParams, connParams, callback);
        }
    }

    /**
     * 获取收藏的书籍列表
     * @param pn 页号（从1开始）
     * @param callback 函数回调
     * 返回列表：{@link NBSBookInfoSet}
     */
    public void getBookCollectionList(final Context context, int pn, INBSApiCallback callback) {
        if(loginInfo.isLogin()&&pn>=1){
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("op", "getclientcollection");
            queryParams.put("pi", Integer.toString(pn));
            queryParams.put("ps", "6");
            queryParams.put("ak", "tkr_android");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            // Parsing works like getBookList: any bad entry fails the whole page.
            exec.execute("collection", queryParams, connParams, new NBSApiCallbackProxy(callback){
                @Override
                public void onFinished(Object data) {
                    try {
                        NBSBookInfoSet infoSet = new NBSBookInfoSet(1);
                        JSONArray jsArray = (JSONArray) data;
                        for (int i=0; i<jsArray.length(); i++) {
                                JSONObject jsObj = jsArray.getJSONObject(i);
                                if(jsObj.length() > 0){
                                NBSBookInfo info = new NBSBookInfo(jsObj.getString("bn"), jsObj.getString("au"), jsObj.getString("bt"), 0, null, null
                                        , (getInteger(jsObj, "isc", 1)==1 ? 1 : 0) , jsObj.getString("fm"), jsObj.getString("bdu"));
                                info.id = jsObj.getString("bid");
                                infoSet.add(info);
                            }
                        }
                        super.onFinished(infoSet);
                    } catch (Exception e) {
                        e.printStackTrace();
                        super.onFailed(NBSError.fromErrCode(0));
                    }
                }

                @Override
                public void onFailed(NBSError error) {
                    if(ValueUtil.isEmpty(error))
                        return;
                    loginAgainByCode(context, error.errCode);
                }
            });
        }
    }

    /**
     * 收藏书籍
     * @param bookInfo 书籍
     * @param callback 函数回调{@link INBSApiCallback}
     */
    public void collectBook(Context context, NBSBookInfo bookInfo, INBSApiCallback callback) {
        if (loginInfo.isLogin()&&bookInfo!=null&&bookInfo.id!=null) {
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("op", "submitcollection");
            queryParams.put("bid", bookInfo.id);
            queryParams.put("ak", "tkr_android");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            // The caller's callback is passed straight through, without a proxy, so errors do not
            // trigger loginAgainByCode. delCollection behaves the same way.
            exec.execute("collection", queryParams, connParams, callback);
        }
    }

    /**
     * 删除收藏书籍
     * @param bookInfo 书籍
     * @param callback 函数回调{@link INBSApiCallback}
     */
    public void delCollection(Context context, NBSBookInfo bookInfo, INBSApiCallback callback) {
        if (loginInfo.isLogin()&&bookInfo!=null&&bookInfo.id!=null) {
            HashMap<String, String> connParams = createConnParams (context);
            HashMap<String, String> queryParams = createQueryParams (true);
            queryParams.put("op", "delclientcollection");
            queryParams.put("bid", bookInfo.id);
            queryParams.put("ak", "tkr_android");

            NBSApiExecuter exec = new NBSApiExecuter (context);
            exec.execute("collection", queryParams, connParams, callback);
        }
    }
}
