package com.torsaza.framework.os.android.net.nbs;

import android.content.Context;
import android.os.Build;
import com.torsaza.framework.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.net.recharge.PayInfo;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NBSApi {

    private NBSLoginInfo loginInfo;

    public final boolean OpenFenTuiBook(final Context context, String bid, INBSApiCallback callback,
                                        IFeedbackUI feedback) {
        String url = getBookDetailJsonUrl(bid);
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.excuteURL(url, null, null, new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    JSONArray array = (JSONArray) data;
                    if (array != null && array.length() > 0) {
                        super.onFinished(NBSBookInfo.fromJSON(array));
                        return;
                    }
                } catch (Exception e) {
                }
                super.onFinished(null);
            }

            @Override
            public void onFailed(NBSError error) {
                if (ValueUtil.isNotEmpty(error)) {
                    loginAgainByCode(context, error.errCode);
                }
            }
        }, feedback, null);
    }

    public final boolean getBookRemDetail(final Context context, String bid, INBSApiCallback callback,
                                          IFeedbackUI feedback) {
        HashMap<String, String> connParams = createConnParams(context);

        HashMap<String, String> qparams = createQueryParams(true);
        qparams.put("op", "getbookremdetail");
        qparams.put("ak", "tkr_android");
        qparams.put("bid", bid);

        NBSApiCallbackProxy cbwrapper = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    String description = null;
                    JSONArray array = (JSONArray) data;
                    if (array != null && array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        if (obj.has("decp")) {
                            description = obj.getString("decp");
                        }
                    }
                    super.onFinished(description);
                } catch (Exception e) {
                    super.onFinished(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (ValueUtil.isNotEmpty(error)) {
                    loginAgainByCode(context, error.errCode);
                }
            }
        };

        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.execute("book", qparams, connParams, cbwrapper, feedback);
    }

    public final boolean uploadLocalBook(Context context, String param, INBSApiCallback callback,
                                         IFeedbackUI feedback) {
        HashMap<String, String> connParams = createConnParams(context);

        HashMap<String, String> qparams = createQueryParams(true);
        qparams.put("op", "submituserlocalbookdata");
        qparams.put("ak", "tkr_android");

        String url = "http://total.bookstore.example/v1/system/";
        NBSApiExecuter executer = new NBSApiExecuter(context);
        String paramString = null;
        if (param != null) {
            paramString = "ulbd=" + param;
        }
        return executer.excuteURL(url, qparams, connParams, callback, feedback, paramString);
    }

    public final boolean senLogToServer(Context context, String text) {
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> qparams = createQueryParams(true);
        qparams.put("op", "errlog");
        qparams.put("ak", "tkr_android");

        StringBuffer buffer = new StringBuffer();
        buffer.append("==========================================\n");
        buffer.append("time=").append(StringUtil.timeForamt(System.currentTimeMillis())).append(";");
        buffer.append("version=").append(ApplicationInfo.version).append(";");
        buffer.append("buildCode=").append(AndroidHardware.getVersionCode(context)).append(";");
        buffer.append("brand=").append(Build.BRAND).append(";");
        buffer.append("device=").append(Build.DEVICE).append(";");
        String userName = ApplicationInfo.nbsApi.getUserName();
        if (!StringUtil.isEmpty(userName)) {
            buffer.append("username=").append(userName).append(";\n");
        }
        buffer.append(text).append("\n");

        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object data) {
            }
        };

        String url = NBSConstant.URL_WEBSITE + "ErrorLog/";
        String contextBody = buffer.toString();
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.excuteURL(url, qparams, connParams, callback, null, contextBody);
    }

    public boolean onShareGift(final Context context, String bid, INBSApiCallback callback,
                               IFeedbackUI feedback) {
        if (StringUtil.isEmpty(bid)) {
            return false;
        }
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> qparams = createQueryParams(true);
        qparams.put("op", "submitusersharebook");
        qparams.put("ak", "tkr_android");
        qparams.put("bid", bid);

        NBSApiCallbackProxy cbwrapper = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    String description = null;
                    JSONArray array = (JSONArray) data;
                    if (array != null && array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        if (obj.has("ms")) {
                            description = obj.getString("ms");
                        }
                    }
                    super.onFinished(description);
                } catch (Exception e) {
                    super.onFinished("");
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (ValueUtil.isNotEmpty(error)) {
                    loginAgainByCode(context, error.errCode);
                }
            }
        };
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.execute("promotion", qparams, connParams, cbwrapper, feedback);
    }

    /**
     * 上传邀请码
     *
     * @param uname   邀请码
     */
    public boolean uploadYQNumber(Context context, String uname, INBSApiCallback callback, IFeedbackUI feedback) {
        if (StringUtil.isEmpty(uname)) {
            return false;
        }
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> qparams = createQueryParams(true);
        qparams.put("op", "touserinvite");
        qparams.put("ak", "tkr_android");
        qparams.put("atid", "50");
        qparams.put("un", uname);
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.execute("user", qparams, connParams, callback, feedback);
    }

    /**
     * 手机支付自动冲正购买
     *
     * @param tid      手机支付成功后，服务器返回的订单id
     */
    public boolean smsChargeAutoCompensateLosses(Context context, String tid, INBSApiCallback callback, IFeedbackUI feedback) {
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> qparams = createQueryParams(true);
        qparams.put("op", "smschargeautolosses");
        qparams.put("ak", "tkr_android");
        qparams.put("tid", tid);
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.execute("trade", qparams, connParams, callback, feedback);
    }

    /**
     * 微信支付，请求交易流水号
     */
    public boolean sendWxRequestParmater(Context context, PayInfo payInfo, INBSApiCallback callback, IFeedbackUI feedback) {
        HashMap<String, String> connParams = createConnParams(context);
        HashMap<String, String> qparams = createQueryParams(true);
        qparams.put("op", "sendweixinpayparameter");
        qparams.put("ak", "tkr_android");

        qparams.put("tid", payInfo.user_id);
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.execute("trade", qparams, connParams, callback, feedback);
    }

    public boolean GetHotSearch(final Context context, final INBSApiCallback callback, IFeedbackUI feedback) {
        NBSApiCallbackProxy wrapper = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    callback.onFinished(data);
                } catch (Exception e) {
                    super.onFinished(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (ValueUtil.isNotEmpty(error)) {
                    loginAgainByCode(context, error.errCode);
                }
            }
        };

        String str = loginInfo.token;
        // the token itself is not written to the log
        System.out.println("token=" + (str != null ? "***" : null));
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.excuteURL(getHotSearch(context), null, null, wrapper, feedback);
    }
    public boolean GetLike(final Context context, final INBSApiCallback callback, IFeedbackUI feedback,String bton) {
        NBSApiCallbackProxy wrapper = new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object data) {
                try {
                    callback.onFinished(data);
                } catch (Exception e) {
                    super.onFinished(null);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                if (ValueUtil.isNotEmpty(error)) {
                    loginAgainByCode(context, error.errCode);
                }
            }
        };

        String str = loginInfo.token;
        // the token itself is not written to the log
        System.out.println("token=" + (str != null ? "***" : null));
        NBSApiExecuter executer = new NBSApiExecuter(context);
        return executer.excuteURL(getLikeUrl(context,bton), null, null, wrapper, feedback);
    }
    public String getHomeUrl(Context context) {
        return getHomeUrlImpl(context, NBSConstant.OP_MAIN_NEW);
    }

    public String getCategoryUrl(Context context) {
        return getHomeUrlImpl(context, NBSConstant.OP_CATEGORY_NEW);
    }

    public String getBookListUrl(Context context) {
        return getHomeUrlImpl(context, NBSConstant.OP_BOOKLIST_NEW);
    }

    public String getChoseUrl(Context context) {
        return getChoseUrlImpl(context, NBSConstant.OP_CHOSE);
    }

    public String getRankUrl(Context context) {
        return getHomeUrlImpl(context, NBSConstant.OP_RANK);
    }

    public String getSearchUrl(Context context) {
        return getHomeUrlImpl(context, NBSConstant.OP_SEARCH_NEW);
    }

    // 帮助中心
    public String getHelpUrl(Context context) {
        return getHomeUrlImpl(context, "Helpinfo");
    }

    // 个人中心
    public String getUserUrl(Context context) {
        return getUserUrlImpl(context, "user");
    }
    /**
     * 获取分类商城的URL
     *
     * @param context 上下文
     * @return 分类商城的URL
     */
    public String getClassifyUrl(Context context) {
        return getHomeUrlImpl(context, NBSConstant.OP_CLASSIFIED);
    }

    /**
     * 根据页签的标识获取活动的URL
     *
     * @param context 上下文
     * @return 活动的URL的basePath
     */
    public String getActivityUrl(Context context) {
        return getActivityUrl(context, NBSConstant.OP_ACTIVITY);
    }

    /**
     * 分类列表的url
     */
    public String getClassifyList(Context context) {
        if (!isLogin()) {
            return null;
        }
        return String.format(
                NBSConstant.URL_BOOK_STORE
                        + "classified/Index/?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    /**
     * 提交五星好评
     */
    public String submitFiveStarPraise(Context context) {
        if (!isLogin()) {
            return null;
        }
        return String.format(
                NBSConstant.URL_WEBSITE
                        + "User/?vw=nml&op=%s&atid=%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                "updateuserfivestars", ChargeCenter.perfect_comment_id, URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    public String getHotSearch(Context context) {
        if (!isLogin()) {
            return null;
        }
        URLEncoder.encode(getToken());
        return String.format(
                NBSConstant.URL_WEBSITE
                        + "Book/?vw=nml&op=%s&tk=%s&ak=tkr_android&vsn=2000000&cid=0",
                "getremkeyword", URLEncoder.encode(getToken()));
    }
    public String getLikeUrl(Context context,String bton) {
        if (!isLogin()) {
            return null;
        }
        URLEncoder.encode(getToken());
        return String.format(
                NBSConstant.URL_WEBSITE_V3
                        + "Book/?vw=nml&op=%s&tk=%s&ak=tkr_android&&bton=%s",
                "getbookfrombton", URLEncoder.encode(getToken()), URLEncoder.encode(bton));
    }

    /**
     * 获得活动页面的url
     *
     * @param op      页签的op
     */
    public String getActivityUrl(Context context, String op) {
        if (!isLogin()) {
            return null;
        }
        return String.format(
                NBSConstant.URL_BOOK_STORE + "%s?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                op, URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }


    /**
     * 获得送福利的url
     *
     * @param giftOp  福利的op
     */
    public String getGift(Context context, String giftOp) {
        if (!isLogin()) {
            return null;
        }

        return String.format(
                NBSConstant.URL_BOOK_STORE + "%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                giftOp, URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    /**
     * 获得我的活动的url
     */
    public String getMyActivityUrl(Context context) {
        return String.format(
                NBSConstant.URL_BOOK_STORE + "User/Promotion/?tk=%s&ak=tkr_android&lw=&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    public String getScreenRecommendUrl(Context context, String url) {
        try {
            if (null != getToken()) {
                return String.format(
                        url + "?tk=%s&ak=tkr_android&lw=&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                        URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                        Integer.toString(getDisplayWidthRange(context)),
                        Integer.toString(getMSCDisplayWidth(context)),
                        ApplicationInfo.version);
            } else {
                return String.format(
                        url + "?ak=tkr_android&lw=&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                        isAccountLogin() ? "ul" : "dl",
                        Integer.toString(getDisplayWidthRange(context)),
                        Integer.toString(getMSCDisplayWidth(context)),
                        ApplicationInfo.version);
            }

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * base url
     */
    public String getBookDetailUrl(Context context, String bookId, String cVer) {
        String tk = getToken();
        if (ValueUtil.isStrEmpty(tk)) {
            return null;
        } else if (StringUtil.isEmpty(bookId)) {
            return null;
        }

        if (!NBSConstant.OP_MAIN.equals("home")) {


            return String.format(
                    NBSConstant.URL_BOOK_STORE
                            + "BookDetail/Index/%s.chtml?id=%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&cv=%s&msc=%s&vsn=%s",
                    bookId, bookId, URLEncoder.encode(tk), isAccountLogin() ? "ul" : "dl",
                    Integer.toString(getDisplayWidthRange(context)),

                    cVer,
                    Integer.toString(getMSCDisplayWidth(context)),
                    ApplicationInfo.version);
        } else {

            return String.format(
                    NBSConstant.URL_BOOK_STORE
                            + "BookDetail/Index/%s.chtml?id=%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&cv=%s&msc=%s&vsn=%s",
                    bookId, bookId, URLEncoder.encode(tk), isAccountLogin() ? "ul" : "dl",
                    Integer.toString(getDisplayWidthRange(context)),

                    cVer,
                    Integer.toString(getMSCDisplayWidth(context)),
                    ApplicationInfo.version);
        }
    }

    private String getChoseUrlImpl(Context context, String op) {
        return String.format(
                NBSConstant.URL_BOOK_STORE + "%s?ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                op, isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    private String getHomeUrlImpl(Context context, String op) {

        return String.format(
                NBSConstant.URL_BOOK_STORE + "%s?ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                op, isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    private String getUserUrlImpl(Context context, String op) {
        if (!isLogin()) {
            return null;
        }
        return String.format(
                NBSConstant.URL_BOOK_STORE + "%s/index?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                op, URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    public String getBookStoreSeachURL(Context context) {
        return String.format(NBSConstant.URL_BOOK_STORE + "search/index.chtml?tk=%s&ak=tkr_android&lw=&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                URLEncoder.encode(ApplicationInfo.nbsApi.getToken()), ApplicationInfo.nbsApi.isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    public String getBookSeachURL(Context context, String down_ver) {
        return String.format(
                NBSConstant.URL_BOOK_STORE + "Search/List?tk=%s&ak=tkr_android&keyword=%s&lw=ul&ism=1&sc="
                        + "&target=_blank&opvn=2&vsn=" + "%s",
                URLEncoder.encode(ApplicationInfo.nbsApi.getToken()),
                down_ver, ApplicationInfo.version);
    }

    public String getBookComment(Context context, String bid) {
        String tk;
        try {
            tk = URLEncoder.encode(getToken());
            return String
                    .format(NBSConstant.URL_BOOK_STORE
                                    + "BookDetail/Comment/%s.chtml?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                            bid, tk, isAccountLogin() ? "ul" : "dl",
                            Integer.toString(getDisplayWidthRange(context)),
                            Integer.toString(getMSCDisplayWidth(context)),
                            ApplicationInfo.version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 限时免费
     */
    public String getFreeBookUrl(Context context) {
        return String
                .format(NBSConstant.URL_BOOK_STORE
                                + "/Class/List1/xsmf.chtml?cv=xsmf&target=_blank&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                        URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                        Integer.toString(getDisplayWidthRange(context)),
                        Integer.toString(getMSCDisplayWidth(context)),
                        ApplicationInfo.version);
    }

    public String getPayWay(Context context) {

        return String.format(NBSConstant.URL_BOOK_STORE
                                + "User/Payway?tk=%s&ak=tkr_android&lw=&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    /**
     * 充值
     */
    public String getBank(Context context, String uid, String mode, String tdn, String gn) {

        return String.format(NBSConstant.URL_BOOK_STORE
                        + "User/Bank?pcid=1&uid=%s&m=%s&pcht=bank&target=_blank&tdn=%s&gn=%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                uid, mode, tdn, URLEncoder.encode(gn), URLEncoder.encode(getToken()),
                isAccountLogin() ? "ul" : "dl",
                Integer.toString(getDisplayWidthRange(context)),
                Integer.toString(getMSCDisplayWidth(context)),
                ApplicationInfo.version);
    }

    /**
     * @param oid     对应服务器的bibid
     * @param svid    本地书籍版本比id(server絮棉版本id)
     * @param bid     本地书籍bid
     * @param bn      本地书籍名字
     * @param total   本地书籍章节数
     */
    public String getBatchChapter(Context context, String oid, String svid, String bid, String bn,
                                  int total, String cVer) {
        return String
                .format(NBSConstant.URL_BOOK_STORE
                                + "BookDetail/BatchDownload?oid=%s&svid=%s&bid=%s&bn=%s&total=%s&tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&cv=%s&msc=%s&vsn=%s",
                        oid, svid, bid, URLEncoder.encode(bn), total, URLEncoder.encode(getToken()),
                        isAccountLogin() ? "ul" : "dl",
                        Integer.toString(getDisplayWidthRange(context)),
                        cVer,
                        Integer.toString(getMSCDisplayWidth(context)),
                        ApplicationInfo.version);
    }

    public String getUserLevel(Context context) {
        return String
                .format(NBSConstant.URL_BOOK_STORE
                                + "Task/Note?tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s",
                        URLEncoder.encode(getToken()), isAccountLogin() ? "ul" : "dl",
                        Integer.toString(getDisplayWidthRange(context)),
                        Integer.toString(getMSCDisplayWidth(context)),
                        ApplicationInfo.version);
    }

    public String getBookDetailJsonUrl(String bookid) {
        return String.format("http://rm2.bookstore.example/book/%s/bdu_%s_4.json", bookid, bookid);
    }

    public int getDisplayWidthRange(Context context) {
        int dw = 640;
        int dh = AndroidUtil.getDisplayHeight(context);
        if (dh <= 960) {
            dw = 640;
        } else if (dh > 960 && dh <= 1280) {
            dw = 768;
        } else if (dh > 1280 && dh <= 1920) {
            dw = 1080;
        }
        return dw;
    }
}
